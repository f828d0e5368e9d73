package com.drasatro.plw.act;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;

import app.constants.ShareUrls;
import com.drasatro.common.components.DrawingView;
import com.drasatro.common.components.draw.ContentAutoLayer;
import com.drasatro.common.components.draw.DirectController;
import com.drasatro.common.components.draw.SpriteParams;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.BitmapUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.lottery.bean.UserBean;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;

public class ActHuagui extends BaseActivity {

    /**
     * This is static, so the undo depth is shared by every instance of this activity.
     */
    public static int undoLimit = 6;

    boolean isVisible = true;

    DrawingView drawingView;

    private void bindSizeButtons() {
        View btnSize1 = findViewById(R.id.btn_size_1_clicker);
        View btnSize2 = findViewById(R.id.btn_size_2_clicker);
        View btnSize3 = findViewById(R.id.btn_size_3_clicker);
        // The tags 0 to 2 are read back as ints by penSizeClickListener and passed to setPenShape
        // as the size index.
        btnSize1.setTag(0);
        btnSize1.setOnClickListener(this.penSizeClickListener);
        btnSize2.setTag(1);
        btnSize2.setOnClickListener(this.penSizeClickListener);
        btnSize3.setTag(2);
        btnSize3.setOnClickListener(this.penSizeClickListener);
    }

    private BoardTheme buildConfig() {
        // Every call reads prefs afresh, so a config built right after a pref write reflects that
        // write.
        BoardTheme boardTheme = BoardTheme.create(AppPrefs.getSkinSetting(), AppPrefs.getClickType(), AppPrefs.getIssueCount(), AppPrefs.getSizeSetting(), AppPrefs.getColor(),
                AppPrefs.getZhinengxianType(), AppPrefs.getDefaultDrawType(), AppPrefs.getContentTextSize(), AppPrefs.getDividerTypeWithCommon());
        // The mode decides which font applyFont loads, and setEnabled follows the extra-line pref.
        boardTheme.setMode(AppPrefs.getFontUseHuagui());
        boardTheme.setEnabled(AppPrefs.isShowExtra2Line());
        return boardTheme;
    }

    private Bitmap fetchQrCode() {
        String shareUrl = ShareUrls.userIdToShareUrl(UserManager.getUserId(), 2);
        UserBean user = UserManager.getCurrentUser();
        shareUrl = ShareUrls.appendInvite(shareUrl, user == null ? "" : user.inviteCode, "draw");
        JSONObject params;
        Bitmap bmp = null;
        try {
            params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            params.put("content", shareUrl);
            params.put("height", "300");
            params.put("width", "300");

            // Returns null when the code is not "200", when state is not "1", when qrcodeContent
            // is empty, or when any step throws. The image is requested at 300 by 300.
            JSONObject qrcodeInfo = HttpClient.request(ApiUrls.getQrcodeUrl(), "POST", params);
            String code = JsonParseUtils.optString(qrcodeInfo, "code", "{}");
            if ("200".equals(code)) {
                String ret = JsonParseUtils.optString(qrcodeInfo, "ret", "{}");
                JSONObject retObj = new JSONObject(ret);
                String state = retObj.getString("state");
                if ("1".equals(state)) {
                    JSONObject result = retObj.getJSONObject("result");
                    String retVal = JsonParseUtils.optString(result, "qrcodeContent", "");
                    if (!StringUtils.isEmpty(retVal)) {
                        // qrcodeContent is base64 image data. A payload that is not an image
                        // leaves bmp null.
                        byte[] base64Data = Base64.decode(retVal, Base64.DEFAULT);
                        bmp = BitmapFactory.decodeByteArray(base64Data, 0, base64Data.length);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bmp;
    }

    private Bitmap loadHeadBitmap() {
        // Without a logged-in user there is no avatar, so null is returned before touching the
        // cache.
        if (!UserManager.isLoggedIn()) {
            return null;
        }
        Bitmap bmpHead = null;
        DiskCache diskCache = new DiskCache(this, AppConstants.CacheType.HEAD_CACHE);
        File file = diskCache.getCacheFile(UserManager.getCurrentUser().ossThumb.url);
        if (file.exists()) {
            String filePath = file.getAbsolutePath();
            bmpHead = BitmapUtils.decodeSampled(filePath, false, 0, 0);
        }
        // 缓存不可用时重新下载
        if (null == bmpHead) {
            // The download writes into the same cache file, and it is decoded only when the call
            // returns 0.
            int response = HttpClient.download(UserManager.getCurrentUser().ossThumb.url, UserManager.getCurrentUser().ossThumb.etag, file);
            if (response == 0) {
                String filePath = file.getAbsolutePath();
                bmpHead = BitmapUtils.decodeSampled(filePath, false, 0, 0);
            }
        }

        return bmpHead;
    }

    private Typeface contentTypeface;

    private void applyFont(int mode) {
        if (mode == 1) {
            // Mode 1 uses the bundled font, and any other mode falls back to the default typeface
            // by passing null.
            contentTypeface = Typeface.createFromAsset(getAssets(), "font/huagui.ttf");
        } else {
            contentTypeface = null;
        }
        if (drawingView != null) {
            drawingView.setContentLayerTypeface(contentTypeface);
        }
        // The refresh runs even when drawingView is null.
        refreshDrawing();
    }

    private void applyTopColor(int color) {
        findViewById(R.id.top_panel).setBackgroundColor(color);
        ActivityHelper.setLightStatusBar(this, color);
    }

    private void recordSizeSelection(View parent, int position) {
        try {
            // The stored time is one day from now for this position. Any exception is printed and
            // the selection is skipped.
            AppPrefs.setHuaguiAdSkinTime(position, DateUtils.addDays(System.currentTimeMillis(), 1).getTime());
            selectSkinItem(parent, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDialogFullWidth(Dialog dialog) {
        // The window attributes are changed after show(). The width is the screen minus 10dp, e.g.
        // 1080px minus 30px gives 1050px at density 3.
        dialog.show();
        // 接近屏幕宽度显示
        Window dlgWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        int w = (int) (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(this, 10));
        lp.width = w;
        // The decor background is made transparent so only the dialog's own content background
        // shows around it.
        dlgWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dlgWindow.setAttributes(lp);
    }

    private void setDirectControllerVisibility(int visibility) {
        findViewById(R.id.direct_controller).setVisibility(visibility);
        findViewById(R.id.direct_controller_right).setVisibility(visibility);
    }

    private void enterDrawMode() {
        isFilled = false;
        if (drawingView != null) {
            drawingView.setViewMode(false);
            // The first mode change clears isVisible without a toast; every later change shows
            // one. This happens only when drawingView exists.
            if (!isVisible) {
                ToastUtils.showToast(this, R.string.huagui_mode_draw);
            } else {
                isVisible = false;
            }
        }
        findViewById(R.id.btn_hand_shape_clicker).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_size_color_clicker).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_hand_shape_clicker_setting).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_lock_or_view).setSelected(false);
    }

    private void moveLockButton(int dx, int dy) {
        final int screenWidth = drawingView.getWidth();
        final int screenHeight = drawingView.getHeight();
        LinearLayout root = (LinearLayout) findViewById(R.id.btn_lock_clicker);
        ViewGroup.MarginLayoutParams layoutParams =(ViewGroup.MarginLayoutParams) root.getLayoutParams();
        // The 20dp offset is subtracted on both axes, and the result is clamped so a 40dp button
        // stays inside drawingView. For example, with a margin of 100px, dx of 200px and 20dp at
        // 60px, left becomes 240. On a 1080px-wide view at density 3, left is capped at 960.
        int left = layoutParams.leftMargin + dx - (int) DisplayUtils.dpToPx(this, 20);
        int top = layoutParams.topMargin + dy - (int) DisplayUtils.dpToPx(this, 20);
        if (left < 0) {
            left = 0;
        }
        if (left > screenWidth - (int) DisplayUtils.dpToPx(this, 40)) {
            left = screenWidth - (int) DisplayUtils.dpToPx(this, 40);
        }
        if (top < 0) {
            top = 0;
        }
        if (top > screenHeight - (int) DisplayUtils.dpToPx(this, 40)) {
            top = screenHeight - (int) DisplayUtils.dpToPx(this, 40);
        }
        layoutParams.setMargins(left, top, 0, 0);
        root.setLayoutParams(layoutParams);
        // The clamped position is saved to prefs so it is the value kept, not the raw touch
        // offset.
        AppPrefs.setLockLeft(left);
        AppPrefs.setLockTop(top);
    }

    private void enterViewMode() {
        isFilled = true;
        if (drawingView != null) {
            drawingView.setViewMode(true);
            // Same first-call rule as draw mode: the toast is shown only once isVisible has
            // already been cleared.
            if (!isVisible) {
                ToastUtils.showToast(this, R.string.huagui_mode_view);
            } else {
                isVisible = false;
            }
        }
        findViewById(R.id.btn_hand_shape_clicker).setVisibility(View.GONE);
        findViewById(R.id.btn_size_color_clicker).setVisibility(View.GONE);
        findViewById(R.id.btn_hand_shape_clicker_setting).setVisibility(View.GONE);
        findViewById(R.id.btn_lock_or_view).setSelected(true);
    }

    private void showLoginTips() {
        DialogUtils.showConfirm(this, R.string.dialog_tips, R.string.common_login_tips, R.string.dlg_btn_to_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openLoginActivity();
            }
        }, R.string.dlg_btn_cuoguo, null);
    }

    private void showPositionDialog(SpriteParams sprite) {
        // Dialogs are shown only when the selector pref is 1. An endX that matches no PosType
        // shows nothing.
        if (1 == AppPrefs.getUseNumSelector()) {
            if (sprite.endX == ContentAutoLayer.PosType.POS_SUM.getValue()) {
                NumSelectorDialog numDialog = new NumSelectorDialog(ActHuagui.this);
                showDialogFullWidth(numDialog.build(this, sprite));
            } else if (sprite.endX == ContentAutoLayer.PosType.POS_WEI.getValue()) {
                NumSelectorWideDialog numWideDialog = new NumSelectorWideDialog(ActHuagui.this);
                showDialogFullWidth(numWideDialog.build(this, sprite));
            } else if (sprite.endX == ContentAutoLayer.PosType.POS_QIAN.getValue()) {
                // For the four digit positions, pref value 1 picks the simple selector; any other
                // value picks BetDialog.
                if (1 == AppPrefs.getNumSelector4SimpleType()) {
                    SimpleNumSelectorDialog dialog4Simple = new SimpleNumSelectorDialog(ActHuagui.this);
                    showDialogFullWidth(dialog4Simple.build(this, sprite));
                } else {
                    BetDialog dialog = new BetDialog(ActHuagui.this);
                    showDialogFullWidth(dialog.createDialog(this, sprite));
                }
            } else if (sprite.endX == ContentAutoLayer.PosType.POS_BAI.getValue()) {
                if (1 == AppPrefs.getNumSelector4SimpleType()) {
                    SimpleNumSelectorDialog dialog4Simple = new SimpleNumSelectorDialog(ActHuagui.this);
                    showDialogFullWidth(dialog4Simple.build(this, sprite));
                } else {
                    BetDialog dialog = new BetDialog(ActHuagui.this);
                    showDialogFullWidth(dialog.createDialog(this, sprite));
                }
            } else if (sprite.endX == ContentAutoLayer.PosType.POS_SHI.getValue()) {
                if (1 == AppPrefs.getNumSelector4SimpleType()) {
                    SimpleNumSelectorDialog dialog4Simple = new SimpleNumSelectorDialog(ActHuagui.this);
                    showDialogFullWidth(dialog4Simple.build(this, sprite));
                } else {
                    BetDialog dialog = new BetDialog(ActHuagui.this);
                    showDialogFullWidth(dialog.createDialog(this, sprite));
                }
            } else if (sprite.endX == ContentAutoLayer.PosType.POS_GE.getValue()) {
                if (1 == AppPrefs.getNumSelector4SimpleType()) {
                    SimpleNumSelectorDialog dialog4Simple = new SimpleNumSelectorDialog(ActHuagui.this);
                    showDialogFullWidth(dialog4Simple.build(this, sprite));
                } else {
                    BetDialog dialog = new BetDialog(ActHuagui.this);
                    showDialogFullWidth(dialog.createDialog(this, sprite));
                }
            }
        }
    }

    private void playColorChangeAnim() {
        int index = AppPrefs.getColor();
        final View animView = (View) findViewById(R.id.change_color_view_anim);
        Resources resource = (Resources) getResources();
        // The modulo keeps any stored colour index inside the drawable table. With 5 entries, an
        // index of 7 uses entry 2.
        animView.setBackground(ResourcesCompat.getDrawable(resource, this.colorResIds[index % this.colorResIds.length], null));

        // 初始状态：透明并显示
        animView.setAlpha(0f);
        animView.setVisibility(View.VISIBLE);

        final int screenWidth = ScreenUtils.getWidth();
        final int screenHeight = ScreenUtils.getHeight();
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(400);
        anim.setInterpolator(new DecelerateInterpolator());

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                // 平移动画：向右上方移动，同时放大
                animView.setTranslationX(screenWidth * 0.4f * value);
                // Y runs from -0.16 of the screen height at value 0 to -0.36 at value 1, while X
                // runs from 0 to 0.4 of the width.
                animView.setTranslationY(-screenHeight * 0.2f * (value + 0.8f));
                // Scale grows linearly from 1.0 to 1.8 over the animation.
                animView.setScaleX(1.0f + 0.8f * value);
                animView.setScaleY(1.0f + 0.8f * value);
                // Alpha doubles with progress and caps at 1, so the view is fully opaque from the
                // halfway point.
                float alpha = 2f * value > 1 ? 1 : 2f * value;
                animView.setAlpha(alpha);
                // 动画结束时隐藏
                if (value == 1.0f) {
                    animView.setVisibility(View.GONE);
                }
            }
        });
        anim.start();
    }

    private void openLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ActLogin.class);
        startActivity(intent);
    }

    private void refreshSettingButton() {
        boolean flag = AppPrefs.isHandShapeSettingShown();
        View btn = (View) findViewById(R.id.btn_hand_shape_clicker_setting);
        // The background and the inner part are toggled together, so both always reflect the same
        // pref value.
        if (flag) {
            btn.setBackgroundResource(R.drawable.bg_left_rec_round_corner_huagui_oval_color);
            btn.findViewById(R.id.btn_hand_shape_clicker_setting_part).setVisibility(View.VISIBLE);
        } else {
            btn.setBackground(null);
            btn.findViewById(R.id.btn_hand_shape_clicker_setting_part).setVisibility(View.GONE);
        }
    }

    private void setLeftControllerWidth(int width) {
        View root = (DirectController) findViewById(R.id.direct_controller);
        ViewGroup.LayoutParams param = root.getLayoutParams();
        param.width = width;
        root.setLayoutParams(param);
    }

    private void setRightControllerWidth(int width) {
        View root = (DirectController) findViewById(R.id.direct_controller_right);
        ViewGroup.LayoutParams param = root.getLayoutParams();
        param.width = width;
        root.setLayoutParams(param);
        // The guide popup appears once per erasing flag: the flag is cleared before showing. It
        // only shows when the width exceeds 30dp.
        if (isErasing && width > (int) DisplayUtils.dpToPx(this, 30)) {
            isErasing = false;
            GuidePopup guidePopup = new GuidePopup(findViewById(R.id.parent_container));
            guidePopup.show();
        }
    }

    private void applyConfigChange() {
        BoardTheme newConfig = buildConfig();
        // A change in board rows rebuilds the data and posts message 0. When rows are unchanged,
        // only a styleType change reapplies the text settings.
        if (newConfig.boardRows != currentConfig.boardRows) {
            // 处理数据
            if (null != drawingView) {
                try {
                    if (drawItems.size() >= undoLimit) {
                        drawingView.refresh();
                        // With at least undoLimit records, the board is rebuilt from the record
                        // undoLimit steps back. For example, with 8 records and a limit of 6 it
                        // restores the operations of index 2. With fewer records, nothing is
                        // restored.
                        drawingView.saveOperationList(drawItems.get(drawItems.size() - undoLimit).operations);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            uiHandler.sendEmptyMessage(0);
        } else {
            if (newConfig.styleType != currentConfig.styleType) {
                drawingView.applyTextSettings(newConfig);
            }
        }

        if(UserManager.isLoggedIn()) {
            drawingView.setWatermarkUserName(UserManager.getCurrentUser().name);
        } else {
            drawingView.setWatermarkUserName("示例应用");
        }
        if (null != currentConfig) {
            // The animation speed is carried over from the old config, so rebuilding from prefs
            // does not reset it.
            newConfig.animationSpeed = currentConfig.animationSpeed;
        }
        // The font is reloaded only when the mode actually changes, because loading it from assets
        // each time is avoidable work.
        if (currentConfig.mode != newConfig.mode) {
            applyFont(newConfig.getMode());
        }
        // The new config must be stored before bindSettings and updateHandShape, which receive it
        // as their argument.
        currentConfig = newConfig;
        bindSettings(currentConfig);
        updateHandShape(currentConfig);
    }

    private void setColorIndex(int index) {
        int previousIndex = AppPrefs.getColor();
        if (previousIndex != index) {
            // previousColor is updated only on a real change, so selecting the same colour keeps
            // the earlier one.
            previousColor = previousIndex;
            updateSecondSizeButton();
        }
        // The colour is persisted even when no config exists yet, so it still applies once the
        // config is built.
        AppPrefs.setColor(index);
        if (currentConfig == null) {
            return;
        }
        currentConfig.setPalette(index);
        if (drawingView != null) {
            drawingView.applyPaintStyle(currentConfig);
        }
        updateSizeColorButton();
        playColorChangeAnim();
    }

    private void updateSizeSelection(View parent, int position) {
        View dotView0 = parent.findViewById(R.id.item_content_size_0);
        View dotView1 = parent.findViewById(R.id.item_content_size_1);
        View dotView2 = parent.findViewById(R.id.item_content_size_2);
        if (position == 0) {
            dotView0.setSelected(true);
        } else {
            dotView0.setSelected(false);
        }
        if (position == 1) {
            dotView1.setSelected(true);
        } else {
            dotView1.setSelected(false);
        }
        if (position == 2) {
            dotView2.setSelected(true);
        } else {
            dotView2.setSelected(false);
        }
        // The pref is written and the config rebuilt only when the position differs from
        // shapeStyle.
        if (position != currentConfig.shapeStyle) {
            AppPrefs.setContentTextSize(position);
            currentConfig = buildConfig();
            bindSettings(currentConfig);
        }
    }

    private void applyTopBarTheme(int topType) {
        // Type 0 uses white icons and text, type 1 uses black ones, and any other value leaves the
        // bar unchanged.
        if (topType == 0) {
            ((ImageView) findViewById(R.id.menu_left)).setImageResource(R.drawable.top_menu_back_white);
            TextView undoTextView = (TextView) findViewById(R.id.tv_top_btn_undo);
            undoTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_huagui_undo, 0, 0);
            undoTextView.setTextColor(getResources().getColor(R.color.white));
            TextView clearTextView = (TextView) findViewById(R.id.tv_top_btn_clear);
            clearTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_huagui_qingchu, 0, 0);
            clearTextView.setTextColor(getResources().getColor(R.color.white));

            TextView shareTextView = (TextView) findViewById(R.id.tv_top_btn_share);
            shareTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_huagui_share, 0, 0);
            shareTextView.setTextColor(getResources().getColor(R.color.white));

            TextView saveTextView = (TextView) findViewById(R.id.tv_top_btn_save);
            saveTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_huagui_save, 0, 0);
            saveTextView.setTextColor(getResources().getColor(R.color.white));

            TextView operTextView = (TextView) findViewById(R.id.tv_top_btn_oper);
            operTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_huagui_setting, 0, 0);
            operTextView.setTextColor(getResources().getColor(R.color.white));

        } else if (topType == 1) {
            ((ImageView) findViewById(R.id.menu_left)).setImageResource(R.drawable.top_menu_back_black);
            TextView undoTextView = (TextView) findViewById(R.id.tv_top_btn_undo);
            undoTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_huagui_undo_black, 0, 0);
            undoTextView.setTextColor(getResources().getColor(R.color.black));
            TextView clearTextView = (TextView) findViewById(R.id.tv_top_btn_clear);
            clearTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_huagui_qingchu_black, 0, 0);
            clearTextView.setTextColor(getResources().getColor(R.color.black));

            TextView shareTextView = (TextView) findViewById(R.id.tv_top_btn_share);
            shareTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_huagui_share_black, 0, 0);
            shareTextView.setTextColor(getResources().getColor(R.color.black));

            TextView saveTextView = (TextView) findViewById(R.id.tv_top_btn_save);
            saveTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_huagui_save_black, 0, 0);
            saveTextView.setTextColor(getResources().getColor(R.color.black));

            TextView operTextView = (TextView) findViewById(R.id.tv_top_btn_oper);
            operTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_huagui_setting_black, 0, 0);
            operTextView.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void updateOptionSelection(View parent, int position) {
        View tv1 = parent.findViewById(R.id.option_divider_current_year);
        View tv2 = parent.findViewById(R.id.option_divider_common);
        View tv3 = parent.findViewById(R.id.option_divider_all);
        // Position 1 selects the "all" option and position 2 the "common" one, so the index order
        // differs from the view order.
        if (position == 0) {
            tv1.setSelected(true);
            tv2.setSelected(false);
            tv3.setSelected(false);
        } else if (position == 1) {
            tv1.setSelected(false);
            tv2.setSelected(false);
            tv3.setSelected(true);
        } else if (position == 2) {
            tv1.setSelected(false);
            tv2.setSelected(true);
            tv3.setSelected(false);
        }
        // Prefs are written and the config rebuilt only when the position differs from the current
        // styleType.
        if (position != currentConfig.styleType) {
            AppPrefs.setDividerTypeWithCommon(position);
            currentConfig = buildConfig();
            drawingView.applyTextSettings(currentConfig);
            bindSettings(currentConfig);
        }
    }

    ChangeListener changeListener = new ChangeListener();

    int previousColor = -1;

    private final UiHandler uiHandler = new UiHandler(this);

    ArrayList<IssueRecord> drawItems = new ArrayList<>();

    View.OnClickListener penSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag must be an Integer set by bindSizeButtons; any other tag fails the cast.
            int index = (int) view.getTag();
            setPenShape(index);
            if (currentListener != null) {
                currentListener.hidePanel();
            }
        }
    };

    private void setPenShape(int index) {
        // The size is saved before the null check, so the choice survives even when there is no
        // config to update.
        AppPrefs.setSizeSetting(index);
        if (currentConfig == null) {
            return;
        }
        currentConfig.setLineWidth(index);
        if (drawingView != null) {
            drawingView.applyPaintStyle(currentConfig);
        }
        updateSizeColorButton();
        updateSecondSizeButton();
    }

    private BoardTheme currentConfig;

    private void selectWithLoginCheck(View parent, int position) {
        // Positions 4 and above require a logged-in user. Otherwise a login prompt is shown and
        // nothing is selected.
        if (position >= 4 && !UserManager.isLoggedIn()) {
            DialogUtils.showConfirm(this, R.string.dialog_tips, R.string.tips_huagui_to_login_tips, R.string.dlg_btn_to_login, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(ActHuagui.this, ActLogin.class);
                    startActivity(intent);
                }
            }, R.string.cancel, null);
            return;
        }
        selectSkinItem(parent, position);
    }

    private boolean isFilled = false;
    private boolean isErasing = false;

    public static class DrawState {
        public boolean enabledFlag;
        public int colorIndex;
        public int colorIndex2;
        public int countIndex;
        public int alphaValue;

        public void load() {
            // Each field maps to one Zhinengxian pref: alphaValue to type, countIndex to Bishu,
            // colorIndex2 to Jiange, colorIndex to MulColor, and enabledFlag to ShowDrag.
            this.alphaValue = AppPrefs.getZhinengxianType();
            this.countIndex = AppPrefs.getZhinengxianBishu();
            this.colorIndex2 = AppPrefs.getZhinengxianJiange();
            this.colorIndex = AppPrefs.getZhinengxianMulColor();
            this.enabledFlag = AppPrefs.isZhinengxianShowDrag();
        }

        /**
         * save writes back the same pref mapping that load reads.
         */
        public void save() {
            AppPrefs.setZhinengxianShowDrag(this.enabledFlag);
            AppPrefs.setZhinengxianJiange(this.colorIndex2);
            AppPrefs.setZhinengxianBishu(this.countIndex);
            AppPrefs.setZhinengxianMulColor(this.colorIndex);
            AppPrefs.setZhinengxianType(this.alphaValue);
        }
    }

    private void updateStyleSelection(View parent, int position) {
        View tv1 = parent.findViewById(R.id.style_shiyuan);
        View tv2 = parent.findViewById(R.id.style_kongyuan);
        View tv3 = parent.findViewById(R.id.style_shifang);
        View tv4 = parent.findViewById(R.id.style_kongfang);
        tv1.setSelected(false);
        tv2.setSelected(false);
        tv3.setSelected(false);
        tv4.setSelected(false);
        switch (position) {
            case 0:
                tv1.setSelected(true);
                break;
            case 1:
                tv2.setSelected(true);
                break;
            case 2:
                tv3.setSelected(true);
                break;
            case 3:
                tv4.setSelected(true);
                break;
        }
        // The pref is written and the config rebuilt only when the position differs from
        // boardColumns.
        if (position != currentConfig.boardColumns) {
            AppPrefs.setClickType(position);
            currentConfig = buildConfig();
            bindSettings(currentConfig);
        }
    }

    /**
     * 在查看模式与绘制模式之间切换
     */
    private void toggleViewMode() {
        // isFilled is flipped here and then set again by the enter method, so both paths end with
        // the same value.
        isFilled = !isFilled;
        if (isFilled) {
            enterViewMode();
        } else {
            enterDrawMode();
        }
    }
}
