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
import settings.ConfigSnapshot;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Panel for one group of filter items. The item chosen last drives a grid of 37 number views and a
 * two-option radio group. The save and clear buttons carry the chosen item's data as tags.
 */
public class HeshuFilterPanel {
    private int selectedIndex;
    private ArrayList<View> filterViews;
    private HashSet<Integer> selectedNumbers;
    SuoshuiStrategy filterData;
    Activity activity;
    // 当前选中的筛选项
    private View selectedView = null;
    View panelView = null;

    // 切换筛选项，当前项有未保存的修改时先询问是否保存
    View.OnClickListener itemClickListener5 = new View.OnClickListener() {
        // Each filter item view must carry three tags. The plain tag is a container View holding
        // he_desc. tag_data_first is a String, and tag_data_second is a ConfigSnapshot. Any other
        // type fails the casts below.
        @Override
        public void onClick(View v) {
            // Clicking the item that is already selected does nothing. No dialog shows, the
            // snapshot is not reloaded, and edits in the grid stay as they are.
            if (selectedView == v) {
                return;
            }

            // When the current item has changes, switching happens only inside the dialog
            // callbacks. Until the user picks a choice, selectedView and the button tags still
            // refer to the old item.
            if (hasChanged(selectedView)) {
                DialogUtils.showChoiceDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                    // Save branch. The save button is clicked here before selectedView and the
                    // button tags change. Whatever its listener reads therefore still belongs to
                    // the item being left. Moving this click below those assignments would save
                    // onto the new item.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Button)panelView.findViewById(R.id.filter_current_sure)).performClick();
                        // This runs while selectedView still points at the previous item, and it
                        // runs before the new item gets its selected style. Swapping the order
                        // would have this call act after the new style is set.
                        refreshFilterStyles();
                        selectedView = v;
                        TextView currentDescView = (TextView) ((View)v.getTag()).findViewById(R.id.he_desc);
                        currentDescView.setVisibility(View.VISIBLE);
                        currentDescView.setText(activity.getString(R.string.str_he_ABCD));
                        // The saved or unsaved background depends on filterHeshuABCD as a whole
                        // being non-empty, not on the clicked item's own snapshot. The text is
                        // white in both cases.
                        if (filterData.filterHeshuABCD.size() > 0) {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else{
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }
                        // fvs is only passed on to the two buttons as a tag. This branch does not
                        // read it itself.
                        String fvs = (String) v.getTag(R.id.tag_data_first);
                        ConfigSnapshot cs = (ConfigSnapshot) v.getTag(R.id.tag_data_second);

                        // 将当前规则阐述展示到筛选区域
                        selectedNumbers = (HashSet<Integer>) cs.selectedUs.clone();
                        // selectedNumbers is a clone of the snapshot's set, so toggling numbers in
                        // the grid leaves cs.selectedUs unchanged. The grid holds views for values
                        // 0 to 36 only.
                        TextView num0 = panelView.findViewById(R.id.num0);
                        TextView num1 = panelView.findViewById(R.id.num1);
                        TextView num2 = panelView.findViewById(R.id.num2);
                        TextView num3 = panelView.findViewById(R.id.num3);
                        TextView num4 = panelView.findViewById(R.id.num4);
                        TextView num5 = panelView.findViewById(R.id.num5);
                        TextView num6 = panelView.findViewById(R.id.num6);
                        TextView num7 = panelView.findViewById(R.id.num7);
                        TextView num8 = panelView.findViewById(R.id.num8);
                        TextView num9 = panelView.findViewById(R.id.num9);
                        TextView num10 = panelView.findViewById(R.id.num10);
                        TextView num11 = panelView.findViewById(R.id.num11);
                        TextView num12 = panelView.findViewById(R.id.num12);
                        TextView num13 = panelView.findViewById(R.id.num13);
                        TextView num14 = panelView.findViewById(R.id.num14);
                        TextView num15 = panelView.findViewById(R.id.num15);
                        TextView num16 = panelView.findViewById(R.id.num16);
                        TextView num17 = panelView.findViewById(R.id.num17);
                        TextView num18 = panelView.findViewById(R.id.num18);
                        TextView num19 = panelView.findViewById(R.id.num19);
                        TextView num20 = panelView.findViewById(R.id.num20);
                        TextView num21 = panelView.findViewById(R.id.num21);
                        TextView num22 = panelView.findViewById(R.id.num22);
                        TextView num23 = panelView.findViewById(R.id.num23);
                        TextView num24 = panelView.findViewById(R.id.num24);
                        TextView num25 = panelView.findViewById(R.id.num25);
                        TextView num26 = panelView.findViewById(R.id.num26);
                        TextView num27 = panelView.findViewById(R.id.num27);
                        TextView num28 = panelView.findViewById(R.id.num28);
                        TextView num29 = panelView.findViewById(R.id.num29);
                        TextView num30 = panelView.findViewById(R.id.num30);
                        TextView num31 = panelView.findViewById(R.id.num31);
                        TextView num32 = panelView.findViewById(R.id.num32);
                        TextView num33 = panelView.findViewById(R.id.num33);
                        TextView num34 = panelView.findViewById(R.id.num34);
                        TextView num35 = panelView.findViewById(R.id.num35);
                        TextView num36 = panelView.findViewById(R.id.num36);
                        TextView[] numbers = {num0,num1,num2,num3,num4,num5,num6,num7,num8,num9,num10,num11,num12,num13,num14,num15,num16,num17,num18,num19,num20,
                                num21,num22,num23,num24,num25,num26,num27,num28,num29,num30,num31,num32,num33,num34,num35,num36};
                        // The inclusive bound 36 matches the 37 entries of the array, and index i
                        // stands for value i. Values in the set outside 0 to 36 have no view and
                        // are not shown. Every view is made visible before its selected state is
                        // set.
                        for (int i = 0; i <= 36; i++) {
                            TextView numberView = numbers[i];
                            numberView.setVisibility(View.VISIBLE);
                            numberView.setSelected(selectedNumbers.contains(i));
                        }
                        // valueK 2 picks the right option. Every other value picks the left
                        // option, including 1, 0 or any unexpected number. The group's tag is set
                        // to the checked button so the two stay in step.
                        int k = cs.valueK;
                        if (k == 1) {
                            RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                            radioGroup.check(R.id.left_option);
                            radioGroup.setTag(panelView.findViewById(R.id.left_option));
                        } else if (k == 2) {
                            RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                            radioGroup.check(R.id.right_option);
                            radioGroup.setTag(panelView.findViewById(R.id.right_option));
                        } else{
                            RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                            radioGroup.check(R.id.left_option);
                            radioGroup.setTag(panelView.findViewById(R.id.left_option));
                        }
                        // 确定按钮初始文本更新
                        Button eleSureBtn = panelView.findViewById(R.id.filter_current_sure);
                        Button eleClearBtn = panelView.findViewById(R.id.filter_current_clear);
                        // Label is the save text, a space, then the item label, for example
                        // "<save> <ABCD>". Both buttons then get this item's fvs and snapshot, so
                        // their next click acts on the newly selected item.
                        eleSureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_ABCD));
                        eleSureBtn.setTag(R.id.tag_data_first, fvs);
                        eleSureBtn.setTag(R.id.tag_data_second, cs);
                        eleClearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_ABCD));
                        eleClearBtn.setTag(R.id.tag_data_first, fvs);
                        eleClearBtn.setTag(R.id.tag_data_second, cs);
                    }
                }, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {
                    // Discard branch. It switches without clicking save. The grid and radio group
                    // are refilled from the new item's snapshot, so the unsaved edits are no
                    // longer shown.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same steps as the save branch, minus the save click. Keep both
                        // branches and the no-change branch below in step when editing.
                        refreshFilterStyles();
                        selectedView = v;
                        TextView currentDescView = (TextView) ((View)v.getTag()).findViewById(R.id.he_desc);
                        currentDescView.setVisibility(View.VISIBLE);
                        currentDescView.setText(activity.getString(R.string.str_he_ABCD));
                        if (filterData.filterHeshuABCD.size() > 0) {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else{
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }
                        String fvs = (String) v.getTag(R.id.tag_data_first);
                        ConfigSnapshot cs = (ConfigSnapshot) v.getTag(R.id.tag_data_second);

                        // 将当前规则阐述展示到筛选区域
                        selectedNumbers = (HashSet<Integer>) cs.selectedUs.clone();
                        TextView num0 = panelView.findViewById(R.id.num0);
                        TextView num1 = panelView.findViewById(R.id.num1);
                        TextView num2 = panelView.findViewById(R.id.num2);
                        TextView num3 = panelView.findViewById(R.id.num3);
                        TextView num4 = panelView.findViewById(R.id.num4);
                        TextView num5 = panelView.findViewById(R.id.num5);
                        TextView num6 = panelView.findViewById(R.id.num6);
                        TextView num7 = panelView.findViewById(R.id.num7);
                        TextView num8 = panelView.findViewById(R.id.num8);
                        TextView num9 = panelView.findViewById(R.id.num9);
                        TextView num10 = panelView.findViewById(R.id.num10);
                        TextView num11 = panelView.findViewById(R.id.num11);
                        TextView num12 = panelView.findViewById(R.id.num12);
                        TextView num13 = panelView.findViewById(R.id.num13);
                        TextView num14 = panelView.findViewById(R.id.num14);
                        TextView num15 = panelView.findViewById(R.id.num15);
                        TextView num16 = panelView.findViewById(R.id.num16);
                        TextView num17 = panelView.findViewById(R.id.num17);
                        TextView num18 = panelView.findViewById(R.id.num18);
                        TextView num19 = panelView.findViewById(R.id.num19);
                        TextView num20 = panelView.findViewById(R.id.num20);
                        TextView num21 = panelView.findViewById(R.id.num21);
                        TextView num22 = panelView.findViewById(R.id.num22);
                        TextView num23 = panelView.findViewById(R.id.num23);
                        TextView num24 = panelView.findViewById(R.id.num24);
                        TextView num25 = panelView.findViewById(R.id.num25);
                        TextView num26 = panelView.findViewById(R.id.num26);
                        TextView num27 = panelView.findViewById(R.id.num27);
                        TextView num28 = panelView.findViewById(R.id.num28);
                        TextView num29 = panelView.findViewById(R.id.num29);
                        TextView num30 = panelView.findViewById(R.id.num30);
                        TextView num31 = panelView.findViewById(R.id.num31);
                        TextView num32 = panelView.findViewById(R.id.num32);
                        TextView num33 = panelView.findViewById(R.id.num33);
                        TextView num34 = panelView.findViewById(R.id.num34);
                        TextView num35 = panelView.findViewById(R.id.num35);
                        TextView num36 = panelView.findViewById(R.id.num36);
                        TextView[] numbers = {num0,num1,num2,num3,num4,num5,num6,num7,num8,num9,num10,num11,num12,num13,num14,num15,num16,num17,num18,num19,num20,
                                num21,num22,num23,num24,num25,num26,num27,num28,num29,num30,num31,num32,num33,num34,num35,num36};
                        // Same 0 to 36 range as the grid. Values outside it stay hidden.
                        for (int i = 0; i <= 36; i++) {
                            TextView numberView = numbers[i];
                            numberView.setVisibility(View.VISIBLE);
                            numberView.setSelected(selectedNumbers.contains(i));
                        }
                        // Any valueK other than 2 leaves the left option checked.
                        int k = cs.valueK;
                        if (k == 1) {
                            RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                            radioGroup.check(R.id.left_option);
                            radioGroup.setTag(panelView.findViewById(R.id.left_option));
                        } else if (k == 2) {
                            RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                            radioGroup.check(R.id.right_option);
                            radioGroup.setTag(panelView.findViewById(R.id.right_option));
                        } else{
                            RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                            radioGroup.check(R.id.left_option);
                            radioGroup.setTag(panelView.findViewById(R.id.left_option));
                        }
                        // 确定按钮初始文本更新
                        Button eleSureBtn = panelView.findViewById(R.id.filter_current_sure);
                        Button eleClearBtn = panelView.findViewById(R.id.filter_current_clear);
                        // The buttons are re-tagged here so later save or clear clicks target the
                        // item just chosen.
                        eleSureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_ABCD));
                        eleSureBtn.setTag(R.id.tag_data_first, fvs);
                        eleSureBtn.setTag(R.id.tag_data_second, cs);
                        eleClearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_ABCD));
                        eleClearBtn.setTag(R.id.tag_data_first, fvs);
                        eleClearBtn.setTag(R.id.tag_data_second, cs);
                    }
                });
            } else {
                // No unsaved changes, so the switch happens at once without a dialog. This also
                // covers the first click, when selectedView is still null before it is reassigned.
                refreshFilterStyles();
                selectedView = v;
                // The description is shown on the clicked item's container, which is found through
                // its plain tag.
                TextView currentDescView = (TextView) ((View)v.getTag()).findViewById(R.id.he_desc);
                currentDescView.setVisibility(View.VISIBLE);
                currentDescView.setText(activity.getString(R.string.str_he_ABCD));
                // The style choice comes from filterHeshuABCD being non-empty, the same rule as in
                // the dialog branches.
                if (filterData.filterHeshuABCD.size() > 0) {
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                } else{
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }
                String fvs = (String) v.getTag(R.id.tag_data_first);
                ConfigSnapshot cs = (ConfigSnapshot) v.getTag(R.id.tag_data_second);

                // 将当前规则阐述展示到筛选区域
                selectedNumbers = (HashSet<Integer>) cs.selectedUs.clone();
                TextView num0 = panelView.findViewById(R.id.num0);
                TextView num1 = panelView.findViewById(R.id.num1);
                TextView num2 = panelView.findViewById(R.id.num2);
                TextView num3 = panelView.findViewById(R.id.num3);
                TextView num4 = panelView.findViewById(R.id.num4);
                TextView num5 = panelView.findViewById(R.id.num5);
                TextView num6 = panelView.findViewById(R.id.num6);
                TextView num7 = panelView.findViewById(R.id.num7);
                TextView num8 = panelView.findViewById(R.id.num8);
                TextView num9 = panelView.findViewById(R.id.num9);
                TextView num10 = panelView.findViewById(R.id.num10);
                TextView num11 = panelView.findViewById(R.id.num11);
                TextView num12 = panelView.findViewById(R.id.num12);
                TextView num13 = panelView.findViewById(R.id.num13);
                TextView num14 = panelView.findViewById(R.id.num14);
                TextView num15 = panelView.findViewById(R.id.num15);
                TextView num16 = panelView.findViewById(R.id.num16);
                TextView num17 = panelView.findViewById(R.id.num17);
                TextView num18 = panelView.findViewById(R.id.num18);
                TextView num19 = panelView.findViewById(R.id.num19);
                TextView num20 = panelView.findViewById(R.id.num20);
                TextView num21 = panelView.findViewById(R.id.num21);
                TextView num22 = panelView.findViewById(R.id.num22);
                TextView num23 = panelView.findViewById(R.id.num23);
                TextView num24 = panelView.findViewById(R.id.num24);
                TextView num25 = panelView.findViewById(R.id.num25);
                TextView num26 = panelView.findViewById(R.id.num26);
                TextView num27 = panelView.findViewById(R.id.num27);
                TextView num28 = panelView.findViewById(R.id.num28);
                TextView num29 = panelView.findViewById(R.id.num29);
                TextView num30 = panelView.findViewById(R.id.num30);
                TextView num31 = panelView.findViewById(R.id.num31);
                TextView num32 = panelView.findViewById(R.id.num32);
                TextView num33 = panelView.findViewById(R.id.num33);
                TextView num34 = panelView.findViewById(R.id.num34);
                TextView num35 = panelView.findViewById(R.id.num35);
                TextView num36 = panelView.findViewById(R.id.num36);
                TextView[] numbers = {num0,num1,num2,num3,num4,num5,num6,num7,num8,num9,num10,num11,num12,num13,num14,num15,num16,num17,num18,num19,num20,
                        num21,num22,num23,num24,num25,num26,num27,num28,num29,num30,num31,num32,num33,num34,num35,num36};
                // All 37 views are shown, and each is marked selected only when its index is in
                // the copied set.
                for (int i = 0; i <= 36; i++) {
                    TextView numberView = numbers[i];
                    numberView.setVisibility(View.VISIBLE);
                    numberView.setSelected(selectedNumbers.contains(i));
                }
                // valueK 1 and any value besides 2 select the left option. Only 2 selects the
                // right option.
                int k = cs.valueK;
                if (k == 1) {
                    RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                    radioGroup.check(R.id.left_option);
                    radioGroup.setTag(panelView.findViewById(R.id.left_option));
                }else if (k == 2) {
                    RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                    radioGroup.check(R.id.right_option);
                    radioGroup.setTag(panelView.findViewById(R.id.right_option));
                } else{
                    RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                    radioGroup.check(R.id.left_option);
                    radioGroup.setTag(panelView.findViewById(R.id.left_option));
                }
                // 确定按钮初始文本更新
                Button eleSureBtn = panelView.findViewById(R.id.filter_current_sure);
                Button eleClearBtn = panelView.findViewById(R.id.filter_current_clear);
                // Rebuilding the labels and tags here ties the save and clear buttons to the new
                // item. Both buttons share the same snapshot object.
                eleSureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_ABCD));
                eleSureBtn.setTag(R.id.tag_data_first, fvs);
                eleSureBtn.setTag(R.id.tag_data_second, cs);
                eleClearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_ABCD));
                eleClearBtn.setTag(R.id.tag_data_first, fvs);
                eleClearBtn.setTag(R.id.tag_data_second, cs);
            }
        }
    };

}
