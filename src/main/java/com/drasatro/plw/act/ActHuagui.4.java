package com.drasatro.plw.act;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.drasatro.common.components.DrawingView;
import com.drasatro.common.components.ViewActionTask;
import com.drasatro.common.components.ViewRunnable;
import com.drasatro.common.components.ControlledIntTask;
import com.drasatro.common.components.draw.DirectController;
import com.drasatro.common.components.draw.TextController;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.ScreenInfo;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.plw.component.ShareHelper;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActHuagui extends BaseActivity {

    /**
     * Offset counted back from the end of the issue list when choosing the issue to load and to
     * name saved images.
     */
    public static int undoLimit = 6;

    DrawListener currentListener;

    private ShareHelper colorPanel;

    DrawingView drawingView;

    private BoardTheme currentConfig;

    private Typeface contentTypeface;

    private Configuration configuration;

    private DrawState penSettings;

    AlertDialog dialog;

    ChangeListener changeListener = new ChangeListener();

    private int[] penSizeIcons = new int[]{R.drawable.icon_huagui_pen_size_big, R.drawable.icon_huagui_pen_size_medium, R.drawable.icon_huagui_pen_size_small};

    private boolean isDirty = false;

    private final UiHandler handler = new UiHandler(this);

    ArrayList<IssueRecord> drawItems = new ArrayList<IssueRecord>();

    private boolean isInitialized = false;

    private boolean guideShowing = false;

    /**
     * Forwards scroll deltas from a controller to the drawing view, ignoring them before the view
     * exists.
     */
    class NumberSeekListener extends ControlledIntTask {

        NumberSeekListener(DirectController controlLayout) {
            super(controlLayout);
        }

        @Override
        public void execute(int höheVeränderung) {
            if (drawingView != null) {
                drawingView.scrollDown(höheVeränderung);
            }
        }
    }

    /**
     * A double tap on either controller resets the drawing's scroll position.
     */
    class DoubleClickCallback extends ViewRunnable {
        protected DoubleClickCallback(View view) {
            super(view);
        }

        @Override
        public void perform() {
            refreshView();
        }
    }

    /**
     * Installed as the single-tap callback, so single taps on the controllers have no effect.
     */
    class GuideStep3Holder extends ViewActionTask {

        protected GuideStep3Holder(View view) {
            super(view);
        }

        @Override
        public void perform() {
        }
    }

    /**
     * hidePanel is called on the current listener before the settings popup is reopened.
     */
    interface DrawListener {
        void onSelect(BoardTheme theme);

        void hidePanel();
    }

    private void selectSkinItem(View view, int index) {
        final View ll_skin_0 = view.findViewById(R.id.skin_ll_0);
        final View ll_skin_1 = view.findViewById(R.id.skin_ll_1);
        final View ll_skin_2 = view.findViewById(R.id.skin_ll_2);
        final View ll_skin_3 = view.findViewById(R.id.skin_ll_3);
        final View ll_skin_4 = view.findViewById(R.id.skin_ll_4);
        final View ll_skin_5 = view.findViewById(R.id.skin_ll_5);
        final View ll_skin_6 = view.findViewById(R.id.skin_ll_6);
        final View ll_skin_7 = view.findViewById(R.id.skin_ll_7);
        final View ll_skin_8 = view.findViewById(R.id.skin_ll_8);
        ll_skin_0.setSelected(false);
        ll_skin_1.setSelected(false);
        ll_skin_2.setSelected(false);
        ll_skin_3.setSelected(false);
        ll_skin_4.setSelected(false);
        ll_skin_5.setSelected(false);
        ll_skin_6.setSelected(false);
        ll_skin_7.setSelected(false);
        ll_skin_8.setSelected(false);
        switch (index) {
            case 0:
                ll_skin_0.setSelected(true);
                break;
            case 1:
                ll_skin_1.setSelected(true);
                break;
            case 2:
                ll_skin_2.setSelected(true);
                break;
            case 3:
                ll_skin_3.setSelected(true);
                break;
            case 4:
                ll_skin_4.setSelected(true);
                break;
            case 5:
                ll_skin_5.setSelected(true);
                break;
            case 6:
                ll_skin_6.setSelected(true);
                break;
            case 7:
                ll_skin_7.setSelected(true);
                break;
            case 8:
                ll_skin_8.setSelected(true);
                break;
            default:
                ll_skin_0.setSelected(true);
        }
        // Out-of-range indexes highlight skin 0 but are still stored as given. The config is
        // rebuilt only when the index actually changes.
        if (index != currentConfig.themeIndex) {
            AppPrefs.setSkinSetting(index);
            currentConfig = buildConfig();
            bindSettings(currentConfig);
        }
    }

    private void refreshDrawing() {
        if (drawingView != null) {
            drawingView.postInvalidate();
        }
    }

    private void showVersionTip() {
        String latestVersion = PreferenceUtils.getSystemString(getResources().getString(R.string.last_huagui_version_key), "");
        String currentVersion = getResources().getString(R.string.last_huagui_version_value);
        // The guide is skipped once the stored version string equals the current one. With nothing
        // stored it is shown.
        if (currentVersion.equals(latestVersion)) {
            return;
        } else {
            // guideShowing keeps repeated calls on this instance from posting a second guide
            // during the one-second delay.
            if (!guideShowing) {
                guideShowing = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GuideLayout guideLayout = new GuideLayout(ActHuagui.this);
                        getWindow().addContentView(guideLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ScreenInfo screenInfo = AppPrefs.getScreenResolution();
                        if (screenInfo != null && screenInfo.width > 0) {
                            // The guide position scales with the screen: width 1080 at density 3
                            // gives 144 and 204 (1080 × 0.18933). Without a stored resolution,
                            // fixed values of 100 and 200 are used.
                            guideLayout.layoutAndAnimate((int) (48 * screenInfo.density), (int) (screenInfo.width * 0.18933f));
                        } else {
                            guideLayout.layoutAndAnimate(100, 200);
                        }
                    }
                }, 1000);
            }
        }
    }

    private void showLockClicker() {
        findViewById(R.id.btn_lock_clicker).setVisibility(View.VISIBLE);
    }

    private void updateHandShape(BoardTheme onlineConfig) {
        if (onlineConfig == null) {
            return;
        }
        // While changeListener is the active listener, the button icon is left as it is.
        if (changeListener != null && changeListener == currentListener) {
            return;
        }
        int iconRes = 0;
        // Values outside this list leave iconRes at 0, which clears the button image.
        switch (onlineConfig.animationSpeed) {
            case 0:
                iconRes = R.drawable.item_huagui_draw_btn_line;
                break;
            case 1:
                iconRes = R.drawable.item_huagui_draw_sub_shape_1;
                break;
            case 2:
                iconRes = R.drawable.item_huagui_draw_sub_shape_2;
                break;
            case 3:
                iconRes = R.drawable.item_huagui_draw_sub_shape_3;
                break;
            case 4:
                iconRes = R.drawable.item_huagui_draw_sub_shape_4;
                break;
            case 10:
                iconRes = R.drawable.item_huagui_draw_btn_pen;
                break;
            case 20:
                iconRes = R.drawable.item_huagui_draw_btn_text;
                break;
            case 30:
                iconRes = R.drawable.item_huagui_kinked_line;
                break;
        }
        ImageView imageView = (ImageView) findViewById(R.id.btn_hand_shape);
        imageView.setImageResource(iconRes);
    }

    private void correctDrawMode() {
        // Skins 4 and above are only kept for logged-in users; otherwise the setting falls back to
        // skin 1.
        if (AppPrefs.getSkinSetting() >= 4 && !UserManager.isLoggedIn()) {
            AppPrefs.setSkinSetting(1);
        }
    }

    private void bindDrawingData(ArrayList<IssueRecord> list) {
        TextController textController = ((TextController) findViewById(R.id.text_controller));
        drawingView.setContentLayerTypeface(contentTypeface);
        drawingView.setHandler(handler);
        drawingView.initLayout(list, currentConfig);
        if (UserManager.isLoggedIn()) {
            drawingView.setWatermarkUserName(UserManager.getCurrentUser().userName);
        } else {
            drawingView.setWatermarkUserName("\u793a\u4f8b\u6392\u5217\u4e94");
        }
        drawingView.setHandler(handler);
        // Reads the entry undoLimit places from the end: with 10 items and undoLimit 6 this is
        // index 4. The list needs at least undoLimit entries, or get throws.
        drawingView.loadOperations(list.get(list.size() - undoLimit).issue);
        DirectController lockPlus = ((DirectController) findViewById(R.id.direct_controller));
        lockPlus.setScrollCallback(new NumberSeekListener(lockPlus));
        lockPlus.setDoubleClickCallback(new DoubleClickCallback(lockPlus));
        lockPlus.setSingleClickCallback(new GuideStep3Holder(lockPlus));
        lockPlus.setDrawingView(drawingView);
        DirectController lockMinus = ((DirectController) findViewById(R.id.direct_controller_right));
        lockMinus.setScrollCallback(new NumberSeekListener(lockMinus));
        lockMinus.setDoubleClickCallback(new DoubleClickCallback(lockMinus));
        lockMinus.setSingleClickCallback(new GuideStep3Holder(lockMinus));
        drawingView.setTextInputLayout(textController);
        refreshView();
    }

    private Drawable createPenSizeDrawable(int index) {
        Drawable background = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_huagui_clicker_oval, null);
        // The index wraps over the three sizes, so 4 picks the medium icon (4 % 3 = 1). A negative
        // index gives a negative remainder and throws.
        Drawable icon = ResourcesCompat.getDrawable(getResources(), penSizeIcons[index % penSizeIcons.length], null);
        Drawable[] drawables = new Drawable[]{background, icon};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // Layer 1, the icon, is fixed at 30dp and centred over the oval. These LayerDrawable
        // setters exist from API 23.
        layerDrawable.setLayerWidth(1, (int) DisplayUtils.dpToPx(this, 30));
        layerDrawable.setLayerHeight(1, (int) DisplayUtils.dpToPx(this, 30));
        layerDrawable.setLayerGravity(1, Gravity.CENTER);
        return layerDrawable;
    }

    /**
     * Keeps the given list itself as drawItems, so later saves read the same list that was bound.
     */
    protected void onDataLoaded(ArrayList<IssueRecord> list) {
        drawItems = list;
        bindDrawingData(drawItems);
    }

    void showToolButtons() {
        findViewById(R.id.btn_free_drawing_clicker).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_straight_line_clicker).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_add_text_clicker).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_fill_square_clicker).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_dash_square_clicker).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_fill_circle_clicker).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_dash_circle_clicker).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_kinked_line_clicker).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_free_drawing_clicker).setOnClickListener(penClickListener);
        findViewById(R.id.btn_straight_line_clicker).setOnClickListener(lineClickListener);
        findViewById(R.id.btn_add_text_clicker).setOnClickListener(textClickListener);
        findViewById(R.id.btn_fill_square_clicker).setOnClickListener(shape1ClickListener);
        findViewById(R.id.btn_dash_square_clicker).setOnClickListener(shape2ClickListener);
        findViewById(R.id.btn_fill_circle_clicker).setOnClickListener(shape3ClickListener);
        findViewById(R.id.btn_dash_circle_clicker).setOnClickListener(shape4ClickListener);
        findViewById(R.id.btn_kinked_line_clicker).setOnClickListener(kinkedLineClickListener);
    }

    public void refreshView() {
        if (drawingView != null) {
            drawingView.resetScroll();
        }
    }

    /**
     * Blocks on the HTTP request and database writes, so callers run it off the UI thread, as
     * syncRecordsInBackground does.
     */
    protected void syncNumberRecords() {
        SqliteManager sqliteManager = SqliteManager.getInstance();
        try {
            // Casting cissue to DECIMAL orders issues numerically, so "100" ranks above "99"; as
            // text it would rank below. The value taken is the time of the row with the highest
            // issue, not necessarily the largest time.
            String maxTime = sqliteManager.queryString("table_numberdomain", "time", "order by cast(cissue  as DECIMAL) desc");
            // With an empty table or a blank time, "0" is sent so the request always carries a
            // time.
            if (maxTime == null || maxTime.equals("")) {
                maxTime = "0";
            }
            JSONObject jsonPostData = new JSONObject();
            jsonPostData.put("upk", UserManager.getUserId());
            jsonPostData.put("deviceType", "1");
            jsonPostData.put("deviceId", DeviceUtils.getDeviceId(this));
            jsonPostData.put("token", UserManager.getUserToken());
            jsonPostData.put("time", maxTime);
            JSONObject json = HttpClient.request(ApiUrls.getNumUrl(), "POST", jsonPostData);
            // A missing code reads as "-1", so anything but "200" stops here before touching the
            // database.
            if (!"200".equals(JsonParseUtils.optString(json, "code", "-1"))) {
                handler.sendEmptyMessage(0);
                return;
            }
            String dataString = JsonParseUtils.optString(json, "ret", "{}");
            JSONObject jsonData = new JSONObject(dataString);
            if (!"1".equals(JsonParseUtils.optString(jsonData, "state", "0"))) {
                handler.sendEmptyMessage(0);
                return;
            }
            // getJSONArray throws when "data" is missing or not an array; that lands in the catch,
            // which still sends message 0. Every path out of this method posts message 0 exactly
            // once.
            JSONArray datas = jsonData.getJSONArray("data");
            if (datas != null) {
                int length = datas.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = datas.getJSONObject(i);
                    String cissue = item.getString("countryIssue");
                    String issue = item.getString("issue");
                    String sum = item.getString("sum");
                    String mergedNumber = item.getString("num");
                    long pubtime = item.getLong("pubtime");
                    String recvTime = "" + item.getLong("time");
                    // get() accepts any JSON type for state, and toString stores it as text
                    // whether it is a number or a string.
                    String st = item.get("state").toString();
                    // quotes are doubled so the issue cannot break out of the literal
                    String where = "where cissue=\"" + cissue.replace("\"", "\"\"") + "\"";
                    // Rows are keyed by cissue: an existing issue is updated in place and a new
                    // one is inserted, so repeated syncs never duplicate a row.
                    if (sqliteManager.queryCount("table_numberdomain", where) > 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("issue", issue);
                        cv.put("sum", sum);
                        // num must have at least five characters, one per column: "30817" stores
                        // 3, 0, 8, 1, 7. A shorter string throws, and the outer catch drops the
                        // remaining items while rows already written stay.
                        cv.put("one", mergedNumber.substring(0, 1));
                        cv.put("two", mergedNumber.substring(1, 2));
                        cv.put("three", mergedNumber.substring(2, 3));
                        cv.put("four", mergedNumber.substring(3, 4));
                        cv.put("five", mergedNumber.substring(4, 5));
                        // Only the date part of pubtime is kept, while time keeps the raw
                        // millisecond count as text.
                        cv.put("pubtime", DateUtils.formatMillis(pubtime, "yyyy-MM-dd"));
                        cv.put("time", recvTime);
                        cv.put("state", st);
                        sqliteManager.update("table_numberdomain", cv, "cissue=?", new String[]{cissue});
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("cissue", cissue);
                        cv.put("issue", issue);
                        cv.put("sum", sum);
                        cv.put("one", mergedNumber.substring(0, 1));
                        cv.put("two", mergedNumber.substring(1, 2));
                        cv.put("three", mergedNumber.substring(2, 3));
                        cv.put("four", mergedNumber.substring(3, 4));
                        cv.put("five", mergedNumber.substring(4, 5));
                        cv.put("pubtime", DateUtils.formatMillis(pubtime, "yyyy-MM-dd"));
                        cv.put("time", recvTime);
                        cv.put("state", st);
                        sqliteManager.insert("table_numberdomain", cv);
                    }
                }
                handler.sendEmptyMessage(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }

    public void applyConfiguration() {
        if (configuration != null) {
            Resources resources = getResources();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public void resetFontScale() {
        // Acts only when the stored configuration scales fonts. The replacement is a full default
        // configuration, not just fontScale 1.
        if (configuration != null && configuration.fontScale != 1) {
            Resources resources = getResources();
            Configuration customConfig = new Configuration();
            customConfig.setToDefaults();
            resources.updateConfiguration(customConfig, resources.getDisplayMetrics());
        }
    }

    protected void showSettingPopup() {
        // Any earlier dialog is cancelled first, even when the login tip is shown instead.
        if (dialog != null) {
            dialog.cancel();
        }
        if (!UserManager.isLoggedIn()) {
            showLoginTips();
            return;
        }
        final Context context = this;
        dialog = new AlertDialog.Builder(context).create();
        final View popupView = getLayoutInflater().inflate(R.layout.acthuagui_setting_popup, null);
        popupView.findViewById(R.id.rl_ty_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.setLastTag(0);
                popupView.findViewById(R.id.rl_ty_setting).setSelected(true);
                popupView.findViewById(R.id.rl_pf_setting).setSelected(false);
                popupView.findViewById(R.id.rl_qs_setting).setSelected(false);
                popupView.findViewById(R.id.rl_zndb_setting).setSelected(false);
                popupView.findViewById(R.id.right_part_ty).setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.right_part_pf).setVisibility(View.GONE);
                popupView.findViewById(R.id.right_part_qs).setVisibility(View.GONE);
                popupView.findViewById(R.id.right_part_zndb).setVisibility(View.GONE);
            }
        });
        popupView.findViewById(R.id.rl_pf_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.setLastTag(1);
                popupView.findViewById(R.id.rl_ty_setting).setSelected(false);
                popupView.findViewById(R.id.rl_pf_setting).setSelected(true);
                popupView.findViewById(R.id.rl_qs_setting).setSelected(false);
                popupView.findViewById(R.id.rl_zndb_setting).setSelected(false);
                popupView.findViewById(R.id.right_part_ty).setVisibility(View.GONE);
                popupView.findViewById(R.id.right_part_pf).setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.right_part_qs).setVisibility(View.GONE);
                popupView.findViewById(R.id.right_part_zndb).setVisibility(View.GONE);
            }
        });
        popupView.findViewById(R.id.rl_qs_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.setLastTag(2);
                popupView.findViewById(R.id.rl_ty_setting).setSelected(false);
                popupView.findViewById(R.id.rl_pf_setting).setSelected(false);
                popupView.findViewById(R.id.rl_qs_setting).setSelected(true);
                popupView.findViewById(R.id.rl_zndb_setting).setSelected(false);
                popupView.findViewById(R.id.right_part_ty).setVisibility(View.GONE);
                popupView.findViewById(R.id.right_part_pf).setVisibility(View.GONE);
                popupView.findViewById(R.id.right_part_qs).setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.right_part_zndb).setVisibility(View.GONE);
            }
        });
        popupView.findViewById(R.id.rl_zndb_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.setLastTag(3);
                popupView.findViewById(R.id.rl_ty_setting).setSelected(false);
                popupView.findViewById(R.id.rl_pf_setting).setSelected(false);
                popupView.findViewById(R.id.rl_qs_setting).setSelected(false);
                popupView.findViewById(R.id.rl_zndb_setting).setSelected(true);
                popupView.findViewById(R.id.right_part_ty).setVisibility(View.GONE);
                popupView.findViewById(R.id.right_part_pf).setVisibility(View.GONE);
                popupView.findViewById(R.id.right_part_qs).setVisibility(View.GONE);
                popupView.findViewById(R.id.right_part_zndb).setVisibility(View.VISIBLE);
            }
        });
        // Unknown stored tags fall back to tab 0. performClick also writes the tag back through
        // AppPrefs.
        int lastTag = AppPrefs.getLastTag();
        if (lastTag == 0) {
            popupView.findViewById(R.id.rl_ty_setting).performClick();
        } else if (lastTag == 1) {
            popupView.findViewById(R.id.rl_pf_setting).performClick();
        } else if (lastTag == 2) {
            popupView.findViewById(R.id.rl_qs_setting).performClick();
        } else if (lastTag == 3) {
            popupView.findViewById(R.id.rl_zndb_setting).performClick();
        } else {
            popupView.findViewById(R.id.rl_ty_setting).performClick();
        }
        bindOptions(popupView, currentConfig, penSettings);
        dialog.setCanceledOnTouchOutside(true);
        // show() comes before the window is sized and its content replaced. Width -1 is
        // MATCH_PARENT, and the height is a fixed 450dp pinned to the bottom.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = -1;
        lp.height = (int) DisplayUtils.dpToPx(context, 450f);
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(popupView);
        // A transparent window background leaves only the popup layout's own background visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    protected void reopenSettingPopup() {
        if (currentListener != null) {
            currentListener.hidePanel();
        }
        showSettingPopup();
    }

    protected void startWorkerTask() {
        ThreadPoolUtils.execute(new QueryTask(0, 1));
    }

    protected void syncRecordsInBackground() {
        // The flag keeps a second sync from starting while one runs. syncNumberRecords catches its
        // own exceptions, so the flag is cleared afterwards.
        if (!isInitialized) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    isInitialized = true;
                    syncNumberRecords();
                    isInitialized = false;
                }
            });
        }
    }

    public void saveDrawingToFile() {
        // isDirty acts as a busy flag here: a second request while a save is running returns at
        // once.
        if (isDirty) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission nothing is saved. The request uses code 0, and the save must
            // be started again after it is granted.
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
            return;
        }
        isDirty = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (drawItems.size() > 0) {
                    Bitmap qr = fetchQrCode();
                    Bitmap avatar = loadHeadBitmap();
                    String name = drawItems.get(drawItems.size() - undoLimit).issue + "_" + DateUtils.currentTimeMillisString() + ".jpg";
                    int result = drawingView.saveImage(name, qr, avatar, currentConfig);
                    // Result 0 posts message 10. Any other result posts 11 with the code in arg1,
                    // while an empty list posts 11 with arg1 0.
                    if (result == 0) {
                        handler.sendEmptyMessage(10);
                    } else {
                        Message message = Message.obtain();
                        message.what = 11;
                        message.arg1 = result;
                        handler.sendMessage(message);
                    }
                } else {
                    // since no items
                    handler.sendEmptyMessage(11);
                }
                // Cleared on the worker thread once the save has finished and its message is
                // posted.
                isDirty = false;
            }
        };
        ThreadPoolUtils.execute(task);
    }

    protected void showShareDialog(Bitmap bitmap) {
        // A new helper is created for each share. Every outcome, whether cancel, fail or success,
        // recycles the drawing view's cache.
        colorPanel = new ShareHelper(this);
        colorPanel.prepareBitmap(this, bitmap, new ShareHelper.ShareListener() {
            @Override
            public void onCancel(ShareHelper.ShareChannel channel) {
                super.onCancel(channel);
                drawingView.recycleCache();
            }

            @Override
            public void onFail(ShareHelper.ShareChannel channel) {
                super.onFail(channel);
                drawingView.recycleCache();
            }

            @Override
            public void onSuccess(ShareHelper.ShareChannel channel) {
                super.onSuccess(channel);
                drawingView.recycleCache();
            }
        });
        colorPanel.showChannelPicker();
    }
}
