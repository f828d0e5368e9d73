package com.drasatro.filter.biz.suoshui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.lottery.bean.SuoshuiStrategy.FilterItem;

import java.util.ArrayList;
import java.util.HashSet;

public class HeshuFilterPanel {

	/**
	 * Receives message 71 after every apply or clear.
	 */
	private Handler handler;
	private ArrayList<View> filterViews;

	/**
	 * Updated in place by every apply and clear; its collections are refilled, never replaced.
	 */
	SuoshuiStrategy filterData;
	Activity activity;
	/**
	 * Optional; when set, it is cancelled after each apply.
	 */
	private AlertDialog activityDialog;

	/**
	 * The clicked view must carry a FilterItem under tag_data_second. Its 13 modes and 13 number
	 * sets are copied into filterData, hasFilterHeshu is recomputed, the dialog is closed and
	 * message 71 is sent.
	 */
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The prompt appears only when a view is selected and hasChanged reports edits for it.
			if (null != selectedView) {
				if (hasChanged(selectedView)) {
					// Both buttons apply the tagged item to filterData in the same way. Only the
					// save button first clicks filter_current_sure.
					DialogUtils.showDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_close,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// confirm then click
									((Button) panelView.findViewById(R.id.filter_current_sure)).performClick();
									// v is captured, so the tag is read when the dialog button is
									// pressed, not when the dialog is shown.
									FilterItem item = (FilterItem) v.getTag(R.id.tag_data_second);
									filterData.heshuModeAXXD = item.modeAXXD;
									filterData.heshuModeXBCX = item.modeXBCX;
									filterData.heshuModeABXX = item.modeABXX;
									filterData.heshuModeAXCX = item.modeAXCX;
									filterData.heshuModeXBXD = item.modeXBXD;
									filterData.heshuModeXXCD = item.modeXXCD;
									filterData.heshuModeABCX = item.modeABCX;
									filterData.heshuModeABXD = item.modeABXD;
									filterData.heshuModeAXCD = item.modeAXCD;
									filterData.heshuModeXBCD = item.modeXBCD;
									filterData.heshuModeABCD = item.modeABCD;
									filterData.heshuMode2 = item.mode2;
									filterData.heshuMode3 = item.mode3;

									// Each set is emptied and refilled in place, never reassigned,
									// so code holding filterData's collections keeps seeing the
									// current contents.
									filterData.filterHeshuAXXD.clear();
									filterData.filterHeshuAXXD.addAll(item.numbersAXXD);
									filterData.filterHeshuXBCX.clear();
									filterData.filterHeshuXBCX.addAll(item.numbersXBCX);
									filterData.filterHeshuABXX.clear();
									filterData.filterHeshuABXX.addAll(item.numbersABXX);
									filterData.filterHeshuAXCX.clear();
									filterData.filterHeshuAXCX.addAll(item.numbersAXCX);
									filterData.filterHeshuXBXD.clear();
									filterData.filterHeshuXBXD.addAll(item.numbersXBXD);
									filterData.filterHeshuXXCD.clear();
									filterData.filterHeshuXXCD.addAll(item.numbersXXCD);
									filterData.filterHeshuABCX.clear();
									filterData.filterHeshuABCX.addAll(item.numbersABCX);
									filterData.filterHeshuABXD.clear();
									filterData.filterHeshuABXD.addAll(item.numbersABXD);
									filterData.filterHeshuAXCD.clear();
									filterData.filterHeshuAXCD.addAll(item.numbersAXCD);
									filterData.filterHeshuXBCD.clear();
									filterData.filterHeshuXBCD.addAll(item.numbersXBCD);
									filterData.filterHeshuABCD.clear();
									filterData.filterHeshuABCD.addAll(item.numbersABCD);
									filterData.filterHeshu2.clear();
									filterData.filterHeshu2.addAll(item.numbers2);
									filterData.filterHeshu3.clear();
									filterData.filterHeshu3.addAll(item.numbers3);

									// hasFilterHeshu is true when at least one of the 13 sets is
									// non-empty. For example, all sets empty except filterHeshu2
									// with 2 numbers gives a sum of 2, so the flag is true.
									if (filterData.filterHeshuAXXD.size() + filterData.filterHeshuXBCX.size() + filterData.filterHeshuABXX.size()
											+ filterData.filterHeshuAXCX.size() + filterData.filterHeshuXBXD.size() + filterData.filterHeshuXXCD.size()
											+ filterData.filterHeshuABCX.size() + filterData.filterHeshuABXD.size() + filterData.filterHeshuAXCD.size()
											+ filterData.filterHeshuXBCD.size() + filterData.filterHeshuABCD.size() + filterData.filterHeshu2.size()
											+ filterData.filterHeshu3.size() > 0) {
										filterData.hasFilterHeshu = true;
									} else {
										filterData.hasFilterHeshu = false;
									}

									// activityDialog may be null when the panel is not shown in a
									// dialog. cancel() also runs any cancel listener before
									// dismissing.
									if (null != activityDialog) {
										activityDialog.cancel();
									}

									// Message 71 is queued only after filterData is fully written
									// and the dialog is cancelled, so its handler sees the new
									// values.
									handler.sendEmptyMessage(71);
								}
							}, R.string.str_suoshui_heshu_not_save_close, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									FilterItem item = (FilterItem) v.getTag(R.id.tag_data_second);
									filterData.heshuModeAXXD = item.modeAXXD;
									filterData.heshuModeXBCX = item.modeXBCX;
									filterData.heshuModeABXX = item.modeABXX;
									filterData.heshuModeAXCX = item.modeAXCX;
									filterData.heshuModeXBXD = item.modeXBXD;
									filterData.heshuModeXXCD = item.modeXXCD;
									filterData.heshuModeABCX = item.modeABCX;
									filterData.heshuModeABXD = item.modeABXD;
									filterData.heshuModeAXCD = item.modeAXCD;
									filterData.heshuModeXBCD = item.modeXBCD;
									filterData.heshuModeABCD = item.modeABCD;
									filterData.heshuMode2 = item.mode2;
									filterData.heshuMode3 = item.mode3;

									filterData.filterHeshuAXXD.clear();
									filterData.filterHeshuAXXD.addAll(item.numbersAXXD);
									filterData.filterHeshuXBCX.clear();
									filterData.filterHeshuXBCX.addAll(item.numbersXBCX);
									filterData.filterHeshuABXX.clear();
									filterData.filterHeshuABXX.addAll(item.numbersABXX);
									filterData.filterHeshuAXCX.clear();
									filterData.filterHeshuAXCX.addAll(item.numbersAXCX);
									filterData.filterHeshuXBXD.clear();
									filterData.filterHeshuXBXD.addAll(item.numbersXBXD);
									filterData.filterHeshuXXCD.clear();
									filterData.filterHeshuXXCD.addAll(item.numbersXXCD);
									filterData.filterHeshuABCX.clear();
									filterData.filterHeshuABCX.addAll(item.numbersABCX);
									filterData.filterHeshuABXD.clear();
									filterData.filterHeshuABXD.addAll(item.numbersABXD);
									filterData.filterHeshuAXCD.clear();
									filterData.filterHeshuAXCD.addAll(item.numbersAXCD);
									filterData.filterHeshuXBCD.clear();
									filterData.filterHeshuXBCD.addAll(item.numbersXBCD);
									filterData.filterHeshuABCD.clear();
									filterData.filterHeshuABCD.addAll(item.numbersABCD);
									filterData.filterHeshu2.clear();
									filterData.filterHeshu2.addAll(item.numbers2);
									filterData.filterHeshu3.clear();
									filterData.filterHeshu3.addAll(item.numbers3);

									if (filterData.filterHeshuAXXD.size() + filterData.filterHeshuXBCX.size() + filterData.filterHeshuABXX.size()
											+ filterData.filterHeshuAXCX.size() + filterData.filterHeshuXBXD.size() + filterData.filterHeshuXXCD.size()
											+ filterData.filterHeshuABCX.size() + filterData.filterHeshuABXD.size() + filterData.filterHeshuAXCD.size()
											+ filterData.filterHeshuXBCD.size() + filterData.filterHeshuABCD.size() + filterData.filterHeshu2.size()
											+ filterData.filterHeshu3.size() > 0) {
										filterData.hasFilterHeshu = true;
									} else {
										filterData.hasFilterHeshu = false;
									}

									// Skipped when the panel has no dialog to close.
									if (null != activityDialog) {
										activityDialog.cancel();
									}

									handler.sendEmptyMessage(71);
								}
							});
					
					// Returns so the copy below does not run now. In this case filterData changes
					// only when one of the dialog buttons is pressed.
					return;
				}
			}
			// Reached when nothing is selected or hasChanged reports no change; the tagged item is
			// applied without asking.
			FilterItem item = (FilterItem) v.getTag(R.id.tag_data_second);
			filterData.heshuModeAXXD = item.modeAXXD;
			filterData.heshuModeXBCX = item.modeXBCX;
			filterData.heshuModeABXX = item.modeABXX;
			filterData.heshuModeAXCX = item.modeAXCX;
			filterData.heshuModeXBXD = item.modeXBXD;
			filterData.heshuModeXXCD = item.modeXXCD;
			filterData.heshuModeABCX = item.modeABCX;
			filterData.heshuModeABXD = item.modeABXD;
			filterData.heshuModeAXCD = item.modeAXCD;
			filterData.heshuModeXBCD = item.modeXBCD;
			filterData.heshuModeABCD = item.modeABCD;
			filterData.heshuMode2 = item.mode2;
			filterData.heshuMode3 = item.mode3;

			filterData.filterHeshuAXXD.clear();
			filterData.filterHeshuAXXD.addAll(item.numbersAXXD);
			filterData.filterHeshuXBCX.clear();
			filterData.filterHeshuXBCX.addAll(item.numbersXBCX);
			filterData.filterHeshuABXX.clear();
			filterData.filterHeshuABXX.addAll(item.numbersABXX);
			filterData.filterHeshuAXCX.clear();
			filterData.filterHeshuAXCX.addAll(item.numbersAXCX);
			filterData.filterHeshuXBXD.clear();
			filterData.filterHeshuXBXD.addAll(item.numbersXBXD);
			filterData.filterHeshuXXCD.clear();
			filterData.filterHeshuXXCD.addAll(item.numbersXXCD);
			filterData.filterHeshuABCX.clear();
			filterData.filterHeshuABCX.addAll(item.numbersABCX);
			filterData.filterHeshuABXD.clear();
			filterData.filterHeshuABXD.addAll(item.numbersABXD);
			filterData.filterHeshuAXCD.clear();
			filterData.filterHeshuAXCD.addAll(item.numbersAXCD);
			filterData.filterHeshuXBCD.clear();
			filterData.filterHeshuXBCD.addAll(item.numbersXBCD);
			filterData.filterHeshuABCD.clear();
			filterData.filterHeshuABCD.addAll(item.numbersABCD);
			filterData.filterHeshu2.clear();
			filterData.filterHeshu2.addAll(item.numbers2);
			filterData.filterHeshu3.clear();
			filterData.filterHeshu3.addAll(item.numbers3);

			if (filterData.filterHeshuAXXD.size() + filterData.filterHeshuXBCX.size() + filterData.filterHeshuABXX.size() + filterData.filterHeshuAXCX.size()
					+ filterData.filterHeshuXBXD.size() + filterData.filterHeshuXXCD.size() + filterData.filterHeshuABCX.size() + filterData.filterHeshuABXD.size()
					+ filterData.filterHeshuAXCD.size() + filterData.filterHeshuXBCD.size() + filterData.filterHeshuABCD.size() + filterData.filterHeshu2.size()
					+ filterData.filterHeshu3.size() > 0) {
				filterData.hasFilterHeshu = true;
			} else {
				filterData.hasFilterHeshu = false;
			}

			// Skipped when the panel has no dialog to close.
			if (null != activityDialog) {
				activityDialog.cancel();
			}

			// Queued after filterData is updated, as in the dialog paths.
			handler.sendEmptyMessage(71);
		}
	};
	/**
	 * Resets the grid, the option group, the tagged item and filterData's heshu state. Asks first
	 * only when the item holds numbers.
	 */
	private View.OnClickListener clearAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			FilterItem item = (FilterItem) v.getTag(R.id.tag_data_second);
			// True only when all 13 number sets of the tagged item are empty. The item's modes are
			// not checked, so a nonzero mode still takes this silent path and is reset to 0
			// without a prompt.
			if (!(item.numbersAXXD.size() + item.numbersXBCX.size() + item.numbersABXX.size() + item.numbersAXCX.size() + item.numbersXBXD.size() + item.numbersXXCD.size() + item.numbersABCX.size() + item.numbersABXD.size()
					+ item.numbersAXCD.size() + item.numbersXBCD.size() + item.numbersABCD.size() + item.numbers2.size() + item.numbers3.size() > 0)) {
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
				// Holds 37 views, indices 0 to 36. The loop bound of 36 inclusive must stay equal
				// to the array length minus one.
				TextView[] numbers = new TextView[] { num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, num10, num11,

				num12, num13, num14, num15, num16, num17, num18, num19, num20, num21, num22, num23,

				num24, num25, num26, num27, num28, num29, num30, num31, num32, num33, num34, num35,

				num36 };

				for (int i = 0; i <= 36; i++) {
					numbers[i].setSelected(false);
				}
				// The selected set is cleared together with the view states so the two stay in
				// step.
				selectedNumbers.clear();
				RadioGroup mLeftRightOption = (RadioGroup) panelView.findViewById(R.id.option_choice);
				// clearCheck runs first because performClick on a RadioButton that is already
				// checked leaves it checked and fires no check-change event. Unchecking first
				// makes the click below always move the group to left_option and run its listener.
				mLeftRightOption.clearCheck();
				mLeftRightOption.setTag(null);
				mLeftRightOption.findViewById(R.id.left_option).performClick();

				FilterItem item2 = (FilterItem) v.getTag(R.id.tag_data_second);
				// The tagged item is emptied before its sets are copied into filterData. Copying
				// first would restore the old numbers instead of clearing them.
				item2.numbersAXXD.clear();
				item2.numbersXBCX.clear();
				item2.numbersABXX.clear();
				item2.numbersAXCX.clear();
				item2.numbersXBXD.clear();
				item2.numbersXXCD.clear();
				item2.numbersABCX.clear();
				item2.numbersABXD.clear();
				item2.numbersAXCD.clear();
				item2.numbersXBCD.clear();
				item2.numbersABCD.clear();
				item2.numbers2.clear();
				item2.numbers3.clear();

				item2.modeAXXD = 0;
				item2.modeXBCX = 0;
				item2.modeABXX = 0;
				item2.modeAXCX = 0;
				item2.modeXBXD = 0;
				item2.modeXXCD = 0;
				item2.modeABCX = 0;
				item2.modeABXD = 0;
				item2.modeAXCD = 0;
				item2.modeXBCD = 0;
				item2.modeABCD = 0;
				item2.mode2 = 0;
				item2.mode3 = 0;
				
				// Modes are zeroed on both the item and filterData so the next apply does not
				// bring back an old mode.
				filterData.heshuModeAXXD = 0;
				filterData.heshuModeXBCX = 0;
				filterData.heshuModeABXX = 0;
				filterData.heshuModeAXCX = 0;
				filterData.heshuModeXBXD = 0;
				filterData.heshuModeXXCD = 0;
				filterData.heshuModeABCX = 0;
				filterData.heshuModeABXD = 0;
				filterData.heshuModeAXCD = 0;
				filterData.heshuModeXBCD = 0;
				filterData.heshuModeABCD = 0;
				filterData.heshuMode2 = 0;
				filterData.heshuMode3 = 0;

				filterData.filterHeshuAXXD.clear();
				filterData.filterHeshuAXXD.addAll(item2.numbersAXXD);
				filterData.filterHeshuXBCX.clear();
				filterData.filterHeshuXBCX.addAll(item2.numbersXBCX);
				filterData.filterHeshuABXX.clear();
				filterData.filterHeshuABXX.addAll(item2.numbersABXX);
				filterData.filterHeshuAXCX.clear();
				filterData.filterHeshuAXCX.addAll(item2.numbersAXCX);
				filterData.filterHeshuXBXD.clear();
				filterData.filterHeshuXBXD.addAll(item2.numbersXBXD);
				filterData.filterHeshuXXCD.clear();
				filterData.filterHeshuXXCD.addAll(item2.numbersXXCD);
				filterData.filterHeshuABCX.clear();
				filterData.filterHeshuABCX.addAll(item2.numbersABCX);
				filterData.filterHeshuABXD.clear();
				filterData.filterHeshuABXD.addAll(item2.numbersABXD);
				filterData.filterHeshuAXCD.clear();
				filterData.filterHeshuAXCD.addAll(item2.numbersAXCD);
				filterData.filterHeshuXBCD.clear();
				filterData.filterHeshuXBCD.addAll(item2.numbersXBCD);
				filterData.filterHeshuABCD.clear();
				filterData.filterHeshuABCD.addAll(item2.numbersABCD);
				filterData.filterHeshu2.clear();
				filterData.filterHeshu2.addAll(item2.numbers2);
				filterData.filterHeshu3.clear();
				filterData.filterHeshu3.addAll(item2.numbers3);

				// The sets were just filled from the emptied item, so the sum here is 0 and
				// hasFilterHeshu always ends up false on this path.
				if (filterData.filterHeshuAXXD.size() + filterData.filterHeshuXBCX.size() + filterData.filterHeshuABXX.size() + filterData.filterHeshuAXCX.size()
						+ filterData.filterHeshuXBXD.size() + filterData.filterHeshuXXCD.size() + filterData.filterHeshuABCX.size() + filterData.filterHeshuABXD.size()
						+ filterData.filterHeshuAXCD.size() + filterData.filterHeshuXBCD.size() + filterData.filterHeshuABCD.size() + filterData.filterHeshu2.size()
						+ filterData.filterHeshu3.size() > 0) {
					filterData.hasFilterHeshu = true;
				} else {
					filterData.hasFilterHeshu = false;
				}

				// Styles are refreshed after the data reset and before the re-click, so the
				// re-selection starts from the cleared state.
				refreshFilterStyles();
				// clear the selection first so that clicking the view again re-applies it
				View otherButtonView = selectedView;
				selectedView = null;
				// Assumes a view is selected when clear is pressed. With selectedView null for the
				// moment, clicking that view again runs its full selection handling instead of
				// being treated as a repeat.
				otherButtonView.performClick();

				ToastUtils.showToast(activity, R.string.str_suoshui_heshu_clear_success);
				// Sent last, after filterData, the views and the selection are all reset.
				handler.sendEmptyMessage(71);
				// Returns so the confirmation dialog below is not shown for an item that already
				// holds no numbers.
				return;
			}
			
			// The second button has a null listener, so it only closes the dialog and leaves every
			// value unchanged.
			DialogUtils.showDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_clear_all_tips,
					R.string.str_clear_all, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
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
							// Same 37-entry grid as the direct path; the loop below must not
							// exceed index 36.
							TextView[] numbers = new TextView[] { num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, num10, num11,

							num12, num13, num14, num15, num16, num17, num18, num19, num20, num21, num22, num23,

							num24, num25, num26, num27, num28, num29, num30, num31, num32, num33, num34, num35,

							num36 };

							for (int i = 0; i <= 36; i++) {
								numbers[i].setSelected(false);
							}
							selectedNumbers.clear();
							RadioGroup mLeftRightOption = (RadioGroup) panelView.findViewById(R.id.option_choice);
							// Unchecks the group first for the same reason as the direct path: a
							// checked RadioButton ignores performClick, so the left_option click
							// would change nothing.
							mLeftRightOption.clearCheck();
							mLeftRightOption.setTag(null);
							mLeftRightOption.findViewById(R.id.left_option).performClick();

							// Reads the same tagged item as the outer listener, through the
							// captured v.
							FilterItem item2 = (FilterItem) v.getTag(R.id.tag_data_second);
							item2.numbersAXXD.clear();
							item2.numbersXBCX.clear();
							item2.numbersABXX.clear();
							item2.numbersAXCX.clear();
							item2.numbersXBXD.clear();
							item2.numbersXXCD.clear();
							item2.numbersABCX.clear();
							item2.numbersABXD.clear();
							item2.numbersAXCD.clear();
							item2.numbersXBCD.clear();
							item2.numbersABCD.clear();
							item2.numbers2.clear();
							item2.numbers3.clear();

							item2.modeAXXD = 0;
							item2.modeXBCX = 0;
							item2.modeABXX = 0;
							item2.modeAXCX = 0;
							item2.modeXBXD = 0;
							item2.modeXXCD = 0;
							item2.modeABCX = 0;
							item2.modeABXD = 0;
							item2.modeAXCD = 0;
							item2.modeXBCD = 0;
							item2.modeABCD = 0;
							item2.mode2 = 0;
							item2.mode3 = 0;
							
							filterData.heshuModeAXXD = 0;
							filterData.heshuModeXBCX = 0;
							filterData.heshuModeABXX = 0;
							filterData.heshuModeAXCX = 0;
							filterData.heshuModeXBXD = 0;
							filterData.heshuModeXXCD = 0;
							filterData.heshuModeABCX = 0;
							filterData.heshuModeABXD = 0;
							filterData.heshuModeAXCD = 0;
							filterData.heshuModeXBCD = 0;
							filterData.heshuModeABCD = 0;
							filterData.heshuMode2 = 0;
							filterData.heshuMode3 = 0;

							filterData.filterHeshuAXXD.clear();
							filterData.filterHeshuAXXD.addAll(item2.numbersAXXD);
							filterData.filterHeshuXBCX.clear();
							filterData.filterHeshuXBCX.addAll(item2.numbersXBCX);
							filterData.filterHeshuABXX.clear();
							filterData.filterHeshuABXX.addAll(item2.numbersABXX);
							filterData.filterHeshuAXCX.clear();
							filterData.filterHeshuAXCX.addAll(item2.numbersAXCX);
							filterData.filterHeshuXBXD.clear();
							filterData.filterHeshuXBXD.addAll(item2.numbersXBXD);
							filterData.filterHeshuXXCD.clear();
							filterData.filterHeshuXXCD.addAll(item2.numbersXXCD);
							filterData.filterHeshuABCX.clear();
							filterData.filterHeshuABCX.addAll(item2.numbersABCX);
							filterData.filterHeshuABXD.clear();
							filterData.filterHeshuABXD.addAll(item2.numbersABXD);
							filterData.filterHeshuAXCD.clear();
							filterData.filterHeshuAXCD.addAll(item2.numbersAXCD);
							filterData.filterHeshuXBCD.clear();
							filterData.filterHeshuXBCD.addAll(item2.numbersXBCD);
							filterData.filterHeshuABCD.clear();
							filterData.filterHeshuABCD.addAll(item2.numbersABCD);
							filterData.filterHeshu2.clear();
							filterData.filterHeshu2.addAll(item2.numbers2);
							filterData.filterHeshu3.clear();
							filterData.filterHeshu3.addAll(item2.numbers3);

							// The sum is always 0 here because the sets were filled from the
							// emptied item, so the flag ends up false.
							if (filterData.filterHeshuAXXD.size() + filterData.filterHeshuXBCX.size() + filterData.filterHeshuABXX.size() + filterData.filterHeshuAXCX.size()
									+ filterData.filterHeshuXBXD.size() + filterData.filterHeshuXXCD.size() + filterData.filterHeshuABCX.size() + filterData.filterHeshuABXD.size()
									+ filterData.filterHeshuAXCD.size() + filterData.filterHeshuXBCD.size() + filterData.filterHeshuABCD.size() + filterData.filterHeshu2.size()
									+ filterData.filterHeshu3.size() > 0) {
								filterData.hasFilterHeshu = true;
							} else {
								filterData.hasFilterHeshu = false;
							}

							refreshFilterStyles();
							// clear the selection first so that clicking the view again re-applies it
							View otherButtonView = selectedView;
							selectedView = null;
							// Same re-selection as the direct path; selectedView must be non-null
							// when the dialog button is pressed.
							otherButtonView.performClick();

							ToastUtils.showToast(activity, R.string.str_suoshui_heshu_clear_success);
							handler.sendEmptyMessage(71);
						}
					}, R.string.str_kaolvxia, null);
			

		}
	};

	private ArrayList<View> filterViews;
	/**
	 * Null means nothing is selected; confirm then applies without the change prompt.
	 */
	private View selectedView = null;
	private HashSet<Integer> selectedNumbers;
	/**
	 * Every view lookup in the listeners goes through this, so it must be set before either
	 * listener can fire.
	 */
	View panelView = null;
	private int currentTab;
	private int previousTab;
	private int numberCount;
	private int columnCount;
	private int rowCount;
	private int choiceMode;
	private int choiceMode2;

}
