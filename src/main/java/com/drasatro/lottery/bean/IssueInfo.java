/*
 * Holds one prediction-plan post read from a JSON object and turns its text into styled spans for
 * display. parse copies the fields, reads nested user, image and follow-up data, then builds spans
 * in a fixed order: buildContentSpan joins content and extContent and reddens chargeRedText
 * matches, buildPriceSpans may replace that span with one laid out from the dataJson items, and
 * buildRecordSpan builds a separate issue-headed span. checkMatch compares the user's isDashi
 * codes with miaohong codes to set matchFlag. toJson writes non-empty fields back under the keys
 * parse reads.
 */
package com.drasatro.lottery.bean;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.drasatro.common.utils.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueInfo {
    public String countryIssue; // 期号
    public String issue;    // 关联期
    public String num;      // 本期
    public String rid;
    public String pubTime;  // 发布时间
    public String content = "";  // 预测计划话术
    public String type;     // 预测计划大类
    public String subType;  // 预测计划子类
    public String imgPayState; // 图片分享状态
    public String imgPrice; // 图片分享价格
    public String time;     // 发布时间
    public String state;    // 计划状态
    public String goodTimes;        // 支持人数
    public String badTimes;         // 反对人数
    public String shareTimes;       // 分享次数
    public String commentTimes;     // 评论次数
    public String voteYes;          // 厉害
    public String voteNo;           // 菜
    public String extContent;   //末尾红字
    public boolean commentable = true; // 是否允许评论 ("commentable" "0" 关闭)
    public String viewBtn;      // 为1时不生成价格样式


    public UserBean userBean;   // 预测计划作者内容
    public String chargeRedText; // 当content为空时则直接显示extContent，否则将两者结合，中间以换行隔开，chargeRedText则对以上部分进行验证，符合加红处理
    public ArrayList<OSSImageAttrBean> images; // 原图
    public ArrayList<OSSImageAttrBean> thumbs; // 预览图

    public ArrayList<FeedItem> postAppends; // 追号文档

    public AdInfo adBean;
    /**
     * Set by buildContentSpan, then overwritten by buildPriceSpans whenever that method lays out
     * at least one dataJson item.
     */
    public com.drasatro.common.components.SerializableSpannable contentSpan; // 处理加红等
    public boolean selected;    // 是否选中


    /**
     * Read from "eletype" by parseAd with "0" as default, and copied onto the AdInfo it creates.
     */
    public String eleType = "0"; // 文档类型
    public ValueBean author; // 作者信息

    //检测match：
    public String matchTag;     //匹配标识
    public String miaohong;     //妙红码
    public String profitRate;   //盈利率

    /**
     * Cached result of checkMatch, refreshed by parsePostAppend and again at the end of parse.
     */
    public boolean matchFlag = false;

    /**
     * Returns true when any ';'-separated code in miaohong, or in the first postAppends item's
     * miaohong, equals one of the ';'-separated codes in userBean.isDashi. No user or an empty
     * isDashi gives false at once. Example: isDashi "A;B" and miaohong "C;B" match on "B";
     * follow-up items after the first are never checked.
     */
    public boolean checkMatch() {
        if(userBean == null){
            return false;
        }

        String dashiCodes  =userBean.isDashi;
        if(TextUtils.isEmpty(dashiCodes)){
            return false;
        }
        // Codes compare by exact string equality, so "B" and " B" do not match.
        String[] dashiArray = dashiCodes.split(";");

        //父级
        if(!TextUtils.isEmpty(miaohong)){
            String[] miaoHongArray = miaohong.split(";");
            for(String first:miaoHongArray){
                for(String second:dashiArray){
                    if(first.equals(second)){
                        return true;
                    }
                }
            }
        }

        // Only index 0 of postAppends is consulted; the size check keeps get(0) from failing on an
        // empty list.
        if(postAppends!=null && postAppends.size()>0 && !TextUtils.isEmpty(postAppends.get(0).miaohong)){
            String[] postMiaoHong = postAppends.get(0).miaohong.split(";");
            for(String first:postMiaoHong){
                for(String second:dashiArray){
                    if(first.equals(second)){
                        return true;
                    }
                }
            }

        }

        return false;
    }

    /**
     * Raw JSON array text of the code items; parse passes "[]" as its default, so the span
     * builders and hasItems see an empty array when the key is missing.
     */
    public String dataJson;
    public String payState;     //是否收费（1收费）
    public String price;        //收费的金额
    public String weekInfo;     //七日命中率
    public String monthInfo;    //月命中率
    public String lastInfo;     //上期战况
    public String weekRanking;  //七日排名
    public String monthRanking; //月排名
    public String priceItemType;    //编码类型
    public String showDesc; //显示号码类型
    public List<PostResultItemEntity> resultItems;  //数字编码
    public ArrayList<DigitCodeBean> dataItems;  //数字编码

    /**
     * Shared by every instance and loaded once when the class initialises, so App.getInstance()
     * must already return a live application at that point.
     */
    public static Drawable payIcon;

    static {
        payIcon =  App.getInstance().getResources().getDrawable(com.drasatro.plw.R.drawable.icon_pay_huo_mian);
    }

    /**
     * Builds the plain text as content, then extContent on its own line, or extContent alone when
     * content is empty, and colours the first occurrence of each ';'-separated chargeRedText piece
     * red. Example: content "abc", extContent "X" and chargeRedText "X" give "abc\nX" with red
     * over indices 4 to 5. Pieces not found in the text are skipped.
     */
    private void buildContentSpan() {
        String str = content;
        if(!TextUtils.isEmpty(extContent)){
            if(!TextUtils.isEmpty(str)){
                str = str + "\n" + extContent;
            }else{
                str = extContent;
            }
        }
        // Built even when str is empty, so contentSpan is set after every call.
        contentSpan = new com.drasatro.common.components.SerializableSpannable(str);
        if(!TextUtils.isEmpty(chargeRedText)){
            String[] array = chargeRedText.split(";");
            for(String item: array){
                // indexOf finds only the first match, so a piece that appears twice is reddened
                // once.
                int foregroundStart = str.indexOf(item);
                if (foregroundStart >= 0) {
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.rgb(253,61, 68));
                    contentSpan.setSpan(foregroundSpan, foregroundStart, foregroundStart+item.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Separate from contentSpan; assigned only by buildRecordSpan, and not assigned when dataJson
     * is empty or fails to parse.
     */
    public com.drasatro.common.components.SerializableSpannable recordSpan;


    /**
     * Lays out every dataJson item with describe(true, false) under an optional issue header line,
     * separates items by a blank line and bolds each item's first bracket pair. Bad JSON is
     * printed and leaves recordSpan unassigned.
     */
    private void buildRecordSpan() {

        try {
            JSONArray ja = new JSONArray(dataJson);
            if (ja.length() == 0) {
                return;
            }

            // Every item is parsed before any text is built, so a bad entry throws before a
            // partial span could be kept.
            ArrayList<DigitCodeBean> itemContents = new ArrayList<DigitCodeBean>();
            for (int i = 0; i < ja.length(); i++) {
                DigitCodeBean plan = new DigitCodeBean();
                plan.parseJson(ja.getJSONObject(i));
                itemContents.add(plan);
            }

            ArrayList<Integer> boldSet = new ArrayList<Integer>();
            StringBuilder sb = new StringBuilder();

            // Reached only when dataJson has items. A missing countryIssue adds no header line. One
            // that already contains 第 is used as is; otherwise it is wrapped as 第…期.
            if(countryIssue == null){
                // 无期号时不加标题行
            }else if(countryIssue.contains("第")){
                sb.append(countryIssue + "\n");
            }else{
                sb.append("第" + countryIssue + "期" + "\n");
            }

            for(int i =0 ;i < itemContents.size(); i++){
                // start is this item's offset in the whole builder, header included, so bracket
                // positions found in the item's own text are shifted by it.
                int start = sb.length();
                String text = itemContents.get(i).describe(true, false);

                int boldStart = text.indexOf("[");
                int boldEnd = text.indexOf("]");
                // Only the first '[' and first ']' of an item are recorded, stored as two
                // consecutive entries, start then end.
                if (boldStart >= 0 && boldEnd >= 0) {
                    boldSet.add(boldStart + start);
                    boldSet.add(boldEnd + start);
                }
                sb.append(text);

                sb.append("\n");
                sb.append("\n");
            }

            String content = sb.toString();
            if(!TextUtils.isEmpty(content)){
                // Drops the two newlines left after the final item. Example: countryIssue "5" and
                // items "a" and "b" build "第5期\na\n\nb\n\n", trimmed to "第5期\na\n\nb".
                content = content.substring(0, content.length()-2);
                com.drasatro.common.components.SerializableSpannable builder = new com.drasatro.common.components.SerializableSpannable(content);
                for (int i = 0; i < boldSet.size() / 2; i++) {
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    // Pairs are read two entries at a time and the end is the index of ']' plus
                    // one, so the closing bracket is bold too. Example: "x[12]" at offset 10 puts
                    // '[' at 11 and ']' at 14, giving a bold span from 11 to 15.
                    builder.setSpan(boldSpan, boldSet.get(i * 2), boldSet.get(i * 2 + 1) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                recordSpan = builder;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the price-styled text from dataJson and stores it in contentSpan, replacing the span
     * from buildContentSpan. Each item may be tagged with the saved price, is asked for highlight
     * ranges keyed by this.num and the miaohong codes, and renders its own display text; items are
     * joined by blank lines and extContent, when set, follows after a newline without styling.
     */
    private void buildPriceSpans() {

        // Split before the try block; parse assigns miaohong before it calls this method.
        String[] colorKeys = miaohong.split(";");

        try {
            JSONArray ja = new JSONArray(dataJson);
            if (ja.length() == 0) {
                return;
            }

            ArrayList<DigitCodeBean> itemContents = new ArrayList<DigitCodeBean>();
            for (int i = 0; i < ja.length(); i++) {
                DigitCodeBean plan = new DigitCodeBean();
                plan.parseJson(ja.getJSONObject(i));
                itemContents.add(plan);
            }

            ArrayList<Integer> priceSet = new ArrayList<Integer>();
            ArrayList<Integer> boldSet = new ArrayList<Integer>();
            StringBuilder sb = new StringBuilder();

            for(int i =0 ;i < itemContents.size(); i++) {
                DigitCodeBean plan = itemContents.get(i);

                // Tags an item only when the post is paid ("1") and the item's typeCode equals
                // priceItemType; the tag is "省" followed by price.
                if("1".equals(payState) && plan.typeCode.equals(priceItemType)){
                    plan.setTag("省"+ price);
                }
                // The returned list holds start/end pairs whose values also carry a style band in
                // steps of 10000, decoded when spans are applied below.
                ArrayList<Integer> set = plan.buildHighlightText(this.num, colorKeys);

                // Shifts every returned value by the current builder length. Example: a band-1
                // range 10003 to 10005 for an item starting at offset 20 becomes 10023 to 10025,
                // which later decodes to 23 to 25.
                int contentLen = sb.length();
                for(int j =0 ; j < set.size(); j++){
                    set.set(j, set.get(j)+contentLen);
                }
                priceSet.addAll(set);

                // Bold positions come from toDisplayText(true), found the same way as in
                // buildRecordSpan.
                String text = itemContents.get(i).toDisplayText(true);
                int boldStart = text.indexOf("[");
                int boldEnd = text.indexOf("]");
                if (boldStart >= 0 && boldEnd >= 0) {
                    boldSet.add(boldStart + contentLen);
                    boldSet.add(boldEnd + contentLen);
                }

                sb.append(text);
                sb.append("\n");
                sb.append("\n");
            }

            String content = sb.toString();
            if(!TextUtils.isEmpty(content)){
                // Trims the two trailing newlines before extContent is attached, so extContent
                // follows the last item after a single newline.
                content = content.substring(0, content.length()-2);
                com.drasatro.common.components.SerializableSpannable builder = null;
                if (!TextUtils.isEmpty(extContent)) {
                    String newContent = content;
                    newContent = newContent + "\n" + extContent;
                    builder = new com.drasatro.common.components.SerializableSpannable(newContent);
                } else {
                    builder = new com.drasatro.common.components.SerializableSpannable(content);
                }
                for (int i = 0; i < boldSet.size() / 2; i++) {
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    builder.setSpan(boldSpan, boldSet.get(i * 2), boldSet.get(i * 2 + 1) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // 下标按万位区间区分样式，设置时减去对应偏移
                for(int i = 0; i < priceSet.size()/2; i++){
                    // Values under 10000 are plain positions and get the red foreground; unlike
                    // the bold spans, the end is used as given.
                    if(priceSet.get(i*2) < 10000){
                        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.rgb(253,61, 68));
                        builder.setSpan(foregroundSpan, priceSet.get(i*2), priceSet.get(i*2+1),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else if(priceSet.get(i*2) < 20000){
                        if(TextUtils.isEmpty(this.num)){
                            RelativeSizeSpan sizeSpan = new RelativeSizeSpan((float)0.8);
                            builder.setSpan(sizeSpan, priceSet.get(i*2)-10000, priceSet.get(i*2+1)-10000, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            com.drasatro.common.components.RoundBackgroundSpan backgroundSpan = new com.drasatro.common.components.RoundBackgroundSpan(Color.rgb(255, 245, 245),  Color.rgb(253,61, 68));
                            builder.setSpan(backgroundSpan, priceSet.get(i*2)-10000, priceSet.get(i*2+1)-10000,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }else{
                            RelativeSizeSpan sizeSpan = new RelativeSizeSpan((float)0.8);
                            builder.setSpan(sizeSpan, priceSet.get(i*2)-10000, priceSet.get(i*2+1)-10000, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            com.drasatro.common.components.RoundBackgroundSpan backgroundSpan = new com.drasatro.common.components.RoundBackgroundSpan(Color.rgb(250, 250, 250),  Color.rgb(102,102, 102));
                            builder.setSpan(backgroundSpan, priceSet.get(i*2)-10000, priceSet.get(i*2+1)-10000,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }else if(priceSet.get(i*2) < 30000){
                        RelativeSizeSpan sizeSpan = new RelativeSizeSpan((float)0.8);
                        builder.setSpan(sizeSpan, priceSet.get(i*2)-20000, priceSet.get(i*2+1)-20000, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        com.drasatro.common.components.RoundBackgroundSpan backgroundSpan = new com.drasatro.common.components.RoundBackgroundSpan(Color.argb(0, 0,0, 0),  Color.rgb(153,153, 153));
                        builder.setSpan(backgroundSpan, priceSet.get(i*2)-20000, priceSet.get(i*2+1)-20000,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else if(priceSet.get(i*2) < 40000){
                        Drawable img = payIcon;
                        if (img != null) {
                            // Bounds are set on the static drawable, so every instance shares the
                            // 36 by 36 size.
                            img.setBounds(0, 0, 36, 36);
                            ImageSpan is = new ImageSpan(img, DynamicDrawableSpan.ALIGN_BASELINE);
                            // Unlike the other spans this one is inclusive at both ends.
                            builder.setSpan(is, priceSet.get(i*2)-30000, priceSet.get(i*2+1)-30000, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                // Only reached when text was produced; an empty dataJson array or bad JSON returns
                // earlier and leaves buildContentSpan's result in place.
                this.contentSpan = builder;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //是否有数字编码
    public boolean hasItems(){
        try {
            JSONArray ja = new JSONArray(dataJson);
            if(ja.length() > 0){
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds adBean only when "ad" or "biz" holds a non-null value; otherwise adBean keeps its
     * previous value.
     */
    public void parseAd(JSONObject jso) throws JSONException{

        eleType = com.drasatro.common.utils.JsonParseUtils.optString(jso, "eletype", "0");
        if(!jso.isNull("ad") || !jso.isNull("biz")) {
            adBean = new AdInfo();
            adBean.eleType = eleType;
            adBean.parseJson(jso);
        }
    }

    /**
     * Replaces postAppends with a fresh list built from the array. An entry that fails to read or
     * parse is printed and skipped, so the list can be shorter than the array; matchFlag is
     * recomputed at the end.
     */
    public void parsePostAppend(JSONArray appendArray){
        postAppends = new ArrayList<FeedItem>();
        final int size = appendArray.length();
        for(int i = 0; i < size; ++i){
            try {
                FeedItem item = new FeedItem();
                JSONObject jsonObject = appendArray.getJSONObject(i);

                // 缺少num时沿用本期
                final String curNum = com.drasatro.common.utils.JsonParseUtils.optString(jsonObject, "num", this.num);
                // Writes the resolved num back into the caller's JSON object before FeedItem
                // parses it. Example: with this.num "12", an entry without "num" is parsed as num
                // "12".
                jsonObject.put("num", curNum);
                item.parseJson(jsonObject);
                postAppends.add(item);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When called from parse, miaohong has not been read yet, which is why parse calls
        // checkMatch again at its end.
        matchFlag = checkMatch();

    }

    /**
     * Keys that are absent or JSON null leave the current value untouched; after the fields it
     * fills display defaults, reads nested data and rebuilds the spans and matchFlag. Malformed
     * nested data, such as an image entry missing a key, throws JSONException out of this method
     * before any span is built.
     */
    public void parse(JSONObject jso) throws JSONException
    {
        //期号
        if (!jso.isNull("countryIssue")) {
            countryIssue = jso.getString("countryIssue");
        }
        //关联期
        if (!jso.isNull("issue")) {
            issue = jso.getString("issue");
        }
        //本期
        if (!jso.isNull("num")) {
            num = jso.getString("num");
        }
        if (!jso.isNull("rid")) {
            rid = jso.getString("rid");
        }
        // Only the string "0" disables comments; a missing key reads as "1", so posts are
        // commentable by default.
        commentable = !"0".equals(jso.optString("commentable", "1"));
        //发布时间
        if (!jso.isNull("pubtime")) {
            pubTime = jso.getString("pubtime");
        }
        //预测计划话术
        if (!jso.isNull("content")) {
            // Turns the two-character sequence backslash-n into a real line break.
            content = jso.getString("content").replace("\\n", "\n");
        }
        //末尾红字
        if (!jso.isNull("extContent")) {
            extContent = jso.getString("extContent").replace("\\n", "\n");
        }
        //加红字段
        if (!jso.isNull("chargeRedText")) {
            chargeRedText = jso.getString("chargeRedText");
        }
        //预测计划大类
        if (!jso.isNull("type")){
            type = jso.getString("type");
        }
        //预测计划子类
        if (!jso.isNull("subType")){
            subType = jso.getString("subType");
        }
        //图片分享状态
        if(!jso.isNull("imgPayState")){
            imgPayState = jso.getString("imgPayState");
        }
        //图片分享价格
        if(!jso.isNull("imgPrice")){
            imgPrice = jso.getString("imgPrice");
        }
        //发布时间
        if (!jso.isNull("time")) {
            time = jso.getString("time");
        }
        //计划状态
        if (!jso.isNull("state")) {
            state = jso.getString("state");
        }
        //支持人数
        if (!jso.isNull("goodTimes")) {
            goodTimes = jso.getString("goodTimes");
        }
        //反对人数
        if (!jso.isNull("badTimes")) {
            badTimes = jso.getString("badTimes");
        }
        //分享次数
        if (!jso.isNull("shareTimes")) {
            shareTimes = jso.getString("shareTimes");
        }
        //评论次数
        if (!jso.isNull("commentTimes")) {
            commentTimes = jso.getString("commentTimes");
        }
        //厉害
        if (!jso.isNull("voteYes")) {
            voteYes = jso.getString("voteYes");
        }
        //菜
        if (!jso.isNull("voteNo")) {
            voteNo = jso.getString("voteNo");
        }

        //解析用户数据
        if(!jso.isNull("userBean")){
            userBean =  new UserBean(jso.getString("userBean"));
        }

        // Both lists are recreated on every parse, so old images never carry over; images[i] and
        // thumbs[i] come from the same entry.
        images = new ArrayList<OSSImageAttrBean>();
        thumbs = new ArrayList<OSSImageAttrBean>();
        //先解析原图、预览图
        if(!jso.isNull("imgs")){
            JSONArray ja = jso.getJSONArray("imgs");
            for(int i=0; i< ja.length(); i++){
                JSONObject jsoChild = ja.getJSONObject(i);
                // Each entry must hold all four URL and ETag keys, since getString throws when one
                // is missing.
                images.add(new OSSImageAttrBean(jsoChild.getString(AppConstants.OSS_MD5_URL), jsoChild.getString(AppConstants.OSS_MD5_ETAG)));
                thumbs.add(new OSSImageAttrBean(jsoChild.getString(AppConstants.OSS_THUMB_URL), jsoChild.getString(AppConstants.OSS_THUMB_ETAG)));
            }
        }

        //如果这些字段为空则赋值为0，便于显示
        if(TextUtils.isEmpty(goodTimes)){
            // shareTimes is not given this default and can stay null.
            goodTimes = "0";
        }
        if(TextUtils.isEmpty(badTimes)){
            badTimes = "0";
        }
        if(TextUtils.isEmpty(commentTimes)){
            commentTimes = "0";
        }
        if(TextUtils.isEmpty(voteYes)){
            voteYes = "0";
        }
        if(TextUtils.isEmpty(voteNo)){
            voteNo = "0";
        }

        if(!jso.isNull("postappend")){
            // Runs after num is set, which parsePostAppend relies on for entries without num.
            parsePostAppend(jso.getJSONArray("postappend"));
        }

        // Read with defaults rather than isNull checks, so each of these fields is assigned on
        // every call even when its key is missing.
        matchTag = com.drasatro.common.utils.JsonParseUtils.optString(jso, "matchTag", "0");
        miaohong = com.drasatro.common.utils.JsonParseUtils.optString(jso, "miaohong", "");
        profitRate = com.drasatro.common.utils.JsonParseUtils.optString(jso, "profitRate", "");
        payState = com.drasatro.common.utils.JsonParseUtils.optString(jso, "payState", "0");
        price = com.drasatro.common.utils.JsonParseUtils.optString(jso, "price", "0");
        weekInfo = com.drasatro.common.utils.JsonParseUtils.optString(jso, "weekInfo", "");
        monthInfo = com.drasatro.common.utils.JsonParseUtils.optString(jso, "monthInfo", "");
        lastInfo = com.drasatro.common.utils.JsonParseUtils.optString(jso, "lastInfo", "");
        weekRanking = com.drasatro.common.utils.JsonParseUtils.optString(jso, "weekRanking", "");
        monthRanking = com.drasatro.common.utils.JsonParseUtils.optString(jso, "monthRanking", "");
        dataJson = com.drasatro.common.utils.JsonParseUtils.optString(jso, "dataJson", "[]");
        priceItemType = com.drasatro.common.utils.JsonParseUtils.optString(jso, "priceItemType", "");
        showDesc = com.drasatro.common.utils.JsonParseUtils.optString(jso, "showDesc", "");
        viewBtn = com.drasatro.common.utils.JsonParseUtils.optString(jso, "viewBtn", "");

        // 加红
        buildContentSpan();

        // viewBtn不为1时生成价格样式
        if(!"1".equals(viewBtn)){
            // Runs after buildContentSpan, so when it finds items its span replaces the reddened
            // content; with viewBtn "1" the reddened content stays.
            buildPriceSpans();

        }

        // Uses dataJson and countryIssue, both set above.
        buildRecordSpan();

        // Recomputed here because miaohong is only now assigned.
        matchFlag = checkMatch();
    }

    /**
     * Serialises the non-empty fields with the same keys parse reads and returns the JSON text, or
     * null if building it throws.
     */
    public String toJson(){
        try {
            JSONObject jso = new JSONObject();
            // 期号
            if (!TextUtils.isEmpty(countryIssue)) {
                jso.put("countryIssue", countryIssue);
            }
            // 关联期
            if (!TextUtils.isEmpty(issue)) {
                jso.put("issue", issue);
            }
            // 本期
            if (!TextUtils.isEmpty(num)) {
                jso.put("num", num);
            }
            if (!TextUtils.isEmpty(rid)) {
                jso.put("rid", rid);
            }
            // Written unconditionally so that false survives a later parse, where a missing key
            // would mean commentable.
            jso.put("commentable", commentable ? "1" : "0");
            // 发布时间
            if (!TextUtils.isEmpty(pubTime)) {
                jso.put("pubtime", pubTime);
            }
            // 预测计划话术
            if (!TextUtils.isEmpty(content)) {
                jso.put("content", content);
            }
            // 预测计划大类
            if (!TextUtils.isEmpty(type)) {
                jso.put("type", type);
            }
            // 预测计划子类
            if (!TextUtils.isEmpty(subType)) {
                jso.put("subType", subType);
            }
            // 图片分享状态
            if (!TextUtils.isEmpty(imgPayState)) {
                jso.put("imgPayState", imgPayState);
            }
            // 图片分享价格
            if (!TextUtils.isEmpty(imgPrice)) {
                jso.put("imgPrice", imgPrice);
            }
            // 发布时间
            if (!TextUtils.isEmpty(time)) {
                jso.put("time", time);
            }
            // 计划状态
            if (!TextUtils.isEmpty(state)) {
                jso.put("state", state);
            }
            // 支持人数
            if (!TextUtils.isEmpty(goodTimes)) {
                jso.put("goodTimes", goodTimes);
            }
            // 反对人数
            if (!TextUtils.isEmpty(badTimes)) {
                jso.put("badTimes", badTimes);
            }
            // 分享次数
            if (!TextUtils.isEmpty(shareTimes)) {
                jso.put("shareTimes", shareTimes);
            }
            // 评论次数
            if (!TextUtils.isEmpty(commentTimes)) {
                jso.put("commentTimes", commentTimes);
            }
            // 厉害
            if (!TextUtils.isEmpty(voteYes)) {
                jso.put("voteYes", voteYes);
            }
            // 菜
            if (!TextUtils.isEmpty(voteNo)) {
                jso.put("voteNo", voteNo);
            }

            if (!TextUtils.isEmpty(extContent)) {
                jso.put("extContent", extContent);
            }

            if (!TextUtils.isEmpty(viewBtn)) {
                jso.put("viewBtn", viewBtn);
            }

            // 图片信息
            if(images != null && images.size() > 0){
                JSONArray jsonArray = new JSONArray();
                for(int i = 0; i < images.size(); i++){
                    JSONObject jsoChild = new JSONObject();
                    jsoChild.put(AppConstants.OSS_MD5_URL, images.get(i).url);
                    jsoChild.put(AppConstants.OSS_MD5_ETAG, images.get(i).etag);
                    // A thumbnail is written only when thumbs has an entry at the same index.
                    if(thumbs!=null && i<thumbs.size()){
                        jsoChild.put(AppConstants.OSS_THUMB_URL, thumbs.get(i).url);
                        jsoChild.put(AppConstants.OSS_THUMB_ETAG, thumbs.get(i).etag);
                    }
                    jsonArray.put(jsoChild);
                }
                jso.put("imgs", jsonArray);
            }

            // 用户信息
            if(userBean != null){
                jso.put("userBean", userBean.toJson());
            }

            // 追号
            if(postAppends != null && postAppends.size() > 0){
                JSONArray ja = new JSONArray();
                for(int i =0; i < postAppends.size(); i++){
                    ja.put(postAppends.get(i).toJson());
                }
                jso.put("postappend", ja);
            }

            if(!TextUtils.isEmpty(matchTag)){
                jso.put("matchTag", matchTag);
            }

            if(!TextUtils.isEmpty(miaohong)){
                jso.put("miaohong", miaohong);
            }

            if(!TextUtils.isEmpty(profitRate)){
                jso.put("profitRate", profitRate);
            }

            if(!TextUtils.isEmpty(payState)){
                jso.put("payState", payState);
            }

            if(!TextUtils.isEmpty(price)){
                jso.put("price", price);
            }

            if(!TextUtils.isEmpty(weekInfo)){
                jso.put("weekInfo", weekInfo);
            }

            if(!TextUtils.isEmpty(monthInfo)){
                jso.put("monthInfo", monthInfo);
            }

            if(!TextUtils.isEmpty(lastInfo)){
                jso.put("lastInfo", lastInfo);
            }

            if(!TextUtils.isEmpty(weekRanking)){
                jso.put("weekRanking", weekRanking);
            }

            if(!TextUtils.isEmpty(monthRanking)){
                jso.put("monthRanking", monthRanking);
            }

            if(!TextUtils.isEmpty(dataJson)){
                jso.put("dataJson", dataJson);
            }

            if(!TextUtils.isEmpty(state)){
                jso.put("state", state);
            }

            if(!TextUtils.isEmpty(priceItemType)){
                jso.put("priceItemType", priceItemType);
            }

            return jso.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reached only when an exception was caught above.
        return null;
    }
}
