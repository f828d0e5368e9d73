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
 * Drives one filter panel. A row of items sits above a shared number grid, and clicking an item
 * loads that item's stored snapshot into the grid, the option group and the save and clear
 * buttons.
 */
public class HeshuFilterPanel {
    /**
     * Working copy of the numbers ticked in the grid for the shown item. It is replaced with a
     * fresh clone on every switch, so edits made here never reach the snapshot directly.
     */
    private HashSet<Integer> selectedNumbers;
    /**
     * Stays null until the first item is switched to. It is compared by reference to tell a repeat
     * click from a switch.
     */
    private View                   selectedView                = null;
    SuoshuiStrategy filterData;
    Activity                activity;
    private ArrayList<View> filterViews;
    /**
     * Must be set before any item is clicked, since every path looks up the grid, option group and
     * buttons inside it.
     */
    View panelView = null;
    private int           selectedIndex;
    /**
     * Each item must carry three tags: a plain tag holding a View with a he_desc child, a String
     * under tag_data_first and a SuoshuiStrategy.ConfigSnapshot under tag_data_second. A missing
     * or wrongly typed tag throws at the cast or lookup.
     */
    View.OnClickListener heshuItemClickListener    = new View.OnClickListener() {
        @Override
        public void onClick(final View paramAnonymousView1) {
            // A repeat click on the shown item returns at once, so the grid is not reloaded and
            // its unsaved edits are kept.
            if (HeshuFilterPanel.this.selectedView == paramAnonymousView1) {
                return;
            }
            // Switches at once only when hasChanged returns false for the current item. Otherwise
            // the user chooses between saving first and dropping the edits, and both choices then
            // run the same loading steps as this branch.
            if (!hasChanged(HeshuFilterPanel.this.selectedView)) {
                // Runs before selectedView is reassigned, so it still sees the previous item.
                refreshFilterStyles();
                selectedView = paramAnonymousView1;
                // The style depends on whether filterData.filterHeshuABXD holds anything at all,
                // not on whether this particular item was saved.
                if (filterData.filterHeshuABXD.size() > 0) {
                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }
                // The plain tag holds the item's container view, and its he_desc label is made
                // visible with a fixed caption.
                final TextView heDesc = (TextView)((View)paramAnonymousView1.getTag()).findViewById(R.id.he_desc);
                heDesc.setVisibility(View.VISIBLE);
                heDesc.setText(activity.getString(R.string.str_he_ABXD));
                // tag1 and config are copied onto the save and clear buttons below. This ties
                // those buttons to the item now shown.
                String tag1 = ((String)paramAnonymousView1.getTag(R.id.tag_data_first));
                SuoshuiStrategy.ConfigSnapshot config = ((SuoshuiStrategy.ConfigSnapshot)paramAnonymousView1.getTag(R.id.tag_data_second));
                // HashSet.clone gives a separate set with the same Integer members. Ticking
                // numbers afterwards therefore leaves config.selectedRs as it was.
                selectedNumbers = (HashSet<Integer>)config.selectedRs.clone();
                // Index i holds the view with id num i. The loops below rely on this order, so
                // entry 5 must stay num5.
                final TextView[] numbers = new TextView[]{
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num0)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num1)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num2)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num3)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num4)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num5)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num6)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num7)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num8)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num9)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num10)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num11)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num12)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num13)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num14)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num15)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num16)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num17)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num18)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num19)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num20)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num21)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num22)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num23)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num24)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num25)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num26)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num27)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num28)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num29)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num30)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num31)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num32)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num33)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num34)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num35)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num36))
                };
                // Only values 0 to 27 are offered, 28 cells in all. A cell is marked selected
                // exactly when its index is in selectedNumbers, and values above 27 in the set
                // show nowhere.
                for (int i = 0; i <= 27; ++i) {
                    numbers[i].setVisibility(View.VISIBLE);
                    numbers[i].setSelected(selectedNumbers.contains(i));
                }
                // INVISIBLE rather than GONE keeps the spare cells' space, so the grid layout does
                // not shift.
                for (int i = 28; i <= 36; ++i) {
                    numbers[i].setVisibility(View.INVISIBLE);
                }
                // A valueH of 1 checks the left option and 2 checks the right one. Any other
                // value, including 0, falls back to the left.
                int tempHeshuValue = config.valueH;
                final RadioGroup radioGroup = (RadioGroup)HeshuFilterPanel.this.panelView.findViewById(R.id.option_choice);
                if (tempHeshuValue == 1) {
                    radioGroup.check(R.id.left_option);
                    // The group's tag holds the checked RadioButton view itself, not its id.
                    radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.left_option));
                } else if (tempHeshuValue == 2) {
                    radioGroup.check(R.id.right_option);
                    radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.right_option));
                } else {
                    radioGroup.check(R.id.left_option);
                    radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.left_option));
                }
                final Button sureBtn = (Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_sure);
                final Button clearBtn = (Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_clear);
                // The label is the two strings joined by one space. The clear button below is
                // built the same way.
                sureBtn.setText(HeshuFilterPanel.this.activity.getString(R.string.str_baocun_1) + " " + HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                sureBtn.setTag(R.id.tag_data_first, tag1);
                sureBtn.setTag(R.id.tag_data_second, config);
                clearBtn.setText(HeshuFilterPanel.this.activity.getString(R.string.str_qingchu) + " " + HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                clearBtn.setTag(R.id.tag_data_first, tag1);
                clearBtn.setTag(R.id.tag_data_second, config);
                return;
            }
            // The first listener goes with str_suoshui_heshu_save_change_type and saves before
            // switching. The second goes with str_suoshui_heshu_not_save_change_type and switches
            // without saving. The click handler returns right after showing the dialog, and the
            // switch happens only in a listener.
            DialogUtils.showConfirmDialog(HeshuFilterPanel.this.activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    ((Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_sure)).performClick();
                    // From here on the steps match the immediate switch path, run after the save
                    // has gone through.
                    refreshFilterStyles();
                    // paramAnonymousView1 is final so that both dialog listeners can capture the
                    // clicked item.
                    selectedView = paramAnonymousView1;
                    if (filterData.filterHeshuABXD.size() > 0) {
                        ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                        ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    } else {
                        ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                        ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    }
                    final TextView heDesc = (TextView)((View)paramAnonymousView1.getTag()).findViewById(R.id.he_desc);
                    heDesc.setVisibility(View.VISIBLE);
                    heDesc.setText(HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                    String tag1 = ((String)paramAnonymousView1.getTag(R.id.tag_data_first));
                    SuoshuiStrategy.ConfigSnapshot config = ((SuoshuiStrategy.ConfigSnapshot)paramAnonymousView1.getTag(R.id.tag_data_second));
                    // This overwrites the edits that the save above has just handled.
                    selectedNumbers = (HashSet<Integer>)config.selectedRs.clone();
                    final TextView[] numbers = new TextView[]{
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num0)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num1)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num2)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num3)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num4)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num5)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num6)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num7)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num8)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num9)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num10)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num11)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num12)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num13)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num14)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num15)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num16)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num17)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num18)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num19)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num20)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num21)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num22)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num23)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num24)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num25)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num26)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num27)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num28)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num29)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num30)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num31)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num32)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num33)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num34)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num35)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num36))
                    };
                    // These are the same 0 to 27 visible and 28 to 36 hidden rules as the
                    // immediate path.
                    for (int i = 0; i <= 27; ++i) {
                        numbers[i].setVisibility(View.VISIBLE);
                        numbers[i].setSelected(selectedNumbers.contains(i));
                    }
                    for (int i = 28; i <= 36; ++i) {
                        numbers[i].setVisibility(View.INVISIBLE);
                    }
                    int tempHeshuValue = config.valueH;
                    final RadioGroup radioGroup = (RadioGroup)HeshuFilterPanel.this.panelView.findViewById(R.id.option_choice);
                    // This follows the same valueH mapping, with 1 for left, 2 for right and
                    // anything else for left.
                    if (tempHeshuValue == 1) {
                        radioGroup.check(R.id.left_option);
                        radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.left_option));
                    } else if (tempHeshuValue == 2) {
                        radioGroup.check(R.id.right_option);
                        radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.right_option));
                    } else {
                        radioGroup.check(R.id.left_option);
                        radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.left_option));
                    }
                    final Button sureBtn = (Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_sure);
                    final Button clearBtn = (Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_clear);
                    sureBtn.setText(HeshuFilterPanel.this.activity.getString(R.string.str_baocun_1) + " " + HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                    // The tags are retargeted only after the save click, so that click read the
                    // previous item's tags.
                    sureBtn.setTag(R.id.tag_data_first, tag1);
                    sureBtn.setTag(R.id.tag_data_second, config);
                    clearBtn.setText(HeshuFilterPanel.this.activity.getString(R.string.str_qingchu) + " " + HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                    clearBtn.setTag(R.id.tag_data_first, tag1);
                    clearBtn.setTag(R.id.tag_data_second, config);
                }
            }, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    // This is the discard choice. Nothing is saved, and the working copy below is
                    // simply replaced.
                    refreshFilterStyles();
                    selectedView = paramAnonymousView1;
                    if (filterData.filterHeshuABXD.size() > 0) {
                        ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                        ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    } else {
                        ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                        ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    }
                    final TextView heDesc = (TextView)((View)paramAnonymousView1.getTag()).findViewById(R.id.he_desc);
                    heDesc.setVisibility(View.VISIBLE);
                    heDesc.setText(activity.getString(R.string.str_he_ABXD));
                    String tag1 = ((String)paramAnonymousView1.getTag(R.id.tag_data_first));
                    SuoshuiStrategy.ConfigSnapshot config = ((SuoshuiStrategy.ConfigSnapshot)paramAnonymousView1.getTag(R.id.tag_data_second));
                    // Cloning the new item's snapshot drops the unsaved edits of the previous
                    // item.
                    selectedNumbers = (HashSet<Integer>)config.selectedRs.clone();
                    final TextView[] numbers = new TextView[]{
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num0)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num1)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num2)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num3)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num4)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num5)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num6)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num7)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num8)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num9)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num10)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num11)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num12)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num13)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num14)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num15)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num16)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num17)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num18)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num19)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num20)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num21)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num22)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num23)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num24)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num25)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num26)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num27)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num28)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num29)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num30)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num31)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num32)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num33)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num34)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num35)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num36))
                    };
                    // Same grid rules as the other two paths: 0 to 27 are shown and marked from
                    // the clone, and 28 to 36 are hidden.
                    for (int i = 0; i <= 27; ++i) {
                        numbers[i].setVisibility(View.VISIBLE);
                        numbers[i].setSelected(selectedNumbers.contains(i));
                    }
                    for (int i = 28; i <= 36; ++i) {
                        numbers[i].setVisibility(View.INVISIBLE);
                    }
                    int tempHeshuValue = config.valueH;
                    final RadioGroup radioGroup = (RadioGroup)HeshuFilterPanel.this.panelView.findViewById(R.id.option_choice);
                    // valueH maps 1 to left and 2 to right, and every other value falls back to
                    // left.
                    if (tempHeshuValue == 1) {
                        radioGroup.check(R.id.left_option);
                        radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.left_option));
                    } else if (tempHeshuValue == 2) {
                        radioGroup.check(R.id.right_option);
                        radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.right_option));
                    } else {
                        radioGroup.check(R.id.left_option);
                        radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.left_option));
                    }
                    final Button sureBtn = (Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_sure);
                    final Button clearBtn = (Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_clear);
                    sureBtn.setText(HeshuFilterPanel.this.activity.getString(R.string.str_baocun_1) + " " + HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                    // From now on the save and clear buttons act on the newly chosen item's key
                    // and snapshot.
                    sureBtn.setTag(R.id.tag_data_first, tag1);
                    sureBtn.setTag(R.id.tag_data_second, config);
                    clearBtn.setText(HeshuFilterPanel.this.activity.getString(R.string.str_qingchu) + " " + HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                    clearBtn.setTag(R.id.tag_data_first, tag1);
                    clearBtn.setTag(R.id.tag_data_second, config);
                }
            });
        }
    };
}
