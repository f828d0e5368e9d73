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
 * This panel lets the user pick one filter item, edit its numbers 0 to 18 and its left or right
 * option, and save or clear it.
 */
public class HeshuFilterPanel
{

    /**
     * Used for strings, colours and the dialog. It must be set before any click arrives.
     */
    Activity activity = null;

    /**
     * 过滤数据
     */
    SuoshuiStrategy filterData = null;

    private ArrayList<View> filterViews;

    /**
     * This is null until the first item is clicked. It is compared by identity with the clicked
     * view.
     */
    private View selectedView = null;

    /**
     * Holds cells num0 to num36, the option group and the sure and clear buttons that every click
     * path looks up.
     */
    View panelView = null;

    /**
     * Working copy of the selected item's numbers. It is replaced on every switch of item.
     */
    private HashSet<Integer> selectedNumbers;

    private int choiceMode;

    private Handler handler;

    private int selectedIndex;

    /**
     * There are three paths: changed and saved, changed and discarded, and unchanged. They share
     * the same loading steps, so a change to one copy must be made in the other two as well.
     */
    View.OnClickListener itemClickListener7 = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // Clicking the item that is already selected does nothing. This means there is no
            // prompt and the panel is not reloaded over unsaved edits.
            if (selectedView == v) return;
            // 选择状态有变化 需给出提示
            if (hasChanged(selectedView))
            {
                // 需给出提示
                DialogUtils.showChoiceDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener()
                {
                    // Save choice. The sure button is clicked first, before anything else here, so
                    // its tags still hold the previously selected item's name and config. Those
                    // tags are only replaced at the end of this handler, so moving the click later
                    // would point it at the newly clicked item instead.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((Button) panelView.findViewById(R.id.filter_current_sure)).performClick();
                        refreshFilterStyles();
                        // selectedView must be assigned before the styling below, because the
                        // casts read selectedView rather than v. It must also be assigned after
                        // refreshFilterStyles.
                        selectedView = v;
                        // An item gets the saved style when filterHeshuXBCX already holds entries;
                        // otherwise it gets the plain selected style. In both cases the text is
                        // white.
                        if (filterData.filterHeshuXBCX.size() > 0)
                        {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else
                        {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }
                        // The untagged tag of v must be a View that contains he_desc. Any other
                        // value throws ClassCastException or NullPointerException here.
                        View VH_Parent = (View) v.getTag();
                        // 其他地方已经设置好了
                        TextView he_desc = VH_Parent.findViewById(R.id.he_desc);
                        he_desc.setVisibility(View.VISIBLE);
                        he_desc.setText(activity.getString(R.string.str_he_XBCX));
                        // The keyed tags must hold a String name and a ConfigSnapshot. They are
                        // handed on unchanged to the sure and clear buttons at the end.
                        String name = (String) v.getTag(R.id.tag_data_first);
                        SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                        // This is a shallow copy. Toggling numbers in the panel edits only
                        // selectedNumbers and leaves config.selectedLs as it was. The cast
                        // requires selectedLs to be a HashSet.
                        selectedNumbers = (HashSet<Integer>) config.selectedLs.clone();
                        // Array index equals the number on the cell, so textViews[n] is num n.
                        // There are 37 cells, 0 to 36, and all of them must exist in panelView.
                        TextView[] textViews = new TextView[]{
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
                        // Only numbers 0 to 18 are offered by this filter. A cell is marked
                        // selected exactly when its number is in the copied set. Numbers above 18
                        // in the set get no visible cell.
                        for (int n = 0; n <= 18; n++)
                        {
                            textViews[n].setVisibility(View.VISIBLE);
                            textViews[n].setSelected(selectedNumbers.contains(n));
                        }
                        // INVISIBLE keeps the hidden cells' space, so cells 0 to 18 stay in place
                        // in the grid. The selected state of the hidden cells is left as it was.
                        for (int n = 19; n <= 36; n++)
                        {
                            textViews[n].setVisibility(View.INVISIBLE);
                        }
                        // A valueB of 1 checks the left option and 2 checks the right. Any other
                        // value, including 0, falls back to the left option.
                        int valueB = config.valueB;
                        RadioGroup rg = panelView.findViewById(R.id.option_choice);
                        if (valueB == 1)
                        {
                            rg.check(R.id.left_option);
                            // The group's tag always holds the radio button that was just checked,
                            // kept in step with check().
                            rg.setTag(panelView.findViewById(R.id.left_option));
                        } else if (valueB == 2)
                        {
                            rg.check(R.id.right_option);
                            rg.setTag(panelView.findViewById(R.id.right_option));
                        } else
                        {
                            rg.check(R.id.left_option);
                            rg.setTag(panelView.findViewById(R.id.left_option));
                        }
                        Button filterCurrentSure = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button filterCurrentClear = (Button) panelView.findViewById(R.id.filter_current_clear);
                        // The button labels join the save or clear string and the filter name with
                        // one space between them.
                        filterCurrentSure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XBCX));
                        // The sure and clear buttons are retagged with this item's name and
                        // config. Until this point they carry the previous item's values.
                        filterCurrentSure.setTag(R.id.tag_data_first, name);
                        filterCurrentSure.setTag(R.id.tag_data_second, config);
                        filterCurrentClear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XBCX));
                        filterCurrentClear.setTag(R.id.tag_data_first, name);
                        filterCurrentClear.setTag(R.id.tag_data_second, config);
                    }
                }, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener()
                {
                    // Discard choice. The sure button is not clicked. Pending edits in
                    // selectedNumbers are lost when they are replaced by a fresh copy of the new
                    // item's config below.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        refreshFilterStyles();
                        selectedView = v;
                        if (filterData.filterHeshuXBCX.size() > 0)
                        {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else
                        {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }
                        // Same loading as the save path. Only the sure-button click is left out.
                        View VH_Parent = (View) v.getTag();
                        // 其他地方已经设置好了
                        TextView he_desc = VH_Parent.findViewById(R.id.he_desc);
                        he_desc.setVisibility(View.VISIBLE);
                        he_desc.setText(activity.getString(R.string.str_he_XBCX));
                        String name = (String) v.getTag(R.id.tag_data_first);
                        SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                        selectedNumbers = (HashSet<Integer>) config.selectedLs.clone();
                        TextView[] textViews = new TextView[]{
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
                        for (int n = 0; n <= 18; n++)
                        {
                            textViews[n].setVisibility(View.VISIBLE);
                            textViews[n].setSelected(selectedNumbers.contains(n));
                        }
                        for (int n = 19; n <= 36; n++)
                        {
                            textViews[n].setVisibility(View.INVISIBLE);
                        }
                        int valueB = config.valueB;
                        RadioGroup rg = panelView.findViewById(R.id.option_choice);
                        if (valueB == 1)
                        {
                            rg.check(R.id.left_option);
                            rg.setTag(panelView.findViewById(R.id.left_option));
                        } else if (valueB == 2)
                        {
                            rg.check(R.id.right_option);
                            rg.setTag(panelView.findViewById(R.id.right_option));
                        } else
                        {
                            rg.check(R.id.left_option);
                            rg.setTag(panelView.findViewById(R.id.left_option));
                        }
                        Button filterCurrentSure = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button filterCurrentClear = (Button) panelView.findViewById(R.id.filter_current_clear);
                        filterCurrentSure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XBCX));
                        filterCurrentSure.setTag(R.id.tag_data_first, name);
                        filterCurrentSure.setTag(R.id.tag_data_second, config);
                        filterCurrentClear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XBCX));
                        filterCurrentClear.setTag(R.id.tag_data_first, name);
                        filterCurrentClear.setTag(R.id.tag_data_second, config);
                    }
                });
            } else
            {
                // Nothing is pending, so the item is switched at once without showing a dialog.
                refreshFilterStyles();
                selectedView = v;
                if (filterData.filterHeshuXBCX.size() > 0)
                {
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                } else
                {
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }
                View VH_Parent = (View) v.getTag();
                // 其他地方已经设置好了
                TextView he_desc = VH_Parent.findViewById(R.id.he_desc);
                he_desc.setVisibility(View.VISIBLE);
                he_desc.setText(activity.getString(R.string.str_he_XBCX));
                String name = (String) v.getTag(R.id.tag_data_first);
                SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                selectedNumbers = (HashSet<Integer>) config.selectedLs.clone();
                TextView[] textViews = new TextView[]{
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
                for (int n = 0; n <= 18; n++)
                {
                    textViews[n].setVisibility(View.VISIBLE);
                    textViews[n].setSelected(selectedNumbers.contains(n));
                }
                for (int n = 19; n <= 36; n++)
                {
                    textViews[n].setVisibility(View.INVISIBLE);
                }
                int valueB = config.valueB;
                RadioGroup rg = panelView.findViewById(R.id.option_choice);
                if (valueB == 1)
                {
                    rg.check(R.id.left_option);
                    rg.setTag(panelView.findViewById(R.id.left_option));
                } else if (valueB == 2)
                {
                    rg.check(R.id.right_option);
                    rg.setTag(panelView.findViewById(R.id.right_option));
                } else
                {
                    rg.check(R.id.left_option);
                    rg.setTag(panelView.findViewById(R.id.left_option));
                }
                Button filterCurrentSure = (Button) panelView.findViewById(R.id.filter_current_sure);
                Button filterCurrentClear = (Button) panelView.findViewById(R.id.filter_current_clear);
                filterCurrentSure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XBCX));
                filterCurrentSure.setTag(R.id.tag_data_first, name);
                filterCurrentSure.setTag(R.id.tag_data_second, config);
                filterCurrentClear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XBCX));
                filterCurrentClear.setTag(R.id.tag_data_first, name);
                filterCurrentClear.setTag(R.id.tag_data_second, config);
            }
        }
    };





}
