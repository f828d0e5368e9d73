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
 * Panel for editing a number filter. Clicking an item makes it the current filter, loads a working
 * copy of its numbers into a 0 to 18 grid, and points the panel's save and clear buttons at that
 * item. Leaving an item with unsaved edits asks first whether to save.
 */
public class HeshuFilterPanel {
    private int filterMode;
    /**
     * The item currently highlighted. It is null until the first click, so hasChanged must accept
     * null.
     */
    private View selectedView = null;
    /**
     * Working copy of the current item's numbers, replaced on every switch.
     */
    private HashSet<Integer>  selectedNumbers;
    private ArrayList<View>  filterViews;    private AlertDialog dialog;    View panelView = null;
    Activity activity;
    SuoshuiStrategy filterData;

    /*
     * Switches the selected filter view. If the current filter has unsaved changes, asks first
     * whether to save them, then refreshes the number grid and option buttons for the chosen filter.
     */
    View.OnClickListener itemClickListener6 = new View.OnClickListener(){

        // All three branches repeat the same refresh steps. A change to one has to be copied into
        // the other two, or the panel will look different depending on how the switch was reached.
        @Override
        public void onClick(final View v) {
            // Clicking the item that is already selected must be a no-op. Going on would re-copy
            // data.numbers into selectedNumbers and silently discard the edits in progress.
            if (selectedView == v){
                return;
            }
            // The dialog does not block. This method returns as soon as it is shown, and the
            // switch to v happens only inside the chosen button's callback, which is why v is
            // final. With no pending changes, the switch happens at once in the else branch.
            if(hasChanged(selectedView)){
                //当前窗口内容发生了改变
                DialogUtils.showChoiceDialog(activity,
                        R.string.dialog_tips,
                        R.string.str_suoshui_heshu_filter_status_changed,
                        R.string.str_suoshui_heshu_save_change_type,
                        new DialogInterface.OnClickListener() {//保存当前条件信息

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               //直接点击当前窗口中的"保存"按钮
                                Button b =  (Button)panelView.findViewById(R.id.filter_current_sure);
                                // performClick runs the save button's listener right away, while
                                // its tags still point at the filter being left (they are
                                // re-pointed further down). So this saves the old filter's edits,
                                // and it must stay ahead of every line that re-targets the panel.
                                b.performClick();

                                //seg 刷新当前窗口的显示-开始

                                refreshFilterStyles();

                                // selectedView must be updated before it is restyled, and v must
                                // be a TextView or the casts below throw ClassCastException.
                                selectedView = v;
                                // The style depends on whether filterData.filterHeshuAXXD holds
                                // anything, not on the clicked item's own numbers. The "saved"
                                // look appears only when that list is non-empty.
                                if ( filterData.filterHeshuAXXD.size() > 0 ) {
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else{
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }



                                //无论是否选中，都展示该筛选条件的描述
                                View parent = (View) v.getTag();
                                // v's untagged tag must hold the item's parent view, which
                                // contains the he_desc text. A missing tag makes parent null, and
                                // findViewById then throws.
                                TextView descView = (TextView) parent.findViewById(R.id.he_desc);
                                // The description is shown for whichever item is selected, whether
                                // or not it has saved numbers.
                                descView.setVisibility(View.VISIBLE);
                                descView.setText(activity.getString(R.string.str_he_AXXD));

                                //从选中的view上获取筛选类型和筛选数据
                                String type = (String) v.getTag(R.id.tag_data_first);
                                // Each item view carries its filter type as a String under
                                // tag_data_first and its FilterItem under tag_data_second.
                                // data.numbers must be a HashSet<Integer> for the clone cast to
                                // succeed.
                                SuoshuiStrategy.FilterItem data = (SuoshuiStrategy.FilterItem) v.getTag(R.id.tag_data_second);
                                // The grid edits a shallow copy of data.numbers. Toggling numbers
                                // changes only selectedNumbers, and the item's stored set stays as
                                // it was until something writes it back.
                                selectedNumbers = (HashSet<Integer>) data.numbers.clone();

                                //显示号码0-18
                                TextView[] numbers = new TextView[]{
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
                                        (TextView)panelView.findViewById(R.id.num36),

                                };
                                // Array index equals the number shown, so i picks both the view
                                // and the set entry. Only 0 to 18 are offered here; values outside
                                // that range in selectedNumbers are not shown but stay in the set.
                                for(int i = 0; i <= 18; i++){
                                    numbers[i].setVisibility(View.VISIBLE);
                                    numbers[i].setSelected(selectedNumbers.contains(i));
                                }
                                // Views 19 to 36 are hidden with INVISIBLE rather than GONE. They
                                // keep their layout space, so the visible grid does not shift.
                                for(int i = 19; i <= 36; i++){
                                    numbers[i].setVisibility(View.INVISIBLE);
                                }

                                //让筛选窗口显示包含
                                int choice = data.choice;
                                RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                                // choice 1 maps to the left option and 2 to the right. Any other
                                // value, including 0, falls back to the left option.
                                if(choice == 1){
                                    group.check(R.id.left_option);
                                    // The group's tag always holds the same RadioButton that was
                                    // just checked, so the check and the tag must be updated
                                    // together.
                                    group.setTag(panelView.findViewById(R.id.left_option));
                                }else if(choice == 2){
                                    group.check(R.id.right_option);
                                    group.setTag(panelView.findViewById(R.id.right_option));
                                }else{
                                    group.check(R.id.left_option);
                                    group.setTag(panelView.findViewById(R.id.left_option));
                                }
                                // The save and clear buttons are retargeted to the newly selected
                                // filter. Their handlers read type and data from these tags, so
                                // after this point they act on the new item.
                                Button btn = (Button) panelView.findViewById(R.id.filter_current_sure);
                                Button clear = (Button) panelView.findViewById(R.id.filter_current_clear);

                                // The label is the action word, a space, then the filter name, for
                                // example "save" + " " + name.
                                btn.setText(activity.getString(R.string.str_baocun_1)+ " " + activity.getString(R.string.str_he_AXXD));
                                btn.setTag(R.id.tag_data_first, type);
                                btn.setTag(R.id.tag_data_second, data);
                                clear.setText(activity.getString(R.string.str_qingchu)+ " " + activity.getString(R.string.str_he_AXXD));
                                clear.setTag(R.id.tag_data_first, type);
                                clear.setTag(R.id.tag_data_second, data);
                            //seg 刷新当前窗口的显示-结束

                            }
                        },
                        R.string.str_suoshui_heshu_not_save_change_type,
                        new DialogInterface.OnClickListener() {//不需要保存当前条件信息
                            // The "don't save" branch skips the performClick. It refreshes exactly
                            // as the save branch does, so the unsaved edits are simply abandoned.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // seg 刷新当前窗口的显示-开始
                                refreshFilterStyles();

                                selectedView = v;
                                if ( filterData.filterHeshuAXXD.size() > 0 ) {
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else{
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }



                                //无论是否选中，都展示该筛选条件的描述
                                View parent = (View) v.getTag();
                                TextView descView = (TextView) parent.findViewById(R.id.he_desc);
                                descView.setVisibility(View.VISIBLE);
                                descView.setText(activity.getString(R.string.str_he_AXXD));

                                //从选中的view上获取筛选类型和筛选数据
                                String type = (String) v.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.FilterItem data = (SuoshuiStrategy.FilterItem) v.getTag(R.id.tag_data_second);
                                // Any unsaved edits are dropped here, because selectedNumbers is
                                // replaced by a fresh copy of the new item's numbers. The old
                                // item's data.numbers was never touched by those edits.
                                selectedNumbers = (HashSet<Integer>) data.numbers.clone();

                                //显示号码0-18
                                TextView[] numbers = new TextView[]{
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
                                        (TextView)panelView.findViewById(R.id.num36),

                                };
                                for(int i = 0; i <= 18; i++){
                                    numbers[i].setVisibility(View.VISIBLE);
                                    numbers[i].setSelected(selectedNumbers.contains(i));
                                }
                                for(int i = 19; i <= 36; i++){
                                    numbers[i].setVisibility(View.INVISIBLE);
                                }

                                //让筛选窗口显示包含
                                int choice = data.choice;
                                RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                                if(choice == 1){
                                    group.check(R.id.left_option);
                                    group.setTag(panelView.findViewById(R.id.left_option));
                                }else if(choice == 2){
                                    group.check(R.id.right_option);
                                    group.setTag(panelView.findViewById(R.id.right_option));
                                }else{
                                    group.check(R.id.left_option);
                                    group.setTag(panelView.findViewById(R.id.left_option));
                                }
                                Button btn = (Button) panelView.findViewById(R.id.filter_current_sure);
                                Button clear = (Button) panelView.findViewById(R.id.filter_current_clear);

                                btn.setText(activity.getString(R.string.str_baocun_1)+ " " + activity.getString(R.string.str_he_AXXD));
                                btn.setTag(R.id.tag_data_first, type);
                                btn.setTag(R.id.tag_data_second, data);
                                clear.setText(activity.getString(R.string.str_qingchu)+ " " + activity.getString(R.string.str_he_AXXD));
                                clear.setTag(R.id.tag_data_first, type);
                                clear.setTag(R.id.tag_data_second, data);
                                // seg 刷新当前窗口的显示-结束
                            }
                        });

            }else{

                // seg 刷新当前窗口的显示-开始
                refreshFilterStyles();

                // Nothing pending, so the new item takes over immediately, with no prompt.
                selectedView = v;
                if ( filterData.filterHeshuAXXD.size() > 0 ) {
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }else{
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }



                //无论是否选中，都展示该筛选条件的描述
                View parent = (View) v.getTag();
                TextView descView = (TextView) parent.findViewById(R.id.he_desc);
                descView.setVisibility(View.VISIBLE);
                descView.setText(activity.getString(R.string.str_he_AXXD));

                //从选中的view上获取筛选类型和筛选数据
                String type = (String) v.getTag(R.id.tag_data_first);
                SuoshuiStrategy.FilterItem data = (SuoshuiStrategy.FilterItem) v.getTag(R.id.tag_data_second);
                selectedNumbers = (HashSet<Integer>) data.numbers.clone();

                //显示号码0-18
                TextView[] numbers = new TextView[]{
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
                        (TextView)panelView.findViewById(R.id.num36),

                };
                for(int i = 0; i <= 18; i++){
                    numbers[i].setVisibility(View.VISIBLE);
                    numbers[i].setSelected(selectedNumbers.contains(i));
                }
                for(int i = 19; i <= 36; i++){
                    numbers[i].setVisibility(View.INVISIBLE);
                }

                //让筛选窗口显示包含
                int choice = data.choice;
                RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                if(choice == 1){
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));
                }else if(choice == 2){
                    group.check(R.id.right_option);
                    group.setTag(panelView.findViewById(R.id.right_option));
                }else{
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));
                }
                Button btn = (Button) panelView.findViewById(R.id.filter_current_sure);
                Button clear = (Button) panelView.findViewById(R.id.filter_current_clear);

                btn.setText(activity.getString(R.string.str_baocun_1)+ " " + activity.getString(R.string.str_he_AXXD));
                btn.setTag(R.id.tag_data_first, type);
                btn.setTag(R.id.tag_data_second, data);
                clear.setText(activity.getString(R.string.str_qingchu)+ " " + activity.getString(R.string.str_he_AXXD));
                clear.setTag(R.id.tag_data_first, type);
                clear.setTag(R.id.tag_data_second, data);
                // seg 刷新当前窗口的显示-结束
            }
        }
    };
}
