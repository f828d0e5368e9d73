package com.drasatro.filter.biz.suoshui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.SuoshuiStrategy;

import java.util.ArrayList;
import java.util.HashSet;

/*
 * Builds and shows the sum filter dialog for the given strategy.
 */
public class HeshuFilterPanel {

    /**
     * Every field is rewritten by each showFilterDialog call, so they always describe the most
     * recent dialog. filterData is the strategy passed to that call.
     */
    SuoshuiStrategy filterData;
    /**
     * 选择的数据
     */
    private HashSet<Integer> selectedNumbers;
    /**
     * 当前选择的View
     */
    private View selectedView = null;
    /**
     * Holds a resolved colour int from R.color.main_base_v7, set on every show, not a mode flag.
     */
    private int choiceMode;
    /**
     * 字体颜色一级
     */
    private int selectedIndex;
    /**
     * 字体颜色二级
     */
    private int intFieldC;
    /**
     * Resolved colour from R.color.text_color_desc, refreshed on every show.
     */
    private int descTextColor;
    /**
     * Resolved colour from R.color.text_color_reverse, refreshed on every show.
     */
    private int intFieldE;
    /**
     * 白色
     */
    private int intFieldF;
    /**
     * 按钮颜色
     */
    private int intFieldG;
    Activity activity;
    /**
     * Root of the inflated panel. Every option view added to filterViews gets this view as its
     * plain (unkeyed) tag.
     */
    View panelView = null;
    /**
     * Rebuilt on every show. It holds only the option views of the single row that the branches
     * below make visible, in the order they were added.
     */
    private ArrayList<View> filterViews;
    private Handler handler;
    /**
     * 过滤对话框
     */
    private AlertDialog dialog;

    /**
     * 显示过滤对话框
     */
    public void showFilterDialog(Activity activity, HashSet<Integer> selectedNumbers, SuoshuiStrategy filterData, Handler handler) {
        // filterData must be non-null because filterData.type is read below. selectedNumbers is
        // kept as given only in the row modes. In the number-grid mode it is replaced by a copy of
        // the item's values.
        this.activity = activity;
        this.selectedNumbers = selectedNumbers;
        this.filterData = filterData;
        this.handler = handler;
        selectedIndex = activity.getResources().getColor(R.color.text_color_level_1);
        intFieldC = activity.getResources().getColor(R.color.text_color_level_2);
        choiceMode = activity.getResources().getColor(R.color.main_base_v7);
        descTextColor = activity.getResources().getColor(R.color.text_color_desc);
        intFieldE = activity.getResources().getColor(R.color.text_color_reverse);
        intFieldF = activity.getResources().getColor(R.color.suoshui_white_color);
        intFieldG = activity.getResources().getColor(R.color.suoshui_button_menu_sec_bg);
        // This is a fresh dialog in a local that hides the field of the same name. The field is
        // switched to it only at the end, after the old one is cancelled.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();

        // Reads the field through HeshuFilterPanel.this, not the parameter. After the grid
        // branches reassign the field to a clone, toggles edit that clone and leave the caller's
        // set and data.selectedVs unchanged.
        View.OnClickListener numberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds only because this listener is attached to the 37 number TextViews
                // and nothing else.
                TextView view = (TextView) v;
                // The Integer tag is set for all 37 views before this listener is attached, so the
                // unboxing here never meets a missing tag.
                int num = ((Integer) v.getTag()).intValue();
                if (HeshuFilterPanel.this.selectedNumbers.contains(num)) {
                    // HashSet has no remove(int), so num is boxed and the value is removed, not an
                    // index. Removing 5 drops the number 5.
                    HeshuFilterPanel.this.selectedNumbers.remove(num);
                    view.setSelected(false);
                } else {
                    // The set and the view's selected state change together, so the highlight
                    // always matches membership.
                    HeshuFilterPanel.this.selectedNumbers.add(num);
                    view.setSelected(true);
                }
            }
        };

        // The container is passed only so the layout params resolve. With attachToRoot false the
        // view stays detached until it becomes the dialog window's content further down.
        panelView = LayoutInflater.from(activity).inflate(R.layout.suoshui_dlg_filter_heshu, (ViewGroup) activity.findViewById(R.id.container), false);
        // Cleared so nothing from an earlier dialog carries over.
        selectedView = null;
        // Index equals the number shown, from 0 to 36. The loops below rely on that, and the tag
        // loop also assigns each view its own index as its value.
        TextView[] numberViews = {(TextView) panelView.findViewById(R.id.num0), (TextView) panelView.findViewById(R.id.num1),
                (TextView) panelView.findViewById(R.id.num2), (TextView) panelView.findViewById(R.id.num3),
                (TextView) panelView.findViewById(R.id.num4), (TextView) panelView.findViewById(R.id.num5),
                (TextView) panelView.findViewById(R.id.num6), (TextView) panelView.findViewById(R.id.num7),
                (TextView) panelView.findViewById(R.id.num8), (TextView) panelView.findViewById(R.id.num9),

                (TextView) panelView.findViewById(R.id.num10), (TextView) panelView.findViewById(R.id.num11),
                (TextView) panelView.findViewById(R.id.num12), (TextView) panelView.findViewById(R.id.num13),
                (TextView) panelView.findViewById(R.id.num14), (TextView) panelView.findViewById(R.id.num15),
                (TextView) panelView.findViewById(R.id.num16), (TextView) panelView.findViewById(R.id.num17),
                (TextView) panelView.findViewById(R.id.num18), (TextView) panelView.findViewById(R.id.num19),

                (TextView) panelView.findViewById(R.id.num20), (TextView) panelView.findViewById(R.id.num21),
                (TextView) panelView.findViewById(R.id.num22), (TextView) panelView.findViewById(R.id.num23),
                (TextView) panelView.findViewById(R.id.num24), (TextView) panelView.findViewById(R.id.num25),
                (TextView) panelView.findViewById(R.id.num26), (TextView) panelView.findViewById(R.id.num27),
                (TextView) panelView.findViewById(R.id.num28), (TextView) panelView.findViewById(R.id.num29),

                (TextView) panelView.findViewById(R.id.num30), (TextView) panelView.findViewById(R.id.num31),
                (TextView) panelView.findViewById(R.id.num32), (TextView) panelView.findViewById(R.id.num33),
                (TextView) panelView.findViewById(R.id.num34), (TextView) panelView.findViewById(R.id.num35),
                (TextView) panelView.findViewById(R.id.num36)};

        // One item is built per show and shared as tag_data_second by every option view and both
        // bottom buttons, so all of them see the same state.
        FilterData.FilterItem data = new FilterData.FilterItem(filterData);
        final View dingRow4 = panelView.findViewById(R.id.type_ding_4);
        final View dingRow3A = panelView.findViewById(R.id.type_ding_3_A);
        final View dingRow3B = panelView.findViewById(R.id.type_ding_3_B);
        final View dingRow3C = panelView.findViewById(R.id.type_ding_3_C);
        final View dingRow3D = panelView.findViewById(R.id.type_ding_3_D);

        final View xianRow = panelView.findViewById(R.id.type_xian_4);
        final View heRow = panelView.findViewById(R.id.type_he_4);
        // All rows start hidden. At most one is made visible below, chosen by type and
        // subtype1/subtype2. An unknown type leaves them all hidden.
        dingRow4.setVisibility(View.GONE);
        dingRow3A.setVisibility(View.GONE);
        dingRow3B.setVisibility(View.GONE);
        dingRow3C.setVisibility(View.GONE);
        dingRow3D.setVisibility(View.GONE);

        xianRow.setVisibility(View.GONE);
        heRow.setVisibility(View.GONE);

        // filter TextView 确认 清除
        Button filter_current_sure = (Button) panelView.findViewById(R.id.filter_current_sure);
        Button filter_current_clear = (Button) panelView.findViewById(R.id.filter_current_clear);
        // These two buttons keep saveListener2 and clearListener2 in every mode. Only btnSure and
        // btnClear are rebound for the number grid.
        filter_current_sure.setOnClickListener(saveListener2);
        filter_current_clear.setOnClickListener(clearListener2);

        Button btnSure = (Button) panelView.findViewById(R.id.btn_sure);
        Button btnClear = (Button) panelView.findViewById(R.id.btn_clear);
        // The same item goes on both buttons, whichever listeners they end up with.
        btnSure.setTag(R.id.tag_data_second, data);

        btnClear.setTag(R.id.tag_data_second, data);
        // These are the defaults for the row modes. The grid branches overwrite them with
        // saveListener and clearListener.
        btnSure.setOnClickListener(confirmClickListener);
        btnClear.setOnClickListener(clearAllClickListener);
        filterViews = new ArrayList<View>();

        // Calling equals on the literal means a null type matches no branch instead of throwing.
        // The four type checks are separate ifs, but one string matches at most one.
        if ("DING".equals(filterData.type)) {
            // A subtype1 above 3 gives the four-position row with 13 options. Exactly 3 gives a
            // three-position row picked by subtype2. Anything lower, including 0 or a negative,
            // gives the number grid.
            if (filterData.subtype1 > 3) {// 定位四
                dingRow4.setVisibility(View.VISIBLE);
                View c0 = dingRow4.findViewById(R.id.he_filter_axxd);
                View c1 = dingRow4.findViewById(R.id.he_filter_xbcx);
                View c2 = dingRow4.findViewById(R.id.he_filter_abxx);
                View c3 = dingRow4.findViewById(R.id.he_filter_axcx);
                View c4 = dingRow4.findViewById(R.id.he_filter_xbxd);
                View c5 = dingRow4.findViewById(R.id.he_filter_xxcd);
                View c6 = dingRow4.findViewById(R.id.he_filter_abcx);
                View c7 = dingRow4.findViewById(R.id.he_filter_abxd);
                View c8 = dingRow4.findViewById(R.id.he_filter_axcd);
                View c9 = dingRow4.findViewById(R.id.he_filter_xbcd);
                View c10 = dingRow4.findViewById(R.id.he_filter_abcd);
                View c11 = dingRow4.findViewById(R.id.he_filter_he_2);
                View c12 = dingRow4.findViewById(R.id.he_filter_he_3);
                filterViews.add(c0);
                filterViews.add(c1);
                filterViews.add(c2);
                filterViews.add(c3);
                filterViews.add(c4);
                filterViews.add(c5);
                filterViews.add(c6);
                filterViews.add(c7);
                filterViews.add(c8);
                filterViews.add(c9);
                filterViews.add(c10);
                filterViews.add(c11);
                filterViews.add(c12);
                int length = filterViews.size();

                // This tags the views as a group. It must run after all of them are added to
                // filterViews, or the late ones miss their panelView tag.
                for (int j = 0; j < length; j++) {
                    filterViews.get(j).setTag(panelView);
                }

                // Each code string is always paired with the same listener across every row, for
                // example "xxcd" with clickListener and "abcd" with itemClickListener2. Keep the
                // code and the listener in step when editing.
                c0.setTag(R.id.tag_data_first, "axxd");
                c1.setTag(R.id.tag_data_first, "xbcx");
                c2.setTag(R.id.tag_data_first, "abxx");
                c3.setTag(R.id.tag_data_first, "axcx");
                c4.setTag(R.id.tag_data_first, "xbxd");
                c5.setTag(R.id.tag_data_first, "xxcd");
                c6.setTag(R.id.tag_data_first, "abcx");
                c7.setTag(R.id.tag_data_first, "abxd");
                c8.setTag(R.id.tag_data_first, "axcd");
                c9.setTag(R.id.tag_data_first, "xbcd");
                c10.setTag(R.id.tag_data_first, "abcd");
                c11.setTag(R.id.tag_data_first, "he2");
                c12.setTag(R.id.tag_data_first, "he3");

                c0.setTag(R.id.tag_data_second, data);
                c1.setTag(R.id.tag_data_second, data);
                c2.setTag(R.id.tag_data_second, data);
                c3.setTag(R.id.tag_data_second, data);
                c4.setTag(R.id.tag_data_second, data);
                c5.setTag(R.id.tag_data_second, data);
                c6.setTag(R.id.tag_data_second, data);
                c7.setTag(R.id.tag_data_second, data);
                c8.setTag(R.id.tag_data_second, data);
                c9.setTag(R.id.tag_data_second, data);
                c10.setTag(R.id.tag_data_second, data);
                c11.setTag(R.id.tag_data_second, data);
                c12.setTag(R.id.tag_data_second, data);
                // The listeners are attached only after both tags are set, so any handler,
                // including the one fired by performClick below, runs with them in place.
                c0.setOnClickListener(itemClickListener6);
                c1.setOnClickListener(itemClickListener7);
                c2.setOnClickListener(itemClickListener8);
                c3.setOnClickListener(itemClickListener9);
                c4.setOnClickListener(itemClickListener10);
                c5.setOnClickListener(clickListener);
                c6.setOnClickListener(itemClickListener11);
                c7.setOnClickListener(itemClickListener12);
                c8.setOnClickListener(itemClickListener13);
                c9.setOnClickListener(itemClickListener);
                c10.setOnClickListener(itemClickListener2);
                c11.setOnClickListener(itemClickListener3);
                c12.setOnClickListener(itemClickListener4);
                // Opens the dialog with the first option already chosen. It has to come after the
                // listener is set, or the click does nothing.
                c0.performClick();
            } else if (filterData.subtype1 > 2) {// 定位3
                // Only subtype2 values 14, 13, 11 and 7 show a row. Any other value leaves every
                // row hidden, clicks no option, and leaves Sure/Clear on the confirm and clear-all
                // listeners.
                if (filterData.subtype2 == 14) {//ABCX
                    dingRow3D.setVisibility(View.VISIBLE);
                    View dingRow3B_c1 = dingRow3D.findViewById(R.id.he_filter_xbcx);
                    View dingRow3B_c2 = dingRow3D.findViewById(R.id.he_filter_abxx);
                    View dingRow3B_c3 = dingRow3D.findViewById(R.id.he_filter_axcx);
                    // he_filter_var is one view per three-position row. Its label and code are set
                    // per variant; here it stands for abcx.
                    View dingRow3B_c4 = dingRow3D.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3D.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c4);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }
                    dingRow3B_c1.setTag(R.id.tag_data_first, "xbcx");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "abxx");
                    dingRow3B_c3.setTag(R.id.tag_data_first, "axcx");

                    ((TextView) dingRow3B_c4).setText(activity.getString(R.string.str_he_ABCX));
                    dingRow3B_c4.setTag(R.id.tag_data_first, "abcx");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");


                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c4.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);

                    dingRow3B_c1.setOnClickListener(itemClickListener7);
                    dingRow3B_c2.setOnClickListener(itemClickListener8);
                    dingRow3B_c3.setOnClickListener(itemClickListener9);
                    dingRow3B_c4.setOnClickListener(itemClickListener11);
                    dingRow3B_c5.setOnClickListener(itemClickListener3);
                    // This variant has no axxd option, so the xbcx view is the one pre-clicked.
                    dingRow3B_c1.performClick();
                }
                if (filterData.subtype2 == 13) {//ABXD
                    dingRow3C.setVisibility(View.VISIBLE);
                    View dingRow3B_c0 = dingRow3C.findViewById(R.id.he_filter_axxd);
                    View dingRow3B_c1 = dingRow3C.findViewById(R.id.he_filter_abxx);
                    View dingRow3B_c2 = dingRow3C.findViewById(R.id.he_filter_xbxd);
                    // he_filter_var here is relabelled and coded as abxd.
                    View dingRow3B_c3 = dingRow3C.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3C.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c0);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }

                    dingRow3B_c0.setTag(R.id.tag_data_first, "axxd");
                    dingRow3B_c1.setTag(R.id.tag_data_first, "abxx");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "xbxd");

                    ((TextView) dingRow3B_c3).setText(activity.getString(R.string.str_he_ABXD));
                    dingRow3B_c3.setTag(R.id.tag_data_first, "abxd");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c0.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);

                    dingRow3B_c0.setOnClickListener(itemClickListener6);
                    dingRow3B_c1.setOnClickListener(itemClickListener8);
                    dingRow3B_c2.setOnClickListener(itemClickListener10);
                    dingRow3B_c3.setOnClickListener(itemClickListener12);
                    dingRow3B_c5.setOnClickListener(itemClickListener3);
                    // Pre-clicking must follow the listener assignment above.
                    dingRow3B_c0.performClick();

                }

                if (filterData.subtype2 == 11) {//AXCD
                    dingRow3B.setVisibility(View.VISIBLE);
                    View dingRow3B_c0 = dingRow3B.findViewById(R.id.he_filter_axxd);
                    View dingRow3B_c1 = dingRow3B.findViewById(R.id.he_filter_axcx);
                    View dingRow3B_c2 = dingRow3B.findViewById(R.id.he_filter_xxcd);
                    // he_filter_var here is relabelled and coded as axcd.
                    View dingRow3B_c3 = dingRow3B.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3B.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c0);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }

                    dingRow3B_c0.setTag(R.id.tag_data_first, "axxd");
                    dingRow3B_c1.setTag(R.id.tag_data_first, "axcx");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "xxcd");

                    ((TextView) dingRow3B_c3).setText(activity.getString(R.string.str_he_AXCD));
                    dingRow3B_c3.setTag(R.id.tag_data_first, "axcd");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c0.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);

                    dingRow3B_c0.setOnClickListener(itemClickListener6);
                    dingRow3B_c1.setOnClickListener(itemClickListener9);
                    dingRow3B_c2.setOnClickListener(clickListener);
                    dingRow3B_c3.setOnClickListener(itemClickListener13);
                    dingRow3B_c5.setOnClickListener(itemClickListener3);
                    dingRow3B_c0.performClick();

                }

                if (filterData.subtype2 == 7) {// XBCD
                    dingRow3A.setVisibility(View.VISIBLE);
                    View dingRow3B_c0 = dingRow3A.findViewById(R.id.he_filter_xbcx);
                    View dingRow3B_c1 = dingRow3A.findViewById(R.id.he_filter_xbxd);
                    View dingRow3B_c2 = dingRow3A.findViewById(R.id.he_filter_xxcd);
                    // he_filter_var here is relabelled and coded as xbcd.
                    View dingRow3B_c3 = dingRow3A.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3A.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c0);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }

                    dingRow3B_c0.setTag(R.id.tag_data_first, "xbcx");
                    dingRow3B_c1.setTag(R.id.tag_data_first, "xbxd");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "xxcd");

                    ((TextView) dingRow3B_c3).setText(activity.getString(R.string.str_he_XBCD));
                    dingRow3B_c3.setTag(R.id.tag_data_first, "xbcd");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c0.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);
                    dingRow3B_c0.setOnClickListener(itemClickListener7);
                    dingRow3B_c1.setOnClickListener(itemClickListener10);
                    dingRow3B_c2.setOnClickListener(clickListener);
                    dingRow3B_c3.setOnClickListener(itemClickListener);
                    dingRow3B_c5.setOnClickListener(itemClickListener3);
                    dingRow3B_c0.performClick();
                }

            } else {
                // 定位二
                View subTypeOperView = panelView.findViewById(R.id.subTypeOper);
                // The option row strip is hidden in grid mode. Only the numbers and the left/right
                // choice remain.
                subTypeOperView.setVisibility(View.GONE);

                // The copy decouples the grid from data.selectedVs. Toggles edit the copy until
                // something else copies them back. A null selectedVs would throw here.
                this.selectedNumbers = (HashSet<Integer>) data.selectedVs.clone();
                int i = 0;
                // The bound is inclusive, so 19 buttons (0 to 18) are shown. Each one's selected
                // state is set from the copy.
                for (i = 0; i <= 18; i++) {
                    //可选择
                    numberViews[i].setVisibility(View.VISIBLE);
                    numberViews[i].setSelected(this.selectedNumbers.contains(i));
                }
                // INVISIBLE rather than GONE keeps the hidden 19 to 36 cells in the layout, so the
                // grid does not reflow.
                for (i = 19; i <= 36; i++) {
                    numberViews[i].setVisibility(View.INVISIBLE);
                }
                // A valueL of 1 checks left, 2 checks right, and every other value, including 0,
                // falls back to left.
                int value = data.valueL;
                RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                if (value == 1) {
                    group.check(R.id.left_option);
                    // The group's tag holds the checked RadioButton view itself, matching what was
                    // just checked.
                    group.setTag(panelView.findViewById(R.id.left_option));
                } else if (value == 2) {
                    group.check(R.id.right_option);
                    group.setTag(panelView.findViewById(R.id.right_option));
                } else {
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));

                }
                // Grid mode replaces the confirm and clear-all listeners set earlier, so the order
                // of these assignments matters.
                btnSure.setOnClickListener(saveListener);
                btnClear.setOnClickListener(clearListener);
            }
        }

        // For XIAN there are no single-position options, only he2, he3 and, with four positions,
        // the he_4 view.
        if ("XIAN".equals(filterData.type)) {
            if (filterData.subtype1 > 3) {
                xianRow.setVisibility(View.VISIBLE);
                View c11 = xianRow.findViewById(R.id.he_filter_he_2);
                View c12 = xianRow.findViewById(R.id.he_filter_he_3);
                View c13 = xianRow.findViewById(R.id.he_filter_he_4);

                filterViews.add(c11);
                filterViews.add(c12);
                filterViews.add(c13);
                int length = filterViews.size();

                for (int j = 0; j < length; j++) {
                    filterViews.get(j).setTag(panelView);
                }

                c11.setTag(R.id.tag_data_first, "he2");
                c12.setTag(R.id.tag_data_first, "he3");
                // The he_4 view carries the "abcd" code and the abcd listener, the same pairing
                // used by the abcd option in other rows.
                c13.setTag(R.id.tag_data_first, "abcd");


                c11.setTag(R.id.tag_data_second, data);
                c12.setTag(R.id.tag_data_second, data);
                c13.setTag(R.id.tag_data_second, data);
                c11.setOnClickListener(itemClickListener3);
                c12.setOnClickListener(itemClickListener4);
                c13.setOnClickListener(itemClickListener2);
                // The first sum option is pre-clicked so one option is always chosen on open.
                c11.performClick();
            } else if (filterData.subtype1 > 2) {
                xianRow.setVisibility(View.VISIBLE);
                View c11 = xianRow.findViewById(R.id.he_filter_he_2);
                View c12 = xianRow.findViewById(R.id.he_filter_he_3);
                View c13 = xianRow.findViewById(R.id.he_filter_he_4);

                filterViews.add(c11);
                filterViews.add(c12);
                // In three-position mode he_4 is hidden and left out of filterViews, so it gets no
                // tags or listener.
                c13.setVisibility(View.GONE);
                int length = filterViews.size();

                for (int j = 0; j < length; j++) {
                    filterViews.get(j).setTag(panelView);
                }
                c11.setTag(R.id.tag_data_first, "he2");
                c12.setTag(R.id.tag_data_first, "he3");

                c11.setTag(R.id.tag_data_second, data);
                c12.setTag(R.id.tag_data_second, data);

                c11.setOnClickListener(itemClickListener3);
                c12.setOnClickListener(itemClickListener4);
                c11.performClick();
            } else {
                View subTypeOperView = panelView.findViewById(R.id.subTypeOper);
                subTypeOperView.setVisibility(View.GONE);
                // Same grid setup as the DING two-position branch. The copy keeps data.selectedVs
                // untouched while numbers are toggled.
                this.selectedNumbers = (HashSet<Integer>) data.selectedVs.clone();
                int i = 0;
                for (i = 0; i <= 18; i++) {
                    //可选择
                    numberViews[i].setVisibility(View.VISIBLE);
                    numberViews[i].setSelected(this.selectedNumbers.contains(i));
                }
                for (i = 19; i <= 36; i++) {
                    numberViews[i].setVisibility(View.INVISIBLE);
                }
                // An unknown valueL falls back to the left option.
                int value = data.valueL;
                RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                if (value == 1) {
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));
                } else if (value == 2) {
                    group.check(R.id.right_option);
                    group.setTag(panelView.findViewById(R.id.right_option));
                } else {
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));
                }
                // This overrides the row-mode listeners set on btnSure and btnClear earlier.
                btnSure.setOnClickListener(saveListener);
                btnClear.setOnClickListener(clearListener);
            }
        }

        // DAO builds exactly the same views, codes and listeners as DING, so a change to one
        // branch needs the same change in the other.
        if ("DAO".equals(filterData.type)) {
            if (filterData.subtype1 > 3) {
                dingRow4.setVisibility(View.VISIBLE);
                View c0 = dingRow4.findViewById(R.id.he_filter_axxd);
                View c1 = dingRow4.findViewById(R.id.he_filter_xbcx);
                View c2 = dingRow4.findViewById(R.id.he_filter_abxx);
                View c3 = dingRow4.findViewById(R.id.he_filter_axcx);
                View c4 = dingRow4.findViewById(R.id.he_filter_xbxd);
                View c5 = dingRow4.findViewById(R.id.he_filter_xxcd);
                View c6 = dingRow4.findViewById(R.id.he_filter_abcx);
                View c7 = dingRow4.findViewById(R.id.he_filter_abxd);
                View c8 = dingRow4.findViewById(R.id.he_filter_axcd);
                View c9 = dingRow4.findViewById(R.id.he_filter_xbcd);
                View c10 = dingRow4.findViewById(R.id.he_filter_abcd);
                View c11 = dingRow4.findViewById(R.id.he_filter_he_2);
                View c12 = dingRow4.findViewById(R.id.he_filter_he_3);
                filterViews.add(c0);
                filterViews.add(c1);
                filterViews.add(c2);
                filterViews.add(c3);
                filterViews.add(c4);
                filterViews.add(c5);
                filterViews.add(c6);
                filterViews.add(c7);
                filterViews.add(c8);
                filterViews.add(c9);
                filterViews.add(c10);
                filterViews.add(c11);
                filterViews.add(c12);
                int length = filterViews.size();

                for (int j = 0; j < length; j++) {
                    filterViews.get(j).setTag(panelView);
                }

                c0.setTag(R.id.tag_data_first, "axxd");
                c1.setTag(R.id.tag_data_first, "xbcx");
                c2.setTag(R.id.tag_data_first, "abxx");
                c3.setTag(R.id.tag_data_first, "axcx");
                c4.setTag(R.id.tag_data_first, "xbxd");
                c5.setTag(R.id.tag_data_first, "xxcd");
                c6.setTag(R.id.tag_data_first, "abcx");
                c7.setTag(R.id.tag_data_first, "abxd");
                c8.setTag(R.id.tag_data_first, "axcd");
                c9.setTag(R.id.tag_data_first, "xbcd");
                c10.setTag(R.id.tag_data_first, "abcd");
                c11.setTag(R.id.tag_data_first, "he2");
                c12.setTag(R.id.tag_data_first, "he3");

                c0.setTag(R.id.tag_data_second, data);
                c1.setTag(R.id.tag_data_second, data);
                c2.setTag(R.id.tag_data_second, data);
                c3.setTag(R.id.tag_data_second, data);
                c4.setTag(R.id.tag_data_second, data);
                c5.setTag(R.id.tag_data_second, data);
                c6.setTag(R.id.tag_data_second, data);
                c7.setTag(R.id.tag_data_second, data);
                c8.setTag(R.id.tag_data_second, data);
                c9.setTag(R.id.tag_data_second, data);
                c10.setTag(R.id.tag_data_second, data);
                c11.setTag(R.id.tag_data_second, data);
                c12.setTag(R.id.tag_data_second, data);

                c0.setOnClickListener(itemClickListener6);
                c1.setOnClickListener(itemClickListener7);
                c2.setOnClickListener(itemClickListener8);
                c3.setOnClickListener(itemClickListener9);
                c4.setOnClickListener(itemClickListener10);
                c5.setOnClickListener(clickListener);
                c6.setOnClickListener(itemClickListener11);
                c7.setOnClickListener(itemClickListener12);
                c8.setOnClickListener(itemClickListener13);
                c9.setOnClickListener(itemClickListener);
                c10.setOnClickListener(itemClickListener2);
                c11.setOnClickListener(itemClickListener3);
                c12.setOnClickListener(itemClickListener4);
                // The first option is pre-clicked after its listener is attached.
                c0.performClick();
            } else if (filterData.subtype1 > 2) {
                // As with DING, only subtype2 values 14, 13, 11 and 7 show a row.
                if (filterData.subtype2 == 14) {//ABCX
                    dingRow3D.setVisibility(View.VISIBLE);
                    View dingRow3B_c1 = dingRow3D.findViewById(R.id.he_filter_xbcx);
                    View dingRow3B_c2 = dingRow3D.findViewById(R.id.he_filter_abxx);
                    View dingRow3B_c3 = dingRow3D.findViewById(R.id.he_filter_axcx);
                    View dingRow3B_c4 = dingRow3D.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3D.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c4);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }
                    dingRow3B_c1.setTag(R.id.tag_data_first, "xbcx");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "abxx");
                    dingRow3B_c3.setTag(R.id.tag_data_first, "axcx");

                    ((TextView) dingRow3B_c4).setText(activity.getString(R.string.str_he_ABCX));
                    dingRow3B_c4.setTag(R.id.tag_data_first, "abcx");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c4.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setOnClickListener(itemClickListener7);
                    dingRow3B_c2.setOnClickListener(itemClickListener8);
                    dingRow3B_c3.setOnClickListener(itemClickListener9);
                    dingRow3B_c4.setOnClickListener(itemClickListener11);
                    dingRow3B_c5.setOnClickListener(itemClickListener3);
                    // This variant has no axxd option, so xbcx is pre-clicked.
                    dingRow3B_c1.performClick();
                }

                if (filterData.subtype2 == 13) {//ABXD
                    dingRow3C.setVisibility(View.VISIBLE);
                    View dingRow3B_c0 = dingRow3C.findViewById(R.id.he_filter_axxd);
                    View dingRow3B_c1 = dingRow3C.findViewById(R.id.he_filter_abxx);
                    View dingRow3B_c2 = dingRow3C.findViewById(R.id.he_filter_xbxd);
                    View dingRow3B_c3 = dingRow3C.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3C.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c0);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }

                    dingRow3B_c0.setTag(R.id.tag_data_first, "axxd");
                    dingRow3B_c1.setTag(R.id.tag_data_first, "abxx");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "xbxd");

                    ((TextView) dingRow3B_c3).setText(activity.getString(R.string.str_he_ABXD));
                    dingRow3B_c3.setTag(R.id.tag_data_first, "abxd");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c0.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);

                    dingRow3B_c0.setOnClickListener(itemClickListener6);
                    dingRow3B_c1.setOnClickListener(itemClickListener8);
                    dingRow3B_c2.setOnClickListener(itemClickListener10);
                    dingRow3B_c3.setOnClickListener(itemClickListener12);
                    dingRow3B_c5.setOnClickListener(itemClickListener3);
                    dingRow3B_c0.performClick();
                }

                if (filterData.subtype2 == 11) {//AXCD
                    dingRow3B.setVisibility(View.VISIBLE);
                    View dingRow3B_c0 = dingRow3B.findViewById(R.id.he_filter_axxd);
                    View dingRow3B_c1 = dingRow3B.findViewById(R.id.he_filter_axcx);
                    View dingRow3B_c2 = dingRow3B.findViewById(R.id.he_filter_xxcd);
                    View dingRow3B_c3 = dingRow3B.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3B.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c0);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }

                    dingRow3B_c0.setTag(R.id.tag_data_first, "axxd");
                    dingRow3B_c1.setTag(R.id.tag_data_first, "axcx");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "xxcd");

                    ((TextView) dingRow3B_c3).setText(activity.getString(R.string.str_he_AXCD));
                    dingRow3B_c3.setTag(R.id.tag_data_first, "axcd");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c0.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);

                    dingRow3B_c0.setOnClickListener(itemClickListener6);
                    dingRow3B_c1.setOnClickListener(itemClickListener9);
                    dingRow3B_c2.setOnClickListener(clickListener);
                    dingRow3B_c3.setOnClickListener(itemClickListener13);
                    dingRow3B_c5.setOnClickListener(itemClickListener3);
                    dingRow3B_c0.performClick();
                }

                if (filterData.subtype2 == 7) {// XBCD
                    dingRow3A.setVisibility(View.VISIBLE);
                    View dingRow3B_c0 = dingRow3A.findViewById(R.id.he_filter_xbcx);
                    View dingRow3B_c1 = dingRow3A.findViewById(R.id.he_filter_xbxd);
                    View dingRow3B_c2 = dingRow3A.findViewById(R.id.he_filter_xxcd);
                    View dingRow3B_c3 = dingRow3A.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3A.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c0);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }

                    dingRow3B_c0.setTag(R.id.tag_data_first, "xbcx");
                    dingRow3B_c1.setTag(R.id.tag_data_first, "xbxd");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "xxcd");

                    ((TextView) dingRow3B_c3).setText(activity.getString(R.string.str_he_XBCD));
                    dingRow3B_c3.setTag(R.id.tag_data_first, "xbcd");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c0.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);
                    dingRow3B_c0.setOnClickListener(itemClickListener7);
                    dingRow3B_c1.setOnClickListener(itemClickListener10);
                    dingRow3B_c2.setOnClickListener(clickListener);
                    dingRow3B_c3.setOnClickListener(itemClickListener);
                    dingRow3B_c5.setOnClickListener(itemClickListener3);
                    dingRow3B_c0.performClick();
                }
            } else {
                View subTypeOperView = panelView.findViewById(R.id.subTypeOper);
                subTypeOperView.setVisibility(View.GONE);

                // The grid edits a copy, not data.selectedVs.
                this.selectedNumbers = (HashSet<Integer>) data.selectedVs.clone();
                int i = 0;
                for (i = 0; i <= 18; i++) {
                    //可选择
                    numberViews[i].setVisibility(View.VISIBLE);
                    numberViews[i].setSelected(this.selectedNumbers.contains(i));
                }
                for (i = 19; i <= 36; i++) {
                    numberViews[i].setVisibility(View.INVISIBLE);
                }
                // A valueL other than 1 or 2 selects the left option.
                int value = data.valueL;
                RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                if (value == 1) {
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));
                } else if (value == 2) {
                    group.check(R.id.right_option);
                    group.setTag(panelView.findViewById(R.id.right_option));
                } else {
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));

                }
                btnSure.setOnClickListener(saveListener);
                btnClear.setOnClickListener(clearListener);
            }
        }

        // HE ignores subtype1 and subtype2 and always shows all 13 options.
        if ("HE".equals(filterData.type)) {
            heRow.setVisibility(View.VISIBLE);
            View c0 = heRow.findViewById(R.id.he_filter_axxd);
            View c1 = heRow.findViewById(R.id.he_filter_xbcx);
            View c2 = heRow.findViewById(R.id.he_filter_abxx);
            View c3 = heRow.findViewById(R.id.he_filter_axcx);
            View c4 = heRow.findViewById(R.id.he_filter_xbxd);
            View c5 = heRow.findViewById(R.id.he_filter_xxcd);
            View c6 = heRow.findViewById(R.id.he_filter_abcx);
            View c7 = heRow.findViewById(R.id.he_filter_abxd);
            View c8 = heRow.findViewById(R.id.he_filter_axcd);
            View c9 = heRow.findViewById(R.id.he_filter_xbcd);
            View c10 = heRow.findViewById(R.id.he_filter_abcd);
            // Cast to TextView because the he2 and he3 labels are set below from string resources.
            TextView c11 = (TextView) heRow.findViewById(R.id.he_filter_he_2);
            TextView c12 = (TextView) heRow.findViewById(R.id.he_filter_he_3);
            filterViews.add(c0);
            filterViews.add(c1);
            filterViews.add(c2);
            filterViews.add(c3);
            filterViews.add(c4);
            filterViews.add(c5);
            filterViews.add(c6);
            filterViews.add(c7);
            filterViews.add(c8);
            filterViews.add(c9);
            filterViews.add(c10);
            filterViews.add(c11);
            filterViews.add(c12);
            int length = filterViews.size();

            for (int j = 0; j < length; j++) {
                filterViews.get(j).setTag(panelView);
            }

            c0.setTag(R.id.tag_data_first, "axxd");
            c1.setTag(R.id.tag_data_first, "xbcx");
            c2.setTag(R.id.tag_data_first, "abxx");
            c3.setTag(R.id.tag_data_first, "axcx");
            c4.setTag(R.id.tag_data_first, "xbxd");
            c5.setTag(R.id.tag_data_first, "xxcd");
            c6.setTag(R.id.tag_data_first, "abcx");
            c7.setTag(R.id.tag_data_first, "abxd");
            c8.setTag(R.id.tag_data_first, "axcd");
            c9.setTag(R.id.tag_data_first, "xbcd");
            c10.setTag(R.id.tag_data_first, "abcd");
            c11.setTag(R.id.tag_data_first, "he2");
            c11.setText(R.string.str_he_2);

            c12.setTag(R.id.tag_data_first, "he3");
            c12.setText(R.string.str_he_3);

            c0.setTag(R.id.tag_data_second, data);
            c1.setTag(R.id.tag_data_second, data);
            c2.setTag(R.id.tag_data_second, data);
            c3.setTag(R.id.tag_data_second, data);
            c4.setTag(R.id.tag_data_second, data);
            c5.setTag(R.id.tag_data_second, data);

            c6.setTag(R.id.tag_data_second, data);
            c7.setTag(R.id.tag_data_second, data);
            c8.setTag(R.id.tag_data_second, data);
            c9.setTag(R.id.tag_data_second, data);
            c10.setTag(R.id.tag_data_second, data);
            c11.setTag(R.id.tag_data_second, data);
            c12.setTag(R.id.tag_data_second, data);

            c0.setOnClickListener(itemClickListener6);
            c1.setOnClickListener(itemClickListener7);
            c2.setOnClickListener(itemClickListener8);
            c3.setOnClickListener(itemClickListener9);
            c4.setOnClickListener(itemClickListener10);

            c5.setOnClickListener(clickListener);
            c6.setOnClickListener(itemClickListener11);
            c7.setOnClickListener(itemClickListener12);
            c8.setOnClickListener(itemClickListener13);
            c9.setOnClickListener(itemClickListener);
            c10.setOnClickListener(itemClickListener2);
            c11.setOnClickListener(itemClickListener3);
            c12.setOnClickListener(itemClickListener4);
            // The first option is pre-clicked after all tags and listeners are in place.
            c0.performClick();
        }

        // Tags and listeners go on all 37 number views in every mode. That includes the ones left
        // INVISIBLE and the modes where the grid is not used, and a hidden view receives no taps.
        final int n = 36;
        // The bound is inclusive so index 36 is covered. Using a strict bound would leave the last
        // view untagged and its click would throw on unboxing.
        for (int i = 0; i <= n; i++) {
            numberViews[i].setTag(Integer.valueOf(i));
        }
        // Attached only after every view has its Integer tag, which the listener unboxes.
        for (int i = 0; i <= n; i++) {
            numberViews[i].setOnClickListener(numberClickListener);
        }

        // Runs after the grid branches have set the group's tag and checked state.
        bindChoiceGroup((RadioGroup) panelView.findViewById(R.id.option_choice));
        // A tap outside the panel cancels the dialog.
        dialog.setCanceledOnTouchOutside(true);

        // show() must come first. AlertDialog installs its own layout when shown, which would
        // replace content set on the window beforehand.
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 设置弹出面板的高度
        int intField = (int) DisplayUtils.dpToPx(activity, 550.0F);
        layoutParams.height = intField;
        window.setAttributes(layoutParams);
        // Bottom gravity with full width makes the panel sit at the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(panelView);
        // Removes the window's default background so only panelView's own drawing shows around the
        // panel.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // close the previously shown dialog, if any
        if (this.dialog != null) {
            this.dialog.cancel();
        }
        // From here on the field refers to the dialog just shown, and a later call will cancel it.
        this.dialog = dialog;
    }
}
