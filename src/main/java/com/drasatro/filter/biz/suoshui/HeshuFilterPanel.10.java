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
 * 和数玩法筛选面板
 */
public class HeshuFilterPanel {
    private int selectedIndex;

    private ArrayList<View> filterViews;

    /**
     * Working copy of the ticked sums for the selected item. It is replaced by a clone of the
     * item's snapshot set on every switch.
     */
    private HashSet<Integer> selectedNumbers;//选中的数字

    /**
     * Its filterHeshuAXCD list decides whether the selected item shows the saved or the unsaved
     * background.
     */
    SuoshuiStrategy filterData;//玩法筛选的数据
    Activity activity;
    /**
     * Null until the first item is chosen, so the first click passes null to hasChanged.
     */
    private View selectedView = null;
    /**
     * Root of the panel. The number cells, option group and save/clear buttons are all looked up
     * from it on each switch.
     */
    View panelView = null;

    /**
     * Handles a click on a sum item. The item carries its container view as its plain tag, its
     * declaration string under tag_data_first and its ConfigSnapshot under tag_data_second; other
     * tag types make the casts below throw.
     */
    View.OnClickListener itemClickListener13 = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicking the item that is already selected does nothing, so there is no prompt and
            // the panel's unsaved state is not reloaded.
            if(selectedView==v) return;
            // If hasChanged reports edits on the current item, the user picks save or discard
            // before switching. Both dialog branches then rebuild the panel for v the same way,
            // differing only in the save click.
            if (hasChanged(selectedView)) {
                DialogUtils.showChoiceDialog(activity,
                        R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_change_type,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Button)panelView.findViewById(R.id.filter_current_sure)).performClick();
                                // Called before the new item gets its highlight, so the style set
                                // just below is the last one written to v.
                                refreshFilterStyles();
                                // The selection moves only inside a dialog button callback, so if
                                // the dialog is dismissed without a choice, the old item stays
                                // selected and its edits stay on screen.
                                selectedView=v;
                                // A non-empty filterHeshuAXCD gives the "saved" background,
                                // otherwise the plain selected one. The text is white either way.
                                if(filterData.filterHeshuAXCD.size()>0){
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                else{
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                //显示本次筛选的项名
                                TextView he_desc = (TextView) ((View) (v.getTag())).findViewById(R.id.he_desc);
                                he_desc.setVisibility(View.VISIBLE);
                                he_desc.setText(activity.getString(R.string.str_he_AXCD));
                                //获得控制筛选过程的参数
                                String declarationOfSuoshuiStrategy = (String) v.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot configSnapshot = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                                // The clone gives the panel its own set, so ticking numbers does
                                // not alter the snapshot until a save. The Integers are immutable,
                                // so a shallow copy is enough.
                                selectedNumbers= (HashSet<Integer>) configSnapshot.selectedSs.clone();

                                // The array index equals the number on the cell: tvSs[5] is num5.
                                // All 37 cells are fetched so the unused ones can be hidden below.
                                TextView[] tvSs=new TextView[]{
                                        panelView.findViewById(R.id.num0),
                                        panelView.findViewById(R.id.num1),
                                        panelView.findViewById(R.id.num2),
                                        panelView.findViewById(R.id.num3),
                                        panelView.findViewById(R.id.num4),
                                        panelView.findViewById(R.id.num5),
                                        panelView.findViewById(R.id.num6),
                                        panelView.findViewById(R.id.num7),
                                        panelView.findViewById(R.id.num8),
                                        panelView.findViewById(R.id.num9),
                                        panelView.findViewById(R.id.num10),
                                        panelView.findViewById(R.id.num11),
                                        panelView.findViewById(R.id.num12),
                                        panelView.findViewById(R.id.num13),
                                        panelView.findViewById(R.id.num14),
                                        panelView.findViewById(R.id.num15),
                                        panelView.findViewById(R.id.num16),
                                        panelView.findViewById(R.id.num17),
                                        panelView.findViewById(R.id.num18),
                                        panelView.findViewById(R.id.num19),
                                        panelView.findViewById(R.id.num20),
                                        panelView.findViewById(R.id.num21),
                                        panelView.findViewById(R.id.num22),
                                        panelView.findViewById(R.id.num23),
                                        panelView.findViewById(R.id.num24),
                                        panelView.findViewById(R.id.num25),
                                        panelView.findViewById(R.id.num26),
                                        panelView.findViewById(R.id.num27),
                                        panelView.findViewById(R.id.num28),
                                        panelView.findViewById(R.id.num29),
                                        panelView.findViewById(R.id.num30),
                                        panelView.findViewById(R.id.num31),
                                        panelView.findViewById(R.id.num32),
                                        panelView.findViewById(R.id.num33),
                                        panelView.findViewById(R.id.num34),
                                        panelView.findViewById(R.id.num35),
                                        panelView.findViewById(R.id.num36)
                                };
                                // Sums 0 to 27 are shown, each selected only if it is in
                                // selectedNumbers. A value outside 0 to 27 in the set has no cell
                                // and is not displayed.
                                for(int i=0;i<=27;i++){
                                    tvSs[i].setVisibility(View.VISIBLE);
                                    tvSs[i].setSelected(selectedNumbers.contains(i));
                                }
                                // Cells 28 to 36 use INVISIBLE, not GONE, so they keep their space
                                // and the grid of 0 to 27 does not reflow.
                                for(int i=28;i<=36;i++){
                                    tvSs[i].setVisibility(View.INVISIBLE);
                                }

                                // valueI 1 checks the left option and 2 the right; any other
                                // value, including 0, falls back to left.
                                int valueI=configSnapshot.valueI;
                                // The group is looked up again on every switch, not cached, so it
                                // always comes from the current panelView.
                                RadioGroup rg=panelView.findViewById(R.id.option_choice);
                                if(valueI==1){
                                    rg.check(R.id.left_option);
                                    // The group's tag holds the checked RadioButton view itself,
                                    // kept in step with check() so code reading the tag sees the
                                    // same choice.
                                    rg.setTag(panelView.findViewById(R.id.left_option));
                                }
                                else if(valueI==2){
                                    rg.check(R.id.right_option);
                                    rg.setTag(panelView.findViewById(R.id.right_option));
                                }
                                else{
                                    rg.check(R.id.left_option);
                                    rg.setTag(panelView.findViewById(R.id.left_option));
                                }

                                //“保存”和“清除”筛选功能
                                Button save=panelView.findViewById(R.id.filter_current_sure);
                                Button clear=panelView.findViewById(R.id.filter_current_clear);
                                // The label is the action text, a space, then the item name, for
                                // example the save text followed by the AXCD name.
                                save.setText(activity.getString(R.string.str_baocun_1)+" "+activity.getString(R.string.str_he_AXCD));
                                // Save and clear get the same declaration and the same snapshot
                                // object as the clicked item, so their handlers act on this item.
                                // The tag holds a reference, so the snapshot is shared, not
                                // copied.
                                save.setTag(R.id.tag_data_first, declarationOfSuoshuiStrategy);
                                save.setTag(R.id.tag_data_second, configSnapshot);
                                clear.setText(activity.getString(R.string.str_qingchu)+" "+activity.getString(R.string.str_he_AXCD));
                                clear.setTag(R.id.tag_data_first, declarationOfSuoshuiStrategy);
                                clear.setTag(R.id.tag_data_second, configSnapshot);
                            }
                        },
                        R.string.str_suoshui_heshu_not_save_change_type,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discard branch: nothing is saved. Reloading selectedNumbers from
                                // the snapshot below drops the unsaved edits.
                                refreshFilterStyles();
                                selectedView=v;
                                if(filterData.filterHeshuAXCD.size()>0){
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                else{
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                //显示本次筛选的项名
                                TextView he_desc = (TextView) ((View) (v.getTag())).findViewById(R.id.he_desc);
                                he_desc.setVisibility(View.VISIBLE);
                                he_desc.setText(activity.getString(R.string.str_he_AXCD));
                                //获得控制筛选过程的参数
                                String declarationOfSuoshuiStrategy = (String) v.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot configSnapshot = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                                selectedNumbers= (HashSet<Integer>) configSnapshot.selectedSs.clone();

                                TextView[] tvSs=new TextView[]{
                                        panelView.findViewById(R.id.num0),
                                        panelView.findViewById(R.id.num1),
                                        panelView.findViewById(R.id.num2),
                                        panelView.findViewById(R.id.num3),
                                        panelView.findViewById(R.id.num4),
                                        panelView.findViewById(R.id.num5),
                                        panelView.findViewById(R.id.num6),
                                        panelView.findViewById(R.id.num7),
                                        panelView.findViewById(R.id.num8),
                                        panelView.findViewById(R.id.num9),
                                        panelView.findViewById(R.id.num10),
                                        panelView.findViewById(R.id.num11),
                                        panelView.findViewById(R.id.num12),
                                        panelView.findViewById(R.id.num13),
                                        panelView.findViewById(R.id.num14),
                                        panelView.findViewById(R.id.num15),
                                        panelView.findViewById(R.id.num16),
                                        panelView.findViewById(R.id.num17),
                                        panelView.findViewById(R.id.num18),
                                        panelView.findViewById(R.id.num19),
                                        panelView.findViewById(R.id.num20),
                                        panelView.findViewById(R.id.num21),
                                        panelView.findViewById(R.id.num22),
                                        panelView.findViewById(R.id.num23),
                                        panelView.findViewById(R.id.num24),
                                        panelView.findViewById(R.id.num25),
                                        panelView.findViewById(R.id.num26),
                                        panelView.findViewById(R.id.num27),
                                        panelView.findViewById(R.id.num28),
                                        panelView.findViewById(R.id.num29),
                                        panelView.findViewById(R.id.num30),
                                        panelView.findViewById(R.id.num31),
                                        panelView.findViewById(R.id.num32),
                                        panelView.findViewById(R.id.num33),
                                        panelView.findViewById(R.id.num34),
                                        panelView.findViewById(R.id.num35),
                                        panelView.findViewById(R.id.num36)
                                };
                                for(int i=0;i<=27;i++){
                                    tvSs[i].setVisibility(View.VISIBLE);
                                    tvSs[i].setSelected(selectedNumbers.contains(i));
                                }
                                for(int i=28;i<=36;i++){
                                    tvSs[i].setVisibility(View.INVISIBLE);
                                }

                                int valueI=configSnapshot.valueI;
                                RadioGroup rg=panelView.findViewById(R.id.option_choice);
                                if(valueI==1){
                                    rg.check(R.id.left_option);
                                    rg.setTag(panelView.findViewById(R.id.left_option));
                                }
                                else if(valueI==2){
                                    rg.check(R.id.right_option);
                                    rg.setTag(panelView.findViewById(R.id.right_option));
                                }
                                else{
                                    rg.check(R.id.left_option);
                                    rg.setTag(panelView.findViewById(R.id.left_option));
                                }

                                //“保存”和“清除”筛选功能
                                Button save=panelView.findViewById(R.id.filter_current_sure);
                                Button clear=panelView.findViewById(R.id.filter_current_clear);
                                save.setText(activity.getString(R.string.str_baocun_1)+" "+activity.getString(R.string.str_he_AXCD));
                                save.setTag(R.id.tag_data_first, declarationOfSuoshuiStrategy);
                                save.setTag(R.id.tag_data_second, configSnapshot);
                                clear.setText(activity.getString(R.string.str_qingchu)+" "+activity.getString(R.string.str_he_AXCD));
                                clear.setTag(R.id.tag_data_first, declarationOfSuoshuiStrategy);
                                clear.setTag(R.id.tag_data_second, configSnapshot);
                            }
                        }
                );
            } else {
                // No pending edits, so the switch happens at once without a dialog.
                refreshFilterStyles();
                selectedView=v;
                if(filterData.filterHeshuAXCD.size()>0){
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }
                else{
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }

                //显示本次筛选的项名
                TextView he_desc = (TextView) ((View) (v.getTag())).findViewById(R.id.he_desc);
                he_desc.setVisibility(View.VISIBLE);
                he_desc.setText(activity.getString(R.string.str_he_AXCD));
                //获得控制筛选过程的参数
                String declarationOfSuoshuiStrategy = (String) v.getTag(R.id.tag_data_first);
                SuoshuiStrategy.ConfigSnapshot configSnapshot = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                selectedNumbers= (HashSet<Integer>) configSnapshot.selectedSs.clone();

                TextView[] tvSs=new TextView[]{
                        panelView.findViewById(R.id.num0),
                        panelView.findViewById(R.id.num1),
                        panelView.findViewById(R.id.num2),
                        panelView.findViewById(R.id.num3),
                        panelView.findViewById(R.id.num4),
                        panelView.findViewById(R.id.num5),
                        panelView.findViewById(R.id.num6),
                        panelView.findViewById(R.id.num7),
                        panelView.findViewById(R.id.num8),
                        panelView.findViewById(R.id.num9),
                        panelView.findViewById(R.id.num10),
                        panelView.findViewById(R.id.num11),
                        panelView.findViewById(R.id.num12),
                        panelView.findViewById(R.id.num13),
                        panelView.findViewById(R.id.num14),
                        panelView.findViewById(R.id.num15),
                        panelView.findViewById(R.id.num16),
                        panelView.findViewById(R.id.num17),
                        panelView.findViewById(R.id.num18),
                        panelView.findViewById(R.id.num19),
                        panelView.findViewById(R.id.num20),
                        panelView.findViewById(R.id.num21),
                        panelView.findViewById(R.id.num22),
                        panelView.findViewById(R.id.num23),
                        panelView.findViewById(R.id.num24),
                        panelView.findViewById(R.id.num25),
                        panelView.findViewById(R.id.num26),
                        panelView.findViewById(R.id.num27),
                        panelView.findViewById(R.id.num28),
                        panelView.findViewById(R.id.num29),
                        panelView.findViewById(R.id.num30),
                        panelView.findViewById(R.id.num31),
                        panelView.findViewById(R.id.num32),
                        panelView.findViewById(R.id.num33),
                        panelView.findViewById(R.id.num34),
                        panelView.findViewById(R.id.num35),
                        panelView.findViewById(R.id.num36)
                };
                for(int i=0;i<=27;i++){
                    tvSs[i].setVisibility(View.VISIBLE);
                    tvSs[i].setSelected(selectedNumbers.contains(i));
                }
                for(int i=28;i<=36;i++){
                    tvSs[i].setVisibility(View.INVISIBLE);
                }

                int valueI=configSnapshot.valueI;
                RadioGroup rg=panelView.findViewById(R.id.option_choice);
                if(valueI==1){
                    rg.check(R.id.left_option);
                    rg.setTag(panelView.findViewById(R.id.left_option));
                }
                else if(valueI==2){
                    rg.check(R.id.right_option);
                    rg.setTag(panelView.findViewById(R.id.right_option));
                }
                else{
                    rg.check(R.id.left_option);
                    rg.setTag(panelView.findViewById(R.id.left_option));
                }

                //“保存”和“清除”筛选功能
                Button save=panelView.findViewById(R.id.filter_current_sure);
                Button clear=panelView.findViewById(R.id.filter_current_clear);
                save.setText(activity.getString(R.string.str_baocun_1)+" "+activity.getString(R.string.str_he_AXCD));
                save.setTag(R.id.tag_data_first, declarationOfSuoshuiStrategy);
                save.setTag(R.id.tag_data_second, configSnapshot);
                clear.setText(activity.getString(R.string.str_qingchu)+" "+activity.getString(R.string.str_he_AXCD));
                clear.setTag(R.id.tag_data_first, declarationOfSuoshuiStrategy);
                clear.setTag(R.id.tag_data_second, configSnapshot);
            }
        }
    };

}
