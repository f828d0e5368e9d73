package com.drasatro.plw.act;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.drasatro.common.components.DrawingView;
import com.drasatro.common.components.ViewAction;
import com.drasatro.common.components.ViewRunnable;
import com.drasatro.common.components.draw.FreeKinkedLineSprite;
import com.drasatro.common.components.draw.KinkedLineSprite;
import com.drasatro.common.components.draw.KinkedLineUpSprit;
import com.drasatro.common.components.draw.SpriteParams;
import com.drasatro.common.components.draw.TextSprite;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.IssueRecord;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Drawing board screen. Tool and pen panels are shown through a DrawListener, background work
 * reports back through UiHandler, and a draggable lock button switches between view and draw mode.
 */
public class ActHuagui extends BaseActivity
{
    /**
     * Static, so it is shared by every instance. onCreate sets it to 6 when the config is enabled
     * and 4 otherwise, and exitAndRestore uses it to pick which record's key to save.
     */
    public static int undoLimit = 6;
    /** Handler 消息常量 */
    static final int MSG_RELOAD_DATA_FROM_API          = 0;  // 清理 progressDialog, startWorkerTask
    static final int MSG_WRITE_BACK_TO_UI              = 1;  // onDataLoaded
    static final int MSG_RELOAD_SETTINGS               = 2;  // 重新读取画笔设置
    static final int MSG_SHOW_PROGRESS                 = 4;  // 显示进度框并开始同步
    static final int MSG_SAVE_DRAWING_TO_FILE          = 9;  // 保存动作
    static final int MSG_SHOW_SAVE_SUCCESS_TIPS        = 10; // 保存成功提示
    static final int MSG_SHOW_SAVE_FAIL_TIPS           = 11; // 保存失败提示
    static final int MSG_SHOW_SHARE_BITMAP             = 21; // 分享图片生成完成
    static final int MSG_REFRESH_VIEW                  = 28; // arg1 == 2 时更新控制条宽度，否则刷新画布
    static final int MSG_SHOW_TOAST                    = 34; // 提示信息
    static final int MSG_SHOW_DIALOG                   = 72; // 弹窗
    static final int MSG_REFRESH_SETTING_BUTTON        = 139; // 刷新设置按钮
    private BoardTheme currentConfig;
    DrawingView    drawingView;
    ArrayList<IssueRecord> drawItems = new ArrayList<IssueRecord>();
    ChangeListener changeListener = new ChangeListener();
    private boolean isLocked = false;
    private final UiHandler handler = new UiHandler(this);
    private boolean isErasing = false;

    private Typeface contentTypeface;
    private Configuration configuration;
    DrawListener currentListener;
    private DrawState penSettings;

    /**
     * A listener is stored in currentListener while its panel is open. hidePanel resets
     * currentListener to null so a later click does not close the panel a second time.
     */
    interface DrawListener
    {
        void onSelect(BoardTheme theme);
        void hidePanel();
    }

    class ChangeListener implements DrawListener
    {
        @Override
        public void onSelect(BoardTheme theme)
        {
            findViewById(R.id.intercept).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_size_color_clicker).setVisibility(View.GONE);
            setDirectControllerVisibility(View.GONE);
            findViewById(R.id.btn_lock_clicker).setVisibility(View.GONE);
            Animation shapeAnimation = AnimationUtils.loadAnimation(ActHuagui.this, R.anim.huagui_slide_in_from_bottom);
            showToolButtons();
            int resId = 0;
            // Maps the tool code to its button icon: 0 to 4 are shapes, 10 is freehand, 20 is text
            // and 30 is a kinked line. Any other value gives resId 0, which leaves the button
            // without an image.
            switch (theme.animationSpeed)
            {
                case 0:
                    resId = R.drawable.item_huagui_draw_btn_line;
                    break;
                case 1:
                    resId = R.drawable.item_huagui_draw_sub_shape_1;
                    break;
                case 2:
                    resId = R.drawable.item_huagui_draw_sub_shape_2;
                    break;
                case 3:
                    resId = R.drawable.item_huagui_draw_sub_shape_3;
                    break;
                case 4:
                    resId = R.drawable.item_huagui_draw_sub_shape_4;
                    break;
                case 10:
                    resId = R.drawable.item_huagui_draw_btn_pen;
                    break; // 手绘
                case 20:
                    resId = R.drawable.item_huagui_draw_btn_text;
                    break; // 文字
                case 30:
                    resId = R.drawable.item_huagui_kinked_line;
                    findViewById(R.id.btn_hand_shape_clicker_setting).setVisibility(View.VISIBLE);
                    break; // 拐点线

                default:
                    resId = 0;
            }
            ((ImageView) findViewById(R.id.btn_hand_shape)).setImageResource(resId);
            findViewById(R.id.ll_shape).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_shape).startAnimation(shapeAnimation);
        }

        @Override
        public void hidePanel()
        {
            // The panel is set to GONE only when the slide-out ends, so the animation stays
            // visible. If the panel is already hidden, the animation is skipped but the controls
            // below are still restored.
            if (findViewById(R.id.ll_shape).getVisibility() == View.VISIBLE) // 已经显示时需要隐藏
            {
                Animation shapeAnimation = AnimationUtils.loadAnimation(ActHuagui.this, R.anim.huagui_slide_out_from_bottom);
                shapeAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        findViewById(R.id.ll_shape).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                findViewById(R.id.ll_shape).startAnimation(shapeAnimation);
            }
            findViewById(R.id.intercept).setVisibility(View.GONE);
            findViewById(R.id.btn_size_color_clicker).setVisibility(View.VISIBLE);
            setDirectControllerVisibility(View.VISIBLE);
            showLockClicker();
            currentListener = null;
        }

    }

    class PageListener implements DrawListener
    {
        @Override
        public void onSelect(BoardTheme theme)
        {
            findViewById(R.id.intercept).setVisibility(View.VISIBLE);
            setDirectControllerVisibility(View.GONE);
            findViewById(R.id.btn_lock_clicker).setVisibility(View.GONE);
            findViewById(R.id.btn_hand_shape_clicker).setVisibility(View.GONE);
            findViewById(R.id.btn_hand_shape_clicker_setting).setVisibility(View.GONE);

            findViewById(R.id.ll_shape).setVisibility(View.GONE);
            findViewById(R.id.ll_pen_color).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_pen_size).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_size_color_second).setVisibility(View.GONE);

            ArrayList<ImageView> penSizeViews = new ArrayList<ImageView>();
            penSizeViews.add((ImageView) findViewById(R.id.btn_size_1));
            penSizeViews.add((ImageView) findViewById(R.id.btn_size_2));
            penSizeViews.add((ImageView) findViewById(R.id.btn_size_3));
            // The saved size index gets the drawable tinted with the current colour, and the other
            // sizes get plain ones. An index outside 0 to 2 highlights none of them.
            int sizeIndex = com.drasatro.plw.biz.AppPrefs.getSizeSetting();
            int color = com.drasatro.plw.biz.AppPrefs.getColor();
            for (int i = 0; i < penSizeViews.size(); i++)
            {
                if (sizeIndex == i)
                {
                    penSizeViews.get(i).setImageDrawable(buildSizeColorDrawable(color, sizeIndex));
                } else
                {
                    penSizeViews.get(i).setImageDrawable(createPenSizeDrawable(i));
                }
            }

            ArrayList<View> penColorViews = new ArrayList<View>();
            penColorViews.add(findViewById(R.id.btn_color_1_clicker));
            penColorViews.add(findViewById(R.id.btn_color_2_clicker));
            penColorViews.add(findViewById(R.id.btn_color_3_clicker));
            penColorViews.add(findViewById(R.id.btn_color_4_clicker));
            penColorViews.add(findViewById(R.id.btn_color_5_clicker));
            penColorViews.add(findViewById(R.id.btn_color_6_clicker));
            penColorViews.add(findViewById(R.id.btn_color_7_clicker));
            penColorViews.add(findViewById(R.id.btn_color_8_clicker));
            penColorViews.add(findViewById(R.id.btn_color_9_clicker));
            penColorViews.add(findViewById(R.id.btn_color_10_clicker));
            penColorViews.add(findViewById(R.id.btn_color_11_clicker));
            penColorViews.add(findViewById(R.id.btn_color_12_clicker));
            penColorViews.add(findViewById(R.id.btn_color_13_clicker));
            penColorViews.add(findViewById(R.id.btn_color_14_clicker));
            penColorViews.add(findViewById(R.id.btn_color_15_clicker));
            penColorViews.add(findViewById(R.id.btn_color_16_clicker));
            for (View penColorView : penColorViews)
            {
                penColorView.setSelected(false);
            }
            // The stored colour index must lie in 0 to 15, the range of the list above. A value
            // outside it throws before the panels animate in.
            penColorViews.get(com.drasatro.plw.biz.AppPrefs.getColor()).setSelected(true);

            Animation penColorAnim = AnimationUtils.loadAnimation(ActHuagui.this, R.anim.huagui_slide_in_from_bottom);
            Animation penSizeAnim = AnimationUtils.loadAnimation(ActHuagui.this, R.anim.huagui_slide_in_from_left);
            findViewById(R.id.ll_pen_size).startAnimation(penSizeAnim);
            findViewById(R.id.ll_pen_color).startAnimation(penColorAnim);
        }

        @Override
        public void hidePanel()
        {
            // 收起底部/左侧画笔颜色尺寸面板
            Animation penColorAnim = AnimationUtils.loadAnimation(ActHuagui.this, R.anim.huagui_slide_out_from_bottom);
            Animation penSizeAnim = AnimationUtils.loadAnimation(ActHuagui.this, R.anim.huagui_slide_out_from_left);

            penSizeAnim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    findViewById(R.id.ll_pen_size).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            penColorAnim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    findViewById(R.id.ll_pen_color).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });

            findViewById(R.id.ll_pen_size).startAnimation(penSizeAnim);
            findViewById(R.id.ll_pen_color).startAnimation(penColorAnim);

            findViewById(R.id.intercept).setVisibility(View.GONE);
            setDirectControllerVisibility(View.VISIBLE);
            showLockClicker();
            findViewById(R.id.btn_hand_shape_clicker).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_hand_shape_clicker_setting).setVisibility(View.VISIBLE);

            updateSecondSizeButton();
            currentListener = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        // The current configuration is copied before resetFontScale changes it, so the values from
        // before the change are kept.
        configuration = new Configuration();
        configuration.setTo(res.getConfiguration());
        resetFontScale();
        setContentView(R.layout.huagui);
        correctDrawMode();

        contentTypeface = Typeface.createFromAsset(getAssets(), "font/huagui.ttf");
        com.drasatro.plw.biz.NoOpHooks.stubHook139(this);
        currentConfig = buildConfig();
        // For example, an enabled config allows 6 entries before the saved key moves, and a
        // disabled one allows 4.
        undoLimit = currentConfig.isEnabled() ? 6 : 4;
        findViewById(R.id.top_btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exitAndRestore();
            }
        });

        String key = getResources().getString(R.string.last_huagui_version_key_step_2);
        String oldV = PreferenceUtils.getSystemString(key, "");
        String newV = getResources().getString(R.string.last_huagui_version_step_2_value);
        // isErasing is set whenever the stored version for this step differs from the value in
        // resources, including when nothing has been stored yet.
        if (!newV.equals(oldV))
        {
            isErasing = true;
        } else
        {
            isErasing = false;
        }
        findViewById(R.id.top_btn_oper).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                // Clicks less than 1000 ms apart are ignored. The time is kept in the view tag,
                // which is null before the first click.
                if (lastTime == null || System.currentTimeMillis() - lastTime > 1000)
                {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    reopenSettingPopup();
                }
            }
        });

        drawingView = (DrawingView) findViewById(R.id.drawing_view);
        drawingView.setSettings(currentConfig);
        drawingView.setShowForgroundWaterMark(com.drasatro.plw.biz.OnlineConfig.isHuaguiWatermarkOn());
        drawingView.setGridSize(com.drasatro.plw.biz.AppPrefs.getZhinengxianBishu(), com.drasatro.plw.biz.AppPrefs.getZhinengxianJiange(), com.drasatro.plw.biz.AppPrefs.getZhinengxianMulColor());

        drawingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener is removed first so positionLockButton runs once, after the first
                // layout has given the view its size.
                drawingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                positionLockButton();
            }
        });

        findViewById(R.id.btn_hand_shape_clicker_setting_part).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (penSettings == null)
                {
                    penSettings = new DrawState();
                    penSettings.load();
                }
                if (currentListener != null)
                {
                    currentListener.hidePanel();
                }
                showSettingPopup();
            }
        });

        // 撤销
        findViewById(R.id.top_btn_undo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawingView.undoLastOperation();
            }
        });

        findViewById(R.id.top_btn_clear).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogUtils.showConfirmDialog(ActHuagui.this, R.string.dialog_tips, R.string.clear_tips, R.string.sure_clear, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        drawingView.refresh();
                    }
                }, R.string.cancel, null);
            }
        });

        findViewById(R.id.top_btn_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean isLogin = com.drasatro.plw.biz.UserManager.isLoggedIn();
                // Saving requires a login. The save is posted through the handler instead of being
                // run inside the click.
                if (isLogin)
                {
                    handler.sendEmptyMessage(MSG_SAVE_DRAWING_TO_FILE);
                } else
                {
                    showLoginTips();
                }
            }
        });

        // 分享图片
        findViewById(R.id.top_btn_share).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isLocked drops clicks while a share image is being built. It is cleared only
                // after the result message has been sent.
                if (!isLocked)
                {
                    isLocked = true;
                    ThreadPoolUtils.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The bitmaps are built on a pool thread. Only the finished image goes
                            // to the UI thread, through MSG_SHOW_SHARE_BITMAP.
                            Bitmap bitMap = fetchQrCode();
                            Bitmap headBitmap = loadHeadBitmap();
                            Bitmap resultBitMap = drawingView.renderToBitmap(bitMap, headBitmap, currentConfig);
                            Message message = Message.obtain();
                            message.what = ActHuagui.MSG_SHOW_SHARE_BITMAP;
                            message.obj = resultBitMap;
                            handler.sendMessage(message);
                            isLocked = false;
                        }
                    });
                }
            }
        });

        bindColorButtons();

        bindSizeButtons();

        showToolButtons();

        updateSizeColorButton();

        updateSecondSizeButton();

        bindSettings(currentConfig);

        penSettings = new DrawState();
        penSettings.load();

        // Touches on the lock button both drag it and act as taps. The timing rules are in
        // LockTouchListener.
        findViewById(R.id.btn_lock_clicker).setOnTouchListener(new LockTouchListener(null));
        // The progress dialog is shown before the mode is chosen. The same message also starts the
        // background record sync.
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        // A stored default mode of 1 opens in view mode. Any other value opens in draw mode.
        if (1 == com.drasatro.plw.biz.AppPrefs.getDefaultMode())
        {
            enterViewMode();
        } else
        {
            enterDrawMode();
        }
        refreshSettingButton();
    }

    @Override
    protected void onDestroy()
    {
        // The progress dialog is dismissed here so it does not stay attached to a finished
        // activity.
        LoadingDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * 按返回键时保存并退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back goes through exitAndRestore so the operation list is saved before finish.
            this.exitAndRestore();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        ActivityHelper.saveLastPauseTime(this, "画规-ActHuagui");
        // The backgrounds released here are loaded again in onResume, together with the static
        // drag drawables.
        TextSprite.recycleBackgrounds();
        applyConfiguration();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "画规-ActHuagui");
        resetFontScale();
        showVersionTip();

        TextSprite.loadBackgrounds(this);
        FreeKinkedLineSprite.setSharedDrawable(getResources().getDrawable(R.drawable.huagui_drag));
        KinkedLineSprite.setExpiredDrawable(getResources().getDrawable(R.drawable.huagui_drag));
        KinkedLineUpSprit.setArrowDrawable(getResources().getDrawable(R.drawable.huagui_drag));
        applyConfigChange();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    protected void exitAndRestore()
    {
        // Nothing is saved until there are at least undoLimit records. For example, with 10
        // records and undoLimit 6, the key of the record at index 4 is saved.
        if (drawItems.size() >= undoLimit)
        {
            drawingView.saveOperationList(drawItems.get(drawItems.size() - undoLimit).key);
        }
        finish();
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive. If it
     * has already been collected, messages are dropped.
     */
    private static class UiHandler extends Handler
    {
        WeakReference<ActHuagui> activity;

        UiHandler(ActHuagui h)
        {
            activity = new WeakReference<ActHuagui>(h);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final ActHuagui h = activity.get();
            if (h == null) return;
            switch (msg.what)
            {
                case MSG_RELOAD_DATA_FROM_API:
                {
                    LoadingDialogUtils.dismissProgressDialog();
                    h.startWorkerTask();
                    break;
                }

                case MSG_RELOAD_SETTINGS:
                {
                    // Preferences are read again before the config is rebuilt and bound to the
                    // views.
                    h.penSettings.load();
                    h.currentConfig = h.buildConfig();
                    h.bindSettings(h.currentConfig);
                    break;
                }

                case MSG_REFRESH_SETTING_BUTTON:
                {
                    h.refreshSettingButton();
                    break;
                }
                case MSG_WRITE_BACK_TO_UI:
                {
                    // msg.obj must be an ArrayList of IssueRecord, or the cast fails here.
                    h.onDataLoaded((ArrayList<IssueRecord>) msg.obj);
                    break;
                }

                case MSG_SHOW_PROGRESS:
                    LoadingDialogUtils.showProgressDialog(h, R.string.progress_title, R.string.progress_message);
                    h.syncRecordsInBackground();
                    break;
                case MSG_SAVE_DRAWING_TO_FILE:
                    h.saveDrawingToFile();
                    break;
                case MSG_SHOW_SAVE_SUCCESS_TIPS:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(h, h.getResources().getString(R.string.huagui_save_success));
                    break;
                case MSG_SHOW_SAVE_FAIL_TIPS:
                    LoadingDialogUtils.dismissProgressDialog();
                    // arg1 equal to 3 selects the no-URI message. Every other value shows the
                    // generic failure text.
                    if (3 == msg.arg1)
                    {
                        ToastUtils.showToast(h, h.getResources().getString(R.string.huagui_save_fail_no_uri));
                    } else
                    {
                        ToastUtils.showToast(h, h.getResources().getString(R.string.huagui_save_fail));
                    }
                    break;
                case MSG_SHOW_SHARE_BITMAP:
                    if (msg.obj != null && msg.obj instanceof Bitmap)
                    {
                        h.showShareDialog((Bitmap) msg.obj);
                    }
                    break;
                case MSG_REFRESH_VIEW:
                    // With arg1 equal to 2, arg2 carries the left controller width and obj must be
                    // an Integer holding the right one. Any other arg1 just redraws.
                    if (msg.arg1 == 2)
                    {
                        int ll_top = msg.arg2;
                        int ll_bottom = (Integer) msg.obj;
                        h.setLeftControllerWidth(ll_top);
                        h.setRightControllerWidth(ll_bottom);
                    } else
                    {
                        h.refreshDrawing();
                    }
                    break;
                case MSG_SHOW_TOAST:
                    String tip = (String) msg.obj;
                    ToastUtils.showToast(h, tip);
                    break;
                case MSG_SHOW_DIALOG:
                    h.showSpriteDialog((SpriteParams) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A down within 200 ms of the last up counts as a double tap and posts tapTask at once. A move
     * more than 100 ms after the down drags the button. An up with neither posts longPressTask
     * after 300 ms.
     */
    class LockTouchListener implements View.OnTouchListener
    {
        private long lastUpTime = 0;
        private long lastDownTime;
        private boolean consumed;

        private ItemActionHolder longPressTask;
        private PrimaryActionHolder tapTask;


        LockTouchListener(View v)
        {
            longPressTask = new ItemActionHolder(v);
            tapTask = new PrimaryActionHolder(v);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int du_y_int = (int) event.getY();
            int du_x_int = (int) event.getX();
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    consumed = false;
                    lastDownTime = System.currentTimeMillis();
                    // A down inside the 300 ms window cancels the pending single-tap action. For
                    // example, an up at t=1000 and a down at t=1150 gives 150 ms, so only tapTask
                    // runs.
                    v.getHandler().removeCallbacks(longPressTask);
                    if (lastDownTime - lastUpTime < 200) // 两次间隔 < 200ms
                    {
                        v.getHandler().post(tapTask); // 双击立即触发
                        consumed = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    v.getHandler().removeCallbacks(longPressTask);// 移动时取消延迟任务
                    if (System.currentTimeMillis() - lastDownTime > 100) // 按下超过100ms后开始拖动
                    {
                        consumed = true;
                        moveLockButton(du_x_int, du_y_int);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    // lastDownTime is also reset on up, so a move in the next 100 ms does not
                    // count as a drag.
                    lastDownTime = System.currentTimeMillis();
                    lastUpTime = lastDownTime;
                    if (!consumed)
                        v.getHandler().postDelayed(longPressTask, 300);
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false;// 返回 false 让系统继续处理事件
        }
    }

    class PrimaryActionHolder extends ViewRunnable
    {
        protected PrimaryActionHolder(View v)
        {
            super(v);
        }

        @Override
        public void perform()
        {
            refreshView();
        }
    }

    class ItemActionHolder extends ViewAction
    {
        protected ItemActionHolder(View v)
        {
            super(v);
        }

        @Override
        public void execute()
        {
            toggleViewMode();
        }
    }

    /**
     * Pen settings copied from preferences. The field names differ from the preference names:
     * alphaValue holds the type, countIndex the bishu, colorIndex2 the jiange, colorIndex the
     * mulColor, and enabledFlag the show-drag flag.
     */
    public static class DrawState
    {
        public int alphaValue; // 对应zhinengxianType
        public int colorIndex;
        public int colorIndex2;
        public int countIndex;
        public boolean enabledFlag;

        public void load()
        {
            alphaValue = com.drasatro.plw.biz.AppPrefs.getZhinengxianType();
            countIndex = com.drasatro.plw.biz.AppPrefs.getZhinengxianBishu();
            colorIndex2 = com.drasatro.plw.biz.AppPrefs.getZhinengxianJiange();
            colorIndex = com.drasatro.plw.biz.AppPrefs.getZhinengxianMulColor();
            enabledFlag = com.drasatro.plw.biz.AppPrefs.isZhinengxianShowDrag();
        }

        /**
         * Writes back the same five preferences that load reads, so load followed by save leaves
         * them unchanged.
         */
        public void save()
        {
            com.drasatro.plw.biz.AppPrefs.setZhinengxianShowDrag(enabledFlag);
            com.drasatro.plw.biz.AppPrefs.setZhinengxianJiange(colorIndex2);
            com.drasatro.plw.biz.AppPrefs.setZhinengxianBishu(countIndex);
            com.drasatro.plw.biz.AppPrefs.setZhinengxianMulColor(colorIndex);
            com.drasatro.plw.biz.AppPrefs.setZhinengxianType(alphaValue);
        }
    }
}
