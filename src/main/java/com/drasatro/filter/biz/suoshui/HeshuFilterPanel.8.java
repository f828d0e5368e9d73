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
import settings.ConfigSnapshot;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Panel in which one filter item at a time is edited. Clicking an item loads its ConfigSnapshot
 * into the shared number grid, the option radio group and the save and clear buttons. When the
 * previous item has pending changes, the user is first asked whether to save them.
 */
public class HeshuFilterPanel {
    Activity activity;
    /**
     * Working copy of the edited item's numbers. It is replaced by a fresh clone on every switch,
     * so it is never the same set object as a ConfigSnapshot's selectedQs.
     */
    private HashSet<Integer> selectedNumbers;
    private int selectedIndex;

    private int optionValue;
    /**
     * Item currently being edited. It is null until the first item is clicked.
     */
    private View selectedView = null;

    View panelView = null;

    SuoshuiStrategy filterData;
    private ArrayList<View> filterViews;

    /**
     * Switches which item is being edited. All three paths below (save then switch, discard then
     * switch, and switch with nothing pending) run the same loading steps, so a change to one has
     * to be made in all three.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Identity check. Clicking the item already being edited shows no dialog and reloads
            // nothing, so unsaved picks in the grid survive.
            if (selectedView == view) {
                // re-click own, no action, and no editable;

            } else {
                // hasChanged is asked about the item being left, not the one clicked. On the very
                // first click selectedView is still null.
                if (hasChanged(selectedView)) {
                    // 1. start confirm dialog;
                    DialogUtils.showConfirmDialog(activity,
                            R.string.dialog_tips,
                            R.string.str_suoshui_heshu_filter_status_changed,
                            R.string.str_suoshui_heshu_save_change_type,
                            new DialogInterface.OnClickListener() {
                                // Save choice. The click on filter_current_sure has to run first,
                                // while selectedView, selectedNumbers, the radio group and the
                                // sure button's tags all still belong to the item being left. Once
                                // the steps below retag the button and replace selectedNumbers,
                                // the same click would act on the newly clicked item instead.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((Button) panelView.findViewById(R.id.filter_current_sure)).performClick();

                                    // Called after the save and while selectedView still points at
                                    // the item being left.
                                    refreshFilterStyles();

                                    selectedView = view;
                                    // The saved look depends on filterData.filterHeshuABCX being
                                    // non-empty, not on the clicked item's own strategy. The text
                                    // is white either way.
                                    if (filterData.filterHeshuABCX.size() > 0) {
                                        // saved;
                                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                    } else {
                                        // not saved;
                                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                    }

                                    // Each item view must carry its row view as its plain tag, the
                                    // filter name under tag_data_first and its ConfigSnapshot
                                    // under tag_data_second. A missing or differently typed tag
                                    // fails here or just below with a NullPointerException or
                                    // ClassCastException.
                                    View itemView = (View) view.getTag();
                                    TextView tvDesc = (TextView) itemView.findViewById(R.id.he_desc);
                                    // The description is made visible here on every switch.
                                    tvDesc.setVisibility(View.VISIBLE);
                                    tvDesc.setText(activity.getString(R.string.str_he_ABCX));

                                    // Both tags are read from the clicked view, not from
                                    // selectedView's previous value, which was already replaced
                                    // above.
                                    String strFilterName = (String) view.getTag(R.id.tag_data_first);
                                    ConfigSnapshot strategy = (ConfigSnapshot) view.getTag(R.id.tag_data_second);
                                    // Work on a copy so that ticking numbers in the grid does not
                                    // change strategy.selectedQs until the item is saved.
                                    // HashSet.clone is shallow, which is enough for Integer
                                    // elements. A null selectedQs throws here.
                                    selectedNumbers = (HashSet<Integer>) strategy.selectedQs.clone();

                                    TextView num0 = (TextView) panelView.findViewById(R.id.num0);
                                    TextView num1 = (TextView) panelView.findViewById(R.id.num1);
                                    TextView num2 = (TextView) panelView.findViewById(R.id.num2);
                                    TextView num3 = (TextView) panelView.findViewById(R.id.num3);
                                    TextView num4 = (TextView) panelView.findViewById(R.id.num4);
                                    TextView num5 = (TextView) panelView.findViewById(R.id.num5);
                                    TextView num6 = (TextView) panelView.findViewById(R.id.num6);
                                    TextView num7 = (TextView) panelView.findViewById(R.id.num7);
                                    TextView num8 = (TextView) panelView.findViewById(R.id.num8);
                                    TextView num9 = (TextView) panelView.findViewById(R.id.num9);
                                    TextView num10 = (TextView) panelView.findViewById(R.id.num10);
                                    TextView num11 = (TextView) panelView.findViewById(R.id.num11);
                                    TextView num12 = (TextView) panelView.findViewById(R.id.num12);
                                    TextView num13 = (TextView) panelView.findViewById(R.id.num13);
                                    TextView num14 = (TextView) panelView.findViewById(R.id.num14);
                                    TextView num15 = (TextView) panelView.findViewById(R.id.num15);
                                    TextView num16 = (TextView) panelView.findViewById(R.id.num16);
                                    TextView num17 = (TextView) panelView.findViewById(R.id.num17);
                                    TextView num18 = (TextView) panelView.findViewById(R.id.num18);
                                    TextView num19 = (TextView) panelView.findViewById(R.id.num19);
                                    TextView num20 = (TextView) panelView.findViewById(R.id.num20);
                                    TextView num21 = (TextView) panelView.findViewById(R.id.num21);
                                    TextView num22 = (TextView) panelView.findViewById(R.id.num22);
                                    TextView num23 = (TextView) panelView.findViewById(R.id.num23);
                                    TextView num24 = (TextView) panelView.findViewById(R.id.num24);
                                    TextView num25 = (TextView) panelView.findViewById(R.id.num25);
                                    TextView num26 = (TextView) panelView.findViewById(R.id.num26);
                                    TextView num27 = (TextView) panelView.findViewById(R.id.num27);
                                    TextView num28 = (TextView) panelView.findViewById(R.id.num28);
                                    TextView num29 = (TextView) panelView.findViewById(R.id.num29);
                                    TextView num30 = (TextView) panelView.findViewById(R.id.num30);
                                    TextView num31 = (TextView) panelView.findViewById(R.id.num31);
                                    TextView num32 = (TextView) panelView.findViewById(R.id.num32);
                                    TextView num33 = (TextView) panelView.findViewById(R.id.num33);
                                    TextView num34 = (TextView) panelView.findViewById(R.id.num34);
                                    TextView num35 = (TextView) panelView.findViewById(R.id.num35);
                                    TextView num36 = (TextView) panelView.findViewById(R.id.num36);
                                    // Array position equals the number shown, num0 through num36.
                                    // The loops below depend on that order and on all 37 views
                                    // being present in panelView.
                                    TextView[] numbers = new TextView[]{
                                            num0, num1, num2, num3, num4, num5, num6, num7, num8,
                                            num9, num10, num11, num12, num13, num14, num15, num16, num17,
                                            num18, num19, num20, num21, num22, num23, num24, num25, num26,
                                            num27,
                                            num28, num29, num30, num31, num32, num33, num34, num35, num36
                                    };

                                    // Only 0 through 27 are offered, 28 values in all. Index k is
                                    // the number itself, so a stored set containing 5 selects
                                    // num5. Values above 27 in the set stay in selectedNumbers but
                                    // are never shown.
                                    for (int k = 0; k <= 27; k++) {
                                        numbers[k].setVisibility(View.VISIBLE);
                                        numbers[k].setSelected(selectedNumbers.contains(k));
                                    }
                                    // INVISIBLE rather than GONE keeps the unused cells' space, so
                                    // cells 0 to 27 stay in their grid positions. The selected
                                    // state of these hidden cells is left as it was.
                                    for (int k = 28; k <= 36; k++) {
                                        numbers[k].setVisibility(View.INVISIBLE);
                                    }

                                    // valueG 1 checks the left option and 2 the right one. Any
                                    // other value, including 0 or a negative, falls back to left.
                                    int valueG = strategy.valueG;
                                    RadioGroup radioGroup = (RadioGroup) panelView.findViewById(R.id.option_choice);
                                    if (valueG == 1) {
                                        radioGroup.check(R.id.left_option);
                                        // The group's tag holds the checked RadioButton view
                                        // itself, so it has to be updated together with every
                                        // check() call.
                                        radioGroup.setTag(panelView.findViewById(R.id.left_option));
                                    } else if (valueG == 2) {
                                        radioGroup.check(R.id.right_option);
                                        radioGroup.setTag(panelView.findViewById(R.id.right_option));
                                    } else {
                                        radioGroup.check(R.id.left_option);
                                        radioGroup.setTag(panelView.findViewById(R.id.left_option));
                                    }

                                    // Retag both buttons with the clicked item's name and
                                    // strategy, using the same keys the item carries, so the next
                                    // save or clear applies to this item. Each label is the action
                                    // string, a space, then the ABCX label.
                                    Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                                    Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);
                                    sureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_ABCX));
                                    // Save reads the target from these tags, so they must always
                                    // match selectedView.
                                    sureBtn.setTag(R.id.tag_data_first, strFilterName);
                                    sureBtn.setTag(R.id.tag_data_second, strategy);
                                    clearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_ABCX));
                                    clearBtn.setTag(R.id.tag_data_first, strFilterName);
                                    clearBtn.setTag(R.id.tag_data_second, strategy);

                                }
                            },
                            R.string.str_suoshui_heshu_not_save_change_type,
                            new DialogInterface.OnClickListener() {
                                // Discard choice. No save is triggered, and the loading steps
                                // below overwrite the panel with the clicked item's stored state.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Called while selectedView still points at the item being
                                    // left, as in the save branch.
                                    refreshFilterStyles();

                                    // From here on the steps match the save branch exactly.
                                    selectedView = view;
                                    if (filterData.filterHeshuABCX.size() > 0) {
                                        // saved;
                                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                    } else {
                                        // not saved;
                                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                    }

                                    View itemView = (View) view.getTag();
                                    TextView tvDesc = (TextView) itemView.findViewById(R.id.he_desc);
                                    tvDesc.setVisibility(View.VISIBLE);
                                    tvDesc.setText(activity.getString(R.string.str_he_ABCX));

                                    String strFilterName = (String) view.getTag(R.id.tag_data_first);
                                    ConfigSnapshot strategy = (ConfigSnapshot) view.getTag(R.id.tag_data_second);
                                    // The fresh clone replaces any picks that were never saved,
                                    // and that is how this branch discards them.
                                    selectedNumbers = (HashSet<Integer>) strategy.selectedQs.clone();

                                    TextView num0 = (TextView) panelView.findViewById(R.id.num0);
                                    TextView num1 = (TextView) panelView.findViewById(R.id.num1);
                                    TextView num2 = (TextView) panelView.findViewById(R.id.num2);
                                    TextView num3 = (TextView) panelView.findViewById(R.id.num3);
                                    TextView num4 = (TextView) panelView.findViewById(R.id.num4);
                                    TextView num5 = (TextView) panelView.findViewById(R.id.num5);
                                    TextView num6 = (TextView) panelView.findViewById(R.id.num6);
                                    TextView num7 = (TextView) panelView.findViewById(R.id.num7);
                                    TextView num8 = (TextView) panelView.findViewById(R.id.num8);
                                    TextView num9 = (TextView) panelView.findViewById(R.id.num9);
                                    TextView num10 = (TextView) panelView.findViewById(R.id.num10);
                                    TextView num11 = (TextView) panelView.findViewById(R.id.num11);
                                    TextView num12 = (TextView) panelView.findViewById(R.id.num12);
                                    TextView num13 = (TextView) panelView.findViewById(R.id.num13);
                                    TextView num14 = (TextView) panelView.findViewById(R.id.num14);
                                    TextView num15 = (TextView) panelView.findViewById(R.id.num15);
                                    TextView num16 = (TextView) panelView.findViewById(R.id.num16);
                                    TextView num17 = (TextView) panelView.findViewById(R.id.num17);
                                    TextView num18 = (TextView) panelView.findViewById(R.id.num18);
                                    TextView num19 = (TextView) panelView.findViewById(R.id.num19);
                                    TextView num20 = (TextView) panelView.findViewById(R.id.num20);
                                    TextView num21 = (TextView) panelView.findViewById(R.id.num21);
                                    TextView num22 = (TextView) panelView.findViewById(R.id.num22);
                                    TextView num23 = (TextView) panelView.findViewById(R.id.num23);
                                    TextView num24 = (TextView) panelView.findViewById(R.id.num24);
                                    TextView num25 = (TextView) panelView.findViewById(R.id.num25);
                                    TextView num26 = (TextView) panelView.findViewById(R.id.num26);
                                    TextView num27 = (TextView) panelView.findViewById(R.id.num27);
                                    TextView num28 = (TextView) panelView.findViewById(R.id.num28);
                                    TextView num29 = (TextView) panelView.findViewById(R.id.num29);
                                    TextView num30 = (TextView) panelView.findViewById(R.id.num30);
                                    TextView num31 = (TextView) panelView.findViewById(R.id.num31);
                                    TextView num32 = (TextView) panelView.findViewById(R.id.num32);
                                    TextView num33 = (TextView) panelView.findViewById(R.id.num33);
                                    TextView num34 = (TextView) panelView.findViewById(R.id.num34);
                                    TextView num35 = (TextView) panelView.findViewById(R.id.num35);
                                    TextView num36 = (TextView) panelView.findViewById(R.id.num36);
                                    TextView[] numbers = new TextView[]{
                                            num0, num1, num2, num3, num4, num5, num6, num7, num8,
                                            num9, num10, num11, num12, num13, num14, num15, num16, num17,
                                            num18, num19, num20, num21, num22, num23, num24, num25, num26,
                                            num27,
                                            num28, num29, num30, num31, num32, num33, num34, num35, num36
                                    };

                                    for (int k = 0; k <= 27; k++) {
                                        numbers[k].setVisibility(View.VISIBLE);
                                        numbers[k].setSelected(selectedNumbers.contains(k));
                                    }
                                    for (int k = 28; k <= 36; k++) {
                                        numbers[k].setVisibility(View.INVISIBLE);
                                    }

                                    int valueG = strategy.valueG;
                                    RadioGroup radioGroup = (RadioGroup) panelView.findViewById(R.id.option_choice);
                                    if (valueG == 1) {
                                        radioGroup.check(R.id.left_option);
                                        radioGroup.setTag(panelView.findViewById(R.id.left_option));
                                    } else if (valueG == 2) {
                                        radioGroup.check(R.id.right_option);
                                        radioGroup.setTag(panelView.findViewById(R.id.right_option));
                                    } else {
                                        radioGroup.check(R.id.left_option);
                                        radioGroup.setTag(panelView.findViewById(R.id.left_option));
                                    }

                                    Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                                    Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);
                                    sureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_ABCX));
                                    sureBtn.setTag(R.id.tag_data_first, strFilterName);
                                    sureBtn.setTag(R.id.tag_data_second, strategy);
                                    clearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_ABCX));
                                    clearBtn.setTag(R.id.tag_data_first, strFilterName);
                                    clearBtn.setTag(R.id.tag_data_second, strategy);

                                }
                            });
                } else {
                    // 2. start new item editable, and reset old item as read-only;
                    refreshFilterStyles();

                    // selectedView moves to the clicked item only after the previous item has been
                    // restyled.
                    selectedView = view;
                    if (filterData.filterHeshuABCX.size() > 0) {
                        // saved;
                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    } else {
                        // not saved;
                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    }

                    View itemView = (View) view.getTag();
                    TextView tvDesc = (TextView) itemView.findViewById(R.id.he_desc);
                    tvDesc.setVisibility(View.VISIBLE);
                    tvDesc.setText(activity.getString(R.string.str_he_ABCX));

                    String strFilterName = (String) view.getTag(R.id.tag_data_first);
                    ConfigSnapshot strategy = (ConfigSnapshot) view.getTag(R.id.tag_data_second);
                    selectedNumbers = (HashSet<Integer>) strategy.selectedQs.clone();

                    TextView num0 = (TextView) panelView.findViewById(R.id.num0);
                    TextView num1 = (TextView) panelView.findViewById(R.id.num1);
                    TextView num2 = (TextView) panelView.findViewById(R.id.num2);
                    TextView num3 = (TextView) panelView.findViewById(R.id.num3);
                    TextView num4 = (TextView) panelView.findViewById(R.id.num4);
                    TextView num5 = (TextView) panelView.findViewById(R.id.num5);
                    TextView num6 = (TextView) panelView.findViewById(R.id.num6);
                    TextView num7 = (TextView) panelView.findViewById(R.id.num7);
                    TextView num8 = (TextView) panelView.findViewById(R.id.num8);
                    TextView num9 = (TextView) panelView.findViewById(R.id.num9);
                    TextView num10 = (TextView) panelView.findViewById(R.id.num10);
                    TextView num11 = (TextView) panelView.findViewById(R.id.num11);
                    TextView num12 = (TextView) panelView.findViewById(R.id.num12);
                    TextView num13 = (TextView) panelView.findViewById(R.id.num13);
                    TextView num14 = (TextView) panelView.findViewById(R.id.num14);
                    TextView num15 = (TextView) panelView.findViewById(R.id.num15);
                    TextView num16 = (TextView) panelView.findViewById(R.id.num16);
                    TextView num17 = (TextView) panelView.findViewById(R.id.num17);
                    TextView num18 = (TextView) panelView.findViewById(R.id.num18);
                    TextView num19 = (TextView) panelView.findViewById(R.id.num19);
                    TextView num20 = (TextView) panelView.findViewById(R.id.num20);
                    TextView num21 = (TextView) panelView.findViewById(R.id.num21);
                    TextView num22 = (TextView) panelView.findViewById(R.id.num22);
                    TextView num23 = (TextView) panelView.findViewById(R.id.num23);
                    TextView num24 = (TextView) panelView.findViewById(R.id.num24);
                    TextView num25 = (TextView) panelView.findViewById(R.id.num25);
                    TextView num26 = (TextView) panelView.findViewById(R.id.num26);
                    TextView num27 = (TextView) panelView.findViewById(R.id.num27);
                    TextView num28 = (TextView) panelView.findViewById(R.id.num28);
                    TextView num29 = (TextView) panelView.findViewById(R.id.num29);
                    TextView num30 = (TextView) panelView.findViewById(R.id.num30);
                    TextView num31 = (TextView) panelView.findViewById(R.id.num31);
                    TextView num32 = (TextView) panelView.findViewById(R.id.num32);
                    TextView num33 = (TextView) panelView.findViewById(R.id.num33);
                    TextView num34 = (TextView) panelView.findViewById(R.id.num34);
                    TextView num35 = (TextView) panelView.findViewById(R.id.num35);
                    TextView num36 = (TextView) panelView.findViewById(R.id.num36);
                    TextView[] numbers = new TextView[]{
                            num0, num1, num2, num3, num4, num5, num6, num7, num8,
                            num9, num10, num11, num12, num13, num14, num15, num16, num17,
                            num18, num19, num20, num21, num22, num23, num24, num25, num26,
                            num27,
                            num28, num29, num30, num31, num32, num33, num34, num35, num36
                    };

                    for (int k = 0; k <= 27; k++) {
                        numbers[k].setVisibility(View.VISIBLE);
                        numbers[k].setSelected(selectedNumbers.contains(k));
                    }
                    for (int k = 28; k <= 36; k++) {
                        numbers[k].setVisibility(View.INVISIBLE);
                    }


                    int valueG = strategy.valueG;
                    RadioGroup radioGroup = (RadioGroup) panelView.findViewById(R.id.option_choice);
                    if (valueG == 1) {
                        radioGroup.check(R.id.left_option);
                        radioGroup.setTag(panelView.findViewById(R.id.left_option));
                    } else if (valueG == 2) {
                        radioGroup.check(R.id.right_option);
                        radioGroup.setTag(panelView.findViewById(R.id.right_option));
                    } else {
                        radioGroup.check(R.id.left_option);
                        radioGroup.setTag(panelView.findViewById(R.id.left_option));
                    }

                    Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                    Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);
                    sureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_ABCX));
                    sureBtn.setTag(R.id.tag_data_first, strFilterName);
                    sureBtn.setTag(R.id.tag_data_second, strategy);
                    clearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_ABCX));
                    clearBtn.setTag(R.id.tag_data_first, strFilterName);
                    clearBtn.setTag(R.id.tag_data_second, strategy);


                }
            }
        }
    };

}
