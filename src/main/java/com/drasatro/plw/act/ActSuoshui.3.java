package com.drasatro.plw.act;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.SuoshuiStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ActSuoshui extends BaseActivity {

    private HeshuPopup heshuPopup;
    public SuoshuiStrategy current; // 当前使用的策略

    // 检查四个数字中的两连、三连、四连（9 与 0 相连）是否符合策略的兄弟号设置：1 要求出现，2 要求不出现
    private boolean checkXiongdiRule(Integer digit1, Integer digit2, Integer digit3,
                                     Integer digit4, SuoshuiStrategy strategy) {

        boolean check1 = false;
        boolean check2 = false;
        boolean check3 = false;

        final String xiongdi2 = "xiongdi2";
        // An absent key reads as 0, meaning no constraint. The strategy and its xiongdiCounts map
        // must be non-null, and a key present with a null value would throw.
        int rule2 = (strategy.xiongdiCounts.containsKey(xiongdi2)) ? strategy.xiongdiCounts.get(
                xiongdi2).intValue() : 0;

        final String xiongdi3 = "xiongdi3";
        int rule3 = (strategy.xiongdiCounts.containsKey(xiongdi3)) ? strategy.xiongdiCounts.get(
                xiongdi3).intValue() : 0;

        final String xiongdi4 = "xiongdi4";
        int rule4 = (strategy.xiongdiCounts.containsKey(xiongdi4)) ? strategy.xiongdiCounts.get(
                xiongdi4).intValue() : 0;

        // With no run rule set, every combination passes without building the set.
        if (rule2 + rule3 + rule4 == 0) {
            return true;
        }

        // Duplicates collapse, so 1,1,2,3 gives {1,2,3} and still counts as a run of three. A run
        // of four needs four distinct digits.
        final HashSet<Integer> set = new HashSet<Integer>();
        set.add(digit1);
        set.add(digit2);
        set.add(digit3);
        set.add(digit4);

        // Each block starts at one digit k and extends through k+1, k+2 and k+3 modulo 10. It sets
        // check1 for two in a row, check2 for three and check3 for four. Flags are only ever
        // raised, so the order of the blocks does not matter. Example: 2,3,4,7 sets check1 and
        // check2 but not check3.
        if (set.contains(0) && set.contains(1)) {
            if (set.contains(2)) {
                if (set.contains(3)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }
        if (set.contains(1) && set.contains(2)) {
            if (set.contains(3)) {
                if (set.contains(4)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }
        if (set.contains(2) && set.contains(3)) {
            if (set.contains(4)) {
                if (set.contains(5)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        if (set.contains(3) && set.contains(4)) {
            if (set.contains(5)) {
                if (set.contains(6)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        if (set.contains(4) && set.contains(5)) {
            if (set.contains(6)) {
                if (set.contains(7)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        if (set.contains(5) && set.contains(6)) {
            if (set.contains(7)) {
                if (set.contains(8)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        if (set.contains(6) && set.contains(7)) {
            if (set.contains(8)) {
                if (set.contains(9)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        // From here the runs wrap from 9 to 0, so 8,9,0,1 counts as a run of four and 9,0 as a run
        // of two.
        if (set.contains(7) && set.contains(8)) {
            if (set.contains(9)) {
                if (set.contains(0)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        if (set.contains(8) && set.contains(9)) {
            if (set.contains(0)) {
                if (set.contains(1)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        if (set.contains(9) && set.contains(0)) {
            if (set.contains(1)) {
                if (set.contains(2)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        // A rule value of 1 requires the run and 2 forbids it. Any other value ignores it. A run
        // of four always contains runs of three and two, so rule4 == 1 can never pass together
        // with rule2 == 2 or rule3 == 2.
        if (rule2 == 1 && !check1)
            return false;
        if (rule2 == 2 && check1)
            return false;

        if (rule3 == 1 && !check2)
            return false;
        if (rule3 == 2 && check2)
            return false;

        if (rule4 == 1 && !check3)
            return false;
        if (rule4 == 2 && check3)
            return false;

        return true;
    }

    private int[][] gridCache = null;

    // 每列中数字 0-9 首次出现的行号，未出现时为总行数
    private int[][] loadIndexTable() {
        // The SQL comes from a string resource. The row order it returns decides which index
        // counts as "first".
        final String INSERT = getResources().getString(
                R.string.query_jiangbiao_3);

        ArrayList<Integer> ones = new ArrayList<Integer>();
        ArrayList<Integer> twos = new ArrayList<Integer>();
        ArrayList<Integer> threes = new ArrayList<Integer>();
        ArrayList<Integer> fours = new ArrayList<Integer>();

        Cursor cursor = SqliteManager.getInstance().query(INSERT);

        if (cursor != null) {
            // The count check makes moveToFirst land on a real row, so the do-while reads at least
            // one row before moveToNext ends it.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String one = cursor.getString(cursor.getColumnIndex("one"));
                    String two = cursor.getString(cursor.getColumnIndex("two"));
                    String three = cursor.getString(cursor
                            .getColumnIndex("three"));
                    String four = cursor
                            .getString(cursor.getColumnIndex("four"));

                    // Integer.valueOf throws NumberFormatException on a null or non-numeric cell,
                    // so every row needs digits in all four columns. Values outside 0-9 are stored
                    // but never matched below.
                    ones.add(Integer.valueOf(one));
                    twos.add(Integer.valueOf(two));
                    threes.add(Integer.valueOf(three));
                    fours.add(Integer.valueOf(four));
                } while (cursor.moveToNext());

            }

            cursor.close();
        }

        // table[c][d] is the row index where digit d first appears in column c (one, two, three,
        // four), or the row count if it never does. Example: column one holding 3,7,3 gives
        // table[0][3] = 0, table[0][7] = 1 and 3 for every other digit.
        int[][] table = new int[4][10];
        // All four lists grow together, so ones.size() is the row count for every column. With a
        // null or empty cursor it is 0, and then a missing digit cannot be told apart from one
        // found at row 0.
        int value = ones.size();

        int i, j;
        for (i = 0; i <= 9; i++) {
            j = 0;
            table[0][i] = value;
            for (; j < value; j++) {
                if (i == (int) ones.get(j)) {
                    table[0][i] = j;
                    break;
                }
            }
        }

        for (i = 0; i <= 9; i++) {
            j = 0;
            table[1][i] = value;
            for (; j < value; j++) {
                if (i == (int) twos.get(j)) {
                    table[1][i] = j;
                    break;
                }
            }
        }

        for (i = 0; i <= 9; i++) {
            j = 0;
            table[2][i] = value;
            for (; j < value; j++) {
                if (i == (int) threes.get(j)) {
                    table[2][i] = j;
                    break;
                }
            }
        }

        for (i = 0; i <= 9; i++) {
            j = 0;
            table[3][i] = value;
            for (; j < value; j++) {
                if (i == (int) fours.get(j)) {
                    table[3][i] = j;
                    break;
                }
            }
        }

        return table;
    }

    /**
     * Keeps one strategy per (params, cnt, type), and beanMap must already exist. A repeat call
     * returns the first bean and ignores the new desc.
     */
    private SuoshuiStrategy getOrCreateItem(String params, int cnt, int type, String desc) {
        // The letters keep the parts apart. Params "DING", cnt 3, type 1 gives "ADINGB3C1", and
        // cnt 23 with type 1 ("B23C1") cannot collide with cnt 2 with type 31 ("B2C31").
        String id = new StringBuilder().append('A').append(params).append('B')
                .append(cnt).append('C').append(type).toString();

        if (!beanMap.containsKey(id)) {
            SuoshuiStrategy bean = new SuoshuiStrategy();
            bean.type = params;
            bean.count = cnt;
            bean.kind = type;
            bean.desc = desc;

            beanMap.put(id, bean);
        }

        return beanMap.get(id);
    }

    // for menu popup
    private DingweiPopup dataHelper;
    private QuandaoPopup optionsHelper;
    private ZixianPopup tabHelper;
    public BasePopup currentPopup = null;
    HashMap<String, SuoshuiStrategy> beanMap;
    int mainBaseColor;
    int defaultTextColor;

    /**
     * Needs the content view with the tab and menu buttons, and current must be set, because the
     * final refreshButtonHighlights reads current.type.
     */
    private void setupPopupsAndListeners() {
        // All four popups anchor to the same menuButton view.
        dataHelper = new DingweiPopup(this, R.layout.suoshui_popup_dingwei,
                findViewById(R.id.menuButton));
        tabHelper = new ZixianPopup(ActSuoshui.this, R.layout.suoshui_popup_zixian,
                findViewById(R.id.menuButton));
        heshuPopup = new HeshuPopup(ActSuoshui.this, R.layout.suoshui_popup_he,
                findViewById(R.id.menuButton));

        optionsHelper = new QuandaoPopup(ActSuoshui.this, R.layout.suoshui_popup_dingwei,
                findViewById(R.id.menuButton));

        findViewById(R.id.btn_dingwei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab of the open popup closes it. Any other tab first dismisses the
                // open one, so at most one popup shows at a time. Closing leaves tab colours and
                // arrows as they are.
                if (currentPopup == dataHelper) {
                    currentPopup.dismiss();
                    currentPopup = null;
                } else {
                    if (currentPopup != null)
                        currentPopup.dismiss();
                    currentPopup = dataHelper;
                    currentPopup.show();

                    // setCompoundDrawables draws with the bounds set here, so each arrow shows at
                    // 2/3 of its intrinsic size. Integer division turns a 31 px icon into 20 px.
                    Drawable de = getResources().getDrawable(R.drawable.narrow_down);
                    de.setBounds(0, 0,
                            de.getIntrinsicWidth() * 2 / 3,
                            de.getIntrinsicHeight() * 2 / 3);

                    Drawable de_n = getResources().getDrawable(R.drawable.narrow_up);
                    de_n.setBounds(0, 0,
                            de_n.getIntrinsicWidth() * 2 / 3,
                            de_n.getIntrinsicHeight() * 2 / 3);

                    TextView btn_dingwei = (TextView) findViewById(R.id.btn_dingwei_tv);
                    TextView btn_zixian = (TextView) findViewById(R.id.btn_zixian_tv);
                    TextView btn_quandao = (TextView) findViewById(R.id.btn_quandao_tv);
                    TextView btn_heshu = (TextView) findViewById(R.id.btn_heshu_tv);
                    btn_dingwei.setTextColor(mainBaseColor);
                    btn_zixian.setTextColor(defaultTextColor);
                    btn_quandao.setTextColor(defaultTextColor);
                    btn_heshu.setTextColor(defaultTextColor);

                    // The open tab gets the up arrow and highlight colour, and the other three get
                    // the down arrow.
                    btn_dingwei.setCompoundDrawables(null, null, de_n, null);
                    btn_zixian.setCompoundDrawables(null, null, de, null);
                    btn_quandao.setCompoundDrawables(null, null, de, null);
                    btn_heshu.setCompoundDrawables(null, null, de, null);
                }
            }
        });

        findViewById(R.id.btn_zixian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the dingwei tab, for tabHelper.
                if (currentPopup == tabHelper) {
                    currentPopup.dismiss();
                    currentPopup = null;
                } else {
                    if (currentPopup != null)
                        currentPopup.dismiss();
                    currentPopup = tabHelper;
                    currentPopup.show();

                    Drawable de = getResources().getDrawable(R.drawable.narrow_down);
                    de.setBounds(0, 0,
                            de.getIntrinsicWidth() * 2 / 3,
                            de.getIntrinsicHeight() * 2 / 3);

                    Drawable de_n = getResources().getDrawable(R.drawable.narrow_up);
                    de_n.setBounds(0, 0,
                            de_n.getIntrinsicWidth() * 2 / 3,
                            de_n.getIntrinsicHeight() * 2 / 3);

                    TextView btn_dingwei = (TextView) findViewById(R.id.btn_dingwei_tv);
                    TextView btn_zixian = (TextView) findViewById(R.id.btn_zixian_tv);
                    TextView btn_quandao = (TextView) findViewById(R.id.btn_quandao_tv);
                    TextView btn_heshu = (TextView) findViewById(R.id.btn_heshu_tv);
                    btn_zixian.setTextColor(mainBaseColor);
                    btn_dingwei.setTextColor(defaultTextColor);
                    btn_quandao.setTextColor(defaultTextColor);
                    btn_heshu.setTextColor(defaultTextColor);

                    btn_dingwei.setCompoundDrawables(null, null, de, null);
                    btn_zixian.setCompoundDrawables(null, null, de_n, null);
                    btn_quandao.setCompoundDrawables(null, null, de, null);
                    btn_heshu.setCompoundDrawables(null, null, de, null);
                }
            }
        });

        findViewById(R.id.btn_quandao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the dingwei tab, for optionsHelper.
                if (currentPopup == optionsHelper) {
                    currentPopup.dismiss();
                    currentPopup = null;
                } else {
                    if (currentPopup != null)
                        currentPopup.dismiss();
                    currentPopup = optionsHelper;
                    currentPopup.show();

                    Drawable de = getResources().getDrawable(R.drawable.narrow_down);
                    de.setBounds(0, 0,
                            de.getIntrinsicWidth() * 2 / 3,
                            de.getIntrinsicHeight() * 2 / 3);

                    Drawable de_n = getResources().getDrawable(R.drawable.narrow_up);
                    de_n.setBounds(0, 0,
                            de_n.getIntrinsicWidth() * 2 / 3,
                            de_n.getIntrinsicHeight() * 2 / 3);

                    TextView btn_dingwei = (TextView) findViewById(R.id.btn_dingwei_tv);
                    TextView btn_zixian = (TextView) findViewById(R.id.btn_zixian_tv);
                    TextView btn_quandao = (TextView) findViewById(R.id.btn_quandao_tv);
                    TextView btn_heshu = (TextView) findViewById(R.id.btn_heshu_tv);
                    btn_zixian.setTextColor(defaultTextColor);
                    btn_dingwei.setTextColor(defaultTextColor);
                    btn_quandao.setTextColor(mainBaseColor);
                    btn_heshu.setTextColor(defaultTextColor);

                    btn_dingwei.setCompoundDrawables(null, null, de, null);
                    btn_zixian.setCompoundDrawables(null, null, de, null);
                    btn_quandao.setCompoundDrawables(null, null, de_n, null);
                    btn_heshu.setCompoundDrawables(null, null, de, null);
                }
            }
        });

        findViewById(R.id.btn_heshu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the dingwei tab, for heshuPopup.
                if (currentPopup == heshuPopup) {
                    currentPopup.dismiss();
                    currentPopup = null;
                } else {
                    if (currentPopup != null)
                        currentPopup.dismiss();
                    currentPopup = heshuPopup;
                    currentPopup.show();

                    Drawable de = getResources().getDrawable(R.drawable.narrow_down);
                    de.setBounds(0, 0,
                            de.getIntrinsicWidth() * 2 / 3,
                            de.getIntrinsicHeight() * 2 / 3);

                    Drawable de_n = getResources().getDrawable(R.drawable.narrow_up);
                    de_n.setBounds(0, 0,
                            de_n.getIntrinsicWidth() * 2 / 3,
                            de_n.getIntrinsicHeight() * 2 / 3);

                    TextView btn_dingwei = (TextView) findViewById(R.id.btn_dingwei_tv);
                    TextView btn_zixian = (TextView) findViewById(R.id.btn_zixian_tv);
                    TextView btn_quandao = (TextView) findViewById(R.id.btn_quandao_tv);
                    TextView btn_heshu = (TextView) findViewById(R.id.btn_heshu_tv);
                    btn_heshu.setTextColor(mainBaseColor);
                    btn_dingwei.setTextColor(defaultTextColor);
                    btn_zixian.setTextColor(defaultTextColor);
                    btn_quandao.setTextColor(defaultTextColor);

                    btn_dingwei.setCompoundDrawables(null, null, de, null);
                    btn_zixian.setCompoundDrawables(null, null, de, null);
                    btn_quandao.setCompoundDrawables(null, null, de, null);
                    btn_heshu.setCompoundDrawables(null, null, de_n, null);
                }
            }
        });

        // Starts with no popup open and the tabs marked from current.
        refreshButtonHighlights();
    }

    // 刷新
    private void applyRadioSelectionOne(RadioGroup category, HashMap<String, Integer> map, String _name) {
        // Value 1 checks left_option and 2 checks right_option. A null map, a missing key or any
        // other value clears the group. The tag always holds the checked button or null, and a key
        // mapped to null throws at intValue.
        if (map == null || !map.containsKey(_name)) {
            category.clearCheck();
            category.setTag(null);
            return;
        }

        switch (map.get(_name).intValue()) {
            case 1:
                category.check(R.id.left_option);
                category.setTag(category.findViewById(R.id.left_option));
                break;

            case 2:
                category.check(R.id.right_option);
                category.setTag(category.findViewById(R.id.right_option));
                break;

            default:
                category.clearCheck();
                category.setTag(null);
                break;
        }
    }

    private void applyRadioSelectionTwo(RadioGroup category, HashMap<String, Integer> map, String _name) {
        // Same mapping as applyRadioSelectionOne.
        if (map == null || !map.containsKey(_name)) {
            category.clearCheck();
            category.setTag(null);
            return;
        }

        switch (map.get(_name).intValue()) {
            case 1:
                category.check(R.id.left_option);
                category.setTag(category.findViewById(R.id.left_option));
                break;

            case 2:
                category.check(R.id.right_option);
                category.setTag(category.findViewById(R.id.right_option));
                break;

            default:
                category.clearCheck();
                category.setTag(null);
                break;
        }
    }

    private void applyRadioSelectionThree(RadioGroup category, HashMap<String, Integer> map, String _name) {
        // Same mapping as applyRadioSelectionOne.
        if (map == null || !map.containsKey(_name)) {
            category.clearCheck();
            category.setTag(null);
            return;
        }

        switch (map.get(_name).intValue()) {
            case 1:
                category.check(R.id.left_option);
                category.setTag(category.findViewById(R.id.left_option));
                break;

            case 2:
                category.check(R.id.right_option);
                category.setTag(category.findViewById(R.id.right_option));
                break;

            default:
                category.clearCheck();
                category.setTag(null);
                break;
        }
    }

    private void applyRadioSelectionFour(RadioGroup category, HashMap<String, Integer> map, String _name) {
        // Same mapping as applyRadioSelectionOne.
        if (map == null || !map.containsKey(_name)) {
            category.clearCheck();
            category.setTag(null);
            return;
        }

        switch (map.get(_name).intValue()) {
            case 1:
                category.check(R.id.left_option);
                category.setTag(category.findViewById(R.id.left_option));
                break;

            case 2:
                category.check(R.id.right_option);
                category.setTag(category.findViewById(R.id.right_option));
                break;

            default:
                category.clearCheck();
                category.setTag(null);
                break;
        }
    }

    /**
     * Resets all four tabs, then marks the one matching current.type, which must be non-null.
     * Matching is exact and case-sensitive.
     */
    private void refreshButtonHighlights() {
        // Only forgets the open popup and does not dismiss it, so anything shown should be
        // dismissed first.
        currentPopup = null;
        TextView btn_dingwei = (TextView) findViewById(R.id.btn_dingwei_tv);
        TextView btn_zixian = (TextView) findViewById(R.id.btn_zixian_tv);
        TextView btn_quandao = (TextView) findViewById(R.id.btn_quandao_tv);
        TextView btn_heshu = (TextView) findViewById(R.id.btn_heshu_tv);

        btn_zixian.setTextColor(defaultTextColor);
        btn_dingwei.setTextColor(defaultTextColor);
        btn_quandao.setTextColor(defaultTextColor);
        btn_heshu.setTextColor(defaultTextColor);

        Drawable de = getResources().getDrawable(R.drawable.narrow_down);
        de.setBounds(0, 0,
                de.getIntrinsicWidth() * 2 / 3,
                de.getIntrinsicHeight() * 2 / 3);

        // The tab of the active strategy uses narrow_down_select, not the up arrow used while its
        // popup is open.
        Drawable de_n = getResources().getDrawable(R.drawable.narrow_down_select);
        de_n.setBounds(0, 0,
                de_n.getIntrinsicWidth() * 2 / 3,
                de_n.getIntrinsicHeight() * 2 / 3);

        btn_dingwei.setCompoundDrawables(null, null, de, null);
        btn_zixian.setCompoundDrawables(null, null, de, null);
        btn_quandao.setCompoundDrawables(null, null, de, null);
        btn_heshu.setCompoundDrawables(null, null, de, null);

        // 更新
        if ("DING".equals(current.type)) {
            btn_dingwei.setCompoundDrawables(null, null, de_n, null);
            btn_dingwei.setTextColor(mainBaseColor);
        } else if ("XIAN".equals(current.type)) {
            btn_zixian.setCompoundDrawables(null, null, de_n, null);
            btn_zixian.setTextColor(mainBaseColor);
        } else if ("DAO".equals(current.type)) {
            btn_quandao.setCompoundDrawables(null, null, de_n, null);
            btn_quandao.setTextColor(mainBaseColor);
        } else if ("HE".equals(current.type)) {
            btn_heshu.setCompoundDrawables(null, null, de_n, null);
            btn_heshu.setTextColor(mainBaseColor);
        } else {
            // Any other type, null included, only colours the quandao tab, and its arrow stays the
            // plain one.
            btn_quandao.setTextColor(mainBaseColor);
        }
    }

    private void applyRadioSelectionFive(RadioGroup category, HashMap<String, Integer> map, String _name) {
        // Same mapping as applyRadioSelectionOne.
        if (map == null || !map.containsKey(_name)) {
            category.clearCheck();
            category.setTag(null);
            return;
        }

        switch (map.get(_name).intValue()) {
            case 1:
                category.check(R.id.left_option);
                category.setTag(category.findViewById(R.id.left_option));
                break;

            case 2:
                category.check(R.id.right_option);
                category.setTag(category.findViewById(R.id.right_option));
                break;

            default:
                category.clearCheck();
                category.setTag(null);
                break;
        }
    }
}
