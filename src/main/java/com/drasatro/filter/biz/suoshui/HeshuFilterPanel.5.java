package com.drasatro.filter.biz.suoshui;

import android.app.Activity;
import android.app.AlertDialog;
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
 * Panel for choosing one filter item at a time. Selecting an item loads its ConfigSnapshot into
 * the number grid and the option group, and points the save and clear buttons at that item.
 */
public class HeshuFilterPanel {

    Activity activity;
    SuoshuiStrategy filterData;
    /**
     * Item being edited, null until the first click. On a switch, it is reassigned only after the
     * old item's edits are saved or dropped.
     */
    private View selectedView = null;
    private ArrayList<View> filterViews;
    View panelView = null;
    private AlertDialog dialog;
    private int selectedIndex;
    /**
     * Working set of picked numbers, replaced by a fresh clone of the selected item's snapshot on
     * every switch.
     */
    private HashSet<Integer> selectedNumbers;

    private int choiceMode1;

    // Switches the selected item; if the current one has unsaved changes, asks first whether to save them
    View.OnClickListener itemClickListener9 = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicking the item that is already selected does nothing, so its unsaved edits are
            // kept and no dialog appears.
            if (selectedView == v) {
                return;
            }

            if (hasChanged(selectedView)) {
                // Choosing save clicks the save button while it still carries the key and snapshot
                // set when the previous item was picked. The save therefore applies to the item
                // being left. This has to run before selectedView is reassigned and before the
                // button is retagged further down.
                DialogUtils.showTwoButtonDialog(activity,
                        R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed,
                        R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                ((Button) panelView.findViewById(R.id.filter_current_sure)).performClick();

                                // 恢复所有item的"选中态"样式
                                refreshFilterStyles();

                                // refreshFilterStyles has reset every item first, so only v ends
                                // up with the selected style.
                                selectedView = v;
                                // The saved style depends only on whether filterHeshuAXCX has
                                // entries. It does not depend on which item v is.
                                if (filterData.filterHeshuAXCX.size() > 0) {
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                } else {
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                // v must carry three tags: its plain tag is a container view
                                // holding he_desc, tag_data_first is a String key, and
                                // tag_data_second is a ConfigSnapshot. Any other type throws
                                // ClassCastException here.
                                TextView tvHe = (TextView) ((View)v.getTag()).findViewById(R.id.he_desc);
                                // The description under the clicked item is made visible.
                                // Resetting the other items' descriptions is left to
                                // refreshFilterStyles.
                                tvHe.setVisibility(View.VISIBLE);
                                tvHe.setText(activity.getString(R.string.str_he_AXCX));
                                String key = (String) v.getTag(R.id.tag_data_first);
                                // c.selectedNs is cloned below, so toggling numbers edits a
                                // separate working set and the snapshot held in the tag is not
                                // changed by those edits.
                                SuoshuiStrategy.ConfigSnapshot c = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);

                                // 恢复"选中态"
                                selectedNumbers = (HashSet<Integer>) c.selectedNs.clone();

                                // 选中
                                TextView[] numArr = new TextView[] {
                                        panelView.findViewById(R.id.num0), panelView.findViewById(R.id.num1), panelView.findViewById(R.id.num2), panelView.findViewById(R.id.num3), panelView.findViewById(R.id.num4), panelView.findViewById(R.id.num5),
                                        panelView.findViewById(R.id.num6), panelView.findViewById(R.id.num7), panelView.findViewById(R.id.num8), panelView.findViewById(R.id.num9), panelView.findViewById(R.id.num10), panelView.findViewById(R.id.num11),
                                        panelView.findViewById(R.id.num12), panelView.findViewById(R.id.num13), panelView.findViewById(R.id.num14), panelView.findViewById(R.id.num15), panelView.findViewById(R.id.num16), panelView.findViewById(R.id.num17),
                                        panelView.findViewById(R.id.num18), panelView.findViewById(R.id.num19), panelView.findViewById(R.id.num20), panelView.findViewById(R.id.num21), panelView.findViewById(R.id.num22), panelView.findViewById(R.id.num23),
                                        panelView.findViewById(R.id.num24), panelView.findViewById(R.id.num25), panelView.findViewById(R.id.num26), panelView.findViewById(R.id.num27), panelView.findViewById(R.id.num28), panelView.findViewById(R.id.num29),
                                        panelView.findViewById(R.id.num30), panelView.findViewById(R.id.num31), panelView.findViewById(R.id.num32), panelView.findViewById(R.id.num33), panelView.findViewById(R.id.num34), panelView.findViewById(R.id.num35),
                                        panelView.findViewById(R.id.num36)
                                };
                                // Only numbers 0 to 18 are shown, and numArr's index equals the
                                // number. A value in selectedNumbers outside 0..18 has no visible
                                // cell and is not shown as selected.
                                for (int i1 = 0; i1 <= 18; i1++) {
                                    numArr[i1].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i1)) {
                                        numArr[i1].setSelected(true);
                                    } else {
                                        numArr[i1].setSelected(false);
                                    }
                                }

                                // Cells 19 to 36 are hidden with INVISIBLE rather than GONE, so
                                // they keep their space in the layout.
                                for (int i2 = 19; i2 <= 36; i2++) {
                                    numArr[i2].setVisibility(View.INVISIBLE);
                                }

                                // 选项恢复
                                int d = c.valueD;
                                RadioGroup choice = panelView.findViewById(R.id.option_choice);
                                // A valueD of 1 checks the left option and 2 checks the right. Any
                                // other value, including 0, falls back to left. The group's tag
                                // holds the checked button view, so it always matches the checked
                                // id.
                                if (d == 1) {
                                    choice.check(R.id.left_option);
                                    choice.setTag(panelView.findViewById(R.id.left_option));
                                } else if (d == 2) {
                                    choice.check(R.id.right_option);
                                    choice.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    // Fallback for any valueD other than 1 or 2, so the group
                                    // never ends up with nothing checked.
                                    choice.check(R.id.left_option);
                                    choice.setTag(panelView.findViewById(R.id.left_option));
                                }

                                Button filter_current_sure = panelView.findViewById(R.id.filter_current_sure);
                                Button filter_current_clear = panelView.findViewById(R.id.filter_current_clear);

                                filter_current_sure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_AXCX));
                                // Both buttons get the same key and the same snapshot object as
                                // the item, not copies. From here on, save and clear act on the
                                // newly selected item.
                                filter_current_sure.setTag(R.id.tag_data_first, key);
                                filter_current_sure.setTag(R.id.tag_data_second, c);

                                filter_current_clear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_AXCX));
                                filter_current_clear.setTag(R.id.tag_data_first, key);
                                filter_current_clear.setTag(R.id.tag_data_second, c);
                            }
                        }, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {
                            // Not saving drops the pending edits. selectedNumbers is replaced from
                            // the new item's snapshot, and the item being left is not saved.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 恢复所有item的"选中态"样式
                                refreshFilterStyles();

                                // 选中点击项
                                selectedView = v;
                                if (filterData.filterHeshuAXCX.size() > 0) {
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                } else {
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                TextView tvHe = (TextView) ((View)v.getTag()).findViewById(R.id.he_desc);
                                tvHe.setVisibility(View.VISIBLE);
                                tvHe.setText(activity.getString(R.string.str_he_AXCX));
                                String key = (String) v.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot c = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);

                                // 恢复"选中态"
                                selectedNumbers = (HashSet<Integer>) c.selectedNs.clone();

                                // 选中
                                TextView[] numArr = new TextView[] {
                                        panelView.findViewById(R.id.num0), panelView.findViewById(R.id.num1), panelView.findViewById(R.id.num2), panelView.findViewById(R.id.num3), panelView.findViewById(R.id.num4), panelView.findViewById(R.id.num5),
                                        panelView.findViewById(R.id.num6), panelView.findViewById(R.id.num7), panelView.findViewById(R.id.num8), panelView.findViewById(R.id.num9), panelView.findViewById(R.id.num10), panelView.findViewById(R.id.num11),
                                        panelView.findViewById(R.id.num12), panelView.findViewById(R.id.num13), panelView.findViewById(R.id.num14), panelView.findViewById(R.id.num15), panelView.findViewById(R.id.num16), panelView.findViewById(R.id.num17),
                                        panelView.findViewById(R.id.num18), panelView.findViewById(R.id.num19), panelView.findViewById(R.id.num20), panelView.findViewById(R.id.num21), panelView.findViewById(R.id.num22), panelView.findViewById(R.id.num23),
                                        panelView.findViewById(R.id.num24), panelView.findViewById(R.id.num25), panelView.findViewById(R.id.num26), panelView.findViewById(R.id.num27), panelView.findViewById(R.id.num28), panelView.findViewById(R.id.num29),
                                        panelView.findViewById(R.id.num30), panelView.findViewById(R.id.num31), panelView.findViewById(R.id.num32), panelView.findViewById(R.id.num33), panelView.findViewById(R.id.num34), panelView.findViewById(R.id.num35),
                                        panelView.findViewById(R.id.num36)
                                };
                                for (int i1 = 0; i1 <= 18; i1++) {
                                    numArr[i1].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i1)) {
                                        numArr[i1].setSelected(true);
                                    } else {
                                        numArr[i1].setSelected(false);
                                    }
                                }

                                for (int i2 = 19; i2 <= 36; i2++) {
                                    numArr[i2].setVisibility(View.INVISIBLE);
                                }

                                // 选项恢复
                                int d = c.valueD;
                                RadioGroup choice = panelView.findViewById(R.id.option_choice);
                                if (d == 1) {
                                    choice.check(R.id.left_option);
                                    choice.setTag(panelView.findViewById(R.id.left_option));
                                } else if (d == 2) {
                                    choice.check(R.id.right_option);
                                    choice.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    choice.check(R.id.left_option);
                                    choice.setTag(panelView.findViewById(R.id.left_option));
                                }

                                Button filter_current_sure = panelView.findViewById(R.id.filter_current_sure);
                                Button filter_current_clear = panelView.findViewById(R.id.filter_current_clear);

                                filter_current_sure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_AXCX));
                                filter_current_sure.setTag(R.id.tag_data_first, key);
                                filter_current_sure.setTag(R.id.tag_data_second, c);

                                filter_current_clear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_AXCX));
                                filter_current_clear.setTag(R.id.tag_data_first, key);
                                filter_current_clear.setTag(R.id.tag_data_second, c);
                            }
                        });

            } else {
                // With nothing unsaved, the switch happens at once and no dialog is shown. This
                // branch and the two dialog branches repeat the same steps, so a change to one
                // must be made in all three.
                refreshFilterStyles();

                // 选中点击的item
                selectedView = v;
                if (filterData.filterHeshuAXCX.size() > 0) {
                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }
                TextView tvHe = (TextView) ((View)v.getTag()).findViewById(R.id.he_desc);
                tvHe.setVisibility(View.VISIBLE);
                tvHe.setText(activity.getString(R.string.str_he_AXCX));
                String key = (String) v.getTag(R.id.tag_data_first);
                SuoshuiStrategy.ConfigSnapshot c = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);

                // 恢复"选中态"
                selectedNumbers = (HashSet<Integer>) c.selectedNs.clone();

                // 选中
                TextView[] numArr = new TextView[] {
                    panelView.findViewById(R.id.num0), panelView.findViewById(R.id.num1), panelView.findViewById(R.id.num2), panelView.findViewById(R.id.num3), panelView.findViewById(R.id.num4), panelView.findViewById(R.id.num5),
                    panelView.findViewById(R.id.num6), panelView.findViewById(R.id.num7), panelView.findViewById(R.id.num8), panelView.findViewById(R.id.num9), panelView.findViewById(R.id.num10), panelView.findViewById(R.id.num11),
                    panelView.findViewById(R.id.num12), panelView.findViewById(R.id.num13), panelView.findViewById(R.id.num14), panelView.findViewById(R.id.num15), panelView.findViewById(R.id.num16), panelView.findViewById(R.id.num17),
                    panelView.findViewById(R.id.num18), panelView.findViewById(R.id.num19), panelView.findViewById(R.id.num20), panelView.findViewById(R.id.num21), panelView.findViewById(R.id.num22), panelView.findViewById(R.id.num23),
                    panelView.findViewById(R.id.num24), panelView.findViewById(R.id.num25), panelView.findViewById(R.id.num26), panelView.findViewById(R.id.num27), panelView.findViewById(R.id.num28), panelView.findViewById(R.id.num29),
                    panelView.findViewById(R.id.num30), panelView.findViewById(R.id.num31), panelView.findViewById(R.id.num32), panelView.findViewById(R.id.num33), panelView.findViewById(R.id.num34), panelView.findViewById(R.id.num35),
                    panelView.findViewById(R.id.num36)
                };
                for (int i1 = 0; i1 <= 18; i1++) {
                    numArr[i1].setVisibility(View.VISIBLE);
                    if (selectedNumbers.contains(i1)) {
                        numArr[i1].setSelected(true);
                    } else {
                        numArr[i1].setSelected(false);
                    }
                }

                for (int i2 = 19; i2 <= 36; i2++) {
                    numArr[i2].setVisibility(View.INVISIBLE);
                }

                // 选项恢复
                int d = c.valueD;
                RadioGroup choice = panelView.findViewById(R.id.option_choice);
                if (d == 1) {
                    choice.check(R.id.left_option);
                    choice.setTag(panelView.findViewById(R.id.left_option));
                } else if (d == 2) {
                    choice.check(R.id.right_option);
                    choice.setTag(panelView.findViewById(R.id.right_option));
                } else {
                    choice.check(R.id.left_option);
                    choice.setTag(panelView.findViewById(R.id.left_option));
                }

                Button filter_current_sure = panelView.findViewById(R.id.filter_current_sure);
                Button filter_current_clear = panelView.findViewById(R.id.filter_current_clear);

                filter_current_sure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_AXCX));
                filter_current_sure.setTag(R.id.tag_data_first, key);
                filter_current_sure.setTag(R.id.tag_data_second, c);

                filter_current_clear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_AXCX));
                filter_current_clear.setTag(R.id.tag_data_first, key);
                filter_current_clear.setTag(R.id.tag_data_second, c);
            }
        }
    };

}
