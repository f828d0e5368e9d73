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

// Handles the click on a heshu filter item: asks about unsaved changes when needed,
// then switches the selected item and restores its saved settings.
// Members used here, declared elsewhere in the class:
//   private boolean hasChanged(View view)
//   private void refreshFilterStyles()
public class HeshuFilterPanel {

    private int filterMode;

    private ArrayList<View> itemViews;

    /**
     * Working set for the current item. It is replaced by a fresh clone on every switch, so a
     * reference to an older set held elsewhere no longer follows the panel.
     */
    HashSet<Integer> selectedNumbers;

    SuoshuiStrategy filterData;

    Activity activity;

    /**
     * Currently selected item view. It is null until the first item is clicked, and that null is
     * what hasChanged receives on the first click.
     */
    private View selectedView = null;

    /**
     * Root of the filter panel. The number cells, option_choice, both options and both action
     * buttons are all looked up inside it, so it must be set before any item is clicked.
     */
    View panelView = null;

    /**
     * Shared click listener for the heshu items. Every item using it must be a TextView and carry
     * the tags read below.
     */
    View.OnClickListener itemClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicking the item that is already selected does nothing. A re-click therefore
            // neither prompts nor reloads the snapshot over pending edits.
            if(selectedView == v) return;

            // Only a changed previous selection brings up the dialog. The dialog does not block:
            // this onClick returns at once, and the switch to v runs later inside whichever choice
            // listener fires, which is why v is declared final.
            if(hasChanged(selectedView)){
                DialogUtils.showChoiceDialog(activity, R.string.dialog_tips,R.string.str_suoshui_heshu_filter_status_changed,
                        R.string.str_suoshui_heshu_save_change_type,
                        new DialogInterface.OnClickListener() {
                    // Save path. The sure button is clicked before anything is switched, while its
                    // tags still hold the key and snapshot of the item being left. Retagging the
                    // buttons first, as happens further down, would hand the newly clicked item's
                    // key and snapshot to that click instead.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //confirm-save
                        ((Button)panelView.findViewById(R.id.filter_current_sure)).performClick();
                        //初始化
                        refreshFilterStyles();

                        // The clicked item becomes current only after the save click above has
                        // run.
                        selectedView = v;
                        // The saved-style background is chosen whenever filterData.filterHeshu2
                        // has any entry. The clicked item's own snapshot does not affect this
                        // choice, and the text is white in both cases.
                        if (filterData.filterHeshu2.size() > 0) {
                            ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }

                        // Each item view carries three tags: the plain tag is a container view
                        // holding he_desc, tag_data_first is a String key, and tag_data_second is
                        // a ConfigSnapshot. A missing or differently typed tag fails here with a
                        // ClassCastException or NullPointerException.
                        TextView he_desc = (TextView)((View) v.getTag()).findViewById(R.id.he_desc);
                        he_desc.setVisibility(View.VISIBLE);
                        he_desc.setText(activity.getString(R.string.str_he_2));

                        String key = (String)v.getTag(R.id.tag_data_first);

                        SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot)v.getTag(R.id.tag_data_second);
                        //避免指针方式
                        selectedNumbers = (HashSet<Integer>)data.selectedVs.clone();

                        // The panel has 37 number cells, num0 to num36, looked up again on every
                        // switch. Only cells 0 to 18 are shown and take their selected state from
                        // the set. Cells 19 to 36 are made INVISIBLE, which keeps their layout
                        // space, and their selected state is not touched. For example, the set {3,
                        // 18, 20} selects cells 3 and 18, while cell 20 is hidden and left as it
                        // was.
                        TextView[] numViews= new TextView[37];
                        numViews[0] = (TextView) panelView.findViewById(R.id.num0);
                        numViews[1] = (TextView) panelView.findViewById(R.id.num1);
                        numViews[2] = (TextView) panelView.findViewById(R.id.num2);
                        numViews[3] = (TextView) panelView.findViewById(R.id.num3);
                        numViews[4] = (TextView) panelView.findViewById(R.id.num4);
                        numViews[5] = (TextView) panelView.findViewById(R.id.num5);
                        numViews[6] = (TextView) panelView.findViewById(R.id.num6);
                        numViews[7] = (TextView) panelView.findViewById(R.id.num7);
                        numViews[8] = (TextView) panelView.findViewById(R.id.num8);
                        numViews[9] = (TextView) panelView.findViewById(R.id.num9);
                        numViews[10] = (TextView) panelView.findViewById(R.id.num10);
                        numViews[11] = (TextView) panelView.findViewById(R.id.num11);
                        numViews[12] = (TextView) panelView.findViewById(R.id.num12);
                        numViews[13] = (TextView) panelView.findViewById(R.id.num13);
                        numViews[14] = (TextView) panelView.findViewById(R.id.num14);
                        numViews[15] = (TextView) panelView.findViewById(R.id.num15);
                        numViews[16] = (TextView) panelView.findViewById(R.id.num16);
                        numViews[17] = (TextView) panelView.findViewById(R.id.num17);
                        numViews[18] = (TextView) panelView.findViewById(R.id.num18);
                        numViews[19] = (TextView) panelView.findViewById(R.id.num19);
                        numViews[20] = (TextView) panelView.findViewById(R.id.num20);
                        numViews[21] = (TextView) panelView.findViewById(R.id.num21);
                        numViews[22] = (TextView) panelView.findViewById(R.id.num22);
                        numViews[23] = (TextView) panelView.findViewById(R.id.num23);
                        numViews[24] = (TextView) panelView.findViewById(R.id.num24);
                        numViews[25] = (TextView) panelView.findViewById(R.id.num25);
                        numViews[26] = (TextView) panelView.findViewById(R.id.num26);
                        numViews[27] = (TextView) panelView.findViewById(R.id.num27);
                        numViews[28] = (TextView) panelView.findViewById(R.id.num28);
                        numViews[29] = (TextView) panelView.findViewById(R.id.num29);
                        numViews[30] = (TextView) panelView.findViewById(R.id.num30);
                        numViews[31] = (TextView) panelView.findViewById(R.id.num31);
                        numViews[32] = (TextView) panelView.findViewById(R.id.num32);
                        numViews[33] = (TextView) panelView.findViewById(R.id.num33);
                        numViews[34] = (TextView) panelView.findViewById(R.id.num34);
                        numViews[35] = (TextView) panelView.findViewById(R.id.num35);
                        numViews[36] = (TextView) panelView.findViewById(R.id.num36);
                        for(int i=0;i<=18;i++){
                            numViews[i].setVisibility(View.VISIBLE);
                            numViews[i].setSelected(selectedNumbers.contains(i));
                        }
                        for(int i=19;i<=36;i++){
                            numViews[i].setVisibility(View.INVISIBLE);
                        }

                        // valueL 1 means left and 2 means right. Any other value, including 0,
                        // falls back to left. In every case the group's tag ends up holding the
                        // view of the option that was checked.
                        int option = data.valueL;//1 左 2 右
                        RadioGroup tempGroup = (RadioGroup)panelView.findViewById(R.id.option_choice);
                        if(option==1) {
                            tempGroup.check(R.id.left_option);
                            tempGroup.setTag(panelView.findViewById(R.id.left_option));
                        }else if(option==2) {
                            tempGroup.check(R.id.right_option);
                            tempGroup.setTag(panelView.findViewById(R.id.right_option));
                        }else {
                            tempGroup.check(R.id.left_option);
                            tempGroup.setTag(panelView.findViewById(R.id.left_option));
                        }

                        // Both buttons are retagged with the new item's key and with the same
                        // snapshot object stored on v, not a copy. From now on they act on the
                        // clicked item. Their labels join the action text with the same str_he_2
                        // text shown in he_desc.
                        Button b3 = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button b4 = (Button) panelView.findViewById(R.id.filter_current_clear);//clear

                        b3.setText( activity.getString(R.string.str_baocun_1)+" "+activity.getString(R.string.str_he_2));
                        b3.setTag(R.id.tag_data_first,key);
                        b3.setTag(R.id.tag_data_second,data);

                        b4.setText(activity.getString(R.string.str_qingchu)+" "+activity.getString(R.string.str_he_2));
                        b4.setTag(R.id.tag_data_first,key);
                        b4.setTag(R.id.tag_data_second,data);
                    }
                },R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {
                    // Discard path. The sure button is not clicked, so the previous item's
                    // snapshot keeps its values. The unsaved working set is dropped when
                    // selectedNumbers is replaced by a fresh clone below.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //初始化
                        refreshFilterStyles();

                        // Same switch steps as the save branch, without the save click.
                        selectedView = v;
                        if (filterData.filterHeshu2.size() > 0) {
                            ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }

                        TextView he_desc = (TextView)((View) v.getTag()).findViewById(R.id.he_desc);
                        he_desc.setVisibility(View.VISIBLE);
                        he_desc.setText(activity.getString(R.string.str_he_2));

                        String key = (String)v.getTag(R.id.tag_data_first);

                        SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot)v.getTag(R.id.tag_data_second);
                        //避免指针方式
                        selectedNumbers = (HashSet<Integer>)data.selectedVs.clone();

                        TextView[] numViews= new TextView[37];
                        numViews[0] = (TextView) panelView.findViewById(R.id.num0);
                        numViews[1] = (TextView) panelView.findViewById(R.id.num1);
                        numViews[2] = (TextView) panelView.findViewById(R.id.num2);
                        numViews[3] = (TextView) panelView.findViewById(R.id.num3);
                        numViews[4] = (TextView) panelView.findViewById(R.id.num4);
                        numViews[5] = (TextView) panelView.findViewById(R.id.num5);
                        numViews[6] = (TextView) panelView.findViewById(R.id.num6);
                        numViews[7] = (TextView) panelView.findViewById(R.id.num7);
                        numViews[8] = (TextView) panelView.findViewById(R.id.num8);
                        numViews[9] = (TextView) panelView.findViewById(R.id.num9);
                        numViews[10] = (TextView) panelView.findViewById(R.id.num10);
                        numViews[11] = (TextView) panelView.findViewById(R.id.num11);
                        numViews[12] = (TextView) panelView.findViewById(R.id.num12);
                        numViews[13] = (TextView) panelView.findViewById(R.id.num13);
                        numViews[14] = (TextView) panelView.findViewById(R.id.num14);
                        numViews[15] = (TextView) panelView.findViewById(R.id.num15);
                        numViews[16] = (TextView) panelView.findViewById(R.id.num16);
                        numViews[17] = (TextView) panelView.findViewById(R.id.num17);
                        numViews[18] = (TextView) panelView.findViewById(R.id.num18);
                        numViews[19] = (TextView) panelView.findViewById(R.id.num19);
                        numViews[20] = (TextView) panelView.findViewById(R.id.num20);
                        numViews[21] = (TextView) panelView.findViewById(R.id.num21);
                        numViews[22] = (TextView) panelView.findViewById(R.id.num22);
                        numViews[23] = (TextView) panelView.findViewById(R.id.num23);
                        numViews[24] = (TextView) panelView.findViewById(R.id.num24);
                        numViews[25] = (TextView) panelView.findViewById(R.id.num25);
                        numViews[26] = (TextView) panelView.findViewById(R.id.num26);
                        numViews[27] = (TextView) panelView.findViewById(R.id.num27);
                        numViews[28] = (TextView) panelView.findViewById(R.id.num28);
                        numViews[29] = (TextView) panelView.findViewById(R.id.num29);
                        numViews[30] = (TextView) panelView.findViewById(R.id.num30);
                        numViews[31] = (TextView) panelView.findViewById(R.id.num31);
                        numViews[32] = (TextView) panelView.findViewById(R.id.num32);
                        numViews[33] = (TextView) panelView.findViewById(R.id.num33);
                        numViews[34] = (TextView) panelView.findViewById(R.id.num34);
                        numViews[35] = (TextView) panelView.findViewById(R.id.num35);
                        numViews[36] = (TextView) panelView.findViewById(R.id.num36);
                        for(int i=0;i<=18;i++){
                            numViews[i].setVisibility(View.VISIBLE);
                            numViews[i].setSelected(selectedNumbers.contains(i));
                        }
                        for(int i=19;i<=36;i++){
                            numViews[i].setVisibility(View.INVISIBLE);
                        }

                        int option = data.valueL;//1 左 2 右
                        RadioGroup tempGroup = (RadioGroup)panelView.findViewById(R.id.option_choice);
                        if(option==1) {
                            tempGroup.check(R.id.left_option);
                            tempGroup.setTag(panelView.findViewById(R.id.left_option));
                        }else if(option==2) {
                            tempGroup.check(R.id.right_option);
                            tempGroup.setTag(panelView.findViewById(R.id.right_option));
                        }else {
                            tempGroup.check(R.id.left_option);
                            tempGroup.setTag(panelView.findViewById(R.id.left_option));
                        }

                        Button b3 = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button b4 = (Button) panelView.findViewById(R.id.filter_current_clear);//clear

                        b3.setText( activity.getString(R.string.str_baocun_1)+" "+activity.getString(R.string.str_he_2));
                        b3.setTag(R.id.tag_data_first,key);
                        b3.setTag(R.id.tag_data_second,data);

                        b4.setText(activity.getString(R.string.str_qingchu)+" "+activity.getString(R.string.str_he_2));
                        b4.setTag(R.id.tag_data_first,key);
                        b4.setTag(R.id.tag_data_second,data);
                    }
                });
            }else {
                //初始化
                refreshFilterStyles();

                // No pending changes, so the switch runs at once with the same steps as the two
                // dialog branches.
                selectedView = v;
                if (filterData.filterHeshu2.size() > 0) {
                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }

                TextView he_desc = (TextView)((View) v.getTag()).findViewById(R.id.he_desc);
                he_desc.setVisibility(View.VISIBLE);
                he_desc.setText(activity.getString(R.string.str_he_2));

                String key = (String)v.getTag(R.id.tag_data_first);

                SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot)v.getTag(R.id.tag_data_second);
                //避免指针方式
                selectedNumbers = (HashSet<Integer>)data.selectedVs.clone();

                TextView[] numViews= new TextView[37];
                numViews[0] = (TextView) panelView.findViewById(R.id.num0);
                numViews[1] = (TextView) panelView.findViewById(R.id.num1);
                numViews[2] = (TextView) panelView.findViewById(R.id.num2);
                numViews[3] = (TextView) panelView.findViewById(R.id.num3);
                numViews[4] = (TextView) panelView.findViewById(R.id.num4);
                numViews[5] = (TextView) panelView.findViewById(R.id.num5);
                numViews[6] = (TextView) panelView.findViewById(R.id.num6);
                numViews[7] = (TextView) panelView.findViewById(R.id.num7);
                numViews[8] = (TextView) panelView.findViewById(R.id.num8);
                numViews[9] = (TextView) panelView.findViewById(R.id.num9);
                numViews[10] = (TextView) panelView.findViewById(R.id.num10);
                numViews[11] = (TextView) panelView.findViewById(R.id.num11);
                numViews[12] = (TextView) panelView.findViewById(R.id.num12);
                numViews[13] = (TextView) panelView.findViewById(R.id.num13);
                numViews[14] = (TextView) panelView.findViewById(R.id.num14);
                numViews[15] = (TextView) panelView.findViewById(R.id.num15);
                numViews[16] = (TextView) panelView.findViewById(R.id.num16);
                numViews[17] = (TextView) panelView.findViewById(R.id.num17);
                numViews[18] = (TextView) panelView.findViewById(R.id.num18);
                numViews[19] = (TextView) panelView.findViewById(R.id.num19);
                numViews[20] = (TextView) panelView.findViewById(R.id.num20);
                numViews[21] = (TextView) panelView.findViewById(R.id.num21);
                numViews[22] = (TextView) panelView.findViewById(R.id.num22);
                numViews[23] = (TextView) panelView.findViewById(R.id.num23);
                numViews[24] = (TextView) panelView.findViewById(R.id.num24);
                numViews[25] = (TextView) panelView.findViewById(R.id.num25);
                numViews[26] = (TextView) panelView.findViewById(R.id.num26);
                numViews[27] = (TextView) panelView.findViewById(R.id.num27);
                numViews[28] = (TextView) panelView.findViewById(R.id.num28);
                numViews[29] = (TextView) panelView.findViewById(R.id.num29);
                numViews[30] = (TextView) panelView.findViewById(R.id.num30);
                numViews[31] = (TextView) panelView.findViewById(R.id.num31);
                numViews[32] = (TextView) panelView.findViewById(R.id.num32);
                numViews[33] = (TextView) panelView.findViewById(R.id.num33);
                numViews[34] = (TextView) panelView.findViewById(R.id.num34);
                numViews[35] = (TextView) panelView.findViewById(R.id.num35);
                numViews[36] = (TextView) panelView.findViewById(R.id.num36);
                for(int i=0;i<=18;i++){
                    numViews[i].setVisibility(View.VISIBLE);
                    numViews[i].setSelected(selectedNumbers.contains(i));
                }
                for(int i=19;i<=36;i++){
                    numViews[i].setVisibility(View.INVISIBLE);
                }

                int option = data.valueL;//1 左 2 右
                RadioGroup tempGroup = (RadioGroup)panelView.findViewById(R.id.option_choice);
                if(option==1) {
                    tempGroup.check(R.id.left_option);
                    tempGroup.setTag(panelView.findViewById(R.id.left_option));
                }else if(option==2) {
                    tempGroup.check(R.id.right_option);
                    tempGroup.setTag(panelView.findViewById(R.id.right_option));
                }else {
                    tempGroup.check(R.id.left_option);
                    tempGroup.setTag(panelView.findViewById(R.id.left_option));
                }

                Button b3 = (Button) panelView.findViewById(R.id.filter_current_sure);
                Button b4 = (Button) panelView.findViewById(R.id.filter_current_clear);//clear

                b3.setText( activity.getString(R.string.str_baocun_1)+" "+activity.getString(R.string.str_he_2));
                b3.setTag(R.id.tag_data_first,key);
                b3.setTag(R.id.tag_data_second,data);

                b4.setText(activity.getString(R.string.str_qingchu)+" "+activity.getString(R.string.str_he_2));
                b4.setTag(R.id.tag_data_first,key);
                b4.setTag(R.id.tag_data_second,data);
            }

        }
    };

}
