package com.drasatro.plw.act;

import android.view.View;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.filter.biz.suoshui.HeshuFilterPanel;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * This screen holds the current SuoshuiStrategy and counts the numbers it admits through
 * calculate.
 */
public class ActSuoshui extends BaseActivity {

    View erdingTab = null;
    View daoOptionView = null;
    View footerView = null;
    View duishuPanel=null;

 /**
     * 计算当前条件下的号码数
     */
    public void calculate(SuoshuiStrategy cStrategy, boolean verbose) {
        // Counts the four-digit numbers the strategy admits. sBuilder collects them as
        // space-separated strings, with X marking a position that is not fixed, e.g. "3XX7 ".
        // Which positions a number uses depends on type, subtype1 and subtype2.
        StringBuilder sBuilder = new StringBuilder();
        int count = 0;
        //定位容错计算
        if ("DING".equals(cStrategy.type)) {
            //定位号码段容错修改
            if( (cStrategy.num1.size()>0?1:0) +
                    (cStrategy.num2.size()>0?1:0) +
                    (cStrategy.num3.size()>0?1:0) +
                    (cStrategy.num4.size()>0?1:0) < cStrategy.subtype1){
                cStrategy.count = 0;
                return;
            }
            // Each list is rebuilt as sorted, duplicate-free digits. Values outside 0 to 9 are
            // dropped, and output order does not depend on input order.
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
                // The checks run |num1New| × |num4New| times, e.g. 3 and 4 digits give 12
                // candidates.
                for(Integer num1:num1New){
                    for(Integer num4:num4New){
                        Integer num2 = null;
                        Integer num3 = null;
                        // Positions that are not fixed are passed as null, so checkAllRules must
                        // accept null for any slot.
                        if (checkAllRules(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            // In DING the number is appended whether or not verbose is set. It
                            // reaches result only when verbose is true.
                            sBuilder.append(String.format("%s%s%s%s ", num1,
                                    "X","X", num4));
                        }
                    }
                }
            }

            if(10==cStrategy.subtype2){
                Integer num2 = null;
                Integer num4 = null;
                for(Integer num1:num1New){
                    for(Integer num3:num3New){
                        if (checkAllRules(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", num1,
                                    "X",num3, "X"));
                        }
                    }
                }
            }

            if(12==cStrategy.subtype2){
                Integer num3 = null;
                Integer num4 = null;
                for(Integer num1:num1New){
                    for(Integer num2:num2New){
                        if (checkAllRules(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", num1,
                                    num2,"X", "X"));
                        }
                    }
                }
            }
            if(5==cStrategy.subtype2){
                Integer num1 = null;
                Integer num3 = null;
                for(Integer num2:num2New){
                    for(Integer num4:num4New){
                        if (checkAllRules(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", "X",
                                    num2,"X", num4));
                        }
                    }
                }
            }
            if(6==cStrategy.subtype2){
                Integer num1 = null;
                Integer num4 = null;
                for(Integer num2:num2New){
                    for(Integer num3:num3New){
                        if (checkAllRules(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", "X",
                                    num2,num3,"X"));
                        }
                    }
                }
            }
            if(3==cStrategy.subtype2){
                Integer num1 = null;
                Integer num2 = null;
                for(Integer num3:num3New){
                    for(Integer num4:num4New){
                        if (checkAllRules(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", "X",
                                    "X",num3, num4));
                        }
                    }
                }
            }
            if(14==cStrategy.subtype2){
                Integer num4 = null;
                for(Integer num1:num1New){
                for(Integer num2:num2New){
                    for(Integer num3:num3New){
                        if (checkAllRules(num1, num2, num3, num4, cStrategy)) {
                            count++;
                            sBuilder.append(String.format("%s%s%s%s ", num1,
                                    num2,num3, "X"));
                        }
                    }
                }
                }
            }
            if(13==cStrategy.subtype2){
                Integer num3 = null;
                for(Integer num1:num1New){
                    for(Integer num2:num2New){
                        for(Integer num4:num4New){
                            if (checkAllRules(num1, num2, num3, num4, cStrategy)) {
                                count++;
                                sBuilder.append(String.format("%s%s%s%s ", num1,
                                        num2,"X", num4));
                            }
                        }
                    }
                }
            }
            if(11==cStrategy.subtype2){
                Integer num2 = null;
                for(Integer num1:num1New){
                    for(Integer num3:num3New){
                        for(Integer num4:num4New){
                            if (checkAllRules(num1, num2, num3, num4, cStrategy)) {
                                count++;
                                sBuilder.append(String.format("%s%s%s%s ", num1,
                                        "X",num3, num4));
                            }
                        }
                    }
                }
            }
            if(7==cStrategy.subtype2){
                Integer num1 = null;
                for(Integer num2:num2New){
                    for(Integer num3:num3New){
                        for(Integer num4:num4New){
                            if (checkAllRules(num1, num2, num3, num4, cStrategy)) {
                                count++;
                                sBuilder.append(String.format("%s%s%s%s ", "X",
                                        num2,num3, num4));
                            }
                        }
                    }
                }
            }


            // This test is separate from the subtype2 checks above, not an else branch. It
            // enumerates all four positions, e.g. 2 × 2 × 2 × 2 = 16 candidates.
            if(4==cStrategy.subtype1){
                for (Integer num1 : num1New) {
                    for (Integer num2 : num2New) {
                        for (Integer num3 : num3New) {
                            for (Integer num4 : num4New) {
                                if (checkAllRules(num1, num2, num3, num4, cStrategy)) {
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
            // numInput is always 0 here. It is only the count written on the empty exit.
            int numInput = 0;
            // With no digits chosen, the count is 0 and result is left unchanged.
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
                for (int num1Pos = 0; num1Pos < baseNums.size(); num1Pos++) {
                    Integer num1Val = baseNums.get(num1Pos);
                    // Starting num2Pos at num1Pos walks combinations with repetition in ascending
                    // order, so each multiset is visited once. For example {1, 2, 3} with subtype1
                    // 2 gives 11 12 13 22 23 33, which is C(4, 2) = 6 candidates.
                    for (int num2Pos = num1Pos; num2Pos < baseNums.size(); num2Pos++) {
                        Integer num2Val = baseNums.get(num2Pos);
                        // Unused slots are passed as null to checkPartialRules.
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
                for (int num1Pos = 0; num1Pos < baseNums.size(); num1Pos++) {
                    Integer num1Val = baseNums.get(num1Pos);
                    // With three digits drawn from {1, 2, 3}, this gives C(5, 3) = 10 candidates.
                    // The digits never decrease from left to right.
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
            // If quandao has fewer entries than subtype1 asks for, distinct indices cannot fill
            // the positions, so count is 0.
            if( cStrategy.quandao.size() < cStrategy.subtype1){
                cStrategy.count = 0;
                return;
            }

            //实际计算
            if (9 == cStrategy.subtype2) {
                // Every row is a copy of quandao. The rows only give each position its own index,
                // and they are not changed afterwards.
                int[][] numsQuedan = new int[2][cStrategy.quandao.size()];
                int[] numsValue = new int[2];
                // The values are unboxed from quandao here, so a null entry would throw.
                for(int i=0;i<cStrategy.quandao.size();i++){
                    numsQuedan[0][i]=cStrategy.quandao.get(i);
                    numsQuedan[1][i]=cStrategy.quandao.get(i);
                }

                HashSet<Integer> allNumSet=new HashSet<>();
                for (int num1Pos = 0; num1Pos < cStrategy.quandao.size(); num1Pos++) {
                    for (int num2Pos = 0; num2Pos < cStrategy.quandao.size(); num2Pos++) {
                    	// Positions must use different indices of quandao, not different values.
                    	// If quandao holds a value twice, that value can fill two positions, e.g.
                    	// [3, 3] yields 33.
                    	if(num1Pos==num2Pos){
                    		continue;
                    	}
                        // The key packs the two chosen values as decimal digits, e.g. 3 then 7
                        // gives 3000 + 700 = 3700. A pair reached again through a repeated entry
                        // in quandao is therefore counted once. The key is unique only while every
                        // value is 0 to 9. Order is kept, so 3700 and 7300 are separate numbers.
                        int allNumCurrent=(1000*numsQuedan[0][num1Pos])+
                                (100*numsQuedan[1][num2Pos]);
                        if(allNumSet.contains(allNumCurrent)){
                            continue;
                        }
                        allNumSet.add(allNumCurrent);
                        // Only the first and fourth slots are filled. Ordered pairs are checked,
                        // e.g. quandao [1, 2, 3] gives 6 candidates.
                        if (checkAllRules(numsQuedan[0][num1Pos], null, null
                                , numsQuedan[1][num2Pos], cStrategy)) {
                            count++;
                            if (verbose) {
                                numsValue[0]=numsQuedan[0][num1Pos];
                                numsValue[1]=numsQuedan[1][num2Pos];
                                // The two values fill the first and fourth positions, e.g. "3XX7
                                // ".
                                sBuilder.append(String.format("%sXX%s ",
                                        numsValue[0],  numsValue[1]));
                            }
                        }
                    }
                }
            }
            else if (10 == cStrategy.subtype2) {

                // This is the same scheme as subtype2 9. Only the slots passed to checkAllRules
                // and the X layout differ.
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
                        if (checkAllRules(numsQuedan[0][num1Pos], null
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
                        if (checkAllRules(numsQuedan[0][num1Pos],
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
                        if (checkAllRules(null, numsQuedan[0][num1Pos]
                                , null, numsQuedan[1][num2Pos], cStrategy)) {
                            count++;
                            if (verbose) {
                                numsValue[0]=numsQuedan[0][num1Pos];
                                numsValue[1]=numsQuedan[1][num2Pos];
                                // The two values fill the second and fourth positions, e.g. "X3X7
                                // ".
                                sBuilder.append(String.format("X%sX%s ",
                                        numsValue[0],  numsValue[1]));
                            }
                        }
                    }
                }

            }
            else if (6 == cStrategy.subtype2) {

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
                        if (checkAllRules(null, numsQuedan[0][num1Pos]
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
                        if (checkAllRules(null, null
                                , numsQuedan[0][num1Pos], numsQuedan[1][num2Pos], cStrategy)) {
                            count++;
                            if (verbose) {
                                numsValue[0]=numsQuedan[0][num1Pos];
                                numsValue[1]=numsQuedan[1][num2Pos];
                                // The two values fill the last two positions, e.g. "XX37 ".
                                sBuilder.append(String.format("XX%s%s ",
                                        numsValue[0],  numsValue[1]));
                            }
                        }
                    }
                }

            }
            else if (14 == cStrategy.subtype2) {
                // For three positions the key adds a tens digit, e.g. 1, 2, 3 gives 1000 + 200 +
                // 30 = 1230. quandao [1, 2, 3] yields 3! = 6 ordered candidates.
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

                        // All three indices must differ. With fewer than three entries no number
                        // is produced, which the size check above already covers.
                        if(num1Pos==num3Pos || num2Pos==num3Pos){
                            continue;
                        }
                        int allNumCurrent=(1000*numsQuedan[0][num1Pos])+
                                (100*numsQuedan[1][num2Pos]) + (10*numsQuedan[2][num3Pos]);
                        if(allNumSet.contains(allNumCurrent)){
                            continue;
                        }
                        allNumSet.add(allNumCurrent);
                        if (checkAllRules(numsQuedan[0][num1Pos], numsQuedan[1][num2Pos]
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
                            // The weight 10 marks the third chosen value, here the fourth digit.
                            // The key only tells tuples apart within this branch.
                            int allNumCurrent=(1000*numsQuedan[0][num1Pos])+ (100*numsQuedan[1][num2Pos])
                                    + (10*numsQuedan[2][num4Pos]);
                            if(allNumSet.contains(allNumCurrent)){
                                continue;
                            }
                            allNumSet.add(allNumCurrent);
                            if (checkAllRules(numsQuedan[0][num1Pos], numsQuedan[1][num2Pos]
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
                            // The second and third chosen values are the third and fourth digits.
                            // The key weights follow the order of choice, not the digit positions.
                            int allNumCurrent=(1000*numsQuedan[0][num1Pos])+ (100*numsQuedan[1][num3Pos])
                                    + (10*numsQuedan[2][num4Pos]);
                            if(allNumSet.contains(allNumCurrent)){
                                continue;
                            }
                            allNumSet.add(allNumCurrent);
                            if (checkAllRules(numsQuedan[0][num1Pos], null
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
                            // The weights start at 1000 for the second digit because the first
                            // digit is not used. This keeps three distinct weights.
                            int allNumCurrent=(1000*numsQuedan[0][num2Pos])+ (100*numsQuedan[1][num3Pos])
                                    + (10*numsQuedan[2][num4Pos]);
                            if(allNumSet.contains(allNumCurrent)){
                                continue;
                            }
                            allNumSet.add(allNumCurrent);
                            if (checkAllRules(null, numsQuedan[0][num2Pos]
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
                                // All four weights are used, e.g. 1, 2, 3, 4 gives the key 1234.
                                // At least four entries are needed, and [1, 2, 3, 4] yields 4! =
                                // 24 candidates.
                                int allNumCurrent=(1000*numsQuedan[0][num1Pos])+(100*numsQuedan[1][num2Pos])
                                        + (10*numsQuedan[2][num3Pos]) + numsQuedan[3][num4Pos];
                                if(allNumSet.contains(allNumCurrent)){
                                    continue;
                                }
                                allNumSet.add(allNumCurrent);
                                if (checkAllRules(numsQuedan[0][num1Pos], numsQuedan[1][num2Pos]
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

            // With no digits chosen the count is 0. The HeshuMod fields below are not touched.
            int numInput = cStrategy.num1.size();
            if (numInput==0){
                cStrategy.count = 0;
                return;
            }

            // The chosen digits replace the previous contents of the matching filterHeshuNMod set,
            // and its choice flag is set to 1. This happens before the enumeration below runs. A
            // subtype1 other than 2, 3 or 4 leaves all three sets as they were.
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
            for(int i=0;i<=9;i++){
                baseNums.add(i);
            }

            // HE checks every number from 0000 to 9999, so 10 × 10 × 10 × 10 = 10000 calls to
            // checkChongRuleOrAll, with leading zeros kept.
            for (Integer num1: baseNums) {
                for (Integer num2: baseNums) {
                    for (Integer num3: baseNums) {
                        for (Integer num4: baseNums) {

                            if(checkChongRuleOrAll(num1, num2, num3
                                    , num4, cStrategy)){
                                count++;
                                // The number is appended whether or not verbose is set. Up to
                                // 10000 entries of 5 characters means a string of up to 50000
                                // characters.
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
        // count was just stored on the field this.cStrategy, not on the parameter of the same
        // name. result is replaced only when verbose is true. Otherwise the earlier result remains
        // even though count changed.
        if(verbose) {
            String result = sBuilder.toString();
            this.cStrategy.result = result;
        }
    }

    /**
     * calculate stores its final count and result on this object.
     */
    public SuoshuiStrategy cStrategy;

    HeshuFilterPanel suoshuiService;
}
