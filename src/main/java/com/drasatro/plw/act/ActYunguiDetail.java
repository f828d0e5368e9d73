/*
 * Shows the children of one SubGroup as swipeable pages, each a ViewingView bound to issue rows
 * read from the local SQLite table and padded with rows for issues not yet drawn. Control runs
 * through DetailHandler messages in a fixed order: onCreate schedules message 4, which shows a
 * progress dialog and starts a server sync on a pool thread. The sync sends message 0 when it
 * ends, which builds the page layouts on a pool thread. That thread then sends message 1, which
 * attaches the pager adapter, fills the remaining pages in the background and dismisses the
 * dialog. A popup menu lists every child for jumping between pages, member-only pages prompt for
 * login or VIP, and a share task renders a page together with a server-made QR code.
 */
package com.drasatro.plw.act;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drasatro.common.components.GuideImageView;
import com.drasatro.common.components.ViewingView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.ChartSection;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.lottery.bean.OptionItem;
import com.drasatro.lottery.bean.ResultItem;
import com.drasatro.lottery.bean.SubGroup;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.component.ShareHelper;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.PlwRecordLoader;
import com.drasatro.plw.biz.UserManager;
import app.constants.ShareUrls;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pager listener is registered only in message 1, after layouts and pageLoaded exist, because
 * onPageSelected indexes both arrays.
 */
public class ActYunguiDetail extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult treats both the same way.
     */
    private final int requestVipCode = 1;
    private final int requestLoginCode = 2;
    /**
     * All cross-thread hand-offs go through this handler, so pool threads post results to the main
     * thread here rather than touching views directly.
     */
    private final DetailHandler handler = new DetailHandler(this);

    private GuideImageView guideView;
    private Typeface typeface;

    private SubGroup yunguiData = null;
    private TextView titleView = null;
    private TextView tipsView = null;
    private LinearLayout[] layouts = null;
    /**
     * Parallel to layouts, one flag per child; true once that page's ViewingView has been bound,
     * so no path binds a page twice.
     */
    private boolean[] pageLoaded = null;
    private ViewPager viewPager = null;
    private LayoutInflater inflater = null;
    private ListView menuList = null;
    /**
     * Clamp bounds for the row count computed in buildRows.
     */
    private int maxRows = 80;
    private int minRows = 20;
    /**
     * Page to open first (taken from the intent extra "index"), then kept equal to the selected
     * page so the menu can highlight it.
     */
    private int currentIndex = 0;
    private MenuPopup menuPopup = null;
    private BoardTheme theme;
    private ShareHelper shareDialog;
    /**
     * Set only while syncNumbersFromServer runs on the pool thread; startSync does nothing while
     * it is true.
     */
    boolean syncing = false;
    /**
     * Stops repeated onResume calls from stacking a second guide overlay while one is pending or
     * visible.
     */
    private boolean guideShowing = false;

    /**
     * Shows the guide image once per guide version: the stored preference is compared with the
     * version string in resources, and the overlay appears only when they differ.
     */
    private void showGuideIfNeeded() {
        String lastTimeVersion = PreferenceUtils.getSystemString(getResources().getString(R.string.last_yunguidetail_version_key), "");
        String currentTimeVersion = getResources().getString(R.string.last_yunguidetail_version_value);
        if (!currentTimeVersion.equals(lastTimeVersion) && !guideShowing) {
            guideShowing = true;
            // The one-second delay lets the decor view get laid out, since the overlay is sized
            // from vg.getWidth() and vg.getHeight().
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup vg = (ViewGroup) getWindow().getDecorView();
                    guideView = (GuideImageView) LayoutInflater.from(ActYunguiDetail.this).inflate(R.layout.guideimageview, vg, false);
                    guideView.setLayoutParams(new ViewGroup.LayoutParams(vg.getWidth(), vg.getHeight()));
                    guideView.setHighlightArea(0, 0, 0, 0);
                    guideView.setImageResource(R.drawable.yungui_guide);
                    guideView.setClickable(true);
                    guideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewGroup parent = (ViewGroup) v.getParent();
                            parent.removeView(v);
                            // Saving the current version string makes later showGuideIfNeeded
                            // calls find a match and skip the guide until the resource value
                            // changes.
                            PreferenceUtils.putSystemString(getResources().getString(R.string.last_yunguidetail_version_key), getResources().getString(R.string.last_yunguidetail_version_value));
                            guideShowing = false;
                        }
                    });
                    getWindow().addContentView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }, 1000);
        }
    }

    /**
     * Inflates one layout per child and fully binds only the pages next to currentIndex; the rest
     * stay empty until fillPagesInBackground or onPageSelected binds them. It runs on a pool
     * thread from loadDataAsync.
     */
    private void loadLayouts() {
        if (yunguiData != null && yunguiData.children != null) {
            layouts = new LinearLayout[yunguiData.children.size()];
            pageLoaded = new boolean[yunguiData.children.size()];
            for (int i = 0; i < pageLoaded.length; i++) {
                pageLoaded[i] = false;
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            for (int i = 0; i < layouts.length; i++) {
                //只完整加载当前页及其相邻两页，其余页面只加载布局
                ViewGroup vg = (LinearLayout) this.findViewById(R.id.viewGroup);
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.yungui_detail_content, vg, false);
                // With currentIndex 0 this binds pages 0 and 1; index -1 never matches. With
                // currentIndex 5 it binds pages 4, 5 and 6.
                if (i == currentIndex - 1 || i == currentIndex || i == currentIndex + 1) {
                    ViewingView viewerView = (ViewingView) layout.findViewById(R.id.viewing_view);
                    viewerView.setContentLayerTypeface(typeface);
                    ArrayList<IssueRecord> queryData = buildRows(yunguiData, i);
                    //统计末尾未开奖的空行数
                    int j = 0;
                    // Counts trailing rows whose first digit is empty, stopping at the first
                    // filled row. With three drawn rows followed by four padding rows, j ends at
                    // 4. bindData gets this count as its last argument.
                    for (int size = queryData.size(); j < size && TextUtils.isEmpty(queryData.get(size - j - 1).one); j++) {
                    }
                    viewerView.bindData(yunguiData.code, queryData, theme, displayMetrics, j);
                    viewerView.drawGroupItem(yunguiData, i, theme.boardColumns + "");
                    pageLoaded[i] = true;
                }
                layouts[i] = layout;
            }
        }
    }

    //计算当前组的起始期号
    private ArrayList<IssueRecord> buildRows(SubGroup subGroup, int position) {

        // Scans every numeric option id in the chosen child's sections for the highest and lowest,
        // then reads a window of issues from SQLite ending near the highest. If no id is present
        // the maximum stays 0 and the minimum stays 99999.
        int curMaxIssue = 0;
        int curMinIssue = 99999;

        if (subGroup != null && subGroup.children != null) {
            ResultItem item = subGroup.children.get(position);
            ArrayList<ChartSection> sections = item.regularList;
            for (ChartSection section : sections) {
                ArrayList<OptionItem> numbers = section.items;
                for (OptionItem optionItem : numbers) {
                    if (!TextUtils.isEmpty(optionItem.id)) {
                        int num = Integer.parseInt(optionItem.id);
                        if (num > curMaxIssue) {
                            curMaxIssue = num;
                        }
                        if (num < curMinIssue) {
                            curMinIssue = num;
                        }
                    }
                }
            }
        }
        // Ids spanning 24010 to 24030 give 20 + 3 = 23 rows. Ids spanning 24010 to 24012 give 5,
        // raised to minRows 20. A span above 77 is cut to maxRows 80. With no ids, 0 - 99999 + 3
        // is negative and becomes 20.
        int rows = curMaxIssue - curMinIssue + 3;
        rows = Math.max(rows, minRows);
        rows = Math.min(rows, maxRows);
        int startIssue = curMaxIssue;
        // With no ids the window ends at the group's own code, which must then parse as an
        // integer.
        if (startIssue == 0) {
            startIssue = Integer.parseInt(subGroup.code);
        }
        String queryDataSql = String.format(getString(R.string.query_yungui_bg_1), startIssue, rows);
        ArrayList<IssueRecord> queryData = new ArrayList<IssueRecord>();
        Cursor cursorSelect = SqliteManager.getInstance().query(queryDataSql);
        if (cursorSelect != null) {
            if (cursorSelect.getCount() > 0) {
                cursorSelect.moveToFirst();
                do {
                    String cissue = cursorSelect.getString(cursorSelect.getColumnIndex("cissue"));
                    String issue = cursorSelect.getString(cursorSelect.getColumnIndex("issue"));
                    String one = cursorSelect.getString(cursorSelect.getColumnIndex("one"));
                    String two = cursorSelect.getString(cursorSelect.getColumnIndex("two"));
                    String three = cursorSelect.getString(cursorSelect.getColumnIndex("three"));
                    String four = cursorSelect.getString(cursorSelect.getColumnIndex("four"));
                    String five = cursorSelect.getString(cursorSelect.getColumnIndex("five"));
                    String sum = cursorSelect.getString(cursorSelect.getColumnIndex("sum"));
                    String pubtime = cursorSelect.getString(cursorSelect.getColumnIndex("pubtime"));
                    IssueRecord record = new IssueRecord(cissue, issue, sum, one, two, three, four, five, pubtime);
                    // Inserting each row at index 0 reverses the cursor order, so the list ends
                    // with the row read first from the query.
                    queryData.add(0, record);
                } while (cursorSelect.moveToNext());
            }
            cursorSelect.close();
        }
        fillEmptyCells(queryData, startIssue);
        return queryData;
    }

    /**
     * Appends rows after the last record until the issue number reaches startIssue + 4. The first
     * appended row carries the next issue from PlwRecordLoader; the others are blank. An empty
     * list gets no padding.
     */
    private void fillEmptyCells(ArrayList<IssueRecord> queryData, int startIssue) {
        if (queryData.size() <= 0) {
            return;
        }
        //在末尾补上下一期和空白行
        IssueRecord previousRecord = queryData.get(queryData.size() - 1);
        int issue = Integer.parseInt(previousRecord.issue);
        previousRecord.pubtime.substring(0, 10).split("-");
        // The last record has issue 24030 and startIssue is 24030, so i runs 1 to 4: one
        // next-issue row plus three blank rows. If the last issue were 24028, i would run 1 to 6.
        for (int i = 1; (issue + i) <= startIssue + 4; i++) {
            if (i == 1) {
                String nextIssue = PlwRecordLoader.getNextIssue();
                String nextIssueNumber = PlwRecordLoader.getNextIssueNumber();
                queryData.add(new IssueRecord(nextIssue, nextIssueNumber, "", "", "", "", "", "", ""));
            } else {
                queryData.add(new IssueRecord("", "", "", "", "", "", "", "", ""));
            }
        }
    }

    /**
     * Built once in onCreate from stored preferences; the result colours the header and is passed
     * to every page binding.
     */
    private BoardTheme buildThemeConfig() {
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
     * Requests a 300 by 300 QR image for a share link that carries the user's invite code, and
     * decodes the Base64 PNG data from result.qrcodeContent. It performs a blocking network call
     * and returns null on a non-200 code, a state other than "1", empty content or any exception.
     */
    private Bitmap fetchQrCode() {
        String url = String.format(Locale.getDefault(), "demoapp://yungui?type=%d", 2);
        UserBean currentUser = UserManager.getCurrentUser();
        String upk = currentUser != null ? currentUser.inviteCode : "";
        url = ShareUrls.buildShareUrl(url, upk, "yungui");
        Bitmap qr = null;
        try {
            JSONObject json = new JSONObject();
            json.put("upk", UserManager.getUserId());
            json.put("deviceType", "1");
            json.put("deviceId", DeviceUtils.getDeviceId(this));
            json.put("token", UserManager.getUserToken());
            json.put("content", url);
            json.put("height", "300");
            json.put("width", "300");
            JSONObject response = HttpClient.request(
                    ApiUrls.getQrcodeUrl(),
                    "POST", json);

            // The response nests a JSON string under "ret"; that string is parsed again and must
            // contain "state", or getString throws and the catch returns null.
            String code = JsonParseUtils.optString(response, "code", "{}");
            if ("200".equals(code)) {
                String ret = JsonParseUtils.optString(response, "ret", "{}");
                JSONObject jsonObject = new JSONObject(ret);

                String state = jsonObject.getString("state");
                if ("1".equals(state)) {
                    JSONObject data = jsonObject.getJSONObject("result");
                    String qrcodeContent = JsonParseUtils.optString(data, "qrcodeContent", "");
                    if (!StringUtils.isEmpty(qrcodeContent)) {
                        byte[] decode = Base64.decode(qrcodeContent, Base64.DEFAULT);
                        qr = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qr;
    }

    /**
     * Reads the group and start index from the intent, sets up the header and its buttons, and
     * only schedules loading; pages are built after the sync chain described on DetailHandler.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BarUtils.setTranslucentStatusBarDefault(this);
        setContentView(R.layout.yungui_detail);
        typeface = Typeface.createFromAsset(getAssets(), "font/huagui.ttf");
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // The intent is expected to carry extras with a Serializable SubGroup under "data" and
            // an int "index".
            yunguiData = (SubGroup) extras.getSerializable("data");
            currentIndex = extras.getInt("index");
        }
        theme = buildThemeConfig();
        final View topMenuAction = findViewById(R.id.top_menu_action);
        BarUtils.adjustViewForStatusBar(this, topMenuAction);
        topMenuAction.setBackgroundColor(theme.backgroundColor);
        View btnMenuLeft = findViewById(R.id.btnMenuLeft);
        btnMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.menu_title);
        tipsView = (TextView) findViewById(R.id.menu_title_tips);
        Button btnRight = (Button) findViewById(R.id.menu_right2);
        btnRight.setText(R.string.str_chazhao);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuList != null & menuPopup != null) {
                    menuPopup.showMenu();
                }
            }
        });
        inflater = LayoutInflater.from(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The 100 ms delay lets onCreate return before message 4 shows the progress dialog and
        // starts the sync.
        handler.sendEmptyMessageDelayed(4, 100);
        updateTitle(currentIndex);
        // Built here, after yunguiData is read, because initMenu fills the list from
        // yunguiData.children and stores menuList, which the right button checks.
        menuPopup = new MenuPopup(this, R.layout.yungui_detail_menu_more, findViewById(R.id.menu_right2));
    }

    /**
     * Records the pause time under this screen's label; onResume passes the same label to
     * showAdIfExpired.
     */
    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "浏览云规-ActYunguiDetail");
        super.onPause();
    }

    /**
     * The guide check runs on every resume, so it appears on return to the screen if it was never
     * dismissed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "浏览云规-ActYunguiDetail");
        showGuideIfNeeded();
    }

    /**
     * Hands out the prebuilt layouts instead of inflating pages; it is set only in message 1,
     * after layouts exists.
     */
    public class YunguiPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(View view, int pos, Object o) {
            ViewPager pager = (ViewPager) view;
            // Since getCount equals the children count, pos stays below layouts.length and the
            // modulo leaves it unchanged.
            pager.removeView(layouts[pos % layouts.length]);
        }

        /**
         * Zero pages when the group or its children are missing, which leaves the pager empty.
         */
        @Override
        public int getCount() {
            if (yunguiData == null) {
                return 0;
            }
            if (yunguiData.children == null) {
                return 0;
            }
            return yunguiData.children.size();
        }

        @Override
        public Object instantiateItem(View view, int pos) {
            ViewPager pager = (ViewPager) view;
            pager.addView(layouts[pos % layouts.length], 0);
            return layouts[pos % layouts.length];
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Updates the title, then checks member access, then binds the page if the background fill has
     * not reached it yet. The dialogs do not block the page from being shown or bound.
     */
    @Override
    public void onPageSelected(int position) {
        updateTitle(position);
        currentIndex = position;
        if (yunguiData != null && yunguiData.children != null) {
            // A member page that is not unlocked prompts login when signed out and a VIP upgrade
            // when signed in without VIP; a signed-in VIP user sees no dialog.
            if ("1".equals(yunguiData.children.get(position).member)) {

                if (!yunguiData.children.get(position).unlocked) {
                    if (!UserManager.isLoggedIn()) {
                        DialogUtils.showConfirmDialog(this,
                                R.string.dialog_tips,
                                R.string.str_not_login_tips,
                                R.string.dlg_btn_to_login,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openLoginPage();
                                    }
                                }, R.string.cancel, null);
                    } else if (!UserManager.isVip()) {
                        NoOpHooks.onVipTipsShown(this);
                        DialogUtils.showConfirmDialog(this,
                                R.string.dialog_tips,
                                R.string.str_zhinenggui_spc_be_vip_tips,
                                R.string.dlg_btn_to_be_vip,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openVipPage();
                                    }
                                }, R.string.cancel, null);
                    }
                }

            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Binding here covers a user who swipes to a page before fillPagesInBackground has
            // posted it; the posted task then finds pageLoaded set and skips.
            if (position < layouts.length) {
                if (!pageLoaded[position]) {
                    ViewingView viewerView = (ViewingView) layouts[position].findViewById(R.id.viewing_view);
                    viewerView.setContentLayerTypeface(typeface);
                    ArrayList<IssueRecord> queryData = buildRows(yunguiData, position);
                    //统计末尾未开奖的空行数
                    int j = 0;
                    for (int size = queryData.size(); j < size && TextUtils.isEmpty(queryData.get(size - j - 1).one); j++) {
                    }
                    viewerView.bindData(yunguiData.code, queryData, theme, displayMetrics, j);
                    viewerView.drawGroupItem(yunguiData, position, theme.boardColumns + "");
                    pageLoaded[position] = true;
                }
            }
        }
    }

    /**
     * Shows the child's name as the title and a one-based counter as the tip; position 2 of 12
     * children shows "3/12".
     */
    private void updateTitle(int position) {
        String currentPage = position + 1 + "/";
        if (yunguiData != null && yunguiData.children != null) {
            currentPage += yunguiData.children.size();
        }
        String title = "";
        if (yunguiData != null && yunguiData.children != null) {
            title = yunguiData.children.get(position).name;
        }
        titleView.setText(title);
        tipsView.setText(currentPage);
    }

    /**
     * Lists every child by name with a tag for member pages, and highlights the row matching
     * currentIndex.
     */
    class MenuAdapter extends BaseAdapter {
        private ArrayList<ResultItem> items = new ArrayList<>();
        private LayoutInflater inflater = LayoutInflater.from(ActYunguiDetail.this);

        @Override
        public ResultItem getItem(int position) {
            return items.get(position);
        }

        public void setItems(ArrayList<ResultItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.yungui_more_item, parent, false);
            }
            ResultItem item = getItem(position);
            TextView title = (TextView) convertView.findViewById(R.id.name);
            ImageView memberTag = (ImageView) convertView.findViewById(R.id.member_tag);
            title.setText(item.name);

            if ("1".equals(item.member)) {
                if (item.unlocked) {
                    memberTag.setImageResource(R.drawable.vip_0);
                } else {
                    memberTag.setImageResource(R.drawable.vip_0);
                }
                memberTag.setVisibility(View.VISIBLE);
            } else {
                memberTag.setVisibility(View.INVISIBLE);
            }

            // The highlight is read when a row is drawn, so it follows currentIndex as of the last
            // redraw of the list.
            if (currentIndex == position) {
                convertView.setBackgroundResource(R.drawable.yungui_item_selected);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_yungui_menu_item_selector);
            }

            // The position stored as tag is what menuItemClickListener reads back to choose the
            // page.
            convertView.setTag(position);
            convertView.setOnClickListener(menuItemClickListener);
            return convertView;
        }
    }

    /**
     * Jumps to the tapped page and closes the menu; tapping the current page only closes it.
     */
    private View.OnClickListener menuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (viewPager != null) {
                if (viewPager.getCurrentItem() != position) {
                    // setCurrentItem fires onPageSelected, which updates the title and
                    // currentIndex and runs the access checks and lazy binding.
                    viewPager.setCurrentItem(position);
                }
            }
            menuPopup.dismissMenu();
        }
    };

    /**
     * Wraps a full-height PopupWindow anchored under the right header button, with the list
     * sliding in when shown and sliding out when dismissed.
     */
    class MenuPopup {
        private PopupWindow popup;
        private LayoutInflater inflater;
        private View contentView;
        private int layoutId;
        private Context context;
        private View anchorView;

        public MenuPopup(Context context, int layoutId, View anchorView) {
            this.context = context;
            this.layoutId = layoutId;
            this.anchorView = anchorView;
            initMenu();
        }

        public void dismissMenu() {
            if (popup != null && popup.isShowing()) {
                popup.update();
                popup.dismiss();
            }
        }

        public void initMenu() {
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(layoutId, null);
            // Focusable with a background drawable, so an outside tap or Back dismisses it and
            // runs the slide-out listener.
            popup = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The popup is already gone when this runs; the list is hidden only when the
                    // slide-out animation ends, so the next showMenu must set it visible again.
                    Animation animation = AnimationUtils.loadAnimation(ActYunguiDetail.this, R.anim.huagui_slide_out_from_right);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (menuList != null) {
                                menuList.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (menuList != null) {
                        menuList.startAnimation(animation);
                    }
                }
            });
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            // Stored in the activity field, which the right button checks before opening the menu.
            ActYunguiDetail.this.menuList = (ListView) contentView.findViewById(R.id.lv);
            MenuAdapter adapter = new MenuAdapter();
            if (yunguiData != null) {
                adapter.setItems(yunguiData.children);
            }
            ActYunguiDetail.this.menuList.setAdapter(adapter);
            contentView.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }

        /**
         * Calls made while the popup is showing are ignored; otherwise it shows, makes the list
         * visible and plays the slide-in.
         */
        public void showMenu() {
            if (!popup.isShowing()) {
                popup.showAsDropDown(anchorView, 0, 0);
                popup.update();
                menuList.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(ActYunguiDetail.this, R.anim.huagui_slide_in_from_right);
                menuList.startAnimation(animation);
            }
        }
    }

    /**
     * Static with a weak reference so queued messages do not hold a finished activity; messages
     * arriving after it is collected are dropped.
     */
    private static class DetailHandler extends Handler {
        WeakReference<ActYunguiDetail> detailRef;

        DetailHandler(ActYunguiDetail activity) {
            this.detailRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActYunguiDetail act = detailRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                // Sent when the sync ends; builds the layouts on a pool thread.
                case 0:
                    act.loadDataAsync();
                    break;
                // Sent after loadLayouts, so layouts and pageLoaded exist before the listener and
                // adapter that index them are attached.
                case 1:
                    act.viewPager.setOnPageChangeListener(act);
                    act.viewPager.setAdapter(act.new YunguiPagerAdapter());
                    act.viewPager.setCurrentItem(act.currentIndex);
                    act.fillPagesInBackground();
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                // First step, scheduled from onCreate: show progress and start the server sync.
                case 4:
                    LoadingDialogUtils.showProgressDialogById(act, R.string.progress_title, R.string.progress_message);
                    act.startSync();
                    break;
            }
        }
    }

    /**
     * Builds the rows of every page not yet loaded on a pool thread and binds them on the main
     * thread; the current page and its neighbours were already bound in loadLayouts.
     */
    public void fillPagesInBackground() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                for (int i = 0; i < layouts.length; i++) {
                    if (pageLoaded[i]) {
                        continue;
                    }
                    final int page = i;
                    final ArrayList<IssueRecord> queryData = buildRows(yunguiData, i);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread because onPageSelected may have
                            // bound this page after the rows were built but before this task ran.
                            if (pageLoaded[page]) {
                                return;
                            }
                            ViewingView viewerView = (ViewingView) layouts[page].findViewById(R.id.viewing_view);
                            viewerView.setContentLayerTypeface(typeface);
                            //统计末尾未开奖的空行数
                            int j = 0;
                            for (int size = queryData.size(); j < size && TextUtils.isEmpty(queryData.get(size - j - 1).one); j++) {
                            }
                            viewerView.bindData(yunguiData.code, queryData, theme, displayMetrics, j);
                            viewerView.drawGroupItem(yunguiData, page, theme.boardColumns + "");
                            pageLoaded[page] = true;
                        }
                    });
                }
            }
        });
    }

    //同步彩种数据
    protected void syncNumbersFromServer() {
        // Runs on a pool thread. It fetches records newer than the local marker, upserts them by
        // cissue, and sends message 0 so loading continues when the sync fails as well.
        SqliteManager db = SqliteManager.getInstance();
        try {
            // The time column of the row with the numerically highest cissue serves as the
            // incremental marker; an empty table sends "0".
            String maxTime = db.queryString("table_numberdomain", "time", "order by cast(cissue  as DECIMAL) desc");
            if (maxTime == null || maxTime.equals("")) {
                maxTime = "0";
            }
            JSONObject json = new JSONObject();
            json.put("upk", UserManager.getUserId());
            json.put("deviceType", "1");
            json.put("deviceId", DeviceUtils.getDeviceId(this));
            json.put("token", UserManager.getUserToken());
            json.put("time", maxTime);
            JSONObject object = HttpClient.request(
                    ApiUrls.getNumUrl(),
                    "POST", json);
            //数据在返回请求成功后，进入数据库insert或者update
            if ("200".equals(JsonParseUtils.optString(object, "code", "-1"))) {
                String ret = JsonParseUtils.optString(object, "ret", "{}");
                JSONObject jsonObject = new JSONObject(ret);
                String state = JsonParseUtils.optString(jsonObject, "state", "0");
                if ("1".equals(state)) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    if (data != null) {
                        for (
                                int i = 0, len = data.length();
                                i < len;
                                i++) {
                            jsonObject = data.getJSONObject(i);
                            String countryIssue = jsonObject.getString("countryIssue");
                            String qihao = jsonObject.getString("issue");
                            String sum = jsonObject.getString("sum");
                            String num = jsonObject.getString("num");
                            long pubTime = jsonObject.getLong("pubtime");
                            String timeStr = jsonObject.getLong("time") + "";
                            String kaijiangstate = jsonObject.get("state").toString();

                            // Double quotes inside the issue are doubled so the value stays one
                            // SQL string literal in the where clause.
                            int count = db.queryCount("table_numberdomain", "where cissue=\"" + countryIssue.replace("\"", "\"\"") + "\"");

                            if (count > 0) {
                                ContentValues values = new ContentValues();
                                values.put("issue", qihao);
                                values.put("sum", sum);
                                // num holds the five drawn digits as one string, stored one
                                // character per column; a num shorter than five characters throws,
                                // which ends the loop at that record and reaches the catch.
                                values.put("one", num.substring(0, 1));
                                values.put("two", num.substring(1, 2));
                                values.put("three", num.substring(2, 3));
                                values.put("four", num.substring(3, 4));
                                values.put("five", num.substring(4, 5));
                                values.put("pubtime", DateUtils.formatMillis(pubTime, "yyyy-MM-dd"));
                                values.put("time", timeStr);
                                values.put("state", kaijiangstate);
                                db.update("table_numberdomain", values, "cissue=?", new String[]{countryIssue});
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("cissue", countryIssue);
                                values.put("issue", qihao);
                                values.put("sum", sum);
                                values.put("one", num.substring(0, 1));
                                values.put("two", num.substring(1, 2));
                                values.put("three", num.substring(2, 3));
                                values.put("four", num.substring(3, 4));
                                values.put("five", num.substring(4, 5));
                                values.put("pubtime", DateUtils.formatMillis(pubTime, "yyyy-MM-dd"));
                                values.put("time", timeStr);
                                values.put("state", kaijiangstate);
                                db.insert("table_numberdomain", values);
                            }
                        }
                        // Sent only after all records are written, so the layouts read the updated
                        // table.
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            } else {
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse, network or database error still sends message 0, so pages are built from
            // whatever is already stored.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Building the layouts off the main thread keeps the progress dialog responsive; message 1
     * then finishes the setup on the main thread.
     */
    protected void loadDataAsync() {
        ThreadPoolUtils.execute(new Runnable() {
            public void run() {
                loadLayouts();
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * The flag is set inside the task, so it is true only while the sync itself runs.
     */
    protected void startSync() {
        if (!syncing) {

            ThreadPoolUtils.execute(new Runnable() {
                public void run() {
                    syncing = true;
                    syncNumbersFromServer();
                    syncing = false;
                }
            });
        }
    }

    /**
     * Starts the QR share for page pos; the fetch and render happen in QrShareTask.
     */
    protected void shareQrCode(int pos) {
        new QrShareTask().execute(pos);
    }

    /**
     * Fetches the QR code and renders the page view with it into one bitmap in the background,
     * then opens the share picker on the main thread.
     */
    class QrShareTask extends AsyncTask<Integer, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Integer... integers) {
            Bitmap result = null;
            try {
                Bitmap bitmap = fetchQrCode();
                // Renders from the prebuilt layout for that page; an error during fetch or render
                // leaves result null.
                ViewingView viewerView = (ViewingView) layouts[(integers[0]) % layouts.length].findViewById(R.id.viewing_view);
                result = viewerView.renderToBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The picker opens even when doInBackground returned null, with that null bitmap
            // handed to prepareBitmap.
            shareDialog = new ShareHelper(ActYunguiDetail.this);
            shareDialog.prepareBitmap(ActYunguiDetail.this, bitmap, null);
            shareDialog.showChannelPicker();
        }
    }

    /**
     * Runs the VIP hooks with this screen's label and asks for level "1"; the result comes back
     * through onActivityResult with requestVipCode.
     */
    private void openVipPage() {
        NoOpHooks.onOpenVipClick(this);
        NoOpHooks.onOpenVipFrom(ActYunguiDetail.this, "云规详情", "1");
        com.drasatro.plw.biz.NoOpHooks.onOpenVipStart(this);
        Intent intent = new Intent();
        intent.setClass(this, ActVip.class);
        intent.putExtra("targetLevel", "1");
        startActivityForResult(intent, requestVipCode);
    }

    /**
     * Started for a result so a completed login closes this screen through onActivityResult.
     */
    private void openLoginPage() {
        Intent intent = new Intent();
        intent.setClass(this, ActLogin.class);
        startActivityForResult(intent, requestLoginCode);
    }

    /**
     * After a successful VIP purchase or login, this screen closes with RESULT_OK instead of
     * refreshing, so the caller can act on the new access state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == requestVipCode || requestCode == requestLoginCode) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
