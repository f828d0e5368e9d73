package com.drasatro.filter.biz.suoshui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.SuoshuiStrategy;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Panel that switches between filter items. It loads the chosen item's number picks and option
 * into a shared grid and points the shared save and clear buttons at that item.
 */
public class HeshuFilterPanel {
    Activity activity;
    View panelView = null;
    /**
     * Shared filter data. Its filterHeshuXBCD list decides which highlight style the selected item
     * gets.
     */
    SuoshuiStrategy filterData;//筛选数据

    /**
     * The item view now loaded into the grid. It is null until the first click, and that null is
     * what hasChanged receives on the first switch.
     */
    private View selectedView = null;//当前选中的项

    private ArrayList<View> filterViews = null;//缓存所以的试图
    /**
     * Working copy of the picks for the item on screen. It is always a clone, never the item's own
     * set.
     */
    private HashSet<Integer> selectedNumbers = null;//当前选中的号码
    private int selectedIndex;

    /**
     * All three paths below load the clicked item the same way. They differ only in whether the
     * old item is saved first, or whether the dialog is skipped when nothing changed.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Clicking the item that is already selected does nothing: no dialog and no reload, so
            // unsaved picks in the grid survive.
            if (selectedView == v) {
                return;
            }
            // When hasChanged reports true for the item being left, the user must choose between
            // saving and discarding before the switch. Otherwise the new item loads at once.
            if (hasChanged(selectedView)) {
                // This method returns right after showing the dialog. The switch to v happens only
                // inside the two choice callbacks, so if neither runs, selectedView and the grid
                // stay on the old item.
                DialogUtils.showTwoChoiceDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed,
                        R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 保存当前状态
                                Button sureBtn = (Button) (panelView.findViewById(R.id.filter_current_sure));
                                // performClick runs the save button's listener right away, while
                                // its tags still point at the item being left. They are repointed
                                // to v only at the end of this callback, so the save applies to
                                // the old item. Moving this call below the tag updates would save
                                // into v instead.
                                sureBtn.performClick();

                                // 更改选择状态
                                refreshFilterStyles();
                                // refreshFilterStyles runs before selectedView moves to v and
                                // before v is highlighted, so nothing it applies can override the
                                // highlight below.
                                selectedView = v;
                                // The highlight depends on whether filterData.filterHeshuXBCD has
                                // any entries, not on v's own data. A non-empty list picks the
                                // saved-style background.
                                if (filterData.filterHeshuXBCD.size() > 0) {
                                    ((TextView) (selectedView)).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) (selectedView)).setTextColor(activity.getResources().getColor(R.color.white));
                                } else {
                                    ((TextView) (selectedView)).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) (selectedView)).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                // v's plain tag must be a View that contains R.id.he_desc. Any
                                // other tag fails the cast or leaves title null.
                                TextView title = (TextView) ((View) v.getTag())
                                        .findViewById(R.id.he_desc);
                                title.setVisibility(View.VISIBLE); // 可以选择显示
                                title.setText(activity.getString(R.string.str_he_XBCD));
                                // Each item view carries two keyed tags: a String under
                                // tag_data_first and its FilterItem under tag_data_second. Both
                                // are handed on to the save and clear buttons below.
                                String filterInfo = (String) v.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.FilterItem filterItem = (SuoshuiStrategy.FilterItem) v
                                        .getTag(R.id.tag_data_second);
                                // The grid edits a copy, so filterItem.selectedTs stays as it was
                                // until a save writes it back. A shallow clone is enough because
                                // Integer values are immutable. A null selectedTs throws here.
                                selectedNumbers = (HashSet<Integer>) filterItem.selectedTs.clone();
                                TextView[] nums = new TextView[]{
                                        (TextView) panelView.findViewById(R.id.num0),
                                        (TextView) panelView.findViewById(R.id.num1),
                                        (TextView) panelView.findViewById(R.id.num2),
                                        (TextView) panelView.findViewById(R.id.num3),
                                        (TextView) panelView.findViewById(R.id.num4),
                                        (TextView) panelView.findViewById(R.id.num5),
                                        (TextView) panelView.findViewById(R.id.num6),
                                        (TextView) panelView.findViewById(R.id.num7),
                                        (TextView) panelView.findViewById(R.id.num8),
                                        (TextView) panelView.findViewById(R.id.num9),
                                        (TextView) panelView.findViewById(R.id.num10),
                                        (TextView) panelView.findViewById(R.id.num11),
                                        (TextView) panelView.findViewById(R.id.num12),
                                        (TextView) panelView.findViewById(R.id.num13),
                                        (TextView) panelView.findViewById(R.id.num14),
                                        (TextView) panelView.findViewById(R.id.num15),
                                        (TextView) panelView.findViewById(R.id.num16),
                                        (TextView) panelView.findViewById(R.id.num17),
                                        (TextView) panelView.findViewById(R.id.num18),
                                        (TextView) panelView.findViewById(R.id.num19),
                                        (TextView) panelView.findViewById(R.id.num20),
                                        (TextView) panelView.findViewById(R.id.num21),
                                        (TextView) panelView.findViewById(R.id.num22),
                                        (TextView) panelView.findViewById(R.id.num23),
                                        (TextView) panelView.findViewById(R.id.num24),
                                        (TextView) panelView.findViewById(R.id.num25),
                                        (TextView) panelView.findViewById(R.id.num26),
                                        (TextView) panelView.findViewById(R.id.num27),
                                        (TextView) panelView.findViewById(R.id.num28),
                                        (TextView) panelView.findViewById(R.id.num29),
                                        (TextView) panelView.findViewById(R.id.num30),
                                        (TextView) panelView.findViewById(R.id.num31),
                                        (TextView) panelView.findViewById(R.id.num32),
                                        (TextView) panelView.findViewById(R.id.num33),
                                        (TextView) panelView.findViewById(R.id.num34),
                                        (TextView) panelView.findViewById(R.id.num35),
                                        (TextView) panelView.findViewById(R.id.num36),};
                                // Only values 0 to 27 are offered. Each cell's index is the number
                                // it stands for, so cell 5 is selected exactly when
                                // selectedNumbers contains 5.
                                for (int i = 0; i <= 27; i++) {
                                    nums[i].setVisibility(View.VISIBLE);
                                    nums[i].setSelected(selectedNumbers.contains(i));
                                }
                                // Cells 28 to 36 are INVISIBLE rather than GONE, so they keep
                                // their space and the grid layout does not shift. Their selected
                                // state is left as it was.
                                for (int i = 28; i <= 36; i++) {
                                    nums[i].setVisibility(View.INVISIBLE);
                                }
                                // A valueJ of 1 maps to the left option and 2 to the right. Any
                                // other value, 0 included, falls back to the left.
                                int j = filterItem.valueJ;
                                RadioGroup options = (RadioGroup) (panelView
                                        .findViewById(R.id.option_choice));
                                if (j == 1) {
                                    // check() does not touch the group's tag. The tag has to be
                                    // set to the same option view by hand, or it keeps naming the
                                    // previously checked option.
                                    options.check(R.id.left_option);
                                    // 别忘了设置 tag
                                    options.setTag(panelView
                                            .findViewById(R.id.left_option));
                                } else if (j == 2) {
                                    options.check(R.id.right_option);
                                    options.setTag(panelView
                                            .findViewById(R.id.right_option));
                                } else {
                                    options.check(R.id.left_option);
                                    options.setTag(panelView
                                            .findViewById(R.id.left_option));
                                }

                                // Button labels are built as the action word, a space, then the
                                // item name.
                                Button btn1 = (Button) (panelView.findViewById(R.id.filter_current_sure));
                                Button btn2 = (Button) (panelView.findViewById(R.id.filter_current_clear));
                                btn1.setText(activity
                                        .getString(R.string.str_baocun_1)
                                        + " " + activity.getString(R.string.str_he_XBCD));
                                // Both buttons are repointed to the new item, so later save or
                                // clear clicks act on v. This is also what the performClick above
                                // relies on at the next switch.
                                btn1.setTag(R.id.tag_data_first, filterInfo);
                                btn1.setTag(R.id.tag_data_second, filterItem);
                                btn2.setText(activity.getString(R.string.str_qingchu)
                                        + " " + activity.getString(R.string.str_he_XBCD));
                                btn2.setTag(R.id.tag_data_first, filterInfo);
                                btn2.setTag(R.id.tag_data_second, filterItem);
                            }
                        }, R.string.str_suoshui_heshu_not_save_change_type,
                        new DialogInterface.OnClickListener() {
                            // This is the discard path. No save runs, and the old item's pending
                            // picks are lost when selectedNumbers is replaced by a copy of v's set
                            // below.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 更改选择状态
                                refreshFilterStyles();
                                // The same load as the save path, without saving first.
                                selectedView = v;
                                if (filterData.filterHeshuXBCD.size() > 0) {
                                    ((TextView) (selectedView)).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) (selectedView)).setTextColor(activity.getResources().getColor(R.color.white));
                                } else {
                                    ((TextView) (selectedView)).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) (selectedView)).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                // The item's plain tag must hold a View containing he_desc.
                                TextView title = (TextView) ((View) v.getTag())
                                        .findViewById(R.id.he_desc);
                                title.setVisibility(View.VISIBLE); // 可以选择显示
                                title.setText(activity.getString(R.string.str_he_XBCD));
                                String filterInfo = (String) v.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.FilterItem filterItem = (SuoshuiStrategy.FilterItem) v
                                        .getTag(R.id.tag_data_second);
                                // A fresh copy is taken here too, so discarded picks never reach
                                // filterItem.
                                selectedNumbers = (HashSet<Integer>) filterItem.selectedTs.clone();
                                TextView[] nums = new TextView[]{
                                        (TextView) panelView.findViewById(R.id.num0),
                                        (TextView) panelView.findViewById(R.id.num1),
                                        (TextView) panelView.findViewById(R.id.num2),
                                        (TextView) panelView.findViewById(R.id.num3),
                                        (TextView) panelView.findViewById(R.id.num4),
                                        (TextView) panelView.findViewById(R.id.num5),
                                        (TextView) panelView.findViewById(R.id.num6),
                                        (TextView) panelView.findViewById(R.id.num7),
                                        (TextView) panelView.findViewById(R.id.num8),
                                        (TextView) panelView.findViewById(R.id.num9),
                                        (TextView) panelView.findViewById(R.id.num10),
                                        (TextView) panelView.findViewById(R.id.num11),
                                        (TextView) panelView.findViewById(R.id.num12),
                                        (TextView) panelView.findViewById(R.id.num13),
                                        (TextView) panelView.findViewById(R.id.num14),
                                        (TextView) panelView.findViewById(R.id.num15),
                                        (TextView) panelView.findViewById(R.id.num16),
                                        (TextView) panelView.findViewById(R.id.num17),
                                        (TextView) panelView.findViewById(R.id.num18),
                                        (TextView) panelView.findViewById(R.id.num19),
                                        (TextView) panelView.findViewById(R.id.num20),
                                        (TextView) panelView.findViewById(R.id.num21),
                                        (TextView) panelView.findViewById(R.id.num22),
                                        (TextView) panelView.findViewById(R.id.num23),
                                        (TextView) panelView.findViewById(R.id.num24),
                                        (TextView) panelView.findViewById(R.id.num25),
                                        (TextView) panelView.findViewById(R.id.num26),
                                        (TextView) panelView.findViewById(R.id.num27),
                                        (TextView) panelView.findViewById(R.id.num28),
                                        (TextView) panelView.findViewById(R.id.num29),
                                        (TextView) panelView.findViewById(R.id.num30),
                                        (TextView) panelView.findViewById(R.id.num31),
                                        (TextView) panelView.findViewById(R.id.num32),
                                        (TextView) panelView.findViewById(R.id.num33),
                                        (TextView) panelView.findViewById(R.id.num34),
                                        (TextView) panelView.findViewById(R.id.num35),
                                        (TextView) panelView.findViewById(R.id.num36),};
                                // Cell index equals the number shown. Only 0 to 27 are used.
                                for (int i = 0; i <= 27; i++) {
                                    nums[i].setVisibility(View.VISIBLE);
                                    nums[i].setSelected(selectedNumbers.contains(i));
                                }
                                // INVISIBLE keeps the unused cells' space in the layout.
                                for (int i = 28; i <= 36; i++) {
                                    nums[i].setVisibility(View.INVISIBLE);
                                }
                                // Values other than 1 and 2 fall back to the left option.
                                int j = filterItem.valueJ;
                                RadioGroup options = (RadioGroup) (panelView
                                        .findViewById(R.id.option_choice));
                                if (j == 1) {
                                    options.check(R.id.left_option);
                                    // 别忘了设置 tag
                                    options.setTag(panelView
                                            .findViewById(R.id.left_option));
                                } else if (j == 2) {
                                    options.check(R.id.right_option);
                                    options.setTag(panelView
                                            .findViewById(R.id.right_option));
                                } else {
                                    options.check(R.id.left_option);
                                    options.setTag(panelView
                                            .findViewById(R.id.left_option));
                                }

                                Button btn1 = (Button) (panelView.findViewById(R.id.filter_current_sure));
                                Button btn2 = (Button) (panelView.findViewById(R.id.filter_current_clear));
                                btn1.setText(activity
                                        .getString(R.string.str_baocun_1)
                                        + " " + activity.getString(R.string.str_he_XBCD));
                                // The buttons now act on v for later save and clear clicks.
                                btn1.setTag(R.id.tag_data_first, filterInfo);
                                btn1.setTag(R.id.tag_data_second, filterItem);
                                btn2.setText(activity.getString(R.string.str_qingchu)
                                        + " " + activity.getString(R.string.str_he_XBCD));
                                btn2.setTag(R.id.tag_data_first, filterInfo);
                                btn2.setTag(R.id.tag_data_second, filterItem);
                            }
                        });

            } else {
                refreshFilterStyles();
                // The no-prompt path. The same load runs directly.
                selectedView = v;
                if (filterData.filterHeshuXBCD.size() > 0) {
                    ((TextView) (selectedView)).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView) (selectedView)).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    ((TextView) (selectedView)).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView) (selectedView)).setTextColor(activity.getResources().getColor(R.color.white));
                }
                // The item's plain tag must hold a View containing he_desc.
                TextView title = (TextView) ((View) v.getTag())
                        .findViewById(R.id.he_desc);
                title.setVisibility(View.VISIBLE); // 可以选择显示
                title.setText(activity.getString(R.string.str_he_XBCD));
                String filterInfo = (String) v.getTag(R.id.tag_data_first);
                SuoshuiStrategy.FilterItem filterItem = (SuoshuiStrategy.FilterItem) v
                        .getTag(R.id.tag_data_second);
                // The copy keeps edits away from filterItem until a save.
                selectedNumbers = (HashSet<Integer>) filterItem.selectedTs.clone();
                TextView[] nums = new TextView[]{
                        (TextView) panelView.findViewById(R.id.num0),
                        (TextView) panelView.findViewById(R.id.num1),
                        (TextView) panelView.findViewById(R.id.num2),
                        (TextView) panelView.findViewById(R.id.num3),
                        (TextView) panelView.findViewById(R.id.num4),
                        (TextView) panelView.findViewById(R.id.num5),
                        (TextView) panelView.findViewById(R.id.num6),
                        (TextView) panelView.findViewById(R.id.num7),
                        (TextView) panelView.findViewById(R.id.num8),
                        (TextView) panelView.findViewById(R.id.num9),
                        (TextView) panelView.findViewById(R.id.num10),
                        (TextView) panelView.findViewById(R.id.num11),
                        (TextView) panelView.findViewById(R.id.num12),
                        (TextView) panelView.findViewById(R.id.num13),
                        (TextView) panelView.findViewById(R.id.num14),
                        (TextView) panelView.findViewById(R.id.num15),
                        (TextView) panelView.findViewById(R.id.num16),
                        (TextView) panelView.findViewById(R.id.num17),
                        (TextView) panelView.findViewById(R.id.num18),
                        (TextView) panelView.findViewById(R.id.num19),
                        (TextView) panelView.findViewById(R.id.num20),
                        (TextView) panelView.findViewById(R.id.num21),
                        (TextView) panelView.findViewById(R.id.num22),
                        (TextView) panelView.findViewById(R.id.num23),
                        (TextView) panelView.findViewById(R.id.num24),
                        (TextView) panelView.findViewById(R.id.num25),
                        (TextView) panelView.findViewById(R.id.num26),
                        (TextView) panelView.findViewById(R.id.num27),
                        (TextView) panelView.findViewById(R.id.num28),
                        (TextView) panelView.findViewById(R.id.num29),
                        (TextView) panelView.findViewById(R.id.num30),
                        (TextView) panelView.findViewById(R.id.num31),
                        (TextView) panelView.findViewById(R.id.num32),
                        (TextView) panelView.findViewById(R.id.num33),
                        (TextView) panelView.findViewById(R.id.num34),
                        (TextView) panelView.findViewById(R.id.num35),
                        (TextView) panelView.findViewById(R.id.num36),};
                // Cell index equals the number shown. Only 0 to 27 are used.
                for (int i = 0; i <= 27; i++) {
                    nums[i].setVisibility(View.VISIBLE);
                    nums[i].setSelected(selectedNumbers.contains(i));
                }
                // INVISIBLE keeps the unused cells' space in the layout.
                for (int i = 28; i <= 36; i++) {
                    nums[i].setVisibility(View.INVISIBLE);
                }
                // Values other than 1 and 2 fall back to the left option.
                int j = filterItem.valueJ;
                RadioGroup options = (RadioGroup) (panelView
                        .findViewById(R.id.option_choice));
                if (j == 1) {
                    options.check(R.id.left_option);
                    // 别忘了设置 tag
                    options.setTag(panelView
                            .findViewById(R.id.left_option));
                } else if (j == 2) {
                    options.check(R.id.right_option);
                    options.setTag(panelView
                            .findViewById(R.id.right_option));
                } else {
                    options.check(R.id.left_option);
                    options.setTag(panelView
                            .findViewById(R.id.left_option));
                }

                Button btn1 = (Button) (panelView.findViewById(R.id.filter_current_sure));
                Button btn2 = (Button) (panelView.findViewById(R.id.filter_current_clear));
                btn1.setText(activity
                        .getString(R.string.str_baocun_1)
                        + " " + activity.getString(R.string.str_he_XBCD));
                // The buttons now act on v for later save and clear clicks.
                btn1.setTag(R.id.tag_data_first, filterInfo);
                btn1.setTag(R.id.tag_data_second, filterItem);
                btn2.setText(activity.getString(R.string.str_qingchu)
                        + " " + activity.getString(R.string.str_he_XBCD));
                btn2.setTag(R.id.tag_data_first, filterInfo);
                btn2.setTag(R.id.tag_data_second, filterItem);
            }

        }
    };

}
