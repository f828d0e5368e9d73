package com.drasatro.plw.act;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.filter.biz.suoshui.HeshuFilterPanel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class ActSuoshui extends BaseActivity {


    /**
     * The selected strategy. The popup, the panels and the digit handlers all read it, and popup
     * selections replace it.
     */
    public SuoshuiStrategy current;
    HeshuFilterPanel suoshuiService;
    private HashSet<Integer> selectedNums;
    View erdingTab = null;
    View daoOptionView = null;
    View duishuPanel = null;
    private int[][] gridCache = null;
    class BetOption {


        /**
         * first is passed to getOrCreateItem on selection. display is the row text. type, count
         * and kind are compared with current.type, subtype1 and subtype2 to mark the selected row.
         */
        String type, first, display;
        int count = 0;
        int kind = 0;
    }
    int defaultTextColor;
    int mainBaseColor;
    class PositionPopup extends BasePopup {
        private ListView listView;
        private ArrayList<BetOption> erdingItems, sanDingItems;
        private OptionAdapter erdingAdapter, sanDingAdapter;

        /**
         * context and layoutRes must be assigned before setup(), which inflates from them.
         */
        public PositionPopup(Context context, int layoutResID, View anchor) {
            this.context = context;
            this.layoutRes = layoutResID;
            this.anchor = anchor;
            setup();
        }

        private ArrayList<BetOption> buildErdingItems() {

            ArrayList<BetOption> result = new ArrayList<>();

            // In every entry, kind is the sum of 8, 4, 2 and 1 for the letters A, B, C and D shown
            // in display. For example, "A X X D" gives 8 + 1 = 9 and "X B C X" gives 4 + 2 = 6.
            // The four-position choice uses 15. Keep kind and display in step when editing.
            BetOption betOption1 = new BetOption();
            betOption1.type = "DING";
            betOption1.count = 2;
            betOption1.kind = 9;
            betOption1.first = "二定 头尾";
            betOption1.display = "A X X D";
            result.add(betOption1);

            BetOption betOption2 = new BetOption();
            betOption2.type = "DING";
            betOption2.count = 2;
            betOption2.kind = 6;
            betOption2.first = "二定 中肚";
            betOption2.display = "X B C X";
            result.add(betOption2);

            BetOption betOption3 = new BetOption();
            betOption3.type = "DING";
            betOption3.count = 2;
            betOption3.kind = 12;
            betOption3.first = "二定 ABXX";
            betOption3.display = "A B X X";
            result.add(betOption3);

            BetOption betOption4 = new BetOption();
            betOption4.type = "DING";
            betOption4.count = 2;
            betOption4.kind = 10;
            betOption4.first = "二定 AXCX";
            betOption4.display = "A X C X";
            result.add(betOption4);

            BetOption betOption5 = new BetOption();
            betOption5.type = "DING";
            betOption5.count = 2;
            betOption5.kind = 5;
            betOption5.first = "二定 XBXD";
            betOption5.display = "X B X D";
            result.add(betOption5);

            BetOption betOption6 = new BetOption();
            betOption6.type = "DING";
            betOption6.count = 2;
            betOption6.kind = 3;
            betOption6.first = "二定 XXCD";
            betOption6.display = "X X C D";
            result.add(betOption6);

            return result;
        }

        private ArrayList<BetOption> buildSanDingItems() {

            ArrayList<BetOption> result = new ArrayList<>();

            BetOption betOption1 = new BetOption();
            betOption1.type = "DING";
            betOption1.count = 3;
            betOption1.kind = 14;
            betOption1.first = "三定 ABCX";
            betOption1.display = "A B C X";
            result.add(betOption1);

            BetOption betOption2 = new BetOption();
            betOption2.type = "DING";
            betOption2.count = 3;
            betOption2.kind = 13;
            betOption2.first = "三定 ABXD";
            betOption2.display = "A B X D";
            result.add(betOption2);

            BetOption betOption3 = new BetOption();
            betOption3.type = "DING";
            betOption3.count = 3;
            betOption3.kind = 11;
            betOption3.first = "三定 AXCD";
            betOption3.display = "A X C D";
            result.add(betOption3);

            BetOption betOption4 = new BetOption();
            betOption4.type = "DING";
            betOption4.count = 3;
            betOption4.kind = 7;
            betOption4.first = "三定 XBCD";
            betOption4.display = "X B C D";
            result.add(betOption4);

            return result;
        }

        @Override
        public void setup() {
            // super.setup() must run first because it inflates contentView, which every lookup
            // below depends on.
            super.setup();
            listView = (ListView) contentView.findViewById(R.id.lv);
            erdingItems = buildErdingItems();
            sanDingItems = buildSanDingItems();

            erdingAdapter = new OptionAdapter(erdingItems);
            sanDingAdapter = new OptionAdapter(sanDingItems);


            contentView.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });
            contentView.findViewById(R.id.ding_erding).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView tv2 = (TextView) contentView.findViewById(R.id.ding_erding_tv);
                    TextView tv3 = (TextView) contentView.findViewById(R.id.ding_sanding_tv);
                    TextView tv4 = (TextView) contentView.findViewById(R.id.ding_siding_tv);

                    // next2 marks the active tab's arrow and next the inactive one. Only the two-
                    // and three-position tabs carry an arrow.
                    tv2.setTextColor(mainBaseColor);
                    tv2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next2, 0);
                    tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    tv3.setTextColor(defaultTextColor);
                    tv4.setTextColor(defaultTextColor);
                    listView.setAdapter(erdingAdapter);

                }

            });

            contentView.findViewById(R.id.ding_sanding).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView tv2 = (TextView) contentView.findViewById(R.id.ding_erding_tv);
                    TextView tv3 = (TextView) contentView.findViewById(R.id.ding_sanding_tv);
                    TextView tv4 = (TextView) contentView.findViewById(R.id.ding_siding_tv);

                    tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next2, 0);
                    tv2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    tv3.setTextColor(mainBaseColor);
                    tv2.setTextColor(defaultTextColor);
                    tv4.setTextColor(defaultTextColor);
                    listView.setAdapter(sanDingAdapter);

                }
            });

            contentView.findViewById(R.id.ding_siding).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView tv2 = (TextView) contentView.findViewById(R.id.ding_erding_tv);
                    TextView tv3 = (TextView) contentView.findViewById(R.id.ding_sanding_tv);
                    TextView tv4 = (TextView) contentView.findViewById(R.id.ding_siding_tv);

                    tv2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    tv4.setTextColor(mainBaseColor);
                    tv2.setTextColor(defaultTextColor);
                    tv3.setTextColor(defaultTextColor);
                    listView.setAdapter(null);

                    // The four-position choice has no sub-list. It clears the list, sets the
                    // strategy straight away and closes the popup, unlike the other two tabs,
                    // which only swap the adapter.
                    current = getOrCreateItem("DING", 4, 15, "四定");

                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });


            // Reads current.type while the popup is being built, so current must be non-null
            // before a PositionPopup is constructed. Only the DING strategy gets an initial
            // highlight, and its list is chosen by subtype1 (2, 3 or 4 positions).
            if ("DING".equals(current.type)) {
                int subtype1 = current.subtype1;
                if (2 == subtype1) {
                    ((TextView) this.contentView.findViewById(R.id.ding_erding_tv)).setTextColor(mainBaseColor);
                    listView.setAdapter(erdingAdapter);
                } else if (3 == subtype1) {
                    ((TextView) this.contentView.findViewById(R.id.ding_sanding_tv)).setTextColor(mainBaseColor);
                    listView.setAdapter(sanDingAdapter);
                } else if (4 == subtype1) {
                    ((TextView) this.contentView.findViewById(R.id.ding_siding_tv)).setTextColor(mainBaseColor);
                }
            }

        }

        class OptionAdapter extends BaseAdapter {

            private ArrayList<BetOption> items;

            OptionAdapter(ArrayList<BetOption> items) {
                super();
                this.items = items;
            }

            @Override
            public BetOption getItem(int position) {

                // Returns null for a position past the end instead of throwing.
                if (items != null && position < items.size()) {
                    return items.get(position);
                }

                return null;
            }

            @Override
            public int getCount() {

                if (items == null) {
                    return 0;
                }

                return items.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.suoshui_dingwei_item_sec, parent, false);
                }
                BetOption betOption = items.get(position);
                TextView tv = (TextView) convertView.findViewById(R.id.item);
                tv.setText(betOption.display);

                // Rows are recycled through convertView, so every branch must set a colour.
                // Otherwise a reused row keeps the highlight of the option it last showed.
                if (betOption.type.equals(current.type)) {
                    if (betOption.count == current.subtype1 && betOption.kind == current.subtype2) {
                        tv.setTextColor(mainBaseColor);
                    } else {
                        tv.setTextColor(defaultTextColor);
                    }
                } else {
                    tv.setTextColor(defaultTextColor);
                }

                // The click handler reads the option from the tag rather than capturing position,
                // so a recycled row always acts on the option it currently shows.
                convertView.setTag(betOption);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BetOption betOption2 = (BetOption) v.getTag();

                        // The new strategy replaces current, and message 2 is sent only after the
                        // popup is dismissed.
                        current = getOrCreateItem(betOption2.type, betOption2.count, betOption2.kind, betOption2.first);
                        dismiss();
                        uiHandler.sendEmptyMessage(2);
                    }

                });
                return convertView;
            }
        }

    }

    class BetPanel {
        ViewGroup container;
        private BasePanel currentPanel;
        private DingPanel dingPanel;
        private XianPanel xianPanel;
        private DaoPanel daoPanel;
        private HePanel hePanel;
        /**
         * Each panel inflates its layout and refreshes from current in its own constructor, so
         * current must be set before a BetPanel is created.
         */
        public BetPanel(ViewGroup view) {
            super();
            this.container = view;
            dingPanel = new DingPanel(view);
            xianPanel = new XianPanel(view);
            daoPanel = new DaoPanel(view);
            hePanel = new HePanel(view);
        }
        /**
         * When the type is unchanged, the attached panel is refreshed in place and the container
         * is not rebuilt. Only a type change swaps the child view.
         */
        public void showPanelFor(SuoshuiStrategy lcl) {
            if(currentPanel != null && currentPanel.type.equals(lcl.type)){
                currentPanel.refresh(lcl);
            }else{
                if ("DING".equals(lcl.type)) {
                    currentPanel = dingPanel;
                } else if ("XIAN".equals(lcl.type)) {
                    currentPanel = xianPanel;
                } else if ("DAO".equals(lcl.type)) {
                    currentPanel = daoPanel;
                } else if ("HE".equals(lcl.type)) {
                    currentPanel = hePanel;
                }
                if (currentPanel != null) {
                    currentPanel.refresh(lcl);
                    // Clearing the container first detaches the previous panel's root. Android
                    // throws if addView is given a view that already has a parent.
                    container.removeAllViews();
                    container.addView(currentPanel.rootView);
                }
            }
        }

        public void refresh() {
            if (currentPanel != null) {
                currentPanel.refresh(current);
            }
        }

        public void applyPositions() {
            dingPanel.setMissCounts(gridCache);
        }

    }

    HashMap<String, SuoshuiStrategy> beanMap;

    class DaoPanel extends BasePanel {
        View posA;
        protected LayoutInflater inflater;

        DaoPanel(ViewGroup container) {
            super();
            type = "DAO";
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // numClickListener is a field initialiser. It is assigned right after super(), before
            // this line, so it is ready when the constructor's refresh binds the digit buttons.
            initViews(container, current);
        }

        private void initViews(ViewGroup container, SuoshuiStrategy xiandata) {
            rootView = inflater.inflate(R.layout.suoshui_dao_content, container, false);

            rootView.findViewById(R.id.suoshui_filter_btn_chongshu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChongshuFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_heshu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    suoshuiService.showFilterDialog(ActSuoshui.this, selectedNums, current, uiHandler);
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_jiou).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showJiouFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_daxiao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDaxiaoFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_xiongdi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showXiongdiFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_duishu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDuishuFilter();
                }
            });
            posA = rootView.findViewById(R.id.pos_A);
            refresh(xiandata);
        }

        private void bindDaoNumbers(ArrayList<Integer> selectNumbers,
                                    View view) {

            View[] numberButtons = {
                    view.findViewById(R.id.num0), view.findViewById(R.id.num1), view.findViewById(R.id.num2),
                    view.findViewById(R.id.num3), view.findViewById(R.id.num4), view.findViewById(R.id.num5),
                    view.findViewById(R.id.num6), view.findViewById(R.id.num7), view.findViewById(R.id.num8),
                    view.findViewById(R.id.num9)
            };

            for (int i = 0; i <= 9; i++) {
                numberButtons[i].setTag(i);
                numberButtons[i].setOnClickListener(numClickListener);
            }
        }

        // Appends the tapped digit to the sorted list, at most 10 entries
        private View.OnClickListener numClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Integer index = (Integer) view.getTag();
                // quandao is an ArrayList, so the same digit can be added more than once. Each tap
                // counts toward the limit of 10.
                if (current.quandao.size() < 10) {
                    // This writes to current, not to the strategy passed to the last refresh.
                    current.quandao.add(index);
                    Collections.sort(current.quandao);
                    uiHandler.sendEmptyMessage(71);
                } else {
                    ToastUtils.showToast(ActSuoshui.this, (R.string.str_dao_num_not_more_than_10));
                }

            }

        };

        @Override
        public void refresh(SuoshuiStrategy lcl) {
            super.refresh(lcl);

            TextView selectedNums1 = (TextView) findViewById(R.id.selected_nums);
            TextView totalCount1 = (TextView) findViewById(R.id.total_count);

            selectedNums1.setTextColor(getResources().getColor(R.color.main_base_v7));
            totalCount1.setTextColor(getResources().getColor(lcl.count > 0 ? R.color.main_base_v7 : R.color.text_color_level_2));

            // The text colours above are applied on every refresh. The digit buttons are bound
            // only when the strategy belongs to this panel.
            if(!type.equals(lcl.type)){
                return;
            }else{
                bindDaoNumbers(lcl.quandao, posA);
            }


        }
    }

    class HePanel extends BasePanel  {
        View posA;
        protected LayoutInflater inflater;

        HePanel(ViewGroup container) {
            super();
            type = "HE";
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            initViews(container, current);
        }

        private void initViews(ViewGroup container, SuoshuiStrategy xiandata) {
            rootView = inflater.inflate(R.layout.suoshui_he_content, container, false);


            rootView.findViewById(R.id.suoshui_filter_btn_chongshu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChongshuFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_heshu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    suoshuiService.showFilterDialog(ActSuoshui.this, selectedNums, current, uiHandler);
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_jiou).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showJiouFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_daxiao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDaxiaoFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_xiongdi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showXiongdiFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_duishu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDuishuFilter();
                }
            });

            posA = rootView.findViewById(R.id.pos_A);

            refresh(xiandata);
        }

        private void bindNumberButtosn(View view,
                                       HashSet<Integer> selectNumbers) {

            View[] numberButtons = {
                    view.findViewById(R.id.num0), view.findViewById(R.id.num1), view.findViewById(R.id.num2),
                    view.findViewById(R.id.num3), view.findViewById(R.id.num4), view.findViewById(R.id.num5),
                    view.findViewById(R.id.num6), view.findViewById(R.id.num7), view.findViewById(R.id.num8),
                    view.findViewById(R.id.num9)
            };

            for (int i = 0; i <= 9; i++) {

                // A null set leaves every button unselected.
                if (selectNumbers != null && selectNumbers.contains(i)) {
                    numberButtons[i].setSelected(true);
                } else {
                    numberButtons[i].setSelected(false);
                }
                // The set is stored under a keyed tag and the digit under the plain tag, so the
                // two do not overwrite each other. A click toggles membership in that same set
                // (lcl.num1) directly.
                numberButtons[i].setTag(R.id.tag_data_first, selectNumbers);
                numberButtons[i].setTag(i);
                numberButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashSet<Integer> ll2 = (HashSet<Integer>) view.getTag(R.id.tag_data_first);
                        Integer index = (Integer) view.getTag();
                        if (ll2.contains(index)) {
                            ll2.remove(index);
                            view.setSelected(false);
                        } else {
                            ll2.add(index);
                            view.setSelected(true);
                        }
                        // Sent after every toggle, the same message the Dao panel sends on a digit
                        // tap.
                        uiHandler.sendEmptyMessage(71);
                    }
                });
            }
        }

        @Override
        public void refresh(SuoshuiStrategy lcl) {
            super.refresh(lcl);

            TextView selectedNums1 = (TextView) findViewById(R.id.selected_nums);
            TextView totalCount1 = (TextView) findViewById(R.id.total_count);

            selectedNums1.setTextColor(getResources().getColor(R.color.text_color_level_2));
            totalCount1.setTextColor(getResources().getColor(lcl.count > 0 ? R.color.main_base_v7 : R.color.text_color_level_2));

            // Only a HE strategy rebinds the buttons. Any other type keeps the colour changes and
            // returns.
            if(!type.equals(lcl.type)){
                return;
            }else{
                bindNumberButtosn(posA, lcl.num1);
            }


        }
    }

    /**
     * Holds a PopupWindow built by setup(). Subclasses set context, layoutRes and anchor before
     * calling setup(), and show() and isShowing() need setup() to have run.
     */
    class BasePopup {
        protected Context context;

        protected LayoutInflater inflater;
        protected PopupWindow popupWindow;
        protected View contentView;
        protected View anchor;

        protected int layoutRes;

        public void dismiss() {
            // Checked for null, so calling this before setup() or on a closed popup does nothing.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        public void setup() {
            // The order matters: the inflater is needed to build contentView, and contentView is
            // needed to create the window.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(layoutRes, null);
            // The constructor passes focusable true, but setFocusable(false) below overrides it.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            // On older platform versions, setOutsideTouchable only dismisses on outside taps when
            // a background drawable is set.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Runs on every dismissal, including outside taps, so button highlights follow
                    // whatever current now holds.
                    refreshButtonHighlights();

                }
            });

        }

        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        public void show() {

            // The check avoids showing the window twice. The offset of 1 places it one pixel below
            // the anchor.
            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(anchor, 0, 1);

                popupWindow.update();
            }

        }
    }
}
