package com.drasatro.plw.act;

import com.drasatro.lottery.bean.SuoshuiStrategy;
import java.util.HashSet;

/**
 * Each filter below takes up to four digits, null where a position is absent, and returns false as
 * soon as one enabled rule rejects the combination.
 */
public class ActSuoshui extends BaseActivity {

	private HashSet<Integer> selectedNums;
	private int[][] gridCache = null;

	/**
	 * Checks the 0-5, 1-6, 2-7, 3-8 and 4-9 pair rules, where a pair means one digit of each half
	 * both present in the combination.
	 */
	private boolean matchesPairRules(Integer j, Integer k, Integer l, Integer m, SuoshuiStrategy wf) {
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
		// When every choice is 0 no pair rule applies, so the counting is skipped.
		if ((filterDuishu05ChoiceMod + filterDuishu16ChoiceMod + filterDuishu27ChoiceMod + filterDuishu38ChoiceMod + filterDuishu49ChoiceMod + filterDuishushuangduishuChoiceMod) == 0)
			return true;
		
		// how often each digit occurs in the combination
		int[] counts = new int[10];
		// A null digit is left out of the counts; a non-null digit outside 0 to 9 would index past
		// the array.
		if (j != null)
			counts[j]++;
		if (k != null)
			counts[k]++;
		if (l != null)
			counts[l]++;
		if (m != null)
			counts[m]++;
		int betCode = 0;
		// 0 5
		betCode = 0;
		// Each post-decrement uses up one of each digit only while both are still present. A
		// failed test can push a count below zero, but each pair touches only its own two slots,
		// so later pairs are unaffected. Two tests are enough because four digits hold at most two
		// pairs. For example, 0550 gives counts 2 and 2, so bianma0 is 2, and 0515 gives 1.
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

		int total = bianma0 + bianma1 + bianma2 + bianma3 + bianma4;

		// For each pair, choice 1 demands that the pair is present and choice 2 that it is absent;
		// other values impose nothing.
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
		// Choice 1 demands at least two complete pairs in total and choice 2 at most one. For
		// example, 0516 has one 0-5 pair and one 1-6 pair, so its total is 2.
		if (filterDuishushuangduishuChoiceMod == 1 && total <= 1)
			return false;
		if (filterDuishushuangduishuChoiceMod == 2 && total > 1)
			return false;
		return true;
	}

	
	/**
	 * Filters on the last digit (the sum modulo 10) of sums of two, three or all four digits.
	 * Returns true when the combination passes or no rule is active.
	 */
	private boolean matchesDigitSumRules(Integer b, Integer s, Integer g, Integer q, SuoshuiStrategy wf) {
		final int filterHeshu2ChoiceMod, filterHeshu3ChoiceMod, filterHeshu4ChoiceMod;
		filterHeshu2ChoiceMod = wf.filterHeshu2ChoiceMod;
		filterHeshu3ChoiceMod = wf.filterHeshu3ChoiceMod;
		filterHeshu4ChoiceMod = wf.filterHeshu4ChoiceMod;
		// Only the first active rule among the two-, three- and four-digit tail sums is applied,
		// because the branches are chained with else-if.
		if (filterHeshu2ChoiceMod == 1 && wf.filterHeshu2Mod.size() > 0) {
			// From four digits there are up to six pair sums. Slots for missing pairs stay -1,
			// which never equals a tail digit, so they match only if the set holds -1. The
			// combination passes when any pair's tail digit is in the set: 7 and 5 give 2.
			int[] vArray = new int[] { -1, -1, -1, -1, -1, -1 };
			int index = 0;
			if (b != null) {

				if (s != null) {
					vArray[index] = (b + s) % 10;
					index++;
				}
				if (g != null) {
					vArray[index] = (b + g) % 10;
					index++;
				}
				if (q != null) {
					vArray[index] = (b + q) % 10;
					index++;
				}
			}
			
			if(s != null) {
				if (g != null) {
					vArray[index] = (s + g) % 10;
					index++;
				}
				if (q != null) {
					vArray[index] = (s + q) % 10;
					index++;
				}
				
			}
			
			if(g != null && q != null){
				vArray[index] = (g + q) % 10;
			}
			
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
			int[] vArray = new int[] { -1, -1, -1, -1 };
			int index = 0;
			if (b != null && s != null && g != null) {
				vArray[index] = (b + s + g) % 10;
				index++;
			}
			if (b != null && s != null && q != null) {
				vArray[index] = (b + s + q) % 10;
				index++;
			}
			if (b != null && g != null && q != null) {
				vArray[index] = (b + g + q) % 10;
				index++;
			}
			if (s != null && g != null && q != null) {
				vArray[index] = (s + g + q) % 10;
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
			int[] vArray = new int[] { -1 };
			// If any digit is null the slot stays -1, so the combination is rejected unless the
			// set holds -1.
			if (b != null && s != null && g != null && q != null) {
				vArray[0] = (b + s + g + q) % 10;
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
	 * Filters on plain sums of chosen positions. b, s, g and q stand for A, B, C and D in the
	 * field names, so AXXD checks b + q. Choice 1 requires the sum to be in the set and rejects
	 * when a needed digit is null. Choice 2 rejects a sum found in the set and lets missing digits
	 * through. An empty set disables the rule.
	 */
	private boolean matchesSumRules(Integer b, Integer s, Integer g, Integer q, SuoshuiStrategy wf) {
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



		// Sums are not reduced modulo 10, so a pair sum runs from 0 to 18: 9 + 8 gives 17.
		if (filterHeshuAXXDChoice == 1 && wf.filterHeshuAXXD.size() > 0) {
			if (b == null || q == null)
				return false;

			if (wf.filterHeshuAXXD.size() > 0) {
				if (!wf.filterHeshuAXXD.contains((b + q)))
					return false;
			}

		}else if (filterHeshuAXXDChoice == 2 && wf.filterHeshuAXXD.size()>0) {
			if(b!=null && q!=null) {
				if(wf.filterHeshuAXXD.contains(b+q)) {
					return false;
				}
			}
		}

		if (filterHeshuXBCXChoice == 1 && wf.filterHeshuXBCX.size() > 0) {
			if (s == null || g == null)
				return false;
			if (!wf.filterHeshuXBCX.contains((s + g)))
				return false;

		}else if (filterHeshuXBCXChoice == 2 && wf.filterHeshuXBCX.size()>0) {
			if(s!=null && g!=null) {
				if(wf.filterHeshuXBCX.contains(s+g)) {
					return false;
				}
			}

		}

		if (filterHeshuABXXChoice == 1 && wf.filterHeshuABXX.size() > 0) {
			if (b == null || s == null)
				return false;
			if (!wf.filterHeshuABXX.contains((b + s)))
				return false;
		}else if (filterHeshuABXXChoice == 2 && wf.filterHeshuABXX.size()>0) {
			if(b!=null && s!=null) {
				if(wf.filterHeshuABXX.contains(b+s)) {
					return false;
				}
			}

		}

		if (filterHeshuAXCXChoice == 1 && wf.filterHeshuAXCX.size() > 0) {
			if (b == null || g == null)
				return false;
			if (!wf.filterHeshuAXCX.contains((b + g)))
				return false;
		}else if (filterHeshuAXCXChoice == 2 && wf.filterHeshuAXCX.size()>0) {
			if(b!=null && g!=null) {
				if(wf.filterHeshuAXCX.contains(b+g)) {
					return false;
				}
			}

		}
		if (filterHeshuXBXDChoice == 1 && wf.filterHeshuXBXD.size() > 0) {
			if (s == null || q == null)
				return false;
			if (!wf.filterHeshuXBXD.contains((s + q))) {
				return false;
			}
		}else if (filterHeshuXBXDChoice == 2 && wf.filterHeshuXBXD.size()>0) {
			if(s!=null && q!=null) {
				if(wf.filterHeshuXBXD.contains(s+q)) {
					return false;
				}
			}

		}
		if (filterHeshuXXCDChoice == 1 && wf.filterHeshuXXCD.size() > 0) {
			if (g == null || q == null)
				return false;
			if (!wf.filterHeshuXXCD.contains((g + q))) {
				return false;
			}
		}else if (filterHeshuXXCDChoice == 2 && wf.filterHeshuXXCD.size()>0) {
			if(g!=null && q!=null) {
				if(wf.filterHeshuXXCD.contains(g+q)) {
					return false;
				}
			}

		}
		if (filterHeshuABCXChoice == 1 && wf.filterHeshuABCX.size() > 0) {
			if (b == null || s == null || g == null)
				return false;
			if (!wf.filterHeshuABCX.contains((b + s + g))) {
				return false;
			}
		}else if (filterHeshuABCXChoice == 2 && wf.filterHeshuABCX.size()>0) {
			if(b!=null && s!=null && g!=null) {
				if(wf.filterHeshuABCX.contains(b+s+g)) {
					return false;
				}
			}

		}
		if (filterHeshuABXDChoice == 1 && wf.filterHeshuABXD.size() > 0) {
			if (b == null || s == null || q == null)
				return false;
			if (!wf.filterHeshuABXD.contains((b + s + q))) {
				return false;
			}
		}else if (filterHeshuABXDChoice == 2 && wf.filterHeshuABXD.size()>0) {
			if(b!=null && s!=null && q!=null) {
				if(wf.filterHeshuABXD.contains(b+s+q)) {
					return false;
				}
			}

		}

		if (filterHeshuAXCDChoice == 1 && wf.filterHeshuAXCD.size() > 0) {
			if (b == null || g == null || q == null)
				return false;
			if (!wf.filterHeshuAXCD.contains((b + g + q))) {
				return false;
			}
		}else if (filterHeshuAXCDChoice == 2 && wf.filterHeshuAXCD.size()>0) {
			if(b!=null && g!=null && q!=null) {
				if(wf.filterHeshuAXCD.contains(b+g+q)) {
					return false;
				}
			}

		}
		if (filterHeshuXBCDChoice == 1 && wf.filterHeshuXBCD.size() > 0) {
			if (s == null || g == null || q == null)
				return false;
			if (!wf.filterHeshuXBCD.contains((s + g + q))) {
				return false;
			}
		}else if (filterHeshuXBCDChoice == 2 && wf.filterHeshuXBCD.size()>0) {
			if(s!=null && g!=null && q!=null) {
				if(wf.filterHeshuXBCD.contains(s+g+q)) {
					return false;
				}
			}
		}
		if (filterHeshuABCDChoice == 1 && wf.filterHeshuABCD.size() > 0) {
			if (b == null || s == null || g == null || q == null)
				return false;
			if (!wf.filterHeshuABCD.contains((b + s + g + q))) {
				return false;
			}
		}else if (filterHeshuABCDChoice == 2 && wf.filterHeshuABCD.size()>0) {
			if(b!=null && s!=null && g!=null && q!=null) {
				if(wf.filterHeshuABCD.contains(b+s+g+q)) {
					return false;
				}
			}

		}

		// Unlike the modulo version, the two-digit and three-digit rules here are checked
		// independently, not as alternatives. Choice 1 needs at least one pair sum in the set, and
		// choice 2 rejects if any pair sum is in it. The -1 fill for missing pairs plays no part
		// unless the set holds -1.
		if (filterHeshu2Choice == 1 && wf.filterHeshu2.size() > 0) {
			int[] vArray = new int[] { -1, -1, -1, -1, -1, -1 };
			int index = 0;
			if (b != null) {

				if (s != null) {
					vArray[index] = (b + s);
					index++;
				}
				if (g != null) {
					vArray[index] = (b + g);
					index++;
				}
				if (q != null) {
					vArray[index] = (b + q);
					index++;
				}
			}

			if(s != null) {
				if (g != null) {
					vArray[index] = (s + g);
					index++;
				}
				if (q != null) {
					vArray[index] = (s + q);
					index++;
				}
			}
			
			if(g != null && q != null){
				vArray[index] = (g + q);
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
			int[] vArray = new int[] { -1, -1, -1, -1, -1, -1};
			int index = 0;
			if (b != null) {

				if (s != null) {
					vArray[index] = (b + s);
					index++;
				}
				if (g != null) {
					vArray[index] = (b + g);
					index++;
				}
				if (q != null) {
					vArray[index] = (b + q);
					index++;
				}
			}

			if(s != null) {
				if (g != null) {
					vArray[index] = (s + g);
					index++;
				}
				if (q != null) {
					vArray[index] = (s + q);
					index++;
				}
			}
			
			if(g != null && q != null){
				vArray[index] = (g + q);
			}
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




		// Works like the pair rule, but over the up to four three-digit sums.
		if (filterHeshu3Choice == 1 && wf.filterHeshu3.size() > 0) {
			int[] vArray = new int[] { -1, -1, -1, -1 };
			int index = 0;
			if (b != null && s != null && g != null) {
				vArray[index] = (b + s + g);
				index++;
			}
			if (b != null && s != null && q != null) {
				vArray[index] = (b + s + q);
				index++;
			}
			if (b != null && g != null && q != null) {
				vArray[index] = (b + g + q);
				index++;
			}
			if (s != null && g != null && q != null) {
				vArray[index] = (s + g + q);
			}

			if (wf.filterHeshu3.size() > 0) {
				if (!wf.filterHeshu3.contains(vArray[0]) 
						&& !wf.filterHeshu3.contains(vArray[1])
						&& !wf.filterHeshu3.contains(vArray[2]) 
						&& !wf.filterHeshu3.contains(vArray[3]))
					return false;
			}
		}else if (filterHeshu3Choice == 2 && wf.filterHeshu3.size()>0) {
			int[] vArray = new int[] { -1, -1, -1, -1 };
			int index = 0;
			if (b != null && s != null && g != null) {
				vArray[index] = (b + s + g);
				index++;
			}
			if (b != null && s != null && q != null) {
				vArray[index] = (b + s + q);
				index++;
			}
			if (b != null && g != null && q != null) {
				vArray[index] = (b + g + q);
				index++;
			}
			if (s != null && g != null && q != null) {
				vArray[index] = (s + g + q);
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
	 * Checks parity per position: j, k, l and m are tested against jiouqian, jioubai, jioushi and
	 * jiouge in turn. A null digit skips its check, and choice values other than 1 or 2 impose
	 * nothing.
	 */
	private boolean matchesParityRules(Integer j, Integer k, Integer l, Integer m, SuoshuiStrategy wf) {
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
			// code is the required value of digit % 2, 1 for odd and 0 for even; 7 % 2 = 1 passes
			// choice 1.
			int code = (filteriQian == 1) ? 1 : 0;
			if (j != null)
				if ((j % 2) != code) {
					return false;
				}
		}

		if ((filteriBai == 1 || filteriBai == 2)) {
			int code = (filteriBai == 1) ? 1 : 0;
			if (k != null)
				if ((k % 2) != code) {
					return false;
				}
		}

		if ((filteriShi == 1 || filteriShi == 2)) {
			int code = (filteriShi == 1) ? 1 : 0;
			if (l != null)
				if ((l % 2) != code) {
					return false;
				}
		}

		if ((filteriGe == 1 || filteriGe == 2)) {
			int code = (filteriGe == 1) ? 1 : 0;
			if (m != null)

				if ((m % 2) != code) {
					return false;
				}
		}
		return true;
	}
	
	
}
