/*
 * Shows a board of recent draw records read from the local SQLite store, padded with four empty
 * upcoming issues. The user can change how many rows it loads (20, 40, 60 or 80) and which skin it
 * uses, then save or share it as an image carrying a server-made QR code. Each reload runs the
 * same path: a MSG_DOWNLOAD_TASK_EXECUTE message makes UiHandler call loadIssues, QueryRunnable
 * builds the list on a pool thread and posts MSG_DATA_LOADED, and onDataLoaded hands the list to
 * the ViewingView. Row count and skin live in AppPrefs; the popups write them and trigger a
 * reload, and buildSettings reads them back into the shared settings field. Saving reports back
 * through the same handler, sharing through an AsyncTask.
 */
package com.drasatro.plw.act;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.drasatro.common.components.ViewingView;
import com.drasatro.common.components.draw.TextController;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.lottery.bean.ScreenInfo;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ShareHelper;
import app.constants.ShareUrls;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActKongbaiChangtiao extends BaseActivity {

	/**
	 * Created on the main thread in onCreate, so it is bound to that thread's looper; worker
	 * threads post their results through it, and every UI update then runs on the main thread.
	 */
	UiHandler handler;
    /**
     * Set in onCreate; besides drawing the board it produces the bitmaps for saving and sharing.
     */
    ViewingView viewingView;	// 染色表格
    /**
     * Last BoardTheme built from AppPrefs, rebuilt in onCreate and on every showIssues.
     * QueryRunnable reads boardRows from it to size its query, and the popups read boardRows and
     * themeIndex to mark the current choice.
     */
    BoardTheme settings;
    private Typeface typeface;// 字体
    /**
     * Set before a save starts and cleared by the worker thread when it ends, so a save request
     * made while one is running is ignored.
     */
    private boolean saving = false;
    /**
     * Latest list from QueryRunnable, including its four placeholder rows; replaced on every load,
     * even by an empty list, and read by the save worker to name the file.
     */
    ArrayList<IssueRecord> issues = new ArrayList<>();

    /*分享相关*/
    private ShareHelper shareHelper;

    /**
     * 绑定数据并刷新表格
     */
    private void showIssues(ArrayList<IssueRecord> issues) {
        // Screen metrics are read on each call and passed to the board with a freshly built theme,
        // so a row count or skin saved in AppPrefs since the last load takes effect here.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        TextController textController = (TextController)findViewById(R.id.text_controller);
        if (viewingView != null) {
            viewingView.invalidate();
        }
        settings = buildSettings();
    	viewingView.bindData("", issues, settings, dm, 4);
    	viewingView.setGroupName("空白长条");
    	// The share watermark flag comes from local preferences, while the on-screen watermark
    	// comes from online configuration.
    	viewingView.setShareWatermark(AppPrefs.isShowWatermark2());
    	viewingView.setShowWatermark(OnlineConfig.isGuilvWatermarkOn());
    }

    /**
     * 根据偏好设置构建显示参数
     */
    private BoardTheme buildSettings() {
        // Every value is read from AppPrefs at call time, so the result reflects whatever the
        // popups saved most recently; the skin tag and row count come from the keys this screen
        // writes.
        return BoardTheme.create(
                AppPrefs.getKongbaiSkinTag(),
                AppPrefs.getClickType(),
                AppPrefs.getKongbaiIssueCount(), 0, 7,
                AppPrefs.getZhinengxianType(),
                AppPrefs.getDefaultDrawType(),
                AppPrefs.getContentTextSize(),
                AppPrefs.getDividerTypeWithCommon());
    }

    /**
     * 获取二维码，同步，需要在子线程中执行
     */
    private Bitmap getQrcodeSync() {
        // The QR code's content is the user's share URL with the invite code attached, or an empty
        // code when no user is signed in.
        String shareUrl = ShareUrls.buildUserUrl(UserManager.getUserId(), 2);
        UserBean userBean = UserManager.getCurrentUser();
        shareUrl = ShareUrls.buildShareUrl(shareUrl, userBean != null ? userBean.inviteCode : "", "draw");

        Bitmap bitmap = null;
        try {
            JSONObject params = new JSONObject();
            // The request carries user id, device id and token along with the content and a 300 by
            // 300 size, all as strings.
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("token", UserManager.getUserToken());
            params.put("content", shareUrl);
            params.put("height", "300");
            params.put("width", "300");
            JSONObject jsonObject = HttpClient.request(ApiUrls.getQrcodeUrl(), "POST", params);
            // A code other than 200, a state other than 1, or an empty qrcodeContent leaves bitmap
            // null; any exception thrown in this block is caught below with the same result.
            String code = JsonParseUtils.optString(jsonObject, "code", "{}");
            if("200".equals(code)) {
                String ret = JsonParseUtils.optString(jsonObject,"ret","{}");
                JSONObject json = new JSONObject(ret);
                String state = json.getString("state");
                if("1".equals(state)){
                    JSONObject result = json.getJSONObject("result");
                    String qrcodeContent = JsonParseUtils.optString(result,"qrcodeContent","");
                    if(!StringUtils.isEmpty(qrcodeContent)) {
                        // The image arrives as Base64 text; BitmapFactory returns null when the
                        // decoded bytes are not an image it can read.
                        byte[] decode = Base64.decode(qrcodeContent, Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Callers pass this on unchanged, null included, to the board's save and render methods.
        return bitmap;
    }

    /**
     * Refreshes the two setting buttons from AppPrefs: the row count as plain text and a skin
     * description.
     */
    private void updateLabels() {
        final int issueCount = AppPrefs.getKongbaiIssueCount();
        final int skinTag = AppPrefs.getKongbaiSkinTag();
        //期数描述
        ((TextView)findViewById(R.id.item_issue)).setText(""+issueCount);
        //皮肤描述
        TextView itemSkin = (TextView)findViewById(R.id.item_skin);
        // The popup offers tags 0 to 8 but only six descriptions exist here, so the tag is taken
        // modulo 6: tag 7 gives 1 and shows the second description, tag 3 gives 3 and shows the
        // fourth.
        int skin = skinTag % 6;
        if (skin == 0) {
            itemSkin.setText(R.string.huagui_setting_skin_tips_1);
        }
        else if (skin == 1) {
            itemSkin.setText(R.string.huagui_setting_skin_tips_2);
        }
        else if (skin == 2) {
            itemSkin.setText(R.string.huagui_setting_skin_tips_3);
        }
        else if (skin == 3) {
            itemSkin.setText(R.string.huagui_setting_skin_tips_4);
        }
        else if (skin == 4) {
            itemSkin.setText(R.string.huagui_setting_skin_tips_5);
        }
        else if (skin == 5) {
            itemSkin.setText(R.string.huagui_setting_skin_tips_6);
        }
    }

    /**
     * Paints the title bar and the status bar with the board's border colour; onDataLoaded calls
     * it after each non-empty load, right after settings has been rebuilt.
     */
    private void setTopBarColor(int issueBorderColor) {
        findViewById(R.id.top_menu_action).setBackgroundColor(issueBorderColor);
        ActivityHelper.setLightStatusBar(this, issueBorderColor);
    }

    /**
     * 弹出期数或皮肤设置窗口
     */
    private void showPopup(final View anchor, int type) {

        // A new popup is built on each call; its listeners capture the popup and the visible
        // panel, so nothing outlives the window once it closes.
        final PopupWindow popup = new PopupWindow(this);
        View showView = LayoutInflater.from(this).inflate(R.layout.actkongbaichangtiao_popup, null);

        final View issuePart = showView.findViewById(R.id.issuePart);
        final View skinPart = showView.findViewById(R.id.skinPart);
        // One layout holds both panels; type 0 keeps the row-count panel and any other type keeps
        // the skin panel, hiding the other.
        if (type == 0) {
            skinPart.setVisibility(View.GONE);
            // Marks the current count only; passing false skips the save-and-reload step.
            bindIssueOptions(issuePart, settings.boardRows, false);
            // Each option applies at once, since bindIssueOptions saves the new count and reloads,
            // so the confirm button below only closes the window.
            issuePart.findViewById(R.id.item_20).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindIssueOptions(issuePart, 20, true);
                }
            });
            issuePart.findViewById(R.id.item_40).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindIssueOptions(issuePart, 40, true);
                }
            });
            issuePart.findViewById(R.id.item_60).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindIssueOptions(issuePart, 60, true);
                }
            });
            issuePart.findViewById(R.id.item_80).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindIssueOptions(issuePart, 80, true);
                }
            });
            issuePart.findViewById(R.id.issue_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }
        else {
            issuePart.setVisibility(View.GONE);
            // The initial mark uses settings.themeIndex, the theme from the last build.
            bindSkinOptions(skinPart, settings.themeIndex, false);
            skinPart.findViewById(R.id.skin_ll_0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindSkinOptions(skinPart, 0, true);
                }
            });
            skinPart.findViewById(R.id.skin_ll_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindSkinOptions(skinPart, 1, true);
                }
            });
            skinPart.findViewById(R.id.skin_ll_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindSkinOptions(skinPart, 2, true);
                }
            });
            skinPart.findViewById(R.id.skin_ll_3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindSkinOptions(skinPart, 3, true);
                }
            });
            skinPart.findViewById(R.id.skin_ll_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skins 4 to 8 need a signed-in user; otherwise the selection stays as it was
                    // and a login prompt appears instead.
                    if (UserManager.isLoggedIn()) {
                        bindSkinOptions(skinPart, 4, true);
                    }
                    else {
                        showLoginDialog();
                    }
                }
            });
            skinPart.findViewById(R.id.skin_ll_5).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.isLoggedIn()) {
                        bindSkinOptions(skinPart, 5, true);
                    }
                    else {
                        showLoginDialog();
                    }
                }
            });
            skinPart.findViewById(R.id.skin_ll_6).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.isLoggedIn()) {
                        bindSkinOptions(skinPart, 6, true);
                    }
                    else {
                        showLoginDialog();
                    }
                }
            });
            skinPart.findViewById(R.id.skin_ll_7).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.isLoggedIn()) {
                        bindSkinOptions(skinPart, 7, true);
                    }
                    else {
                        showLoginDialog();
                    }
                }
            });
            skinPart.findViewById(R.id.skin_ll_8).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.isLoggedIn()) {
                        bindSkinOptions(skinPart, 8, true);
                    }
                    else {
                        showLoginDialog();
                    }
                }
            });
            skinPart.findViewById(R.id.skin_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }

        // The popup spans the width stored in AppPrefs and is centered over the anchor, which is
        // the board itself; with outside touch enabled and a transparent background, a tap outside
        // closes it.
        ScreenInfo screen = AppPrefs.getScreenResolution();
        popup.setContentView(showView);
        popup.setWidth(screen.width);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayUtils.dpToPx(this, 20.0F);
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Stores the row count on the panel's tag and marks only the matching option of the four; a
     * value other than 20, 40, 60 or 80 leaves none marked.
     */
    private void bindIssueOptions(final View issuePart, int rows, boolean isClick) {
        issuePart.setTag(R.id.tag_data_first, rows);
        if (rows == 20) {
            issuePart.findViewById(R.id.item_20).setSelected(true);
        }
        else {
            issuePart.findViewById(R.id.item_20).setSelected(false);
        }
        if (rows == 40) {
            issuePart.findViewById(R.id.item_40).setSelected(true);
        }
        else {
            issuePart.findViewById(R.id.item_40).setSelected(false);
        }
        if (rows == 60) {
            issuePart.findViewById(R.id.item_60).setSelected(true);
        }
        else {
            issuePart.findViewById(R.id.item_60).setSelected(false);
        }
        if (rows == 80) {
            issuePart.findViewById(R.id.item_80).setSelected(true);
        }
        else {
            issuePart.findViewById(R.id.item_80).setSelected(false);
        }
        // settings.boardRows must change before the reload message, because QueryRunnable sizes
        // its query from that field. Example: the board shows 40, a tap on 60 saves 60 and the
        // next query asks for 60 rows; tapping the count already shown does nothing.
        if (isClick) {
            if (settings.boardRows != rows) {
                settings.boardRows = rows;
                AppPrefs.setKongbaiIssueCount(rows);
                handler.sendEmptyMessage(MSG_DOWNLOAD_TASK_EXECUTE);
            }
        }
    }

    /**
     * Same pattern as bindIssueOptions for nine options, 0 to 8; the new skin shows only after the
     * reload rebuilds the theme.
     */
    private void bindSkinOptions(final View skinPart, int skinTag, boolean isClick) {
        skinPart.setTag(R.id.tag_data_first, skinTag);
        if (skinTag == 0) {
            skinPart.findViewById(R.id.skin_ll_0).setSelected(true);
        }
        else {
            skinPart.findViewById(R.id.skin_ll_0).setSelected(false);
        }
        if (skinTag == 1) {
            skinPart.findViewById(R.id.skin_ll_1).setSelected(true);
        }
        else {
            skinPart.findViewById(R.id.skin_ll_1).setSelected(false);
        }
        if (skinTag == 2) {
            skinPart.findViewById(R.id.skin_ll_2).setSelected(true);
        }
        else {
            skinPart.findViewById(R.id.skin_ll_2).setSelected(false);
        }
        if (skinTag == 3) {
            skinPart.findViewById(R.id.skin_ll_3).setSelected(true);
        }
        else {
            skinPart.findViewById(R.id.skin_ll_3).setSelected(false);
        }
        if (skinTag == 4) {
            skinPart.findViewById(R.id.skin_ll_4).setSelected(true);
        }
        else {
            skinPart.findViewById(R.id.skin_ll_4).setSelected(false);
        }
        if (skinTag == 5) {
            skinPart.findViewById(R.id.skin_ll_5).setSelected(true);
        }
        else {
            skinPart.findViewById(R.id.skin_ll_5).setSelected(false);
        }
        skinPart.findViewById(R.id.skin_ll_6).setSelected(skinTag == 6);
        skinPart.findViewById(R.id.skin_ll_7).setSelected(skinTag == 7);
        skinPart.findViewById(R.id.skin_ll_8).setSelected(skinTag == 8);
        if (isClick) {
            // themeIndex is not changed here. The reload rebuilds settings from AppPrefs in
            // showIssues, so this comparison uses the saved tag, which is current at once.
            if (AppPrefs.getKongbaiSkinTag() != skinTag) {
                AppPrefs.setKongbaiSkinTag(skinTag);
                handler.sendEmptyMessage(MSG_DOWNLOAD_TASK_EXECUTE);
            }
        }
    }

    /**
     * Opens ActHuagui with an explicit intent and no extras.
     */
    private void openHuagui() {
        Intent intent = new Intent();
        intent.setClass(this, ActHuagui.class);
        startActivity(intent);
    }

    /**
     * Runs on the main thread through MSG_DATA_LOADED. Because the field is replaced before the
     * empty check, an empty load also makes a later save report failure.
     */
    protected void onDataLoaded(ArrayList<IssueRecord> result) {
        issues = result;
        // No draw stored yet (before the first sync): the board needs at least one row.
        if (issues.isEmpty()) {
            updateLabels();
            return;
        }
        // The typeface from onCreate is applied before binding; showIssues rebuilds settings, so
        // the border colour read on the next line belongs to the new theme.
        viewingView.setContentLayerTypeface(typeface);
        showIssues(issues);
        setTopBarColor(settings.borderColor);
        updateLabels();
    }

    /**
     * Only the confirm button acts, opening ActLogin; cancel has no listener, and the skin choice
     * stays unchanged either way.
     */
    public void showLoginDialog() {
        DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.tips_huagui_to_login_tips, R.string.dlg_btn_to_login,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(ActKongbaiChangtiao.this, ActLogin.class);
                        startActivity(intent);
                    }
                }, R.string.cancel, null);
    }

    /**
     * The result comes back to the handler as MSG_DATA_LOADED.
     */
    protected void loadIssues() {
        ThreadPoolUtils.execute(new QueryRunnable(0, MSG_DATA_LOADED));
    }

    /**
     * Without storage permission this only asks for it and returns, so that call saves nothing.
     */
    public void saveImage() {
        if (saving) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            // The flag and progress dialog are set on the main thread before the worker starts;
            // the handler's success or failure message later dismisses the dialog.
            saving = true;
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title,
                    R.string.progress_message);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    if (issues.size() > 0) {
                        Bitmap bitmap = getQrcodeSync();
                        // The runnable appends exactly four placeholder rows whenever it finds any
                        // data, so size - 5 is the last real record, and the file is named after
                        // its issue. A non-empty list therefore always has at least five entries.
                        int result = viewingView.saveImage(issues.get(issues.size() - 5).issue
                                + "_" + DateUtils.currentTimeMillisString()+ ".jpg", bitmap);
                        // A return of 0 from the board counts as success; any other value shows
                        // the failure toast.
                        if (result == 0) {
                            handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(MSG_SAVE_FAIL);
                        }
                    }
                    else {
                        handler.sendEmptyMessage(MSG_SAVE_FAIL);
                    }
                    // Cleared on the worker after the result message is sent, so a new save can
                    // start.
                    saving = false;
                }
            });
        }
    }

    protected void shareImage() {
        // Each call starts a new task; the share button's one-second guard is what limits how
        // often this runs.
        new ShareTask().execute(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kongbai_changtiao);
        // Loaded once and applied to the board on each non-empty load.
        typeface = Typeface.createFromAsset(getAssets(), "font/huagui.ttf");
        viewingView = findViewById(R.id.viewing_view);
        ImageView imageView = (ImageView) findViewById(R.id.menu_left);
        imageView.setImageResource(R.drawable.top_menu_back_white);
        handler = new UiHandler(this);
        TextView titleTextView = (TextView)findViewById(R.id.menu_title);
        titleTextView.setText(R.string.main_blank_title);
        titleTextView.setTextColor(getResources().getColor(R.color.white));
        // Skins 4 and above are for signed-in users, as in the popup's checks; a signed-out user
        // with such a saved tag falls back to skin 0 before the first theme is built.
        if (!UserManager.isLoggedIn()) {
            int skinTag = AppPrefs.getKongbaiSkinTag();
            if (skinTag >= 4) {
                AppPrefs.setKongbaiSkinTag(0);
            }
        }
        // Built before any load so the popups can read boardRows and themeIndex, and QueryRunnable
        // its row count, as soon as the screen opens.
        settings = buildSettings();

        //返回
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //打开画规页面
        findViewById(R.id.btnMenuRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //快速点击判断
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime == null || System.currentTimeMillis() - lastTime > 1000) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    openHuagui();
                }
            }
        });
        //设置期数
        findViewById(R.id.item_issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //快速点击判断
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime == null || System.currentTimeMillis() - lastTime > 1000) {
                    // Here the timestamp is stored after the popup is shown; on the main thread
                    // either order gives the same guard.
                    showPopup(viewingView, 0);
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                }
            }
        });
        //染色规则
        findViewById(R.id.item_skin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //快速点击判断
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime == null || System.currentTimeMillis() - lastTime > 1000) {
                    showPopup(viewingView, 1);
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                }
            }
        });
        //分享
        findViewById(R.id.item_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //快速点击判断
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime == null || System.currentTimeMillis() - lastTime > 1000) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    shareImage();
                }
            }
        });
        //保存
        findViewById(R.id.item_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //快速点击判断
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime == null || System.currentTimeMillis() - lastTime > 1000) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    saveImage();
                }
            }
        });

        // Labels are filled from prefs at once, while the load is queued as a message and starts
        // only after onCreate returns.
        updateLabels();
        handler.sendEmptyMessage(MSG_DOWNLOAD_TASK_EXECUTE);
    }

    /**
     * Message codes for UiHandler; they only need to differ from one another.
     */
    private static final int MSG_DATA_LOADED = 3;
    private static final int MSG_SAVE_SUCCESS = 10;
    private static final int MSG_SAVE_FAIL = 11;
    private static final int MSG_DOWNLOAD_TASK_EXECUTE = 2;
    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive; once it has been collected, messages are dropped.
     */
    private static class UiHandler extends Handler {
        WeakReference<ActKongbaiChangtiao> activityRef;
        UiHandler(ActKongbaiChangtiao context)
        {
            activityRef = new WeakReference<ActKongbaiChangtiao>(context);
        }
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(@NonNull Message msg) {
            final ActKongbaiChangtiao context = activityRef.get();
            if (context == null) {
                return;
            }
            // Every case first calls dismissProgressDialog, which closes the dialog a save opened
            // before its result is shown.
            switch (msg.what) {
                case MSG_DATA_LOADED:
                    LoadingDialogUtils.dismissProgressDialog();
                    // The cast matches what QueryRunnable puts in msg.obj; loadIssues is the only
                    // place that requests this code.
                    context.onDataLoaded((ArrayList<IssueRecord>) msg.obj);
                    break;
                case MSG_DOWNLOAD_TASK_EXECUTE:
                    LoadingDialogUtils.dismissProgressDialog();
                    context.loadIssues();
                    break;
                case MSG_SAVE_SUCCESS:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(context, context.getResources().getString(R.string.huagui_save_success));
                    break;
                case MSG_SAVE_FAIL:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(context, context.getResources().getString(R.string.huagui_save_fail));
                    break;
            }
        }
    }

    /**
     * 查询开奖数据并补齐后续期号
     */
    private class QueryRunnable implements Runnable {
        private int msgWhat;
        private int start;
        QueryRunnable(int start, int msgWhat) {
            this.start = start;
            this.msgWhat = msgWhat;
        }
        @Override
        public void run()
        {
            // The SQL text is a string resource whose format placeholder gets the current row
            // count from settings, read on this pool thread when the run starts.
            String sql = String.format(getResources().getString(R.string.query_haugui_1),
                    ActKongbaiChangtiao.this.settings.boardRows);
            ArrayList<IssueRecord> records = new ArrayList<IssueRecord>();
            Cursor dataCursor = SqliteManager.getInstance().query(sql);
            // A null cursor or one with no rows gives an empty list, which is still posted.
            if (dataCursor != null) {
                if (dataCursor.getCount() > 0) {
                    dataCursor.moveToFirst();
                    do {
                        String cissue = dataCursor.getString(dataCursor.getColumnIndex("cissue"));
                        String issue = dataCursor.getString(dataCursor.getColumnIndex("issue"));
                        String one = dataCursor.getString(dataCursor.getColumnIndex("one"));
                        String two = dataCursor.getString(dataCursor.getColumnIndex("two"));
                        String three = dataCursor.getString(dataCursor.getColumnIndex("three"));
                        String four = dataCursor.getString(dataCursor.getColumnIndex("four"));
                        String five = dataCursor.getString(dataCursor.getColumnIndex("five"));
                        String sum = dataCursor.getString(dataCursor.getColumnIndex("sum"));
                        String pubtime = dataCursor.getString(dataCursor.getColumnIndex("pubtime"));

                        // Inserting at index 0 reverses the cursor order, so the row the cursor
                        // returns first ends up last, and the padding below extends from that last
                        // element.
                        records.add(0, new IssueRecord(cissue, issue, sum, one, two, three, four,
                                five, pubtime));
                    } while (dataCursor.moveToNext());
                }
                dataCursor.close();
            }
            //补齐数据
            if (records.size() > 0) {
                // The last record's issue and cissue must be integer strings, since parseInt
                // throws on anything else.
                IssueRecord lastIssueRecord = records.get(records.size() - 1);
                int issueIndex = Integer.parseInt(lastIssueRecord.issue);
                int cissue = Integer.parseInt(lastIssueRecord.cissue);

                // Four future issues are appended, each numbered one past the previous, issue and
                // cissue counted separately.
                int addIssueCount = 4;

                for (int i = 1; i < 1 + addIssueCount; i++) {
                    issueIndex++;
                    String drawTimeString = lastIssueRecord.pubtime;
                    // Only the first ten characters of pubtime are split on '-', so it must begin
                    // as year-month-day. When that month is 12, cissue % 1000 is over 300 and the
                    // day plus the step reaches 32, cissue resets to a new year prefix. Example:
                    // pubtime 2023-12-30 and cissue 23364; step 1 gives 23365, step 2 (30+2=32)
                    // sets 24000 and then 24001, and step 3, now at 1 within the year, just gives
                    // 24002.
                    if (drawTimeString != null && drawTimeString.length() > 0
                            && (cissue % 1000) > 300) {
                        drawTimeString = drawTimeString.substring(0, 10);
                        String [] timeSplits = drawTimeString.split("-");
                        if ("12".equals(timeSplits[1])) {
                            int day = Integer.valueOf(timeSplits[2]);
                            if (day + i >= 32) {
                                int y = Integer.valueOf(timeSplits[0]);
                                cissue = Integer.valueOf("" + (y - 1999) + "000");
                            }
                        }
                    }
                    cissue++;
                    // Placeholders carry only cissue and issue; sum, the five numbers and pubtime
                    // are empty strings.
                    records.add(new IssueRecord(("" + cissue), ("" + issueIndex), ("" + ""), ("" + ""), ("" + ""), ("" + ""),
                            ("" + ""), ("" + ""), ("" + "")));
                }
            }
            // Sent through the activity's handler field, so onDataLoaded runs on the main thread.
            Message message = Message.obtain();
            message.what = msgWhat;
            message.obj = records;
            handler.sendMessage(message);
        }
    }

    /**
     * Renders the board with a fresh QR code on a background thread, then opens the share channel
     * picker on the main thread.
     */
    class ShareTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Integer... integers) {
            Bitmap rendered = null;
            try {
                Bitmap qrBitmap = getQrcodeSync();
                //开始生成图片
                rendered = viewingView.renderToBitmap(qrBitmap);
            }catch (Exception e){
                // Any exception leaves rendered null, and onPostExecute still builds a helper and
                // shows the picker with that null bitmap.
                e.printStackTrace();
            }
            return rendered;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The helper is given the rendered bitmap, null included, before the channel picker
            // opens.
            shareHelper = new ShareHelper(ActKongbaiChangtiao.this);
            shareHelper.prepareBitmap(ActKongbaiChangtiao.this,bitmap,null);
            //显示对话框
            shareHelper.showChannelPicker();
        }
    }

}
