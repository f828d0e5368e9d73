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

/*
 * Manages the number-filter panel: switching between filter items, asking whether
 * unsaved changes of the current item should be saved, and loading the chosen item.
 */
public class HeshuFilterPanel {
    private int selectedIndex;
    /**
     * This is null until the first item is clicked, and afterwards holds one of the item views.
     * The click listener compares it by reference.
     */
    private View selectedView = null;
    /**
     * Hosts the number views num0 to num36, the option_choice group, and the save and clear
     * buttons, all of which are looked up again on every switch.
     */
    View panelView = null;
    private ArrayList<View> filterViews;

    /**
     * Switches the panel to the clicked filter item. Each item view must carry three tags: a View
     * in its plain tag (the row that holds he_desc), a String key under tag_data_first, and a
     * ConfigSnapshot under tag_data_second. A missing or wrong tag fails with a cast or null
     * error. The three branches below repeat the same loading steps, so a change to one must be
     * made in all three.
     */
    View.OnClickListener itemClickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Clicking the item that is already selected does nothing, so its unsaved edits stay
            // on screen.
            if (HeshuFilterPanel.this.selectedView != view) {
                if (hasChanged(HeshuFilterPanel.this.selectedView)) {
                    // The selection changes only inside one of the two button callbacks. While the
                    // dialog is open, the old item stays selected and its edits remain in
                    // selectedNumbers.
                    DialogUtils.showTwoButtonDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed,
                            R.string.str_suoshui_heshu_save_change_type, (dialog, which) -> {
                                // Saving goes through the save button's own click handler. At this
                                // point the button's tags still hold the previous item's key and
                                // snapshot, because they are only replaced further down, so this
                                // call saves the old item. If the retagging were moved above this
                                // call, the edits would be saved into the newly clicked item
                                // instead.
                                Button btn = (Button) panelView.findViewById(R.id.filter_current_sure);
                                btn.performClick();
                                // This runs before the new item is styled, so the highlight
                                // applied below comes last.
                                refreshFilterStyles();
                                selectedView = view;
                                // The selected item uses the saved background while
                                // filterData.filterHeshuABCD holds any entry, and the plain
                                // selected background otherwise. The text is white in both cases.
                                if (filterData.filterHeshuABCD.size() > 0) {
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                } else {
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                TextView desc = (TextView) ((View) view.getTag()).findViewById(R.id.he_desc);
                                desc.setVisibility(View.VISIBLE);
                                desc.setText(activity.getString(R.string.str_he_ABCD));
                                String data_key = (String) view.getTag(R.id.tag_data_first);
                                SuoshuiConfig.ConfigSnapshot data_value = (SuoshuiConfig.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                                // This works on a copy, so toggling numbers changes
                                // selectedNumbers without touching the set held by the snapshot in
                                // the view's tag.
                                selectedNumbers = (HashSet<Integer>) data_value.selectedUs.clone();

                                // The array index equals the number shown, from num0 to num36,
                                // giving 37 views. The loop below relies on this order.
                                TextView[] numViews = new TextView[]{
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

                                // Every number view is made visible and is marked selected only if
                                // its number is in the set. Values outside 0 to 36 have no view
                                // and are ignored.
                                for (int ii = 0; ii <= 36; ++ii) {
                                    numViews[ii].setVisibility(View.VISIBLE);
                                    numViews[ii].setSelected(selectedNumbers.contains(ii));
                                }

                                // 设置选项
                                int selectedK = data_value.valueK;
                                RadioGroup option_choice = (RadioGroup) panelView.findViewById(R.id.option_choice);
                                // A valueK of 1 picks the left option and 2 picks the right one.
                                // Any other value, including 0, falls back to left.
                                if (selectedK == 1) {
                                    option_choice.check(R.id.left_option);
                                    // The group's tag holds the checked button view. It must be
                                    // set together with check() so that both name the same option.
                                    option_choice.setTag(panelView.findViewById(R.id.left_option));
                                } else if (selectedK == 2) {
                                    option_choice.check(R.id.right_option);
                                    option_choice.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    option_choice.check(R.id.left_option);
                                    option_choice.setTag(panelView.findViewById(R.id.left_option));
                                }


                                // Retagging hands the new item's key and the same snapshot object
                                // to both buttons, so the next save or clear acts on this item.
                                // Each label is the action text, a space, then the str_he_ABCD
                                // text.
                                Button btn_save = (Button) panelView.findViewById(R.id.filter_current_sure);
                                Button btn_clear = (Button) panelView.findViewById(R.id.filter_current_clear);
                                btn_save.setText(activity.getString(R.string.str_baocun_1) + " "
                                        + activity.getString(R.string.str_he_ABCD));
                                btn_save.setTag(R.id.tag_data_first, data_key);
                                btn_save.setTag(R.id.tag_data_second, data_value);
                                btn_clear.setText(activity.getString(R.string.str_qingchu) + " "
                                        + activity.getString(R.string.str_he_ABCD));
                                btn_clear.setTag(R.id.tag_data_first, data_key);
                                btn_clear.setTag(R.id.tag_data_second, data_value);

                            }, R.string.str_suoshui_heshu_not_save_change_type, (dialog, which) -> {
                                refreshFilterStyles();
                                selectedView = view;
                                if (filterData.filterHeshuABCD.size() > 0) {
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                } else {
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                TextView desc = (TextView) ((View) view.getTag()).findViewById(R.id.he_desc);
                                desc.setVisibility(View.VISIBLE);
                                desc.setText(activity.getString(R.string.str_he_ABCD));
                                String data_key = (String) view.getTag(R.id.tag_data_first);
                                SuoshuiConfig.ConfigSnapshot data_value = (SuoshuiConfig.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                                selectedNumbers = (HashSet<Integer>) data_value.selectedUs.clone();

                                TextView[] numViews = new TextView[]{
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

                                for (int ii = 0; ii <= 36; ++ii) {
                                    numViews[ii].setVisibility(View.VISIBLE);
                                    numViews[ii].setSelected(selectedNumbers.contains(ii));
                                }

                                // 设置选项
                                int selectedK = data_value.valueK;
                                RadioGroup option_choice = (RadioGroup) panelView.findViewById(R.id.option_choice);
                                if (selectedK == 1) {
                                    option_choice.check(R.id.left_option);
                                    option_choice.setTag(panelView.findViewById(R.id.left_option));
                                } else if (selectedK == 2) {
                                    option_choice.check(R.id.right_option);
                                    option_choice.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    option_choice.check(R.id.left_option);
                                    option_choice.setTag(panelView.findViewById(R.id.left_option));
                                }


                                Button btn_save = (Button) panelView.findViewById(R.id.filter_current_sure);
                                Button btn_clear = (Button) panelView.findViewById(R.id.filter_current_clear);
                                btn_save.setText(activity.getString(R.string.str_baocun_1) + " "
                                        + activity.getString(R.string.str_he_ABCD));
                                btn_save.setTag(R.id.tag_data_first, data_key);
                                btn_save.setTag(R.id.tag_data_second, data_value);
                                btn_clear.setText(activity.getString(R.string.str_qingchu) + " "
                                        + activity.getString(R.string.str_he_ABCD));
                                btn_clear.setTag(R.id.tag_data_first, data_key);
                                btn_clear.setTag(R.id.tag_data_second, data_value);
                            });
                }else {
                    // Nothing has changed, so the panel switches without asking.
                    refreshFilterStyles();
                    selectedView = view;
                    if (filterData.filterHeshuABCD.size()>0) {
                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    }else {
                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    }
                    TextView desc = (TextView)((View)view.getTag()).findViewById(R.id.he_desc);
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(activity.getString(R.string.str_he_ABCD));
                    String data_key = (String)view.getTag(R.id.tag_data_first);
                    SuoshuiConfig.ConfigSnapshot data_value = (SuoshuiConfig.ConfigSnapshot)view.getTag(R.id.tag_data_second);
                    selectedNumbers = (HashSet<Integer>)data_value.selectedUs.clone();

                    TextView[] numViews = new TextView[] {
                            (TextView)panelView.findViewById(R.id.num0),
                            (TextView)panelView.findViewById(R.id.num1),
                            (TextView)panelView.findViewById(R.id.num2),
                            (TextView)panelView.findViewById(R.id.num3),
                            (TextView)panelView.findViewById(R.id.num4),
                            (TextView)panelView.findViewById(R.id.num5),
                            (TextView)panelView.findViewById(R.id.num6),
                            (TextView)panelView.findViewById(R.id.num7),
                            (TextView)panelView.findViewById(R.id.num8),
                            (TextView)panelView.findViewById(R.id.num9),
                            (TextView)panelView.findViewById(R.id.num10),
                            (TextView)panelView.findViewById(R.id.num11),
                            (TextView)panelView.findViewById(R.id.num12),
                            (TextView)panelView.findViewById(R.id.num13),
                            (TextView)panelView.findViewById(R.id.num14),
                            (TextView)panelView.findViewById(R.id.num15),
                            (TextView)panelView.findViewById(R.id.num16),
                            (TextView)panelView.findViewById(R.id.num17),
                            (TextView)panelView.findViewById(R.id.num18),
                            (TextView)panelView.findViewById(R.id.num19),
                            (TextView)panelView.findViewById(R.id.num20),
                            (TextView)panelView.findViewById(R.id.num21),
                            (TextView)panelView.findViewById(R.id.num22),
                            (TextView)panelView.findViewById(R.id.num23),
                            (TextView)panelView.findViewById(R.id.num24),
                            (TextView)panelView.findViewById(R.id.num25),
                            (TextView)panelView.findViewById(R.id.num26),
                            (TextView)panelView.findViewById(R.id.num27),
                            (TextView)panelView.findViewById(R.id.num28),
                            (TextView)panelView.findViewById(R.id.num29),
                            (TextView)panelView.findViewById(R.id.num30),
                            (TextView)panelView.findViewById(R.id.num31),
                            (TextView)panelView.findViewById(R.id.num32),
                            (TextView)panelView.findViewById(R.id.num33),
                            (TextView)panelView.findViewById(R.id.num34),
                            (TextView)panelView.findViewById(R.id.num35),
                            (TextView)panelView.findViewById(R.id.num36)
                    };

                    for (int ii = 0; ii <= 36; ++ii) {
                        numViews[ii].setVisibility(View.VISIBLE);
                        numViews[ii].setSelected(selectedNumbers.contains(ii));
                    }

                    // 设置选项
                    int selectedK = data_value.valueK;
                    RadioGroup option_choice = (RadioGroup) panelView.findViewById(R.id.option_choice);
                    if (selectedK == 1) {
                        option_choice.check(R.id.left_option);
                        option_choice.setTag(panelView.findViewById(R.id.left_option));
                    } else if (selectedK == 2) {
                        option_choice.check(R.id.right_option);
                        option_choice.setTag(panelView.findViewById(R.id.right_option));
                    } else {
                        option_choice.check(R.id.left_option);
                        option_choice.setTag(panelView.findViewById(R.id.left_option));
                    }


                    Button btn_save = (Button)panelView.findViewById(R.id.filter_current_sure);
                    Button btn_clear = (Button)panelView.findViewById(R.id.filter_current_clear);
                    btn_save.setText(activity.getString(R.string.str_baocun_1) + " "
                            + activity.getString(R.string.str_he_ABCD));
                    btn_save.setTag(R.id.tag_data_first, data_key);
                    btn_save.setTag(R.id.tag_data_second, data_value);
                    btn_clear.setText(activity.getString(R.string.str_qingchu) + " "
                            + activity.getString(R.string.str_he_ABCD));
                    btn_clear.setTag(R.id.tag_data_first, data_key);
                    btn_clear.setTag(R.id.tag_data_second, data_value);
                }
            }
        }
    };

    /**
     * Whether filterHeshuABCD is empty decides which selected background the clicked item gets.
     */
    SuoshuiStrategy filterData;
    Activity activity;
    /**
     * Working copy of the chosen numbers for the item on screen. It is replaced, not merged, on
     * each switch.
     */
    private HashSet<Integer> selectedNumbers;
}
