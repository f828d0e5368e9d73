package com.drasatro.plw.act;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.DigitCodeBean;
import java.util.ArrayList;
import java.util.HashSet;

public class ActPostYuceFangan extends BaseActivity {

	/**
	 * Each show method overwrites one of these fields with a new dialog, and its sure handler
	 * closes the dialog through that field.
	 */
	AlertDialog noticeDialog;
	AlertDialog cancelDialog;
	AlertDialog resetDialog;
	AlertDialog hundredsAttackDialog;

	/**
	 * Shared by every slot in the main-pick dialogs. The slot's tags hold the copy set
	 * (tag_data_first), the digit (tag_data_second) and the candidate set (plain tag).
	 */
	private View.OnClickListener attackNumberListener;
	private View.OnClickListener focusNumberListener;

	/**
	 * Hundreds focus picker. It offers only digits already in baiZhuSet and keeps edits in a copy
	 * until sure writes it into baiZhongSet.
	 */
	private void showHundredsFocusDialog(DigitCodeBean digitCodeBean) {
		cancelDialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.fabiao_dlg_zhu_zhong, null);
		// AlertDialog builds its own content during show(), so the custom view is set on the
		// window afterwards, at the end of this method.
		cancelDialog.show();
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
		final TextView num_1 = (TextView) dialogView.findViewById(R.id.num1);
		final TextView num_2 = (TextView) dialogView.findViewById(R.id.num2);
		final TextView num_3 = (TextView) dialogView.findViewById(R.id.num3);
		final TextView num_4 = (TextView) dialogView.findViewById(R.id.num4);
		final TextView num_5 = (TextView) dialogView.findViewById(R.id.num5);
		final ArrayList<TextView> list = new ArrayList<TextView>();
		list.add(num_1);
		list.add(num_2);
		list.add(num_3);
		list.add(num_4);
		list.add(num_5);
		// Work on a copy so taps on digit slots can change it without touching baiZhongSet. The
		// bean changes only when sure copies it back or clear empties it.
		HashSet<Integer> backupSet = (HashSet<Integer>) digitCodeBean.baiZhongSet
				.clone();
		Button cancel = (Button) dialogView.findViewById(R.id.btn_clear);
		Button sure = (Button) dialogView.findViewById(R.id.btn_sure);
		int k = 0;
		// Reset every slot first: hidden, no listener, normal colours. Slots not filled below stay
		// hidden, so an empty baiZhuSet shows no digits at all.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setOnClickListener(null);
			list.get(i).setText("");
			list.get(i).setTextColor(
					getResources().getColor(R.color.text_color_level_3));
			list.get(i).setBackgroundResource(
					R.drawable.bg_num_normal_selector);
			list.get(i).setVisibility(View.GONE);
		}
		// Walking 0 to 9 in order fills the slots in ascending digit order.
		for (int j = 0; j <= 9; j++) {
			if (digitCodeBean.baiZhuSet.contains(j)) {
				TextView item = list.get(k);
				list.get(k).setVisibility(View.VISIBLE);
				item.setText("" + j);
				item.setOnClickListener(focusNumberListener);
				item.setTag(R.id.tag_data_first, backupSet);// 将其设置到备份Set
				item.setTag(R.id.tag_data_second, j);// 将其数字本身设置进去
				item.setTag(digitCodeBean.baiZhuSet);// 将主攻集合设置进去
				if (digitCodeBean.baiZhongSet.contains(j)) {
					item.setTextColor(getResources().getColor(R.color.text_color_reverse));
					item.setBackgroundResource(R.drawable.bg_num_selected);
				} else {
					item.setTextColor(getResources().getColor(R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);

				}
				k++;
				// Only five slots exist. With six main digits, e.g. {0,1,2,3,4,5}, digit 5 gets no
				// slot and cannot be chosen as focus here.
				if (k >= list.size())
					break;
			}
		}
		tvTitle.setText("百位：选择重点");
		cancel.setTag(R.id.tag_data_third, backupSet);
		cancel.setTag(R.id.tag_data_second, list);
		cancel.setTag(R.id.tag_data_first, digitCodeBean);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_third);
				// Clear takes effect at once. It empties the copy and baiZhongSet and refreshes
				// the result, but leaves the dialog open, so a later sure keeps the empty set.
				hashSet.clear();
				ArrayList<TextView> list = (ArrayList<TextView>) v
						.getTag(R.id.tag_data_second);
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				digitCodeBean.baiZhongSet.clear();
				showResult(digitCodeBean);
				for (TextView item : list) {
					item.setTextColor(getResources().getColor(
							R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
			}
		});
		sure.setTag(R.id.tag_data_first, digitCodeBean);
		sure.setTag(R.id.tag_data_second, backupSet);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_second);
				// Replace rather than merge, so digits deselected in the copy also drop out of
				// baiZhongSet.
				digitCodeBean.baiZhongSet.clear();
				digitCodeBean.baiZhongSet.addAll(hashSet);
				showResult(digitCodeBean);
				// This closes whatever dialog the field holds at click time, which is the latest
				// one this method built.
				cancelDialog.cancel();

			}
		});
		// The window exists once show() has run. The content view set here replaces the default
		// alert layout, and the width is taken from the screen size.
		Window window = cancelDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = DeviceUtils.getScreenSize(this)[0]; // 设置宽度
		window.setAttributes(wlp);
		window.setContentView(dialogView);

	}

	/**
	 * Hundreds main picker. Candidates come from hundredsDigits and the selection is kept in
	 * baiZhuSet, with up to six slots.
	 */
	private void showHundredsAttackDialog(DigitCodeBean digitCodeBean) {
		hundredsAttackDialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.fabiao_dlg_zhu_zhong, null);
		hundredsAttackDialog.show();
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.title); // 百位：选择主攻标题
		final TextView num_1 = (TextView) dialogView.findViewById(R.id.num1);
		final TextView num_2 = (TextView) dialogView.findViewById(R.id.num2);
		final TextView num_3 = (TextView) dialogView.findViewById(R.id.num3);
		final TextView num_4 = (TextView) dialogView.findViewById(R.id.num4);
		final TextView num_5 = (TextView) dialogView.findViewById(R.id.num5);
		final TextView num_6 = (TextView) dialogView.findViewById(R.id.num6);
		final ArrayList<TextView> list = new ArrayList<TextView>();
		list.add(num_1);
		list.add(num_2);
		list.add(num_3);
		list.add(num_4);
		list.add(num_5);
		list.add(num_6);
		// A copy of the main set. Sure writes it back and then trims baiZhongSet to fit inside it.
		HashSet<Integer> backupSet = (HashSet<Integer>) digitCodeBean.baiZhuSet
				.clone();
		Button cancel = (Button) dialogView.findViewById(R.id.btn_clear); // 清除
		Button sure = (Button) dialogView.findViewById(R.id.btn_sure); // 确定
		int k = 0;
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setOnClickListener(null);
			list.get(i).setText("");
			list.get(i).setTextColor(
					getResources().getColor(R.color.text_color_level_3));
			list.get(i).setBackgroundResource(
					R.drawable.bg_num_normal_selector);
			list.get(i).setVisibility(View.GONE);
		}
		for (int j = 0; j <= 9; j++) {
			if (digitCodeBean.hundredsDigits.contains(j)) {
				TextView item = list.get(k);
				item.setVisibility(View.VISIBLE);
				item.setText("" + j);
				item.setOnClickListener(attackNumberListener);
				item.setTag(R.id.tag_data_first, backupSet);// 将其设置到备份Set
				item.setTag(R.id.tag_data_second, j);// 将其数字本身设置进去
				item.setTag(digitCodeBean.hundredsDigits);// 将当前号码集合设置进去
				// 显示主攻背景
				if (digitCodeBean.baiZhuSet.contains(j)) {
					// 显示为选中背景
					item.setTextColor(getResources().getColor(R.color.text_color_reverse));
					item.setBackgroundResource(R.drawable.bg_num_selected);
				} else {
					// 显示为常规背景
					item.setTextColor(getResources().getColor(R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
				k++;
				// This dialog has six slots and the focus dialogs have five, so up to six main
				// digits can be picked but at most five of them are offered as focus.
				if (k >= 6)
					break;
			}
		}
		tvTitle.setText("百位：选择主攻");
		cancel.setTag(R.id.tag_data_third, backupSet);
		cancel.setTag(R.id.tag_data_second, list);
		cancel.setTag(R.id.tag_data_first, digitCodeBean);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_third);
				hashSet.clear();
				ArrayList<TextView> list = (ArrayList<TextView>) v
						.getTag(R.id.tag_data_second);
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				// Focus must stay inside main, so clearing main also clears focus.
				digitCodeBean.baiZhongSet.clear(); // 百位：重点数集合Set清除
				digitCodeBean.baiZhuSet.clear(); // 百位：主攻数集合Set清除
				showResult(digitCodeBean);
				for (TextView item : list) {
					item.setTextColor(getResources().getColor(
							R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
			}
		});
		sure.setTag(R.id.tag_data_first, digitCodeBean);
		sure.setTag(R.id.tag_data_second, backupSet);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_second);
				digitCodeBean.baiZhuSet.clear();
				digitCodeBean.baiZhuSet.addAll(hashSet);// 百位：主攻号码集合Set清除，然后添加选中的号码到此
				// 排除重点内不在主攻内的号码（此逻辑：重点的范围只限于主攻内部，主攻可以更改，则重点会进行相应的限制）
				for (int i = 0; i <= 9; i++) {
					// Example: main {1,3,5} and focus {3,7} leave focus {3}.
					if (digitCodeBean.baiZhongSet.contains(i)
							&& !digitCodeBean.baiZhuSet.contains(i)) { // 百位：重点数集合Set包含的数字 且 百位：主攻数集合Set不包含的数字
						digitCodeBean.baiZhongSet.remove(i); // 那么百位：重点数集合Set去除此数字
					}
				}
				showResult(digitCodeBean);
				hundredsAttackDialog.cancel();
			}
		});
		Window window = hundredsAttackDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = DeviceUtils.getScreenSize(this)[0]; // 设置宽度
		window.setAttributes(wlp);
		window.setContentView(dialogView);

	}

	/**
	 * type chooses the extra tip. Values 0 to 4 each have their own string; any other value shows
	 * the conflict text with no extra tip.
	 */
	private void showConflictDialog(String conflictWanfa, int type) {
		ConflictDialog dialog = new ConflictDialog(this);
		dialog.setContent(conflictWanfa);

		if (type == 0)
			dialog.setExtraTips(getString(R.string.tips_fangan_conflict_type_ding_ding));
		else if (type == 1)
			dialog.setExtraTips(getString(R.string.tips_fangan_conflict_type_ding_sha));
		else if (type == 2)
			dialog.setExtraTips(getString(R.string.tips_fangan_conflict_type_ding_si));
		else if (type == 3)
			dialog.setExtraTips(getString(R.string.tips_fangan_conflict_type_wen_sha));
		else if (type == 4)
			dialog.setExtraTips(getString(R.string.tips_fangan_conflict_type_wen_si));

		dialog.show();
	}

	/**
	 * Units focus picker. It offers digits from unitsDigits and keeps the selection in
	 * choiceTwelve, with up to five slots.
	 */
	private void showUnitsFocusDialog(DigitCodeBean digitCodeBean) {
		resetDialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.fabiao_dlg_zhu_zhong, null);
		resetDialog.show();
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.title); // 个位：选择重点标题
		final TextView num_1 = (TextView) dialogView.findViewById(R.id.num1);
		final TextView num_2 = (TextView) dialogView.findViewById(R.id.num2);
		final TextView num_3 = (TextView) dialogView.findViewById(R.id.num3);
		final TextView num_4 = (TextView) dialogView.findViewById(R.id.num4);
		final TextView num_5 = (TextView) dialogView.findViewById(R.id.num5);
		final ArrayList<TextView> list = new ArrayList<TextView>();
		list.add(num_1);
		list.add(num_2);
		list.add(num_3);
		list.add(num_4);
		list.add(num_5);
		HashSet<Integer> backupSet = (HashSet<Integer>) digitCodeBean.choiceTwelve
				.clone();
		Button cancel = (Button) dialogView.findViewById(R.id.btn_clear); // 清除
		Button sure = (Button) dialogView.findViewById(R.id.btn_sure); // 确定
		int k = 0;
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setOnClickListener(null);
			list.get(i).setText("");
			list.get(i).setTextColor(
					getResources().getColor(R.color.text_color_level_3));
			list.get(i).setBackgroundResource(
					R.drawable.bg_num_normal_selector);
			list.get(i).setVisibility(View.GONE);
		}
		for (int j = 0; j <= 9; j++) {
			if (digitCodeBean.unitsDigits.contains(j)) {
				TextView item = list.get(k);
				item.setVisibility(View.VISIBLE);
				item.setText("" + j);
				item.setOnClickListener(focusNumberListener);
				item.setTag(R.id.tag_data_first, backupSet); // 个位：重点数集合Set
				item.setTag(R.id.tag_data_second, j);
				item.setTag(digitCodeBean.unitsDigits); // 个位：主攻数集合Set
				// 显示重点背景（个位：重点数集合Set）
				if (digitCodeBean.choiceTwelve.contains(j)) {
					item.setTextColor(getResources().getColor(R.color.text_color_reverse));
					item.setBackgroundResource(R.drawable.bg_num_selected);
				} else {
					item.setTextColor(getResources().getColor(R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
				k++;
				// Digits in unitsDigits past the fifth get no slot.
				if (k >= list.size())
					break;
			}
		}
		tvTitle.setText("个位：选择重点");
		cancel.setTag(R.id.tag_data_third, backupSet); // 个位：重点数集合Set
		cancel.setTag(R.id.tag_data_second, list);
		cancel.setTag(R.id.tag_data_first, digitCodeBean);
		cancel.setOnClickListener(new View.OnClickListener() { // 清除
			@Override
			public void onClick(View v) {
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_third);
				hashSet.clear();
				ArrayList<TextView> list = (ArrayList<TextView>) v
						.getTag(R.id.tag_data_second);
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				digitCodeBean.choiceTwelve.clear();// 个位：重点数集合Set
				showResult(digitCodeBean);
				for (TextView item : list) {
					item.setTextColor(getResources().getColor(
							R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
			}
		});
		sure.setTag(R.id.tag_data_first, digitCodeBean);
		sure.setTag(R.id.tag_data_second, backupSet); // 个位：重点数集合Set
		sure.setOnClickListener(new View.OnClickListener() { // 确定
			@Override
			public void onClick(View v) {
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_second); // 个位：重点数集合Set
				digitCodeBean.choiceTwelve.clear();
				digitCodeBean.choiceTwelve.addAll(hashSet);// 个位：重点数集合Set
				showResult(digitCodeBean);
				resetDialog.cancel();
			}
		});
		Window window = resetDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = DeviceUtils.getScreenSize(this)[0]; // 设置宽度
		window.setAttributes(wlp);
		window.setContentView(dialogView);
	}

	/**
	 * Units main picker. Candidates come from choiceEight and the selection is kept in
	 * unitsDigits; sure also trims choiceTwelve so it stays within unitsDigits.
	 */
	private void showUnitsAttackDialog(DigitCodeBean digitCodeBean) {
		noticeDialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.fabiao_dlg_zhu_zhong, null);
		noticeDialog.show();
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
		final TextView num_1 = (TextView) dialogView.findViewById(R.id.num1);
		final TextView num_2 = (TextView) dialogView.findViewById(R.id.num2);
		final TextView num_3 = (TextView) dialogView.findViewById(R.id.num3);
		final TextView num_4 = (TextView) dialogView.findViewById(R.id.num4);
		final TextView num_5 = (TextView) dialogView.findViewById(R.id.num5);
		final TextView num_6 = (TextView) dialogView.findViewById(R.id.num6);
		final ArrayList<TextView> list = new ArrayList<TextView>();
		list.add(num_1);
		list.add(num_2);
		list.add(num_3);
		list.add(num_4);
		list.add(num_5);
		list.add(num_6);
		HashSet<Integer> backupSet = (HashSet<Integer>) digitCodeBean.unitsDigits
				.clone(); // 个位：主攻数集合Set
		Button cancel = (Button) dialogView.findViewById(R.id.btn_clear); // 清除
		Button sure = (Button) dialogView.findViewById(R.id.btn_sure); // 确定
		int k = 0;
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setOnClickListener(null);
			list.get(i).setText("");
			list.get(i).setTextColor(
					getResources().getColor(R.color.text_color_level_3));
			list.get(i).setBackgroundResource(
					R.drawable.bg_num_normal_selector);
			list.get(i).setVisibility(View.GONE);
		}
		for (int j = 0; j <= 9; j++) {
			if (digitCodeBean.choiceEight.contains(j)) {
				TextView item = list.get(k);
				item.setVisibility(View.VISIBLE);
				item.setText("" + j);
				item.setOnClickListener(attackNumberListener);
				item.setTag(R.id.tag_data_first, backupSet);// 将其设置到备份Set
				item.setTag(R.id.tag_data_second, j);// 将其数字本身设置进去
				item.setTag(digitCodeBean.choiceEight);// 将当前号码集合设置进去
				// 显示主攻背景
				if (digitCodeBean.unitsDigits.contains(j)) {
					item.setTextColor(getResources().getColor(R.color.text_color_reverse));
					item.setBackgroundResource(R.drawable.bg_num_selected);
				} else {
					item.setTextColor(getResources().getColor(R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
				k++;
				// At most six digits from choiceEight are shown; higher ones are skipped.
				if (k >= 6)
					break;
			}
		}
		tvTitle.setText("个位：选择主攻");
		cancel.setTag(R.id.tag_data_third, backupSet);
		cancel.setTag(R.id.tag_data_second, list);
		cancel.setTag(R.id.tag_data_first, digitCodeBean);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_third);
				hashSet.clear();
				ArrayList<TextView> list = (ArrayList<TextView>) v
						.getTag(R.id.tag_data_second);
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				digitCodeBean.choiceTwelve.clear(); // 个位：重点数集合Set
				// Focus must stay inside main, so clearing main also clears choiceTwelve.
				digitCodeBean.unitsDigits.clear();// 个位：主攻数集合Set
				showResult(digitCodeBean);	
				for (TextView item : list) {
					item.setTextColor(getResources().getColor(R.color.text_color_level_3));
					item.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
			}
		});
		sure.setTag(R.id.tag_data_first, digitCodeBean);
		sure.setTag(R.id.tag_data_second, backupSet);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DigitCodeBean digitCodeBean = (DigitCodeBean) v
						.getTag(R.id.tag_data_first);
				HashSet<Integer> hashSet = (HashSet<Integer>) v
						.getTag(R.id.tag_data_second); // 个位：主攻数集合Set
				digitCodeBean.unitsDigits.clear(); // 个位：主攻数集合Set
				digitCodeBean.unitsDigits.addAll(hashSet);// 个位：主攻数集合Set
				// 排除重点内不在主攻内的号码（此逻辑：重点的范围只限于主攻内部，主攻可以更改，则重点会进行相应的限制）
				for (int i = 0; i <= 9; i++) {
					// Example: unitsDigits {2,4} and choiceTwelve {4,9} leave choiceTwelve {4}.
					if (digitCodeBean.choiceTwelve.contains(i)
							&& !digitCodeBean.unitsDigits.contains(i)) { // 个位：重点数集合Set包含的数字
																			// 且
																			// 个位：主攻数集合Set不包含的数字
						digitCodeBean.choiceTwelve.remove(i); // 那么个位：重点数集合Set去除此数字
					}
				}
				showResult(digitCodeBean);
				noticeDialog.cancel();
			}
		});
		Window window = noticeDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = DeviceUtils.getScreenSize(this)[0]; // 设置宽度
		window.setAttributes(wlp);
		window.setContentView(dialogView);
	}
}
