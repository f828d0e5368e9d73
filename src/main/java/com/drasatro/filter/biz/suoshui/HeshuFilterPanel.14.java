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
 * Panel for the heshu filter. One item is selected at a time. Its snapshot is loaded into a grid
 * of number cells num0 to num36 and a two-way option group, and the sure and clear buttons act on
 * it.
 */
public class HeshuFilterPanel {

    private int selectedIndex;
    private ArrayList<View> filterViews;
    private HashSet<Integer> selectedNumbers;
    SuoshuiStrategy filterData;
    Activity activity;

    //当前选中的item
    private View selectedView = null;

    View panelView = null;

    /**
     * Click handler for the filter items. vv must be a TextView carrying its key (tag_data_first),
     * its ConfigSnapshot (tag_data_second) and a container view as its plain tag.
     */
    View.OnClickListener itemClickListener4 = new View.OnClickListener() {
        @Override
        public void onClick(final View vv) {
            // Tapping the item that is already selected does nothing, so the grid keeps any
            // unsaved edits.
            if (selectedView == vv) {
                return;
            }

            // If the current item has unsaved edits, the user must choose between saving and
            // discarding before the selection moves. Both choices then run the same switch steps
            // as the direct path below; only the save branch adds the performClick first.
            if (hasChanged(selectedView)) {
                DialogUtils.showChoiceDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //先保存
                        ((Button) panelView.findViewById(R.id.filter_current_sure)).performClick();

                        refreshFilterStyles();
                        selectedView = vv;
                        // The untagged slot of vv holds a container view whose he_desc label is
                        // shown and set for the new selection.
                        TextView labelname = (TextView) ((View) vv.getTag()).findViewById(R.id.he_desc);
                        labelname.setVisibility(View.VISIBLE);
                        labelname.setText(activity.getString(R.string.str_he_3));

                        // The style is chosen from filterHeshu3 alone: non-empty gives the "saved"
                        // drawable, empty the plain "selected" one. Both use white text.
                        if (filterData.filterHeshu3.size() > 0) {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }

                        String tag1 = (String) vv.getTag(R.id.tag_data_first);
                        // Both tags are set on every item view elsewhere. A missing tag2 throws
                        // here, and a tag of another type fails the cast.
                        SuoshuiStrategy.ConfigSnapshot tag2 = (SuoshuiStrategy.ConfigSnapshot) vv.getTag(R.id.tag_data_second);
                        // Working copy of the snapshot's set, so toggling numbers changes only
                        // selectedNumbers and never tag2.selectedWs. The Integer elements cannot
                        // be changed, so a shallow clone is enough.
                        selectedNumbers = (HashSet<Integer>) tag2.selectedWs.clone();

                        TextView n0 = (TextView) panelView.findViewById(R.id.num0);
                        TextView n1 = (TextView) panelView.findViewById(R.id.num1);
                        TextView n2 = (TextView) panelView.findViewById(R.id.num2);
                        TextView n3 = (TextView) panelView.findViewById(R.id.num3);
                        TextView n4 = (TextView) panelView.findViewById(R.id.num4);
                        TextView n5 = (TextView) panelView.findViewById(R.id.num5);
                        TextView n6 = (TextView) panelView.findViewById(R.id.num6);
                        TextView n7 = (TextView) panelView.findViewById(R.id.num7);
                        TextView n8 = (TextView) panelView.findViewById(R.id.num8);
                        TextView n9 = (TextView) panelView.findViewById(R.id.num9);
                        TextView n10 = (TextView) panelView.findViewById(R.id.num10);
                        TextView n11 = (TextView) panelView.findViewById(R.id.num11);
                        TextView n12 = (TextView) panelView.findViewById(R.id.num12);
                        TextView n13 = (TextView) panelView.findViewById(R.id.num13);
                        TextView n14 = (TextView) panelView.findViewById(R.id.num14);
                        TextView n15 = (TextView) panelView.findViewById(R.id.num15);
                        TextView n16 = (TextView) panelView.findViewById(R.id.num16);
                        TextView n17 = (TextView) panelView.findViewById(R.id.num17);
                        TextView n18 = (TextView) panelView.findViewById(R.id.num18);
                        TextView n19 = (TextView) panelView.findViewById(R.id.num19);
                        TextView n20 = (TextView) panelView.findViewById(R.id.num20);
                        TextView n21 = (TextView) panelView.findViewById(R.id.num21);
                        TextView n22 = (TextView) panelView.findViewById(R.id.num22);
                        TextView n23 = (TextView) panelView.findViewById(R.id.num23);
                        TextView n24 = (TextView) panelView.findViewById(R.id.num24);
                        TextView n25 = (TextView) panelView.findViewById(R.id.num25);
                        TextView n26 = (TextView) panelView.findViewById(R.id.num26);
                        TextView n27 = (TextView) panelView.findViewById(R.id.num27);
                        TextView n28 = (TextView) panelView.findViewById(R.id.num28);
                        TextView n29 = (TextView) panelView.findViewById(R.id.num29);
                        TextView n30 = (TextView) panelView.findViewById(R.id.num30);
                        TextView n31 = (TextView) panelView.findViewById(R.id.num31);
                        TextView n32 = (TextView) panelView.findViewById(R.id.num32);
                        TextView n33 = (TextView) panelView.findViewById(R.id.num33);
                        TextView n34 = (TextView) panelView.findViewById(R.id.num34);
                        TextView n35 = (TextView) panelView.findViewById(R.id.num35);
                        TextView n36 = (TextView) panelView.findViewById(R.id.num36);

                        TextView[] views = {n0, n1, n2, n3, n4, n5, n6, n7, n8, n9,
                                n10, n11, n12, n13, n14, n15, n16, n17, n18, n19,
                                n20, n21, n22, n23, n24, n25, n26, n27, n28,
                                n29, n30, n31, n32, n33, n34, n35, n36};
                        // Index i of views is the cell with id num{i}, so cell i shows number i.
                        // Numbers 0 to 27 (28 cells) are shown and highlighted when the working
                        // set contains them.
                        for (int i = 0; i <= 27; i++) {
                            TextView view = views[i];
                            view.setVisibility(View.VISIBLE);
                            view.setSelected(selectedNumbers.contains(i));
                        }

                        // Cells 28 to 36 are hidden for this item. INVISIBLE keeps their space in
                        // the layout, so cells 0 to 27 stay where they are.
                        for (int i = 28; i <= 36; i++) {
                            TextView view = views[i];
                            view.setVisibility(View.INVISIBLE);
                        }

                        int valueM = tag2.valueM;
                        RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                        // valueM 1 checks the left option and 2 the right. Any other value,
                        // including 0, falls back to the left option.
                        if (valueM == 1) {
                            group.check(R.id.left_option);
                            // The group's plain tag holds the checked RadioButton view itself,
                            // kept in step with check().
                            group.setTag(panelView.findViewById(R.id.left_option));
                        } else if (valueM == 2) {
                            group.check(R.id.right_option);
                            group.setTag(panelView.findViewById(R.id.right_option));
                        } else {
                            group.check(R.id.left_option);
                            group.setTag(panelView.findViewById(R.id.left_option));
                        }

                        Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);

                        // Button label is the action word, a space, then the item name, for
                        // example save + " " + he_3.
                        sureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_3));
                        // Re-tagging sure and clear with the new item's key and snapshot makes
                        // their handlers act on this item from now on.
                        sureBtn.setTag(R.id.tag_data_first, tag1);
                        sureBtn.setTag(R.id.tag_data_second, tag2);

                        clearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_3));
                        clearBtn.setTag(R.id.tag_data_first, tag1);
                        clearBtn.setTag(R.id.tag_data_second, tag2);

                    }
                }, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Discard path: the same switch as after saving, with no performClick, so
                        // the edits made in selectedNumbers are dropped when it is replaced by a
                        // fresh clone below.
                        refreshFilterStyles();
                        selectedView = vv;
                        TextView labelname = (TextView) ((View) vv.getTag()).findViewById(R.id.he_desc);
                        labelname.setVisibility(View.VISIBLE);
                        labelname.setText(activity.getString(R.string.str_he_3));

                        if (filterData.filterHeshu3.size() > 0) {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }

                        String tag1 = (String) vv.getTag(R.id.tag_data_first);
                        SuoshuiStrategy.ConfigSnapshot tag2 = (SuoshuiStrategy.ConfigSnapshot) vv.getTag(R.id.tag_data_second);
                        // A fresh clone of the new item's snapshot replaces the unsaved working
                        // set.
                        selectedNumbers = (HashSet<Integer>) tag2.selectedWs.clone();

                        TextView n0 = (TextView) panelView.findViewById(R.id.num0);
                        TextView n1 = (TextView) panelView.findViewById(R.id.num1);
                        TextView n2 = (TextView) panelView.findViewById(R.id.num2);
                        TextView n3 = (TextView) panelView.findViewById(R.id.num3);
                        TextView n4 = (TextView) panelView.findViewById(R.id.num4);
                        TextView n5 = (TextView) panelView.findViewById(R.id.num5);
                        TextView n6 = (TextView) panelView.findViewById(R.id.num6);
                        TextView n7 = (TextView) panelView.findViewById(R.id.num7);
                        TextView n8 = (TextView) panelView.findViewById(R.id.num8);
                        TextView n9 = (TextView) panelView.findViewById(R.id.num9);
                        TextView n10 = (TextView) panelView.findViewById(R.id.num10);
                        TextView n11 = (TextView) panelView.findViewById(R.id.num11);
                        TextView n12 = (TextView) panelView.findViewById(R.id.num12);
                        TextView n13 = (TextView) panelView.findViewById(R.id.num13);
                        TextView n14 = (TextView) panelView.findViewById(R.id.num14);
                        TextView n15 = (TextView) panelView.findViewById(R.id.num15);
                        TextView n16 = (TextView) panelView.findViewById(R.id.num16);
                        TextView n17 = (TextView) panelView.findViewById(R.id.num17);
                        TextView n18 = (TextView) panelView.findViewById(R.id.num18);
                        TextView n19 = (TextView) panelView.findViewById(R.id.num19);
                        TextView n20 = (TextView) panelView.findViewById(R.id.num20);
                        TextView n21 = (TextView) panelView.findViewById(R.id.num21);
                        TextView n22 = (TextView) panelView.findViewById(R.id.num22);
                        TextView n23 = (TextView) panelView.findViewById(R.id.num23);
                        TextView n24 = (TextView) panelView.findViewById(R.id.num24);
                        TextView n25 = (TextView) panelView.findViewById(R.id.num25);
                        TextView n26 = (TextView) panelView.findViewById(R.id.num26);
                        TextView n27 = (TextView) panelView.findViewById(R.id.num27);
                        TextView n28 = (TextView) panelView.findViewById(R.id.num28);
                        TextView n29 = (TextView) panelView.findViewById(R.id.num29);
                        TextView n30 = (TextView) panelView.findViewById(R.id.num30);
                        TextView n31 = (TextView) panelView.findViewById(R.id.num31);
                        TextView n32 = (TextView) panelView.findViewById(R.id.num32);
                        TextView n33 = (TextView) panelView.findViewById(R.id.num33);
                        TextView n34 = (TextView) panelView.findViewById(R.id.num34);
                        TextView n35 = (TextView) panelView.findViewById(R.id.num35);
                        TextView n36 = (TextView) panelView.findViewById(R.id.num36);

                        TextView[] views = {n0, n1, n2, n3, n4, n5, n6, n7, n8, n9,
                                n10, n11, n12, n13, n14, n15, n16, n17, n18, n19,
                                n20, n21, n22, n23, n24, n25, n26, n27, n28,
                                n29, n30, n31, n32, n33, n34, n35, n36};
                        for (int i = 0; i <= 27; i++) {
                            TextView view = views[i];
                            view.setVisibility(View.VISIBLE);
                            view.setSelected(selectedNumbers.contains(i));
                        }

                        for (int i = 28; i <= 36; i++) {
                            TextView view = views[i];
                            view.setVisibility(View.INVISIBLE);
                        }

                        int valueM = tag2.valueM;
                        RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                        if (valueM == 1) {
                            group.check(R.id.left_option);
                            group.setTag(panelView.findViewById(R.id.left_option));
                        } else if (valueM == 2) {
                            group.check(R.id.right_option);
                            group.setTag(panelView.findViewById(R.id.right_option));
                        } else {
                            group.check(R.id.left_option);
                            group.setTag(panelView.findViewById(R.id.left_option));
                        }

                        Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);

                        sureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_3));
                        sureBtn.setTag(R.id.tag_data_first, tag1);
                        sureBtn.setTag(R.id.tag_data_second, tag2);

                        clearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_3));
                        clearBtn.setTag(R.id.tag_data_first, tag1);
                        clearBtn.setTag(R.id.tag_data_second, tag2);

                    }
                });
                // The switch to vv happens only inside the two dialog callbacks. Without this
                // return the selection would change at once, before the user picks save or
                // discard.
                return;
            }

            // Direct path, reached when the tapped item differs from the current one and
            // hasChanged reports no pending edits.
            refreshFilterStyles();
            selectedView = vv;
            TextView labelname = (TextView) ((View) vv.getTag()).findViewById(R.id.he_desc);
            labelname.setVisibility(View.VISIBLE);
            labelname.setText(activity.getString(R.string.str_he_3));

            if (filterData.filterHeshu3.size() > 0) {
                ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            }

            String tag1 = (String) vv.getTag(R.id.tag_data_first);
            SuoshuiStrategy.ConfigSnapshot tag2 = (SuoshuiStrategy.ConfigSnapshot) vv.getTag(R.id.tag_data_second);
            // As in the dialog branches, the grid is rebuilt from a copy of the item's snapshot
            // and never from the snapshot set itself.
            selectedNumbers = (HashSet<Integer>) tag2.selectedWs.clone();

            TextView n0 = (TextView) panelView.findViewById(R.id.num0);
            TextView n1 = (TextView) panelView.findViewById(R.id.num1);
            TextView n2 = (TextView) panelView.findViewById(R.id.num2);
            TextView n3 = (TextView) panelView.findViewById(R.id.num3);
            TextView n4 = (TextView) panelView.findViewById(R.id.num4);
            TextView n5 = (TextView) panelView.findViewById(R.id.num5);
            TextView n6 = (TextView) panelView.findViewById(R.id.num6);
            TextView n7 = (TextView) panelView.findViewById(R.id.num7);
            TextView n8 = (TextView) panelView.findViewById(R.id.num8);
            TextView n9 = (TextView) panelView.findViewById(R.id.num9);
            TextView n10 = (TextView) panelView.findViewById(R.id.num10);
            TextView n11 = (TextView) panelView.findViewById(R.id.num11);
            TextView n12 = (TextView) panelView.findViewById(R.id.num12);
            TextView n13 = (TextView) panelView.findViewById(R.id.num13);
            TextView n14 = (TextView) panelView.findViewById(R.id.num14);
            TextView n15 = (TextView) panelView.findViewById(R.id.num15);
            TextView n16 = (TextView) panelView.findViewById(R.id.num16);
            TextView n17 = (TextView) panelView.findViewById(R.id.num17);
            TextView n18 = (TextView) panelView.findViewById(R.id.num18);
            TextView n19 = (TextView) panelView.findViewById(R.id.num19);
            TextView n20 = (TextView) panelView.findViewById(R.id.num20);
            TextView n21 = (TextView) panelView.findViewById(R.id.num21);
            TextView n22 = (TextView) panelView.findViewById(R.id.num22);
            TextView n23 = (TextView) panelView.findViewById(R.id.num23);
            TextView n24 = (TextView) panelView.findViewById(R.id.num24);
            TextView n25 = (TextView) panelView.findViewById(R.id.num25);
            TextView n26 = (TextView) panelView.findViewById(R.id.num26);
            TextView n27 = (TextView) panelView.findViewById(R.id.num27);
            TextView n28 = (TextView) panelView.findViewById(R.id.num28);
            TextView n29 = (TextView) panelView.findViewById(R.id.num29);
            TextView n30 = (TextView) panelView.findViewById(R.id.num30);
            TextView n31 = (TextView) panelView.findViewById(R.id.num31);
            TextView n32 = (TextView) panelView.findViewById(R.id.num32);
            TextView n33 = (TextView) panelView.findViewById(R.id.num33);
            TextView n34 = (TextView) panelView.findViewById(R.id.num34);
            TextView n35 = (TextView) panelView.findViewById(R.id.num35);
            TextView n36 = (TextView) panelView.findViewById(R.id.num36);

            TextView[] views = {n0, n1, n2, n3, n4, n5, n6, n7, n8, n9,
                    n10, n11, n12, n13, n14, n15, n16, n17, n18, n19,
                    n20, n21, n22, n23, n24, n25, n26, n27, n28,
                    n29, n30, n31, n32, n33, n34, n35, n36};
            for (int i = 0; i <= 27; i++) {
                TextView view = views[i];
                view.setVisibility(View.VISIBLE);
                view.setSelected(selectedNumbers.contains(i));
            }

            for (int i = 28; i <= 36; i++) {
                TextView view = views[i];
                view.setVisibility(View.INVISIBLE);
            }

            // The option group is restored from the snapshot, not carried over from the previous
            // item.
            int valueM = tag2.valueM;
            RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
            if (valueM == 1) {
                group.check(R.id.left_option);
                group.setTag(panelView.findViewById(R.id.left_option));
            } else if (valueM == 2) {
                group.check(R.id.right_option);
                group.setTag(panelView.findViewById(R.id.right_option));
            } else {
                group.check(R.id.left_option);
                group.setTag(panelView.findViewById(R.id.left_option));
            }

            // Both buttons are looked up again on each switch, so they must exist in panelView.
            Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
            Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);

            sureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_3));
            sureBtn.setTag(R.id.tag_data_first, tag1);
            sureBtn.setTag(R.id.tag_data_second, tag2);

            clearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_3));
            clearBtn.setTag(R.id.tag_data_first, tag1);
            clearBtn.setTag(R.id.tag_data_second, tag2);
        }
    };
}
