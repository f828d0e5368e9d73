/*
 * Lets the user build a filter strategy for four-digit numbers and counts the numbers that pass
 * it. The SuoshuiStrategy in current holds the picked digits and every filter option. Digit
 * buttons and filter dialogs write into it and post message 71, which runs buildSummaryText,
 * calculate and a panel refresh in that order. Tab popups replace current with a strategy from
 * beanMap and post message 2 to show the matching panel. calculate lists the candidates for the
 * strategy's type and runs each through chained rule checks. Confirming recalculates with the
 * result text, stores the strategy as JSON in preferences at the intent's index, and closes the
 * screen.
 */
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
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import com.drasatro.common.utils.SqliteManager;
import java.util.ArrayList;
import android.content.Intent;
import android.widget.RadioButton;
import com.drasatro.plw.biz.UserManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.biz.AppPrefs;
import org.json.JSONArray;
import org.json.JSONException;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.PopupWindow;
import java.util.Collections;
import android.widget.ImageView;


public class ActSuoshui extends BaseActivity {
	/**
	 * Dialog for the consecutive-run options checked by checkXiongdiRule. showXiongdiFilter
	 * cancels the previous instance before creating a new one, so at most one is referenced here.
	 */
	private AlertDialog xiongdiDialog;

	private AlertDialog duishuDialog;

	/**
	 * Set in onCreate from the system layout inflater service. The filter dialogs and both
	 * OptionAdapter classes use it, so it must be assigned before setupPopupsAndListeners and
	 * before any dialog opens.
	 */
	protected LayoutInflater inflater;

	private PositionPopup positionPopup;

	private DingSubPage dingSubPage;

	private XianSubPage xianSubPage;

	/**
	 * Header text view; onCreate and both uiHandler messages overwrite it with current.desc, so it
	 * always names the active strategy after a switch or a recalculation.
	 */
	private TextView titleView;

	int totalCount;

	int chongCount;

	int jiouCount;

	int daxiaoCount;

	int xiongdiCount;

	int duishuCount;

	private HeSubPage heSubPage;

	int heshuCount;

	/**
	 * The strategy being edited. Every listener, dialog and panel reads and writes through this
	 * reference. Popup selections replace it with another object from beanMap, so any code that
	 * caches the old reference would go on editing a strategy that is no longer shown.
	 */
	public SuoshuiStrategy current;

	/**
	 * Opens the sum filter dialog. It receives current and uiHandler, and is created in onCreate
	 * before any panel can call it.
	 */
	HeshuFilterPanel suoshuiService;

	/**
	 * Strategies keyed as "A" + type + "B" + subtype1 + "C" + subtype2, for example "ADINGB4C15"
	 * for the default. Switching back to a mode finds the same object, so its picked digits and
	 * filters survive tab changes.
	 */
	HashMap<String, SuoshuiStrategy> beanMap;

	private HashSet<Integer> selectedNums;

	private AlertDialog chongDialog;

	private AlertDialog jiouDialog;

	private AlertDialog daxiaoDialog;

	/**
	 * Slot in the JSON array in preferences where the confirmed strategy is written. It comes from
	 * the intent extra "index" and falls back to 0.
	 */
	private int index = 0;

	/**
	 * The popup opened from the tab row, or null. The tab listeners compare against it to decide
	 * between closing and opening, onKeyDown closes it on back, and refreshButtonHighlights and
	 * message 2 reset it to null.
	 */
	public BasePopup currentPopup = null;

	/**
	 * Wraps the four type panels. It is created in onCreate before any handler message is posted;
	 * message 71 still checks it for null before recalculating.
	 */
	public BetPanel betPanel = null;

	View heshuView = null;

	// Message 2 shows the bet panel for the current strategy, message 71 recalculates it.
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A popup has just switched current. showPanelFor either refreshes the same panel
				// or swaps in the panel for the new type, and currentPopup is cleared because the
				// popup has closed.
				case 2:
					currentPopup = null;
					betPanel.showPanelFor(current);
					titleView.setText(current.desc);
					refreshButtonHighlights();
					break;
				// The order matters: buildSummaryText fills selectedNumStr and calculate fills
				// count, and only then does refresh draw both. calculate runs with verbose false,
				// so the stored result string is not rebuilt on each edit.
				case 71:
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

	/**
	 * Four rows of ten values from loadIndexTable, one row per position and one column per digit.
	 * It is loaded in onCreate just before betPanel.applyPositions hands it to the DING panel.
	 */
	private int[][] gridCache = null;

	/**
	 * Confirm button of the repeated-digit dialog. It copies each radio group of chongPanel into
	 * current.filterChongshu, marks whether any option is set, closes the dialog and triggers a
	 * recalculation.
	 */
	private View.OnClickListener chongConfirmListener = new View.OnClickListener() {
		// Stores the chosen side (1 = left, 2 = right) for the key, or removes it; returns whether a side is chosen.
		private boolean readOption(String key, int groupId) {
			int checkedRadioButtonId = ((RadioGroup) chongPanel.findViewById(groupId)).getCheckedRadioButtonId();
			if (checkedRadioButtonId == R.id.left_option) {
				current.filterChongshu.put(key, 1);
				return true;
			}
			if (checkedRadioButtonId == R.id.right_option) {
				current.filterChongshu.put(key, 2);
				return true;
			}
			current.filterChongshu.remove(key);
			return false;
		}

		@Override
		public void onClick(View view) {
			// The non-short-circuit | makes every readOption run, so each key is stored or removed
			// even after an earlier group returned true. With || the later groups would keep stale
			// values whenever the first one was set.
			boolean active = readOption("shuangchong", R.id.option_shuangchong) | readOption("sanchong", R.id.option_sanchong)
					| readOption("shuangshuangchong", R.id.option_shuangshuangchong) | readOption("sichong", R.id.option_sichong);
			// This flag only drives the selected look of the filter button in BasePanel.refresh;
			// checkChongRule reads the map itself.
			current.hasFilterChongshu = active;
			// chongshuDialog is the dialog showChongshuFilter creates, so this closes the dialog
			// whose panel was just read.
			if (chongshuDialog != null) {
				chongshuDialog.cancel();
			}
			uiHandler.sendEmptyMessage(71);
		}
	};

	/**
	 * Only the radio groups on screen are cleared, together with their tags.
	 * current.filterChongshu keeps its values until the confirm button reads the cleared groups
	 * and removes each key.
	 */
	private View.OnClickListener chongResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			applyRadioSelectionOne((RadioGroup) chongPanel.findViewById(R.id.option_shuangchong), null, "shuangchong");
			applyRadioSelectionOne((RadioGroup) chongPanel.findViewById(R.id.option_shuangshuangchong), null, "shuangshuangchong");
			applyRadioSelectionOne((RadioGroup) chongPanel.findViewById(R.id.option_sanchong), null, "sanchong");
			applyRadioSelectionOne((RadioGroup) chongPanel.findViewById(R.id.option_sichong), null, "sichong");
		}
	};

	/**
	 * Confirm button of the parity dialog. It writes the four per-position choices into
	 * current.jiouCounts, which matchesParityRules reads.
	 */
	private View.OnClickListener jiouConfirmListener = new View.OnClickListener() {
		// Stores the chosen side (1 = left, 2 = right) for the key, or removes it; returns whether a side is chosen.
		private boolean readOption(String key, int groupId) {
			int checkedRadioButtonId = ((RadioGroup) jiouPanel.findViewById(groupId)).getCheckedRadioButtonId();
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
			// | is used instead of || so all four positions are read and written even when an
			// earlier one is set.
			boolean active = readOption("jiouqian", R.id.qian_option_jiou) | readOption("jioubai", R.id.bai_option_jiou)
					| readOption("jioushi", R.id.shi_option_jiou) | readOption("jiouge", R.id.ge_option_jiou);
			current.hasFilterJiou = active;
			if (jiouDialog != null) {
				jiouDialog.cancel();
			}
			uiHandler.sendEmptyMessage(71);
		}
	};

	/**
	 * Clears the four parity groups on screen only; the stored choices are removed when confirm
	 * reads the empty groups.
	 */
	private View.OnClickListener jiouResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			applyRadioSelectionFour((RadioGroup) jiouPanel.findViewById(R.id.qian_option_jiou), null, "jiouqian");
			applyRadioSelectionFour((RadioGroup) jiouPanel.findViewById(R.id.bai_option_jiou), null, "jioubai");
			applyRadioSelectionFour((RadioGroup) jiouPanel.findViewById(R.id.shi_option_jiou), null, "jioushi");
			applyRadioSelectionFour((RadioGroup) jiouPanel.findViewById(R.id.ge_option_jiou), null, "jiouge");
		}
	};

	/**
	 * Confirm button of the big/small dialog. It writes each position's choice into
	 * current.daxiaoCounts for checkDaxiaoRule.
	 */
	private View.OnClickListener daxiaoConfirmListener = new View.OnClickListener() {
		// Stores the chosen side (1 = left, 2 = right) for the key, or removes it; returns whether a side is chosen.
		private boolean readOption(String key, int groupId) {
			int checkedRadioButtonId = ((RadioGroup) daxiaoPanel.findViewById(groupId)).getCheckedRadioButtonId();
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
			// As in the other confirm listeners, | makes all four readOption calls run so no key
			// is left stale.
			boolean active = readOption("daxiaoqian", R.id.qian_option_daxiao) | readOption("daxiaobai", R.id.bai_option_daxiao)
					| readOption("daxiaoshi", R.id.shi_option_daxiao) | readOption("daxiaoge", R.id.ge_option_daxiao);
			current.hasFilterDaxiao = active;
			if (daxiaoDialog != null) {
				daxiaoDialog.cancel();
			}
			uiHandler.sendEmptyMessage(71);
		}
	};

	/**
	 * Clears the big/small groups on screen; current.daxiaoCounts changes only when confirm is
	 * pressed afterwards.
	 */
	private View.OnClickListener daxiaoResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			applyRadioSelectionTwo((RadioGroup) daxiaoPanel.findViewById(R.id.qian_option_daxiao), null, "daxiaoqian");
			applyRadioSelectionTwo((RadioGroup) daxiaoPanel.findViewById(R.id.bai_option_daxiao), null, "daxiaobai");
			applyRadioSelectionTwo((RadioGroup) daxiaoPanel.findViewById(R.id.shi_option_daxiao), null, "daxiaoshi");
			applyRadioSelectionTwo((RadioGroup) daxiaoPanel.findViewById(R.id.ge_option_daxiao), null, "daxiaoge");
		}
	};

	/**
	 * Confirm button of the consecutive-run dialog. It stores the choices for runs of two, three
	 * and four digits in current.xiongdiCounts.
	 */
	private View.OnClickListener xiongdiConfirmListener = new View.OnClickListener() {
		// Stores the chosen side (1 = left, 2 = right) for the key, or removes it; returns whether a side is chosen.
		private boolean readOption(String key, int groupId) {
			int checkedRadioButtonId = ((RadioGroup) xiongdiPanel.findViewById(groupId)).getCheckedRadioButtonId();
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
			// All three groups are read because | does not short-circuit; each key is either set
			// to 1 or 2 or removed.
			boolean active = readOption("xiongdi2", R.id.option_xiongdi_2) | readOption("xiongdi3", R.id.option_xiongdi_3)
					| readOption("xiongdi4", R.id.option_xiongdi_4);
			current.hasFilterXiongdi = active;
			if (xiongdiDialog != null) {
				xiongdiDialog.cancel();
			}
			uiHandler.sendEmptyMessage(71);
		}
	};

	/**
	 * Clears the three run groups on screen without touching current until the confirm button
	 * reads them.
	 */
	private View.OnClickListener xiongdiResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			applyRadioSelectionFive((RadioGroup) xiongdiPanel.findViewById(R.id.option_xiongdi_2), null, "xiongdi2");
			applyRadioSelectionFive((RadioGroup) xiongdiPanel.findViewById(R.id.option_xiongdi_3), null, "xiongdi3");
			applyRadioSelectionFive((RadioGroup) xiongdiPanel.findViewById(R.id.option_xiongdi_4), null, "xiongdi4");
		}
	};

	/**
	 * Confirm button of the digit-pair dialog. It stores six choices in current.duishuCounts, one
	 * for each of the pairs 0-5, 1-6, 2-7, 3-8 and 4-9 and one for the two-pair option read by
	 * matchesPairRules.
	 */
	private View.OnClickListener duishuConfirmListener = new View.OnClickListener() {
		// Stores the chosen side (1 = left, 2 = right) for the key, or removes it; returns whether a side is chosen.
		private boolean readOption(String key, int groupId) {
			int checkedRadioButtonId = ((RadioGroup) duishuPanel.findViewById(groupId)).getCheckedRadioButtonId();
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
			// All six readOption calls run because | is used, so every pair key is refreshed from
			// its radio group.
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

	/**
	 * Clears the six pair groups on screen only; confirm then removes the keys from
	 * current.duishuCounts.
	 */
	private View.OnClickListener duishuResetListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			applyRadioSelectionThree((RadioGroup) duishuPanel.findViewById(R.id.option_duishu_05), null, "duishu05");
			applyRadioSelectionThree((RadioGroup) duishuPanel.findViewById(R.id.option_duishu_16), null, "duishu16");
			applyRadioSelectionThree((RadioGroup) duishuPanel.findViewById(R.id.option_duishu_27), null, "duishu27");
			applyRadioSelectionThree((RadioGroup) duishuPanel.findViewById(R.id.option_duishu_38), null, "duishu38");
			applyRadioSelectionThree((RadioGroup) duishuPanel.findViewById(R.id.option_duishu_49), null, "duishu49");
			applyRadioSelectionThree((RadioGroup) duishuPanel.findViewById(R.id.option_duishu_shuangduishu), null,
					"duishushuangduishu");
		}
	};

	/**
	 * Checks the repeated-digit options: 1 requires the pattern, 2 forbids it, 0 ignores it.
	 */
	private boolean checkChongRule(Integer qian, Integer bai, Integer shi, Integer ge, SuoshuiStrategy strategy) {
		// An option missing from the map stays 0 and imposes nothing.
		int shuangchong = 0;
		int sanchong = 0;
		int sichong = 0;
		int shuangshuangchong = 0;

		if (strategy.filterChongshu.containsKey("shuangchong")) {
			shuangchong = strategy.filterChongshu.get("shuangchong");
		}
		if (strategy.filterChongshu.containsKey("sanchong")) {
			sanchong = strategy.filterChongshu.get("sanchong");
		}
		if (strategy.filterChongshu.containsKey("sichong")) {
			sichong = strategy.filterChongshu.get("sichong");
		}
		if (strategy.filterChongshu.containsKey("shuangshuangchong")) {
			shuangshuangchong = strategy.filterChongshu.get("shuangshuangchong");
		}

		// Tally of how often each digit occurs. A null slot, which stands for an unused position,
		// adds nothing, so a two-digit candidate such as 3,3 with nulls yields a pair but can
		// never yield a triple or two pairs.
		int[] digitCounts = new int[10];
		for (int digit = 0; digit < 10; digit++) {
			digitCounts[digit] = 0;
		}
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
		// One pass over the tally. hasTwoPairs is set either when a second digit with a count of
		// two or more turns up after hasPair is already true, or when one digit appears four
		// times. Examples: 1122 sets hasTwoPairs at digit 2; 1112 gives only hasPair and
		// hasTriple; 1111 sets all four flags.
		for (int digit = 0; digit < 10; digit++) {
			int count = digitCounts[digit];
			// This test must come before hasPair is set for the same digit; otherwise one digit
			// appearing twice would count as two pairs.
			if (count >= 2 && hasPair) {
				hasTwoPairs = true;
			}
			if (count >= 4) {
				hasQuad = true;
				hasTwoPairs = true;
			}
			if (count >= 3) {
				hasTriple = true;
			}
			if (count >= 2) {
				hasPair = true;
			}
		}

		// The options are combined with AND, and the first one that fails rejects the candidate.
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
		return shuangshuangchong != 2 || !hasTwoPairs;
	}

	/**
	 * Rule chain used for DING and DAO candidates: repeats, plain sums, parity, big/small,
	 * consecutive runs, then pairs. Each stage runs only if every earlier stage passed, and null
	 * positions flow into every stage.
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
	 * Rule chain used only for HE. It first applies matchesDigitSumRules, where the picked digits
	 * act as allowed last digits of a sum, then the same checks as checkAllRulesA in the same
	 * order.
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
	 * Rule chain used for XIAN. Parity and big/small are skipped; this matches showJiouFilter and
	 * showDaxiaoFilter returning early for XIAN and BasePanel disabling those two buttons.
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
		// Each position keeps choice 0 unless its key is present in daxiaoCounts.
		int qianSize = 0;
		int baiSize = 0;
		int shiSize = 0;
		int geSize = 0;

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

		// A null digit passes every choice. For a DING strategy with mask 9 (qian and ge), bai and
		// shi are null, so any daxiaobai or daxiaoshi setting has no effect. With qian 7 and
		// choice 1, 7 >= 5 rejects the candidate.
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

	/**
	 * Checks the digit pairs 0-5, 1-6, 2-7, 3-8 and 4-9 plus a two-pair option. For each pair, 1
	 * requires it and 2 forbids it; for the two-pair option, 1 requires at least two pairs in all
	 * and 2 allows at most one.
	 */
	private boolean matchesPairRules(Integer qian, Integer bai, Integer shi, Integer ge, SuoshuiStrategy wf) {
		int filterDuishu05ChoiceMod=0, filterDuishu16ChoiceMod=0, filterDuishu27ChoiceMod=0, filterDuishu38ChoiceMod=0, filterDuishu49ChoiceMod=0, filterDuishushuangduishuChoiceMod=0;
		if (wf.duishuCounts.containsKey("duishu05"))
			filterDuishu05ChoiceMod = wf.duishuCounts.get("duishu05");
		if (wf.duishuCounts.containsKey("duishu16"))
			filterDuishu16ChoiceMod = wf.duishuCounts.get("duishu16");
		if (wf.duishuCounts.containsKey("duishu27"))
			filterDuishu27ChoiceMod = wf.duishuCounts.get("duishu27");
		if (wf.duishuCounts.containsKey("duishu38"))
			filterDuishu38ChoiceMod = wf.duishuCounts.get("duishu38");
		if (wf.duishuCounts.containsKey("duishu49"))
			filterDuishu49ChoiceMod = wf.duishuCounts.get("duishu49");
		if (wf.duishuCounts.containsKey("duishushuangduishu"))
			filterDuishushuangduishuChoiceMod = wf.duishuCounts.get("duishushuangduishu");
		// The stored choices are 1 or 2, so a sum of zero means no pair option is set and the
		// candidate passes without counting digits.
		if ((filterDuishu05ChoiceMod + filterDuishu16ChoiceMod + filterDuishu27ChoiceMod + filterDuishu38ChoiceMod + filterDuishu49ChoiceMod + filterDuishushuangduishuChoiceMod) == 0)
			return true;
		
		// how often each digit occurs in the combination
		int[] counts = new int[10];
		if (qian != null)
			counts[qian]++;
		if (bai != null)
			counts[bai]++;
		if (shi != null)
			counts[shi]++;
		if (ge != null)
			counts[ge]++;
		// betCode is reused for each of the five pairs and copied into bianma0 to bianma4 after
		// its two tests.
		int betCode = 0;
		// 0 5
		betCode = 0;
		// The post-decrement tests a count and then lowers it, so a matched pair uses up one of
		// each digit, and the second test passes only if another 0 and another 5 remain. For 0055
		// the first test sees 2 and 2 and the second sees 1 and 1, giving 2. For 0, 5, 5, 7 the
		// second test sees 0 for digit 0 and fails, giving 1. Because && short-circuits, counts[5]
		// is not lowered when counts[0] is already zero. counts is local, so values driven below
		// zero do no harm.
		if ((counts[0]--) > 0 && (counts[5]--) > 0)
			betCode = 1;
		if ((counts[0]--) > 0 && (counts[5]--) > 0)
			betCode = 2;
		int bianma0 = betCode;
		// 1 6
		betCode = 0;
		if ((counts[1]--) > 0 && (counts[6]--) > 0)
			betCode = 1;
		if ((counts[1]--) > 0 && (counts[6]--) > 0)
			betCode = 2;
		int bianma1 = betCode;
		// 2 7
		betCode = 0;
		if ((counts[2]--) > 0 && (counts[7]--) > 0)
			betCode = 1;
		if ((counts[2]--) > 0 && (counts[7]--) > 0)
			betCode = 2;
		int bianma2 = betCode;
		// 3 8
		betCode = 0;
		if ((counts[3]--) > 0 && (counts[8]--) > 0)
			betCode = 1;
		if ((counts[3]--) > 0 && (counts[8]--) > 0)
			betCode = 2;
		int bianma3 = betCode;
		// 4 9
		betCode = 0;
		if ((counts[4]--) > 0 && (counts[9]--) > 0)
			betCode = 1;
		if ((counts[4]--) > 0 && (counts[9]--) > 0)
			betCode = 2;
		int bianma4 = betCode;

		// total counts pairs across all five pair types. For 0516 it is 1 + 1 = 2, and for 0055 it
		// is 2, so both meet a two-pair requirement.
		int total = bianma0 + bianma1 + bianma2 + bianma3 + bianma4;

		if (filterDuishu05ChoiceMod == 1 && bianma0 == 0)
			return false;
		if (filterDuishu05ChoiceMod == 2 && bianma0 > 0)
			return false;
		if (filterDuishu16ChoiceMod == 1 && bianma1 == 0)
			return false;
		if (filterDuishu16ChoiceMod == 2 && bianma1 > 0)
			return false;
		if (filterDuishu27ChoiceMod == 1 && bianma2 == 0)
			return false;
		if (filterDuishu27ChoiceMod == 2 && bianma2 > 0)
			return false;
		if (filterDuishu38ChoiceMod == 1 && bianma3 == 0)
			return false;
		if (filterDuishu38ChoiceMod == 2 && bianma3 > 0)
			return false;
		if (filterDuishu49ChoiceMod == 1 && bianma4 == 0)
			return false;
		if (filterDuishu49ChoiceMod == 2 && bianma4 > 0)
			return false;
		// Choice 1 needs at least two pairs, so a total of 0 or 1 fails; choice 2 rejects any
		// total above 1.
		if (filterDuishushuangduishuChoiceMod == 1 && total <= 1)
			return false;
		if (filterDuishushuangduishuChoiceMod == 2 && total > 1)
			return false;
		return true;
	}

	/**
	 * Applies the last-digit sum rule used for HE. Only one branch runs, chosen in the order
	 * two-digit, three-digit, four-digit, and a branch applies only when its choice is 1 and its
	 * set is not empty. A candidate passes when at least one of the sums taken mod 10 is in the
	 * set.
	 */
	private boolean matchesDigitSumRules(Integer qian, Integer bai, Integer shi, Integer ge, SuoshuiStrategy wf) {
		final int filterHeshu2ChoiceMod, filterHeshu3ChoiceMod, filterHeshu4ChoiceMod;
		filterHeshu2ChoiceMod = wf.filterHeshu2ChoiceMod;
		filterHeshu3ChoiceMod = wf.filterHeshu3ChoiceMod;
		filterHeshu4ChoiceMod = wf.filterHeshu4ChoiceMod;
		if (filterHeshu2ChoiceMod == 1 && wf.filterHeshu2Mod.size() > 0) {
			// One slot for each of the six pairs of positions. Unused slots keep -1, so they match
			// only if the set holds -1. Example for 3, 8, 5, 9: the sums 11, 8, 12, 13, 17 and 14
			// give the last digits 1, 8, 2, 3, 7 and 4.
			int[] vArray = new int[] { -1, -1, -1, -1, -1, -1 };
			int index = 0;
			if (qian != null) {

				if (bai != null) {
					vArray[index] = (qian + bai) % 10;
					index++;
				}
				if (shi != null) {
					vArray[index] = (qian + shi) % 10;
					index++;
				}
				if (ge != null) {
					vArray[index] = (qian + ge) % 10;
					index++;
				}
			}
			
			if(bai != null) {
				if (shi != null) {
					vArray[index] = (bai + shi) % 10;
					index++;
				}
				if (ge != null) {
					vArray[index] = (bai + ge) % 10;
					index++;
				}
				
			}
			
			// The last pair does not advance index, because with all four digits present it fills
			// the sixth and final slot.
			if(shi != null && ge != null){
				vArray[index] = (shi + ge) % 10;
			}
			
			// The check fails only when none of the six last digits is in the set, so one matching
			// pair is enough.
			if (wf.filterHeshu2Mod.size() > 0) {

				if (!wf.filterHeshu2Mod.contains(vArray[0]) 
						&& !wf.filterHeshu2Mod.contains(vArray[1])
						&& !wf.filterHeshu2Mod.contains(vArray[2]) 
						&& !wf.filterHeshu2Mod.contains(vArray[3])
						&& !wf.filterHeshu2Mod.contains(vArray[4]) 
						&& !wf.filterHeshu2Mod.contains(vArray[5]))
					return false;

			}
		} else if (filterHeshu3ChoiceMod == 1 && wf.filterHeshu3Mod.size() > 0) {
			// The four three-digit groups: qian+bai+shi, qian+bai+ge, qian+shi+ge and bai+shi+ge,
			// each kept mod 10. For 1, 2, 3, 9 they give 6, 2, 3 and 4.
			int[] vArray = new int[] { -1, -1, -1, -1 };
			int index = 0;
			if (qian != null && bai != null && shi != null) {
				vArray[index] = (qian + bai + shi) % 10;
				index++;
			}
			if (qian != null && bai != null && ge != null) {
				vArray[index] = (qian + bai + ge) % 10;
				index++;
			}
			if (qian != null && shi != null && ge != null) {
				vArray[index] = (qian + shi + ge) % 10;
				index++;
			}
			if (bai != null && shi != null && ge != null) {
				vArray[index] = (bai + shi + ge) % 10;
				index++;
			}

			if (wf.filterHeshu3Mod.size() > 0) {

				if (!wf.filterHeshu3Mod.contains(vArray[0]) 
						&& !wf.filterHeshu3Mod.contains(vArray[1])
						&& !wf.filterHeshu3Mod.contains(vArray[2]) 
						&& !wf.filterHeshu3Mod.contains(vArray[3]))
					return false;

			}
		} else if (filterHeshu4ChoiceMod == 1 && wf.filterHeshu4Mod.size() > 0) {
			// A single slot; it stays -1 unless all four digits are present. For 1, 2, 3, 9 it
			// holds 15 mod 10 = 5.
			int[] vArray = new int[] { -1 };
			if (qian != null && bai != null && shi != null && ge != null) {
				vArray[0] = (qian + bai + shi + ge) % 10;
			}

			if (wf.filterHeshu4Mod.size() > 0) {

				if (!wf.filterHeshu4Mod.contains(vArray[0])) {
					return false;
				}

			}
		}
		return true;
	}

	/**
	 * Filters on plain sums of chosen positions. qian, bai, shi and ge stand for A, B, C and D in the
	 * field names, so AXXD checks qian + ge. Choice 1 requires the sum to be in the set and rejects
	 * when a needed digit is null. Choice 2 rejects a sum found in the set and lets missing digits
	 * through. An empty set disables the rule.
	 */
	private boolean matchesSumRules(Integer qian, Integer bai, Integer shi, Integer ge, SuoshuiStrategy wf) {
		final int filterHeshuAXXDChoice, filterHeshuXBCXChoice, filterHeshuABXXChoice, filterHeshuAXCXChoice,
				filterHeshuXBXDChoice, filterHeshuXXCDChoice;
		final int filterHeshuABCXChoice, filterHeshuABXDChoice, filterHeshuAXCDChoice, filterHeshuXBCDChoice, filterHeshuABCDChoice;
		final int filterHeshu2Choice, filterHeshu3Choice;


		filterHeshuAXXDChoice = wf.filterHeshuAXXDChoice;
		filterHeshuXBCXChoice = wf.filterHeshuXBCXChoice;
		filterHeshuABXXChoice = wf.filterHeshuABXXChoice;
		filterHeshuAXCXChoice = wf.filterHeshuAXCXChoice;
		filterHeshuXBXDChoice= wf.filterHeshuXBXDChoice;
		filterHeshuXXCDChoice = wf.filterHeshuXXCDChoice;
		filterHeshuABCXChoice = wf.filterHeshuABCXChoice;
		filterHeshuABXDChoice = wf.filterHeshuABXDChoice;
		filterHeshuAXCDChoice = wf.filterHeshuAXCDChoice;
		filterHeshuXBCDChoice= wf.filterHeshuXBCDChoice;
		filterHeshuABCDChoice = wf.filterHeshuABCDChoice;
		
		
		filterHeshu2Choice = wf.filterHeshu2Choice;
		filterHeshu3Choice = wf.filterHeshu3Choice;



		if (filterHeshuAXXDChoice == 1 && wf.filterHeshuAXXD.size() > 0) {
			if (qian == null || ge == null)
				return false;

			if (wf.filterHeshuAXXD.size() > 0) {
				if (!wf.filterHeshuAXXD.contains((qian + ge)))
					return false;
			}

		}else if (filterHeshuAXXDChoice == 2 && wf.filterHeshuAXXD.size()>0) {
			if(qian!=null && ge!=null) {
				if(wf.filterHeshuAXXD.contains(qian+ge)) {
					return false;
				}
			}
		}

		if (filterHeshuXBCXChoice == 1 && wf.filterHeshuXBCX.size() > 0) {
			if (bai == null || shi == null)
				return false;
			if (!wf.filterHeshuXBCX.contains((bai + shi)))
				return false;

		}else if (filterHeshuXBCXChoice == 2 && wf.filterHeshuXBCX.size()>0) {
			if(bai!=null && shi!=null) {
				if(wf.filterHeshuXBCX.contains(bai+shi)) {
					return false;
				}
			}

		}

		if (filterHeshuABXXChoice == 1 && wf.filterHeshuABXX.size() > 0) {
			if (qian == null || bai == null)
				return false;
			if (!wf.filterHeshuABXX.contains((qian + bai)))
				return false;
		}else if (filterHeshuABXXChoice == 2 && wf.filterHeshuABXX.size()>0) {
			if(qian!=null && bai!=null) {
				if(wf.filterHeshuABXX.contains(qian+bai)) {
					return false;
				}
			}

		}

		if (filterHeshuAXCXChoice == 1 && wf.filterHeshuAXCX.size() > 0) {
			if (qian == null || shi == null)
				return false;
			if (!wf.filterHeshuAXCX.contains((qian + shi)))
				return false;
		}else if (filterHeshuAXCXChoice == 2 && wf.filterHeshuAXCX.size()>0) {
			if(qian!=null && shi!=null) {
				if(wf.filterHeshuAXCX.contains(qian+shi)) {
					return false;
				}
			}

		}
		if (filterHeshuXBXDChoice == 1 && wf.filterHeshuXBXD.size() > 0) {
			if (bai == null || ge == null)
				return false;
			if (!wf.filterHeshuXBXD.contains((bai + ge))) {
				return false;
			}
		}else if (filterHeshuXBXDChoice == 2 && wf.filterHeshuXBXD.size()>0) {
			if(bai!=null && ge!=null) {
				if(wf.filterHeshuXBXD.contains(bai+ge)) {
					return false;
				}
			}

		}
		if (filterHeshuXXCDChoice == 1 && wf.filterHeshuXXCD.size() > 0) {
			if (shi == null || ge == null)
				return false;
			if (!wf.filterHeshuXXCD.contains((shi + ge))) {
				return false;
			}
		}else if (filterHeshuXXCDChoice == 2 && wf.filterHeshuXXCD.size()>0) {
			if(shi!=null && ge!=null) {
				if(wf.filterHeshuXXCD.contains(shi+ge)) {
					return false;
				}
			}

		}
		if (filterHeshuABCXChoice == 1 && wf.filterHeshuABCX.size() > 0) {
			if (qian == null || bai == null || shi == null)
				return false;
			if (!wf.filterHeshuABCX.contains((qian + bai + shi))) {
				return false;
			}
		}else if (filterHeshuABCXChoice == 2 && wf.filterHeshuABCX.size()>0) {
			if(qian!=null && bai!=null && shi!=null) {
				if(wf.filterHeshuABCX.contains(qian+bai+shi)) {
					return false;
				}
			}

		}
		if (filterHeshuABXDChoice == 1 && wf.filterHeshuABXD.size() > 0) {
			if (qian == null || bai == null || ge == null)
				return false;
			if (!wf.filterHeshuABXD.contains((qian + bai + ge))) {
				return false;
			}
		}else if (filterHeshuABXDChoice == 2 && wf.filterHeshuABXD.size()>0) {
			if(qian!=null && bai!=null && ge!=null) {
				if(wf.filterHeshuABXD.contains(qian+bai+ge)) {
					return false;
				}
			}

		}

		if (filterHeshuAXCDChoice == 1 && wf.filterHeshuAXCD.size() > 0) {
			if (qian == null || shi == null || ge == null)
				return false;
			if (!wf.filterHeshuAXCD.contains((qian + shi + ge))) {
				return false;
			}
		}else if (filterHeshuAXCDChoice == 2 && wf.filterHeshuAXCD.size()>0) {
			if(qian!=null && shi!=null && ge!=null) {
				if(wf.filterHeshuAXCD.contains(qian+shi+ge)) {
					return false;
				}
			}

		}
		if (filterHeshuXBCDChoice == 1 && wf.filterHeshuXBCD.size() > 0) {
			if (bai == null || shi == null || ge == null)
				return false;
			if (!wf.filterHeshuXBCD.contains((bai + shi + ge))) {
				return false;
			}
		}else if (filterHeshuXBCDChoice == 2 && wf.filterHeshuXBCD.size()>0) {
			if(bai!=null && shi!=null && ge!=null) {
				if(wf.filterHeshuXBCD.contains(bai+shi+ge)) {
					return false;
				}
			}
		}
		if (filterHeshuABCDChoice == 1 && wf.filterHeshuABCD.size() > 0) {
			if (qian == null || bai == null || shi == null || ge == null)
				return false;
			if (!wf.filterHeshuABCD.contains((qian + bai + shi + ge))) {
				return false;
			}
		}else if (filterHeshuABCDChoice == 2 && wf.filterHeshuABCD.size()>0) {
			if(qian!=null && bai!=null && shi!=null && ge!=null) {
				if(wf.filterHeshuABCD.contains(qian+bai+shi+ge)) {
					return false;
				}
			}

		}

		// Any-pair rule on plain sums, which are not reduced mod 10. For 1, 2, 3, 4 the six sums
		// are 3, 4, 5, 5, 6 and 7. Choice 1 passes if any of them is in filterHeshu2. A null digit
		// leaves its slots at -1.
		if (filterHeshu2Choice == 1 && wf.filterHeshu2.size() > 0) {
			int[] vArray = new int[] { -1, -1, -1, -1, -1, -1 };
			int index = 0;
			if (qian != null) {

				if (bai != null) {
					vArray[index] = (qian + bai);
					index++;
				}
				if (shi != null) {
					vArray[index] = (qian + shi);
					index++;
				}
				if (ge != null) {
					vArray[index] = (qian + ge);
					index++;
				}
			}

			if(bai != null) {
				if (shi != null) {
					vArray[index] = (bai + shi);
					index++;
				}
				if (ge != null) {
					vArray[index] = (bai + ge);
					index++;
				}
			}
			
			if(shi != null && ge != null){
				vArray[index] = (shi + ge);
			}

			if (wf.filterHeshu2.size() > 0) {
				if (!wf.filterHeshu2.contains(vArray[0]) 
						&& !wf.filterHeshu2.contains(vArray[1])
						&& !wf.filterHeshu2.contains(vArray[2]) 
						&& !wf.filterHeshu2.contains(vArray[3])
						&& !wf.filterHeshu2.contains(vArray[4]) 
						&& !wf.filterHeshu2.contains(vArray[5])
						)
					return false;
			}
		}else if (filterHeshu2Choice == 2 && wf.filterHeshu2.size()>0) {
			// Choice 2 builds the same six sums but rejects the candidate if any of them is in the
			// set.
			int[] vArray = new int[] { -1, -1, -1, -1, -1, -1};
			int index = 0;
			if (qian != null) {

				if (bai != null) {
					vArray[index] = (qian + bai);
					index++;
				}
				if (shi != null) {
					vArray[index] = (qian + shi);
					index++;
				}
				if (ge != null) {
					vArray[index] = (qian + ge);
					index++;
				}
			}

			if(bai != null) {
				if (shi != null) {
					vArray[index] = (bai + shi);
					index++;
				}
				if (ge != null) {
					vArray[index] = (bai + ge);
					index++;
				}
			}
			
			if(shi != null && ge != null){
				vArray[index] = (shi + ge);
			}
			// One matching sum is enough to reject, which is the reverse of choice 1, where one
			// matching sum is enough to pass.
			if(wf.filterHeshu2.contains(vArray[0]) 
					||wf.filterHeshu2.contains(vArray[1])
					||wf.filterHeshu2.contains(vArray[2]) 
					||wf.filterHeshu2.contains(vArray[3])
					|| wf.filterHeshu2.contains(vArray[4]) 
					|| wf.filterHeshu2.contains(vArray[5])
					) {
					return false;
				}
		}




		// Any-triple rule on plain sums. For 1, 2, 3, 9 the sums are 6, 12, 13 and 14. Choice 1
		// passes when one of them is in filterHeshu3.
		if (filterHeshu3Choice == 1 && wf.filterHeshu3.size() > 0) {
			int[] vArray = new int[] { -1, -1, -1, -1 };
			int index = 0;
			if (qian != null && bai != null && shi != null) {
				vArray[index] = (qian + bai + shi);
				index++;
			}
			if (qian != null && bai != null && ge != null) {
				vArray[index] = (qian + bai + ge);
				index++;
			}
			if (qian != null && shi != null && ge != null) {
				vArray[index] = (qian + shi + ge);
				index++;
			}
			if (bai != null && shi != null && ge != null) {
				vArray[index] = (bai + shi + ge);
			}

			if (wf.filterHeshu3.size() > 0) {
				if (!wf.filterHeshu3.contains(vArray[0]) 
						&& !wf.filterHeshu3.contains(vArray[1])
						&& !wf.filterHeshu3.contains(vArray[2]) 
						&& !wf.filterHeshu3.contains(vArray[3]))
					return false;
			}
		}else if (filterHeshu3Choice == 2 && wf.filterHeshu3.size()>0) {
			// Choice 2 computes the same four triple sums and rejects if any is found in the set.
			int[] vArray = new int[] { -1, -1, -1, -1 };
			int index = 0;
			if (qian != null && bai != null && shi != null) {
				vArray[index] = (qian + bai + shi);
				index++;
			}
			if (qian != null && bai != null && ge != null) {
				vArray[index] = (qian + bai + ge);
				index++;
			}
			if (qian != null && shi != null && ge != null) {
				vArray[index] = (qian + shi + ge);
				index++;
			}
			if (bai != null && shi != null && ge != null) {
				vArray[index] = (bai + shi + ge);
			}

 
			if (wf.filterHeshu3.contains(vArray[0]) 
					||wf.filterHeshu3.contains(vArray[1])
					||wf.filterHeshu3.contains(vArray[2]) 
					||wf.filterHeshu3.contains(vArray[3])					
					) {
					return false;
				}
		}

		return true;
	}

	/**
	 * Checks parity per position: qian, bai, shi and ge are tested against jiouqian, jioubai, jioushi and
	 * jiouge in turn. A null digit skips its check, and choice values other than 1 or 2 impose
	 * nothing.
	 */
	private boolean matchesParityRules(Integer qian, Integer bai, Integer shi, Integer ge, SuoshuiStrategy wf) {
		// An absent key leaves the position's choice at 0, which the checks below treat as no
		// rule.
		int filteriQian=0, filteriBai=0, filteriShi=0, filteriGe=0;
		
		if(wf.jiouCounts.containsKey("jiouqian"))
			filteriQian = wf.jiouCounts.get("jiouqian");
		if(wf.jiouCounts.containsKey("jioubai"))
			filteriBai = wf.jiouCounts.get("jioubai");
		if(wf.jiouCounts.containsKey("jioushi"))
			filteriShi = wf.jiouCounts.get("jioushi");
		if(wf.jiouCounts.containsKey("jiouge"))
			filteriGe = wf.jiouCounts.get("jiouge");
		
		
		
		// choice 1 requires an odd digit, choice 2 an even one
		if ((filteriQian == 1 || filteriQian == 2)) {
			// Example: qian 7 with choice 1 gives code 1, and 7 % 2 = 1 passes; with choice 2 the
			// code is 0 and the candidate is rejected.
			int code = (filteriQian == 1) ? 1 : 0;
			if (qian != null)
				if ((qian % 2) != code) {
					return false;
				}
		}

		if ((filteriBai == 1 || filteriBai == 2)) {
			int code = (filteriBai == 1) ? 1 : 0;
			if (bai != null)
				if ((bai % 2) != code) {
					return false;
				}
		}

		if ((filteriShi == 1 || filteriShi == 2)) {
			int code = (filteriShi == 1) ? 1 : 0;
			if (shi != null)
				if ((shi % 2) != code) {
					return false;
				}
		}

		if ((filteriGe == 1 || filteriGe == 2)) {
			int code = (filteriGe == 1) ? 1 : 0;
			if (ge != null)

				if ((ge % 2) != code) {
					return false;
				}
		}
		return true;
	}

    /**
     * The sum-type popup opened by the btn_heshu tab; it is built in setupPopupsAndListeners.
     */
    private HeSubPage heshuPopup;

    // 检查四个数字中的两连、三连、四连（9 与 0 相连）是否符合策略的兄弟号设置：1 要求出现，2 要求不出现
    private boolean checkXiongdiRule(Integer digit1, Integer digit2, Integer digit3,
                                     Integer digit4, SuoshuiStrategy strategy) {

        // check1, check2 and check3 become true when the distinct digits contain a run of two,
        // three or four consecutive digits, with 9 followed by 0.
        boolean check1 = false;
        boolean check2 = false;
        boolean check3 = false;

        final String xiongdi2 = "xiongdi2";
        int rule2 = (strategy.xiongdiCounts.containsKey(xiongdi2)) ? strategy.xiongdiCounts.get(
                xiongdi2).intValue() : 0;

        final String xiongdi3 = "xiongdi3";
        int rule3 = (strategy.xiongdiCounts.containsKey(xiongdi3)) ? strategy.xiongdiCounts.get(
                xiongdi3).intValue() : 0;

        final String xiongdi4 = "xiongdi4";
        int rule4 = (strategy.xiongdiCounts.containsKey(xiongdi4)) ? strategy.xiongdiCounts.get(
                xiongdi4).intValue() : 0;

        // With no run option set, the digit set is not built at all.
        if (rule2 + rule3 + rule4 == 0) {
            return true;
        }

        // Duplicates collapse in the set, so 1,1,2,3 still has a run of three. Null slots go in as
        // one null entry, which never equals a digit.
        final HashSet<Integer> set = new HashSet<Integer>();
        set.add(digit1);
        set.add(digit2);
        set.add(digit3);
        set.add(digit4);

        // The ten blocks below test each start digit 0 to 9 in turn. Example 7, 8, 9, 0: the block
        // starting at 7 finds 8, 9 and 0 and sets all three flags. Example 1, 2, 4, 5: the blocks
        // for 1 and 4 each find only a run of two, so check2 stays false.
        if (set.contains(0) && set.contains(1)) {
            if (set.contains(2)) {
                if (set.contains(3)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }
        if (set.contains(1) && set.contains(2)) {
            if (set.contains(3)) {
                if (set.contains(4)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }
        if (set.contains(2) && set.contains(3)) {
            if (set.contains(4)) {
                if (set.contains(5)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        if (set.contains(3) && set.contains(4)) {
            if (set.contains(5)) {
                if (set.contains(6)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        if (set.contains(4) && set.contains(5)) {
            if (set.contains(6)) {
                if (set.contains(7)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        if (set.contains(5) && set.contains(6)) {
            if (set.contains(7)) {
                if (set.contains(8)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        if (set.contains(6) && set.contains(7)) {
            if (set.contains(8)) {
                if (set.contains(9)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        if (set.contains(7) && set.contains(8)) {
            if (set.contains(9)) {
                if (set.contains(0)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        if (set.contains(8) && set.contains(9)) {
            if (set.contains(0)) {
                if (set.contains(1)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        // The block starting at 9 covers the wrap-around runs 9-0, 9-0-1 and 9-0-1-2.
        if (set.contains(9) && set.contains(0)) {
            if (set.contains(1)) {
                if (set.contains(2)) {
                    check1 = true;
                    check2 = true;
                    check3 = true;
                } else {
                    check1 = true;
                    check2 = true;
                }
            } else {
                check1 = true;
            }
        }

        // For each run length, option 1 requires the run and option 2 forbids it.
        if (rule2 == 1 && !check1)
            return false;
        if (rule2 == 2 && check1)
            return false;

        if (rule3 == 1 && !check2)
            return false;
        if (rule3 == 2 && check2)
            return false;

        if (rule4 == 1 && !check3)
            return false;
        if (rule4 == 2 && check3)
            return false;

        return true;
    }

    // 每列中数字 0-9 首次出现的行号，未出现时为总行数
    private int[][] loadIndexTable() {
        // The SQL text comes from a string resource. Columns "one" to "four" are read as integer
        // strings in cursor order; a value that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        final String query = getResources().getString(
                R.string.query_jiangbiao_3);

        ArrayList<Integer> ones = new ArrayList<Integer>();
        ArrayList<Integer> twos = new ArrayList<Integer>();
        ArrayList<Integer> threes = new ArrayList<Integer>();
        ArrayList<Integer> fours = new ArrayList<Integer>();

        Cursor cursor = SqliteManager.getInstance().query(query);

        // A null or empty cursor leaves all four lists empty, so value is 0 and every table entry
        // becomes 0.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String one = cursor.getString(cursor.getColumnIndex("one"));
                    String two = cursor.getString(cursor.getColumnIndex("two"));
                    String three = cursor.getString(cursor
                            .getColumnIndex("three"));
                    String four = cursor
                            .getString(cursor.getColumnIndex("four"));

                    ones.add(Integer.valueOf(one));
                    twos.add(Integer.valueOf(two));
                    threes.add(Integer.valueOf(three));
                    fours.add(Integer.valueOf(four));
                } while (cursor.moveToNext());

            }

            cursor.close();
        }

        int[][] table = new int[4][10];
        // value is the row count, and each entry is the index of the first row whose column equals
        // the digit, or value when the digit never occurs. If column one reads 5, 3, 5, then
        // table[0][5] = 0, table[0][3] = 1 and table[0][7] = 3.
        int value = ones.size();

        int i, j;
        for (i = 0; i <= 9; i++) {
            j = 0;
            table[0][i] = value;
            for (; j < value; j++) {
                if (i == (int) ones.get(j)) {
                    table[0][i] = j;
                    break;
                }
            }
        }

        for (i = 0; i <= 9; i++) {
            j = 0;
            table[1][i] = value;
            for (; j < value; j++) {
                if (i == (int) twos.get(j)) {
                    table[1][i] = j;
                    break;
                }
            }
        }

        for (i = 0; i <= 9; i++) {
            j = 0;
            table[2][i] = value;
            for (; j < value; j++) {
                if (i == (int) threes.get(j)) {
                    table[2][i] = j;
                    break;
                }
            }
        }

        for (i = 0; i <= 9; i++) {
            j = 0;
            table[3][i] = value;
            for (; j < value; j++) {
                if (i == (int) fours.get(j)) {
                    table[3][i] = j;
                    break;
                }
            }
        }

        return table;
    }

    /**
     * Returns the strategy for a type, subtype1 and subtype2, creating it on first request. The
     * key matches the one onCreate uses, so ("DING", 2, 9) maps to "ADINGB2C9".
     */
    private SuoshuiStrategy getOrCreateItem(String params, int cnt, int type, String desc) {
        String id = new StringBuilder().append('A').append(params).append('B')
                .append(cnt).append('C').append(type).toString();

        // Only a new strategy gets desc and the subtypes. Later calls return the stored object
        // unchanged, with its digits and filters, even if desc differs.
        if (!beanMap.containsKey(id)) {
            SuoshuiStrategy bean = new SuoshuiStrategy();
            bean.type = params;
            bean.subtype1 = cnt;
            bean.subtype2 = type;
            bean.desc = desc;

            beanMap.put(id, bean);
        }

        return beanMap.get(id);
    }

    // for menu popup
    private PositionPopup dingweiPopup;

    /**
     * DingSubPage built with the DAO option lists; it shares the suoshui_popup_dingwei layout with
     * dingweiPopup.
     */
    private DingSubPage quandaoPopup;

    private XianSubPage zixianPopup;

    /**
     * Highlight color for the active tab and list entry; defaultTextColor is the normal one. Both
     * are read in onCreate before setupPopupsAndListeners runs.
     */
    int mainBaseColor;

    int defaultTextColor;

    /**
     * Builds the four tab popups, all anchored at menuButton, and wires the tab buttons to them.
     * The popups read current and the colors during setup, so onCreate calls this only after both
     * are set.
     */
    private void setupPopupsAndListeners() {
        dingweiPopup = new PositionPopup(this, R.layout.suoshui_popup_dingwei,
                findViewById(R.id.menuButton));
        zixianPopup = new XianSubPage(ActSuoshui.this, R.layout.suoshui_popup_zixian,
                findViewById(R.id.menuButton));
        heshuPopup = new HeSubPage(ActSuoshui.this, R.layout.suoshui_popup_he,
                findViewById(R.id.menuButton));

        quandaoPopup = new DingSubPage(ActSuoshui.this, R.layout.suoshui_popup_dingwei,
                findViewById(R.id.menuButton));

        // Tab for DING positions. The first tap opens dingweiPopup, a second tap closes it, and a
        // tap on another tab closes this one first.
        findViewById(R.id.btn_dingwei).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentPopup already being this popup means the user tapped the open tab again,
                // so the tap closes it.
                if (currentPopup == dingweiPopup) {
                    currentPopup.dismiss();
                    currentPopup = null;
                } else {
                    if (currentPopup != null)
                        currentPopup.dismiss();
                    currentPopup = dingweiPopup;
                    currentPopup.show();

                    // setCompoundDrawables draws a drawable using the bounds set on it, so both
                    // arrows are given bounds at two thirds of their intrinsic size before use.
                    Drawable de = getResources().getDrawable(R.drawable.narrow_down);
                    de.setBounds(0, 0,
                            de.getIntrinsicWidth() * 2 / 3,
                            de.getIntrinsicHeight() * 2 / 3);

                    Drawable de_n = getResources().getDrawable(R.drawable.narrow_up);
                    de_n.setBounds(0, 0,
                            de_n.getIntrinsicWidth() * 2 / 3,
                            de_n.getIntrinsicHeight() * 2 / 3);

                    TextView btn_dingwei = (TextView) findViewById(R.id.btn_dingwei_tv);
                    TextView btn_zixian = (TextView) findViewById(R.id.btn_zixian_tv);
                    TextView btn_quandao = (TextView) findViewById(R.id.btn_quandao_tv);
                    TextView btn_heshu = (TextView) findViewById(R.id.btn_heshu_tv);
                    btn_dingwei.setTextColor(mainBaseColor);
                    btn_zixian.setTextColor(defaultTextColor);
                    btn_quandao.setTextColor(defaultTextColor);
                    btn_heshu.setTextColor(defaultTextColor);

                    // Only the opened tab gets the up arrow; the other three are reset to the down
                    // arrow. refreshButtonHighlights replaces these when any popup is dismissed.
                    btn_dingwei.setCompoundDrawables(null, null, de_n, null);
                    btn_zixian.setCompoundDrawables(null, null, de, null);
                    btn_quandao.setCompoundDrawables(null, null, de, null);
                    btn_heshu.setCompoundDrawables(null, null, de, null);
                }
            }
        });

        findViewById(R.id.btn_zixian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the dingwei tab, for zixianPopup.
                if (currentPopup == zixianPopup) {
                    currentPopup.dismiss();
                    currentPopup = null;
                } else {
                    if (currentPopup != null)
                        currentPopup.dismiss();
                    currentPopup = zixianPopup;
                    currentPopup.show();

                    Drawable de = getResources().getDrawable(R.drawable.narrow_down);
                    de.setBounds(0, 0,
                            de.getIntrinsicWidth() * 2 / 3,
                            de.getIntrinsicHeight() * 2 / 3);

                    Drawable de_n = getResources().getDrawable(R.drawable.narrow_up);
                    de_n.setBounds(0, 0,
                            de_n.getIntrinsicWidth() * 2 / 3,
                            de_n.getIntrinsicHeight() * 2 / 3);

                    TextView btn_dingwei = (TextView) findViewById(R.id.btn_dingwei_tv);
                    TextView btn_zixian = (TextView) findViewById(R.id.btn_zixian_tv);
                    TextView btn_quandao = (TextView) findViewById(R.id.btn_quandao_tv);
                    TextView btn_heshu = (TextView) findViewById(R.id.btn_heshu_tv);
                    btn_zixian.setTextColor(mainBaseColor);
                    btn_dingwei.setTextColor(defaultTextColor);
                    btn_quandao.setTextColor(defaultTextColor);
                    btn_heshu.setTextColor(defaultTextColor);

                    btn_dingwei.setCompoundDrawables(null, null, de, null);
                    btn_zixian.setCompoundDrawables(null, null, de_n, null);
                    btn_quandao.setCompoundDrawables(null, null, de, null);
                    btn_heshu.setCompoundDrawables(null, null, de, null);
                }
            }
        });

        findViewById(R.id.btn_quandao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the dingwei tab, for quandaoPopup.
                if (currentPopup == quandaoPopup) {
                    currentPopup.dismiss();
                    currentPopup = null;
                } else {
                    if (currentPopup != null)
                        currentPopup.dismiss();
                    currentPopup = quandaoPopup;
                    currentPopup.show();

                    Drawable de = getResources().getDrawable(R.drawable.narrow_down);
                    de.setBounds(0, 0,
                            de.getIntrinsicWidth() * 2 / 3,
                            de.getIntrinsicHeight() * 2 / 3);

                    Drawable de_n = getResources().getDrawable(R.drawable.narrow_up);
                    de_n.setBounds(0, 0,
                            de_n.getIntrinsicWidth() * 2 / 3,
                            de_n.getIntrinsicHeight() * 2 / 3);

                    TextView btn_dingwei = (TextView) findViewById(R.id.btn_dingwei_tv);
                    TextView btn_zixian = (TextView) findViewById(R.id.btn_zixian_tv);
                    TextView btn_quandao = (TextView) findViewById(R.id.btn_quandao_tv);
                    TextView btn_heshu = (TextView) findViewById(R.id.btn_heshu_tv);
                    btn_zixian.setTextColor(defaultTextColor);
                    btn_dingwei.setTextColor(defaultTextColor);
                    btn_quandao.setTextColor(mainBaseColor);
                    btn_heshu.setTextColor(defaultTextColor);

                    btn_dingwei.setCompoundDrawables(null, null, de, null);
                    btn_zixian.setCompoundDrawables(null, null, de, null);
                    btn_quandao.setCompoundDrawables(null, null, de_n, null);
                    btn_heshu.setCompoundDrawables(null, null, de, null);
                }
            }
        });

        // Tab for the HE popup, with the same open-close toggle and tab styling as the other
        // three.
        findViewById(R.id.btn_heshu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPopup == heshuPopup) {
                    currentPopup.dismiss();
                    currentPopup = null;
                } else {
                    if (currentPopup != null)
                        currentPopup.dismiss();
                    currentPopup = heshuPopup;
                    currentPopup.show();

                    Drawable de = getResources().getDrawable(R.drawable.narrow_down);
                    de.setBounds(0, 0,
                            de.getIntrinsicWidth() * 2 / 3,
                            de.getIntrinsicHeight() * 2 / 3);

                    Drawable de_n = getResources().getDrawable(R.drawable.narrow_up);
                    de_n.setBounds(0, 0,
                            de_n.getIntrinsicWidth() * 2 / 3,
                            de_n.getIntrinsicHeight() * 2 / 3);

                    TextView btn_dingwei = (TextView) findViewById(R.id.btn_dingwei_tv);
                    TextView btn_zixian = (TextView) findViewById(R.id.btn_zixian_tv);
                    TextView btn_quandao = (TextView) findViewById(R.id.btn_quandao_tv);
                    TextView btn_heshu = (TextView) findViewById(R.id.btn_heshu_tv);
                    btn_heshu.setTextColor(mainBaseColor);
                    btn_dingwei.setTextColor(defaultTextColor);
                    btn_zixian.setTextColor(defaultTextColor);
                    btn_quandao.setTextColor(defaultTextColor);

                    btn_dingwei.setCompoundDrawables(null, null, de, null);
                    btn_zixian.setCompoundDrawables(null, null, de, null);
                    btn_quandao.setCompoundDrawables(null, null, de, null);
                    btn_heshu.setCompoundDrawables(null, null, de_n, null);
                }
            }
        });

        // Styles the tabs for the initial strategy before any popup has opened.
        refreshButtonHighlights();
    }

    // 刷新
    private void applyRadioSelectionOne(RadioGroup category, HashMap<String, Integer> map, String _name) {
        // Pushes a stored choice into a two-button group: 1 checks the left option, 2 the right,
        // and anything else, a missing key or a null map clears it. The reset listeners pass null
        // to clear a group. The tag records the checked button so the toggle listener from
        // setupRadioGroup can recognise a repeat tap.
        if (map == null || !map.containsKey(_name)) {
            category.clearCheck();
            category.setTag(null);
            return;
        }

        switch (map.get(_name).intValue()) {
            case 1:
                category.check(R.id.left_option);
                category.setTag(category.findViewById(R.id.left_option));
                break;

            case 2:
                category.check(R.id.right_option);
                category.setTag(category.findViewById(R.id.right_option));
                break;

            default:
                category.clearCheck();
                category.setTag(null);
                break;
        }
    }

    /**
     * Same behavior as applyRadioSelectionOne; used for the big/small dialog.
     */
    private void applyRadioSelectionTwo(RadioGroup category, HashMap<String, Integer> map, String _name) {
        if (map == null || !map.containsKey(_name)) {
            category.clearCheck();
            category.setTag(null);
            return;
        }

        switch (map.get(_name).intValue()) {
            case 1:
                category.check(R.id.left_option);
                category.setTag(category.findViewById(R.id.left_option));
                break;

            case 2:
                category.check(R.id.right_option);
                category.setTag(category.findViewById(R.id.right_option));
                break;

            default:
                category.clearCheck();
                category.setTag(null);
                break;
        }
    }

    /**
     * Same behavior as applyRadioSelectionOne; used for the digit-pair dialog.
     */
    private void applyRadioSelectionThree(RadioGroup category, HashMap<String, Integer> map, String _name) {
        if (map == null || !map.containsKey(_name)) {
            category.clearCheck();
            category.setTag(null);
            return;
        }

        switch (map.get(_name).intValue()) {
            case 1:
                category.check(R.id.left_option);
                category.setTag(category.findViewById(R.id.left_option));
                break;

            case 2:
                category.check(R.id.right_option);
                category.setTag(category.findViewById(R.id.right_option));
                break;

            default:
                category.clearCheck();
                category.setTag(null);
                break;
        }
    }

    /**
     * Same behavior as applyRadioSelectionOne; used for the parity dialog.
     */
    private void applyRadioSelectionFour(RadioGroup category, HashMap<String, Integer> map, String _name) {
        if (map == null || !map.containsKey(_name)) {
            category.clearCheck();
            category.setTag(null);
            return;
        }

        switch (map.get(_name).intValue()) {
            case 1:
                category.check(R.id.left_option);
                category.setTag(category.findViewById(R.id.left_option));
                break;

            case 2:
                category.check(R.id.right_option);
                category.setTag(category.findViewById(R.id.right_option));
                break;

            default:
                category.clearCheck();
                category.setTag(null);
                break;
        }
    }

    /**
     * Restores the tab row to match current.type. All tabs get the default color and down arrow,
     * then the tab for the active type gets narrow_down_select and mainBaseColor. It runs after
     * each handler message and whenever a popup is dismissed.
     */
    private void refreshButtonHighlights() {
        // Clearing currentPopup here lets the next tab tap open a popup instead of treating it as
        // a close.
        currentPopup = null;
        TextView btn_dingwei = (TextView) findViewById(R.id.btn_dingwei_tv);
        TextView btn_zixian = (TextView) findViewById(R.id.btn_zixian_tv);
        TextView btn_quandao = (TextView) findViewById(R.id.btn_quandao_tv);
        TextView btn_heshu = (TextView) findViewById(R.id.btn_heshu_tv);

        btn_zixian.setTextColor(defaultTextColor);
        btn_dingwei.setTextColor(defaultTextColor);
        btn_quandao.setTextColor(defaultTextColor);
        btn_heshu.setTextColor(defaultTextColor);

        Drawable de = getResources().getDrawable(R.drawable.narrow_down);
        de.setBounds(0, 0,
                de.getIntrinsicWidth() * 2 / 3,
                de.getIntrinsicHeight() * 2 / 3);

        Drawable de_n = getResources().getDrawable(R.drawable.narrow_down_select);
        de_n.setBounds(0, 0,
                de_n.getIntrinsicWidth() * 2 / 3,
                de_n.getIntrinsicHeight() * 2 / 3);

        btn_dingwei.setCompoundDrawables(null, null, de, null);
        btn_zixian.setCompoundDrawables(null, null, de, null);
        btn_quandao.setCompoundDrawables(null, null, de, null);
        btn_heshu.setCompoundDrawables(null, null, de, null);

        // 更新
        if ("DING".equals(current.type)) {
            btn_dingwei.setCompoundDrawables(null, null, de_n, null);
            btn_dingwei.setTextColor(mainBaseColor);
        } else if ("XIAN".equals(current.type)) {
            btn_zixian.setCompoundDrawables(null, null, de_n, null);
            btn_zixian.setTextColor(mainBaseColor);
        } else if ("DAO".equals(current.type)) {
            btn_quandao.setCompoundDrawables(null, null, de_n, null);
            btn_quandao.setTextColor(mainBaseColor);
        } else if ("HE".equals(current.type)) {
            btn_heshu.setCompoundDrawables(null, null, de_n, null);
            btn_heshu.setTextColor(mainBaseColor);
        } else {
            // A type outside the four known ones only colors the quandao tab and leaves its arrow
            // unchanged.
            btn_quandao.setTextColor(mainBaseColor);
        }
    }

    /**
     * Same behavior as applyRadioSelectionOne; used for the consecutive-run dialog.
     */
    private void applyRadioSelectionFive(RadioGroup category, HashMap<String, Integer> map, String _name) {
        if (map == null || !map.containsKey(_name)) {
            category.clearCheck();
            category.setTag(null);
            return;
        }

        switch (map.get(_name).intValue()) {
            case 1:
                category.check(R.id.left_option);
                category.setTag(category.findViewById(R.id.left_option));
                break;

            case 2:
                category.check(R.id.right_option);
                category.setTag(category.findViewById(R.id.right_option));
                break;

            default:
                category.clearCheck();
                category.setTag(null);
                break;
        }
    }

	/**
	 * Content view of the latest repeated-digit dialog. It is re-inflated on each open, and the
	 * confirm and reset listeners read radio groups from whatever panel is stored here.
	 */
	View chongPanel = null;

	View extraPanel = null;

	/**
	 * Content view of the latest big/small dialog, read by its confirm and reset listeners.
	 */
	View daxiaoPanel = null;

	/**
	 * Content view of the latest digit-pair dialog, read by its confirm and reset listeners.
	 */
	View duishuPanel = null;

	/**
	 * Lets a checked option of the group be unchecked by clicking it again.
	 */
	private void setupRadioGroup(RadioGroup radioGroup) {
		// Each button's tag is its group, and the group's tag is the button checked last.
		View.OnClickListener radioGroupClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioGroup radioGrop = (RadioGroup) v.getTag();
				// A tap on the button already stored in the group tag unchecks it and clears the
				// tag. Example: tap left (tag null), left is checked and becomes the tag; tap left
				// again, the group is cleared; tap right, right is checked.
				if (v.equals(radioGrop.getTag())) {
					RadioButton rb = (RadioButton) v;
					rb.setChecked(false);
					radioGrop.setTag(null);
					radioGrop.clearCheck();
				} else {
					((RadioButton) v).setChecked(true);
					// Checking through the group keeps the group's checked id in step, which the
					// confirm listeners read with getCheckedRadioButtonId.
					radioGrop.check(v.getId());
					radioGrop.setTag(v);
				}
			}

		};

		View leftOption = radioGroup.findViewById(R.id.left_option);
		View rightOption = radioGroup.findViewById(R.id.right_option);

		// 初始化
		radioGroup.setTag(null);

		// The show*Filter methods call applyRadioSelection after this method, because the tag
		// reset here would otherwise drop the stored choice and the first tap on an already
		// checked option would fail to uncheck it.
		leftOption.setTag(radioGroup);
		rightOption.setTag(radioGroup);

		leftOption.setOnClickListener(radioGroupClickListener);
		rightOption.setOnClickListener(radioGroupClickListener);
		
	}

	/**
	 * Opens ActWebView with a title, a back label and a help URL from resources with the user id
	 * appended as the "upk" query value.
	 */
	protected void openHelpPage() {
			Intent intent = new Intent();
			intent.setClass(this, ActWebView.class);
			intent.putExtra("title", getString(R.string.suoshui_oper_help_oper));
			intent.putExtra("url", getString(R.string.url_v1_suoshui_shuoming_xuanhao) + "?upk="+ UserManager.getUserId());
			intent.putExtra("back",getString(R.string.back));

			startActivity(intent);
	}

	/**
	 * Gathers labels for the strategy into a map of strings: the mode type, for two- and
	 * three-position DING a position pattern, and the repeated-digit choices.
	 */
	protected void buildParamMap(SuoshuiStrategy bean) {
		HashMap<String, String> buyParams = new HashMap<>();
		
		if("DING".equals(bean.type)){
			if(4 == bean.subtype1){
				buyParams.put("type", "四定");
			}else if(3 == bean.subtype1){
				buyParams.put("type", "三定");
				// One letter per position: A, B, C or D when that position's set is non-empty and
				// X otherwise. num1 and num4 filled give "AXXD".
				String subType = "";
				if(null != bean.num1 && bean.num1.size() > 0){
					subType  += "A";
				}else{
					subType  += "X";
				}
				if(null != bean.num2 && bean.num2.size() > 0){
					subType  += "B";
				}else{
					subType  += "X";
				}
				if(null != bean.num3 && bean.num3.size() > 0){
					subType  += "C";
				}else{
					subType  += "X";
				}
				if(null != bean.num4 && bean.num4.size() > 0){
					subType  += "D";
				}else{
					subType  += "X";
				}
				buyParams.put("subType", subType);
			}else if(2 == bean.subtype1){
				buyParams.put("type", "二定");
				
				String subType = "";
				if(null != bean.num1 && bean.num1.size() > 0){
					subType  += "A";
				}else{
					subType  += "X";
				}
				if(null != bean.num2 && bean.num2.size() > 0){
					subType  += "B";
				}else{
					subType  += "X";
				}
				if(null != bean.num3 && bean.num3.size() > 0){
					subType  += "C";
				}else{
					subType  += "X";
				}
				if(null != bean.num4 && bean.num4.size() > 0){
					subType  += "D";
				}else{
					subType  += "X";
				}
				buyParams.put("subType", subType);
			}
		}else if("XIAN".equals(bean.type)) {
			int xianType = bean.subtype1;
			String type = "";
			if(4 == xianType) {
				type = "四现";
			}else if(3 == xianType) {
				type = "三现";
			}else if(2 == xianType) {
				type = "二现";
			}
			
			buyParams.put("type", type);
		}else if("DAO".equals(bean.type)) {
			buyParams.put("type", "全倒");
		}
		
		
		
		buyParams.put("hasQuChong", String.valueOf(bean.hasFilterChongshu));
		if(bean.hasFilterChongshu){
			// Each stored choice indexes this array directly, so 0, 1 and 2 are the only values it
			// can take without an ArrayIndexOutOfBoundsException.
			String[] arr = {"不过滤","包含","排除"};
			
			if(bean.filterChongshu.containsKey("shuangchong")){
				buyParams.put("shuangChong", arr[bean.filterChongshu.get("shuangchong")]);
			}
			if(bean.filterChongshu.containsKey("sanchong")){
				buyParams.put("sanChong", arr[bean.filterChongshu.get("sanchong")]);
			}
			if(bean.filterChongshu.containsKey("sichong")){
				buyParams.put("siChong", arr[bean.filterChongshu.get("sichong")]);
			}
			if(bean.filterChongshu.containsKey("shuangshuangchong")){
				buyParams.put("shuangshuangChong", arr[bean.filterChongshu.get("shuangshuangchong")]);
			}
		}
		
		buyParams.put("hasHeShu", String.valueOf(bean.hasFilterHeshu));
		
	}

	/**
	 * Rebuilds selectedNumStr, the picked-digits text that BasePanel.refresh shows. Message 71
	 * calls it just before calculate.
	 */
	public void buildSummaryText(SuoshuiStrategy bean) {
		
		// The text is cleared first, so a type that adds nothing, or a DING strategy with no
		// digits, shows an empty string.
		bean.selectedNumStr = "";
		
		if("DING".equals(bean.type)){
			boolean hasData = (bean.num1.size() > 0) | (bean.num2.size() > 0) | (bean.num3.size() > 0) | (bean.num4.size() > 0);
			// With no digit picked in any position, the text stays empty rather than showing a row
			// of placeholders.
			if(!hasData) {
				return;
			}
			
			// subtype2 marks positions with bits 8, 4, 2 and 1 for qian, bai, shi and ge. An
			// unmarked position prints X, a marked one its digits in ascending order. Example:
			// mask 9, num1 {3, 1}, num4 empty gives "13, X, X, ?".
			if(0x8 == (bean.subtype2 & 0x8)){
				String a = "";
				for (int i = 0; i <= 9; i++) {
					if (bean.num1.contains(i)) {
						a += i;
					}
				}
				// A marked position with no digit picked shows "?" so the empty slot is visible.
				if("".equals(a)) {
					a = "?";
				}
				bean.selectedNumStr += a;
			}else{
				bean.selectedNumStr += "X";
			}
			bean.selectedNumStr += ", ";
			if(0x4 == (bean.subtype2 & 0x4)){
				String b = "";
				for (int i = 0; i <= 9; i++) {
					if (bean.num2.contains(i)) {
						b += i;
					}
				}
				if("".equals(b)) {
					b = "?";
				}
				bean.selectedNumStr += b;
			}else{
				bean.selectedNumStr += "X";
			}
			bean.selectedNumStr += ", ";
			if(0x2 == (bean.subtype2 & 0x2)){
				String c = "";
				for (int i = 0; i <= 9; i++) {
					if (bean.num3.contains(i)) {
						c += i;
					}
				}
				if("".equals(c)) {
					c = "?";
				}
				bean.selectedNumStr += c;
			}else{
				bean.selectedNumStr += "X";
			}
			bean.selectedNumStr += ", ";
			if(0x1 == (bean.subtype2 & 0x1)){
				String d = "";
				for (int i = 0; i <= 9; i++) {
					if (bean.num4.contains(i)) {
						d += i;
					}
				}
				if("".equals(d)) {
					d = "?";
				}
				bean.selectedNumStr += d;
			}else{
				bean.selectedNumStr += "X";
			}
		}
		
		// XIAN and HE both list num1's digits in ascending order without separators, for example
		// "0379".
		if("XIAN".equals(bean.type)) {
			for (int i = 0; i <= 9; i++) {
				if (bean.num1.contains(i)) {
					bean.selectedNumStr += i;
				}
			}
		}
		
		// DAO prints the list in stored order, which numClickListener keeps sorted; a digit tapped
		// twice appears twice, as in "115".
		if("DAO".equals(bean.type)) {
			for (Integer n : bean.quandao) {
				bean.selectedNumStr += n;
			}
		}
		
		if("HE".equals(bean.type)) {
			for (int i = 0; i <= 9; i++) {
				if (bean.num1.contains(i)) {
					bean.selectedNumStr += i;
				}
			}
		}
	}

    /**
     * Content view of the latest parity dialog, read by its confirm and reset listeners.
     */
    View jiouPanel = null;

    /**
     * Content view of the latest consecutive-run dialog, read by its confirm and reset listeners.
     */
    View xiongdiPanel = null;

 /**
     * 计算当前条件下的号码数
     */
    public void calculate(SuoshuiStrategy cStrategy, boolean verbose) {
        // Counts the four-digit numbers the strategy admits. sBuilder collects them as
        // space-separated strings, with X marking a position that is not fixed, e.g. "3XX7 ".
        // Which positions a number uses depends on type, subtype1 and subtype2.
        // The final count and result are written through the cStrategy field, so it holds the
        // strategy being calculated.
        this.cStrategy = cStrategy;
        // Every candidate that passes is appended here. DING and HE append always, while XIAN and
        // DAO append only in verbose mode; the text is stored only when verbose is true.
        StringBuilder sBuilder = new StringBuilder();
        int count = 0;
        //定位容错计算
        if ("DING".equals(cStrategy.type)) {
            //定位号码段容错修改
            if( (cStrategy.num1.size()>0?1:0) +
                    (cStrategy.num2.size()>0?1:0) +
                    (cStrategy.num3.size()>0?1:0) +
                    (cStrategy.num4.size()>0?1:0) < cStrategy.subtype1){
                // Fewer non-empty positions than subtype1, for example a three-position mode with
                // only two positions filled, yields count 0. The early return leaves result as it
                // was.
                cStrategy.count = 0;
                return;
            }
            // The sets are copied into ascending lists so the candidates come out in digit order,
            // such as 1XX3 before 1XX4.
            ArrayList<Integer> num1New = new ArrayList<>();
            ArrayList<Integer> num2New = new ArrayList<>();
            ArrayList<Integer> num3New = new ArrayList<>();
            ArrayList<Integer> num4New = new ArrayList<>();
            for(int i=0;i<=9;i++){
                if(cStrategy.num1.contains(i)){
                    num1New.add(i);
                }
                if(cStrategy.num2.contains(i)){
                    num2New.add(i);
                }
                if(cStrategy.num3.contains(i)){
                    num3New.add(i);
                }
                if(cStrategy.num4.contains(i)){
                    num4New.add(i);
                }
            }
            //实际计算
            if(9==cStrategy.subtype2){
                for(Integer num1:num1New){
                    for(Integer num4:num4New){
                        Integer num2 = null;
                        Integer num3 = null;
                        // Positions that are not fixed are passed as null, so checkAllRulesA must
                        // accept null for any slot.
                        if (checkAllRulesA(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", num1,
                                    "X","X", num4));
                        }
                    }
                }
            }

            // Mask 10 = 8 + 2: qian and shi.
            if(10==cStrategy.subtype2){
                Integer num2 = null;
                Integer num4 = null;
                for(Integer num1:num1New){
                    for(Integer num3:num3New){
                        if (checkAllRulesA(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", num1,
                                    "X",num3, "X"));
                        }
                    }
                }
            }

            // Mask 12 = 8 + 4: qian and bai.
            if(12==cStrategy.subtype2){
                Integer num3 = null;
                Integer num4 = null;
                for(Integer num1:num1New){
                    for(Integer num2:num2New){
                        if (checkAllRulesA(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", num1,
                                    num2,"X", "X"));
                        }
                    }
                }
            }
            // Mask 5 = 4 + 1: bai and ge.
            if(5==cStrategy.subtype2){
                Integer num1 = null;
                Integer num3 = null;
                for(Integer num2:num2New){
                    for(Integer num4:num4New){
                        if (checkAllRulesA(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", "X",
                                    num2,"X", num4));
                        }
                    }
                }
            }
            // Mask 6 = 4 + 2: bai and shi.
            if(6==cStrategy.subtype2){
                Integer num1 = null;
                Integer num4 = null;
                for(Integer num2:num2New){
                    for(Integer num3:num3New){
                        if (checkAllRulesA(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", "X",
                                    num2,num3,"X"));
                        }
                    }
                }
            }
            // Mask 3 = 2 + 1: shi and ge.
            if(3==cStrategy.subtype2){
                Integer num1 = null;
                Integer num2 = null;
                for(Integer num3:num3New){
                    for(Integer num4:num4New){
                        if (checkAllRulesA(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", "X",
                                    "X",num3, num4));
                        }
                    }
                }
            }
            // Mask 14 = 8 + 4 + 2: qian, bai and shi.
            if(14==cStrategy.subtype2){
                Integer num4 = null;
                for(Integer num1:num1New){
                for(Integer num2:num2New){
                    for(Integer num3:num3New){
                        if (checkAllRulesA(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", num1,
                                    num2,num3, "X"));
                        }
                    }
                }
                }
            }
            // Mask 13 = 8 + 4 + 1: qian, bai and ge.
            if(13==cStrategy.subtype2){
                Integer num3 = null;
                for(Integer num1:num1New){
                    for(Integer num2:num2New){
                        for(Integer num4:num4New){
                            if (checkAllRulesA(num1, num2, num3, num4, cStrategy)) {
                                count++;
                                sBuilder.append(String.format("%s%s%s%s ", num1,
                                        num2,"X", num4));
                            }
                        }
                    }
                }
            }
            // Mask 11 = 8 + 2 + 1: qian, shi and ge.
            if(11==cStrategy.subtype2){
                Integer num2 = null;
                for(Integer num1:num1New){
                    for(Integer num3:num3New){
                        for(Integer num4:num4New){
                            if (checkAllRulesA(num1, num2, num3, num4, cStrategy)) {
                                count++;
                                sBuilder.append(String.format("%s%s%s%s ", num1,
                                        "X",num3, num4));
                            }
                        }
                    }
                }
            }
            // Mask 7 = 4 + 2 + 1: bai, shi and ge.
            if(7==cStrategy.subtype2){
                Integer num1 = null;
                for(Integer num2:num2New){
                    for(Integer num3:num3New){
                        for(Integer num4:num4New){
                            if (checkAllRulesA(num1, num2, num3, num4, cStrategy)) {
                                count++;
                                sBuilder.append(String.format("%s%s%s%s ", "X",
                                        num2,num3, num4));
                            }
                        }
                    }
                }
            }


            // The four-position case is chosen by subtype1 rather than by mask; its mask 15
            // matches none of the blocks above, so only this loop runs. An empty set in any
            // position makes the product zero.
            if(4==cStrategy.subtype1){
                for (Integer num1 : num1New) {
                    for (Integer num2 : num2New) {
                        for (Integer num3 : num3New) {
                            for (Integer num4 : num4New) {
                                if (checkAllRulesA(num1, num2, num3, num4, cStrategy)) {
                                    count++;
                                    sBuilder.append(String.format("%s%s%s%s ", num1
                                            , num2, num3, num4));
                                }
                            }
                        }
                    }
                }
            }
        } else if ("XIAN".equals(cStrategy.type)) {
            int numInput = 0;
            // XIAN uses only num1; with no digit picked, the count is 0.
            if( cStrategy.num1.size()==0 ){
                cStrategy.count = numInput;
                return;
            }
            //直接放所有的选择的数字输入ArrayList
            ArrayList<Integer> baseNums = new ArrayList<>();
            for(int i=0;i<=9;i++){
                if(cStrategy.num1.contains(i)){
                    baseNums.add(i);
                }
            }
            //实际计算
            if (2 == cStrategy.subtype1) {
                // The inner loop starts at the outer index, so each combination is produced once,
                // in non-decreasing order. Digits {1, 2, 3} give 11, 12, 13, 22, 23 and 33, six in
                // all. Unused positions are passed as null.
                for (int num1Pos = 0; num1Pos < baseNums.size(); num1Pos++) {
                    Integer num1Val = baseNums.get(num1Pos);
                    for (int num2Pos = num1Pos; num2Pos < baseNums.size(); num2Pos++) {
                        Integer num2Val = baseNums.get(num2Pos);
                        if (checkPartialRules(num1Val, num2Val, null
                                , null, cStrategy)) {
                            count++;
                            if (verbose) {
                                sBuilder.append(String.format("%s%s ", num1Val, num2Val));
                            }
                        }
                    }
                }
            }
            else if (3 == cStrategy.subtype1) {
                // Same non-decreasing scheme for three digits; {1, 2, 3} gives ten combinations,
                // from 111 to 333.
                for (int num1Pos = 0; num1Pos < baseNums.size(); num1Pos++) {
                    Integer num1Val = baseNums.get(num1Pos);
                    for (int num2Pos = num1Pos; num2Pos < baseNums.size(); num2Pos++) {
                        Integer num2Val = baseNums.get(num2Pos);
                        for (int num3Pos = num2Pos; num3Pos < baseNums.size(); num3Pos++) {
                            Integer num3Val = baseNums.get(num3Pos);

                            if (checkPartialRules(num1Val, num2Val, num3Val
                                    , null, cStrategy)) {
                                count++;
                                if (verbose) {
                                    sBuilder.append(String.format("%s%s%s ", num1Val, num2Val, num3Val));
                                }
                            }
                        }
                    }
                }
            }
            else if (4 == cStrategy.subtype1) {
                // Four digits chosen the same way; {1, 2} gives 1111, 1112, 1122, 1222 and 2222.
                for (int num1Pos = 0; num1Pos < baseNums.size(); num1Pos++) {
                    Integer num1Val = baseNums.get(num1Pos);
                    for (int num2Pos = num1Pos; num2Pos < baseNums.size(); num2Pos++) {
                        Integer num2Val = baseNums.get(num2Pos);
                        for (int num3Pos = num2Pos; num3Pos < baseNums.size(); num3Pos++) {
                            Integer num3Val = baseNums.get(num3Pos);
                            for (int num4Pos = num3Pos; num4Pos < baseNums.size(); num4Pos++) {
                                Integer num4Val = baseNums.get(num4Pos);
                                if (checkPartialRules(num1Val, num2Val, num3Val
                                        , num4Val, cStrategy)) {
                                    count++;
                                    if (verbose) {
                                        sBuilder.append(String.format("%s%s%s%s ", num1Val, num2Val, num3Val, num4Val));
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }else if("DAO".equals(cStrategy.type)){
            // DAO draws digits from the quandao list; a list shorter than the number of positions
            // yields 0.
            if( cStrategy.quandao.size() < cStrategy.subtype1){
                cStrategy.count = 0;
                return;
            }

            //实际计算
            if (9 == cStrategy.subtype2) {
                // Both rows hold the same list, one row per position, so each row index picks the
                // digit for one position.
                int[][] numsQuedan = new int[2][cStrategy.quandao.size()];
                int[] numsValue = new int[2];
                for(int i=0;i<cStrategy.quandao.size();i++){
                    numsQuedan[0][i]=cStrategy.quandao.get(i);
                    numsQuedan[1][i]=cStrategy.quandao.get(i);
                }

                HashSet<Integer> allNumSet=new HashSet<>();
                for (int num1Pos = 0; num1Pos < cStrategy.quandao.size(); num1Pos++) {
                    for (int num2Pos = 0; num2Pos < cStrategy.quandao.size(); num2Pos++) {
                    	// The same list entry may not fill two positions, but two equal entries
                    	// may, so [1, 1, 5] can produce 11.
                    	if(num1Pos==num2Pos){
                    		continue;
                    	}
                        // The pair is packed into one integer only to detect repeats. For [1, 1,
                        // 5], index pairs (0,1) and (1,0) both give 1100 and are counted once,
                        // leaving 11, 15 and 51.
                        int allNumCurrent=(1000*numsQuedan[0][num1Pos])+
                                (100*numsQuedan[1][num2Pos]);
                        if(allNumSet.contains(allNumCurrent)){
                            continue;
                        }
                        allNumSet.add(allNumCurrent);
                        // The two digits go into the positions set by the mask, here qian and ge,
                        // and the text reads like "1XX5".
                        if (checkAllRulesA(numsQuedan[0][num1Pos], null, null
                                , numsQuedan[1][num2Pos], cStrategy)) {
                            count++;
                            if (verbose) {
                                numsValue[0]=numsQuedan[0][num1Pos];
                                numsValue[1]=numsQuedan[1][num2Pos];
                                sBuilder.append(String.format("%sXX%s ",
                                        numsValue[0],  numsValue[1]));
                            }
                        }
                    }
                }
            }
            else if (10 == cStrategy.subtype2) {

                // Mask 10: same pair enumeration, placed in qian and shi.
                int[][] numsQuedan = new int[2][cStrategy.quandao.size()];
                int[] numsValue = new int[2];
                for(int i=0;i<cStrategy.quandao.size();i++){
                    numsQuedan[0][i]=cStrategy.quandao.get(i);
                    numsQuedan[1][i]=cStrategy.quandao.get(i);
                }

                HashSet<Integer> allNumSet=new HashSet<>();
                for (int num1Pos = 0; num1Pos < cStrategy.quandao.size(); num1Pos++) {
                    for (int num2Pos = 0; num2Pos < cStrategy.quandao.size(); num2Pos++) {
                    	if(num1Pos==num2Pos){
                    		continue;
                    	}
                        int allNumCurrent=(1000*numsQuedan[0][num1Pos])+
                                (100*numsQuedan[1][num2Pos]);
                        if(allNumSet.contains(allNumCurrent)){
                            continue;
                        }
                        allNumSet.add(allNumCurrent);
                        if (checkAllRulesA(numsQuedan[0][num1Pos], null
                                ,  numsQuedan[1][num2Pos], null, cStrategy)) {
                            count++;
                            if (verbose) {
                                numsValue[0]=numsQuedan[0][num1Pos];
                                numsValue[1]=numsQuedan[1][num2Pos];
                                sBuilder.append(String.format("%sX%sX ",
                                        numsValue[0],  numsValue[1]));
                            }
                        }
                    }
                }

            }
            else if (12 == cStrategy.subtype2) {

                // Mask 12: same pair enumeration, placed in qian and bai.
                int[][] numsQuedan = new int[2][cStrategy.quandao.size()];
                int[] numsValue = new int[2];
                for(int i=0;i<cStrategy.quandao.size();i++){
                    numsQuedan[0][i]=cStrategy.quandao.get(i);
                    numsQuedan[1][i]=cStrategy.quandao.get(i);
                }

                HashSet<Integer> allNumSet=new HashSet<>();
                for (int num1Pos = 0; num1Pos < cStrategy.quandao.size(); num1Pos++) {
                    for (int num2Pos = 0; num2Pos < cStrategy.quandao.size(); num2Pos++) {
                    	if(num1Pos==num2Pos){
                    		continue;
                    	}
                        int allNumCurrent=(1000*numsQuedan[0][num1Pos])+
                                (100*numsQuedan[1][num2Pos]);
                        if(allNumSet.contains(allNumCurrent)){
                            continue;
                        }
                        allNumSet.add(allNumCurrent);
                        if (checkAllRulesA(numsQuedan[0][num1Pos],
                                numsQuedan[1][num2Pos]
                                , null, null, cStrategy)) {
                            count++;
                            if (verbose) {
                                numsValue[0]=numsQuedan[0][num1Pos];
                                numsValue[1]=numsQuedan[1][num2Pos];
                                sBuilder.append(String.format("%s%sXX ",
                                        numsValue[0],  numsValue[1]));
                            }
                        }
                    }
                }

            }
            else if (5 == cStrategy.subtype2) {

                // Mask 5: same pair enumeration, placed in bai and ge.
                int[][] numsQuedan = new int[2][cStrategy.quandao.size()];
                int[] numsValue = new int[2];
                for(int i=0;i<cStrategy.quandao.size();i++){
                    numsQuedan[0][i]=cStrategy.quandao.get(i);
                    numsQuedan[1][i]=cStrategy.quandao.get(i);
                }

                HashSet<Integer> allNumSet=new HashSet<>();
                for (int num1Pos = 0; num1Pos < cStrategy.quandao.size(); num1Pos++) {
                    for (int num2Pos = 0; num2Pos < cStrategy.quandao.size(); num2Pos++) {
                    	if(num1Pos==num2Pos){
                    		continue;
                    	}
                        int allNumCurrent=(1000*numsQuedan[0][num1Pos])+
                                (100*numsQuedan[1][num2Pos]);
                        if(allNumSet.contains(allNumCurrent)){
                            continue;
                        }
                        allNumSet.add(allNumCurrent);
                        if (checkAllRulesA(null, numsQuedan[0][num1Pos]
                                , null, numsQuedan[1][num2Pos], cStrategy)) {
                            count++;
                            if (verbose) {
                                numsValue[0]=numsQuedan[0][num1Pos];
                                numsValue[1]=numsQuedan[1][num2Pos];
                                sBuilder.append(String.format("X%sX%s ",
                                        numsValue[0],  numsValue[1]));
                            }
                        }
                    }
                }

            }
            else if (6 == cStrategy.subtype2) {

                // Mask 6: same pair enumeration, placed in bai and shi.
                int[][] numsQuedan = new int[2][cStrategy.quandao.size()];
                int[] numsValue = new int[2];
                for(int i=0;i<cStrategy.quandao.size();i++){
                    numsQuedan[0][i]=cStrategy.quandao.get(i);
                    numsQuedan[1][i]=cStrategy.quandao.get(i);
                }

                HashSet<Integer> allNumSet=new HashSet<>();
                for (int num1Pos = 0; num1Pos < cStrategy.quandao.size(); num1Pos++) {
                    for (int num2Pos = 0; num2Pos < cStrategy.quandao.size(); num2Pos++) {
                    	if(num1Pos==num2Pos){
                    		continue;
                    	}
                        int allNumCurrent=(1000*numsQuedan[0][num1Pos])+
                                (100*numsQuedan[1][num2Pos]);
                        if(allNumSet.contains(allNumCurrent)){
                            continue;
                        }
                        allNumSet.add(allNumCurrent);
                        if (checkAllRulesA(null, numsQuedan[0][num1Pos]
                                , numsQuedan[1][num2Pos], null, cStrategy)) {
                            count++;
                            if (verbose) {
                                numsValue[0]=numsQuedan[0][num1Pos];
                                numsValue[1]=numsQuedan[1][num2Pos];
                                sBuilder.append(String.format("X%s%sX ",
                                        numsValue[0],  numsValue[1]));
                            }
                        }
                    }
                }

            }
            else if (3 == cStrategy.subtype2) {

                // Mask 3: same pair enumeration, placed in shi and ge.
                int[][] numsQuedan = new int[2][cStrategy.quandao.size()];
                int[] numsValue = new int[2];
                for(int i=0;i<cStrategy.quandao.size();i++){
                    numsQuedan[0][i]=cStrategy.quandao.get(i);
                    numsQuedan[1][i]=cStrategy.quandao.get(i);
                }

                HashSet<Integer> allNumSet=new HashSet<>();
                for (int num1Pos = 0; num1Pos < cStrategy.quandao.size(); num1Pos++) {
                    for (int num2Pos = 0; num2Pos < cStrategy.quandao.size(); num2Pos++) {
                    	if(num1Pos==num2Pos){
                    		continue;
                    	}
                        int allNumCurrent=(1000*numsQuedan[0][num1Pos])+
                                (100*numsQuedan[1][num2Pos]);
                        if(allNumSet.contains(allNumCurrent)){
                            continue;
                        }
                        allNumSet.add(allNumCurrent);
                        if (checkAllRulesA(null, null
                                , numsQuedan[0][num1Pos], numsQuedan[1][num2Pos], cStrategy)) {
                            count++;
                            if (verbose) {
                                numsValue[0]=numsQuedan[0][num1Pos];
                                numsValue[1]=numsQuedan[1][num2Pos];
                                sBuilder.append(String.format("XX%s%s ",
                                        numsValue[0],  numsValue[1]));
                            }
                        }
                    }
                }

            }
            else if (14 == cStrategy.subtype2) {
                // Mask 14: three rows of the same list, one per position, for qian, bai and shi.
                int[][] numsQuedan = new int[3][cStrategy.quandao.size()];
                int[] numsValue = new int[3];
                for(int i=0;i<cStrategy.quandao.size();i++){
                    numsQuedan[0][i]=cStrategy.quandao.get(i);
                    numsQuedan[1][i]=cStrategy.quandao.get(i);
                    numsQuedan[2][i]=cStrategy.quandao.get(i);
                }


                HashSet<Integer> allNumSet=new HashSet<>();
                for (int num1Pos = 0; num1Pos < cStrategy.quandao.size(); num1Pos++) {
                    for (int num2Pos = 0; num2Pos < cStrategy.quandao.size(); num2Pos++) {

                        if(num1Pos==num2Pos ){
                            continue;
                        }
                        for (int num3Pos = 0; num3Pos < cStrategy.quandao.size(); num3Pos++) {

                        // All three indices must differ, so three distinct entries from [1, 2, 3]
                        // give the six arrangements 123, 132, 213, 231, 312 and 321.
                        if(num1Pos==num3Pos || num2Pos==num3Pos){
                            continue;
                        }
                        // Packing with weights 1000, 100 and 10 gives each ordered digit triple
                        // its own key, which drops repeats from equal list entries.
                        int allNumCurrent=(1000*numsQuedan[0][num1Pos])+
                                (100*numsQuedan[1][num2Pos]) + (10*numsQuedan[2][num3Pos]);
                        if(allNumSet.contains(allNumCurrent)){
                            continue;
                        }
                        allNumSet.add(allNumCurrent);
                        if (checkAllRulesA(numsQuedan[0][num1Pos], numsQuedan[1][num2Pos]
                                , numsQuedan[2][num3Pos], null, cStrategy)) {
                            count++;
                            if (verbose) {
                                numsValue[0]=numsQuedan[0][num1Pos];
                                numsValue[1]=numsQuedan[1][num2Pos];
                                numsValue[2]=numsQuedan[2][num3Pos];
                                sBuilder.append(String.format("%s%s%sX ",
                                        numsValue[0],  numsValue[1],  numsValue[2]));
                            }
                        }

                    }}}
            } else if (13 == cStrategy.subtype2) {

                // Mask 13: three distinct entries placed in qian, bai and ge.
                int[][] numsQuedan = new int[3][cStrategy.quandao.size()];
                int[] numsValue = new int[3];
                for(int i=0;i<cStrategy.quandao.size();i++){
                    numsQuedan[0][i]=cStrategy.quandao.get(i);
                    numsQuedan[1][i]=cStrategy.quandao.get(i);
                    numsQuedan[2][i]=cStrategy.quandao.get(i);
                }

                HashSet<Integer> allNumSet=new HashSet<>();
                for (int num1Pos = 0; num1Pos < cStrategy.quandao.size(); num1Pos++) {
                    for (int num2Pos = 0; num2Pos < cStrategy.quandao.size(); num2Pos++) {

                        if(num1Pos==num2Pos ){
                            continue;
                        }
                        for (int num4Pos = 0; num4Pos < cStrategy.quandao.size(); num4Pos++) {

                            if(num1Pos==num4Pos || num2Pos==num4Pos){
                                continue;
                            }
                            int allNumCurrent=(1000*numsQuedan[0][num1Pos])+ (100*numsQuedan[1][num2Pos])
                                    + (10*numsQuedan[2][num4Pos]);
                            if(allNumSet.contains(allNumCurrent)){
                                continue;
                            }
                            allNumSet.add(allNumCurrent);
                            if (checkAllRulesA(numsQuedan[0][num1Pos], numsQuedan[1][num2Pos]
                                    , null, numsQuedan[2][num4Pos], cStrategy)) {
                                count++;
                                if (verbose) {
                                    numsValue[0]=numsQuedan[0][num1Pos];
                                    numsValue[1]=numsQuedan[1][num2Pos];
                                    numsValue[2]=numsQuedan[2][num4Pos];
                                    sBuilder.append(String.format("%s%sX%s ",
                                            numsValue[0],  numsValue[1],  numsValue[2]));
                                }
                            }

                        }}}
            } else if (11 == cStrategy.subtype2) {

                // Mask 11: three distinct entries placed in qian, shi and ge.
                int[][] numsQuedan = new int[3][cStrategy.quandao.size()];
                int[] numsValue = new int[3];
                for(int i=0;i<cStrategy.quandao.size();i++){
                    numsQuedan[0][i]=cStrategy.quandao.get(i);
                    numsQuedan[1][i]=cStrategy.quandao.get(i);
                    numsQuedan[2][i]=cStrategy.quandao.get(i);
                }
                HashSet<Integer> allNumSet=new HashSet<>();
                for (int num1Pos = 0; num1Pos < cStrategy.quandao.size(); num1Pos++) {
                    for (int num3Pos = 0; num3Pos < cStrategy.quandao.size(); num3Pos++) {

                        if(num1Pos==num3Pos ){
                            continue;
                        }
                        for (int num4Pos = 0; num4Pos < cStrategy.quandao.size(); num4Pos++) {

                            if(num1Pos==num4Pos || num3Pos==num4Pos){
                                continue;
                            }
                            int allNumCurrent=(1000*numsQuedan[0][num1Pos])+ (100*numsQuedan[1][num3Pos])
                                    + (10*numsQuedan[2][num4Pos]);
                            if(allNumSet.contains(allNumCurrent)){
                                continue;
                            }
                            allNumSet.add(allNumCurrent);
                            if (checkAllRulesA(numsQuedan[0][num1Pos], null
                                    , numsQuedan[1][num3Pos], numsQuedan[2][num4Pos], cStrategy)) {
                                count++;
                                if (verbose) {
                                    numsValue[0]=numsQuedan[0][num1Pos];
                                    numsValue[1]=numsQuedan[1][num3Pos];
                                    numsValue[2]=numsQuedan[2][num4Pos];
                                    sBuilder.append(String.format("%sX%s%s ",
                                            numsValue[0],  numsValue[1],  numsValue[2]));
                                }
                            }

                        }}}
            } else if (7 == cStrategy.subtype2) {

                // Mask 7: three distinct entries placed in bai, shi and ge.
                int[][] numsQuedan = new int[3][cStrategy.quandao.size()];
                int[] numsValue = new int[3];
                for(int i=0;i<cStrategy.quandao.size();i++){
                    numsQuedan[0][i]=cStrategy.quandao.get(i);
                    numsQuedan[1][i]=cStrategy.quandao.get(i);
                    numsQuedan[2][i]=cStrategy.quandao.get(i);
                }
                HashSet<Integer> allNumSet=new HashSet<>();
                for (int num2Pos = 0; num2Pos < cStrategy.quandao.size(); num2Pos++) {
                    for (int num3Pos = 0; num3Pos < cStrategy.quandao.size(); num3Pos++) {

                        if(num2Pos==num3Pos ){
                            continue;
                        }
                        for (int num4Pos = 0; num4Pos < cStrategy.quandao.size(); num4Pos++) {

                            if(num2Pos==num4Pos || num3Pos==num4Pos){
                                continue;
                            }
                            int allNumCurrent=(1000*numsQuedan[0][num2Pos])+ (100*numsQuedan[1][num3Pos])
                                    + (10*numsQuedan[2][num4Pos]);
                            if(allNumSet.contains(allNumCurrent)){
                                continue;
                            }
                            allNumSet.add(allNumCurrent);
                            if (checkAllRulesA(null, numsQuedan[0][num2Pos]
                                    , numsQuedan[1][num3Pos], numsQuedan[2][num4Pos], cStrategy)) {
                                count++;
                                if (verbose) {
                                    numsValue[0]=numsQuedan[0][num2Pos];
                                    numsValue[1]=numsQuedan[1][num3Pos];
                                    numsValue[2]=numsQuedan[2][num4Pos];
                                    sBuilder.append(String.format("X%s%s%s ",
                                            numsValue[0],  numsValue[1],  numsValue[2]));
                                }
                            }

                        }}}
            }else if(4 == cStrategy.subtype1){

                // Four positions: every arrangement of four distinct list entries; [1, 2, 3, 4]
                // gives 24 candidates before filtering.
                int[][] numsQuedan = new int[4][cStrategy.quandao.size()];
                int[] numsValue = new int[4];
                for(int i=0;i<cStrategy.quandao.size();i++){
                    numsQuedan[0][i]=cStrategy.quandao.get(i);
                    numsQuedan[1][i]=cStrategy.quandao.get(i);
                    numsQuedan[2][i]=cStrategy.quandao.get(i);
                    numsQuedan[3][i]=cStrategy.quandao.get(i);
                }

                HashSet<Integer> allNumSet=new HashSet<>();
                for (int num1Pos = 0; num1Pos < cStrategy.quandao.size(); num1Pos++) {
                    for (int num2Pos = 0; num2Pos < cStrategy.quandao.size(); num2Pos++) {
                        if(num1Pos==num2Pos ){
                            continue;
                        }
                        for (int num3Pos = 0; num3Pos < cStrategy.quandao.size(); num3Pos++) {
                            if(num1Pos==num3Pos || num2Pos==num3Pos){
                                continue;
                            }
                            for (int num4Pos = 0; num4Pos < cStrategy.quandao.size(); num4Pos++) {
                                if(num1Pos==num4Pos || num2Pos==num4Pos
                                        || num3Pos==num4Pos){
                                    continue;
                                }
                                // The full four-digit value is the key, so a list such as [1, 1,
                                // 2, 3] counts 1123 once even though two index orders produce it.
                                int allNumCurrent=(1000*numsQuedan[0][num1Pos])+(100*numsQuedan[1][num2Pos])
                                        + (10*numsQuedan[2][num3Pos]) + numsQuedan[3][num4Pos];
                                if(allNumSet.contains(allNumCurrent)){
                                    continue;
                                }
                                allNumSet.add(allNumCurrent);
                                if (checkAllRulesA(numsQuedan[0][num1Pos], numsQuedan[1][num2Pos]
                                        , numsQuedan[2][num3Pos], numsQuedan[3][num4Pos], cStrategy)) {
                                    count++;
                                    if (verbose) {
                                        numsValue[0]=numsQuedan[0][num1Pos];
                                        numsValue[1]=numsQuedan[1][num2Pos];
                                        numsValue[2]=numsQuedan[2][num3Pos];
                                        numsValue[3]=numsQuedan[3][num4Pos];
                                        if(4 == cStrategy.subtype1){
                                            sBuilder.append(String.format("%s%s%s%s ",
                                                    numsValue[0],  numsValue[1],  numsValue[2],  numsValue[3]));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

          }
        else if("HE".equals(cStrategy.type)){

            // HE uses num1 as the set of allowed last digits of the sum; an empty set gives 0.
            int numInput = cStrategy.num1.size();
            if (numInput==0){
                cStrategy.count = 0;
                return;
            }

            // The picked digits become the last-digit set for the sum width given by subtype1, and
            // its choice is set to 1 so matchesDigitSumRules applies it. With subtype1 2 and num1
            // {0}, 1928 passes because 1 + 9 = 10 ends in 0.
            if(cStrategy.subtype1==2){
                cStrategy.filterHeshu2Mod.clear();
                cStrategy.filterHeshu2Mod.addAll(cStrategy.num1);
                cStrategy.filterHeshu2ChoiceMod= 1;
            }else if(cStrategy.subtype1==3){
                cStrategy.filterHeshu3Mod.clear();
                cStrategy.filterHeshu3Mod.addAll(cStrategy.num1);
                cStrategy.filterHeshu3ChoiceMod= 1;
            }else if(cStrategy.subtype1==4){
                cStrategy.filterHeshu4Mod.clear();
                cStrategy.filterHeshu4Mod.addAll(cStrategy.num1);
                cStrategy.filterHeshu4ChoiceMod= 1;
            }

            // 每位都从0-9中取,遍历所有四位号码
            ArrayList<Integer> baseNums = new ArrayList<>();
            // Every position ranges over 0 to 9, independent of the picked digits.
            for(int i=0;i<=9;i++){
                baseNums.add(i);
            }

            // HE checks every number from 0000 to 9999, so 10 × 10 × 10 × 10 = 10000 calls to
            // checkAllRulesB, with leading zeros kept.
            for (Integer num1: baseNums) {
                for (Integer num2: baseNums) {
                    for (Integer num3: baseNums) {
                        for (Integer num4: baseNums) {

                            if(checkAllRulesB(num1, num2, num3
                                    , num4, cStrategy)){
                                count++;
                                sBuilder.append(String.format("%s%s%s%s ",num1,(num2)
                                        ,(num3),(num4)));
                            }
                        }
                    }
                }
            }
        }

        //设置最终的计算结果
        this.cStrategy.count = count;
        // count is always written, through the field set at the top of the method. result is
        // replaced only in verbose mode, so message 71 leaves the last full list in place.
        if(verbose) {
            String result = sBuilder.toString();
            this.cStrategy.result = result;
        }
    }

    /**
     * The strategy passed to the latest calculate call; that method writes its count and result
     * through this field.
     */
    public SuoshuiStrategy cStrategy;

	/**
	 * These colors are read from resources in onCreate. descTextColor is applied to the table
	 * values in bindMissCounts.
	 */
	int descTextColor;

	int reverseTextColor;

	int levelTwoTextColor;

	int selectedRowColor;

	int menuSecondaryBgColor;

	/**
	 * The dialog showChongshuFilter creates; the repeated-digit confirm listener closes this one.
	 */
	private AlertDialog chongshuDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup order matters: colors, beanMap and current must exist before
		// setupPopupsAndListeners and BetPanel, because the popups and panels read them while they
		// are built.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.actsuoshui);
		this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.titleView = (TextView) findViewById(R.id.menu_title);
		titleView.setText(R.string.suoshui);

		View leftView = findViewById(R.id.btnMenuLeft);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View rightView5 = findViewById(R.id.btnMenuRight5);
		TextView right5Title = (TextView) findViewById(R.id.menu_right5);
		right5Title.setText(R.string.suoshui_subtitle);
		rightView5.setVisibility(View.VISIBLE);
		rightView5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHelpPage();
			}
		});
		// Created once here; each filter button passes it the live current and uiHandler.
		suoshuiService = new HeshuFilterPanel();
		this.defaultTextColor = this.getResources().getColor(
				R.color.text_color_level_1);
		this.levelTwoTextColor = this.getResources().getColor(
				R.color.text_color_level_2);
		this.mainBaseColor = this.getResources().getColor(
				R.color.main_base_v7);
		this.descTextColor = this.getResources().getColor(
				R.color.text_color_desc);
		this.reverseTextColor = this.getResources().getColor(
				R.color.text_color_reverse);
		this.selectedRowColor = this.getResources().getColor(
				R.color.suoshui_white_color);
		this.menuSecondaryBgColor = this.getResources().getColor(
				R.color.suoshui_button_menu_sec_bg);
		this.beanMap = new HashMap<String, SuoshuiStrategy>();
		// The slot in the stored array that a confirm overwrites.
		this.index = this.getIntent().getIntExtra("index", 0);
		String strbean = this.getIntent().getStringExtra("SuoshuiStrategyBean");
		// A strategy passed in as JSON is edited; otherwise a four-position DING strategy starts
		// with mask 15, all four bits set.
		if (!TextUtils.isEmpty(strbean)) {
			current = SuoshuiStrategy.fromJson(strbean);
		} else {
			this.current = new SuoshuiStrategy();
			current.type = "DING";
			current.subtype1 = 4;
			current.desc = "四定";
			current.subtype2 = 15;
		}
		// Registering under the same key format as getOrCreateItem means switching back to this
		// mode returns this very object.
		beanMap.put(
				"A" + current.type + "B" + current.subtype1 + "C"
						+ current.subtype2, current);
		findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// reset clears the strategy's picks and filters; message 71 then recounts and
				// redraws.
				current.reset();
				uiHandler.sendEmptyMessage(71);

			}
		});

		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// count is the value from the last recalculation; with nothing left to save the
				// screen stays open.
				if (current.count == 0) {
					ToastUtils.showToast(ActSuoshui.this,
							R.string.suoshui_empty_result);
					return;
				}
				// A verbose run fills current.result with the full candidate list before it is
				// saved.
				ActSuoshui.this.calculate(current, true);
				String json = AppPrefs.getSuoshuiStrategy();
				try {
					// JSONArray.put with an index replaces that slot, or pads with nulls when the
					// index lies beyond the end. If the stored text does not parse, nothing is
					// saved and no result code is set, yet the screen still closes.
					JSONArray arr = new JSONArray(json);
					arr.put(ActSuoshui.this.index, current.toJson());
					AppPrefs.setSuoshuiStrategy(arr.toString());
					setResult(RESULT_OK);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ActSuoshui.this.buildParamMap(current);
				finish();
			}
		});
		// Building BetPanel constructs all four type panels, each inflated and bound to the
		// current strategy once.
		this.betPanel = new BetPanel((ViewGroup) findViewById(R.id.content));
		setupPopupsAndListeners();
		// The table is read from the database here, before applyPositions writes it into the DING
		// position views.
		this.gridCache = loadIndexTable();
		this.betPanel.applyPositions();
		// Shows the panel for the start strategy; the same steps run later through message 2.
		this.betPanel.showPanelFor(current);
		titleView.setText(current.desc);
		refreshButtonHighlights();

	}

	/**
	 * Back first closes an open tab popup; only when none is showing does it reach the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.currentPopup != null && this.currentPopup.isShowing()) {
				this.currentPopup.dismiss();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hands this screen's label to ActivityHelper when the screen pauses.
	 */
	@Override
	protected void onPause() {
		ActivityHelper.saveLastPauseTime(this, "智能缩水-ActSuoshui");

		super.onPause();
	}

	/**
	 * Hands the same label to ActivityHelper when the screen resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		ActivityHelper.showAdIfExpired(this, "智能缩水-ActSuoshui");
	}

	/**
	 * Opens the big/small dialog for current. XIAN never gets it, since checkPartialRules ignores
	 * these choices.
	 */
	protected void showDaxiaoFilter() {
		if ("XIAN".equals(this.current.type))
			return;
		if (this.daxiaoDialog != null) {
			this.daxiaoDialog.cancel();
		}
		// A new dialog and a new panel are made on every open, so daxiaoPanel always refers to the
		// dialog now on screen.
		this.daxiaoDialog = new AlertDialog.Builder(this).create();
		// daxiaoPanel holds the content view of the daxiao dialog.
		this.daxiaoPanel = this.inflater.inflate(
				R.layout.suoshui_dlg_filter_daxiao, null);
		// For DING and DAO, only the rows for positions in the mask are shown; a mask of 9 shows
		// just qian and ge.
		if ("DING".equals(this.current.type)
				|| "DAO".equals(this.current.type)) {
			// subtype2 按位标记千、百、十、个位，只显示已选中的位
			if ((this.current.subtype2 & 8) > 0) {
				this.daxiaoPanel.findViewById(R.id.suoshui_filter_daxiao_qian)
						.setVisibility(View.VISIBLE);
			} else {
				this.daxiaoPanel.findViewById(R.id.suoshui_filter_daxiao_qian)
						.setVisibility(View.GONE);
			}
			if ((this.current.subtype2 & 4) > 0) {
				this.daxiaoPanel.findViewById(R.id.suoshui_filter_daxiao_bai)
						.setVisibility(View.VISIBLE);
			} else {
				this.daxiaoPanel.findViewById(R.id.suoshui_filter_daxiao_bai)
						.setVisibility(View.GONE);
			}
			if ((this.current.subtype2 & 2) > 0) {
				this.daxiaoPanel.findViewById(R.id.suoshui_filter_daxiao_shi)
						.setVisibility(View.VISIBLE);
			} else {
				this.daxiaoPanel.findViewById(R.id.suoshui_filter_daxiao_shi)
						.setVisibility(View.GONE);
			}
			if ((this.current.subtype2 & 1) > 0) {
				this.daxiaoPanel.findViewById(R.id.suoshui_filter_daxiao_ge)
						.setVisibility(View.VISIBLE);
			} else {
				this.daxiaoPanel.findViewById(R.id.suoshui_filter_daxiao_ge)
						.setVisibility(View.GONE);
			}
		}
		// HE candidates always fill all four positions, so all four rows are shown.
		if ("HE".equals(this.current.type)) {
			this.daxiaoPanel.findViewById(R.id.suoshui_filter_daxiao_qian)
					.setVisibility(View.VISIBLE);
			this.daxiaoPanel.findViewById(R.id.suoshui_filter_daxiao_bai)
					.setVisibility(View.VISIBLE);
			this.daxiaoPanel.findViewById(R.id.suoshui_filter_daxiao_shi)
					.setVisibility(View.VISIBLE);
			this.daxiaoPanel.findViewById(R.id.suoshui_filter_daxiao_ge)
					.setVisibility(View.VISIBLE);
		}

		// Groups are given the toggle listener first and their stored state second; see
		// setupRadioGroup for why this order is needed.
		setupRadioGroup((RadioGroup) this.daxiaoPanel
				.findViewById(R.id.qian_option_daxiao));
		setupRadioGroup((RadioGroup) this.daxiaoPanel
				.findViewById(R.id.bai_option_daxiao));
		setupRadioGroup((RadioGroup) this.daxiaoPanel
				.findViewById(R.id.shi_option_daxiao));
		setupRadioGroup((RadioGroup) this.daxiaoPanel
				.findViewById(R.id.ge_option_daxiao));
		applyRadioSelectionTwo(
				(RadioGroup) this.daxiaoPanel
						.findViewById(R.id.qian_option_daxiao),
				this.current.daxiaoCounts, "daxiaoqian");
		applyRadioSelectionTwo(
				(RadioGroup) this.daxiaoPanel
						.findViewById(R.id.bai_option_daxiao),
				this.current.daxiaoCounts, "daxiaobai");
		applyRadioSelectionTwo(
				(RadioGroup) this.daxiaoPanel
						.findViewById(R.id.shi_option_daxiao),
				this.current.daxiaoCounts, "daxiaoshi");
		applyRadioSelectionTwo(
				(RadioGroup) this.daxiaoPanel
						.findViewById(R.id.ge_option_daxiao),
				this.current.daxiaoCounts, "daxiaoge");
		Button sureButon = (Button) this.daxiaoPanel
				.findViewById(R.id.btn_sure);
		Button clearButton = (Button) this.daxiaoPanel
				.findViewById(R.id.btn_clear);
		sureButon.setOnClickListener(this.daxiaoConfirmListener);
		clearButton.setOnClickListener(this.daxiaoResetListener);

		// A tap outside closes the dialog without saving; only the confirm button writes to
		// current.
		this.daxiaoDialog.setCanceledOnTouchOutside(true);
		// The window is configured after show, then the custom panel replaces the dialog's
		// content, at full width, 350 dp high, at the bottom, on a transparent background.
		this.daxiaoDialog.show();
		Window window = this.daxiaoDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = (int) (DisplayUtils.dpToPx(ActSuoshui.this, 350f));

		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		window.setContentView(this.daxiaoPanel);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * Opens the digit-pair dialog. It is available for all four types, since every rule chain ends
	 * with matchesPairRules.
	 */
	protected void showDuishuFilter() {
		if (this.duishuDialog != null) {
			this.duishuDialog.cancel();
		}
		this.duishuDialog = new AlertDialog.Builder(this).create();
		this.duishuPanel = this.inflater.inflate(
				R.layout.suoshui_dlg_filter_duishu, null);
		// The two-pair option appears only when subtype1 is above 3, which for values 2 to 4 means
		// the four-digit modes.
		if ("DING".equals(this.current.type)
				|| "DAO".equals(this.current.type)) {
			if (this.current.subtype1 > 3) {
				this.duishuPanel.findViewById(
						R.id.suoshui_filter_duishu_shuangduishu)
						.setVisibility(View.VISIBLE);
			} else {
				this.duishuPanel.findViewById(
						R.id.suoshui_filter_duishu_shuangduishu)
						.setVisibility(View.GONE);
			}
		}
		if ("XIAN".equals(this.current.type)) {
			if (this.current.subtype1 > 3) {
				this.duishuPanel.findViewById(
						R.id.suoshui_filter_duishu_shuangduishu)
						.setVisibility(View.VISIBLE);
			} else {
				this.duishuPanel.findViewById(
						R.id.suoshui_filter_duishu_shuangduishu)
						.setVisibility(View.GONE);
			}
		}
		// HE candidates always have four digits, so the two-pair row is always shown.
		if ("HE".equals(this.current.type)) {
			this.duishuPanel.findViewById(
					R.id.suoshui_filter_duishu_shuangduishu).setVisibility(
					View.VISIBLE);
		}
		setupRadioGroup((RadioGroup) this.duishuPanel
				.findViewById(R.id.option_duishu_05));
		setupRadioGroup((RadioGroup) this.duishuPanel
				.findViewById(R.id.option_duishu_16));
		setupRadioGroup((RadioGroup) this.duishuPanel
				.findViewById(R.id.option_duishu_27));
		setupRadioGroup((RadioGroup) this.duishuPanel
				.findViewById(R.id.option_duishu_38));
		setupRadioGroup((RadioGroup) this.duishuPanel
				.findViewById(R.id.option_duishu_49));
		setupRadioGroup((RadioGroup) this.duishuPanel
				.findViewById(R.id.option_duishu_shuangduishu));

		applyRadioSelectionThree(
				(RadioGroup) this.duishuPanel
						.findViewById(R.id.option_duishu_05), this.current.duishuCounts,
				"duishu05");
		applyRadioSelectionThree(
				(RadioGroup) this.duishuPanel
						.findViewById(R.id.option_duishu_16), this.current.duishuCounts,
				"duishu16");
		applyRadioSelectionThree(
				(RadioGroup) this.duishuPanel
						.findViewById(R.id.option_duishu_27), this.current.duishuCounts,
				"duishu27");
		applyRadioSelectionThree(
				(RadioGroup) this.duishuPanel
						.findViewById(R.id.option_duishu_38), this.current.duishuCounts,
				"duishu38");
		applyRadioSelectionThree(
				(RadioGroup) this.duishuPanel
						.findViewById(R.id.option_duishu_49), this.current.duishuCounts,
				"duishu49");
		applyRadioSelectionThree(
				(RadioGroup) this.duishuPanel
						.findViewById(R.id.option_duishu_shuangduishu),
				this.current.duishuCounts, "duishushuangduishu");
		Button sureButon = (Button) this.duishuPanel
				.findViewById(R.id.btn_sure);
		Button clearButton = (Button) this.duishuPanel
				.findViewById(R.id.btn_clear);
		sureButon.setOnClickListener(this.duishuConfirmListener);
		clearButton.setOnClickListener(this.duishuResetListener);
		this.duishuDialog.setCanceledOnTouchOutside(true);
		this.duishuDialog.show();

		Window window = this.duishuDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = (int) (DisplayUtils.dpToPx(ActSuoshui.this, 350f));

		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(this.duishuPanel);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * Opens the parity dialog; it returns at once for XIAN, whose rule chain skips parity.
	 */
	protected void showJiouFilter() {
		if ("XIAN".equals(this.current.type))
			return;
		if (this.jiouDialog != null) {
			this.jiouDialog.cancel();
		}
		this.jiouDialog = new AlertDialog.Builder(this).create();
		// jiouPanel holds the content view of the jiou dialog.
		this.jiouPanel = this.inflater.inflate(
				R.layout.suoshui_dlg_filter_jiou, null);

		if ("DING".equals(this.current.type)
				|| "DAO".equals(this.current.type)) {
			// Rows follow the mask bits 8, 4, 2 and 1 for qian, bai, shi and ge, as in
			// showDaxiaoFilter.
			if ((this.current.subtype2 & 8) > 0) {
				this.jiouPanel.findViewById(R.id.suoshui_filter_jiou_qian)
						.setVisibility(View.VISIBLE);
			} else {
				this.jiouPanel.findViewById(R.id.suoshui_filter_jiou_qian)
						.setVisibility(View.GONE);
			}
			if ((this.current.subtype2 & 4) > 0) {
				this.jiouPanel.findViewById(R.id.suoshui_filter_jiou_bai)
						.setVisibility(View.VISIBLE);
			} else {
				this.jiouPanel.findViewById(R.id.suoshui_filter_jiou_bai)
						.setVisibility(View.GONE);
			}
			if ((this.current.subtype2 & 2) > 0) {
				this.jiouPanel.findViewById(R.id.suoshui_filter_jiou_shi)
						.setVisibility(View.VISIBLE);
			} else {
				this.jiouPanel.findViewById(R.id.suoshui_filter_jiou_shi)
						.setVisibility(View.GONE);
			}
			if ((this.current.subtype2 & 1) > 0) {
				this.jiouPanel.findViewById(R.id.suoshui_filter_jiou_ge)
						.setVisibility(View.VISIBLE);
			} else {
				this.jiouPanel.findViewById(R.id.suoshui_filter_jiou_ge)
						.setVisibility(View.GONE);
			}
		}
		if ("HE".equals(this.current.type)) {
			this.jiouPanel.findViewById(R.id.suoshui_filter_jiou_qian)
					.setVisibility(View.VISIBLE);
			this.jiouPanel.findViewById(R.id.suoshui_filter_jiou_bai)
					.setVisibility(View.VISIBLE);
			this.jiouPanel.findViewById(R.id.suoshui_filter_jiou_shi)
					.setVisibility(View.VISIBLE);
			this.jiouPanel.findViewById(R.id.suoshui_filter_jiou_ge)
					.setVisibility(View.VISIBLE);
		}

		setupRadioGroup((RadioGroup) this.jiouPanel
				.findViewById(R.id.qian_option_jiou));
		setupRadioGroup((RadioGroup) this.jiouPanel
				.findViewById(R.id.bai_option_jiou));
		setupRadioGroup((RadioGroup) this.jiouPanel
				.findViewById(R.id.shi_option_jiou));
		setupRadioGroup((RadioGroup) this.jiouPanel
				.findViewById(R.id.ge_option_jiou));

		applyRadioSelectionFour(
				(RadioGroup) this.jiouPanel.findViewById(R.id.qian_option_jiou),
				this.current.jiouCounts, "jiouqian");
		applyRadioSelectionFour(
				(RadioGroup) this.jiouPanel.findViewById(R.id.bai_option_jiou),
				this.current.jiouCounts, "jioubai");
		applyRadioSelectionFour(
				(RadioGroup) this.jiouPanel.findViewById(R.id.shi_option_jiou),
				this.current.jiouCounts, "jioushi");
		applyRadioSelectionFour(
				(RadioGroup) this.jiouPanel.findViewById(R.id.ge_option_jiou),
				this.current.jiouCounts, "jiouge");
		Button sureButon = (Button) this.jiouPanel.findViewById(R.id.btn_sure);
		Button clearButton = (Button) this.jiouPanel
				.findViewById(R.id.btn_clear);
		sureButon.setOnClickListener(this.jiouConfirmListener);
		clearButton.setOnClickListener(this.jiouResetListener);
		this.jiouDialog.setCanceledOnTouchOutside(true);
		this.jiouDialog.show();
		Window window = this.jiouDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = (int) (DisplayUtils.dpToPx(ActSuoshui.this, 350f));

		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		window.setContentView(this.jiouPanel);
		window.setBackgroundDrawableResource(android.R.color.transparent);

	}

	/**
	 * Opens the repeated-digit dialog, showing only the options the current number of positions
	 * can reach.
	 */
	protected void showChongshuFilter() {
		if (this.chongshuDialog != null) {
			this.chongshuDialog.cancel();
		}
		this.chongshuDialog = new AlertDialog.Builder(this).create();
		this.chongPanel = this.inflater.inflate(
				R.layout.suoshui_dlg_filter_chongshu, null);
		if ("DING".equals(this.current.type)
				|| "XIAN".equals(this.current.type)
				|| "DAO".equals(this.current.type)) {
			// Four of a kind and two pairs need four digits, so those rows appear only when
			// subtype1 is above 3.
			if (this.current.subtype1 > 3) {
				this.chongPanel.findViewById(R.id.suoshui_filter_quchong_sichong)
						.setVisibility(View.VISIBLE);
				this.chongPanel.findViewById(R.id.suoshui_filter_quchong_shuangshuangchong)
				.setVisibility(View.VISIBLE);
			} else {
				this.chongPanel.findViewById(R.id.suoshui_filter_quchong_sichong)
						.setVisibility(View.GONE);
				this.chongPanel.findViewById(R.id.suoshui_filter_quchong_shuangshuangchong)
				.setVisibility(View.GONE);
			}
			// A triple needs at least three digits, so that row appears when subtype1 is above 2.
			if (this.current.subtype1 > 2) {
				this.chongPanel.findViewById(R.id.suoshui_filter_quchong_sanchong)
						.setVisibility(View.VISIBLE);
			} else {
				this.chongPanel.findViewById(R.id.suoshui_filter_quchong_sanchong)
						.setVisibility(View.GONE);
			}
		}
		// HE always shows every row, since its candidates always use four digits.
		if ("HE".equals(this.current.type)) {
			this.chongPanel.findViewById(R.id.suoshui_filter_quchong_shuangchong)
					.setVisibility(View.VISIBLE);
			this.chongPanel.findViewById(R.id.suoshui_filter_quchong_shuangshuangchong)
			.setVisibility(View.VISIBLE);
			this.chongPanel.findViewById(R.id.suoshui_filter_quchong_sanchong)
					.setVisibility(View.VISIBLE);
			this.chongPanel.findViewById(R.id.suoshui_filter_quchong_sichong)
					.setVisibility(View.VISIBLE);
		}
		setupRadioGroup((RadioGroup) this.chongPanel
				.findViewById(R.id.option_shuangchong));
		setupRadioGroup((RadioGroup) this.chongPanel
				.findViewById(R.id.option_shuangshuangchong));
		setupRadioGroup((RadioGroup) this.chongPanel
				.findViewById(R.id.option_sanchong));
		setupRadioGroup((RadioGroup) this.chongPanel
				.findViewById(R.id.option_sichong));

		applyRadioSelectionOne(
				(RadioGroup) this.chongPanel
						.findViewById(R.id.option_shuangchong), this.current.filterChongshu,
				"shuangchong");
		applyRadioSelectionOne(
				(RadioGroup) this.chongPanel
						.findViewById(R.id.option_shuangshuangchong),
				this.current.filterChongshu, "shuangshuangchong");
		applyRadioSelectionOne((RadioGroup) this.chongPanel
				.findViewById(R.id.option_sanchong), this.current.filterChongshu, "sanchong");
		applyRadioSelectionOne(
				(RadioGroup) this.chongPanel
						.findViewById(R.id.option_sichong), this.current.filterChongshu,
				"sichong");
		Button sureButon = (Button) this.chongPanel.findViewById(R.id.btn_sure);
		Button clearButton = (Button) this.chongPanel
				.findViewById(R.id.btn_clear);
		sureButon.setOnClickListener(this.chongConfirmListener);
		clearButton.setOnClickListener(this.chongResetListener);
		this.chongshuDialog.setCanceledOnTouchOutside(true);
		this.chongshuDialog.show();
		Window window = this.chongshuDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = (int) (DisplayUtils.dpToPx(ActSuoshui.this, 350f));

		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		window.setContentView(this.chongPanel);
		window.setBackgroundDrawableResource(android.R.color.transparent);

	}

	/**
	 * Opens the consecutive-run dialog with rows limited by the number of positions.
	 */
	protected void showXiongdiFilter() {
		if (this.xiongdiDialog != null) {
			this.xiongdiDialog.cancel();
		}
		this.xiongdiDialog = new AlertDialog.Builder(this).create();
		// xiongdiPanel holds the content view of the xiongdi dialog.
		this.xiongdiPanel = this.inflater.inflate(
				R.layout.suoshui_dlg_filter_xiongdi, null);
		if ("DING".equals(this.current.type)
				|| "DAO".equals(this.current.type)
				|| "XIAN".equals(this.current.type)) {
			// A run of four needs subtype1 above 3 and a run of three needs subtype1 above 2; the
			// run-of-two row is not toggled here.
			if (this.current.subtype1 > 3) {
				this.xiongdiPanel.findViewById(R.id.suoshui_filter_xiongdi_si)
						.setVisibility(View.VISIBLE);
			} else {
				this.xiongdiPanel.findViewById(R.id.suoshui_filter_xiongdi_si)
						.setVisibility(View.GONE);
			}
			if (this.current.subtype1 > 2) {
				this.xiongdiPanel.findViewById(R.id.suoshui_filter_xiongdi_san)
						.setVisibility(View.VISIBLE);
			} else {
				this.xiongdiPanel.findViewById(R.id.suoshui_filter_xiongdi_san)
						.setVisibility(View.GONE);
			}
		}
		if ("HE".equals(this.current.type)) {
			this.xiongdiPanel.findViewById(R.id.suoshui_filter_xiongdi_si)
					.setVisibility(View.VISIBLE);
			this.xiongdiPanel.findViewById(R.id.suoshui_filter_xiongdi_san)
					.setVisibility(View.VISIBLE);
		}
		setupRadioGroup((RadioGroup) this.xiongdiPanel
				.findViewById(R.id.option_xiongdi_2));
		setupRadioGroup((RadioGroup) this.xiongdiPanel
				.findViewById(R.id.option_xiongdi_3));
		setupRadioGroup((RadioGroup) this.xiongdiPanel
				.findViewById(R.id.option_xiongdi_4));

		applyRadioSelectionFive(
				(RadioGroup) this.xiongdiPanel
						.findViewById(R.id.option_xiongdi_2), this.current.xiongdiCounts,
				"xiongdi2");
		applyRadioSelectionFive(
				(RadioGroup) this.xiongdiPanel
						.findViewById(R.id.option_xiongdi_3), this.current.xiongdiCounts,
				"xiongdi3");
		applyRadioSelectionFive(
				(RadioGroup) this.xiongdiPanel
						.findViewById(R.id.option_xiongdi_4), this.current.xiongdiCounts,
				"xiongdi4");
		Button sureButon = (Button) this.xiongdiPanel.findViewById(R.id.btn_sure);
		Button clearButton = (Button) this.xiongdiPanel
				.findViewById(R.id.btn_clear);
		sureButon.setOnClickListener(this.xiongdiConfirmListener);
		clearButton.setOnClickListener(this.xiongdiResetListener);
		this.xiongdiDialog.setCanceledOnTouchOutside(true);
		this.xiongdiDialog.show();
		Window window = this.xiongdiDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = (int) (DisplayUtils.dpToPx(ActSuoshui.this, 350f));

		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		window.setContentView(this.xiongdiPanel);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

    /**
     * Tab popup for DAO strategies. Its two lists hold two- and three-position masks, and the
     * four-position button picks DAO 4/15 directly. Each pick replaces current through
     * getOrCreateItem and posts message 2.
     */
    class DingSubPage extends BasePopup {
        private ArrayList<BetOption> erdingItems;

        private ArrayList<BetOption> sandingItems;

        private OptionAdapter erdingAdapter;

        private OptionAdapter sandingAdapter;

        private ListView listView;

        /**
         * Two-position DAO options. kind is the position mask, for example 9 for "A X X D", and it
         * becomes subtype2.
         */
        private ArrayList<BetOption> buildErdingItems() {
            ArrayList<BetOption> items = new ArrayList<>();

            BetOption a1b2 = new BetOption();
            a1b2.type = "DAO";
            a1b2.count = 2;
            a1b2.kind = 9;
            a1b2.first = "全倒 二定 头尾";
            a1b2.display = "A X X D";
            items.add(a1b2);

            BetOption a1b3 = new BetOption();
            a1b3.type = "DAO";
            a1b3.count = 2;
            a1b3.kind = 6;
            a1b3.first = "全倒 二定 中肚";
            a1b3.display = "X B C X";
            items.add(a1b3);

            BetOption a1c2 = new BetOption();
            a1c2.type = "DAO";
            a1c2.count = 2;
            a1c2.kind = 12;
            a1c2.first = "全倒 二定 ABXX";
            a1c2.display = "A B X X";
            items.add(a1c2);

            BetOption b1c2 = new BetOption();
            b1c2.type = "DAO";
            b1c2.count = 2;
            b1c2.kind = 10;
            b1c2.first = "全倒 二定 AXCX";
            b1c2.display = "A X C X";
            items.add(b1c2);

            BetOption b1b2 = new BetOption();
            b1b2.type = "DAO";
            b1b2.count = 2;
            b1b2.kind = 5;
            b1b2.first = "全倒 二定 XBXD";
            b1b2.display = "X B X D";
            items.add(b1b2);

            BetOption c1c2 = new BetOption();
            c1c2.type = "DAO";
            c1c2.count = 2;
            c1c2.kind = 3;
            c1c2.first = "全倒 二定 XXCD";
            c1c2.display = "X X C D";
            items.add(c1c2);

            return items;
        }

        /**
         * Three-position DAO options, with masks 14, 13, 11 and 7.
         */
        private ArrayList<BetOption> buildSandingItems() {
            ArrayList<BetOption> items = new ArrayList<>();

// 三定选项
            BetOption ab_c1d1 = new BetOption();
            ab_c1d1.type = "DAO";
            ab_c1d1.count = 3;
            ab_c1d1.kind = 14;
            ab_c1d1.first = "全倒 三定 ABCX";
            ab_c1d1.display = "A B C X";
            items.add(ab_c1d1);

            BetOption ab_d1 = new BetOption();
            ab_d1.type = "DAO";
            ab_d1.count = 3;
            ab_d1.kind = 13;
            ab_d1.first = "全倒 三定 ABXD";
            ab_d1.display = "A B X D";
            items.add(ab_d1);

            BetOption a_cd = new BetOption();
            a_cd.type = "DAO";
            a_cd.count = 3;
            a_cd.kind = 11;
            a_cd.first = "全倒 三定 AXCD";
            a_cd.display = "A X C D";
            items.add(a_cd);

            BetOption bcd = new BetOption();
            bcd.type = "DAO";
            bcd.count = 3;
            bcd.kind = 7;
            bcd.first = "全倒 三定 XBCD";
            bcd.display = "X B C D";
            items.add(bcd);

            return items;
        }

        /**
         * Lists BetOption rows and highlights the one that matches current's type, subtype1 and
         * subtype2.
         */
        class OptionAdapter extends BaseAdapter {
            private ArrayList<BetOption> items;

            OptionAdapter(ArrayList<BetOption> items) {
                this.items = items;
            }

            @Override
            public int getCount() {
                return items == null ? 0 : items.size();
            }

            @Override
            public BetOption getItem(int position) {
                // An index past the end gives null rather than an exception.
                return items != null && position < items.size() ? items.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, but its text, color, tag and listener are all set
                // again below, so it never points at the item it showed before.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.suoshui_dingwei_item_sec, parent, false);
                }

                BetOption item = items.get(position);
                TextView tv = (TextView) convertView.findViewById(R.id.item);
                tv.setText(item.display);

                // 处理高亮
                if(item.type.equals(current.type) && item.count == current.subtype1  && item.kind == current.subtype2) {
                    tv.setTextColor(mainBaseColor);
                } else {
                    tv.setTextColor(defaultTextColor);
                }

                // The click reads the item from the row's tag rather than from position, so it
                // always uses the item bound last.
                convertView.setTag(item);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BetOption selectedItem = (BetOption) v.getTag();

                        // first becomes desc only when this strategy is created for the first
                        // time; see getOrCreateItem.
                        current = getOrCreateItem(selectedItem.type, selectedItem.count, selectedItem.kind, selectedItem.first);

                        dismiss();

                        uiHandler.sendEmptyMessage(2);
                    }
                });

                return convertView;
            }
        }

        /**
         * The fields must be set before setup, because BasePopup.setup inflates layoutRes using
         * context.
         */
        public DingSubPage(Context c, int layoutId, View anchor) {
            super();
            this.context = c;
            this.layoutRes = layoutId;
            this.anchor = anchor;
            setup();
        }

        /**
         * 初始化子页
         * 如果有需要初始化、配置的，在此处进行操作
         */
        @Override
        public void setup() {
            super.setup();
            // The "tag" view closes the popup without changing the strategy.
            contentView.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // 获取ListView
            listView = (ListView) contentView.findViewById(R.id.lv);

            // 准备数据
            erdingItems = buildErdingItems();
            sandingItems = buildSandingItems();

            // 创建适配器
            erdingAdapter = new OptionAdapter(erdingItems);
            sandingAdapter = new OptionAdapter(sandingItems);

            // 二定、三定、四定 切换
            contentView.findViewById(R.id.ding_erding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView erding_tv = (TextView) contentView.findViewById(R.id.ding_erding_tv);
                    TextView sanding_tv = (TextView) contentView.findViewById(R.id.ding_sanding_tv);
                    TextView siding_tv = (TextView) contentView.findViewById(R.id.ding_siding_tv);

                    erding_tv.setTextColor(mainBaseColor);
                    erding_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next2, 0);
                    sanding_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    sanding_tv.setTextColor(defaultTextColor);
                    siding_tv.setTextColor(defaultTextColor);

                    // The two-position list appears only after this tab is tapped; picking a row
                    // is what switches the strategy.
                    listView.setAdapter(erdingAdapter);
                }
            });

            contentView.findViewById(R.id.ding_sanding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView erding_tv = (TextView) contentView.findViewById(R.id.ding_erding_tv);
                    TextView sanding_tv = (TextView) contentView.findViewById(R.id.ding_sanding_tv);
                    TextView siding_tv = (TextView) contentView.findViewById(R.id.ding_siding_tv);

                    sanding_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next2, 0);
                    erding_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    sanding_tv.setTextColor(mainBaseColor);
                    erding_tv.setTextColor(defaultTextColor);
                    siding_tv.setTextColor(defaultTextColor);

                    listView.setAdapter(sandingAdapter);
                }
            });

            contentView.findViewById(R.id.ding_siding).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView erding_tv = (TextView) contentView.findViewById(R.id.ding_erding_tv);
                    TextView sanding_tv = (TextView) contentView.findViewById(R.id.ding_sanding_tv);
                    TextView siding_tv = (TextView) contentView.findViewById(R.id.ding_siding_tv);

                    erding_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    sanding_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    siding_tv.setTextColor(mainBaseColor);
                    erding_tv.setTextColor(defaultTextColor);
                    sanding_tv.setTextColor(defaultTextColor);

                    // The four-position mode has no list, so the tap itself switches current and
                    // closes the popup.
                    listView.setAdapter(null);
                    current = getOrCreateItem("DAO", 4, 15, "全倒 四定");

                    dismiss();

                    uiHandler.sendEmptyMessage(2);
                }
            });

            // 检查当前状态
            if ("DING".equals(current.type)) {
                int count = current.subtype1;
                if (2 == count) {
                    ((TextView) contentView.findViewById(R.id.ding_erding_tv)).setTextColor(mainBaseColor);
                    listView.setAdapter(erdingAdapter);
                } else if (3 == count) {
                    ((TextView) contentView.findViewById(R.id.ding_sanding_tv)).setTextColor(mainBaseColor);
                    listView.setAdapter(sandingAdapter);
                } else if (4 == count) {
                    ((TextView) contentView.findViewById(R.id.ding_siding_tv)).setTextColor(mainBaseColor);
                }
            }
        }
    }

    // 选项类
    class BetOption {
        /**
         * type, count and kind are passed to getOrCreateItem as the strategy's type, subtype1 and
         * subtype2, and first becomes its desc.
         */
        String type;  // 类型，如 "DAO"

        int count = 0;    // 选择数量

        int kind = 0;  // 定位的位掩码

        String first; // 选项名称

        String display; // 列表项文本
    }

    /**
     * Tab popup for HE strategies with two-, three- and four-digit sums; each entry uses subtype2
     * 0 and switches current at once.
     */
    class HeSubPage extends BasePopup {
        public HeSubPage(Context c, int layoutId, View anchor) {
            super();
            this.context = c;
            this.layoutRes = layoutId;
            this.anchor = anchor;
            setup();
        }

        /**
         * 初始化子页
         * 如果有需要初始化、配置的，在此处进行操作
         */
        @Override
        public void setup() {
            super.setup();
            contentView.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            contentView.findViewById(R.id.he_ershuhe_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView ershuhe_tv = (TextView) contentView.findViewById(R.id.he_ershuhe_tv);
                    TextView sanshuhe_tv = (TextView) contentView.findViewById(R.id.he_sanshuhe_tv);
                    TextView sishuhe_tv = (TextView) contentView.findViewById(R.id.he_sishuhe_tv);

                    ershuhe_tv.setTextColor(mainBaseColor);
                    sanshuhe_tv.setTextColor(defaultTextColor);
                    sishuhe_tv.setTextColor(defaultTextColor);

                    // Picking a width switches to that HE strategy, reusing any digits already
                    // picked for it, then message 2 redraws.
                    current = getOrCreateItem("HE", 2, 0, "二数合");
                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });
            contentView.findViewById(R.id.he_sanshuhe_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView ershuhe_tv = (TextView) contentView.findViewById(R.id.he_ershuhe_tv);
                    TextView sanshuhe_tv = (TextView) contentView.findViewById(R.id.he_sanshuhe_tv);
                    TextView sishuhe_tv = (TextView) contentView.findViewById(R.id.he_sishuhe_tv);

                    sanshuhe_tv.setTextColor(mainBaseColor);
                    ershuhe_tv.setTextColor(defaultTextColor);
                    sishuhe_tv.setTextColor(defaultTextColor);

                    current = getOrCreateItem("HE", 3, 0, "三数合");
                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });
            contentView.findViewById(R.id.he_sishuhe_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView ershuhe_tv = (TextView) contentView.findViewById(R.id.he_ershuhe_tv);
                    TextView sanshuhe_tv = (TextView) contentView.findViewById(R.id.he_sanshuhe_tv);
                    TextView sishuhe_tv = (TextView) contentView.findViewById(R.id.he_sishuhe_tv);

                    sishuhe_tv.setTextColor(mainBaseColor);
                    ershuhe_tv.setTextColor(defaultTextColor);
                    sanshuhe_tv.setTextColor(defaultTextColor);

                    current =  getOrCreateItem("HE", 4, 0, "四数合");

                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });

            // When the popup is built, the entry matching the HE strategy in use is highlighted.
            if ("HE".equals(current.type)) {
                int count = current.subtype1;
                if (2 == count) {
                    ((TextView) contentView.findViewById(R.id.he_ershuhe_tv)).setTextColor(mainBaseColor);
                } else if (3 == count) {
                    ((TextView) contentView.findViewById(R.id.he_sanshuhe_tv)).setTextColor(mainBaseColor);
                } else if (4 == count) {
                    ((TextView) contentView.findViewById(R.id.he_sishuhe_tv)).setTextColor(mainBaseColor);
                }
            }
        }
    }

    /**
     * Tab popup for XIAN strategies of two, three or four digits, with subtype2 0.
     */
    class XianSubPage extends BasePopup {
        public XianSubPage(Context c, int layoutId, View anchor) {
            super();
            this.context = c;
            this.layoutRes = layoutId;
            this.anchor = anchor;
            setup();
        }

        /**
         * 初始化子页
         * 如果有需要初始化、配置的，在此处进行操作
         */
        @Override
        public void setup() {
            super.setup();
            contentView.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            contentView.findViewById(R.id.zixian_erzixian_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView erzixian_tv = (TextView) contentView.findViewById(R.id.zixian_erzixian_tv);
                    TextView sanzixian_tv = (TextView) contentView.findViewById(R.id.zixian_sanzixian_tv);
                    TextView sizixian_tv = (TextView) contentView.findViewById(R.id.zixian_sizixian_tv);

                    erzixian_tv.setTextColor(mainBaseColor);
                    sanzixian_tv.setTextColor(defaultTextColor);
                    sizixian_tv.setTextColor(defaultTextColor);

                    // Switches to the two-digit XIAN strategy stored in beanMap, or creates it,
                    // and asks the handler to show it.
                    current =  getOrCreateItem("XIAN", 2, 0, "二字现");
                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });
            contentView.findViewById(R.id.zixian_sanzixian_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView erzixian_tv = (TextView) contentView.findViewById(R.id.zixian_erzixian_tv);
                    TextView sanzixian_tv = (TextView) contentView.findViewById(R.id.zixian_sanzixian_tv);
                    TextView sizixian_tv = (TextView) contentView.findViewById(R.id.zixian_sizixian_tv);

                    sanzixian_tv.setTextColor(mainBaseColor);
                    erzixian_tv.setTextColor(defaultTextColor);
                    sizixian_tv.setTextColor(defaultTextColor);

                    current =  getOrCreateItem("XIAN", 3, 0, "三字现");
                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });
            contentView.findViewById(R.id.zixian_sizixian_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView erzixian_tv = (TextView) contentView.findViewById(R.id.zixian_erzixian_tv);
                    TextView sanzixian_tv = (TextView) contentView.findViewById(R.id.zixian_sanzixian_tv);
                    TextView sizixian_tv = (TextView) contentView.findViewById(R.id.zixian_sizixian_tv);

                    sizixian_tv.setTextColor(mainBaseColor);
                    erzixian_tv.setTextColor(defaultTextColor);
                    sanzixian_tv.setTextColor(defaultTextColor);

                    current =  getOrCreateItem("XIAN", 4, 0, "四字现");
                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });

            // When the popup is built, the entry matching the XIAN strategy in use is highlighted.
            if ("XIAN".equals(current.type)) {
                int count = current.subtype1;
                if (2 == count) {
                    ((TextView) contentView.findViewById(R.id.zixian_erzixian_tv)).setTextColor(mainBaseColor);
                } else if (3 == count) {
                    ((TextView) contentView.findViewById(R.id.zixian_sanzixian_tv)).setTextColor(mainBaseColor);
                } else if (4 == count) {
                    ((TextView) contentView.findViewById(R.id.zixian_sizixian_tv)).setTextColor(mainBaseColor);
                }
            }
        }
    }

    /**
     * Tab popup for DING strategies: lists of two- and three-position masks, plus a direct pick of
     * DING 4/15. Each choice replaces current and posts message 2.
     */
    class PositionPopup extends BasePopup {
        private ListView listView;

        private ArrayList<BetOption> erdingItems, sanDingItems;

        private OptionAdapter erdingAdapter, sanDingAdapter;

        /**
         * The fields are set before setup, which inflates layoutRes with context.
         */
        public PositionPopup(Context context, int layoutResID, View anchor) {
            this.context = context;
            this.layoutRes = layoutResID;
            this.anchor = anchor;
            setup();
        }

        /**
         * Two-position DING options, using the same masks as the DAO lists in DingSubPage.
         */
        private ArrayList<BetOption> buildErdingItems() {

            ArrayList<BetOption> result = new ArrayList<>();

            BetOption betOption1 = new BetOption();
            betOption1.type = "DING";
            betOption1.count = 2;
            betOption1.kind = 9;
            betOption1.first = "二定 头尾";
            betOption1.display = "A X X D";
            result.add(betOption1);

            BetOption betOption2 = new BetOption();
            betOption2.type = "DING";
            betOption2.count = 2;
            betOption2.kind = 6;
            betOption2.first = "二定 中肚";
            betOption2.display = "X B C X";
            result.add(betOption2);

            BetOption betOption3 = new BetOption();
            betOption3.type = "DING";
            betOption3.count = 2;
            betOption3.kind = 12;
            betOption3.first = "二定 ABXX";
            betOption3.display = "A B X X";
            result.add(betOption3);

            BetOption betOption4 = new BetOption();
            betOption4.type = "DING";
            betOption4.count = 2;
            betOption4.kind = 10;
            betOption4.first = "二定 AXCX";
            betOption4.display = "A X C X";
            result.add(betOption4);

            BetOption betOption5 = new BetOption();
            betOption5.type = "DING";
            betOption5.count = 2;
            betOption5.kind = 5;
            betOption5.first = "二定 XBXD";
            betOption5.display = "X B X D";
            result.add(betOption5);

            BetOption betOption6 = new BetOption();
            betOption6.type = "DING";
            betOption6.count = 2;
            betOption6.kind = 3;
            betOption6.first = "二定 XXCD";
            betOption6.display = "X X C D";
            result.add(betOption6);

            return result;
        }

        /**
         * Three-position DING options, with masks 14, 13, 11 and 7.
         */
        private ArrayList<BetOption> buildSanDingItems() {

            ArrayList<BetOption> result = new ArrayList<>();

            BetOption betOption1 = new BetOption();
            betOption1.type = "DING";
            betOption1.count = 3;
            betOption1.kind = 14;
            betOption1.first = "三定 ABCX";
            betOption1.display = "A B C X";
            result.add(betOption1);

            BetOption betOption2 = new BetOption();
            betOption2.type = "DING";
            betOption2.count = 3;
            betOption2.kind = 13;
            betOption2.first = "三定 ABXD";
            betOption2.display = "A B X D";
            result.add(betOption2);

            BetOption betOption3 = new BetOption();
            betOption3.type = "DING";
            betOption3.count = 3;
            betOption3.kind = 11;
            betOption3.first = "三定 AXCD";
            betOption3.display = "A X C D";
            result.add(betOption3);

            BetOption betOption4 = new BetOption();
            betOption4.type = "DING";
            betOption4.count = 3;
            betOption4.kind = 7;
            betOption4.first = "三定 XBCD";
            betOption4.display = "X B C D";
            result.add(betOption4);

            return result;
        }

        /**
         * Wires the close view, the three count tabs and the list, then highlights the tab for the
         * DING strategy in use.
         */
        @Override
        public void setup() {
            super.setup();
            listView = (ListView) contentView.findViewById(R.id.lv);
            erdingItems = buildErdingItems();
            sanDingItems = buildSanDingItems();

            erdingAdapter = new OptionAdapter(erdingItems);
            sanDingAdapter = new OptionAdapter(sanDingItems);


            contentView.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }

            });
            contentView.findViewById(R.id.ding_erding).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView tv2 = (TextView) contentView.findViewById(R.id.ding_erding_tv);
                    TextView tv3 = (TextView) contentView.findViewById(R.id.ding_sanding_tv);
                    TextView tv4 = (TextView) contentView.findViewById(R.id.ding_siding_tv);

                    tv2.setTextColor(mainBaseColor);
                    tv2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next2, 0);
                    tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    tv3.setTextColor(defaultTextColor);
                    tv4.setTextColor(defaultTextColor);
                    listView.setAdapter(erdingAdapter);

                }

            });

            contentView.findViewById(R.id.ding_sanding).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView tv2 = (TextView) contentView.findViewById(R.id.ding_erding_tv);
                    TextView tv3 = (TextView) contentView.findViewById(R.id.ding_sanding_tv);
                    TextView tv4 = (TextView) contentView.findViewById(R.id.ding_siding_tv);

                    tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next2, 0);
                    tv2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    tv3.setTextColor(mainBaseColor);
                    tv2.setTextColor(defaultTextColor);
                    tv4.setTextColor(defaultTextColor);
                    listView.setAdapter(sanDingAdapter);

                }
            });

            contentView.findViewById(R.id.ding_siding).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TextView tv2 = (TextView) contentView.findViewById(R.id.ding_erding_tv);
                    TextView tv3 = (TextView) contentView.findViewById(R.id.ding_sanding_tv);
                    TextView tv4 = (TextView) contentView.findViewById(R.id.ding_siding_tv);

                    tv2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next, 0);
                    tv4.setTextColor(mainBaseColor);
                    tv2.setTextColor(defaultTextColor);
                    tv3.setTextColor(defaultTextColor);
                    listView.setAdapter(null);

                    // The four-position mode has no list; the tap switches current to DING 4/15
                    // and closes the popup.
                    current = getOrCreateItem("DING", 4, 15, "四定");

                    dismiss();
                    uiHandler.sendEmptyMessage(2);
                }
            });


            // A DING strategy with two or three positions opens with its list already loaded.
            if ("DING".equals(current.type)) {
                int subtype1 = current.subtype1;
                if (2 == subtype1) {
                    ((TextView) this.contentView.findViewById(R.id.ding_erding_tv)).setTextColor(mainBaseColor);
                    listView.setAdapter(erdingAdapter);
                } else if (3 == subtype1) {
                    ((TextView) this.contentView.findViewById(R.id.ding_sanding_tv)).setTextColor(mainBaseColor);
                    listView.setAdapter(sanDingAdapter);
                } else if (4 == subtype1) {
                    ((TextView) this.contentView.findViewById(R.id.ding_siding_tv)).setTextColor(mainBaseColor);
                }
            }

        }

        /**
         * Lists DING options for PositionPopup in the same way as DingSubPage's adapter.
         */
        class OptionAdapter extends BaseAdapter {
            private ArrayList<BetOption> items;

            OptionAdapter(ArrayList<BetOption> items) {
                super();
                this.items = items;
            }

            @Override
            public BetOption getItem(int position) {

                if (items != null && position < items.size()) {
                    return items.get(position);
                }

                return null;
            }

            @Override
            public int getCount() {

                if (items == null) {
                    return 0;
                }

                return items.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.suoshui_dingwei_item_sec, parent, false);
                }
                BetOption betOption = items.get(position);
                TextView tv = (TextView) convertView.findViewById(R.id.item);
                tv.setText(betOption.display);

                // A row is highlighted only when type, count and kind all match current.
                if (betOption.type.equals(current.type)) {
                    if (betOption.count == current.subtype1 && betOption.kind == current.subtype2) {
                        tv.setTextColor(mainBaseColor);
                    } else {
                        tv.setTextColor(defaultTextColor);
                    }
                } else {
                    tv.setTextColor(defaultTextColor);
                }

                // The click handler reads the option from the row's tag, so a reused row acts on
                // its latest item.
                convertView.setTag(betOption);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BetOption betOption2 = (BetOption) v.getTag();

                        current = getOrCreateItem(betOption2.type, betOption2.count, betOption2.kind, betOption2.first);
                        dismiss();
                        uiHandler.sendEmptyMessage(2);
                    }

                });
                return convertView;
            }
        }
    }

    /**
     * Holds the four type panels and keeps the one for current.type attached to the content
     * container.
     */
    class BetPanel {
        ViewGroup container;

        private BasePanel currentPanel;

        private DingPanel dingPanel;

        private XianPanel xianPanel;

        private DaoPanel daoPanel;

        private HePanel hePanel;

        /**
         * All four panels are created at once, and each inflates its view and binds to the current
         * strategy.
         */
        public BetPanel(ViewGroup view) {
            super();
            this.container = view;
            dingPanel = new DingPanel(view);
            xianPanel = new XianPanel(view);
            daoPanel = new DaoPanel(view);
            hePanel = new HePanel(view);
        }

        /**
         * When the type is unchanged, the panel already attached is only refreshed; a new type
         * detaches the old view and attaches the other panel's.
         */
        public void showPanelFor(SuoshuiStrategy s) {
            // currentPanel is null until the first call, so the first call always takes the attach
            // branch.
            if(currentPanel != null && currentPanel.type.equals(s.type)){
                currentPanel.refresh(s);
            }else{
                if ("DING".equals(s.type)) {
                    currentPanel = dingPanel;
                } else if ("XIAN".equals(s.type)) {
                    currentPanel = xianPanel;
                } else if ("DAO".equals(s.type)) {
                    currentPanel = daoPanel;
                } else if ("HE".equals(s.type)) {
                    currentPanel = hePanel;
                }
                // The panel is refreshed before it is attached, so it appears already up to date.
                if (currentPanel != null) {
                    currentPanel.refresh(s);
                    container.removeAllViews();
                    container.addView(currentPanel.rootView);
                }
            }
        }

        /**
         * Refreshes the attached panel with current, the strategy message 71 has just
         * recalculated.
         */
        public void refresh() {
            if (currentPanel != null) {
                currentPanel.refresh(current);
            }
        }

        /**
         * Only the DING panel shows the table values, so gridCache must be loaded before this
         * runs.
         */
        public void applyPositions() {
            dingPanel.setMissCounts(gridCache);
        }
    }

    /**
     * Panel for DAO strategies: one row of digit buttons that add to the quandao list, plus the
     * six filter buttons.
     */
    class DaoPanel extends BasePanel {
        View posA;

        protected LayoutInflater inflater;

        /**
         * The constructor binds to the strategy in current at the time BetPanel is built; later
         * calls pass the strategy to show.
         */
        DaoPanel(ViewGroup container) {
            super();
            type = "DAO";
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            initViews(container, current);
        }

        /**
         * Inflates the DAO layout, connects each filter button to its dialog and runs a first
         * refresh.
         */
        private void initViews(ViewGroup container, SuoshuiStrategy s) {
            rootView = inflater.inflate(R.layout.suoshui_dao_content, container, false);

            rootView.findViewById(R.id.suoshui_filter_btn_chongshu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChongshuFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_heshu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    suoshuiService.showFilterDialog(ActSuoshui.this, selectedNums, current, uiHandler);
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_jiou).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showJiouFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_daxiao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDaxiaoFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_xiongdi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showXiongdiFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_duishu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDuishuFilter();
                }
            });
            posA = rootView.findViewById(R.id.pos_A);
            refresh(s);
        }

        /**
         * Tags each digit button with its digit and gives it the shared append listener.
         */
        private void bindDaoNumbers(ArrayList<Integer> selectNumbers,
                                    View view) {

            View[] numberButtons = {
                    view.findViewById(R.id.num0), view.findViewById(R.id.num1), view.findViewById(R.id.num2),
                    view.findViewById(R.id.num3), view.findViewById(R.id.num4), view.findViewById(R.id.num5),
                    view.findViewById(R.id.num6), view.findViewById(R.id.num7), view.findViewById(R.id.num8),
                    view.findViewById(R.id.num9)
            };

            for (int i = 0; i <= 9; i++) {
                numberButtons[i].setTag(i);
                numberButtons[i].setOnClickListener(numClickListener);
            }
        }

        // Appends the tapped digit to the sorted list, at most 10 entries
        private View.OnClickListener numClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Integer index = (Integer) view.getTag();
                // The list may hold at most ten entries, repeats included; taps of 5, 1 and 5
                // leave [1, 5, 5].
                if (current.quandao.size() < 10) {
                    current.quandao.add(index);
                    Collections.sort(current.quandao);
                    uiHandler.sendEmptyMessage(71);
                } else {
                    ToastUtils.showToast(ActSuoshui.this, (R.string.str_dao_num_not_more_than_10));
                }

            }

        };

        /**
         * Runs the shared refresh, then sets the DAO label colors and rebinds the digit buttons.
         */
        @Override
        public void refresh(SuoshuiStrategy s) {
            super.refresh(s);

            // findViewById here is the activity's, so these look up views in the activity's layout
            // rather than in rootView.
            TextView selectedNums1 = (TextView) findViewById(R.id.selected_nums);
            TextView totalCount1 = (TextView) findViewById(R.id.total_count);

            selectedNums1.setTextColor(getResources().getColor(R.color.main_base_v7));
            totalCount1.setTextColor(getResources().getColor(s.count > 0 ? R.color.main_base_v7 : R.color.text_color_level_2));

            // A strategy of another type only updates the shared labels and leaves the digit
            // buttons alone.
            if(!type.equals(s.type)){
                return;
            }else{
                bindDaoNumbers(s.quandao, posA);
            }


        }
    }

    /**
     * Panel for HE strategies: one row of toggling digit buttons for num1, plus the six filter
     * buttons.
     */
    class HePanel extends BasePanel  {
        View posA;

        protected LayoutInflater inflater;

        HePanel(ViewGroup container) {
            super();
            type = "HE";
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            initViews(container, current);
        }

        private void initViews(ViewGroup container, SuoshuiStrategy s) {
            rootView = inflater.inflate(R.layout.suoshui_he_content, container, false);


            rootView.findViewById(R.id.suoshui_filter_btn_chongshu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChongshuFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_heshu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    suoshuiService.showFilterDialog(ActSuoshui.this, selectedNums, current, uiHandler);
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_jiou).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showJiouFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_daxiao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDaxiaoFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_xiongdi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showXiongdiFilter();
                }
            });
            rootView.findViewById(R.id.suoshui_filter_btn_duishu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDuishuFilter();
                }
            });

            posA = rootView.findViewById(R.id.pos_A);

            refresh(s);
        }

        /**
         * Marks each digit button selected when its digit is in the set, then attaches the toggle
         * listener.
         */
        private void bindNumberButtons(View view,
                                       HashSet<Integer> selectNumbers) {

            View[] numberButtons = {
                    view.findViewById(R.id.num0), view.findViewById(R.id.num1), view.findViewById(R.id.num2),
                    view.findViewById(R.id.num3), view.findViewById(R.id.num4), view.findViewById(R.id.num5),
                    view.findViewById(R.id.num6), view.findViewById(R.id.num7), view.findViewById(R.id.num8),
                    view.findViewById(R.id.num9)
            };

            for (int i = 0; i <= 9; i++) {

                // A null set leaves every button unselected.
                if (selectNumbers != null && selectNumbers.contains(i)) {
                    numberButtons[i].setSelected(true);
                } else {
                    numberButtons[i].setSelected(false);
                }
                // The set is stored under a keyed tag and the digit under the plain tag, so the
                // two do not overwrite each other. A click toggles membership in that same set
                // (s.num1) directly.
                numberButtons[i].setTag(R.id.tag_data_first, selectNumbers);
                numberButtons[i].setTag(i);
                numberButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashSet<Integer> numberSet = (HashSet<Integer>) view.getTag(R.id.tag_data_first);
                        Integer index = (Integer) view.getTag();
                        if (numberSet.contains(index)) {
                            numberSet.remove(index);
                            view.setSelected(false);
                        } else {
                            numberSet.add(index);
                            view.setSelected(true);
                        }
                        uiHandler.sendEmptyMessage(71);
                    }
                });
            }
        }

        /**
         * Runs the shared refresh, sets label colors and rebinds the digits to s.num1 when s is an
         * HE strategy.
         */
        @Override
        public void refresh(SuoshuiStrategy s) {
            super.refresh(s);

            TextView selectedNums1 = (TextView) findViewById(R.id.selected_nums);
            TextView totalCount1 = (TextView) findViewById(R.id.total_count);

            selectedNums1.setTextColor(getResources().getColor(R.color.text_color_level_2));
            totalCount1.setTextColor(getResources().getColor(s.count > 0 ? R.color.main_base_v7 : R.color.text_color_level_2));

            // A strategy of another type only updates the shared labels.
            if(!type.equals(s.type)){
                return;
            }else{
                bindNumberButtons(posA, s.num1);
            }


        }
    }

    /**
     * Base class for the tab popups. Subclasses set context, layoutRes and anchor, then call
     * setup. Any dismissal redraws the tab row through refreshButtonHighlights.
     */
    class BasePopup {
        protected Context context;

        protected LayoutInflater inflater;

        protected PopupWindow popupWindow;

        protected View contentView;

        protected View anchor;

        protected int layoutRes;

        /**
         * Closing an already closed or never created window does nothing.
         */
        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        /**
         * Inflates the layout and wraps it in a full-width PopupWindow of content height.
         */
        public void setup() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(layoutRes, null);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popupWindow.setOutsideTouchable(true);
            // The constructor's focusable flag is turned off here, so the window is created
            // focusable and then made non-focusable.
            popupWindow.setFocusable(false);
            // A background drawable is set together with outside touch so that a tap outside the
            // popup closes it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Every dismissal, whether by a tap outside, the close view or a tab, restores the tab
            // styling and clears currentPopup.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    refreshButtonHighlights();

                }
            });

        }

        /**
         * popupWindow exists only once setup has run.
         */
        public boolean isShowing() {
            return popupWindow.isShowing();
        }

        /**
         * Opens the popup just below the anchor with a one-pixel offset; calling it while the
         * popup is open does nothing.
         */
        public void show() {

            if (!popupWindow.isShowing()) {
                popupWindow.showAsDropDown(anchor, 0, 1);

                popupWindow.update();
            }

        }
    }

	/**
	 * Shared base of the four type panels: type names the strategy type the panel serves, and
	 * rootView is its inflated layout.
	 */
	class BasePanel{
		public String type;

		public View rootView;

        /**
         * Marks each filter button selected when its has* flag is set, then writes the
         * picked-digit text and the count line.
         */
        public void refresh(SuoshuiStrategy s){
			TextView view = null;
			
			view = (TextView) rootView.findViewById(R.id.suoshui_filter_btn_chongshu);
			view.setSelected( s.hasFilterChongshu );
			
			view = (TextView) rootView.findViewById(R.id.suoshui_filter_btn_heshu);
			view.setSelected( s.hasFilterHeshu );
			
			TextView jiouView = (TextView) rootView.findViewById(R.id.suoshui_filter_btn_jiou);
			jiouView.setSelected( s.hasFilterJiou );
			
			TextView daxiaoView = (TextView) rootView.findViewById(R.id.suoshui_filter_btn_daxiao);
			daxiaoView.setSelected( s.hasFilterDaxiao );
			
			view = (TextView) rootView.findViewById(R.id.suoshui_filter_btn_xiongdi);
            view.setSelected( s.hasFilterXiongdi );
			
			view = (TextView) rootView.findViewById(R.id.suoshui_filter_btn_duishu);
			view.setSelected(s.hasFilterDuishu);

            // XIAN candidates skip parity and big/small checks, so those two buttons are disabled;
            // other types enable them again.
            if( "XIAN".equals(s.type) ){
            	daxiaoView.setEnabled(false);
            	jiouView.setEnabled(false);
            }else{
				daxiaoView.setEnabled(true);
				jiouView.setEnabled(true);
            }

            // These views are looked up through the activity, not through rootView.
            TextView selectNums = (TextView) findViewById(R.id.selected_nums);
            TextView totalNum   = (TextView) findViewById(R.id.total_count);
            
            // These show selectedNumStr and count as left by the latest buildSummaryText and
            // calculate calls.
            selectNums.setText(s.selectedNumStr);
            totalNum.setText("共 " + s.count + " 组");
            totalNum.setTextColor(getResources().getColor(s.count > 0 ? R.color.main_base_v7 : R.color.text_color_level_2));
		}
	}

	/**
	 * Panel for DING strategies: four position views A to D with digit buttons, a select-all
	 * control and a per-digit value line. Visible positions follow subtype1 and subtype2.
	 */
	class DingPanel extends BasePanel{
		protected LayoutInflater inflater;

		View posAView;

		View posBView;

		View posCView;

		View posDView;

		/**
		 * Inflates the DING layout and binds it to the strategy in current at construction.
		 */
		DingPanel(ViewGroup container){
			super();
			this.type = "DING";
			
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			bindView(container, current);
		}

		/**
		 * Visibility for two-position masks. Each case shows the positions whose bits are set;
		 * mask 9 shows A and D.
		 */
		private void applyModeVisibilityA(SuoshuiStrategy s) {
			switch(s.subtype2){
			case 12:
				posAView.setVisibility(View.VISIBLE);
				posBView.setVisibility(View.VISIBLE);
				posCView.setVisibility(View.GONE);
				posDView.setVisibility(View.GONE);
				break;
			case 6:
				posAView.setVisibility(View.GONE);
				posBView.setVisibility(View.VISIBLE);
				posCView.setVisibility(View.VISIBLE);
				posDView.setVisibility(View.GONE);
				break;
			case 3:
				posAView.setVisibility(View.GONE);
				posBView.setVisibility(View.GONE);
				posCView.setVisibility(View.VISIBLE);
				posDView.setVisibility(View.VISIBLE);
				break;
			case 5:
				posAView.setVisibility(View.GONE);
				posBView.setVisibility(View.VISIBLE);
				posCView.setVisibility(View.GONE);
				posDView.setVisibility(View.VISIBLE);
				break;
			case 9:
				posAView.setVisibility(View.VISIBLE);
				posBView.setVisibility(View.GONE);
				posCView.setVisibility(View.GONE);
				posDView.setVisibility(View.VISIBLE);
				break;
			case 10:
				posAView.setVisibility(View.VISIBLE);
				posBView.setVisibility(View.GONE);
				posCView.setVisibility(View.VISIBLE);
				posDView.setVisibility(View.GONE);
				break;
			}
		}

		/**
		 * Visibility for three-position masks; mask 11 shows A, C and D.
		 */
		private void applyModeVisibilityB(SuoshuiStrategy s) {
			switch(s.subtype2){
			case 14:
				posAView.setVisibility(View.VISIBLE);
				posBView.setVisibility(View.VISIBLE);
				posCView.setVisibility(View.VISIBLE);
				posDView.setVisibility(View.GONE);
				break;
			case 13:
				posAView.setVisibility(View.VISIBLE);
				posBView.setVisibility(View.VISIBLE);
				posCView.setVisibility(View.GONE);
				posDView.setVisibility(View.VISIBLE);
				break;
			case 7:
				posAView.setVisibility(View.GONE);
				posBView.setVisibility(View.VISIBLE);
				posCView.setVisibility(View.VISIBLE);
				posDView.setVisibility(View.VISIBLE);
				break;
			case 11:
				posAView.setVisibility(View.VISIBLE);
				posBView.setVisibility(View.GONE);
				posCView.setVisibility(View.VISIBLE);
				posDView.setVisibility(View.VISIBLE);
				break;
			}
		}

		/**
		 * Four-position mode shows every position.
		 */
		private void showAllPositions(SuoshuiStrategy s) {
			posAView.setVisibility(View.VISIBLE);
	        posBView.setVisibility(View.VISIBLE);
	        posCView.setVisibility(View.VISIBLE);
	        posDView.setVisibility(View.VISIBLE);
		}

		/**
		 * Writes row posIdx of the table into the ten value labels of one position view.
		 */
		private void bindMissCounts(View posView, int[][] missCounts, int posIdx){
	        TextView[] missTViews = new TextView[10];
	        missTViews[0] = (TextView) posView.findViewById(R.id.num_miss_0);
	        missTViews[1] = (TextView) posView.findViewById(R.id.num_miss_1);
	        missTViews[2] = (TextView) posView.findViewById(R.id.num_miss_2);
	        missTViews[3] = (TextView) posView.findViewById(R.id.num_miss_3);
	        missTViews[4] = (TextView) posView.findViewById(R.id.num_miss_4);
	        missTViews[5] = (TextView) posView.findViewById(R.id.num_miss_5);
	        missTViews[6] = (TextView) posView.findViewById(R.id.num_miss_6);
	        missTViews[7] = (TextView) posView.findViewById(R.id.num_miss_7);
	        missTViews[8] = (TextView) posView.findViewById(R.id.num_miss_8);
	        missTViews[9] = (TextView) posView.findViewById(R.id.num_miss_9);
	        
			for(int i=0; i<10; ++i){
				missTViews[i].setText("" + missCounts[posIdx][i]);
				missTViews[i].setTextColor(descTextColor);
			}
		}

		/**
		 * Marks the digit buttons from the set and keeps the select-all indicator in step with it;
		 * each tap edits the set in place and posts message 71.
		 */
		private void bindSelectAll(View container, final HashSet<Integer> numSet) {
			TextView selectAllText = null;
			View selectAllView = container.findViewById(R.id.suoshui_num_select_all);
			// All ten digits picked turns the indicator on; fewer turns it off.
			if( numSet.size() >= 10 ){
				((ImageView)selectAllView.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_1);
				selectAllText = ((TextView)selectAllView.findViewById(R.id.select_all_text));
				selectAllText.setTextColor(getResources().getColor(R.color.suoshui_button_red_text));
			}else{
				((ImageView)selectAllView.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_0);
				selectAllText = ((TextView)selectAllView.findViewById(R.id.select_all_text));
				selectAllText.setTextColor(getResources().getColor(R.color.text_color_level_2));
			}
			
	        final View[] numbers = new View[10];
	        numbers[0] = container.findViewById(R.id.num0);
	        numbers[1] = container.findViewById(R.id.num1);
	        numbers[2] = container.findViewById(R.id.num2);
	        numbers[3] = container.findViewById(R.id.num3);
	        numbers[4] = container.findViewById(R.id.num4);
	        numbers[5] = container.findViewById(R.id.num5);
	        numbers[6] = container.findViewById(R.id.num6);
	        numbers[7] = container.findViewById(R.id.num7);
	        numbers[8] = container.findViewById(R.id.num8);
	        numbers[9] = container.findViewById(R.id.num9);
	        
	        // The set, the digit and the select-all view are stored as tags, so the shared-style
	        // click handler finds all three from the clicked view.
	        for(int i=0; i<=9; ++i){
				View tv = numbers[i];
				tv.setSelected( numSet.contains(i) );
				tv.setTag(R.id.tag_data_first, numSet);
				tv.setTag(Integer.valueOf(i));
				tv.setTag(R.id.tag_data_second, selectAllView);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashSet<Integer> numSet = (HashSet<Integer>) v.getTag(R.id.tag_data_first);
						Integer num = (Integer) v.getTag();
						View partner = (View) v.getTag(R.id.tag_data_second);
						// Removing a digit always turns the indicator off, since the set can no
						// longer hold all ten.
						if( numSet.contains(v.getTag()) ){
							v.setSelected(false);
							numSet.remove(num);
							((ImageView)partner.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_0);
							((TextView)partner.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.text_color_level_2));
						}else{
							v.setSelected(true);
							numSet.add(num);
							// Adding the tenth digit turns the indicator on.
							if( numSet.size() > 9 ){
								((ImageView)partner.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_1);
								((TextView)partner.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.suoshui_button_red_text));
							}
						}
						uiHandler.sendEmptyMessage(71);
					}
				});
	        }
		}

        /**
         * Opens a simple help dialog whose OK button closes it.
         */
        protected void showMissTips() {
 	 		final AlertDialog dlg = new AlertDialog.Builder(ActSuoshui.this).create();
 	 		dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.suoshui_dlg_miss_tips);
			Button okButton = (Button) window.findViewById(R.id.btn_ok);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
        }

        private View.OnClickListener missTipsListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMissTips();
			}
		};

		/**
		 * Inflates the DING layout, labels the four positions, connects the help and filter
		 * buttons, and runs a first refresh.
		 */
		private void bindView(ViewGroup container, SuoshuiStrategy s){
			rootView = inflater.inflate(R.layout.suoshui_ding_content, container, false);
			
			posAView = rootView.findViewById(R.id.pos_A);
			posBView = rootView.findViewById(R.id.pos_B);
			posCView = rootView.findViewById(R.id.pos_C);
			posDView = rootView.findViewById(R.id.pos_D);
			
			((TextView) posAView.findViewById(R.id.num_pos)).setText(R.string.suoshui_num_pos_A);
			((TextView) posBView.findViewById(R.id.num_pos)).setText(R.string.suoshui_num_pos_B);
			((TextView) posCView.findViewById(R.id.num_pos)).setText(R.string.suoshui_num_pos_C);
			((TextView) posDView.findViewById(R.id.num_pos)).setText(R.string.suoshui_num_pos_D);
			
			// Every position's help icon opens the same dialog.
			posAView.findViewById(R.id.suoshui_num_miss_tips).setOnClickListener(missTipsListener);
			posBView.findViewById(R.id.suoshui_num_miss_tips).setOnClickListener(missTipsListener);
			posCView.findViewById(R.id.suoshui_num_miss_tips).setOnClickListener(missTipsListener);
			posDView.findViewById(R.id.suoshui_num_miss_tips).setOnClickListener(missTipsListener);
			
			rootView.findViewById(R.id.suoshui_filter_btn_chongshu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showChongshuFilter();
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_heshu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					suoshuiService.showFilterDialog(ActSuoshui.this, selectedNums, current, uiHandler);
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_jiou).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showJiouFilter();
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_daxiao).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDaxiaoFilter();
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_xiongdi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showXiongdiFilter();
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_duishu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDuishuFilter();
				}
			});
			
			refresh(s);
		}

		/**
		 * Shared refresh first, then label colors, then the four digit rows, visibility and
		 * select-all controls for DING strategies.
		 */
		@Override
		public void refresh(SuoshuiStrategy s){
			super.refresh(s);
			TextView selectNums = (TextView) findViewById(R.id.selected_nums);
            TextView totalNum   = (TextView) findViewById(R.id.total_count);
            selectNums.setTextColor(getResources().getColor(R.color.text_color_level_2));
            totalNum.setTextColor(getResources().getColor(s.count > 0 ? R.color.main_base_v7 : R.color.text_color_level_2));
            
			// A strategy of another type only updates the shared labels.
			if( !this.type.equals(s.type) )
				return;
            
				// All four positions are rebound, including hidden ones, so their state is correct
				// as soon as a mode shows them.
				bindSelectAll(posAView, s.num1);
				bindSelectAll(posBView, s.num2);
				bindSelectAll(posCView, s.num3);
				bindSelectAll(posDView, s.num4);
				
			// A subtype1 outside 2 to 4 leaves visibility as it was.
			switch(s.subtype1){
			case 2:
				applyModeVisibilityA(s);
				break;

			case 3:
				applyModeVisibilityB(s);
				break;
				
			case 4:
				showAllPositions(s);
				break;
			}
			
			View selectAll1 = posAView.findViewById(R.id.suoshui_num_select_all);
			View selectAll2 = posBView.findViewById(R.id.suoshui_num_select_all);
			View selectAll3 = posCView.findViewById(R.id.suoshui_num_select_all);
			View selectAll4 = posDView.findViewById(R.id.suoshui_num_select_all);
			// Each select-all view carries the strategy as a tag, so a tap edits the strategy
			// bound at the latest refresh.
			selectAll1.setTag(R.id.tag_data_first, s);
			selectAll2.setTag(R.id.tag_data_first, s);
			selectAll3.setTag(R.id.tag_data_first, s);
			selectAll4.setTag(R.id.tag_data_first, s);
			
			selectAll1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SuoshuiStrategy s = (SuoshuiStrategy) view.getTag(R.id.tag_data_first);
					// With fewer than ten digits, one tap adds 0 to 9 (the set ignores digits
					// already present); with all ten it clears the set. {3, 7} becomes all ten on
					// the first tap and empty on the second.
					if( s.num1.size() < 10 ){
						s.num1.add(0);
						s.num1.add(1);
						s.num1.add(2);
						s.num1.add(3);
						s.num1.add(4);
						s.num1.add(5);
						s.num1.add(6);
						s.num1.add(7);
						s.num1.add(8);
						s.num1.add(9);
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_1);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.suoshui_button_red_text));
					}else{
						s.num1.clear();
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_0);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.text_color_level_2));
					}
					uiHandler.sendEmptyMessage(71);
				}
			});
			
			selectAll2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SuoshuiStrategy s = (SuoshuiStrategy) view.getTag(R.id.tag_data_first);
					if( s.num2.size() < 10 ){
						s.num2.add(0);
						s.num2.add(1);
						s.num2.add(2);
						s.num2.add(3);
						s.num2.add(4);
						s.num2.add(5);
						s.num2.add(6);
						s.num2.add(7);
						s.num2.add(8);
						s.num2.add(9);
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_1);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.suoshui_button_red_text));
					}else{
						s.num2.clear();
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_0);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.text_color_level_2));
					}
					uiHandler.sendEmptyMessage(71);
				}
			});
			
			selectAll3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SuoshuiStrategy s = (SuoshuiStrategy) view.getTag(R.id.tag_data_first);
					if( s.num3.size() < 10 ){
						s.num3.add(0);
						s.num3.add(1);
						s.num3.add(2);
						s.num3.add(3);
						s.num3.add(4);
						s.num3.add(5);
						s.num3.add(6);
						s.num3.add(7);
						s.num3.add(8);
						s.num3.add(9);
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_1);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.suoshui_button_red_text));
					}else{
						s.num3.clear();
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_0);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.text_color_level_2));
					}
					uiHandler.sendEmptyMessage(71);
				}
			});
			
			selectAll4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SuoshuiStrategy s = (SuoshuiStrategy) view.getTag(R.id.tag_data_first);
					if( s.num4.size() < 10 ){
						s.num4.add(0);
						s.num4.add(1);
						s.num4.add(2);
						s.num4.add(3);
						s.num4.add(4);
						s.num4.add(5);
						s.num4.add(6);
						s.num4.add(7);
						s.num4.add(8);
						s.num4.add(9);
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_1);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.suoshui_button_red_text));
					}else{
						s.num4.clear();
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_0);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.text_color_level_2));
					}
					uiHandler.sendEmptyMessage(71);
				}
			});
		}

		/**
		 * Rows 0 to 3 of the table go to positions A to D.
		 */
		public void setMissCounts(int[][] missCounts){
			bindMissCounts(posAView, missCounts, 0);
			bindMissCounts(posBView, missCounts, 1);
			bindMissCounts(posCView, missCounts, 2);
			bindMissCounts(posDView, missCounts, 3);
		}
	}

	/**
	 * Panel for XIAN strategies: one row of toggling digit buttons for num1. Only the
	 * repeated-digit, sum, run and pair filters are connected.
	 */
	class XianPanel extends BasePanel{
		protected LayoutInflater inflater;

		View posAView;

		/**
		 * Inflates the XIAN layout and binds it to the strategy in current at construction.
		 */
		XianPanel(ViewGroup container){
			super();
			this.type = "XIAN";
			
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			bindView(container, current);
		}

		/**
		 * Marks each digit button from the set and gives it a toggle listener that edits the set
		 * in place and posts message 71.
		 */
		private void bindNumbers(View posView, HashSet<Integer> numSet){
	        View[] numbers = new View[10];
	        numbers[0] = posView.findViewById(R.id.num0);
	        numbers[1] = posView.findViewById(R.id.num1);
	        numbers[2] = posView.findViewById(R.id.num2);
	        numbers[3] = posView.findViewById(R.id.num3);
	        numbers[4] = posView.findViewById(R.id.num4);
	        numbers[5] = posView.findViewById(R.id.num5);
	        numbers[6] = posView.findViewById(R.id.num6);
	        numbers[7] = posView.findViewById(R.id.num7);
	        numbers[8] = posView.findViewById(R.id.num8);
	        numbers[9] = posView.findViewById(R.id.num9);
        
	        for(int i=0; i<=9; ++i){
				View tv = numbers[i];
				// A null set leaves every button unselected.
				tv.setSelected( numSet != null && numSet.contains(i) );
				tv.setTag(R.id.tag_data_first, numSet);
				tv.setTag(Integer.valueOf(i));
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashSet<Integer> numSet = (HashSet<Integer>) v.getTag(R.id.tag_data_first);
						Integer num = (Integer) v.getTag();
						if( numSet.contains(v.getTag()) ){
							v.setSelected(false);
							numSet.remove(num);
						}else{
							v.setSelected(true);
							numSet.add(num);
						}
						uiHandler.sendEmptyMessage(71);
					}
				});
	        }
		}

		/**
		 * Only four filter buttons are connected here; the parity and big/small buttons stay
		 * disabled by BasePanel.refresh for XIAN.
		 */
		private void bindView(ViewGroup container, SuoshuiStrategy s){
			rootView = inflater.inflate(R.layout.suoshui_xian_content, container, false);
			
			posAView = rootView.findViewById(R.id.pos_A);
			
			rootView.findViewById(R.id.suoshui_filter_btn_chongshu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showChongshuFilter();
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_heshu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					suoshuiService.showFilterDialog(ActSuoshui.this, selectedNums, current, uiHandler);
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_xiongdi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showXiongdiFilter();
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_duishu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDuishuFilter();
				}
			});
			
			refresh(s);
		}

		/**
		 * Shared refresh, label colors, then the digit row for XIAN strategies.
		 */
		@Override
		public void refresh(SuoshuiStrategy s){
			super.refresh(s);

			TextView selectNums = (TextView) findViewById(R.id.selected_nums);
            TextView totalNum   = (TextView) findViewById(R.id.total_count);
            selectNums.setTextColor(getResources().getColor(R.color.text_color_level_2));
            totalNum.setTextColor(getResources().getColor(s.count > 0 ? R.color.main_base_v7 : R.color.text_color_level_2));
            
			// A strategy of another type only updates the shared labels.
			if( !this.type.equals(s.type) )
				return;
            
			bindNumbers(posAView, s.num1);
		}
	}
}
