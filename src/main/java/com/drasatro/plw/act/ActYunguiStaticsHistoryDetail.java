/*
 * Shows a swipeable detail view of the historical result items passed in the launching intent,
 * with one drawn board page per item. Before building the pages it refreshes the local draw table
 * from the server. Startup runs as a chain of HistoryHandler messages: message 4 shows a progress
 * dialog and starts a background sync. The sync posts message 0 on success and on its failure
 * paths, which rebuilds the page layouts on a worker thread; message 1 then attaches the pager
 * adapter, binds the remaining pages in the background and hides the dialog. The page layouts and
 * their loaded flags are shared between that worker and onPageSelected, and both bind under the
 * activity's monitor. Settings taps persist the click type or skin to AppPrefs and rerun the
 * rebuild, while share and save render the current page together with a server-generated QR image.
 */
package com.drasatro.plw.act;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drasatro.common.components.GuideImageView;
import com.drasatro.common.components.ViewingView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.ChartSection;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.lottery.bean.OptionItem;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ShareHelper;

import app.constants.ShareUrls;
import com.drasatro.lottery.bean.ResultItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActYunguiStaticsHistoryDetail extends BaseActivity
        implements ViewPager.OnPageChangeListener {
    private String logTag = "YUNGUI_HISTORY_DETAIL";

    private static final int freeLimit = 4; // 皮肤索引达到此值需要登录
    private TextView issueTitleView = null;
    private TextView numberView = null;
    private TextView descView = null;
    private View prevButton = null;
    private View nextButton = null;
    private View bottomPanel = null;
    /**
     * Result items taken from the intent extra "lst". Their positions are the pager positions, so
     * an index here also indexes pageLayouts and pageLoaded.
     */
    private ArrayList<ResultItem> issueItems;
    private BoardTheme settings;
    /**
     * One inflated page per result item, built in buildPages. pageLoaded[i] records whether page i
     * has been bound to its data, and both arrays are replaced together on each rebuild.
     */
    private LinearLayout[] pageLayouts = null;
    private boolean[] pageLoaded = null;
    private ViewPager viewPager = null;
    private LayoutInflater inflater = null;
    /**
     * Settings dialog. showSettingsDialog cancels any existing one before creating the next, so
     * this field holds at most one.
     */
    AlertDialog dialog;
    /**
     * Overlay that showGuideIfNeeded adds to the window; it removes itself from its parent when
     * tapped.
     */
    private GuideImageView guideView;
    private Typeface typeface;
    /**
     * Bounds on the number of rows queried for a board; buildIssueRows clamps its computed span
     * into minNumber..maxNumber.
     */
    private int maxNumber = 80;
    private int minNumber = 20;
    /**
     * Position of the page on screen. It is set from the intent extra "index", updated in
     * onPageSelected, and read by share and save to pick the page.
     */
    private int currentIndex = 0;
    /**
     * Raised on the worker thread while syncHistoryData runs. syncIfNeeded reads it to skip
     * starting another sync.
     */
    boolean syncing = false;
    /**
     * True from the moment a guide overlay is scheduled until it is tapped away, so repeated
     * onResume calls don't stack overlays.
     */
    private boolean guideShown = false;
    /**
     * Set while a save runs on the worker thread. saveImage returns early while it is true, and
     * the worker clears it when done.
     */
    private boolean saving = false;

    private String tokenSeed = "TOKEN_SEED_PLACEHOLDER";

    private ShareHelper shareDialog;
    /**
     * Created together with the activity, so it runs on the thread that constructs the activity.
     * It holds the activity only through a weak reference.
     */
    private HistoryHandler handler = new HistoryHandler(this);

    /**
     * The description is "group-rule:" followed by each character of result. Characters found in
     * hitCodes are wrapped in a red font tag, so result "1357" with hitCodes "35" marks 3 and 5.
     * An index past the list clears the title and numbers but leaves the description as it was.
     */
    private void showIssueText(int index) {
        if (index < issueItems.size()) {
            ResultItem item = issueItems.get(index);
            issueTitleView.setText(getString(R.string.format_issue, item.issue));
            numberView.setText(item.num);

            String styledDesc = item.groupName + "-" + item.groupSubDesc + ":";
            int len = item.result.length();
            for (int i = 0; i < len; i++) {
                String character = item.result.substring(i, i + 1);
                // Matching is per character, so the order of hitCodes doesn't matter and every
                // repeat of a hit digit is marked.
                if (!TextUtils.isEmpty(item.hitCodes)
                        && item.hitCodes.contains(character)) {
                    String superString =
                            "<font color='#fd3d44'>" + character + "</font>";
                    styledDesc = styledDesc + superString;
                } else {
                    styledDesc = styledDesc + character;
                }

            }

            descView.setText(Html.fromHtml(styledDesc));
        } else {
            issueTitleView.setText("");
            numberView.setText("");
        }
    }

    /**
     * Hides the previous arrow on the first page and the next arrow on the last page. With a
     * single item both arrows are hidden; with an empty list, size - 1 is -1, so next is hidden as
     * well.
     */
    private void updateNavArrows(int index) {
        if (index <= 0) {
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }

        if (index >= issueItems.size() - 1) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves one page forward only while a further item exists. The pager's page change then
     * reaches onPageSelected, which updates the header text and arrows.
     */
    private void showNextPage() {
        if (viewPager != null) {
            int next = viewPager.getCurrentItem() + 1;
            if (next < issueItems.size()) {
                viewPager.setCurrentItem(next);
            }
        }
    }

    /**
     * Mirror of showNextPage: on the first page the request is ignored.
     */
    private void showPrevPage() {
        if (viewPager != null) {
            int prev = viewPager.getCurrentItem() - 1;
            if (prev >= 0) {
                viewPager.setCurrentItem(prev);
            }
        }
    }

    /**
     * Reports the VIP entry through the hook calls first, then opens ActVip for a result with
     * target level "1". A RESULT_OK reply finishes this screen in onActivityResult.
     */
    private void openVip() {
        NoOpHooks.onVipEntry(this);
        NoOpHooks.onVipSource(this, "云规详情", "1");
        NoOpHooks.onVipOpen(this);
        Intent intent = new Intent();
        intent.setClass(this, ActVip.class);
        intent.putExtra("targetLevel", "1");
        startActivityForResult(intent, vipRequestCode);
    }

    /**
     * Request codes matched in onActivityResult; both lead to the same handling.
     */
    private final int vipRequestCode = 1;
    private final int loginRequestCode = 2;

    /**
     * Opened for a result, unlike the login launched from the skin prompt in onSkinClicked, which
     * uses startActivity and so never reaches onActivityResult.
     */
    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(this, ActLogin.class);
        startActivityForResult(intent, loginRequestCode);
    }

    private void openZixuangui() {
        Intent intent = new Intent();
        intent.setClass(this, ActZixuangui.class);
        startActivity(intent);
    }

    /**
     * Clears the four click-type tiles and selects the one for selectedStyle, where values 0 to 3
     * map to the tiles and any other value leaves all four cleared. Only a change from the active
     * settings is persisted and triggers a rebuild.
     */
    private void selectStyle(View panelView, int selectedStyle) {
        View tvShiyuan = panelView.findViewById(R.id.style_shiyuan);
        View tvKongyuan = panelView.findViewById(R.id.style_kongyuan);
        View tvShifang = panelView.findViewById(R.id.style_shifang);
        View tvKongfang = panelView.findViewById(R.id.style_kongfang);
        tvShiyuan.setSelected(false);
        tvKongyuan.setSelected(false);
        tvShifang.setSelected(false);
        tvKongfang.setSelected(false);

        switch (selectedStyle) {
            case 0:
                tvShiyuan.setSelected(true);
                break;
            case 1:
                tvKongyuan.setSelected(true);
                break;
            case 2:
                tvShifang.setSelected(true);
                break;
            case 3:
                tvKongfang.setSelected(true);
                break;
        }
        // Comparing against the loaded settings skips the rebuild when the tile that is already
        // active is tapped again. A new value reloads settings from AppPrefs, so the rebuilt
        // boards pick it up.
        if (selectedStyle != settings.boardColumns) {
            AppPrefs.setYunguiClickType(selectedStyle);
            settings = loadSettings();

            reloadPages();
        }
    }

    /**
     * Wires the settings panel. Each click-type tile and each of the nine skin tiles stores the
     * panel in its first tag, so the shared listeners can reach their sibling tiles; skin tiles
     * also carry their index in the second tag. The initial highlight comes from the passed
     * settings and only marks tiles, persisting nothing.
     */
    private void bindSettingsPopup(View panelView, BoardTheme defaultSettings) {
        int defaultClickType = defaultSettings.boardColumns;

        // 设置点击方式
        View tvShiyuan = panelView.findViewById(R.id.style_shiyuan);
        View tvKongyuan = panelView.findViewById(R.id.style_kongyuan);
        View tvShifang = panelView.findViewById(R.id.style_shifang);
        View tvKongfang = panelView.findViewById(R.id.style_kongfang);

        // The panel travels in the tag, so selectStyle works on the panel this tile belongs to
        // rather than on a field.
        tvShiyuan.setTag(R.id.tag_data_first, panelView);
        tvKongyuan.setTag(R.id.tag_data_first, panelView);
        tvShifang.setTag(R.id.tag_data_first, panelView);
        tvKongfang.setTag(R.id.tag_data_first, panelView);

        tvShiyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                selectStyle(view, 0);
            }
        });
        tvKongyuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                selectStyle(view, 1);
            }
        });
        tvShifang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                selectStyle(view, 2);
            }
        });
        tvKongfang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                selectStyle(view, 3);
            }
        });

        // Initial click-type highlight. Unlike selectStyle it neither compares nor rebuilds, so
        // opening the panel never triggers a reload.
        tvShiyuan.setSelected(false);
        tvKongyuan.setSelected(false);
        tvShifang.setSelected(false);
        tvKongfang.setSelected(false);
        switch (defaultClickType) {
            case 0:
                tvShiyuan.setSelected(true);
                break;
            case 1:
                tvKongyuan.setSelected(true);
                break;
            case 2:
                tvShifang.setSelected(true);
                break;
            case 3:
                tvKongfang.setSelected(true);
                break;
        }

        // 设置皮肤选择
        int defalutStyle = defaultSettings.themeIndex;
        View tvSkin_0 = panelView.findViewById(R.id.skin_ll_0);
        View tvSkin_1 = panelView.findViewById(R.id.skin_ll_1);
        View tvSkin_2 = panelView.findViewById(R.id.skin_ll_2);
        View tvSkin_3 = panelView.findViewById(R.id.skin_ll_3);
        View tvSkin_4 = panelView.findViewById(R.id.skin_ll_4);
        View tvSkin_5 = panelView.findViewById(R.id.skin_ll_5);
        View tvSkin_6 = panelView.findViewById(R.id.skin_ll_6);
        View tvSkin_7 = panelView.findViewById(R.id.skin_ll_7);
        View tvSkin_8 = panelView.findViewById(R.id.skin_ll_8);
        tvSkin_0.setSelected(false);
        tvSkin_1.setSelected(false);
        tvSkin_2.setSelected(false);
        tvSkin_3.setSelected(false);
        tvSkin_4.setSelected(false);
        tvSkin_5.setSelected(false);
        tvSkin_6.setSelected(false);
        tvSkin_7.setSelected(false);
        tvSkin_8.setSelected(false);

        tvSkin_0.setTag(R.id.tag_data_first, panelView);
        tvSkin_1.setTag(R.id.tag_data_first, panelView);
        tvSkin_2.setTag(R.id.tag_data_first, panelView);
        tvSkin_3.setTag(R.id.tag_data_first, panelView);
        tvSkin_4.setTag(R.id.tag_data_first, panelView);
        tvSkin_5.setTag(R.id.tag_data_first, panelView);
        tvSkin_6.setTag(R.id.tag_data_first, panelView);
        tvSkin_7.setTag(R.id.tag_data_first, panelView);
        tvSkin_8.setTag(R.id.tag_data_first, panelView);

        // The tile index is stored as an Integer and unboxed in the shared listener before it
        // reaches onSkinClicked.
        tvSkin_0.setTag(R.id.tag_data_second, 0);
        tvSkin_1.setTag(R.id.tag_data_second, 1);
        tvSkin_2.setTag(R.id.tag_data_second, 2);
        tvSkin_3.setTag(R.id.tag_data_second, 3);
        tvSkin_4.setTag(R.id.tag_data_second, 4);
        tvSkin_5.setTag(R.id.tag_data_second, 5);
        tvSkin_6.setTag(R.id.tag_data_second, 6);
        tvSkin_7.setTag(R.id.tag_data_second, 7);
        tvSkin_8.setTag(R.id.tag_data_second, 8);

        // One listener serves all nine skin tiles. The index goes through onSkinClicked, which
        // applies the login rule before updateSkinSelection.
        OnClickListener l = new OnClickListener() {

            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                Integer selectedStyle = (Integer) v.getTag(R.id.tag_data_second);
                onSkinClicked(view, selectedStyle);
            }

        };

        tvSkin_0.setOnClickListener(l);
        tvSkin_1.setOnClickListener(l);
        tvSkin_2.setOnClickListener(l);
        tvSkin_3.setOnClickListener(l);
        tvSkin_4.setOnClickListener(l);
        tvSkin_5.setOnClickListener(l);
        tvSkin_6.setOnClickListener(l);
        tvSkin_7.setOnClickListener(l);
        tvSkin_8.setOnClickListener(l);
        // An unknown themeIndex falls into default, which shares case 0, so a stored 9, for
        // example, highlights the first tile.
        switch (defalutStyle) {
            default:
            case 0:
                tvSkin_0.setSelected(true);
                break;
            case 1:
                tvSkin_1.setSelected(true);
                break;
            case 2:
                tvSkin_2.setSelected(true);
                break;
            case 3:
                tvSkin_3.setSelected(true);
                break;
            case 4:
                tvSkin_4.setSelected(true);
                break;
            case 5:
                tvSkin_5.setSelected(true);
                break;
            case 6:
                tvSkin_6.setSelected(true);
                break;
            case 7:
                tvSkin_7.setSelected(true);
                break;
            case 8:
                tvSkin_8.setSelected(true);
                break;
        }

    }

    /**
     * Highlights the chosen skin tile, falling back to tile 0 for unknown values. If the index
     * differs from the active theme, it persists the index and rebuilds the pages so the colors
     * change at once.
     */
    private void updateSkinSelection(View panelView, int selectedStyle) {
        View tvSkin_0 = panelView.findViewById(R.id.skin_ll_0);
        View tvSkin_1 = panelView.findViewById(R.id.skin_ll_1);
        View tvSkin_2 = panelView.findViewById(R.id.skin_ll_2);
        View tvSkin_3 = panelView.findViewById(R.id.skin_ll_3);
        View tvSkin_4 = panelView.findViewById(R.id.skin_ll_4);
        View tvSkin_5 = panelView.findViewById(R.id.skin_ll_5);
        View tvSkin_6 = panelView.findViewById(R.id.skin_ll_6);
        View tvSkin_7 = panelView.findViewById(R.id.skin_ll_7);
        View tvSkin_8 = panelView.findViewById(R.id.skin_ll_8);
        tvSkin_0.setSelected(false);
        tvSkin_1.setSelected(false);
        tvSkin_2.setSelected(false);
        tvSkin_3.setSelected(false);
        tvSkin_4.setSelected(false);
        tvSkin_5.setSelected(false);
        tvSkin_6.setSelected(false);
        tvSkin_7.setSelected(false);
        tvSkin_8.setSelected(false);

        switch (selectedStyle) {
            default:
            case 0:
                tvSkin_0.setSelected(true);
                break;
            case 1:
                tvSkin_1.setSelected(true);
                break;
            case 2:
                tvSkin_2.setSelected(true);
                break;
            case 3:
                tvSkin_3.setSelected(true);
                break;
            case 4:
                tvSkin_4.setSelected(true);
                break;
            case 5:
                tvSkin_5.setSelected(true);
                break;
            case 6:
                tvSkin_6.setSelected(true);
                break;
            case 7:
                tvSkin_7.setSelected(true);
                break;
            case 8:
                tvSkin_8.setSelected(true);
                break;
        }

        // 更改后需要立即改变颜色
        if (selectedStyle != settings.themeIndex) {
            AppPrefs.setYunguiSkinTag(selectedStyle);
            settings = loadSettings();

            reloadPages();
        }
    }

    // 非会员的收费皮肤过期后恢复为默认皮肤
    private void resetExpiredSkin() {
        int skinTag = AppPrefs.getYunguiSkinTag();
        // Only skin indexes 4 and up are time-limited here; VIP users keep them whatever the
        // stored expiry.
        if (skinTag >= 4 && !UserManager.isVip()) {
            long expireTime = AppPrefs.getYunguiAdSkinTime(skinTag);
            // The stored expiry is compared in milliseconds with the current time. Once it has
            // passed, the skin tag is rewritten to 1, not to 0.
            if (new Date(System.currentTimeMillis()).getTime() > expireTime) {
                AppPrefs.setYunguiSkinTag(1);
            }
        }
    }

    /**
     * Single entry point for settings changes. The rebuild ends in message 1, which recreates the
     * adapter and returns to currentIndex.
     */
    private void reloadPages() {
        rebuildPagesAsync();
    }

    /**
     * Shows the guide once per guide version: the overlay appears when the stored version string
     * differs from the version resource and none is pending. The version is only stored when the
     * overlay is tapped, so leaving without tapping shows it again on the next resume.
     */
    private void showGuideIfNeeded() {
        String version = PreferenceUtils.getSystemString(getResources().getString(R.string.last_yunguidetail_version_key), "");
        if (!getResources().getString(R.string.last_yunguidetail_version_value)
                .equals(version) && !guideShown) {
            guideShown = true;
            // The overlay is sized from the decor view's width and height as they are when this
            // runnable runs, one second after the check.
            handler.postDelayed(new Runnable() {
                public void run() {
                    ViewGroup v = (ViewGroup) getWindow().getDecorView();
                    guideView = (GuideImageView) LayoutInflater.from(ActYunguiStaticsHistoryDetail.this).inflate(
                            R.layout.guideimageview, v, false);
                    guideView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(),
                            v.getHeight()));
                    guideView.setHighlightArea(0, 0, 0, 0);
                    guideView.setImageResource(R.drawable.yungui_guide);
                    guideView.setClickable(true);
                    guideView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing the overlay and storing the version value makes later
                            // resumes skip the guide. guideShown is cleared so that a newer
                            // version resource can show a guide again.
                            ViewGroup vg = (ViewGroup) v.getParent();
                            vg.removeView(v);
                            PreferenceUtils.putSystemString(getResources()
                                    .getString(R.string.last_yunguidetail_version_key), getResources().getString(R.string.last_yunguidetail_version_value));
                            guideShown = false;
                        }
                    });
                    getWindow().addContentView(guideView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }, 1000);
        }
    }

    /**
     * Binds one page: it reloads the settings, builds the rows for the item and gives the board
     * those rows plus the count of trailing blank rows. It runs on worker threads from buildPages
     * and loadAllPages, and on the main thread from onPageSelected; the latter two hold the
     * activity monitor.
     */
    private void bindPage(DisplayMetrics metric, LinearLayout layout,
                          final int index) {
        // Each page uses whatever settings are stored at the moment it is bound, and the shared
        // settings field is reassigned as a side effect.
        settings = loadSettings();
        ViewingView board =
                (ViewingView) layout.findViewById(R.id.viewing_view);
        board.setContentLayerTypeface(typeface);
        ArrayList<IssueRecord> lottery =
                buildIssueRows(issueItems.get(index));
        // Counts rows from the end back to the first row with a value in its first column; these
        // are the padding rows added by buildIssueRows. For example, rows [filled, filled, blank,
        // blank, blank] give 3.
        int blankRows = 0;
        int totalRows = lottery.size();
        for (int i = 0; i < totalRows; i++) {
            if (TextUtils.isEmpty(lottery.get(totalRows - i - 1).one)) {
                // 判断是否是空白号码行
                blankRows = blankRows + 1;
            } else {
                break;
            }
        }
        board.bindData(issueItems.get(index).baseIssue, lottery,
                settings, metric, blankRows);
        // The click type is passed as a string, so 2 becomes "2".
        board.drawPageRecord(issueItems.get(index),
                "" + settings.boardColumns);
        board.setGroupName(issueItems.get(index).groupName);
        board.setShareWatermark(AppPrefs.isShowWatermark2());
        board.setShowWatermark(OnlineConfig.isGuilvWatermarkOn());
    }

    private void onSkinClicked(View panelView, int selectedStyle) {
        // Skin indexes from freeLimit up need a logged-in user; otherwise a prompt offers the
        // login screen and the selection stays unchanged. Login is opened with startActivity, so
        // coming back from it doesn't close this screen.
        if (selectedStyle >= freeLimit && !UserManager.isLoggedIn()) {
            // 提示需要先登录才有权限
            DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.tips_huagui_to_login_tips,
                    R.string.dlg_btn_to_login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(ActYunguiStaticsHistoryDetail.this, ActLogin.class);
                            startActivity(intent);
                        }
                    }, R.string.cancel, null);
            return;

        }
        updateSkinSelection(panelView, selectedStyle);
    }

    /**
     * Inflates one page per item but binds only currentIndex and its two neighbours; index 5, for
     * example, binds 4, 5 and 6 and leaves the rest to loadAllPages or onPageSelected. It runs on
     * a worker thread and assigns the arrays to the fields only after they are filled. A null item
     * list leaves the previous arrays in place.
     */
    private void buildPages() {
        if (issueItems != null) {
            LinearLayout[] layouts = new LinearLayout[issueItems.size()];
            boolean[] loaded = new boolean[issueItems.size()];
            for (int i = 0; i < loaded.length; i++) {
                loaded[i] = false;
            }
            final DisplayMetrics metric = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metric);
            for (int i = 0; i < layouts.length; i++) {
                // The view group is passed only to supply layout parameters; with attachToRoot
                // false the page stays detached until the pager adapter adds it.
                LinearLayout layout = (LinearLayout) inflater.inflate(
                        R.layout.yungui_detail_content, (LinearLayout) findViewById(R.id.viewGroup),
                        false);
                if (i == currentIndex - 1 || i == currentIndex || i == currentIndex + 1) {
                    bindPage(metric, layout, i);
                    loaded[i] = true;
                }
                layouts[i] = layout;
            }
            pageLayouts = layouts;
            pageLoaded = loaded;
        }
    }

    /**
     * Builds the board rows for one item. The span of values in the item's regular list sets the
     * number of rows queried, clamped to minNumber..maxNumber: values 1200 to 1230 give 1230 -
     * 1200 + 3 = 33 rows, while 1200 to 1205 give 8, which is raised to 20. The query resource is
     * formatted with the largest value and that height, and blank rows are appended up to four
     * past the largest value.
     */
    private ArrayList<IssueRecord> buildIssueRows(ResultItem issueKaijiang) {
        int minValue = 999999;
        int maxValue = 0;
        if (issueKaijiang != null) {
            Iterator<ChartSection> iterator =
                    issueKaijiang.regularList.iterator();
            while (iterator.hasNext()) {
                for (OptionItem chartRow : iterator.next().items) {
                    if (!TextUtils.isEmpty(chartRow.value)) {
                        // Values must be integer strings. Empty ones are skipped, and any other
                        // non-numeric text throws NumberFormatException.
                        int rowValue = Integer.parseInt(chartRow.value);
                        if (rowValue > maxValue) {
                            maxValue = rowValue;
                        }
                        if (rowValue < minValue) {
                            minValue = rowValue;
                        }
                    }
                }
            }
        }
        int height = maxValue - minValue + 3;
        if (height < minNumber) {
            height = minNumber; // 高度不低于minNumber 高度不高于maxNumber
        }
        if (height > maxNumber) {
            height = maxNumber;
        }
        // With no values at all, maxValue stays 0 and minValue 999999, so the height comes out
        // negative and is clamped to 20. The item's baseIssue then becomes the upper bound, which
        // requires issueKaijiang to be non-null.
        if (maxValue == 0) {
            maxValue = Integer.parseInt(issueKaijiang.baseIssue);
        }
        String condition =
                String.format(
                        getString(R.string.query_yungui_bg_1),
                        maxValue, height);
        ArrayList<IssueRecord> records = new ArrayList<IssueRecord>();
        Cursor cursor = SqliteManager.getInstance()
                .query(condition);
        // Each row is inserted at the front, so the list ends up in the reverse of the cursor's
        // order and the cursor's first row is last.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String issueCountry =
                            cursor.getString(cursor.getColumnIndex("cissue"));
                    String issue =
                            cursor.getString(cursor.getColumnIndex("issue"));
                    String one =
                            cursor.getString(cursor.getColumnIndex("one"));
                    String two =
                            cursor.getString(cursor.getColumnIndex("two"));
                    String three =
                            cursor.getString(cursor.getColumnIndex("three"));
                    String four =
                            cursor.getString(cursor.getColumnIndex("four"));
                    String five =
                            cursor.getString(cursor.getColumnIndex("five"));
                    String sum =
                            cursor.getString(cursor.getColumnIndex("sum"));
                    String date =
                            cursor.getString(cursor.getColumnIndex("pubtime"));
                    records.add(0, new IssueRecord(issueCountry, issue, sum, one, two, three, four, five, date));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Padding starts from the last row's issue and cissue. With last issue 1230 and maxValue
        // 1232, i runs from 1 to 6 and adds issues 1231 to 1236 with empty numbers, and each
        // padding row takes the next cissue number.
        if (records.size() > 0) {
            IssueRecord lastRow = records.get(records.size() - 1);
            int lastIssue = Integer.parseInt(lastRow.issue);
            int lastCountryIssue = Integer.parseInt(lastRow.cissue);
            // pubtime must start with a yyyy-MM-dd date, the form syncHistoryData stores; the
            // split gives year, month and day.
            String[] date = lastRow.pubtime.substring(0, 10).split("-");
            // 补齐空白行直到超过最大期号4期
            for (int i = 1; lastIssue + i <= maxValue + 4; i++) {
                // In December, once day plus i reaches 32, the cissue counter restarts from the
                // year minus 1999 followed by "000". Year 2023, for example, gives 24000, so the
                // row gets 24001. Setting the month to "1" keeps this from firing again on later
                // rows.
                if ("12".equals(date[1]) && Integer.valueOf(date[2]) + i >= 32) { // 12月份
                    lastCountryIssue = Integer.valueOf(Integer
                            .valueOf(date[0]) - 1999 + "000");
                    date[1] = "1";
                }
                lastCountryIssue++;
                records.add(new IssueRecord(lastCountryIssue + "", (i + lastIssue)
                        + "", "", "", "", "", "", "", ""));
            }

        }
        return records;
    }

    /**
     * Assembles the board theme from the stored skin tag, click type and other display
     * preferences; the two literal arguments are the same on every call.
     */
    private BoardTheme loadSettings() {
        return BoardTheme.create(
                AppPrefs.getYunguiSkinTag(),
                AppPrefs.getYunguiClickType(),
                AppPrefs.getIssueCount(),
                2,
                0,
                AppPrefs.getZhinengxianType(),
                AppPrefs.getDefaultDrawType(),
                AppPrefs.getContentTextSize(),
                AppPrefs.getDividerTypeWithCommon());
    }

    /**
     * A successful VIP purchase or login hands RESULT_OK back to this screen's caller and closes
     * the screen. Other request codes and results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == vipRequestCode || requestCode == loginRequestCode) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Reads the items and the start index from the intent, wires the buttons, and schedules
     * message 4 after 100 ms to start the sync. The header text and arrows show the passed item at
     * once, while the pager only gets its adapter when message 1 arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.setTranslucentStatusBarDefault(this);
        setContentView(R.layout.act_yungui_statics_history_detail);
        NoOpHooks.onYunguiDetailCreate(this);
        issueTitleView =
                (TextView) this.findViewById(R.id.regular_showissue);
        numberView = (TextView) this.findViewById(R.id.regular_num);
        descView = (TextView) this.findViewById(R.id.regular_desc);
        prevButton = this.findViewById(R.id.prev);
        nextButton = this.findViewById(R.id.next);
        bottomPanel = this.findViewById(R.id.bottom_oper_pannel);

        typeface =
                Typeface.createFromAsset(getAssets(), "font/huagui.ttf");

        this.issueItems = new ArrayList<ResultItem>();
        Intent i = this.getIntent();
        if (i != null) {
            // The launching intent has to carry the serializable "lst" list of items and the int
            // "index" of the page to open.
            Bundle bundle = i.getExtras();
            ArrayList<ResultItem> passedItems =
                    (ArrayList<ResultItem>) bundle.getSerializable("lst");
            int index = bundle.getInt("index");
            this.issueItems.addAll(passedItems);
            currentIndex = index;
        }

        BarUtils.adjustViewForStatusBar(this, findViewById(R.id.top_menu_action));

        this.findViewById(R.id.btnMenuLeft).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevPage();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPage();
            }
        });

        // 分享
        this.findViewById(R.id.tv_share).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps within 800 ms of the last accepted tap are ignored, and the time of
                        // each accepted tap is kept in the view's tag. A second tap 500 ms later,
                        // for example, does nothing.
                        Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                        if (lastClickTime == null
                                || (System.currentTimeMillis() - lastClickTime) > 800) {
                            v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                            // 按照当前索引对数据分享
                            shareImage(currentIndex);
                        }
                    }
                });
        // 保存
        this.findViewById(R.id.tv_save).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same 800 ms tap filter as share; saveImage additionally guards itself with the
                // saving flag.
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastClickTime == null
                        || (System.currentTimeMillis() - lastClickTime) > 800) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    saveImage(currentIndex);
                }
            }
        });
        // 自选规
        this.findViewById(R.id.tv_zng).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                        if (lastClickTime == null
                                || (System.currentTimeMillis() - lastClickTime) > 800) {
                            v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                            openZixuangui();
                        }
                    }
                });
        // 设置
        this.findViewById(R.id.tv_setting).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showSettingsDialog();
                    }
                });
        inflater = LayoutInflater.from(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Starts the chain of sync, page rebuild and adapter attach. Until message 1 arrives the
        // pager has no adapter.
        handler.sendEmptyMessageDelayed(4, 100);

        showIssueText(currentIndex);
        updateNavArrows(currentIndex);
    }

    /**
     * Builds a fresh settings panel on each call, bound to the settings currently in AppPrefs, and
     * shows it as a full-width dialog anchored to the bottom.
     */
    protected void showSettingsDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
        dialog = new AlertDialog.Builder(this).create();
        View panelView =
                getLayoutInflater().inflate(R.layout.popup_yungui_zinenggui, null);
        View close = panelView.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });

        BoardTheme defaultSettings = loadSettings();
        bindSettingsPopup(panelView, defaultSettings);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // 对话框宽度铺满，贴底显示
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);

        win.setGravity(Gravity.BOTTOM);
        // The panel becomes the window content after show(), replacing the empty dialog body; the
        // transparent background lets the panel's own shape show.
        win.setContentView(panelView);
        win.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onPause() {
        // Records the pause time under this screen's label; onResume passes the same label to
        // ActivityHelper.showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this, "浏览历史云规-ActYunguiStaticsHistoryDetail");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "浏览历史云规-ActYunguiStaticsHistoryDetail");
        // The guide check runs on every resume, guarded by guideShown and the stored version.
        showGuideIfNeeded();
    }

    /**
     * Rebuilds all page layouts off the main thread, then posts message 1 so the handler attaches
     * a new adapter. Both settings changes and the sync end here.
     */
    protected void rebuildPagesAsync() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                buildPages();
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Called from message 1 after the adapter is set. It refreshes the header for currentIndex,
     * then binds every page not yet bound on a worker thread. Each page is checked and bound under
     * the activity monitor, so a page the user swipes to meanwhile is bound only once, by
     * whichever side gets there first.
     */
    public void loadAllPages() {
        showIssueText(currentIndex);
        updateNavArrows(currentIndex);
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                final DisplayMetrics metric = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metric);
                for (int i = 0; i < pageLayouts.length; i++) {
                    synchronized (ActYunguiStaticsHistoryDetail.this) {
                        if (!pageLoaded[i]) {
                            LinearLayout layout = pageLayouts[i];
                            bindPage(metric, layout, i);
                            pageLoaded[i] = true;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Starts syncHistoryData on the thread pool unless the syncing flag is set; the flag is only
     * raised once the worker begins running.
     */
    protected void syncIfNeeded() {
        if (!syncing) {
            // 未在同步的才同步
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    syncing = true;
                    syncHistoryData();
                    syncing = false;

                }
            });
        }
    }

    /**
     * Fetches draw rows newer than the local table and inserts or updates them by cissue. The time
     * sent is read with rows ordered numerically by cissue, highest first, or is "0" when the
     * table gives nothing. The reply needs code "200" and, inside the ret JSON string, state "1";
     * otherwise message 0 is posted at once, so the pages are still built from local data.
     */
    protected void syncHistoryData() {
        SqliteManager db = SqliteManager.getInstance();
        try {
            String condition = "order by cast(cissue  as DECIMAL) desc";
            String time =
                    db.queryString("table_numberdomain", "time", condition);
            if (time == null || time.equals("")) {
                time = "0";
            }
            JSONObject requestParams = new JSONObject();
            requestParams.put("upk", UserManager.getUserId());
            requestParams.put("deviceType", "1");
            requestParams.put("deviceId",
                    DeviceUtils.getDeviceId(ActYunguiStaticsHistoryDetail.this));
            requestParams.put("token", UserManager.getUserToken());
            requestParams.put("time", time);

            // 获取历史云规列表
            JSONObject response =
                    HttpClient.request(ApiUrls.getNumUrl(),
                            "POST", requestParams);
            // A missing code defaults to "-1", which fails the check.
            String code = JsonParseUtils.optString(response, "code", "-1");
            if (!"200".equals(code)) {
                handler.sendEmptyMessage(0);
                return;
            }
            String ret = JsonParseUtils.optString(response, "ret", "{}");
            JSONObject responseJson = new JSONObject(ret);
            String state = JsonParseUtils.optString(responseJson, "state", "0");
            if (!"1".equals(state)) {
                handler.sendEmptyMessage(0);
                return;
            }
            // Each entry's num is split into its first five characters for columns one to five, so
            // "30719" gives 3, 0, 7, 1 and 9. A shorter num throws, and the catch block posts
            // message 0 while keeping the rows already written.
            JSONArray array = responseJson.getJSONArray("data");
            if (array != null) {
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jb = array.getJSONObject(i);
                    String countryIssue = jb.getString("countryIssue");
                    String issue = jb.getString("issue");
                    String sum = jb.getString("sum");
                    String num = jb.getString("num");
                    long pubtime = jb.getLong("pubtime");
                    // time takes each entry's own time in turn and is stored with that row.
                    time = "" + jb.getLong("time");
                    String issueState = jb.get("state").toString();
                    // Double quotes in the cissue are doubled before it goes into the quoted where
                    // clause; the update itself passes cissue as a bound argument.
                    String issueMark =
                            "where cissue=\"" + countryIssue.replace("\"", "\"\"") + "\"";
                    int issueRowCount =
                            db.queryCount("table_numberdomain", issueMark);
                    if (issueRowCount > 0) {
                        ContentValues values = new ContentValues();
                        values.put("issue", issue);
                        values.put("sum", sum);
                        values.put("one", num.substring(0, 1));
                        values.put("two", num.substring(1, 2));
                        values.put("three", num.substring(2, 3));
                        values.put("four", num.substring(3, 4));
                        values.put("five", num.substring(4, 5));
                        // Stored as yyyy-MM-dd, the form that buildIssueRows splits into year,
                        // month and day.
                        values.put("pubtime",
                                DateUtils.formatMillis(pubtime, "yyyy-MM-dd"));
                        values.put("time", time);
                        values.put("state", issueState);
                        db.update("table_numberdomain", values,
                                "cissue=?", new String[]{countryIssue});
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("cissue", countryIssue);
                        values.put("issue", issue);
                        values.put("sum", sum);
                        values.put("one", num.substring(0, 1));
                        values.put("two", num.substring(1, 2));
                        values.put("three", num.substring(2, 3));
                        values.put("four", num.substring(3, 4));
                        values.put("five", num.substring(4, 5));
                        values.put("pubtime",
                                DateUtils.formatMillis(pubtime, "yyyy-MM-dd"));
                        values.put("time", time);
                        values.put("state", issueState);
                        db.insert("table_numberdomain", values);
                    }
                }
                // Posted after all entries are written, so the rebuild reads the updated table.
                handler.sendEmptyMessage(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Runs the activity's step messages on the handler's thread. The activity is held weakly, and
     * messages that arrive after it has been collected are dropped.
     */
    private static class HistoryHandler extends Handler {
        WeakReference<ActYunguiStaticsHistoryDetail> activityRef;

        HistoryHandler(ActYunguiStaticsHistoryDetail activity) {
            super();
            this.activityRef = new WeakReference<ActYunguiStaticsHistoryDetail>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            ActYunguiStaticsHistoryDetail activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
                case 0: // 重建页面
                    activity.rebuildPagesAsync();
                    break;
                case 1: { // 页面已建好，绑定适配器
                    // Each rebuild gets a new adapter over the new layouts and then returns to
                    // currentIndex.
                    activity.viewPager.setOnPageChangeListener(activity);
                    activity.viewPager.setAdapter(activity.new DetailPagerAdapter());
                    activity.viewPager.setCurrentItem(activity.currentIndex);
                    activity.loadAllPages();
                    // The progress dialog shown by message 4 is dismissed only here, after the
                    // adapter is set.
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                }
                case 4: { // 开始同步数据
                    LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title,
                            R.string.progress_message);
                    activity.syncIfNeeded();
                    break;
                }
                case 6:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) message.obj);
                    break;
                case 10: { // 保存成功
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, activity.getResources()
                            .getString(R.string.huagui_save_success));
                    break;
                }
                case 11: { // 保存失败
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, activity.getResources()
                            .getString(R.string.str_baocunshibai));
                    break;
                }
                case 118:
                    LoadingDialogUtils.dismissProgressDialog();
                    ToastUtils.showToast(activity, (String) message.obj);
                    break;
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    // Message 119 dismisses the progress dialog and passes the message on to
                    // UserManager.logoutWithMessage.
                    UserManager.logoutWithMessage(activity, message);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The QR fetch and the rendering run in BitmapTask off the main thread; index picks the page.
     */
    protected void shareImage(int index) {
        new BitmapTask().execute(index);
    }

    /**
     * Renders a page together with the QR image in the background, then opens the share channel
     * picker on the main thread. If anything throws, the bitmap passed on is null. A null QR image
     * from fetchQrBitmap goes to renderToBitmap as it is.
     */
    class BitmapTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap qrCodeBitmap;
            try {
                qrCodeBitmap = fetchQrBitmap();
                LinearLayout linear =
                        pageLayouts[params[0]
                                % pageLayouts.length];
                ViewingView board =
                        (ViewingView) linear.findViewById(R.id.viewing_view);
                return board.renderToBitmap(qrCodeBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A new ShareHelper is created for each share and kept in shareDialog.
            shareDialog = new ShareHelper(ActYunguiStaticsHistoryDetail.this);
            shareDialog.prepareBitmap(ActYunguiStaticsHistoryDetail.this,
                    bitmap, null);
            shareDialog.showChannelPicker();
        }

    }

    /**
     * Saves the page at index as a JPEG named issue_group-sub_millis.jpg; issue 1230 in group A-B,
     * for example, becomes "1230_A-B_" plus the current millis and ".jpg". Without the storage
     * permission it only requests it and returns, so the user has to tap save again after
     * granting.
     */
    public void saveImage(final int index) {
        if (saving) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 若未授权，则向系统申请授予权限
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return;
        }

        saving = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title,
                R.string.progress_message);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The guard covers only an empty list; index must otherwise be a valid position in
                // issueItems.
                if (issueItems.size() > 0) {
                    Bitmap qrCodeBitmap = fetchQrBitmap();
                    LinearLayout linear =
                            pageLayouts[index
                                    % pageLayouts.length];
                    ViewingView board =
                            (ViewingView) linear.findViewById(R.id.viewing_view);
                    int res = board.saveImage(issueItems.get(index).issue + "_" + issueItems.get(index).groupName + "-" + issueItems.get(index).groupSubDesc + "_"
                            + DateUtils.currentTimeMillisString() + ".jpg", qrCodeBitmap);
                    // A return of 0 from the board counts as success and posts message 10. Any
                    // other value, or an empty item list, posts message 11, and both messages
                    // dismiss the progress dialog.
                    if (res == 0) {
                        handler.sendEmptyMessage(10);
                    } else {
                        handler.sendEmptyMessage(11);
                    }
                } else {
                    handler.sendEmptyMessage(11);
                }
                saving = false;
            }
        });
    }

    /**
     * Builds the share URL for the current user with the invite code, or with an empty code when
     * there is no current user. It then asks the QR endpoint for a 300 by 300 image of that URL
     * and decodes the Base64 reply into a Bitmap. The result is null for a non-200 code, a state
     * other than "1", an empty image or any exception; the call blocks on the network, so it is
     * only called from worker threads here.
     */
    private Bitmap fetchQrBitmap() {
        String baseUrl =
                ShareUrls.buildUserUrl(
                        UserManager.getUserId(), 2);
        UserBean currentUser = UserManager.getCurrentUser();
        String content =
                ShareUrls.buildShareUrl(baseUrl,
                        (currentUser != null ? currentUser.inviteCode : ""),
                        "draw");

        try {
            // 获取二维码
            JSONObject requestParams = new JSONObject();
            requestParams.put("upk", UserManager.getUserId());
            requestParams.put("deviceType", "1");
            requestParams.put("deviceId", DeviceUtils.getDeviceId(this));
            requestParams.put("token", UserManager.getUserToken());
            requestParams.put("content", content);
            requestParams.put("height", "300");
            requestParams.put("width", "300");
            JSONObject response =
                    HttpClient.request(ApiUrls.getQrcodeUrl(),
                            "POST", requestParams);
            String code = JsonParseUtils.optString(response, "code", "{}");
            if ("200".equals(code)) {
                String resp = JsonParseUtils.optString(response, "ret", "{}");
                JSONObject jb = new JSONObject(resp);
                String state = jb.getString("state");
                if ("1".equals(state)) {
                    JSONObject resultObj = jb.getJSONObject("result");
                    String imageContent =
                            JsonParseUtils.optString(resultObj, "qrcodeContent",
                                    "");
                    if (!StringUtils.isEmpty(imageContent)) {
                        // decodeByteArray returns null when the decoded bytes aren't an image
                        // format it recognises.
                        byte[] data = Base64.decode(imageContent, Base64.DEFAULT);
                        return BitmapFactory.decodeByteArray(data, 0, data.length);
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Serves the prebuilt layouts by position: the count follows issueItems, while the views come
     * from pageLayouts wrapped by modulo. It uses the View-based instantiateItem and destroyItem
     * overloads and adds each page at child index 0.
     */
    public class DetailPagerAdapter extends PagerAdapter {

        /**
         * Only detaches the layout; it stays in pageLayouts and is added again when the pager
         * instantiates that position later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageLayouts[position % pageLayouts.length]);
        }

        @Override
        public int getCount() {
            return issueItems == null ? 0 : issueItems.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageLayouts[position % pageLayouts.length], 0);
            return pageLayouts[position % pageLayouts.length];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the layout itself, which instantiateItem returns as the key.
            return view == object;
        }

    }

    /**
     * Updates the header and arrows and records the page as current. Non-VIP users are prompted
     * when the item is marked vipOnly "1", and the page is bound on the main thread if the
     * background pass hasn't reached it yet.
     */
    @Override
    public void onPageSelected(int index) {
        showIssueText(index);
        updateNavArrows(index);

        currentIndex = index;
        if (this.issueItems != null) {
            // The prompt only offers the VIP screen; the page is still bound and shown whatever
            // the user answers.
            if ("1".equals(issueItems.get(index).vipOnly) && !UserManager.isVip()) {
                NoOpHooks.onVipTipShown(this);
                DialogUtils.showConfirmDialog(this,
                        R.string.dialog_tips,
                        R.string.str_zhinenggui_spc_be_vip_tips,
                        R.string.dlg_btn_to_be_vip,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openVip();
                            }
                        },
                        R.string.cancel, null);
            }
            final DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            synchronized (this) {
                // The length check covers a pager position beyond the layouts, and sharing the
                // lock with loadAllPages keeps a page from being bound twice.
                if (index < pageLayouts.length && !pageLoaded[index]) {
                    bindPage(metric, pageLayouts[index], index);
                    pageLoaded[index] = true;
                }
            }
        }
    }
}
