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
 * 锁水-和数筛选面板
 */

public class HeshuFilterPanel {

    private HashSet<Integer> selectedNumbers;
    private int selectedIndex;
    private int intFieldF;
    private ArrayList<View> filterViews;

    Activity activity;
    SuoshuiStrategy filterData;

    private View selectedView = null;
    View panelView = null;

    /**
     * Switches the panel to the clicked filter item, rebinding the number grid, the radio group
     * and the save and clear buttons to the snapshot stored on that item. If the current item has
     * unsaved edits, the switch waits for the user's answer.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Clicking the item already shown returns here. Going on would reload selectedNumbers
            // from the snapshot and silently drop any unsaved toggles.
            if (selectedView == view) {
                return;
            }
            // the current filter has unsaved changes: ask whether to save them before switching
            if(hasChanged(selectedView)){
                // Both dialog buttons end with the switch. They differ only in whether the old
                // item's edits are saved first, so the switch happens only inside these two
                // callbacks.
                DialogUtils.showConfirmDialog(activity,
                        R.string.dialog_tips,
                        R.string.str_suoshui_heshu_filter_status_changed,
                        R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This must run before the save and clear buttons are rebound
                                // further down. Until then the save button still carries the
                                // previous item's tags, so this click saves the edits of the item
                                // being left.
                                Button saveBtn=(Button)panelView.findViewById(R.id.filter_current_sure);
                                saveBtn.performClick();
                                // From here on the steps are the same as the direct path at the
                                // end of onClick.
                                refreshFilterStyles();
                                selectedView = view;
                                // The saved highlight is used when filterHeshuXXCD has at least
                                // one entry, otherwise the plain selected one. The text is white
                                // in both cases.
                                if(filterData.filterHeshuXXCD.size()>0){
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else {
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                // The untagged tag of each item must be a View that contains
                                // he_desc. Any other object fails the cast, and a null tag throws
                                // on findViewById.
                                TextView tv = ((TextView) ((View) view.getTag()).findViewById(R.id.he_desc));
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(activity.getString(R.string.str_he_XXCD));

                                // tag_data_first holds a String and tag_data_second the
                                // ConfigSnapshot of this item. Both are passed on to the save and
                                // clear buttons below.
                                String value = (String) view.getTag(R.id.tag_data_first);
                                SuoshuiConfig.ConfigSnapshot convertData = (SuoshuiConfig.ConfigSnapshot) view.getTag(R.id.tag_data_second);

                                // HashSet.clone returns a new set, so toggling numbers in the grid
                                // does not change the snapshot's selectedPs until a save writes
                                // them back. The not-save branch relies on this to discard edits.
                                selectedNumbers = (HashSet<Integer>) convertData.selectedPs.clone();

                                // The grid has 37 cells, num0 to num36, and all are looked up by
                                // id. This panel uses only the first 19.
                                TextView[] ps = new TextView[]{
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
                                        (TextView) panelView.findViewById(R.id.num36)
                                };

                                // Sums 0 to 18 are shown, and each is marked selected when it is
                                // in the working set. A number outside 0 to 18 in the set has no
                                // visible cell here.
                                for (int i = 0; i <= 18; i++) {
                                    ps[i].setVisibility(View.VISIBLE);
                                    ps[i].setSelected(selectedNumbers.contains(i));
                                }
                                // INVISIBLE rather than GONE keeps the unused cells' space, so the
                                // visible cells stay in place.
                                for(int j = 19; j <= 36; j++){
                                    ps[j].setVisibility(View.INVISIBLE);
                                }

                                // A valueF of 1 selects the left option and 2 the right. Any other
                                // value, including 0, falls back to the left option.
                                int valueF = convertData.valueF;
                                RadioGroup rgrp = (RadioGroup) panelView.findViewById(R.id.option_choice);

                                if (valueF == 1) {
                                    rgrp.check(R.id.left_option);
                                    // The radio group's tag holds the checked button view, so it
                                    // has to change together with check() in every branch.
                                    rgrp.setTag(panelView.findViewById(R.id.left_option));
                                } else if (valueF == 2) {
                                    rgrp.check(R.id.right_option);
                                    rgrp.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    rgrp.check(R.id.left_option);
                                    rgrp.setTag(panelView.findViewById(R.id.left_option));
                                }

                                // Rebinding the buttons makes save and clear act on the newly
                                // selected item. The save-then-switch path relies on this
                                // happening after its performClick.
                                Button btnSure = (Button) panelView.findViewById(R.id.filter_current_sure);
                                Button btnClear = (Button) panelView.findViewById(R.id.filter_current_clear);

                                // The label is the save string, a space, then the str_he_XXCD
                                // string. The clear label below is built the same way.
                                btnSure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XXCD));
                                btnSure.setTag(R.id.tag_data_first, value);
                                btnSure.setTag(R.id.tag_data_second, convertData);

                                btnClear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XXCD));
                                btnClear.setTag(R.id.tag_data_first, value);
                                btnClear.setTag(R.id.tag_data_second, convertData);
                            }}, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discarding needs no write: the grid and radio group are simply
                                // reloaded from the stored snapshot below.
                                refreshFilterStyles();
                                selectedView = view;
                                if(filterData.filterHeshuXXCD.size()>0){
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else {
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                TextView tv = ((TextView) ((View) view.getTag()).findViewById(R.id.he_desc));
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(activity.getString(R.string.str_he_XXCD));

                                String value = (String) view.getTag(R.id.tag_data_first);
                                SuoshuiConfig.ConfigSnapshot convertData = (SuoshuiConfig.ConfigSnapshot) view.getTag(R.id.tag_data_second);

                                selectedNumbers = (HashSet<Integer>) convertData.selectedPs.clone();

                                TextView[] ps = new TextView[]{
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
                                        (TextView) panelView.findViewById(R.id.num36)
                                };

                                for (int i = 0; i <= 18; i++) {
                                    ps[i].setVisibility(View.VISIBLE);
                                    ps[i].setSelected(selectedNumbers.contains(i));
                                }
                                for(int j = 19; j <= 36; j++){
                                    ps[j].setVisibility(View.INVISIBLE);
                                }

                                int valueF = convertData.valueF;
                                RadioGroup rgrp = (RadioGroup) panelView.findViewById(R.id.option_choice);

                                if (valueF == 1) {
                                    rgrp.check(R.id.left_option);
                                    rgrp.setTag(panelView.findViewById(R.id.left_option));
                                } else if (valueF == 2) {
                                    rgrp.check(R.id.right_option);
                                    rgrp.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    rgrp.check(R.id.left_option);
                                    rgrp.setTag(panelView.findViewById(R.id.left_option));
                                }

                                Button btnSure = (Button) panelView.findViewById(R.id.filter_current_sure);
                                Button btnClear = (Button) panelView.findViewById(R.id.filter_current_clear);

                                btnSure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XXCD));
                                btnSure.setTag(R.id.tag_data_first, value);
                                btnSure.setTag(R.id.tag_data_second, convertData);

                                btnClear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XXCD));
                                btnClear.setTag(R.id.tag_data_first, value);
                                btnClear.setTag(R.id.tag_data_second, convertData);
                            }});
                // Without this return, the direct path below would switch items before the user
                // answers the dialog.
                return;
            }
            // With no pending changes, the switch happens at once.
            refreshFilterStyles();
            selectedView = view;
            if(filterData.filterHeshuXXCD.size()>0){
                ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            }else {
                ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            }

            TextView tv = ((TextView) ((View) view.getTag()).findViewById(R.id.he_desc));
            tv.setVisibility(View.VISIBLE);
            tv.setText(activity.getString(R.string.str_he_XXCD));

            String value = (String) view.getTag(R.id.tag_data_first);
            SuoshuiConfig.ConfigSnapshot convertData = (SuoshuiConfig.ConfigSnapshot) view.getTag(R.id.tag_data_second);

            selectedNumbers = (HashSet<Integer>) convertData.selectedPs.clone();

            TextView[] ps = new TextView[]{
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
                    (TextView) panelView.findViewById(R.id.num36)
            };

            for (int i = 0; i <= 18; i++) {
                ps[i].setVisibility(View.VISIBLE);
                ps[i].setSelected(selectedNumbers.contains(i));
            }
            for(int j = 19; j <= 36; j++){
                ps[j].setVisibility(View.INVISIBLE);
            }

            int valueF = convertData.valueF;
            RadioGroup rgrp = (RadioGroup) panelView.findViewById(R.id.option_choice);

            if (valueF == 1) {
                rgrp.check(R.id.left_option);
                rgrp.setTag(panelView.findViewById(R.id.left_option));
            } else if (valueF == 2) {
                rgrp.check(R.id.right_option);
                rgrp.setTag(panelView.findViewById(R.id.right_option));
            } else {
                rgrp.check(R.id.left_option);
                rgrp.setTag(panelView.findViewById(R.id.left_option));
            }

            Button btnSure = (Button) panelView.findViewById(R.id.filter_current_sure);
            Button btnClear = (Button) panelView.findViewById(R.id.filter_current_clear);

            btnSure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XXCD));
            btnSure.setTag(R.id.tag_data_first, value);
            btnSure.setTag(R.id.tag_data_second, convertData);

            btnClear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XXCD));
            btnClear.setTag(R.id.tag_data_first, value);
            btnClear.setTag(R.id.tag_data_second, convertData);

        }
    };
}
