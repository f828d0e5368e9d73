package com.drasatro.plw.act;

import com.drasatro.lottery.bean.DigitCodeBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

// This file shows one part of the class ActPostYuceFangan. The part holds the rule check that
// decides, for a given type code, whether the current entry conflicts with the others and
// whether a conflict dialog should be shown. The other parts declare the members used below:
//   private void showConflictDialog(String message, int mode)
//   private ArrayList<DigitCodeBean> collectGroupBConflicts(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private ArrayList<DigitCodeBean> collectGroupCConflicts(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private ArrayList<DigitCodeBean> collectGroupDConflicts(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private ArrayList<DigitCodeBean> collectGroupEConflicts(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private boolean isGroupBFree(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private boolean isGroupCFree(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private boolean isGroupDFree(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private boolean isGroupEFree(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private boolean isAllGroupsFree(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private boolean isFreeAgainstH1(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private boolean isFreeAgainstI1(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private boolean isFreeAgainstJ1(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private boolean isFreeAgainstK1(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private DigitCodeBean findConflictB(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private DigitCodeBean findConflictC(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private DigitCodeBean findConflictD(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private DigitCodeBean findConflictE(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private boolean checkConflict(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
//   private boolean isFreeOfL1(HashMap<String, DigitCodeBean> primaryMap, HashMap<String, DigitCodeBean> secondaryMap, DigitCodeBean current, boolean showDialog)
public class ActPostYuceFangan extends BaseActivity {

    /**
     * 根据 type_code 分发对应的校验规则。
     */
    private boolean validateRuleByType(
            HashMap<String, DigitCodeBean> primaryMap,
            HashMap<String, DigitCodeBean> secondaryMap,
            DigitCodeBean current,
            boolean showVisibleDialog
    ) {
        // Returns true when the current entry passes every rule for its type code. Returns false
        // at the first rule that fails. current must be non-null, since its typeCode is read
        // first. The string comparisons are written as a literal compared with typeCode, so a null
        // typeCode matches no branch and does not throw.
        String typeCode = current.typeCode;
        // This message is shared by every branch. Each branch returns right after showing its
        // dialog, so the message is built at most once per call.
        String dialogMessage = "";

        // Types 1 to 11 share three phases: collect group conflicts, run the paired checks, then
        // look for single conflicts, all in that order. The pairing follows the single-group
        // branches further down: B goes with the thousands mask and H1, C with hundreds and I1, D
        // with tens and J1, E with units and K1. Type 1 covers B and E.
        if ("1".equals(typeCode)) {
            // A set, so an entry returned by more than one collector is listed once in the dialog.
            // Its iteration order is unspecified, so the conflicting rows may appear in any order.
            // Only the current entry is fixed in last place.
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            // The mask gathers one bit per group that reported a conflict, and every row in the
            // dialog is rendered with the same combined mask. For example, if both B and E report,
            // it becomes thousandsMask | unitsMask.
            int showMask = 0;
            // Passes false so the collector shows no dialog of its own; the rows are merged into
            // one combined dialog below.
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            // A null list means the group has no conflict. A non-null but empty list still sets
            // the group's bit but adds no rows, so the size test below lets it pass.
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            // This phase fails on the number of collected rows, not on the mask. A bit left by an
            // empty list alone is not enough to reject the entry.
            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        // Each conflicting row is followed by a blank line. The current entry is
                        // appended last so it can be compared against them.
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    // Mode 0 is used for the collect phase; the find phase below passes 0x02.
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            // Unlike the collectors above, these checks get showVisibleDialog as passed in, so on
            // failure they show their own dialog and this method only returns. The checks
            // short-circuit: once one fails, the rest do not run, so at most one dialog appears
            // per call.
            if (!isFreeAgainstH1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstK1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            // The mask is reset on purpose before the find phase. Phase one can leave bits set
            // while the set stays empty, when a collector returns an empty list. Without this
            // reset, the mask test below would reject an entry that has no single conflict.
            conflictList.clear();
            showMask = 0;
            // The finder returns a single conflicting entry or null. It is called with false so
            // the combined dialog can be built here.
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            // In this phase the mask is the test. Each non-null result sets one bit and adds one
            // row. If two finders return the same entry, the set holds one row while the mask
            // keeps both bits, so every row is rendered with both positions.
            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            // Reached only when no phase found a conflict.
            return true;
        }

        // Type 2 covers C and D, with the I1 and J1 checks.
        if ("2".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask = DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstI1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstJ1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 3 covers B and C, with the H1 and I1 checks.
        if ("3".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstH1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstI1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 4 covers B and D, with the H1 and J1 checks.
        if ("4".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstH1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstJ1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 5 covers C and E, with the I1 and K1 checks.
        if ("5".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask = DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstI1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstK1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 6 covers D and E, with the J1 and K1 checks.
        if ("6".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask = DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstJ1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstK1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 7 covers three groups, B, C and D, with the H1, I1 and J1 checks. If all three
        // report, the mask is thousandsMask | hundredsMask | tensMask.
        if ("7".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }
            // The bit is OR-ed in, not assigned, so the bits from earlier groups stay in the mask.
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstH1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstI1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstJ1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 8 covers B, C and E, with the H1, I1 and K1 checks.
        if ("8".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            if (!isFreeAgainstH1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstI1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstK1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 9 covers B, D and E, with the H1, J1 and K1 checks.
        if ("9".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstH1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstJ1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstK1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 10 covers C, D and E, with the I1, J1 and K1 checks.
        if ("10".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask = DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstI1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstJ1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstK1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Type 11 covers all four groups and runs all four paired checks, in the order H1, I1, J1,
        // K1.
        if ("11".equals(typeCode)) {
            HashSet<DigitCodeBean> conflictList = new HashSet<>();
            DigitCodeBean conflictValue;

            int showMask = 0;
            ArrayList<DigitCodeBean> listBConflict = collectGroupBConflicts(primaryMap, secondaryMap, current, false);
            if (listBConflict != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.addAll(listBConflict);
            }
            ArrayList<DigitCodeBean> listCConflict = collectGroupCConflicts(primaryMap, secondaryMap, current, false);
            if (listCConflict != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.addAll(listCConflict);
            }
            ArrayList<DigitCodeBean> listDConflict = collectGroupDConflicts(primaryMap, secondaryMap, current, false);
            if (listDConflict != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.addAll(listDConflict);
            }
            ArrayList<DigitCodeBean> listEConflict = collectGroupEConflicts(primaryMap, secondaryMap, current, false);
            if (listEConflict != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.addAll(listEConflict);
            }

            if (conflictList.size() > 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0);
                }
                return false;
            }

            if (!isFreeAgainstH1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstI1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstJ1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!isFreeAgainstK1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }

            conflictList.clear();
            showMask = 0;
            conflictValue = findConflictB(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask = DigitCodeBean.thousandsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictC(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.hundredsMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictD(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.tensMask;
                conflictList.add(conflictValue);
            }
            conflictValue = findConflictE(primaryMap, secondaryMap, current, false);
            if (conflictValue != null) {
                showMask |= DigitCodeBean.unitsMask;
                conflictList.add(conflictValue);
            }

            if (showMask != 0) {
                if (showVisibleDialog) {
                    for (DigitCodeBean detail : conflictList) {
                        dialogMessage += detail.buildDisplayText(showMask)+"\n\n";
                    }
                    dialogMessage += current.buildDisplayText(showMask)+"\n\n";
                    showConflictDialog(dialogMessage, 0x02);
                }
                return false;
            }

            return true;
        }

        // Types 14 to 17 cover a single group and pass showVisibleDialog straight to each helper,
        // so every helper shows its own dialog and no combined message is built. Here any non-null
        // list fails the entry, even an empty one, which the multi-group branches let through.
        if ("14".equals(typeCode)) {
            if (collectGroupBConflicts(primaryMap, secondaryMap, current, showVisibleDialog) != null) {
                return false;
            }
            if (!isFreeAgainstH1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            // The entry passes only when no single conflict is found. Any dialog comes from the
            // finder itself.
            return findConflictB(primaryMap, secondaryMap, current, showVisibleDialog) == null;
        }

        if ("15".equals(typeCode)) {
            if (collectGroupCConflicts(primaryMap, secondaryMap, current, showVisibleDialog) != null) {
                return false;
            }
            if (!isFreeAgainstI1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return findConflictC(primaryMap, secondaryMap, current, showVisibleDialog) == null;
        }

        if ("16".equals(typeCode)) {
            if (collectGroupDConflicts(primaryMap, secondaryMap, current, showVisibleDialog) != null) {
                return false;
            }
            if (!isFreeAgainstJ1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return findConflictD(primaryMap, secondaryMap, current, showVisibleDialog) == null;
        }

        if ("17".equals(typeCode)) {
            if (collectGroupEConflicts(primaryMap, secondaryMap, current, showVisibleDialog) != null) {
                return false;
            }
            if (!isFreeAgainstK1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return findConflictE(primaryMap, secondaryMap, current, showVisibleDialog) == null;
        }

        // Types 18 to 21 each run one group check and nothing else. The helper decides on its own
        // whether to show a dialog.
        if ("18".equals(typeCode)) {
            if (!isGroupBFree(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return true;
        }

        if ("19".equals(typeCode)) {
            if (!isGroupCFree(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return true;
        }

        if ("20".equals(typeCode)) {
            if (!isGroupDFree(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return true;
        }

        if ("21".equals(typeCode)) {
            if (!isGroupEFree(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return true;
        }

        // The group check runs first, and checkConflict runs only if it passes. Swapping the two
        // would change which dialog the user sees first.
        if ("25".equals(typeCode)) {
            if (!isAllGroupsFree(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            if (!checkConflict(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return true;
        }

        // Type 24 runs only the L1 check. Its place after type 25 does not matter, because each
        // type code matches one branch at most.
        if ("24".equals(typeCode)) {
            if (!isFreeOfL1(primaryMap, secondaryMap, current, showVisibleDialog)) {
                return false;
            }
            return true;
        }

        // Any type code not matched above passes with no check at all. This includes 12, 13, 22,
        // 23 and a null typeCode. A new type code must get its own branch, or its entries are
        // accepted unchecked.
        return true;
    }
}
