/*
 * Holds one record-detail post parsed from JSON and builds a colored copy of its description text.
 * loadFromJson fills the string fields and turns escaped newline pairs in desc into real line
 * breaks. highlightDesc then reads desc and num and returns a SpannableString in which single
 * characters, or the text after a colon, are colored according to the play type passed in. The two
 * methods share state only through these fields, so loadFromJson must run first to give
 * highlightDesc its values. Types 1 to 11 are processed whatever isMatch holds; types 12 to 29 are
 * processed only when isMatch equals "2".
 */
package com.drasatro.plw.bean.zhanji;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.plw.R;

import org.json.JSONObject;

/**
 * 战绩详情帖子
 */
public class ZhanjiDetail {
    public String countryIssue;             // 国家期号
    public String issue;                    // 期数
    public String num;                      // 中奖号码
    public String showCenter;               // 详情图标是否显示
    public String isMatch;                  // 匹配状态，为2时才对12及以后的玩法着色
    public String desc;                     // 游戏玩法的描述
    public String rid;                      // 帖子id
    public String price;                    // 帖子价格
    public String payState;                 // 支付状态
    public String publishPostState;         // 发布状态
    public String viewBtn;                  // 查看按钮对应什么样的展现
    public SpannableString highlightedDesc; // 高亮后的描述

    /**
     * 初始化战绩详情帖子
     */
    public void loadFromJson(JSONObject jsonObj){
        // All fields are read inside one try block. If any read throws, the fields after it keep
        // their earlier values (null on a fresh instance), and the exception is only printed.
        try {
            countryIssue = JsonParseUtils.optString(jsonObj, "countryIssue", "");
            issue = JsonParseUtils.optString(jsonObj, "issue", "");
            num = JsonParseUtils.optString(jsonObj, "num", "");
            // Most keys are given an empty-string fallback, but showCenter is given "1", and
            // isMatch and price are given "0". A missing isMatch therefore leaves types 12 and up
            // uncolored.
            showCenter = JsonParseUtils.optString(jsonObj, "showCenter", "1");
            isMatch = JsonParseUtils.optString(jsonObj, "isMatch", "0");
            // The Java literal "\\n" is a backslash followed by n. Turning it into a real newline
            // matters because highlightDesc finds line ends, and the start of the group list, by
            // searching for "\n".
            desc = JsonParseUtils.optString(jsonObj, "desc", "").replace("\\n", "\n");
            rid = JsonParseUtils.optString(jsonObj, "rid", "");
            price = JsonParseUtils.optString(jsonObj, "price", "0");
            payState = JsonParseUtils.optString(jsonObj, "payState", "");
            publishPostState = JsonParseUtils.optString(jsonObj, "publishPostState", "");
            viewBtn = JsonParseUtils.optString(jsonObj, "viewBtn", "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 给指定着色内容 进行高亮着色
     */
    public SpannableString highlightDesc(Context context, String type){
        // Spans are added in place onto this one object. Every exit returns it, including the
        // guard, the early returns and the catch path, so callers always get at least the plain
        // desc text.
        SpannableString spannableString = new SpannableString(desc);
        // num must hold at least 5 characters, although only indices 0 to 3 are ever read. A
        // shorter num, or a null or empty type, yields the uncolored text; for example num "1234"
        // returns plain text for any type.
        if (TextUtils.isEmpty(type) || num.length()<5){
            return spannableString;
        }
        // 统一着色
        int highlightColor = context.getResources().getColor(R.color.main_base_v7);
        // Integer.parseInt and substring can throw when desc or num does not match the expected
        // layout. The catch at the end only prints the trace, so spans set before the failure stay
        // in the result.
        try{
            // Types 1 to 11 share one branch that returns from inside this switch. Any other type
            // value leaves this switch with no spans added.
            switch (type) {
                case "1":
                case "2":
                case "3":
                case "4":
                case "5":
                case "6":
                case "7":
                case "8":
                case "9":
                case "10":
                case "11":{
                    int begin = 0;
                    int lineEnd = 0;
                    // 千位
                    begin = desc.indexOf("千位：");
                    if (-1<begin){
                        // The line end is searched from the label's position, so the digit search
                        // cannot run into the next labeled line. A label on the last line uses the
                        // end of desc instead.
                        lineEnd = desc.indexOf("\n", begin);
                        if (lineEnd == -1){
                            lineEnd = desc.length();
                        }
                        // The 3 skips the label's three characters, including its full-width
                        // colon, and nextIndex is relative to that offset. Example: for desc "千位：1
                        // 3 1" and num starting with '1', nextIndex is 0, so the span covers index
                        // 3.
                        int nextIndex = desc.substring(begin+3, lineEnd).indexOf(num.charAt(0));
                        if (nextIndex >= 0){
                            ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span, begin+3+nextIndex, begin+3+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // begin now points at the colored character, so the next search starts
                            // one past it and finds a later occurrence. In the example, the second
                            // search runs on " 3 1" and colors index 7.
                            begin += 3+nextIndex;
                            // The scan stops when the colored character is the last one before the
                            // line end, so at most three matches are colored per line and the
                            // search never leaves the line.
                            if (begin+1 < lineEnd){
                                nextIndex = desc.substring(begin+1, lineEnd).indexOf(num.charAt(0));
                                if (nextIndex >= 0){
                                    ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span1, begin+1+nextIndex, begin+1+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    begin += 1+nextIndex;
                                    if (begin+1 < lineEnd){
                                        // This is the third and final search on this line; a
                                        // fourth occurrence stays uncolored.
                                        nextIndex = desc.substring(begin+1, lineEnd).indexOf(num.charAt(0));
                                        if (nextIndex >= 0){
                                            ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                            spannableString.setSpan(span2, begin+1+nextIndex, begin+1+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                }
                            }

                        }
                    } // 千位处理结束

                    // 百位
                    begin = desc.indexOf("百位：");
                    if (-1<begin){
                        lineEnd = desc.indexOf("\n", begin);
                        if (lineEnd == -1){
                            lineEnd = desc.length();
                        }
                        int nextIndex = desc.substring(begin+3, lineEnd).indexOf(num.charAt(1));
                        if (nextIndex >= 0){
                            ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span, begin+3+nextIndex, begin+3+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin += 3+nextIndex;
                            if (begin+1 < lineEnd){
                                nextIndex = desc.substring(begin+1, lineEnd).indexOf(num.charAt(1));
                                if (nextIndex >= 0){
                                    ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span1, begin+1+nextIndex, begin+1+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    begin += 1+nextIndex;
                                    if (begin+1 < lineEnd){
                                        nextIndex = desc.substring(begin+1, lineEnd).indexOf(num.charAt(1));
                                        if (nextIndex >= 0){
                                            ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                            spannableString.setSpan(span2, begin+1+nextIndex, begin+1+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                }
                            }

                        }
                    } // 百位处理结束


                    // 十位
                    begin = desc.indexOf("十位：");
                    if (-1<begin){
                        lineEnd = desc.indexOf("\n", begin);
                        if (lineEnd == -1){
                            lineEnd = desc.length();
                        }
                        int nextIndex = desc.substring(begin+3, lineEnd).indexOf(num.charAt(2));
                        if (nextIndex >= 0){
                            ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span, begin+3+nextIndex, begin+3+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin += 3+nextIndex;
                            if (begin+1 < lineEnd){
                                nextIndex = desc.substring(begin+1, lineEnd).indexOf(num.charAt(2));
                                if (nextIndex >= 0){
                                    ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span1, begin+1+nextIndex, begin+1+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    begin += 1+nextIndex;
                                    if (begin+1 < lineEnd){
                                        nextIndex = desc.substring(begin+1, lineEnd).indexOf(num.charAt(2));
                                        if (nextIndex >= 0){
                                            ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                            spannableString.setSpan(span2, begin+1+nextIndex, begin+1+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                }
                            }

                        }
                    }// 十位处理结束

                    // 个位
                    begin = desc.indexOf("个位：");
                    if (-1<begin){
                        lineEnd = desc.indexOf("\n", begin);
                        if (lineEnd == -1){
                            lineEnd = desc.length();
                        }
                        int nextIndex = desc.substring(begin+3, lineEnd).indexOf(num.charAt(3));
                        if (nextIndex >= 0){
                            ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span, begin+3+nextIndex, begin+3+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin += 3+nextIndex;
                            if (begin+1 < lineEnd){
                                nextIndex = desc.substring(begin+1, lineEnd).indexOf(num.charAt(3));
                                if (nextIndex >= 0){
                                    ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span1, begin+1+nextIndex, begin+1+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    begin += 1+nextIndex;
                                    if (begin+1 < lineEnd){
                                        nextIndex = desc.substring(begin+1, lineEnd).indexOf(num.charAt(3));
                                        if (nextIndex >= 0){
                                            ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                            spannableString.setSpan(span2, begin+1+nextIndex, begin+1+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                }
                            }

                        }
                    }// 个位处理结束


                    // Because this branch returns here, types 1 to 11 are colored whatever isMatch
                    // holds.
                    return spannableString;
                }
            }

            // 其余玩法仅在匹配状态为2时着色
            if (!"2".equals(isMatch)){
                return spannableString;
            }

            // Type values not listed below, such as "30" or "0", leave this switch with no spans
            // and reach the final return.
            switch (type) {
                case "12":{
                    // Groups start after the first newline. With no newline, indexOf returns -1
                    // and start becomes 0, so the whole of desc is treated as the group list.
                    int start = desc.indexOf("\n") + 1;
                    // Splitting on commas yields the groups in order. start tracks each group's
                    // position in desc by stepping along with the loop, not by searching.
                    String[] phrases = desc.substring(start, desc.length()).split(",");// 每一组
                    for (String phrase:phrases) {
                        // arr counts how often each digit 0 to 9 appears among num's first four
                        // characters. The counts are rebuilt for every group because the checks
                        // below decrement them.
                        int[] arr = {0,0,0,0,0,0,0,0,0,0};
                        // 初始化中奖号码各个位数
                        arr[Integer.parseInt(num.substring(0,1))] += 1;
                        arr[Integer.parseInt(num.substring(1,2))] += 1;
                        arr[Integer.parseInt(num.substring(2,3))] += 1;
                        arr[Integer.parseInt(num.substring(3,4))] += 1;
                        // 判断该组
                        int digit = Integer.parseInt(phrase.substring(0,1));
                        // A group is colored when its first digit appears in num and its second
                        // digit still has a count after the first has been used. Example with num
                        // "11234": for group "11", digit 1 has count 2, the first use leaves 1, so
                        // the group is colored. For group "22", the first use drops the count of 2
                        // to zero, so it is not colored.
                        if (arr[digit] != 0){
                            arr[digit]--;
                            // The second digit is only checked, not decremented, because no later
                            // check in this group reads the counts.
                            if (arr[Integer.parseInt(phrase.substring(1,2))] != 0){
                                spannableString.setSpan(new ForegroundColorSpan(highlightColor),start, start+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 双重命中高亮处理
                            }
                        }
                        // The fixed step of 3 matches a two-digit group plus its comma. Groups of
                        // another width, or a space after a comma, would shift the colored
                        // positions from that group onward.
                        start += 3;
                    }
                    break;
                }
                case "13":{
                    // Same layout rules as type 12, but with three-digit groups.
                    int start = desc.indexOf("\n") + 1;
                    String[] phrases = desc.substring(start, desc.length()).split(",");// 每一组
                    for (String phrase:phrases) {
                        int[] arr = {0,0,0,0,0,0,0,0,0,0};
                        // 初始化中奖号码各个位数
                        arr[Integer.parseInt(num.substring(0,1))] += 1;
                        arr[Integer.parseInt(num.substring(1,2))] += 1;
                        arr[Integer.parseInt(num.substring(2,3))] += 1;
                        arr[Integer.parseInt(num.substring(3,4))] += 1;
                        // 判断该组
                        int digit = Integer.parseInt(phrase.substring(0,1));
                        // Each of the three digits must match a distinct occurrence among num's
                        // first four digits. Example with num "12345": group "123" is colored.
                        // Group "113" is not, because 1 occurs only once. Group "345" is not,
                        // because 5 is the fifth character and is never counted.
                        if (arr[digit] != 0){
                            arr[digit]--;
                            digit=Integer.parseInt(phrase.substring(1,2));
                            if (arr[digit] != 0){
                                arr[digit]--;
                                digit=Integer.parseInt(phrase.substring(2,3));
                                if (arr[digit] != 0){
                                    arr[digit]--;
                                    spannableString.setSpan(new ForegroundColorSpan(highlightColor),start, start+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 三位全部命中高亮处理
                                }
                            }
                        }
                        start += 4; // 每组三位号码加一个分隔逗号
                    }
                    break;
                }
                case "14": {
                    int begin = 0;
                    // 千位
                    begin = desc.indexOf(num.charAt(0));
                    if (begin > -1){
                        ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                        spannableString.setSpan(span, begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        begin+=1;
                    }else{
                        // This break leaves the switch, so no further searching happens when the
                        // digit is absent.
                        break;
                    }
                    if (begin < desc.length()){
                        // nextIndex is relative to begin, which sits one past the last colored
                        // character, so adding begin back gives the position in desc of the next
                        // later occurrence.
                        int nextIndex = desc.substring(begin).indexOf(num.charAt(0));
                        if (nextIndex > -1){
                            ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span1, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin+=nextIndex+1;
                            if (begin < desc.length()){
                                nextIndex = desc.substring(begin).indexOf(num.charAt(0));
                                if (nextIndex > -1){
                                    ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span2, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    break;
                }
                case "15": {
                    int begin = 0;
                    // 百位
                    begin = desc.indexOf(num.charAt(1));
                    if (begin > -1){
                        ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                        spannableString.setSpan(span, begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        begin+=1;
                    }else{
                        break;
                    }
                    if (begin < desc.length()){
                        int nextIndex = desc.substring(begin).indexOf(num.charAt(1));
                        if (nextIndex > -1){
                            ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span1, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin+=nextIndex+1;
                            if (begin < desc.length()){
                                nextIndex = desc.substring(begin).indexOf(num.charAt(1));
                                if (nextIndex > -1){
                                    ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span2, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    break;
                }
                case "16": {
                    int begin = 0;
                    // 十位
                    begin = desc.indexOf(num.charAt(2));
                    if (begin > -1){
                        ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                        spannableString.setSpan(span, begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        begin+=1;
                    }else{
                        break;
                    }
                    if (begin < desc.length()){
                        int nextIndex = desc.substring(begin).indexOf(num.charAt(2));
                        if (nextIndex > -1){
                            ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span1, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin+=nextIndex+1;
                            if (begin < desc.length()){
                                nextIndex = desc.substring(begin).indexOf(num.charAt(2));
                                if (nextIndex > -1){
                                    ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span2, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    break;
                }
                case "17": {
                    int begin = 0;
                    // 个位
                    begin = desc.indexOf(num.charAt(3));
                    if (begin > -1){
                        ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                        spannableString.setSpan(span, begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        begin+=1;
                    }else{
                        break;
                    }
                    if (begin < desc.length()){
                        int nextIndex = desc.substring(begin).indexOf(num.charAt(3));
                        if (nextIndex > -1){
                            ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span1, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin+=nextIndex+1;
                            if (begin < desc.length()){
                                nextIndex = desc.substring(begin).indexOf(num.charAt(3));
                                if (nextIndex > -1){
                                    ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span2, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    break;
                }
                case "18":
                case "19":
                case "20":
                case "21":{
                    // Only the first full-width colon counts. Everything after it, to the end of
                    // desc, is colored as one span; without a colon nothing is colored.
                    int begin = desc.indexOf("：");
                    if (begin>-1){
                        ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                        spannableString.setSpan(span, begin+1, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
                case "22":{
                    // The target is the last digit of the sum of num's first and fourth digits.
                    // Example: num "70158" gives 7 + 5 = 12, so the remainder is 2, and up to
                    // three '2' characters in desc are colored.
                    int remainder = (Integer.parseInt(num.charAt(0)+"") + Integer.parseInt(num.charAt(3)+""))%10;// 和值尾数
                    // remainder is always 0 to 9, so the searched string is one character and each
                    // span covers exactly one position.
                    int begin = desc.indexOf(remainder+"");
                    if (begin > -1){
                        ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                        spannableString.setSpan(span, begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        begin+=1;
                    }else{
                        break;
                    }
                    if (begin < desc.length()){
                        int nextIndex = desc.substring(begin).indexOf(remainder+"");
                        if (nextIndex > -1){
                            ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span1, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin+=nextIndex+1;
                            if (begin < desc.length()){
                                nextIndex = desc.substring(begin).indexOf(remainder+"");
                                if (nextIndex > -1){
                                    ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span2, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    break;
                }
                case "23":{
                    // Uses num's second and third digits; the search is the same as for type 22.
                    int remainder = (Integer.parseInt(num.charAt(1)+"") + Integer.parseInt(num.charAt(2)+""))%10;// 和值尾数
                    int begin = desc.indexOf(remainder+"");
                    if (begin > -1){
                        ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                        spannableString.setSpan(span, begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        begin+=1;
                    }else{
                        break;
                    }
                    if (begin < desc.length()){
                        int nextIndex = desc.substring(begin).indexOf(remainder+"");
                        if (nextIndex > -1){
                            ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span1, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin+=nextIndex+1;
                            if (begin < desc.length()){
                                nextIndex = desc.substring(begin).indexOf(remainder+"");
                                if (nextIndex > -1){
                                    ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span2, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    break;
                }
                case "24":{
                    // 中奖号码前四位各自首次出现处着色
                    int begin = desc.indexOf(num.charAt(0));
                    if (begin > -1){
                        spannableString.setSpan(new ForegroundColorSpan(highlightColor), begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    begin = desc.indexOf(num.charAt(1));
                    if (begin > -1){
                        spannableString.setSpan(new ForegroundColorSpan(highlightColor), begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    begin = desc.indexOf(num.charAt(2));
                    if (begin > -1){
                        spannableString.setSpan(new ForegroundColorSpan(highlightColor), begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    begin = desc.indexOf(num.charAt(3));
                    if (begin > -1){
                        spannableString.setSpan(new ForegroundColorSpan(highlightColor), begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
                case "25":{
                    // Same whole-tail coloring as types 18 to 21.
                    int begin = desc.indexOf("：");
                    if (begin>-1){
                        ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                        spannableString.setSpan(span, begin+1, desc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                }
                case "26":{
                    // Uses num's first and second digits; the search is the same as for type 22.
                    int remainder =  (Integer.parseInt(num.charAt(0)+"") + Integer.parseInt(num.charAt(1)+""))%10;// 和值尾数
                    int begin = desc.indexOf(remainder+"");
                    if (begin > -1){
                        ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                        spannableString.setSpan(span, begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        begin+=1;
                    }else{
                        break;
                    }
                    if (begin < desc.length()){
                        int nextIndex = desc.substring(begin).indexOf(remainder+"");
                        if (nextIndex > -1){
                            ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span1, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin+=nextIndex+1;
                            if (begin < desc.length()){
                                nextIndex = desc.substring(begin).indexOf(remainder+"");
                                if (nextIndex > -1){
                                    ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span2, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    break;
                }
                case "27":{
                    // Uses num's first and third digits; the search is the same as for type 22.
                    int remainder =  (Integer.parseInt(num.charAt(0)+"") + Integer.parseInt(num.charAt(2)+""))%10;// 和值尾数
                    int begin = desc.indexOf(remainder+"");
                    if (begin > -1){
                        ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                        spannableString.setSpan(span, begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        begin+=1;
                    }else{
                        break;
                    }
                    if (begin < desc.length()){
                        int nextIndex = desc.substring(begin).indexOf(remainder+"");
                        if (nextIndex > -1){
                            ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span1, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin+=nextIndex+1;
                            if (begin < desc.length()){
                                nextIndex = desc.substring(begin).indexOf(remainder+"");
                                if (nextIndex > -1){
                                    ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span2, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    break;
                }
                case "28":{
                    // Uses num's second and fourth digits; the search is the same as for type 22.
                    int remainder =  (Integer.parseInt(num.charAt(1)+"") + Integer.parseInt(num.charAt(3)+""))%10;// 和值尾数
                    int begin = desc.indexOf(remainder+"");
                    if (begin > -1){
                        ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                        spannableString.setSpan(span, begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        begin+=1;
                    }else{
                        break;
                    }
                    if (begin < desc.length()){
                        int nextIndex = desc.substring(begin).indexOf(remainder+"");
                        if (nextIndex > -1){
                            ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span1, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin+=nextIndex+1;
                            if (begin < desc.length()){
                                nextIndex = desc.substring(begin).indexOf(remainder+"");
                                if (nextIndex > -1){
                                    ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span2, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    break;
                }
                case "29":{
                    // Uses num's third and fourth digits; the search is the same as for type 22.
                    int remainder =  (Integer.parseInt(num.charAt(2)+"") + Integer.parseInt(num.charAt(3)+""))%10;// 和值尾数
                    int begin = desc.indexOf(remainder+"");
                    if (begin > -1){
                        ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                        spannableString.setSpan(span, begin, begin + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        begin+=1;
                    }else{
                        break;
                    }
                    if (begin < desc.length()){
                        int nextIndex = desc.substring(begin).indexOf(remainder+"");
                        if (nextIndex > -1){
                            ForegroundColorSpan span1 = new ForegroundColorSpan(highlightColor);
                            spannableString.setSpan(span1, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            begin+=nextIndex+1;
                            if (begin < desc.length()){
                                nextIndex = desc.substring(begin).indexOf(remainder+"");
                                if (nextIndex > -1){
                                    ForegroundColorSpan span2 = new ForegroundColorSpan(highlightColor);
                                    spannableString.setSpan(span2, begin+nextIndex, begin+nextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }catch (Exception e){
            // The exception is only printed, and the partly colored text is still returned below.
            e.printStackTrace();
        }
        // Reached after a break, after an unmatched type, or after a caught exception.
        return spannableString;
    }
}
