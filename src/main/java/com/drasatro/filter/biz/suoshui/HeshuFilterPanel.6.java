package com.drasatro.filter.biz.suoshui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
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
 * Filter panel for the XBXD heshu strategy. selectedView is the item being edited, and
 * selectedNumbers is the working copy of its number selection.
 */
public class HeshuFilterPanel {
    SuoshuiStrategy filterData;
    Activity activity;
    private int currentOption;
    private Handler handler;
    private ArrayList<View> filterViews;
    private int selectedIndex;
    private HashSet<Integer> selectedNumbers;
    /**
     * Null until the first item is clicked.
     */
    private View selectedView = null;
    View panelView = null;
    // Switches the panel to the clicked XBXD item, asking first whether to save unsaved changes
    View.OnClickListener xbxdItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A click on the item already being edited does nothing, so it never prompts or
            // reloads the grid.
            if (selectedView == view) {
                return;
            }
            if (hasChanged(selectedView)) {
                // The dialog returns at once. The switch to the new item happens only inside the
                // two button callbacks, so selectedView and the number grid stay on the old item
                // until one of them is pressed.
                DialogUtils.showConfirmDialog(activity,
                        R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed,
                        R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Save the old item by clicking the sure button before it is
                                // retagged below. Its tags still hold the previous item's strategy
                                // type and snapshot, so the click saves that item. Moving the
                                // retagging above this call would save the old edits into the
                                // newly clicked item.
                                Button sureBtn = panelView.findViewById(R.id.filter_current_sure);
                                sureBtn.performClick();
                                // Runs before selectedView is reassigned and before the highlight
                                // below, so the highlight is the last style applied to the new
                                // item.
                                refreshFilterStyles();
                                selectedView = view;
                                // The saved and unsaved backgrounds depend on whether
                                // filterHeshuXBXD is non-empty overall, not on this item's own
                                // snapshot. Both cases use white text.
                                if(filterData.filterHeshuXBXD.size() > 0){
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else{
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                // The item's plain tag must be a View that contains he_desc. Keyed
                                // tags carry the strategy type (String, tag_data_first) and the
                                // ConfigSnapshot (tag_data_second). A missing or wrong tag throws
                                // here.
                                TextView desc = ((View) view.getTag()).findViewById(R.id.he_desc);
                                desc.setVisibility(View.VISIBLE);
                                desc.setText(activity.getString(R.string.str_he_XBXD));
                                String strategyType = (String) view.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot configSnapshot = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                                // Work on a copy so toggling numbers does not change the
                                // snapshot's selectedOs until the user saves. The clone is
                                // shallow, but the elements are immutable Integers, so the two
                                // sets are independent in practice.
                                selectedNumbers = ((HashSet<Integer>) configSnapshot.selectedOs.clone());
                                // The array index equals the number shown, so ts[i] is the cell
                                // for number i, for 0 to 36.
                                TextView[] ts = new TextView[]{
                                        panelView.findViewById(R.id.num0), panelView.findViewById(R.id.num1), panelView.findViewById(R.id.num2),
                                        panelView.findViewById(R.id.num3), panelView.findViewById(R.id.num4), panelView.findViewById(R.id.num5),
                                        panelView.findViewById(R.id.num6), panelView.findViewById(R.id.num7), panelView.findViewById(R.id.num8),
                                        panelView.findViewById(R.id.num9), panelView.findViewById(R.id.num10), panelView.findViewById(R.id.num11),
                                        panelView.findViewById(R.id.num12), panelView.findViewById(R.id.num13), panelView.findViewById(R.id.num14),
                                        panelView.findViewById(R.id.num15), panelView.findViewById(R.id.num16), panelView.findViewById(R.id.num17),
                                        panelView.findViewById(R.id.num18), panelView.findViewById(R.id.num19), panelView.findViewById(R.id.num20),
                                        panelView.findViewById(R.id.num21), panelView.findViewById(R.id.num22), panelView.findViewById(R.id.num23),
                                        panelView.findViewById(R.id.num24), panelView.findViewById(R.id.num25), panelView.findViewById(R.id.num26),
                                        panelView.findViewById(R.id.num27), panelView.findViewById(R.id.num28), panelView.findViewById(R.id.num29),
                                        panelView.findViewById(R.id.num30), panelView.findViewById(R.id.num31), panelView.findViewById(R.id.num32),
                                        panelView.findViewById(R.id.num33), panelView.findViewById(R.id.num34), panelView.findViewById(R.id.num35),
                                        panelView.findViewById(R.id.num36)

                                };
                                int e;
                                e = configSnapshot.option;

                                // Only 0 to 18 are used here. A cell is selected only if the
                                // snapshot set contains its number. Any number of 19 or more in
                                // the set has no visible cell.
                                for (int i = 0; i <= 18; i++) {
                                    ts[i].setVisibility(View.VISIBLE);
                                    ts[i].setSelected(selectedNumbers.contains(i));
                                }

                                // INVISIBLE rather than GONE keeps the hidden cells' space, so the
                                // visible cells keep their grid positions.
                                for (int i = 19; i <= 36; i++) {
                                    ts[i].setVisibility(View.INVISIBLE);
                                }
                                RadioGroup optionChoice = panelView.findViewById(R.id.option_choice);
                                // Option 1 selects the left choice and 2 the right. Any other
                                // value, including an unset 0, falls back to the left choice. The
                                // group's tag holds the checked RadioButton view.
                                if (e == 1) {
                                    optionChoice.check(R.id.left_option);
                                    optionChoice.setTag(panelView.findViewById(R.id.left_option));
                                } else if (e == 2) {
                                    optionChoice.check(R.id.right_option);
                                    optionChoice.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    optionChoice.check(R.id.left_option);
                                    optionChoice.setTag(panelView.findViewById(R.id.left_option));
                                }

                                Button sureButton = panelView.findViewById(R.id.filter_current_sure);
                                Button clearButton = panelView.findViewById(R.id.filter_current_clear);
                                // The sure button label is the save text followed by the XBXD
                                // name. The clear button below is built the same way from the
                                // clear text.
                                sureButton.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XBXD));
                                // Retag both buttons with the new item's data so a later save or
                                // clear acts on it. The same snapshot object is shared with the
                                // item view.
                                sureButton.setTag(R.id.tag_data_first, strategyType);
                                sureButton.setTag(R.id.tag_data_second, configSnapshot);

                                clearButton.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XBXD));
                                clearButton.setTag(R.id.tag_data_first, strategyType);
                                clearButton.setTag(R.id.tag_data_second, configSnapshot);
                            }
                        },
                        R.string.str_suoshui_heshu_not_save_change_type,
                        new DialogInterface.OnClickListener() {
                            // Leaving without saving: there is no sure click, and the edits are
                            // dropped because selectedNumbers is replaced below with a copy of the
                            // new item's snapshot.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshFilterStyles();
                                selectedView = view;
                                if(filterData.filterHeshuXBXD.size() > 0){
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else{
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                // Same steps as the save branch, minus the save click.
                                TextView desc = ((View) view.getTag()).findViewById(R.id.he_desc);
                                desc.setVisibility(View.VISIBLE);
                                desc.setText(activity.getString(R.string.str_he_XBXD));
                                String strategyType = (String) view.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot configSnapshot = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                                selectedNumbers = ((HashSet<Integer>) configSnapshot.selectedOs.clone());

                                TextView[] ts = new TextView[]{
                                        panelView.findViewById(R.id.num0), panelView.findViewById(R.id.num1), panelView.findViewById(R.id.num2),
                                        panelView.findViewById(R.id.num3), panelView.findViewById(R.id.num4), panelView.findViewById(R.id.num5),
                                        panelView.findViewById(R.id.num6), panelView.findViewById(R.id.num7), panelView.findViewById(R.id.num8),
                                        panelView.findViewById(R.id.num9), panelView.findViewById(R.id.num10), panelView.findViewById(R.id.num11),
                                        panelView.findViewById(R.id.num12), panelView.findViewById(R.id.num13), panelView.findViewById(R.id.num14),
                                        panelView.findViewById(R.id.num15), panelView.findViewById(R.id.num16), panelView.findViewById(R.id.num17),
                                        panelView.findViewById(R.id.num18), panelView.findViewById(R.id.num19), panelView.findViewById(R.id.num20),
                                        panelView.findViewById(R.id.num21), panelView.findViewById(R.id.num22), panelView.findViewById(R.id.num23),
                                        panelView.findViewById(R.id.num24), panelView.findViewById(R.id.num25), panelView.findViewById(R.id.num26),
                                        panelView.findViewById(R.id.num27), panelView.findViewById(R.id.num28), panelView.findViewById(R.id.num29),
                                        panelView.findViewById(R.id.num30), panelView.findViewById(R.id.num31), panelView.findViewById(R.id.num32),
                                        panelView.findViewById(R.id.num33), panelView.findViewById(R.id.num34), panelView.findViewById(R.id.num35),
                                        panelView.findViewById(R.id.num36)

                                };
                                int e;
                                e = configSnapshot.option;

                                for (int i = 0; i <= 18; i++) {
                                    ts[i].setVisibility(View.VISIBLE);
                                    ts[i].setSelected(selectedNumbers.contains(i));
                                }

                                for (int i = 19; i <= 36; i++) {
                                    ts[i].setVisibility(View.INVISIBLE);
                                }
                                RadioGroup optionChoice = panelView.findViewById(R.id.option_choice);
                                if (e == 1) {
                                    optionChoice.check(R.id.left_option);
                                    optionChoice.setTag(panelView.findViewById(R.id.left_option));
                                } else if (e == 2) {
                                    optionChoice.check(R.id.right_option);
                                    optionChoice.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    optionChoice.check(R.id.left_option);
                                    optionChoice.setTag(panelView.findViewById(R.id.left_option));
                                }

                                Button sureButton = panelView.findViewById(R.id.filter_current_sure);
                                Button clearButton = panelView.findViewById(R.id.filter_current_clear);
                                sureButton.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XBXD));
                                sureButton.setTag(R.id.tag_data_first, strategyType);
                                sureButton.setTag(R.id.tag_data_second, configSnapshot);

                                clearButton.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XBXD));
                                clearButton.setTag(R.id.tag_data_first, strategyType);
                                clearButton.setTag(R.id.tag_data_second, configSnapshot);
                            }
                        }
                );
            } else {
                // No unsaved changes: switch directly, the same way as the two dialog branches. A
                // change to this sequence has to be made in all three places to keep them in step.
                refreshFilterStyles();
                selectedView = view;
                if(filterData.filterHeshuXBXD.size() > 0){
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }else{
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }
                // Same steps as the dialog branches.
                TextView desc = ((View) view.getTag()).findViewById(R.id.he_desc);
                desc.setVisibility(View.VISIBLE);
                desc.setText(activity.getString(R.string.str_he_XBXD));
                String strategyType = (String) view.getTag(R.id.tag_data_first);
                SuoshuiStrategy.ConfigSnapshot configSnapshot = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                // Copy so the snapshot changes only when the selection is saved.
                selectedNumbers = ((HashSet<Integer>) configSnapshot.selectedOs.clone());

                TextView[] ts = new TextView[]{
                        panelView.findViewById(R.id.num0), panelView.findViewById(R.id.num1), panelView.findViewById(R.id.num2),
                        panelView.findViewById(R.id.num3), panelView.findViewById(R.id.num4), panelView.findViewById(R.id.num5),
                        panelView.findViewById(R.id.num6), panelView.findViewById(R.id.num7), panelView.findViewById(R.id.num8),
                        panelView.findViewById(R.id.num9), panelView.findViewById(R.id.num10), panelView.findViewById(R.id.num11),
                        panelView.findViewById(R.id.num12), panelView.findViewById(R.id.num13), panelView.findViewById(R.id.num14),
                        panelView.findViewById(R.id.num15), panelView.findViewById(R.id.num16), panelView.findViewById(R.id.num17),
                        panelView.findViewById(R.id.num18), panelView.findViewById(R.id.num19), panelView.findViewById(R.id.num20),
                        panelView.findViewById(R.id.num21), panelView.findViewById(R.id.num22), panelView.findViewById(R.id.num23),
                        panelView.findViewById(R.id.num24), panelView.findViewById(R.id.num25), panelView.findViewById(R.id.num26),
                        panelView.findViewById(R.id.num27), panelView.findViewById(R.id.num28), panelView.findViewById(R.id.num29),
                        panelView.findViewById(R.id.num30), panelView.findViewById(R.id.num31), panelView.findViewById(R.id.num32),
                        panelView.findViewById(R.id.num33), panelView.findViewById(R.id.num34), panelView.findViewById(R.id.num35),
                        panelView.findViewById(R.id.num36)

                };
                int e;
                e = configSnapshot.option;

                for (int i = 0; i <= 18; i++) {
                    ts[i].setVisibility(View.VISIBLE);
                    ts[i].setSelected(selectedNumbers.contains(i));
                }

                for (int i = 19; i <= 36; i++) {
                    ts[i].setVisibility(View.INVISIBLE);
                }
                RadioGroup optionChoice = panelView.findViewById(R.id.option_choice);
                if (e == 1) {
                    optionChoice.check(R.id.left_option);
                    optionChoice.setTag(panelView.findViewById(R.id.left_option));
                } else if (e == 2) {
                    optionChoice.check(R.id.right_option);
                    optionChoice.setTag(panelView.findViewById(R.id.right_option));
                } else {
                    optionChoice.check(R.id.left_option);
                    optionChoice.setTag(panelView.findViewById(R.id.left_option));
                }

                Button sureButton = panelView.findViewById(R.id.filter_current_sure);
                Button clearButton = panelView.findViewById(R.id.filter_current_clear);
                sureButton.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XBXD));
                sureButton.setTag(R.id.tag_data_first, strategyType);
                sureButton.setTag(R.id.tag_data_second, configSnapshot);

                clearButton.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XBXD));
                clearButton.setTag(R.id.tag_data_first, strategyType);
                clearButton.setTag(R.id.tag_data_second, configSnapshot);
            }
        }
    };


}
