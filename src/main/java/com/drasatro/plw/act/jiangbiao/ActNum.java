/*
 * Shows draw results as panels in a bottom-anchored list. It pages through older and newer issues,
 * jumps to a chosen issue, runs pattern searches, and shares a rendered snapshot with a QR code.
 * onCreate builds the views, which starts the first page load, then posts UiHandler messages that
 * run two background jobs: a sync of draw records into SQLite, which reloads the list on success,
 * and a fetch of shortcut items that are bound into the list footer. Paging state in
 * lowerBoundIssue, latestIssue and maxIssue is shared by loadData, loadNextPage, scrollToIssue and
 * reloadData. Threads started in this class reach the UI only through UiHandler or
 * AsyncTask.onPostExecute.
 */
package com.drasatro.plw.act.jiangbiao;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.components.search.NumberSearch;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActHuagui;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.act.SearchMoreActivity;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.MessageInfo;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.ActionRouter;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.PlwRecordLoader;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CustomImageView;
import com.drasatro.plw.component.ExceptionLogger;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.share.ShareDialogController;
import com.drasatro.plw.component.ui.GuideClickImgView;
import com.drasatro.plw.component.ui.num.SearchConditionView;
import com.drasatro.plw.component.ui.num.SearchGroupView;
import com.drasatro.plw.component.ui.num.SearchHeadLinearLayout;
import com.drasatro.plw.component.ui.num.SearchKeyboardPanelGroupView;
import com.drasatro.plw.component.ui.num.ItemSizer;
import com.drasatro.plw.component.ui.num.IssuePopup;
import com.drasatro.plw.component.ui.num.SearchPrizeAdapter;
import com.drasatro.plw.component.ui.num.SearchPrizePopup;
import com.drasatro.plw.component.ui.num.IssuePrefs;
import com.drasatro.plw.component.ui.num.NumberPanel;
import com.drasatro.plw.component.ui.num.NumberCell;
import com.drasatro.plw.component.ui.num.NumberRow;
import com.drasatro.plw.component.ui.dlg.PositionSelectDialog;
import com.drasatro.plw.component.ui.recycler.MRefreshListView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import binder.ViewBinder;
import binder.OnConfirmListener;
import binder.OnLimitReachedListener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import prefs.SharedPrefs;
import model.ResultSet;
import app.constants.ShareUrls;

public class ActNum extends BaseActivity {
    /**
     * True while the keyboard panel is shown or sliding in. It is cleared at the start of the hide
     * animation, so a second hide call returns early and a show can run again during that
     * animation.
     */
    private boolean panelShown = false;

    private SearchConditionView conditionView;
    private TextView dropText;
    private TextView searchText;
    private SearchHeadLinearLayout headLayout;
    /**
     * Label of the chosen search type as shown in the type dialog. It is filled from
     * selectedTypeIndex when blank and is used as the dialog's preselected entry.
     */
    private String searchTypeText;
    private SearchKeyboardPanelGroupView keyboardPanel;
    private PlwRecordLoader queryBiz;

    /**
     * Count used by the last query that reached queryBiz. searchNumbers skips a repeat query when
     * both the keyword and this count are unchanged.
     */
    private int lastSearchCount = 0;
    /**
     * Index into the first sixteen options of showSearchTypeDialog. It is passed to the keyboard
     * panel, the condition view and the query, so all three use the same search type.
     */
    private int selectedTypeIndex = 0;

    private View backToTopLayout;
    /**
     * Created in onCreate before initViews. Background work posts message codes here; UiHandler
     * lists what each code does.
     */
    private UiHandler uiHandler;

    private MRefreshListView refreshListView;
    private TextView menuText;
    private View maskView;
    private View secondMaskView;
    /**
     * Forwarded as a mode flag to most views, popups and loaders. readIntentParams assigns it
     * before initViews reads it.
     */
    private boolean fromIntentData;
    private TextView huaguiMenuText;
    private SearchPrizeAdapter numberAdapter;
    /**
     * Passed to NumberSearch.loadGrid. initViews reads it from AppPrefs only when fromIntentData
     * is false; otherwise it keeps its default of 0.
     */
    private int lotteryType;
    /**
     * Issue to jump to at start, read from the "target" extra. A value above 0 makes initViews and
     * reloadData call scrollToIssue instead of doing a plain first-page load.
     */
    private int targetIndex;
    /**
     * Issues requested per NumberSearch.loadGrid call. loadNextPage steps past latestIssue by this
     * amount, and the offset of 50 in scrollToIssue is half of it.
     */
    private final int pageSize = 100;

    /**
     * One below the oldest loaded cell's issue, so a pull-down asks for older data starting here.
     * A value of 0 means no bound has been set yet, and the refresh finishes at once.
     */
    private int lowerBoundIssue = 0;
    /**
     * Newest issue loaded in the panel list. Only jump loads (moveMode 3) and loadNextPage set it,
     * so after a plain first load it stays 0 and load-more ends immediately.
     */
    private int latestIssue = 0;
    /**
     * Newest issue that has a drawn value, found by loadData while it is 0. It is used to stop
     * paging forward and to decide prefetch.
     */
    private int maxIssue = 0;

    /**
     * Color value picked for each of the four header columns, indexed by the column index the
     * header sends. showColorPicker updates it and passes it to the adapter together with
     * colorPalette.
     */
    private final int[] columnColors = new int[]{0, 0, 0, 0};
    /**
     * Four rows of four colors, filled in initViews and passed unchanged to
     * numberAdapter.setLimits alongside columnColors.
     */
    private final int[][] colorPalette = new int[4][4];

    /**
     * Created on the first successful share image and reused afterwards. onDestroy and the back
     * key release or dismiss it.
     */
    private ShareDialogController shareHelper;

    private final int baseHeight = 150;

    /**
     * Set while syncDrawResults runs on a pool thread. startSync does not start another sync while
     * it is true.
     */
    boolean isLoading = false;

    // Reports a click on a prize shortcut to the server.
    class ReportClickTask implements Runnable {
        String itemId;

        ReportClickTask(String id) {
            itemId = id;
        }

        /**
         * Sends the same user, device and token fields as the other requests in this class, plus
         * the item id. Any JSON or network failure is printed and dropped, because nothing waits
         * on this task.
         */
        @Override
        public void run() {
            try {
                JSONObject body = new JSONObject();
                body.put("upk", UserManager.getUserId());
                body.put("deviceType", "1");
                body.put("deviceId", DeviceUtils.getDeviceId(ActNum.this));
                body.put("token", UserManager.getUserToken());
                body.put("id", itemId);
                JsonParseUtils.getString(HttpClient.request(ApiUrls.getShortcutClickUrl(), "POST", body), "code", "-1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the share image off the main thread. fetchQrCode makes a blocking network call and
     * drawShareImage renders the list snapshot, so both run here rather than in onPostExecute.
     */
    class ShareImageTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * Any exception from fetching or drawing yields null, which onPostExecute treats as a
         * failure. A null QR code alone does not fail the task, because drawShareImage then draws
         * without it.
         */
        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap drawn;
            try {
                Bitmap qr = fetchQrCode();
                drawn = drawShareImage(qr);
            } catch (Exception e) {
                e.printStackTrace();
                drawn = null;
            }
            return drawn;
        }

        /**
         * Dismisses the loading dialog shown by the share listener on every outcome, before the
         * result is checked. A null or recycled bitmap is logged with a fixed message and nothing
         * is shown.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            LoadingDialogUtils.dismiss();
            if (result == null || result.isRecycled()) {
                LogHelper.log("\u83b7\u53d6\u56fe\u7247\u5931\u8d25");
                return;
            }
            // The controller is made once and reused, so later shares only swap the preview
            // bitmap.
            if (shareHelper == null) {
                shareHelper = ShareDialogController.create(ActNum.this);
            }
            shareHelper.setPreviewBitmap(result);
            shareHelper.show();
        }

    }

    /**
     * Created in onCreate on the main thread and bound to its looper. It holds the activity
     * weakly, so queued messages neither keep a finished activity alive nor reach it after
     * collection. Codes: 2 reload, 4 progress dialog plus sync, 5 sync done, 6 request failed, 78
     * fetch shortcuts, 79 bind shortcuts, 119 forced logout.
     */
    static class UiHandler extends Handler {
        WeakReference<ActNum> activityRef;

        UiHandler(ActNum host) {
            this.activityRef = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            ActNum activity = this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 2:
                        activity.reloadData();
                        return;
                    case 4:
                        LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message);
                        activity.startSync();
                        return;
                    case 5:
                        // Sync success reaches the reload through message 2, so the reload runs as
                        // a later queued step after the dialog is dismissed here.
                        sendEmptyMessage(2);
                        LoadingDialogUtils.dismiss();
                        return;
                    case 6:
                        ToastUtils.showToast(activity, R.string.request_failed);
                        LoadingDialogUtils.dismiss();
                        return;
                    case 78:
                        activity.requestPrizeList();
                        return;
                    case 79:
                        // msg.obj is null when the fetch failed. bindPrizeShortcuts returns early
                        // on null and leaves the footer untouched.
                        activity.bindPrizeShortcuts((ArrayList) msg.obj);
                        return;
                    case 119:
                        LoadingDialogUtils.dismiss();
                        // The obj carries either the server's message text or a default string;
                        // fetchPrizeList sets it.
                        UserManager.logoutWithMessage(activity, msg);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * One shortcut entry parsed in fetchPrizeList; only entries with a non-empty id and desc are
     * kept. On click, url, action and the share fields feed the routed action, and id is reported
     * back to the server.
     */
    static class PrizeItem {
        String id;
        String desc;
        String action;
        String url;
        String iconUrl;
        String iconEtag;
        String fontColor;
        String share;
        String shareTitle;
        String shareDesc;
    }

    /**
     * Clearing searchText also resets the comparison searchNumbers makes against it, so the next
     * identical keyword runs a fresh query.
     */
    private void hideConditionView() {
        this.conditionView.setVisibility(View.GONE);
        this.searchText.setText("");
    }

    /**
     * Reads the jump target only when the intent carries no data URI. With a data URI, targetIndex
     * stays 0 and the first page loads normally.
     */
    private void readIntentParams() {
        if (this.getIntent().getData() != null) {
            this.fromIntentData = false;
        } else {
            this.fromIntentData = false;
            this.targetIndex = this.getIntent().getIntExtra("target", 0);
        }

    }

    /**
     * Shared by the back-to-top layout, the header buttons, the search field and the keyboard
     * mask; it dispatches on the view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_action:
                    // The ongoing fling is stopped first so it cannot carry the list away again.
                    // With the reversed layout, position 0 is the bottom of the list.
                    ActNum.this.refreshListView.getRecyclerView().stopScroll();
                    ActNum.this.refreshListView.getRecyclerView().scrollToPosition(0);
                    break;
                case R.id.layout_left:
                    ActNum.this.showSearchTypeDialog();
                    break;
                case R.id.tv_menu:
                    // An empty keyword makes searchNumbers only hide the condition view and clear
                    // the search text.
                    ActNum.this.searchNumbers("", ActNum.this.conditionView.getSearchCount(), false);
                    ActNum.this.hideKeyboardPanel();
                    break;
                case R.id.tv_menu1:
                    Intent intent = new Intent(ActNum.this, ActHuagui.class);
                    ActNum.this.startActivity(intent);
                    break;
                case R.id.tv_search:
                    ActNum.this.showKeyboardPanel();
                    // The keyword is set after showing, so the panel opens with whatever the
                    // search field currently holds.
                    ActNum.this.keyboardPanel.setKeyword(ActNum.this.searchText.getText().toString());
                    break;
                case R.id.view_mask1:
                    ActNum.this.hideKeyboardPanel();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Wires every view and listener, then starts the first data load. It must run after
     * setContentView and readIntentParams, because it reads selectedTypeIndex, fromIntentData and
     * targetIndex. queryBiz is created only after this returns. The loads started here call
     * searchNumbers only with an empty keyword, and that path returns before touching queryBiz.
     */
    private void initViews() {
        menuText = findViewById(R.id.tv_menu);
        menuText.setOnClickListener(clickListener);
        huaguiMenuText = findViewById(R.id.tv_menu1);
        huaguiMenuText.setOnClickListener(clickListener);
        findViewById(R.id.layout_left).setOnClickListener(clickListener);
        dropText = findViewById(R.id.tv_drop);
        searchText = findViewById(R.id.tv_search);
        searchText.setOnClickListener(clickListener);
        this.conditionView = (SearchConditionView) this.findViewById(R.id.view_conf);
        this.conditionView.setCallback(new SearchConditionView.SearchCallback() {
            @Override
            public void onUserAction() {
                ActNum.this.hideKeyboardPanel();
            }

            @Override
            public void onItemSelected(int position) {
                ActNum.this.scrollToIssue(position);
            }

            @Override
            public void onConditionChanged(String searchContent, int searchCount, boolean forceSearch) {
                ActNum.this.searchNumbers(searchContent, searchCount, forceSearch);
            }
        });
        backToTopLayout = findViewById(R.id.layout_action);
        backToTopLayout.setOnClickListener(clickListener);
        this.headLayout = (SearchHeadLinearLayout) this.findViewById(R.id.layout_top);
        maskView = findViewById(R.id.view_mask);
        secondMaskView = findViewById(R.id.view_mask1);
        maskView.setOnClickListener(clickListener);
        secondMaskView.setOnClickListener(clickListener);
        keyboardPanel = findViewById(R.id.view_board);
        keyboardPanel.setKeyword(searchText.getText().toString());
        keyboardPanel.setOnConfirmActionListener(new ViewBinder<String>() {
            @Override
            public void bind(int action, View view, String keyword) {
                // searchNumbers returns early by itself for an empty keyword, so only closing the
                // panel depends on action 2.
                ActNum.this.searchNumbers(keyword, ActNum.this.conditionView.getSearchCount(), false);
                if (StringUtils.isBlank(keyword) && action == 2) {
                    ActNum.this.hideKeyboardPanel();
                }
            }
        });
        // Applied before any data arrives, so the panel and the condition view start in the mode
        // for the initial type index and issue-display setting.
        keyboardPanel.applyMode(selectedTypeIndex, fromIntentData, headLayout.isShowIssueDefault());
        conditionView.updateType(selectedTypeIndex, fromIntentData);
        refreshListView = findViewById(R.id.recyclerView1);
        SmartRefreshLayout refreshLayout = refreshListView.getRefreshLayout();
        refreshLayout.setEnableAutoLoadMore(false);
        // One sizer is shared by the header and the adapter so header columns and list cells use
        // the same widths. drawShareImage later reads it back through getSizer.
        ItemSizer itemSizer = new ItemSizer();
        itemSizer.calculate(true, true);
        headLayout.applyLayout(itemSizer, columnColors, fromIntentData);
        headLayout.setOnConfirmActionListener(new ViewBinder<Integer>() {
            @Override
            public void bind(int action, View view, Integer value) {
                // Actions 1 to 4 carry a column index as value. showColorPicker uses it to index
                // the four-entry columnColors array.
                switch (action) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        ActNum.this.showColorPicker(view, value);
                        break;
                    case 5:
                        ActNum.this.numberAdapter.setShowNum(ActNum.this.headLayout.isExchangeOn());
                        break;
                    case 6:
                        // The popup opens in mode 2 when issue display by default is on, and in
                        // mode 1 otherwise. showIssuePopup maps the user's choice back the same
                        // way.
                        ActNum.this.showIssuePopup(view, ActNum.this.headLayout.isShowIssueDefault() ? 2 : 1);
                        break;
                    case 7:
                        ActNum.this.numberAdapter.setShowSumDefault(ActNum.this.headLayout.isConfOn());
                        break;
                    default:
                        break;
                }
            }
        });

        int pinkColor = Color.parseColor("#ff9e9e");
        int greenColor = Color.parseColor("#5eb95e");
        int redColor = Color.parseColor("#fd3d44");
        int lightPinkColor = Color.parseColor("#FFDCDC");
        this.colorPalette[0][0] = Color.parseColor("#FFCD38");
        this.colorPalette[0][1] = Color.parseColor("#FFE380");
        this.colorPalette[0][2] = Color.parseColor("#FFF1C5");
        this.colorPalette[0][3] = Color.parseColor("#75380E");
        this.colorPalette[1][0] = Color.parseColor("#7BC4FF");
        this.colorPalette[1][1] = Color.parseColor("#B6DEFF");
        this.colorPalette[1][2] = Color.parseColor("#DEEEFF");
        this.colorPalette[1][3] = Color.parseColor("#003D7F");
        this.colorPalette[2][0] = Color.parseColor("#A3DE83");
        this.colorPalette[2][1] = Color.parseColor("#C2FFA1");
        this.colorPalette[2][2] = Color.parseColor("#E0FFCF");
        this.colorPalette[2][3] = Color.parseColor("#446917");
        this.colorPalette[3][0] = Color.parseColor("#BB94FF");
        this.colorPalette[3][1] = Color.parseColor("#D3BAFF");
        this.colorPalette[3][2] = Color.parseColor("#E8DBFF");
        this.colorPalette[3][3] = Color.parseColor("#492EA8");
        this.numberAdapter = new SearchPrizeAdapter();
        // maxIssue is still 0 here; loadData pushes the real value later through setMaxIssue.
        this.numberAdapter.setSearchParams(this.fromIntentData, greenColor, redColor, pinkColor, lightPinkColor, this.maxIssue, itemSizer);
        this.numberAdapter.setShareListener(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer action) {
                // Only action 1 starts a share. The loading dialog opened here is dismissed in
                // ShareImageTask.onPostExecute.
                if (action.intValue() == 1) {
                    LoadingDialogUtils.showProgressDialogById(ActNum.this, R.string.progress_title, R.string.progress_message);
                    new ShareImageTask().execute(new Integer[]{Integer.valueOf(0)});
                }
            }
        });
        // reverseLayout is true, so adapter position 0 sits at the bottom. Panels inserted at
        // index 0 appear at the bottom, and panels appended at the end appear at the top.
        this.refreshListView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        this.refreshListView.setAdapter(this.numberAdapter);
        this.refreshListView.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // latestIssue stays 0 until a jump load or a load-more has set it, so load-more
                // does nothing after a plain first load.
                if (latestIssue == 0) {
                    refreshlayout.finishLoadMore();
                    return;
                }
                // Requests with start issue latestIssue plus pageSize, and with prefetch 1 once
                // that reaches maxIssue. Example: latestIssue 1200 and maxIssue 1250 give
                // loadNextPage(1300, 100, 1), and the callback then reports no more data because
                // 1300 >= 1250.
                loadNextPage(latestIssue + pageSize, pageSize, latestIssue + pageSize >= maxIssue ? 1 : 0);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull-down asks for the issues below lowerBoundIssue in append mode 2. A value
                // of 0 means the first load has not yet set a bound.
                if (lowerBoundIssue == 0) {
                    refreshlayout.finishRefresh();
                    return;
                }
                loadData(lowerBoundIssue, pageSize, 0, 2);
            }
        });
        refreshListView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int offset = recyclerView.computeVerticalScrollOffset();
                if (offset > 0) {
                    int range = recyclerView.computeVerticalScrollRange();
                    // range minus offset is the content left beyond the current offset. When it
                    // exceeds two screen heights, the back-to-top layout is shown, but only once
                    // the adapter footer is visible; when it is no more than that, the layout is
                    // hidden again. An offset of 0 leaves the layout as it is.
                    if (range - offset > ScreenUtils.getScreenHeight() * 2) {
                        if (backToTopLayout.getVisibility() == View.GONE && numberAdapter.isFootVisible()) {
                            backToTopLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (backToTopLayout.getVisibility() == View.VISIBLE) {
                        backToTopLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // With fromIntentData, the issue-display setting comes from IssuePrefs, where 2 means on,
        // and lotteryType keeps its default.
        if (!fromIntentData) {
            lotteryType = AppPrefs.getDividerTypeWithCommon();
        } else {
            int issueDefault = IssuePrefs.getJbIssue(this);
            numberAdapter.setShowIssueDefault(issueDefault == 2);
        }
        // A target issue replaces the first-page load with a jump load. Otherwise issue 0 with
        // prefetch 1 and moveMode 1 loads the first page and sets maxIssue.
        if (targetIndex > 0) {
            scrollToIssue(targetIndex);
        } else {
            loadData(lowerBoundIssue, pageSize, 1, 1);
        }
    }

    private void clearPending() {
    }

    /**
     * Loads panels newer than latestIssue and inserts them at adapter index 0, the bottom of the
     * reversed list. The last panel in grids is treated as the newest. If its filledCount is not 4
     * and its latest issue is below maxIssue, it is dropped so a later call can fetch it complete.
     * Panels at or below latestIssue are skipped as duplicates.
     */
    private void loadNextPage(int startIssue, int pageSize, int prefetch) {
        NumberSearch.loadGrid(this.fromIntentData, pageSize, startIssue, prefetch, this.lotteryType, new CallbackObserver<List<NumberPanel>>() {
            @Override
            public void onSuccess(List<NumberPanel> grids) {
                if (grids != null && !grids.isEmpty()) {
                    NumberPanel top = grids.get(grids.size() - 1);
                    if (top != null && top.getFilledCount() != 4 && top.getLatestIssue() < ActNum.this.maxIssue) {
                        grids.remove(top);
                    }
                    int before = ActNum.this.numberAdapter.getDataItemCount();

                    for (NumberPanel grid : grids) {
                        if (grid.getLatestIssue() <= ActNum.this.latestIssue) {
                            continue;
                        }
                        ActNum.this.numberAdapter.addAt(grid, 0);
                    }
                    // latestIssue moves to the newest panel left in grids, even when every panel
                    // was skipped as a duplicate. The footer shows once latestIssue reaches
                    // maxIssue.
                    ActNum.this.latestIssue = grids.get(grids.size() - 1).getLatestIssue();
                    ActNum.this.numberAdapter.setFootVisible(ActNum.this.latestIssue >= ActNum.this.maxIssue);
                    int after = ActNum.this.numberAdapter.getDataItemCount();
                    // Each panel is inserted at 0, so the newest ends at index 0. The range
                    // notification covers only the panels that passed the duplicate check; for
                    // example, before 12 and after 14 gives notifyInserted(0, 2).
                    ActNum.this.numberAdapter.notifyInserted(0, after - before);
                }
                // Whether load-more reports no more data depends on the requested start issue, not
                // on what came back. An empty reply whose start is below maxIssue therefore leaves
                // load-more enabled.
                if (startIssue >= ActNum.this.maxIssue) {
                    ActNum.this.refreshListView.getRefreshLayout().finishLoadMoreWithNoMoreData();
                } else {
                    ActNum.this.refreshListView.getRefreshLayout().finishLoadMore();
                }
            }
        });
    }

    /**
     * Shared loader for the three moveMode values used in this class: 1 is a first load or reload,
     * 2 a pull-down for older issues, and 3 a jump to an issue. Every mode appends panels at the
     * adapter end (the top of the reversed list), derives lowerBoundIssue from the oldest panel
     * and finishes the refresh. Mode 1 also finds maxIssue and schedules the guide. Mode 3 clears
     * the adapter, sets latestIssue and scrolls to the panel holding the target.
     */
    private void loadData(int issue, int pageSize, int param, int moveMode) {
        int startIssue = issue;
        int size = pageSize;
        int prefetch = param;
        int moveModeFinal = moveMode;
        NumberSearch.loadGrid(this.fromIntentData, size, startIssue, prefetch, this.lotteryType, new CallbackObserver<List<NumberPanel>>() {
            @Override
            public void onSuccess(List<NumberPanel> grids) {
                if (grids != null && !grids.isEmpty()) {
                    // A partly filled first (oldest) panel is dropped when the request starts
                    // beyond one page, or in mode 1. Example: startIssue 1050 with size 100 drops
                    // it, while startIssue 80 in mode 2 keeps it.
                    if (grids.get(0).getFilledCount() != 4 && (startIssue > size || moveModeFinal == 1)) {
                        grids.remove(0);
                    }
                    int scrollIssue = 0;
                    if (moveModeFinal == 3) {
                        // In jump mode a partly filled newest panel is always dropped, unlike in
                        // loadNextPage, where it is kept once it reaches maxIssue.
                        NumberPanel top = grids.get(grids.size() - 1);
                        if (top != null && top.getFilledCount() != 4) {
                            grids.remove(top);
                        }
                        ActNum.this.latestIssue = grids.get(grids.size() - 1).getLatestIssue();
                        // This undoes the 50 that scrollToIssue added. Example: target 1000 gives
                        // startIssue 1050, so scrollIssue is 1000 again.
                        scrollIssue = startIssue - 50;
                        // Clearing after the fetch keeps the old panels on screen until the
                        // replacement data has arrived.
                        ActNum.this.numberAdapter.clear();
                        ActNum.this.numberAdapter.setFootVisible(ActNum.this.latestIssue >= ActNum.this.maxIssue);
                    }

                    int position = 0;
                    // Walking grids from last to first appends the newest first, so the oldest
                    // ends at the adapter end, the top of the reversed list.
                    for (int i = grids.size() - 1; i >= 0; i--) {
                        NumberPanel grid = grids.get(i);
                        ActNum.this.numberAdapter.add(grid);
                        // position records the adapter count right after the matching panel is
                        // added, and the adapter is told which issue to mark.
                        if (scrollIssue > 0 && grid.containsIssue(scrollIssue)) {
                            position = ActNum.this.numberAdapter.getDataItemCount();
                            ActNum.this.numberAdapter.setFindIssueId(scrollIssue);
                        }
                    }
                    // grids can be empty here if its only panel was partly filled and removed
                    // above. The case is logged and the method returns before updating any bound
                    // or paging state.
                    if (grids.isEmpty()) {
                        ExceptionLogger.logException("[ActNum]", "data exception...");
                        return;
                    }

                    // lowerBoundIssue becomes one below the issue in cell 0 of the first non-null
                    // row of the oldest panel. Example: a cell issue of 901 gives 900, which the
                    // next pull-down passes as its start.
                    for (NumberRow row : grids.get(0).getRows()) {
                        if (row != null) {
                            NumberCell cell = row.getCell(0);
                            if (cell != null) {
                                ActNum.this.lowerBoundIssue = cell.getIssue() - 1;
                                break;
                            }
                        }
                    }
                    // maxIssue is searched only while it is 0. The search goes from the newest
                    // panel backwards and through its rows bottom-up; the first row whose cell 1
                    // has a non-empty value supplies maxIssue from cell 0. The inner break leaves
                    // the row loop, and the outer condition then stops the panel loop.
                    if (ActNum.this.maxIssue == 0 || 1 == moveModeFinal) {
                        for (int i = grids.size() - 1; ActNum.this.maxIssue == 0 && i >= 0; i--) {
                            NumberRow[] rows = grids.get(i).getRows();

                            for (int j = rows.length - 1; j >= 0; j--) {
                                NumberRow row = rows[j];
                                if (row != null) {
                                    NumberCell top = row.getCell(0);
                                    NumberCell bottom = row.getCell(1);
                                    if (top != null && bottom != null && !StringUtils.isEmpty(bottom.getValue())) {
                                        ActNum.this.maxIssue = top.getIssue();
                                        break;
                                    }
                                }
                            }
                        }

                        ActNum.this.numberAdapter.setMaxIssue(ActNum.this.maxIssue);
                        ActNum.this.refreshListView.getRefreshLayout().finishLoadMoreWithNoMoreData();
                    }
                    ActNum.this.numberAdapter.notifyChanged();
                    // After a jump, load-more is closed only if the loaded range already reaches
                    // maxIssue. The keyboard is then closed, and an empty search hides the
                    // condition view.
                    if (3 == moveModeFinal) {
                        if (ActNum.this.latestIssue >= ActNum.this.maxIssue) {
                            ActNum.this.refreshListView.getRefreshLayout().finishLoadMoreWithNoMoreData();
                        } else {
                            ActNum.this.refreshListView.getRefreshLayout().finishLoadMore();
                        }
                        // position is 0 when no panel contained the target, and that scrolls to
                        // the bottom of the list.
                        ActNum.this.refreshListView.getRecyclerView().scrollToPosition(position);
                        ActNum.this.hideKeyboardPanel();
                        ActNum.this.searchNumbers("", ActNum.this.conditionView.getSearchCount(), false);
                    }
                }
                ActNum.this.refreshListView.getRefreshLayout().finishRefresh();

                // Posting through headLayout runs showGuide as a later main-thread message, after
                // the new rows have had a chance to lay out, because it reads on-screen positions
                // and sizes.
                if (1 == moveModeFinal) {
                    ActNum.this.headLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            ActNum.this.showGuide();
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocking call. It builds the user's share link, with an empty invite code when there is no
     * user, asks the server for a 300 by 300 QR image of it, and decodes the Base64 payload into a
     * bitmap. It returns null when the code is not "200", the state is not "1", the payload is
     * empty or any step throws; drawShareImage then draws only the area behind the QR.
     */
    private Bitmap fetchQrCode() {
        String baseUrl = ShareUrls.buildUserUrl(UserManager.getUserId(), 2);
        UserBean user = UserManager.getCurrentUser();
        String target = ShareUrls.buildShareUrl(baseUrl, user != null ? user.inviteCode : "", "nums");

        try {
            JSONObject body = new JSONObject();
            body.put("upk", UserManager.getUserId());
            body.put("deviceType", "1");
            body.put("deviceId", DeviceUtils.getDeviceId(this));
            body.put("token", UserManager.getUserToken());
            body.put("content", target);
            body.put("height", "300");
            body.put("width", "300");
            JSONObject response = HttpClient.request(ApiUrls.getQrcodeUrl(), "POST", body);
            // The fallback can never equal "200", so a missing code counts as a failure.
            String code = JsonParseUtils.getString(response, "code", "{}");
            if (!"200".equals(code)) {
                return null;
            } else {
                String ret = JsonParseUtils.getString(response, "ret", "{}");
                JSONObject root = new JSONObject(ret);
                if (!"1".equals(root.getString("state"))) {
                    return null;
                } else {
                    JSONObject data = root.getJSONObject("result");
                    String qrcodeContent = JsonParseUtils.getString(data, "qrcodeContent", "");
                    if (!StringUtils.isEmpty(qrcodeContent)) {
                        byte[] bytes = Base64.decode(qrcodeContent, Base64.DEFAULT);
                        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the blocking fetch on the pool. Its results come back through uiHandler as message 79,
     * and also 119 when the server reports state "-1".
     */
    private void requestPrizeList() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                fetchPrizeList();
            }
        });
    }

    /**
     * Fills the footer's existing children in order: child i shows item i, extra children are
     * hidden, and items beyond the child count are ignored. Example: 3 items and 5 children show
     * children 0 to 2 and hide 3 and 4. Each child is cast to a LinearLayout holding the image at
     * index 0 and the text at index 1.
     */
    private void bindPrizeShortcuts(List<PrizeItem> items) {
        if (items != null && !items.isEmpty()) {
            ViewGroup container = this.numberAdapter.getFootLayout();
            // If the footer does not exist yet, the items are not bound, and nothing in this class
            // retries.
            if (container == null) {
                return;
            }

            int childCount = container.getChildCount();
            int itemCount = items.size();

            for (int i = 0; i < childCount; i++) {
                if (i < itemCount) {
                    PrizeItem item = items.get(i);
                    LinearLayout layout = (LinearLayout) container.getChildAt(i);
                    CustomImageView image = (CustomImageView) layout.getChildAt(0);
                    image.loadImage(item.iconUrl, 0);
                    TextView text = (TextView) layout.getChildAt(1);
                    text.setText(item.desc);
                    // fontColor arrives without the leading "#"; for example "ff0000" becomes
                    // "#ff0000". A malformed value leaves the text at its current color.
                    if (!StringUtils.isEmpty(item.fontColor)) {
                        try {
                            int color = Color.parseColor("#" + item.fontColor);
                            text.setTextColor(color);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    layout.setVisibility(View.VISIBLE);
                    layout.setOnClickListener(this.itemClickListener);
                    // The item rides on the view's tag so the shared itemClickListener can recover
                    // it.
                    layout.setTag(R.id.tag_data_first, item);
                } else {
                    View child = container.getChildAt(i);
                    child.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fades in the full-screen mask, then opens a color popup preset to this column's color.
     * Picking a color updates that entry of columnColors and pushes the whole array to both the
     * header labels and the adapter. Toggling color-by-column updates both as well. The mask is
     * hidden whenever the popup closes.
     */
    private void showColorPicker(View anchor, final int colIndex) {
        this.maskView.setAlpha(0.0F);
        this.maskView.setVisibility(View.VISIBLE);
        this.maskView.animate().alpha(1.0F).setDuration(220L).start();

        SearchPrizePopup popup = new SearchPrizePopup(this, this.fromIntentData, this.columnColors[colIndex], this.headLayout.isColorByCol());
        popup.setOutsideTouchable(true);
        popup.setColorListener(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer colorValue) {
                columnColors[colIndex] = colorValue;
                headLayout.setLabelValues(columnColors);
                numberAdapter.setLimits(columnColors, colorPalette);
            }
        });
        popup.setColorByColListener(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean enabled) {
                headLayout.setColorByCol(enabled);
                numberAdapter.setColorByCol(enabled);
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (maskView.getVisibility() == View.VISIBLE) {
                    maskView.setVisibility(View.GONE);
                }
            }
        });
        popup.show(anchor);
    }


    /**
     * Uses the same mask handling as showColorPicker. The chosen mode (2 means show the issue by
     * default) updates the header first, and the adapter and keyboard panel then read the value
     * back from the header. The raw mode is saved with IssuePrefs, which initViews reads back when
     * fromIntentData is set.
     */
    private void showIssuePopup(View anchor, final int mode) {
        this.maskView.setAlpha(0.0F);
        this.maskView.setVisibility(View.VISIBLE);
        this.maskView.animate().alpha(1.0F).setDuration(220L).start();
        IssuePopup popup = new IssuePopup(this, mode);
        popup.setOutsideTouchable(true);
        popup.setListener(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer selectedMode) {
                ActNum.this.headLayout.setShowIssueDefault(selectedMode.intValue() == 2);
                ActNum.this.numberAdapter.setShowIssueDefault(ActNum.this.headLayout.isShowIssueDefault());
                ActNum.this.keyboardPanel.applyMode(ActNum.this.selectedTypeIndex, ActNum.this.fromIntentData, ActNum.this.headLayout.isShowIssueDefault());
                IssuePrefs.setJbIssue(ActNum.this, selectedMode);
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (maskView.getVisibility() == View.VISIBLE) {
                    maskView.setVisibility(View.GONE);
                }
            }
        });
        popup.showAtAnchor(anchor);
    }


    /**
     * Lists sixteen search types, then three entries that open SearchMoreActivity instead.
     * lastTypeIndex is 15, the index of the last type. The label callback launches the matching
     * screen for the trailing entries (modes 1, 0 and 2) or stores the chosen label. The index
     * callback updates selectedTypeIndex, re-applies it to the keyboard panel and condition view,
     * and clears the search.
     */
    private void showSearchTypeDialog() {
        List<String> options = new ArrayList<>();
        options.add(this.getString(R.string.search_text5));
        options.add(this.getString(R.string.search_text6));
        options.add(this.getString(R.string.search_text7));
        options.add(this.getString(R.string.search_text8));
        options.add(this.getString(R.string.search_text9));
        options.add(this.getString(R.string.search_text10));
        options.add(this.getString(R.string.search_text11));
        options.add(this.getString(R.string.search_text12));
        options.add(this.getString(R.string.search_text13));
        options.add(this.getString(R.string.search_text14));
        options.add(this.getString(R.string.search_text15));
        options.add(this.getString(R.string.search_text16));
        options.add(this.getString(R.string.search_text17));
        options.add(this.getString(R.string.search_text18));
        options.add(this.getString(R.string.search_text19));
        options.add(this.getString(R.string.search_text20));
        int lastTypeIndex = options.size() - 1;
        String shareForward = this.getString(R.string.search_conf_val0);
        String waterForward = this.getString(R.string.search_conf_val1);
        String exportForward = this.getString(R.string.search_conf_val2);
        options.add(shareForward);
        options.add(waterForward);
        options.add(exportForward);
        // The preselected label is derived from selectedTypeIndex only while no label is stored
        // yet; an out-of-range index falls back to 0.
        if (StringUtils.isBlank(this.searchTypeText)) {
            if (selectedTypeIndex < 0 || selectedTypeIndex >= options.size()) {
                selectedTypeIndex = 0;
            }
            searchTypeText = options.get(selectedTypeIndex);
        }
        PositionSelectDialog dialog = new PositionSelectDialog(this, getString(R.string.search_type_dialog_title), options, searchTypeText);
        dialog.setLayoutMode(12);
        dialog.setSelectCallback(new ResultCallback<String>() {
            @Override
            public void onResult(String option) {
                if (shareForward.equals(option)) {
                    SearchMoreActivity.launch(ActNum.this, 1, fromIntentData, 1);
                } else if (waterForward.equals(option)) {
                    SearchMoreActivity.launch(ActNum.this, 0, fromIntentData, 1);
                } else if (exportForward.equals(option)) {
                    SearchMoreActivity.launch(ActNum.this, 2, fromIntentData, 1);
                } else {
                    searchTypeText = option;
                    dropText.setText(option);
                }
            }
        });
        dialog.setIndexCallback(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer index) {
                // The trailing entries open other screens instead of changing the type
                if (index.intValue() > lastTypeIndex) {
                    return;
                }

                selectedTypeIndex = index;
                keyboardPanel.applyMode(selectedTypeIndex, fromIntentData, headLayout.isShowIssueDefault());
                conditionView.updateType(selectedTypeIndex, fromIntentData);
                searchNumbers("", conditionView.getSearchCount(), false);
            }
        });
        // Called when the dialog reports its limit was reached; the user is offered the login
        // screen.
        dialog.setLimitListener(new OnLimitReachedListener() {
            @Override
            public void onLimitReached() {
                ActNum.this.showLoginDialog();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Hiding after the dialog is shown closes the keyboard panel behind it.
        this.hideKeyboardPanel();
    }


    /**
     * Slides the panel up from one panel height below its resting spot while fading in the second
     * mask, and swaps the header menu texts. A repeated call while the panel is shown does
     * nothing.
     */
    private void showKeyboardPanel() {
        if (this.panelShown) {
            return;
        }

        this.secondMaskView.setAlpha(0.0F);
        this.secondMaskView.setVisibility(View.VISIBLE);
        this.secondMaskView.animate().alpha(1.0F).setDuration(220L).start();
        int height = this.keyboardPanel.getHeight();
        // getHeight is 0 before the panel's first layout, so 200 dp is used as the starting offset
        // instead.
        if (height == 0) {
            height = ScreenUtils.dp2px(200.0F);
        }

        this.keyboardPanel.setTranslationY(height);
        this.keyboardPanel.setVisibility(View.VISIBLE);
        // setListener(null) drops the end listener that hideKeyboardPanel set on this same view
        // animator. Without it, that listener would run again when this show finishes and hide the
        // panel.
        this.keyboardPanel.animate().translationY(0.0F).setDuration(220L).setListener(null).start();
        this.menuText.setVisibility(View.VISIBLE);
        this.huaguiMenuText.setVisibility(View.GONE);
        this.panelShown = true;
    }

    /**
     * When the panel is not shown, this only restores the menu texts if the condition view is
     * gone. Otherwise panelShown is cleared at once, and the panel slides down by its own height;
     * it and its mask become GONE only when the animation ends. The menu texts swap back only when
     * no condition view is showing.
     */
    public void hideKeyboardPanel() {
        if (!this.panelShown) {
            if (this.conditionView.getVisibility() == View.GONE) {
                this.menuText.setVisibility(View.GONE);
                this.huaguiMenuText.setVisibility(View.VISIBLE);
            }

            return;
        }

        this.panelShown = false;
        this.keyboardPanel.animate().translationY(this.keyboardPanel.getHeight()).setDuration(220L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ActNum.this.keyboardPanel.setVisibility(View.GONE);
                ActNum.this.secondMaskView.setVisibility(View.GONE);
                if (ActNum.this.conditionView.getVisibility() == View.GONE) {
                    ActNum.this.menuText.setVisibility(View.GONE);
                    ActNum.this.huaguiMenuText.setVisibility(View.VISIBLE);
                }

            }
        }).start();
    }

    /**
     * Confirm opens ActLogin with FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing login activity in
     * the task is brought forward instead of a new one being stacked.
     */
    private void showLoginDialog() {
        CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this, this.getString(R.string.str_tishi), this.getString(R.string.common_login_tips), this.getString(R.string.dlg_btn_to_register), this.getString(R.string.cancel));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOkCallback(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(ActNum.this, ActLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ActNum.this.startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Runs after a successful sync (message 2). It resets the adapter and paging bounds so that
     * loadData recomputes maxIssue and lowerBoundIssue from fresh data, then repeats the start-up
     * choice between a jump and a first-page load. latestIssue is not reset here; a jump load sets
     * it again.
     */
    private void reloadData() {
        this.numberAdapter.setMaxIssue(0);
        this.numberAdapter.clear();
        this.maxIssue = 0;
        this.lowerBoundIssue = 0;
        if (this.targetIndex > 0) {
            this.scrollToIssue(this.targetIndex);
        } else {
            this.loadData(0, this.pageSize, 1, 1);
        }

    }

    /**
     * Blocking call run on the pool. Every path ends by sending message 79: with the parsed list
     * on state "1", and without a list on a bad code, any other state or an exception. State "-1"
     * first sends 119 with the server's rspMsg or a default string, so the handler logs the user
     * out.
     */
    private void fetchPrizeList() {
        try {
            JSONObject body = new JSONObject();
            body.put("upk", UserManager.getUserId());
            body.put("deviceType", "1");
            body.put("deviceId", DeviceUtils.getDeviceId(this));
            body.put("token", UserManager.getUserToken());
            JSONObject json = HttpClient.request(ApiUrls.getShortcutListUrl(), "POST", body);
            String code = JsonParseUtils.getString(json, "code", "-1");
            if (!"200".equals(code)) {
                uiHandler.sendEmptyMessage(79);
                return;
            }
            String ret = JsonParseUtils.getString(json, "ret", "{}");
            JSONObject root = new JSONObject(ret);
            String state = JsonParseUtils.getString(root, "state", "0");
            if ("1".equals(state)) {
                List<PrizeItem> items = new ArrayList<>();
                JSONArray array = root.getJSONArray("data");

                for (int i = 0; i < array.length(); i++) {
                    PrizeItem item = new PrizeItem();
                    JSONObject node = array.getJSONObject(i);
                    item.id = JsonParseUtils.getString(node, "id", "");
                    item.action = JsonParseUtils.getString(node, "action", "");
                    item.desc = JsonParseUtils.getString(node, "desc", "");
                    item.url = JsonParseUtils.getString(node, "url", "");
                    item.fontColor = JsonParseUtils.getString(node, "fontColor", "");
                    item.iconUrl = JsonParseUtils.getString(node, "iconUrl", "");
                    item.iconEtag = JsonParseUtils.getString(node, "iconEtag", "");
                    item.share = JsonParseUtils.getString(node, "share", "");
                    item.shareTitle = JsonParseUtils.getString(node, "shareTitle", "");
                    item.shareDesc = JsonParseUtils.getString(node, "shareDesc", "");
                    // Entries missing an id or a desc are skipped, so the list can be shorter than
                    // the JSON array.
                    if (!TextUtils.isEmpty(item.id) && !TextUtils.isEmpty(item.desc)) {
                        items.add(item);
                    }
                }

                Message msg = Message.obtain();
                msg.what = 79;
                msg.obj = items;
                uiHandler.sendMessage(msg);
            } else if ("-1".equals(state)) {
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.getString(root, "rspMsg", this.getString(R.string.login_code_error));
                uiHandler.sendMessage(msg);
                uiHandler.sendEmptyMessage(79);
            } else {
                uiHandler.sendEmptyMessage(79);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 79;
            uiHandler.sendMessage(msg);
        }

    }


    /**
     * Renders the two items at adapter positions 0 and 1 plus a banner into an RGB_565 bitmap at
     * 80% scale, and returns null if either is missing. Because of canvas.scale, coordinates after
     * it are in unscaled pixels. Example: innerWidth 100, totalWidth 600 and 150 dp = 450 px give
     * gridHeight 500 and height 950, so the bitmap is 760 tall and 480 plus padding wide.
     */
    private Bitmap drawShareImage(Bitmap qr) {
        int padding = ScreenUtils.dp2px(1.0F);
        ItemSizer metrics = this.numberAdapter.getSizer();
        float footerHeight = ScreenUtils.dp2px(150.0F);
        float gridHeight = metrics.getInnerWidth() * 5;
        float width = metrics.getTotalWidth();
        float height = footerHeight + gridHeight;
        int scaledHeight = (int) (height * 0.8F);
        int scaledWidth = (int) (width * 0.8F + padding);
        Bitmap output = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);
        canvas.scale(0.8F, 0.8F, 0.0F, 0.0F);
        NumberPanel first = this.numberAdapter.getRawItem(0);
        NumberPanel second = this.numberAdapter.getRawItem(1);
        if (first != null && second != null) {
            // The first panel is shifted down by (5 minus its filledCount) inner widths, and the
            // second sits second.filledCount inner widths higher than that. Example: filled counts
            // 2 and 4 put the first at 3 inner widths and the second at -1, so part of the second
            // falls above the image.
            int secondOffset = (5 - first.getFilledCount() - second.getFilledCount()) * metrics.getInnerWidth();
            SearchGroupView cellView = new SearchGroupView(this);
            cellView.setShowNum(this.headLayout.isExchangeOn());
            this.numberAdapter.applyTo(cellView);
            cellView.setData(second);
            canvas.save();
            canvas.translate(0.0F, (float) secondOffset);
            cellView.draw(canvas);
            canvas.restore();
            cellView.setData(first);
            canvas.save();
            canvas.translate(0.0F, (float) ((5 - first.getFilledCount()) * metrics.getInnerWidth()));
            cellView.draw(canvas);
            canvas.restore();
            // The watermark needs both the local preference and the online switch. The save and
            // restore around it undo the rotation even when the try block throws before rotating
            // back.
            if (AppPrefs.isShowWatermark2() && OnlineConfig.isNumWatermarkOn()) {
                canvas.save();

                try {
                    JSONObject config = OnlineConfig.getHgShowForeWaterConfig();
                    // Missing config keys fall back to the defaults given here. Alpha is on the 0
                    // to 255 scale of Paint.setAlpha, and the text size of 14 is multiplied by the
                    // screen density.
                    int textColor = JsonParseUtils.getInt(config, "tc", 355676979);
                    int alpha = JsonParseUtils.getInt(config, "alpha", 21);
                    int textSize = JsonParseUtils.getInt(config, "ts", 14);
                    float density = ScreenUtils.getDensity();
                    Paint paint = new Paint();
                    paint.setColor(textColor);
                    paint.setAlpha(alpha);
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.SQUARE);
                    paint.setFakeBoldText(true);
                    paint.setTextSize(textSize * density);
                    String watermark = OnlineConfig.getWatermarkRegDomain();
                    // A logged-in user's invite code is appended after a slash.
                    if (UserManager.isLoggedIn()) {
                        watermark = watermark + "/" + UserManager.getCurrentUser().inviteCode;
                    }

                    Rect watermarkBounds = new Rect();
                    Rect prizeBounds = new Rect();
                    Rect numberBounds = new Rect();
                    int watermarkLength = watermark.length();
                    paint.getTextBounds(watermark, 0, watermarkLength, watermarkBounds);
                    paint.getTextBounds("星河排列五", 0, 5, prizeBounds);
                    paint.getTextBounds("星河排列五", 0, 5, numberBounds);
                    // lineHeight is the height of the watermark text plus the height of the fixed
                    // label line drawn above it.
                    float lineHeight = watermarkBounds.bottom - watermarkBounds.top + numberBounds.bottom - numberBounds.top;
                    float startX = 102.0F * density * 0.8F;
                    float currentY = lineHeight * 0.8F;
                    float rightEdge = scaledWidth;
                    float maxY = scaledHeight;
                    float largeGap = 120.0F * density * 0.8F;
                    float smallGap = density * 20.0F * 0.8F;
                    float xOffset = density * 25.0F * 0.8F;

                    // Draw the watermark in two staggered columns along a -30 degree slant
                    canvas.rotate(-30.0F, 0.0F, 0.0F);
                    // 30 degrees in radians, at π/180 per degree. Subtracting tan(30°) ≈ 0.577
                    // times y from each x offsets the rotation; for example, y = 200 moves the
                    // line about 115 px left.
                    double angle = 30.0F * 0.017453292519943295;
                    while (currentY < maxY) {
                        float leftLineX = (int) (-Math.tan(angle) * currentY) + startX;
                        // Moves the label so its center lines up with the center of the watermark
                        // text beneath it.
                        leftLineX += (watermarkBounds.left + watermarkBounds.right - numberBounds.right + numberBounds.left) / 2;
                        canvas.drawText("星河排列五", leftLineX, currentY - (numberBounds.bottom - numberBounds.top), paint);
                        float leftTextX = (int) (-Math.tan(angle) * currentY) + startX;
                        canvas.drawText(watermark, leftTextX, currentY, paint);
                        // The right column starts lineHeight plus the large gap lower than the
                        // left pair. The loop stops when that passes the bottom; otherwise the
                        // next left pair starts lineHeight plus the small gap below it.
                        float rightStartY = currentY + lineHeight + largeGap;
                        if (rightStartY > maxY) {
                            break;
                        }

                        // The right-column x starts at the image width plus xOffset and steps back
                        // by the watermark width, so that text ends near the right edge.
                        float rightLineX = (int) (-Math.tan(angle) * rightStartY) + rightEdge + xOffset;
                        rightLineX -= (float) (watermarkBounds.right - watermarkBounds.left);
                        rightLineX += (float) ((watermarkBounds.left + watermarkBounds.right - prizeBounds.right + prizeBounds.left) / 2);
                        canvas.drawText("星河排列五", rightLineX, rightStartY - (prizeBounds.bottom - prizeBounds.top), paint);
                        float rightTextX = (int) (-Math.tan(angle) * rightStartY) + rightEdge + xOffset;
                        rightTextX -= (float) (watermarkBounds.right - watermarkBounds.left);
                        canvas.drawText(watermark, rightTextX, rightStartY, paint);
                        currentY = rightStartY + lineHeight + smallGap;
                    }

                    canvas.rotate(30.0F, 0.0F, 0.0F);
                } catch (Exception ignored) {
                    // the watermark is optional; the image is still shared without it
                }

                canvas.restore();
            }

            // Fills the band below the grid, from gridHeight down to height.
            Paint banner = new Paint();
            banner.setColor(-10969601);
            banner.setStyle(Paint.Style.FILL);
            banner.setAntiAlias(true);
            canvas.drawRect(0.0F, gridHeight, width, height, banner);
            float inset = ScreenUtils.dp2px(10.0F);
            float shadowStep = ScreenUtils.dp2px(12.0F);
            banner.setColor(-657672);
            // A trapezoid 12 dp tall along the bottom edge, whose top corners are 10 dp in from
            // each side.
            Path trapezoid = new Path();
            trapezoid.moveTo(0.0F, height);
            float slopeTop = height - shadowStep;
            trapezoid.lineTo(inset, slopeTop);
            float innerRight = width - inset;
            trapezoid.lineTo(innerRight, slopeTop);
            trapezoid.lineTo(width, height);
            trapezoid.lineTo(0.0F, height);
            trapezoid.close();
            canvas.drawPath(trapezoid, banner);
            banner.setColor(Color.WHITE);
            RectF bannerFrame = new RectF();
            bannerFrame.left = inset;
            bannerFrame.right = innerRight;
            bannerFrame.top = gridHeight + inset;
            bannerFrame.bottom = height - inset;
            // A white rounded panel inset 10 dp from each side and from the top and bottom of the
            // band.
            canvas.drawRoundRect(bannerFrame, 5.0F, 5.0F, banner);
            float shadowOffset = ScreenUtils.dp2px(3.0F);
            float qrMargin = ScreenUtils.dp2px(20.0F);
            float qrTop = ScreenUtils.dp2px(30.0F);
            float qrSize = ScreenUtils.dp2px(90.0F);
            RectF qrRect = new RectF();
            qrRect.left = qrMargin;
            qrRect.right = qrMargin + qrSize;
            float qrRectTop = gridHeight + qrTop;
            qrRect.top = qrRectTop;
            qrRect.bottom = qrSize + qrRectTop;
            banner.setColor(436207616);
            // A rectangle offset 3 dp right and down is drawn behind the QR area, and the QR is
            // drawn over it only when one was fetched.
            canvas.drawRect(qrRect.left + shadowOffset, qrRect.top + shadowOffset, qrRect.right + shadowOffset, qrRect.bottom + shadowOffset, banner);
            if (qr != null) {
                canvas.drawBitmap(qr, null, qrRect, null);
            }

            // Text lines start 130 dp from the left, right of the QR area that spans 20 to 110 dp.
            // Each baseline is the previous one plus the measured text height plus a gap: 10 dp
            // before the first detail line, 3 dp before the second, and 20 dp before the app name
            // line. The 12 dp shadowStep value also serves as the detail text size.
            float textLeft = ScreenUtils.dp2px(130.0F);
            float titleSize = ScreenUtils.dp2px(14.0F);
            Rect textBounds = new Rect();
            String title = "奖表高级查询";
            banner.setColor(-246460);
            banner.setTextSize(titleSize);
            banner.getTextBounds(title, 0, title.length(), textBounds);
            float titleBaseline = qrRectTop + textBounds.bottom - textBounds.top;
            canvas.drawText(title, textLeft, titleBaseline, banner);
            String detailOne = "支持查号码、查合分、查差分、";
            banner.setColor(Color.BLACK);
            banner.setTextSize(shadowStep);
            banner.getTextBounds(detailOne, 0, detailOne.length(), textBounds);
            float detailOneBaseline = titleBaseline + textBounds.bottom - textBounds.top + inset;
            canvas.drawText(detailOne, textLeft, detailOneBaseline, banner);
            String detailTwo = "竖查号码等查询";
            banner.setColor(Color.BLACK);
            banner.setTextSize(shadowStep);
            banner.getTextBounds(detailTwo, 0, detailTwo.length(), textBounds);
            float detailTwoBaseline = detailOneBaseline + textBounds.bottom - textBounds.top + shadowOffset;
            canvas.drawText(detailTwo, textLeft, detailTwoBaseline, banner);
            String appName = this.getResources().getString(R.string.app_name);
            appName = appName + "  " + OnlineConfig.getShareBottomDomain();
            banner.setColor(-15361025);
            banner.setTextSize(titleSize);
            banner.getTextBounds(appName, 0, appName.length(), textBounds);
            float footerBaseline = detailTwoBaseline + textBounds.bottom - textBounds.top + inset + inset;
            canvas.drawText(appName, textLeft, footerBaseline, banner);
            return output;
        } else {
            return null;
        }
    }

    /**
     * Shows a guide overlay while the "prize_guide" flag is true, which is its default. It
     * highlights four areas: the type selector, the four header columns, the rest of the header up
     * to the screen's right edge, and the first list row. The ViewStub can inflate only once, and
     * the flag is committed as false, so later calls skip the overlay.
     */
    private void showGuide() {
        SharedPrefs prefs = SharedPrefs.create(this);
        if (prefs.getBoolean("prize_guide", true)) {
            GuideClickImgView guideView = (GuideClickImgView) ((ViewStub) this.findViewById(R.id.view_stub)).inflate();
            int[] offset = new int[2];
            List<GuideClickImgView.HighlightItem> items = new ArrayList<>();
            int padding = ScreenUtils.dp2px(10.0F);
            View back = this.findViewById(R.id.layout_left);
            back.getLocationOnScreen(offset);
            GuideClickImgView.HighlightItem backItem = new GuideClickImgView.HighlightItem();
            // Each highlight is the view's on-screen rectangle grown by 10 dp on every side, and
            // drawTop places the hint bitmap just below it.
            backItem.left = offset[0] - padding;
            backItem.top = offset[1] - padding;
            backItem.right = offset[0] + back.getMeasuredWidth() + padding;
            backItem.bottom = offset[1] + back.getMeasuredHeight() + padding;
            backItem.drawLeft = backItem.left + padding * 3;
            backItem.drawTop = backItem.bottom;
            backItem.bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_guide0);
            items.add(backItem);
            this.headLayout.getLocationOnScreen(offset);
            GuideClickImgView.HighlightItem headItem = new GuideClickImgView.HighlightItem();
            headItem.left = this.headLayout.getStartHeadLeft();
            headItem.top = offset[1];
            headItem.right = this.headLayout.getStartHeadLeft() + this.headLayout.getHeadWidth() * 4;
            headItem.bottom = offset[1] + padding * 4;
            headItem.drawLeft = headItem.left - padding * 3;
            headItem.drawTop = headItem.bottom;
            headItem.bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_guide1);
            items.add(headItem);

            GuideClickImgView.HighlightItem highlight2 = new GuideClickImgView.HighlightItem();
            highlight2.left = headLayout.getStartHeadLeft() + headLayout.getHeadWidth() * 4;
            highlight2.top = offset[1];
            highlight2.right = ScreenUtils.getScreenWidth();
            highlight2.bottom = offset[1] + padding * 4;
            highlight2.drawLeft = highlight2.right - ScreenUtils.dp2px(260f);
            highlight2.drawTop = highlight2.bottom;
            highlight2.bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_guide2);
            items.add(highlight2);
            try {
                // When the list has no children, offset still holds the header's position, and the
                // last highlight is placed relative to it.
                if (this.refreshListView.getRecyclerView().getChildCount() > 0) {
                    this.refreshListView.getRecyclerView().getChildAt(0).getLocationOnScreen(offset);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            GuideClickImgView.HighlightItem latestItem = new GuideClickImgView.HighlightItem();
            latestItem.left = this.headLayout.getStartHeadLeft();
            // The row rectangle starts two inner widths above the first child's on-screen top, and
            // it is one inner width tall and one header column wide.
            latestItem.top = offset[1] - this.numberAdapter.getInnerWidth() * 2;
            latestItem.right = latestItem.left + this.headLayout.getHeadWidth();
            latestItem.bottom = latestItem.top + this.numberAdapter.getInnerWidth();
            latestItem.drawLeft = latestItem.left;
            latestItem.drawTop = latestItem.bottom;
            latestItem.bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_guide3);
            items.add(latestItem);
            guideView.setData(items);
            prefs.putBoolean("prize_guide", false).commit();
        }

        prefs.clear();
    }

    /**
     * Search entry used by the keyboard panel, the condition view, the menu button and the type
     * dialog. An empty keyword only hides the condition view. Unless selecting, a keyword equal to
     * the current search text with an unchanged count only closes the keyboard. Otherwise the text
     * is stored and, if it contains no "X", a fixed suffix character is appended. A query of only
     * "X" characters hides the condition view; any other query is sent, and its result goes to the
     * condition view.
     */
    private void searchNumbers(String keyword, int count, boolean selecting) {
        String queryTerm;
        if (StringUtils.isEmpty(keyword)) {
            this.hideConditionView();
            return;
        }

        if (!selecting) {
            if (this.searchText.getText().toString().equals(keyword) && count == this.lastSearchCount) {
                this.hideKeyboardPanel();
                return;
            }

            this.searchText.setText(keyword);
            // Example: "358" is sent with the suffix appended, while "3X8" is sent as is.
            if (!keyword.contains("X")) {
                queryTerm = keyword + "现";
            } else {
                queryTerm = keyword;
            }
        } else {
            queryTerm = keyword;
        }

        // Example: "XX" strips to empty, so no query runs and the field keeps "XX".
        if (queryTerm.replaceAll("X", "").length() == 0) {
            this.hideConditionView();
            this.searchText.setText(queryTerm);
            return;
        }

        // Recorded before the asynchronous query starts, so a repeat with the same keyword and
        // count is skipped even while this query is still running.
        this.lastSearchCount = count;
        this.queryBiz.queryResultsWithFlag(this.selectedTypeIndex, queryTerm, count, false, new CallbackObserver<ResultSet>() {
            @Override
            public void onSuccess(final ResultSet resultSet) {
                // The callback passes keyword rather than queryTerm, so the condition view gets
                // the text without the appended suffix.
                conditionView.showResult(resultSet, fromIntentData, dropText.getText().toString(), keyword, keyboardPanel.getHeight(), selecting);
            }
        });
    }

    /**
     * Closes any open header or footer, then reloads around the target in jump mode 3. The request
     * starts 50 issues past the target, and prefetch is 1 when that start is at or above maxIssue.
     * Example: target 1000 with maxIssue 1020 gives loadData(1050, 100, 1, 3). At start-up
     * maxIssue is still 0, so prefetch is then always 1.
     */
    private void scrollToIssue(int issue) {
        int scrollIssue = issue;
        this.refreshListView.getRefreshLayout().closeHeaderOrFooter();
        scrollIssue += 50;
        int startIssue = scrollIssue;
        int pageSize = this.pageSize;
        int prefetch = 0;
        if (scrollIssue >= this.maxIssue) {
            prefetch = 1;
        }

        this.loadData(startIssue, pageSize, prefetch, 3);
    }

    // Ignores repeated clicks on the same shortcut within 800 ms
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long lastClick = (Long) v.getTag(R.id.tag_data_last_time);
            if (lastClick == null || System.currentTimeMillis() - lastClick > 800L) {
                if (v.getTag(R.id.tag_data_first) instanceof PrizeItem) {
                    // The timestamp is stored only on views that carry a PrizeItem, so clicks on
                    // other views never start the 800 ms window.
                    v.setTag(R.id.tag_data_last_time, Long.valueOf(System.currentTimeMillis()));
                    PrizeItem item = (PrizeItem) v.getTag(R.id.tag_data_first);
                    onPrizeItemClick(item);
                }

            }
        }
    };

    /**
     * Maps the item into a MessageAction, with url as both param and msgUrl, action as the type
     * and the share fields as extras, and routes it. The click is then reported on the pool. If
     * building or routing throws, the report is skipped.
     */
    private void onPrizeItemClick(PrizeItem item) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("url", item.url);
            MessageInfo.MessageAction action = new MessageInfo.MessageAction();
            action.param = extra;
            action.msgUrl = item.url;
            action.msgType = item.action;
            action.extra1 = item.share;
            action.extra2 = item.shareTitle;
            action.extra3 = item.shareDesc;
            ActionRouter.dispatchAction(this, action);
            ThreadPoolUtils.execute(new ReportClickTask(item.id));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocking sync that startSync runs on a pool thread. It sends the newest stored "time", or
     * "0" when the table is empty, and upserts each returned record into table_numberdomain keyed
     * by cissue. It then copies the first row of a query kept in string resources into the "num"
     * row of table_summary_tag. Success posts message 5; a bad code, a state other than "1" or any
     * exception posts 6.
     */
    protected void syncDrawResults() {
        SqliteManager sqlite = SqliteManager.getInstance();
        try {
            this.clearPending();
            // Casting cissue to DECIMAL sorts numerically, so "1000" ranks above "999", which a
            // plain text sort would not do.
            String time = sqlite.queryString("table_numberdomain", "time", "order by cast(cissue  as DECIMAL) desc");
            if (time == null || time.equals("")) {
                time = "0";
            }

            JSONObject body = new JSONObject();
            body.put("upk", UserManager.getUserId());
            body.put("deviceType", "1");
            body.put("deviceId", DeviceUtils.getDeviceId(this));
            body.put("token", UserManager.getUserToken());
            body.put("time", time);
            JSONObject response = HttpClient.request(ApiUrls.getNumUrl(), "POST", body);
            String code = JsonParseUtils.getString(response, "code", "-1");
            if (!"200".equals(code)) {
                uiHandler.sendEmptyMessage(6);
            } else {
                String ret = JsonParseUtils.getString(response, "ret", "{}");
                JSONObject root = new JSONObject(ret);
                String state = JsonParseUtils.getString(root, "state", "0");
                if (!"1".equals(state)) {
                    uiHandler.sendEmptyMessage(6);
                } else {
                    JSONArray array = root.getJSONArray("data");
                    if (array != null) {
                        int length = array.length();

                        for (int i = 0; i < length; i++) {
                            JSONObject node = array.getJSONObject(i);
                            String cissue = node.getString("countryIssue");
                            String issue = node.getString("issue");
                            String sum = node.getString("sum");
                            String num = node.getString("num");
                            long pubtime = node.getLong("pubtime");
                            // The long time is stored as its decimal string, and state is kept as
                            // the toString of whatever JSON type the server sent.
                            String atime = "" + node.getLong("time");
                            String numState = node.get("state").toString();

                            // Quotes inside cissue are doubled so they stay part of the
                            // double-quoted literal in this hand-built where clause.
                            String sql = "where cissue=\"" + cissue.replace("\"", "\"\"") + "\"";
                            int count = sqlite.queryCount("table_numberdomain", sql);
                            if (count > 0) {
                                ContentValues values = new ContentValues();
                                values.put("issue", issue);
                                values.put("sum", sum);
                                // num needs at least five characters, one per column: "38512"
                                // stores 3, 8, 5, 1 and 2. A shorter value throws, and the sync
                                // reports failure through message 6, although records already
                                // written stay in the table.
                                values.put("one", num.substring(0, 1));
                                values.put("two", num.substring(1, 2));
                                values.put("three", num.substring(2, 3));
                                values.put("four", num.substring(3, 4));
                                values.put("five", num.substring(4, 5));
                                // pubtime is stored only as a yyyy-MM-dd date string.
                                values.put("pubtime", DateUtils.formatMillis(pubtime, "yyyy-MM-dd"));
                                values.put("time", atime);
                                values.put("state", numState);

                                sqlite.update("table_numberdomain", values, "cissue=?", new String[]{cissue});
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("cissue", cissue);
                                values.put("issue", issue);
                                values.put("sum", sum);
                                values.put("one", num.substring(0, 1));
                                values.put("two", num.substring(1, 2));
                                values.put("three", num.substring(2, 3));
                                values.put("four", num.substring(3, 4));
                                values.put("five", num.substring(4, 5));
                                values.put("pubtime", DateUtils.formatMillis(pubtime, "yyyy-MM-dd"));
                                values.put("time", atime);
                                values.put("state", numState);

                                sqlite.insert("table_numberdomain", values);
                            }
                        }

                        String sql = this.getResources().getString(R.string.query_jiangbiao_2);
                        Cursor cursor = SqliteManager.getInstance().query(sql);
                        try {
                        // Only the first row is used. Its digits are joined with single spaces,
                        // for example "3 8 5 1 2", and its time column is stored as pubtime.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String cissue = cursor.getString(cursor.getColumnIndex("cissue"));
                            String issue = cursor.getString(cursor.getColumnIndex("issue"));
                            String num1 = cursor.getString(cursor.getColumnIndex("one"));
                            String num2 = cursor.getString(cursor.getColumnIndex("two"));
                            String num3 = cursor.getString(cursor.getColumnIndex("three"));
                            String num4 = cursor.getString(cursor.getColumnIndex("four"));
                            String num5 = cursor.getString(cursor.getColumnIndex("five"));
                            String time2 = cursor.getString(cursor.getColumnIndex("time"));
                            cursor.close();
                            JSONObject json = new JSONObject();
                            json.put("countryIssue", cissue);
                            json.put("issue", issue);
                            json.put("num", num1 + " " + num2 + " " + num3 + " " + num4 + " " + num5);
                            json.put("pubtime", time2);
                            ContentValues values = new ContentValues();
                            values.put("data", json.toString());
                            sqlite.update("table_summary_tag", values, "tag=?", new String[]{"num"});
                        }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // Message 5 is sent only after the data array has been processed; it
                        // dismisses the dialog and queues the reload.
                        uiHandler.sendEmptyMessage(5);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            uiHandler.sendEmptyMessage(6);
        }

        this.clearPending();
    }

    /**
     * Starts syncDrawResults on the pool unless a sync is already flagged as running. The flag is
     * set and cleared on the worker thread itself.
     */
    protected void startSync() {
        if (!this.isLoading) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    ActNum activity = ActNum.this;
                    activity.isLoading = true;
                    activity.syncDrawResults();
                    ActNum.this.isLoading = false;
                }
            });
        }
    }

    /**
     * Order matters here. uiHandler must exist before initViews and the delayed posts, and
     * readIntentParams must run before initViews reads targetIndex. The sync (message 4) is queued
     * 100 ms after creation and the shortcut fetch (message 78) 300 ms after. queryBiz is created
     * last, so searchNumbers with a non-empty keyword cannot run safely before onCreate returns.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_num);
        this.uiHandler = new UiHandler(this);
        this.readIntentParams();
        NoOpHooks.init(this);
        this.findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActNum.this.finish();
            }
        });
        BarUtils.setTranslucentStatusBarDefault(this);
        BarUtils.adjustViewForStatusBar(this, this.findViewById(R.id.layout_title));
        this.initViews();
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActNum.this.uiHandler.sendEmptyMessage(4);
            }
        }, 100L);
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActNum.this.uiHandler.sendEmptyMessage(78);
            }
        }, 300L);
        this.queryBiz = new PlwRecordLoader(this);
    }

    /**
     * If a share was ever prepared, this releases the preview bitmap and closes the share dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.shareHelper != null) {
            this.shareHelper.releaseBitmap();
            this.shareHelper.dismissDialog();
        }

    }

    /**
     * The back key closes, in order of priority, the share dialog, then the condition view, then
     * the keyboard panel, and consumes the key for whichever one it closed. Only when none of them
     * was open does it fall through to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.shareHelper != null && this.shareHelper.dismissDialog()) {
                return true;
            }

            if (this.conditionView.getVisibility() == View.VISIBLE) {
                this.hideConditionView();
                return true;
            }

            if (this.keyboardPanel.getVisibility() == View.VISIBLE) {
                this.hideKeyboardPanel();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * The tag string identifies this screen to ActivityHelper, and onResume passes the same tag.
     */
    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "奖表-ActNum");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "奖表-ActNum");
        if (this.numberAdapter != null) {
            this.numberAdapter.hideFootIfNeeded(this);
        }

    }
}
