package com.drasatro.plw.act;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.filter.biz.suoshui.HeshuFilterPanel;
import java.util.HashMap;
import java.util.HashSet;

public class ActSuoshui extends BaseActivity {
	private AlertDialog xiongdiDialog;
	private AlertDialog duishuDialog;
	protected LayoutInflater inflater;
	private PositionPopup positionPopup;
	private DingSubPage dingSubPage;
	private XianSubPage xianSubPage;
	private TextView titleView;
	int totalCount;
	int chongCount;
	int jiouCount;
	int daxiaoCount;
	int xiongdiCount;
	int duishuCount;
	private HeSubPage heSubPage;
	int heshuCount;
	public SuoshuiStrategy current;
	HeshuFilterPanel suoshuiService;
	HashMap<String, SuoshuiStrategy> beanMap;
	private HashSet<Integer> selectedNums;
	private AlertDialog chongDialog;
	private AlertDialog jiouDialog;
	private AlertDialog daxiaoDialog;

	private int index = 0;

	public BasePopup currentPopup = null;
	public BetPanel betPanel = null;

	View chongView = null;
	View heshuView = null;
	View jiouView = null;
	View daxiaoView = null;
	View xiongdiView = null;
	View duishuView = null;

	// Message 2 shows the bet panel for the current strategy, message 71 recalculates it.
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both cases dereference current, so a strategy must be set before either message is
			// sent.
			switch (msg.what) {
				case 2:
					currentPopup = null;
					betPanel.showPanelFor(current);
					titleView.setText(current.desc);
					refreshButtonHighlights();
					break;
				case 71:
					// A recalculation can arrive before any bet panel exists; then only the title
					// and button highlights are refreshed.
					if (betPanel != null) {
						buildSummaryText(current);
						calculate(current, false);
						betPanel.refresh();
					}

					titleView.setText(current.desc);
					refreshButtonHighlights();
					break;
			}
		}

	};

	private int[][] gridCache = null;

	private View.OnClickListener chongConfirmListener = new View.OnClickListener() {
		// Stores the chosen side (1 = left, 2 = right) for the key, or removes it; returns whether a side is chosen.
		private boolean readOption(String key, int groupId) {
			int checkedRadioButtonId = ((RadioGroup) chongView.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedRadioButtonId == R.id.left_option) {
				current.chongCounts.put(key, 1);
				return true;
			}
			if (checkedRadioButtonId == R.id.right_option) {
				current.chongCounts.put(key, 2);
				return true;
			}
			current.chongCounts.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// The bitwise | is required here instead of ||. Every readOption call must run so that
			// each key is either stored or removed. With short-circuiting, the first chosen option
			// would leave the later keys stale in chongCounts.
			boolean active = readOption("shuangchong", R.id.option_shuangchong) | readOption("sanchong", R.id.option_sanchong)
					| readOption("shuangshuangchong", R.id.option_shuangshuangchong) | readOption("sichong", R.id.option_sichong);
			// True when at least one of the four groups has a side chosen; with none chosen, all
			// four keys are removed.
			current.hasFilterChongshu = active;
			if (chongDialog != null) {
				chongDialog.cancel();
			}
			// The recalculation goes through the handler, so it runs after this click returns and
			// after the dialog has been cancelled.
			uiHandler.sendEmptyMessage(71);
		}
	};

	private View.OnClickListener chongResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Reset sends no recalculation message; results are recomputed only when a confirm
			// listener posts message 71.
			applyRadioSelectionOne((RadioGroup) chongView.findViewById(R.id.option_shuangchong), null, "shuangchong");
			applyRadioSelectionOne((RadioGroup) chongView.findViewById(R.id.option_shuangshuangchong), null, "shuangshuangchong");
			applyRadioSelectionOne((RadioGroup) chongView.findViewById(R.id.option_sanchong), null, "sanchong");
			applyRadioSelectionOne((RadioGroup) chongView.findViewById(R.id.option_sichong), null, "sichong");
		}
	};

	private View.OnClickListener jiouConfirmListener = new View.OnClickListener() {
		// Stores the chosen side (1 = left, 2 = right) for the key, or removes it; returns whether a side is chosen.
		private boolean readOption(String key, int groupId) {
			int checkedRadioButtonId = ((RadioGroup) jiouView.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedRadioButtonId == R.id.left_option) {
				current.jiouCounts.put(key, 1);
				return true;
			}
			if (checkedRadioButtonId == R.id.right_option) {
				current.jiouCounts.put(key, 2);
				return true;
			}
			current.jiouCounts.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			boolean active = readOption("jiouqian", R.id.qian_option_jiou) | readOption("jioubai", R.id.bai_option_jiou)
					| readOption("jioushi", R.id.shi_option_jiou) | readOption("jiouge", R.id.ge_option_jiou);
			current.hasFilterJiou = active;
			if (jiouDialog != null) {
				jiouDialog.cancel();
			}
			uiHandler.sendEmptyMessage(71);
		}
	};

	private View.OnClickListener jiouResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			applyRadioSelectionFour((RadioGroup) jiouView.findViewById(R.id.qian_option_jiou), null, "jiouqian");
			applyRadioSelectionFour((RadioGroup) jiouView.findViewById(R.id.bai_option_jiou), null, "jioubai");
			applyRadioSelectionFour((RadioGroup) jiouView.findViewById(R.id.shi_option_jiou), null, "jioushi");
			applyRadioSelectionFour((RadioGroup) jiouView.findViewById(R.id.ge_option_jiou), null, "jiouge");
		}
	};

	private View.OnClickListener daxiaoConfirmListener = new View.OnClickListener() {
		// Stores the chosen side (1 = left, 2 = right) for the key, or removes it; returns whether a side is chosen.
		private boolean readOption(String key, int groupId) {
			int checkedRadioButtonId = ((RadioGroup) daxiaoView.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedRadioButtonId == R.id.left_option) {
				current.daxiaoCounts.put(key, 1);
				return true;
			}
			if (checkedRadioButtonId == R.id.right_option) {
				current.daxiaoCounts.put(key, 2);
				return true;
			}
			current.daxiaoCounts.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// The keys written here are the ones checkDaxiaoRule reads. Renaming one on either
			// side silently drops that position's filter.
			boolean active = readOption("daxiaoqian", R.id.qian_option_daxiao) | readOption("daxiaobai", R.id.bai_option_daxiao)
					| readOption("daxiaoshi", R.id.shi_option_daxiao) | readOption("daxiaoge", R.id.ge_option_daxiao);
			current.hasFilterDaxiao = active;
			if (daxiaoDialog != null) {
				daxiaoDialog.cancel();
			}
			uiHandler.sendEmptyMessage(71);
		}
	};

	private View.OnClickListener daxiaoResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			applyRadioSelectionTwo((RadioGroup) daxiaoView.findViewById(R.id.qian_option_daxiao), null, "daxiaoqian");
			applyRadioSelectionTwo((RadioGroup) daxiaoView.findViewById(R.id.bai_option_daxiao), null, "daxiaobai");
			applyRadioSelectionTwo((RadioGroup) daxiaoView.findViewById(R.id.shi_option_daxiao), null, "daxiaoshi");
			applyRadioSelectionTwo((RadioGroup) daxiaoView.findViewById(R.id.ge_option_daxiao), null, "daxiaoge");
		}
	};

	private View.OnClickListener xiongdiConfirmListener = new View.OnClickListener() {
		// Stores the chosen side (1 = left, 2 = right) for the key, or removes it; returns whether a side is chosen.
		private boolean readOption(String key, int groupId) {
			int checkedRadioButtonId = ((RadioGroup) xiongdiView.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedRadioButtonId == R.id.left_option) {
				current.xiongdiCounts.put(key, 1);
				return true;
			}
			if (checkedRadioButtonId == R.id.right_option) {
				current.xiongdiCounts.put(key, 2);
				return true;
			}
			current.xiongdiCounts.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			boolean active = readOption("xiongdi2", R.id.option_xiongdi_2) | readOption("xiongdi3", R.id.option_xiongdi_3)
					| readOption("xiongdi4", R.id.option_xiongdi_4);
			current.hasFilterXiongdi = active;
			if (xiongdiDialog != null) {
				xiongdiDialog.cancel();
			}
			uiHandler.sendEmptyMessage(71);
		}
	};

	private View.OnClickListener xiongdiResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			applyRadioSelectionFive((RadioGroup) xiongdiView.findViewById(R.id.option_xiongdi_2), null, "xiongdi2");
			applyRadioSelectionFive((RadioGroup) xiongdiView.findViewById(R.id.option_xiongdi_3), null, "xiongdi3");
			applyRadioSelectionFive((RadioGroup) xiongdiView.findViewById(R.id.option_xiongdi_4), null, "xiongdi4");
		}
	};

	private View.OnClickListener duishuConfirmListener = new View.OnClickListener() {
		// Stores the chosen side (1 = left, 2 = right) for the key, or removes it; returns whether a side is chosen.
		private boolean readOption(String key, int groupId) {
			int checkedRadioButtonId = ((RadioGroup) duishuView.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedRadioButtonId == R.id.left_option) {
				current.duishuCounts.put(key, 1);
				return true;
			}
			if (checkedRadioButtonId == R.id.right_option) {
				current.duishuCounts.put(key, 2);
				return true;
			}
			current.duishuCounts.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			boolean active = readOption("duishu05", R.id.option_duishu_05) | readOption("duishu16", R.id.option_duishu_16)
					| readOption("duishu27", R.id.option_duishu_27) | readOption("duishu38", R.id.option_duishu_38)
					| readOption("duishu49", R.id.option_duishu_49) | readOption("duishushuangduishu", R.id.option_duishu_shuangduishu);
			current.hasFilterDuishu = active;
			if (duishuDialog != null) {
				duishuDialog.cancel();
			}
			uiHandler.sendEmptyMessage(71);
		}
	};

	private View.OnClickListener duishuResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			applyRadioSelectionThree((RadioGroup) duishuView.findViewById(R.id.option_duishu_05), null, "duishu05");
			applyRadioSelectionThree((RadioGroup) duishuView.findViewById(R.id.option_duishu_16), null, "duishu16");
			applyRadioSelectionThree((RadioGroup) duishuView.findViewById(R.id.option_duishu_27), null, "duishu27");
			applyRadioSelectionThree((RadioGroup) duishuView.findViewById(R.id.option_duishu_38), null, "duishu38");
			applyRadioSelectionThree((RadioGroup) duishuView.findViewById(R.id.option_duishu_49), null, "duishu49");
			applyRadioSelectionThree((RadioGroup) duishuView.findViewById(R.id.option_duishu_shuangduishu), null,
					"duishushuangduishu");
		}
	};

	/**
	 * Checks the repeated-digit options: 1 requires the pattern, 2 forbids it, 0 ignores it.
	 */
	private boolean checkChongRule(Integer qian, Integer bai, Integer shi, Integer ge, SuoshuiStrategy strategy) {
		int shuangchong = 0;
		int sanchong = 0;
		int sichong = 0;
		int shuangshuangchong = 0;

		// An absent key reads as 0, which leaves that pattern unchecked. These keys must match the
		// ones chongConfirmListener writes.
		if (strategy.chongCounts.containsKey("shuangchong")) {
			shuangchong = strategy.chongCounts.get("shuangchong");
		}
		if (strategy.chongCounts.containsKey("sanchong")) {
			sanchong = strategy.chongCounts.get("sanchong");
		}
		if (strategy.chongCounts.containsKey("sichong")) {
			sichong = strategy.chongCounts.get("sichong");
		}
		if (strategy.chongCounts.containsKey("shuangshuangchong")) {
			shuangshuangchong = strategy.chongCounts.get("shuangshuangchong");
		}

		// Indexed by digit value, so every non-null position must hold 0 to 9, or the increment
		// throws ArrayIndexOutOfBoundsException.
		int[] digitCounts = new int[10];
		for (int digit = 0; digit < 10; digit++) {
			digitCounts[digit] = 0;
		}
		// A null position is left out of the counts, so a partial number is judged only on its
		// given digits; with ge null, 1 1 2 still has a pair.
		if (qian != null) {
			digitCounts[qian]++;
		}
		if (bai != null) {
			digitCounts[bai]++;
		}
		if (shi != null) {
			digitCounts[shi]++;
		}
		if (ge != null) {
			digitCounts[ge]++;
		}

		boolean hasPair = false;
		boolean hasTriple = false;
		boolean hasQuad = false;
		boolean hasTwoPairs = false;
		for (int digit = 0; digit < 10; digit++) {
			int count = digitCounts[digit];
			// Tested before hasPair is updated for this digit, so it fires only when an earlier
			// digit already had two or more: 1 1 2 2 gives two pairs, 1 1 1 2 does not.
			if (count >= 2 && hasPair) {
				hasTwoPairs = true;
			}
			// Four of one digit counts as a quad, a triple, a pair and two pairs at once, so
			// forbidding any of those rejects 7 7 7 7.
			if (count >= 4) {
				hasQuad = true;
				hasTwoPairs = true;
			}
			if (count >= 3) {
				hasTriple = true;
			}
			// A triple also sets hasPair, so forbidding shuangchong (value 2) rejects 1 1 1 2 as
			// well.
			if (count >= 2) {
				hasPair = true;
			}
		}

		if (shuangchong == 1 && !hasPair) {
			return false;
		}
		if (shuangchong == 2 && hasPair) {
			return false;
		}
		if (sanchong == 1 && !hasTriple) {
			return false;
		}
		if (sanchong == 2 && hasTriple) {
			return false;
		}
		if (sichong == 1 && !hasQuad) {
			return false;
		}
		if (sichong == 2 && hasQuad) {
			return false;
		}
		if (shuangshuangchong == 1 && !hasTwoPairs) {
			return false;
		}
		// Rejects only when shuangshuangchong is 2 and two pairs exist; otherwise accepts.
		return shuangshuangchong != 2 || !hasTwoPairs;
	}

	/**
	 * Runs the checks in order and stops at the first failure, so later checks are never called
	 * for a rejected number. Unlike checkAllRulesB, it does not call matchesDigitSumRules.
	 */
	private boolean checkAllRulesA(Integer qian, Integer bai, Integer shi, Integer ge, SuoshuiStrategy strategy) {
		boolean flag = this.checkChongRule(qian, bai, shi, ge, strategy);
		if (flag) {
			flag = this.matchesSumRules(qian, bai, shi, ge, strategy);
		}

		if (flag) {
			flag = this.matchesParityRules(qian, bai, shi, ge, strategy);
		}

		if (flag) {
			flag = this.checkDaxiaoRule(qian, bai, shi, ge, strategy);
		}

		if (flag) {
			flag = this.checkXiongdiRule(qian, bai, shi, ge, strategy);
		}

		return flag ? this.matchesPairRules(qian, bai, shi, ge, strategy) : flag;
	}

	/**
	 * Same chain as checkAllRulesA, with matchesDigitSumRules run first.
	 */
	private boolean checkAllRulesB(Integer qian, Integer bai, Integer shi, Integer ge, SuoshuiStrategy strategy) {
		boolean flag = this.matchesDigitSumRules(qian, bai, shi, ge, strategy);
		if (flag) {

			flag = this.checkChongRule(qian, bai, shi, ge, strategy);
		}

		if (flag) {
			flag = this.matchesSumRules(qian, bai, shi, ge, strategy);
		}

		if (flag) {
			flag = this.matchesParityRules(qian, bai, shi, ge, strategy);
		}

		if (flag) {
			flag = this.checkDaxiaoRule(qian, bai, shi, ge, strategy);
		}

		if (flag) {

			flag = this.checkXiongdiRule(qian, bai, shi, ge, strategy);
		}

		return flag ? this.matchesPairRules(qian, bai, shi, ge, strategy) : flag;
	}

	/**
	 * Shorter chain without the parity and big/small checks, so a number can pass here and still
	 * fail checkAllRulesA.
	 */
	private boolean checkPartialRules(Integer qian, Integer bai, Integer shi, Integer ge, SuoshuiStrategy strategy) {
		boolean flag = this.checkChongRule(qian, bai, shi, ge, strategy);
		if (flag) {
			flag = this.matchesSumRules(qian, bai, shi, ge, strategy);
		}

		if (flag) {
			flag = this.checkXiongdiRule(qian, bai, shi, ge, strategy);
		}
		return flag ? this.matchesPairRules(qian, bai, shi, ge, strategy) : flag;
	}

	/**
	 * Checks the big/small option of each position: 1 requires a small digit (below 5),
	 * 2 a big one, 0 leaves the position free.
	 */
	private boolean checkDaxiaoRule(Integer qian, Integer bai, Integer shi, Integer ge, SuoshuiStrategy strategy) {
		int qianSize = 0;
		int baiSize = 0;
		int shiSize = 0;
		int geSize = 0;

		// An absent key leaves the position free; these keys must match the ones
		// daxiaoConfirmListener writes.
		if (strategy.daxiaoCounts.containsKey("daxiaoqian")) {
			qianSize = strategy.daxiaoCounts.get("daxiaoqian");
		}
		if (strategy.daxiaoCounts.containsKey("daxiaobai")) {
			baiSize = strategy.daxiaoCounts.get("daxiaobai");
		}
		if (strategy.daxiaoCounts.containsKey("daxiaoshi")) {
			shiSize = strategy.daxiaoCounts.get("daxiaoshi");
		}
		if (strategy.daxiaoCounts.containsKey("daxiaoge")) {
			geSize = strategy.daxiaoCounts.get("daxiaoge");
		}

		// A null digit passes its position's rule whichever side is set, so an incomplete number
		// is never rejected for a missing position.
		if (qianSize == 2) {
			if (qian != null && qian.intValue() < 5) {
				return false;
			}
		}
		else if (qianSize == 1) {
			if (qian != null && qian.intValue() >= 5) {
				return false;
			}
		}

		if (baiSize == 2) {
			if (bai != null && bai < 5) {
				return false;
			}
		}
		else if (baiSize == 1) {
			if (bai != null && bai >= 5) {
				return false;
			}
		}

		if (shiSize == 2) {
			if (shi != null && shi < 5) {
				return false;
			}
		} else if (shiSize == 1) {
			if (shi != null && shi >= 5) {
				return false;
			}
		}

		if (geSize == 2) {
			if (ge != null && ge < 5) {
				return false;
			}
		} else if (geSize == 1) {
			if (ge != null && ge >= 5) {
				return false;
			}
		}

		return true;
	}
}
