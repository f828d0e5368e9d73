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

// Click handling for the heshu filter items: switching the selected item, asking about unsaved
// changes, and loading the chosen item's numbers and option into the panel.
public class HeshuFilterPanel {

    private int selectedIndex;
    private int currentChoice;
    private ArrayList<View> filterViews;
    /**
     * Working copy of the shown item's numbers, replaced on every switch of item.
     */
    private HashSet<Integer> selectedNumbers;
    SuoshuiStrategy filterData;
    Activity activity;
    /**
     * This stays null until an item is first selected; after that it is the item whose snapshot
     * the panel shows.
     */
    private View selectedView = null;
    View filterPanel = null;

    /**
     * Selecting an item loads its snapshot into the shared panel. If the current item has unsaved
     * edits, the switch waits for the user to choose save or discard in a dialog; otherwise it
     * happens immediately.
     */
    View.OnClickListener itemClickListener8 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicking the item that is already selected does nothing, so the panel's edits are
            // neither checked nor reloaded.
            if (selectedView == view) return;
            // selectedView is still null on the very first click, so hasChanged receives null
            // then.
            if (hasChanged(selectedView)) {
                DialogUtils.showConfirmDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving by clicking the panel's save button must come before the buttons
                        // are retagged further down. At this point their tags still hold the code
                        // and snapshot of the item being left, so the save applies to that item
                        // and not to the one being opened.
                        Button button_f = (Button) filterPanel.findViewById(R.id.filter_current_sure);
                        button_f.performClick();
                        // This runs before the new item is given its selected look, so the styling
                        // below is applied last.
                        refreshFilterStyles();

                        selectedView = view;
                        // The saved variant depends on whether filterData holds any saved filter
                        // at all, not on this item alone.
                        if (filterData.savedFilters.size() > 0) {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }

                        // Each item's untagged tag holds the view that contains its he_desc label.
                        // An item without that tag fails here.
                        View v= (View) view.getTag();
                        TextView des = (TextView) v.findViewById(R.id.he_desc);
                        des.setVisibility(View.VISIBLE);
                        des.setText(activity.getString(R.string.str_he_ABXX));

                        // The item carries its code and ConfigSnapshot under these two keys, and
                        // both are passed on to the save and clear buttons.
                        String code = (String) view.getTag(R.id.tag_data_first);
                        SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                        // Set numbers
                        selectedNumbers = (HashSet<Integer>) data.selectedMs.clone();
                        // selectedNumbers is a clone of the snapshot's set, so toggling numbers in
                        // the panel does not change the snapshot's own set. Integers are
                        // immutable, so the shallow HashSet clone is fully independent.
                        TextView[] numberTvs = {
                                (TextView) filterPanel.findViewById(R.id.num0),
                                (TextView) filterPanel.findViewById(R.id.num1),
                                (TextView) filterPanel.findViewById(R.id.num2),
                                (TextView) filterPanel.findViewById(R.id.num3),
                                (TextView) filterPanel.findViewById(R.id.num4),
                                (TextView) filterPanel.findViewById(R.id.num5),
                                (TextView) filterPanel.findViewById(R.id.num6),
                                (TextView) filterPanel.findViewById(R.id.num7),
                                (TextView) filterPanel.findViewById(R.id.num8),
                                (TextView) filterPanel.findViewById(R.id.num9),
                                (TextView) filterPanel.findViewById(R.id.num10),
                                (TextView) filterPanel.findViewById(R.id.num11),
                                (TextView) filterPanel.findViewById(R.id.num12),
                                (TextView) filterPanel.findViewById(R.id.num13),
                                (TextView) filterPanel.findViewById(R.id.num14),
                                (TextView) filterPanel.findViewById(R.id.num15),
                                (TextView) filterPanel.findViewById(R.id.num16),
                                (TextView) filterPanel.findViewById(R.id.num17),
                                (TextView) filterPanel.findViewById(R.id.num18),
                                (TextView) filterPanel.findViewById(R.id.num19),
                                (TextView) filterPanel.findViewById(R.id.num20),
                                (TextView) filterPanel.findViewById(R.id.num21),
                                (TextView) filterPanel.findViewById(R.id.num22),
                                (TextView) filterPanel.findViewById(R.id.num23),
                                (TextView) filterPanel.findViewById(R.id.num24),
                                (TextView) filterPanel.findViewById(R.id.num25),
                                (TextView) filterPanel.findViewById(R.id.num26),
                                (TextView) filterPanel.findViewById(R.id.num27),
                                (TextView) filterPanel.findViewById(R.id.num28),
                                (TextView) filterPanel.findViewById(R.id.num29),
                                (TextView) filterPanel.findViewById(R.id.num30),
                                (TextView) filterPanel.findViewById(R.id.num31),
                                (TextView) filterPanel.findViewById(R.id.num32),
                                (TextView) filterPanel.findViewById(R.id.num33),
                                (TextView) filterPanel.findViewById(R.id.num34),
                                (TextView) filterPanel.findViewById(R.id.num35),
                                (TextView) filterPanel.findViewById(R.id.num36)
                        };
                        // The layout has 37 number slots, 0 to 36, and this filter uses 0 to 18.
                        // Slot i shows as selected when i is in the copied set; for example, a set
                        // of {3, 18} selects only the fourth and the last visible slot.
                        for (int i = 0; i <= 18; i++) {
                            numberTvs[i].setVisibility(View.VISIBLE);
                            numberTvs[i].setSelected(selectedNumbers.contains(i));
                        }
                        // INVISIBLE, unlike GONE, keeps the unused slots' space, so the visible
                        // grid does not reflow.
                        for (int i = 19; i <= 36; i++) {
                            numberTvs[i].setVisibility(View.INVISIBLE);
                        }


                        // Set choice
                        int choice = data.valueC;
                        RadioGroup options = (RadioGroup) filterPanel.findViewById(R.id.option_choice);


                        // A valueC of 1 checks the left option and 2 checks the right; any other
                        // value, such as 0, falls back to left.
                        if (choice == 1) {
                            options.check(R.id.left_option);
                            // The group's tag holds the view of the option that was just checked.
                            options.setTag(v.findViewById(R.id.left_option));

                        } else if (choice == 2) {
                            options.check(R.id.right_option);
                            options.setTag(v.findViewById(R.id.right_option));
                        } else {
                            options.check(R.id.left_option);
                            options.setTag(v.findViewById(R.id.left_option));

                        }

                        //buttons
                        Button buttonSave = (Button) filterPanel.findViewById(R.id.filter_current_sure);
                        Button buttonClear = (Button) filterPanel.findViewById(R.id.filter_current_clear);

                        buttonSave.setText(activity.getString(R.string.str_baocun_1)
                                +" "+activity.getString(R.string.str_he_ABXX));
                        // These tags decide what the next save or clear acts on. That includes the
                        // save triggered from the dialog when the user leaves this item with
                        // unsaved changes.
                        buttonSave.setTag(R.id.tag_data_first, code);
                        buttonSave.setTag(R.id.tag_data_second, data);

                        buttonClear.setText(activity.getString(R.string.str_qingchu)
                                +" "+activity.getString(R.string.str_he_ABXX));
                        buttonClear.setTag(R.id.tag_data_first, code);
                        buttonClear.setTag(R.id.tag_data_second, data);

                    }
                }, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {
                    // This is the discard path: the same loading steps without the save. The old
                    // item's edits are dropped because selectedNumbers is replaced from the new
                    // snapshot.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshFilterStyles();

                        selectedView = view;
                        if (filterData.savedFilters.size() > 0) {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }
                        View v= (View) view.getTag();
                        TextView des = (TextView) v.findViewById(R.id.he_desc);
                        des.setVisibility(View.VISIBLE);
                        des.setText(activity.getString(R.string.str_he_ABXX));

                        String code = (String) view.getTag(R.id.tag_data_first);
                        SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                        // Set numbers
                        selectedNumbers = (HashSet<Integer>) data.selectedMs.clone();
                        TextView[] numberTvs = {
                                (TextView) filterPanel.findViewById(R.id.num0),
                                (TextView) filterPanel.findViewById(R.id.num1),
                                (TextView) filterPanel.findViewById(R.id.num2),
                                (TextView) filterPanel.findViewById(R.id.num3),
                                (TextView) filterPanel.findViewById(R.id.num4),
                                (TextView) filterPanel.findViewById(R.id.num5),
                                (TextView) filterPanel.findViewById(R.id.num6),
                                (TextView) filterPanel.findViewById(R.id.num7),
                                (TextView) filterPanel.findViewById(R.id.num8),
                                (TextView) filterPanel.findViewById(R.id.num9),
                                (TextView) filterPanel.findViewById(R.id.num10),
                                (TextView) filterPanel.findViewById(R.id.num11),
                                (TextView) filterPanel.findViewById(R.id.num12),
                                (TextView) filterPanel.findViewById(R.id.num13),
                                (TextView) filterPanel.findViewById(R.id.num14),
                                (TextView) filterPanel.findViewById(R.id.num15),
                                (TextView) filterPanel.findViewById(R.id.num16),
                                (TextView) filterPanel.findViewById(R.id.num17),
                                (TextView) filterPanel.findViewById(R.id.num18),
                                (TextView) filterPanel.findViewById(R.id.num19),
                                (TextView) filterPanel.findViewById(R.id.num20),
                                (TextView) filterPanel.findViewById(R.id.num21),
                                (TextView) filterPanel.findViewById(R.id.num22),
                                (TextView) filterPanel.findViewById(R.id.num23),
                                (TextView) filterPanel.findViewById(R.id.num24),
                                (TextView) filterPanel.findViewById(R.id.num25),
                                (TextView) filterPanel.findViewById(R.id.num26),
                                (TextView) filterPanel.findViewById(R.id.num27),
                                (TextView) filterPanel.findViewById(R.id.num28),
                                (TextView) filterPanel.findViewById(R.id.num29),
                                (TextView) filterPanel.findViewById(R.id.num30),
                                (TextView) filterPanel.findViewById(R.id.num31),
                                (TextView) filterPanel.findViewById(R.id.num32),
                                (TextView) filterPanel.findViewById(R.id.num33),
                                (TextView) filterPanel.findViewById(R.id.num34),
                                (TextView) filterPanel.findViewById(R.id.num35),
                                (TextView) filterPanel.findViewById(R.id.num36)
                        };
                        for (int i = 0; i <= 18; i++) {
                            numberTvs[i].setVisibility(View.VISIBLE);
                            numberTvs[i].setSelected(selectedNumbers.contains(i));
                        }
                        for (int i = 19; i <= 36; i++) {
                            numberTvs[i].setVisibility(View.INVISIBLE);
                        }


                        // Set choice
                        int choice = data.valueC;
                        RadioGroup options = (RadioGroup) filterPanel.findViewById(R.id.option_choice);


                        if (choice == 1) {
                            options.check(R.id.left_option);
                            options.setTag(v.findViewById(R.id.left_option));

                        } else if (choice == 2) {
                            options.check(R.id.right_option);
                            options.setTag(v.findViewById(R.id.right_option));
                        } else {
                            options.check(R.id.left_option);
                            options.setTag(v.findViewById(R.id.left_option));

                        }

                        //buttons
                        Button buttonSave = (Button) filterPanel.findViewById(R.id.filter_current_sure);
                        Button buttonClear = (Button) filterPanel.findViewById(R.id.filter_current_clear);

                        buttonSave.setText(activity.getString(R.string.str_baocun_1)
                                +" "+activity.getString(R.string.str_he_ABXX));
                        buttonSave.setTag(R.id.tag_data_first, code);
                        buttonSave.setTag(R.id.tag_data_second, data);

                        buttonClear.setText(activity.getString(R.string.str_qingchu)
                                +" "+activity.getString(R.string.str_he_ABXX));
                        buttonClear.setTag(R.id.tag_data_first, code);
                        buttonClear.setTag(R.id.tag_data_second, data);
                    }
                });
                // The switch happens only inside one of the dialog callbacks. Falling through here
                // would load the new item before the user has answered.
                return;
            }
            // With no unsaved changes, the switch happens at once, using the same steps as the
            // dialog callbacks.
            refreshFilterStyles();

            selectedView = view;
            if (filterData.savedFilters.size() > 0) {
                ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            }

            View v= (View) view.getTag();
            TextView des = (TextView) v.findViewById(R.id.he_desc);
            des.setVisibility(View.VISIBLE);
            des.setText(activity.getString(R.string.str_he_ABXX));

            String code = (String) view.getTag(R.id.tag_data_first);
            SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
            // Set numbers
            selectedNumbers = (HashSet<Integer>) data.selectedMs.clone();
            TextView[] numberTvs = {
                    (TextView) filterPanel.findViewById(R.id.num0),
                    (TextView) filterPanel.findViewById(R.id.num1),
                    (TextView) filterPanel.findViewById(R.id.num2),
                    (TextView) filterPanel.findViewById(R.id.num3),
                    (TextView) filterPanel.findViewById(R.id.num4),
                    (TextView) filterPanel.findViewById(R.id.num5),
                    (TextView) filterPanel.findViewById(R.id.num6),
                    (TextView) filterPanel.findViewById(R.id.num7),
                    (TextView) filterPanel.findViewById(R.id.num8),
                    (TextView) filterPanel.findViewById(R.id.num9),
                    (TextView) filterPanel.findViewById(R.id.num10),
                    (TextView) filterPanel.findViewById(R.id.num11),
                    (TextView) filterPanel.findViewById(R.id.num12),
                    (TextView) filterPanel.findViewById(R.id.num13),
                    (TextView) filterPanel.findViewById(R.id.num14),
                    (TextView) filterPanel.findViewById(R.id.num15),
                    (TextView) filterPanel.findViewById(R.id.num16),
                    (TextView) filterPanel.findViewById(R.id.num17),
                    (TextView) filterPanel.findViewById(R.id.num18),
                    (TextView) filterPanel.findViewById(R.id.num19),
                    (TextView) filterPanel.findViewById(R.id.num20),
                    (TextView) filterPanel.findViewById(R.id.num21),
                    (TextView) filterPanel.findViewById(R.id.num22),
                    (TextView) filterPanel.findViewById(R.id.num23),
                    (TextView) filterPanel.findViewById(R.id.num24),
                    (TextView) filterPanel.findViewById(R.id.num25),
                    (TextView) filterPanel.findViewById(R.id.num26),
                    (TextView) filterPanel.findViewById(R.id.num27),
                    (TextView) filterPanel.findViewById(R.id.num28),
                    (TextView) filterPanel.findViewById(R.id.num29),
                    (TextView) filterPanel.findViewById(R.id.num30),
                    (TextView) filterPanel.findViewById(R.id.num31),
                    (TextView) filterPanel.findViewById(R.id.num32),
                    (TextView) filterPanel.findViewById(R.id.num33),
                    (TextView) filterPanel.findViewById(R.id.num34),
                    (TextView) filterPanel.findViewById(R.id.num35),
                    (TextView) filterPanel.findViewById(R.id.num36)
            };
            for (int i = 0; i <= 18; i++) {
                numberTvs[i].setVisibility(View.VISIBLE);
                numberTvs[i].setSelected(selectedNumbers.contains(i));
            }
            for (int i = 19; i <= 36; i++) {
                numberTvs[i].setVisibility(View.INVISIBLE);
            }


            // Set choice
            int choice = data.valueC;
            RadioGroup options = (RadioGroup) filterPanel.findViewById(R.id.option_choice);


            if (choice == 1) {
                options.check(R.id.left_option);
                options.setTag(filterPanel.findViewById(R.id.left_option));

            } else if (choice == 2) {
                options.check(R.id.right_option);
                options.setTag(filterPanel.findViewById(R.id.right_option));
            } else {
                options.check(R.id.left_option);
                options.setTag(filterPanel.findViewById(R.id.left_option));

            }

            //buttons
            Button buttonSave = (Button) filterPanel.findViewById(R.id.filter_current_sure);
            Button buttonClear = (Button) filterPanel.findViewById(R.id.filter_current_clear);

            buttonSave.setText(activity.getString(R.string.str_baocun_1)
                    +" "+activity.getString(R.string.str_he_ABXX));
            buttonSave.setTag(R.id.tag_data_first, code);
            buttonSave.setTag(R.id.tag_data_second, data);

            buttonClear.setText(activity.getString(R.string.str_qingchu)
                    +" "+activity.getString(R.string.str_he_ABXX));
            buttonClear.setTag(R.id.tag_data_first, code);
            buttonClear.setTag(R.id.tag_data_second, data);


        }
    };


}
