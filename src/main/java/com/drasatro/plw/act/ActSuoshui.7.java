package com.drasatro.plw.act;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.drasatro.filter.biz.suoshui.HeshuFilterPanel;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.plw.R;
import java.util.ArrayList;
import java.util.HashMap;

public class ActSuoshui extends BaseActivity {
    HeshuFilterPanel suoshuiService;
    HashMap<String, SuoshuiStrategy> beanMap;
    public SuoshuiStrategy current;
    int mainBaseColor, defaultTextColor;
    View erdingTab = null;
    View daoOptionView = null;
    View duishuPanel = null;

    private int[][] gridCache = null;

    class DingSubPage extends BasePopup {
        private ArrayList<BetOption> erdingItems;
        private ArrayList<BetOption> sandingItems;
        private OptionAdapter erdingAdapter;
        private OptionAdapter sandingAdapter;
        private ListView listView;

        /**
         * Two-position options, each with exactly two bits set in kind. List order here is the
         * order the rows appear on screen.
         */
        private ArrayList<BetOption> buildErdingItems() {
            ArrayList<BetOption> items = new ArrayList<>();

            BetOption a1b2 = new BetOption();
            a1b2.type = "DAO";
            a1b2.count = 2;
            // kind is a four-bit position mask with A=8, B=4, C=2 and D=1, where X marks a free
            // position. For example, "A X X D" is 8+1=9 and "X B C X" is 4+2=6. count always
            // equals the number of set bits.
            a1b2.kind = 9;
            a1b2.first = "全倒 二定 头尾";
            a1b2.display = "A X X D";
            items.add(a1b2);

            BetOption a1b3 = new BetOption();
            a1b3.type = "DAO";
            a1b3.count = 2;
            a1b3.kind = 6;
            a1b3.first = "全倒 二定 中肚";
            a1b3.display = "X B C X";
            items.add(a1b3);

            BetOption a1c2 = new BetOption();
            a1c2.type = "DAO";
            a1c2.count = 2;
            a1c2.kind = 12;
            a1c2.first = "全倒 二定 ABXX";
            a1c2.display = "A B X X";
            items.add(a1c2);

            BetOption b1c2 = new BetOption();
            b1c2.type = "DAO";
            b1c2.count = 2;
            b1c2.kind = 10;
            b1c2.first = "全倒 二定 AXCX";
            b1c2.display = "A X C X";
            items.add(b1c2);

            BetOption b1b2 = new BetOption();
            b1b2.type = "DAO";
            b1b2.count = 2;
            b1b2.kind = 5;
            b1b2.first = "全倒 二定 XBXD";
            b1b2.display = "X B X D";
            items.add(b1b2);

            BetOption c1c2 = new BetOption();
            c1c2.type = "DAO";
            c1c2.count = 2;
            c1c2.kind = 3;
            c1c2.first = "全倒 二定 XXCD";
            c1c2.display = "X X C D";
            items.add(c1c2);

            return items;
        }

        /**
         * Three-position options each have three bits set, so "A B X D" is 8+4+1=13. The all-four
         * mask 15 is not listed here because the siding tab picks it directly.
         */
        private ArrayList<BetOption> buildSandingItems() {
            ArrayList<BetOption> items = new ArrayList<>();

// 三定选项
            BetOption ab_c1d1 = new BetOption();
            ab_c1d1.type = "DAO";
            ab_c1d1.count = 3;
            ab_c1d1.kind = 14;
            ab_c1d1.first = "全倒 三定 ABCX";
            ab_c1d1.display = "A B C X";
            items.add(ab_c1d1);

            BetOption ab_d1 = new BetOption();
            ab_d1.type = "DAO";
            ab_d1.count = 3;
            ab_d1.kind = 13;
            ab_d1.first = "全倒 三定 ABXD";
            ab_d1.display = "A B X D";
            items.add(ab_d1);

            BetOption a_cd = new BetOption();
            a_cd.type = "DAO";
            a_cd.count = 3;
            a_cd.kind = 11;
            a_cd.first = "全倒 三定 AXCD";
            a_cd.display = "A X C D";
            items.add(a_cd);

            BetOption bcd = new BetOption();
            bcd.type = "DAO";
            bcd.count = 3;
            bcd.kind = 7;
            bcd.first = "全倒 三定 XBCD";
            bcd.display = "X B C D";
            items.add(bcd);

            return items;
        }

        class OptionAdapter extends BaseAdapter {
            private ArrayList<BetOption> items;

            OptionAdapter(ArrayList<BetOption> items) {
                this.items = items;
            }

            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public BetOption getItem(int position) {
                // Returns null when there is no list or the position is past the end.
                return items != null && position < items.size() ? items.get(position) : null;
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

                // Rows are recycled, so text, colour, tag and listener are all reset for every
                // position, not only when a new view is inflated.
                BetOption item = items.get(position);
                TextView tv = (TextView) convertView.findViewById(R.id.item);
                tv.setText(item.display);

                // 处理高亮
                if(item.type.equals(current.type) && item.count == current.count  && item.kind == current.kind) {
                    // A row is highlighted only when type, count and kind all equal current's.
                    // current and item.type must be non-null here. Both branches set a colour
                    // because a recycled row keeps the previous row's colour.
                    tv.setTextColor(mainBaseColor);
                } else {
                    tv.setTextColor(defaultTextColor);
                }

                // The item rides on the tag and is read back in onClick. That way a recycled row
                // reports the item it shows now, not the one it was inflated for.
                convertView.setTag(item);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BetOption selectedItem = (BetOption) v.getTag();

                        // current is replaced before the message is queued, so whatever handles
                        // message 2 reads the new choice.
                        current = getOrCreateItem(selectedItem.type, selectedItem.count, selectedItem.kind, selectedItem.first);

                        dismiss();

                        // sendEmptyMessage only queues the message. The handler runs after this
                        // click returns, once dismiss() has already been called.
                        uiHandler.sendEmptyMessage(2);
                    }
                });

                return convertView;
            }
        }

        /**
         * setup() is called last so that context, layoutRes and anchor are already assigned when
         * it runs.
         */
        public DingSubPage(Context c, int layoutId, View anchor) {
            super();
            this.context = c;
            this.layoutRes = layoutId;
            this.anchor = anchor;
            setup();
        }

        /**
         * 初始化子页
         * 如果有需要初始化、配置的，在此处进行操作
         */
        @Override
        public void setup() {
            // Kept first, because every lookup below reads contentView.
            super.setup();
            contentView.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // 获取ListView
            listView = (ListView) contentView.findViewById(R.id.lv);

            // 准备数据
            erdingItems = buildErdingItems();
            sandingItems = buildSandingItems();

            // 创建适配器
            erdingAdapter = new OptionAdapter(erdingItems);
            sandingAdapter = new OptionAdapter(sandingItems);

            // 二定、三定、四定 切换
            contentView.findViewById(R.id.ding_erding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView erding_tv = (TextView) contentView.findViewById(R.id.ding_erding_tv);
                    TextView sanding_tv = (TextView) contentView.findViewById(R.id.ding_sanding_tv);
                    TextView siding_tv = (TextView) contentView.findViewById(R.id.ding_siding_tv);

                    // The active tab gets the main colour and the next2 arrow, and the other tabs
                    // are reset, so only one tab looks selected.
                    erding_tv.setTextColor(mainBaseColor);
                    erding_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next2, 0);
                    sanding_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    sanding_tv.setTextColor(defaultTextColor);
                    siding_tv.setTextColor(defaultTextColor);

                    listView.setAdapter(erdingAdapter);
                }
            });

            contentView.findViewById(R.id.ding_sanding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView erding_tv = (TextView) contentView.findViewById(R.id.ding_erding_tv);
                    TextView sanding_tv = (TextView) contentView.findViewById(R.id.ding_sanding_tv);
                    TextView siding_tv = (TextView) contentView.findViewById(R.id.ding_siding_tv);

                    sanding_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next2, 0);
                    erding_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    sanding_tv.setTextColor(mainBaseColor);
                    erding_tv.setTextColor(defaultTextColor);
                    siding_tv.setTextColor(defaultTextColor);

                    listView.setAdapter(sandingAdapter);
                }
            });

            contentView.findViewById(R.id.ding_siding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView erding_tv = (TextView) contentView.findViewById(R.id.ding_erding_tv);
                    TextView sanding_tv = (TextView) contentView.findViewById(R.id.ding_sanding_tv);
                    TextView siding_tv = (TextView) contentView.findViewById(R.id.ding_siding_tv);

                    erding_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    sanding_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    siding_tv.setTextColor(mainBaseColor);
                    erding_tv.setTextColor(defaultTextColor);
                    sanding_tv.setTextColor(defaultTextColor);

                    // The four-position choice has a single option (all bits set, kind 15). So the
                    // list is cleared and the choice is committed at once instead of waiting for a
                    // row tap.
                    listView.setAdapter(null);
                    current = getOrCreateItem("DAO", 4, 15, "全倒 四定");

                    dismiss();

                    uiHandler.sendEmptyMessage(2);
                }
            });

            // 检查当前状态
            if ("DING".equals(current.type)) {
                int count = current.count;
                if (2 == count) {
                    ((TextView) contentView.findViewById(R.id.ding_erding_tv)).setTextColor(mainBaseColor);
                    listView.setAdapter(erdingAdapter);
                } else if (3 == count) {
                    ((TextView) contentView.findViewById(R.id.ding_sanding_tv)).setTextColor(mainBaseColor);
                    listView.setAdapter(sandingAdapter);
                } else if (4 == count) {
                    ((TextView) contentView.findViewById(R.id.ding_siding_tv)).setTextColor(mainBaseColor);
                }
            }
        }
    }

    // 选项类
    class BetOption {
        /**
         * Only type, count and kind take part in the highlight match in getView. first is passed
         * as the name to getOrCreateItem, and display is only shown as the row text.
         */
        String type;  // 类型，如 "DAO"
        int count = 0;    // 选择数量
        int kind = 0;  // 定位的位掩码
        String first; // 选项名称
        String display; // 列表项文本
    }
    /**
     * HE choices carry kind 0 because they fix no positions. Only count (2, 3 or 4) tells them
     * apart.
     */
    class HeSubPage extends BasePopup {
        public HeSubPage(Context c, int layoutId, View anchor) {
            super();
            this.context = c;
            this.layoutRes = layoutId;
            this.anchor = anchor;
            setup();
        }

        /**
         * 初始化子页
         * 如果有需要初始化、配置的，在此处进行操作
         */
        @Override
        public void setup() {
            super.setup();
            contentView.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            contentView.findViewById(R.id.he_ershuhe_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView ershuhe_tv = (TextView) contentView.findViewById(R.id.he_ershuhe_tv);
                    TextView sanshuhe_tv = (TextView) contentView.findViewById(R.id.he_sanshuhe_tv);
                    TextView sishuhe_tv = (TextView) contentView.findViewById(R.id.he_sishuhe_tv);

                    ershuhe_tv.setTextColor(mainBaseColor);
                    sanshuhe_tv.setTextColor(defaultTextColor);
                    sishuhe_tv.setTextColor(defaultTextColor);

                    // The label colours are reset before current changes, so exactly one HE label
                    // shows as selected.
                    current = getOrCreateItem("HE", 2, 0, "二数合");
                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });
            contentView.findViewById(R.id.he_sanshuhe_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView ershuhe_tv = (TextView) contentView.findViewById(R.id.he_ershuhe_tv);
                    TextView sanshuhe_tv = (TextView) contentView.findViewById(R.id.he_sanshuhe_tv);
                    TextView sishuhe_tv = (TextView) contentView.findViewById(R.id.he_sishuhe_tv);

                    sanshuhe_tv.setTextColor(mainBaseColor);
                    ershuhe_tv.setTextColor(defaultTextColor);
                    sishuhe_tv.setTextColor(defaultTextColor);

                    current = getOrCreateItem("HE", 3, 0, "三数合");
                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });
            contentView.findViewById(R.id.he_sishuhe_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView ershuhe_tv = (TextView) contentView.findViewById(R.id.he_ershuhe_tv);
                    TextView sanshuhe_tv = (TextView) contentView.findViewById(R.id.he_sanshuhe_tv);
                    TextView sishuhe_tv = (TextView) contentView.findViewById(R.id.he_sishuhe_tv);

                    sishuhe_tv.setTextColor(mainBaseColor);
                    ershuhe_tv.setTextColor(defaultTextColor);
                    sanshuhe_tv.setTextColor(defaultTextColor);

                    current =  getOrCreateItem("HE", 4, 0, "四数合");

                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });

            // Restores the highlight from current when the popup is built. Only the matching label
            // is coloured here; the others are left as they are.
            if ("HE".equals(current.type)) {
                int count = current.count;
                if (2 == count) {
                    ((TextView) contentView.findViewById(R.id.he_ershuhe_tv)).setTextColor(mainBaseColor);
                } else if (3 == count) {
                    ((TextView) contentView.findViewById(R.id.he_sanshuhe_tv)).setTextColor(mainBaseColor);
                } else if (4 == count) {
                    ((TextView) contentView.findViewById(R.id.he_sishuhe_tv)).setTextColor(mainBaseColor);
                }
            }
        }
    }

    /**
     * Same pattern as HeSubPage, with type XIAN. kind is always 0 and count is 2, 3 or 4.
     */
    class XianSubPage extends BasePopup {
        public XianSubPage(Context c, int layoutId, View anchor) {
            super();
            this.context = c;
            this.layoutRes = layoutId;
            this.anchor = anchor;
            setup();
        }

        /**
         * 初始化子页
         * 如果有需要初始化、配置的，在此处进行操作
         */
        @Override
        public void setup() {
            super.setup();
            contentView.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            contentView.findViewById(R.id.zixian_erzixian_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView erzixian_tv = (TextView) contentView.findViewById(R.id.zixian_erzixian_tv);
                    TextView sanzixian_tv = (TextView) contentView.findViewById(R.id.zixian_sanzixian_tv);
                    TextView sizixian_tv = (TextView) contentView.findViewById(R.id.zixian_sizixian_tv);

                    erzixian_tv.setTextColor(mainBaseColor);
                    sanzixian_tv.setTextColor(defaultTextColor);
                    sizixian_tv.setTextColor(defaultTextColor);

                    current =  getOrCreateItem("XIAN", 2, 0, "二字现");
                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });
            contentView.findViewById(R.id.zixian_sanzixian_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView erzixian_tv = (TextView) contentView.findViewById(R.id.zixian_erzixian_tv);
                    TextView sanzixian_tv = (TextView) contentView.findViewById(R.id.zixian_sanzixian_tv);
                    TextView sizixian_tv = (TextView) contentView.findViewById(R.id.zixian_sizixian_tv);

                    sanzixian_tv.setTextColor(mainBaseColor);
                    erzixian_tv.setTextColor(defaultTextColor);
                    sizixian_tv.setTextColor(defaultTextColor);

                    current =  getOrCreateItem("XIAN", 3, 0, "三字现");
                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });
            contentView.findViewById(R.id.zixian_sizixian_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView erzixian_tv = (TextView) contentView.findViewById(R.id.zixian_erzixian_tv);
                    TextView sanzixian_tv = (TextView) contentView.findViewById(R.id.zixian_sanzixian_tv);
                    TextView sizixian_tv = (TextView) contentView.findViewById(R.id.zixian_sizixian_tv);

                    sizixian_tv.setTextColor(mainBaseColor);
                    erzixian_tv.setTextColor(defaultTextColor);
                    sanzixian_tv.setTextColor(defaultTextColor);

                    current =  getOrCreateItem("XIAN", 4, 0, "四字现");
                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });

            // Highlights the label for current only when current is a XIAN choice. Other types
            // leave every label untouched.
            if ("XIAN".equals(current.type)) {
                int count = current.count;
                if (2 == count) {
                    ((TextView) contentView.findViewById(R.id.zixian_erzixian_tv)).setTextColor(mainBaseColor);
                } else if (3 == count) {
                    ((TextView) contentView.findViewById(R.id.zixian_sanzixian_tv)).setTextColor(mainBaseColor);
                } else if (4 == count) {
                    ((TextView) contentView.findViewById(R.id.zixian_sizixian_tv)).setTextColor(mainBaseColor);
                }
            }
        }
    }
}
