package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.view.View;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.DashiType;
import com.drasatro.lottery.bean.DigitCodeBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ActPostYuceFangan extends BaseActivity {

	/**
	 * Passed with savedPlans to validateRuleByType before a plan is stored on exit.
	 */
	HashMap<String, DigitCodeBean> basePlans;
	/**
	 * Keyed by typeKey, holding at most one plan per type. The confirm button is enabled only
	 * while it is non-empty.
	 */
	HashMap<String, DigitCodeBean> savedPlans;//已经确认保存的数据
	/***
	 * 可保存的方案数上限
	 */
	private int maxPlanCount;
	
	FanganTypeAdapter adapter;

	/**
	 * Replaced whenever a list item is loaded and after a save on exit.
	 */
	private DigitCodeBean currentPlan;// 当前正在编辑的方案

	private void showCenterScopeTips() {
		ToastUtils.showToast(this, R.string.str_fangan_zhongdian_fanwei_tips);
	}

	/***
	 * 相关方案与当前方案的千位号码合计超过6个时视为冲突
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private ArrayList<DigitCodeBean> collectGroupBConflicts(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Null means the check passed. Any non-null list means failure, even an empty one: with no
		// related plans, a current plan holding 7 thousands digits alone still fails. The union
		// holds the thousands digits of every related plan plus the current one, each counted
		// once. For example, related {0,1,2,3} and current {3,4,5,6} give 7 distinct digits, which
		// fails, while current {0,1,2} gives 4, which passes.
		ArrayList<DigitCodeBean> post = collectGroupBPlans(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.thousandDigits);
		}
		// Digits the current plan shares with related plans are counted once by the set.
		set.addAll(currentPlan.thousandDigits);
		if (set.size() > 6) {
			if (isToast) {
				String ret = "";
				for (DigitCodeBean plan : post) {
					ret += plan.getDescription(DigitCodeBean.bThousand) + "\n\n";
				}
				ret += currentPlan.getDescription(DigitCodeBean.bThousand) + "\n\n";
				// Dialog type 0 is used by all four union-limit checks, and type 1 by the
				// duplicate checks.
				showConflictDialog(ret, 0);
			}
			return post;
		}
		return null;
	}
	
	private void showMainRoleScopeTips() {
		ToastUtils.showToast(this, R.string.str_fangan_zhugong_fanwei_tips);
	}

	/***
	 * 相关方案与当前方案的百位号码合计超过6个时视为冲突
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private ArrayList<DigitCodeBean> collectGroupCConflicts(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Same rule as the thousands check, applied to hundreds digits. Null means passed, and any
		// non-null list means failure.
		ArrayList<DigitCodeBean> post = collectGroupCPlans(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.hundredDigits);
		}
		set.addAll(currentPlan.hundredDigits);
		if (set.size() > 6) {
			if (isToast) {
				String ret = "";
				for (DigitCodeBean plan : post) {
					ret += plan.getDescription(DigitCodeBean.bHundred) + "\n\n";
				}
				ret += currentPlan.getDescription(DigitCodeBean.bHundred) + "\n\n";
				showConflictDialog(ret, 0);
			}
			return post;
		}
		return null;
	}

	private void startComputeTask() {
		// The progress dialog is shown on the calling thread before requestPlanData starts on a
		// pool thread, so requestPlanData runs off the calling thread.
		LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message);

		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				requestPlanData();
			}
		});
	}

	/***
	 * 相关方案与当前方案的十位号码合计超过6个时视为冲突
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private ArrayList<DigitCodeBean> collectGroupDConflicts(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Same rule applied to tens digits.
		ArrayList<DigitCodeBean> post = collectGroupDPlans(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.tenDigits);
		}
		set.addAll(currentPlan.tenDigits);
		if (set.size() > 6) {
			if (isToast) {
				String ret = "";
				for (DigitCodeBean plan : post) {
					ret += plan.getDescription(DigitCodeBean.bTen) + "\n\n";
				}
				ret += currentPlan.getDescription(DigitCodeBean.bTen) + "\n\n";
				showConflictDialog(ret, 0);
			}
			return post;
		}
		return null;
	}

	/***
	 * 相关方案与当前方案的个位号码合计超过6个时视为冲突
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private ArrayList<DigitCodeBean> collectGroupEConflicts(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Same rule applied to units digits.
		ArrayList<DigitCodeBean> post = collectGroupEPlans(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.unitDigits);
		}
		set.addAll(currentPlan.unitDigits);
		if (set.size() > 6) {
			if (isToast) {
				String ret = "";
				for (DigitCodeBean plan : post) {
					ret += plan.getDescription(DigitCodeBean.bUnit) + "\n\n";
				}
				ret += currentPlan.getDescription(DigitCodeBean.bUnit) + "\n\n";
				showConflictDialog(ret, 0);
			}
			return post;
		}
		return null;
	}

	/***
	 * 当前方案的千位号码不能与相关方案的千位号码重复
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isGroupBFree(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Fails on the first current digit found among the related plans' thousands digits. The
		// dialog lists every related plan, not only the one that overlaps. A current plan with no
		// thousands digits always passes.
		ArrayList<DigitCodeBean> post = collectGroupBPlans(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.thousandDigits);
		}
		for (Integer integer : currentPlan.thousandDigits) {
			if (set.contains(integer)) {
				if (isToast) {
					String ret = "";
					for (DigitCodeBean plan : post) {
						ret += plan.getDescription(DigitCodeBean.bThousand) + "\n\n";
					}
					ret += currentPlan.getDescription(DigitCodeBean.bThousand) + "\n\n";
					showConflictDialog(ret, 1);
				}
				return false;
			}
		}
		return true;
	}

	/***
	 * 当前方案的百位号码不能与相关方案的百位号码重复
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isGroupCFree(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		ArrayList<DigitCodeBean> post = collectGroupCPlans(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.hundredDigits);
		}
		for (Integer integer : currentPlan.hundredDigits) {
			if (set.contains(integer)) {
				if (isToast) {
					String ret = "";
					for (DigitCodeBean plan : post) {
						ret += plan.getDescription(DigitCodeBean.bHundred) + "\n\n";
					}
					ret += currentPlan.getDescription(DigitCodeBean.bHundred) + "\n\n";
					showConflictDialog(ret, 1);
				}
				return false;
			}
		}
		return true;
	}

	/***
	 * 当前方案的十位号码不能与相关方案的十位号码重复
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isGroupDFree(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		ArrayList<DigitCodeBean> post = collectGroupDPlans(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.tenDigits);
		}
		for (Integer integer : currentPlan.tenDigits) {
			if (set.contains(integer)) {
				if (isToast) {
					String ret = "";
					for (DigitCodeBean plan : post) {
						ret += plan.getDescription(DigitCodeBean.bTen) + "\n\n";
					}
					ret += currentPlan.getDescription(DigitCodeBean.bTen) + "\n\n";
					showConflictDialog(ret, 1);
				}
				return false;
			}
		}
		return true;
	}

	/***
	 * 当前方案的个位号码不能与相关方案的个位号码重复
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isGroupEFree(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		ArrayList<DigitCodeBean> post = collectGroupEPlans(savedPlans, otherPlans, currentPlan);

		Set<Integer> set = new HashSet<Integer>();
		for (DigitCodeBean plan : post) {
			set.addAll(plan.unitDigits);
		}
		for (Integer integer : currentPlan.unitDigits) {
			if (set.contains(integer)) {
				if (isToast) {
					String ret = "";
					for (DigitCodeBean plan : post) {
						ret += plan.getDescription(DigitCodeBean.bUnit) + "\n\n";
					}
					ret += currentPlan.getDescription(DigitCodeBean.bUnit) + "\n\n";
					showConflictDialog(ret, 1);
				}
				return false;
			}
		}
		return true;
	}

	/***
	 * 当前方案的千位号码不能出现在四组相关方案的任一位上
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isAllGroupsFree(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// A plan found in more than one group goes into the set once, as far as DigitCodeBean
		// equality allows, so it is checked and listed once.
		Set<DigitCodeBean> failPlans = new HashSet<DigitCodeBean>();
		ArrayList<DigitCodeBean> groupBPlans = collectGroupBPlans(savedPlans, otherPlans, currentPlan);
		ArrayList<DigitCodeBean> groupCPlans = collectGroupCPlans(savedPlans, otherPlans, currentPlan);
		ArrayList<DigitCodeBean> groupDPlans = collectGroupDPlans(savedPlans, otherPlans, currentPlan);
		ArrayList<DigitCodeBean> groupEPlans = collectGroupEPlans(savedPlans, otherPlans, currentPlan);
		failPlans.addAll(groupBPlans);
		failPlans.addAll(groupCPlans);
		failPlans.addAll(groupDPlans);
		failPlans.addAll(groupEPlans);

		boolean okFree = true;
		String str = "";
		int mask;
		for (DigitCodeBean digitCodeBean : failPlans) {
			// 记录发生重复的位
			mask = 0;
			for (Integer in : digitCodeBean.thousandDigits) {
				if (currentPlan.thousandDigits.contains(in)) {
					mask |= DigitCodeBean.bThousand;
				}
			}
			for (Integer in : digitCodeBean.hundredDigits) {
				if (currentPlan.thousandDigits.contains(in)) {
					mask |= DigitCodeBean.bHundred;
				}
			}
			for (Integer in : digitCodeBean.tenDigits) {
				if (currentPlan.thousandDigits.contains(in)) {
					mask |= DigitCodeBean.bTen;
				}
			}
			for (Integer in : digitCodeBean.unitDigits) {
				if (currentPlan.thousandDigits.contains(in)) {
					mask |= DigitCodeBean.bUnit;
				}
			}
			// Unlike the single-group checks, every plan is scanned before the dialog, so all
			// clashing plans are listed together.
			if (mask != 0) {
				if (isToast) {
					str += digitCodeBean.getDescription(mask) + "\n\n";
				}
				okFree = false;
			}
		}

		if (!okFree && isToast) {
			showConflictDialog(str + currentPlan.getDescription(DigitCodeBean.bHundred) + "\n\n", 2);
		}
		return okFree;
	}

	/***
	 * 千位号码不能与对应方案的千位号码相同
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isFreeAgainstGroupBPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Only the one matching plan is compared. When no such plan exists, the check passes.
		DigitCodeBean plan = findGroupBPlan(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.thousandDigits) {
				if (currentPlan.thousandDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.getDescription(DigitCodeBean.bThousand) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bThousand) + "\n\n";
						showConflictDialog(ret, 1);
					}
					return false;
				}
			}
		}
		return true;
	}

	/***
	 * 百位号码不能与对应方案的百位号码相同
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isFreeAgainstGroupCPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean plan = findGroupCPlan(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.hundredDigits) {
				if (currentPlan.hundredDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.getDescription(DigitCodeBean.bHundred) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bHundred) + "\n\n";
						showConflictDialog(ret, 1);
					}
					return false;
				}
			}
		}
		return true;
	}

	/***
	 * 十位号码不能与对应方案的十位号码相同
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isFreeAgainstGroupDPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean plan = findGroupDPlan(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.tenDigits) {
				if (currentPlan.tenDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.getDescription(DigitCodeBean.bTen) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bTen) + "\n\n";
						showConflictDialog(ret, 1);
					}
					return false;
				}
			}
		}
		return true;
	}

	/***
	 * 个位号码不能与对应方案的个位号码相同
	 * 
	 * @return Not true-> Occurred Failure
	 */
	private boolean isFreeAgainstGroupEPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean plan = findGroupEPlan(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.unitDigits) {
				if (currentPlan.unitDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.getDescription(DigitCodeBean.bUnit) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bUnit) + "\n\n";
						showConflictDialog(ret, 1);
					}
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Compares the current plan's thousands digits with a different position in each related plan.
	 * It stops at the first clash, and each clash shows dialog type 3.
	 */
	private boolean isFreeAgainstAllHeads(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean plan = findGroupBPlan(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.thousandDigits) {
				if (currentPlan.thousandDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.getDescription(DigitCodeBean.bThousand) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bThousand) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		plan = findGroupCPlan(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.hundredDigits) {
				if (currentPlan.thousandDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.getDescription(DigitCodeBean.bHundred) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bHundred) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		plan = findGroupDPlan(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.tenDigits) {
				if (currentPlan.thousandDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.getDescription(DigitCodeBean.bTen) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bTen) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		plan = findGroupCPlan(savedPlans, otherPlans, currentPlan);
		if (plan != null) {
			for (Integer integer : plan.unitDigits) {
				if (currentPlan.thousandDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += plan.getDescription(DigitCodeBean.bUnit) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bUnit) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}

		return true;
	}

	/***
	 * 对应方案的千位号码与当前方案的千位号码重复时返回该方案
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private DigitCodeBean findConflictB(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		// Compares the opposite plan's thousands digits with the current plan's thousands. It
		// returns that plan on a clash and null when there is no clash or no opposite plan. The C,
		// D and E variants compare against the current hundreds, tens and units. Each call looks
		// up the opposite plan again.
		DigitCodeBean oppositePlan = findOppositePlan(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.thousandDigits) {
				if (currentPlan.thousandDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.getDescription(DigitCodeBean.bThousand) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bThousand) + "\n\n";
						showConflictDialog(ret, 2);
					}
					return oppositePlan;
				}
			}
		}
		return null;
	}

	/***
	 * 对应方案的千位号码与当前方案的百位号码重复时返回该方案
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private DigitCodeBean findConflictC(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findOppositePlan(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.thousandDigits) {
				if (currentPlan.hundredDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.getDescription(DigitCodeBean.bHundred) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bHundred) + "\n\n";
						showConflictDialog(ret, 2);
					}
					return oppositePlan;
				}
			}
		}
		return null;
	}

	/***
	 * 对应方案的千位号码与当前方案的十位号码重复时返回该方案
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private DigitCodeBean findConflictD(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findOppositePlan(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.thousandDigits) {
				if (currentPlan.tenDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.getDescription(DigitCodeBean.bTen) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bTen) + "\n\n";
						showConflictDialog(ret, 2);
					}
					return oppositePlan;
				}
			}
		}
		return null;
	}

	/***
	 * 对应方案的千位号码与当前方案的个位号码重复时返回该方案
	 * 
	 * @return Not Null-> Occurred Failure
	 */
	private DigitCodeBean findConflictE(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findOppositePlan(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.thousandDigits) {
				if (currentPlan.unitDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.getDescription(DigitCodeBean.bUnit) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bUnit) + "\n\n";
						showConflictDialog(ret, 2);
					}
					return oppositePlan;
				}
			}
		}
		return null;
	}

	/**
	 * Same comparison as findConflictB, but it returns a flag and uses dialog type 4.
	 */
	private boolean isFreeOfOppositePlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findOppositePlan(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.thousandDigits) {
				if (currentPlan.thousandDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.getDescription(DigitCodeBean.bThousand) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bThousand) + "\n\n";
						showConflictDialog(ret, 4);
					}
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Compares the paired plan's thousands digits with the current plan's thousands. The C, D and
	 * E variants below check the current hundreds, tens and units against those same thousands
	 * digits.
	 */
	private boolean isGroupBFreeOfPairedPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findPairedPlan(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.thousandDigits) {
				if (currentPlan.thousandDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.getDescription(DigitCodeBean.bThousand) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bThousand) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		return true;
	}

	private boolean isGroupCFreeOfPairedPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findPairedPlan(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.thousandDigits) {
				if (currentPlan.hundredDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.getDescription(DigitCodeBean.bHundred) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bHundred) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		return true;
	}

	private boolean isGroupDFreeOfPairedPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findPairedPlan(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.thousandDigits) {
				if (currentPlan.tenDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.getDescription(DigitCodeBean.bTen) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bTen) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		return true;
	}

	private boolean isGroupEFreeOfPairedPlan(HashMap<String, DigitCodeBean> savedPlans, HashMap<String, DigitCodeBean> otherPlans, DigitCodeBean currentPlan, boolean isToast) {
		DigitCodeBean oppositePlan = findPairedPlan(savedPlans, otherPlans, currentPlan);
		if (oppositePlan != null) {
			for (Integer integer : oppositePlan.thousandDigits) {
				if (currentPlan.unitDigits.contains(integer)) {
					if (isToast) {
						String ret = "";
						ret += oppositePlan.getDescription(DigitCodeBean.bUnit) + "\n\n";
						ret += currentPlan.getDescription(DigitCodeBean.bUnit) + "\n\n";
						showConflictDialog(ret, 3);
					}
					return false;
				}
			}
		}
		return true;
	}
	
	/***
	 * 已保存的类型或未达到上限时可以添加
	 * 
	 * @param post
	 * @return
	 */
	protected boolean canAddPost(DashiType post) {
		// 检测类型
		Set<String> usedTypes = savedPlans.keySet();
		if (usedTypes.contains(post.key)) {// 可替换
			return true;
		}
		
		if (usedTypes.size() >= maxPlanCount) {
			DialogUtils.showMessageDialog(this, R.string.dialog_tips, R.string.str_post_total_limits, R.string.sure, null);
			return false;
		}
		return true;
	}

	public void refreshConfirmButton() {
		View view = (View) findViewById(R.id.btnConfirm);
		// Confirm stays disabled until at least one plan has been saved.
		if (savedPlans.size() == 0) {
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
		}
	}

	/***
	 * 加载列表中选中类型的方案并显示
	 */
	protected void loadItemAt(int position) {
		// When getItem returns null, currentPlan keeps its previous value and is shown again.
		DashiType dashiType = adapter.getItem(position);

		if (dashiType != null) {
			DigitCodeBean plan = setupPlanView(dashiType);
			// Edits go to this new bean rather than the one setupPlanView returned.
			currentPlan = new DigitCodeBean(plan);
		}
		showResult(currentPlan);

	}

	/**
	 * Returns true when the caller may exit now. It returns false when a save prompt is shown;
	 * then collectSelections runs later from a dialog button instead. An unedited current plan
	 * skips every prompt and goes straight to collectSelections.
	 */
	public boolean checkBeforeExit() {
		int savedPostNumber = savedPlans.size();

		if (currentPlan.isEdited()) {
			// Once the saved count reaches the limit, an edited plan is never offered for saving.
			// The early cancel below needs that count to be zero as well, which only happens when
			// maxPlanCount is zero or less.
			if (savedPostNumber >= maxPlanCount) {
				if (savedPostNumber == 0) {
					setResult(RESULT_CANCELED);
					return true;
				}
			} else {
				if (currentPlan.isSavable()) {
					// 询问是否保存当前方案，稍后再退出
					DialogUtils.showConfirmDialog(this, R.string.dialog_tips, getString(R.string.str_fangan_can_be_save_tips, DashiType.fromKey(currentPlan.typeKey).name), R.string.save, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// If validation fails, nothing is stored and collectSelections is not
							// called, so the exit does not complete from this button.
							if (!validateRuleByType(basePlans, savedPlans, currentPlan, true)) {
								return;
							}
							
							// Keyed by type, so this replaces any earlier plan of the same type.
							// This path is reached only when the saved count was below
							// maxPlanCount, so the limit holds.
							savedPlans.put(currentPlan.typeKey, currentPlan);
							// The fresh plan from setupPlanView becomes currentPlan directly here,
							// not a new bean built from it as in loadItemAt.
							currentPlan = setupPlanView(DashiType.fromKey(currentPlan.typeKey));
							collectSelections();
						}
					}, R.string.not_save, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							collectSelections();
						}
					});
					return false;
				} else if (savedPostNumber == 0) {
					setResult(RESULT_CANCELED);
					return true;
				}
			}
		}

		collectSelections();
		return true;
	}

}
