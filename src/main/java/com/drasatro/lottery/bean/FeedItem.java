/*
 * Models one feed post parsed from server JSON and prepares its display text as a styled,
 * serializable spannable. parseJson fills the fields and then calls buildContent, which joins
 * content and extContent and colours each chargeRedText word. Unless viewBtn is "1", buildSpans
 * may then replace that spannable with text rendered from the DigitCodeBean entries in dataJson,
 * styled by the offsets those beans report. toJson writes the raw fields back out but not the
 * spannable, so the spannable is rebuilt only when the JSON is parsed again.
 */
package com.drasatro.lottery.bean;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.drasatro.common.components.RoundBackgroundSpan;
import com.drasatro.common.components.SerializableSpannable;
import com.drasatro.common.utils.App;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.plw.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem implements Serializable {

	private static final long serialVersionUID = 7996883983208938970L;
	public String type;
    public String subType;
	public String rid;
    public String payState; //是否限免 1 限免
    public String price;  //限免的价格
    /**
     * Null unless the JSON has a non-null pubtime.
     */
    public String pubtime;
    public String imgPayState;//1:是 0:否
    public String imgPrice;
    public String viewBtn;//为1时不生成miaohong
    /**
     * Built by parseJson through buildContent and buildSpans; toJson does not write it.
     */
    public SerializableSpannable spannable;
    public String content;  //帖子内容
    public String extContent; //场外解析
    public String chargeRedText; //需要红色显示的文字
    /**
     * Type code of the DigitCodeBean that gets the 省 savings tag when payState is "1".
     */
    public String priceItemType;
    public String num; //玩法方式
    public  String dataJson; //json格式，用于生成miaohong
    public String miaohong; //以分号分隔的高亮关键字

    
    public String state; //帖子的状态
    
    /**
     * Filled in parallel by parseJson, so index i of both lists comes from the same imgs entry;
     * toJson reads both lists by the same index and expects their sizes to match.
     */
    public ArrayList<OSSImageAttrBean> imageThumbs;
    public ArrayList<OSSImageAttrBean> imageOriginals;
    
    /**
     * Loaded once when the class is initialised, so App.getInstance() must already return an
     * instance by then; this one drawable is shared by every item, and buildSpans resets its
     * bounds each time it uses it.
     */
    public static  Drawable payIcon = App.getInstance().getResources().getDrawable(R.drawable.icon_pay_huo_mian);
    
    /**
     * Starts the spannable from content and extContent joined by one newline, or from whichever
     * one is non-empty, then colours the first occurrence of each semicolon-separated
     * chargeRedText word. Example: content "ab" and extContent "cd" give "ab\ncd", and
     * chargeRedText "cd" colours characters 3 to 5.
     */
    private void buildContent() {
    	String src = content == null ? "" : content;
    	if (!TextUtils.isEmpty(extContent)) {
    		if (!TextUtils.isEmpty(src)) {
    			src = src + "\n" +extContent;
    		}else {
    			src = extContent;
    		}
    	}
    	spannable = new SerializableSpannable(src);
    	if (TextUtils.isEmpty(chargeRedText)) {
    		return;
    	}
    	String[] words = chargeRedText.split(";");
    	for (String word : words) {
    		// Only the first match of each word is coloured, and words not found in the text are
    		// skipped.
    		int start = src.indexOf(word);
    		if (start >= 0) {
    			spannable.setSpan(new ForegroundColorSpan(Color.rgb(253, 61, 68)), start, start+word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    	}
    }
    /**
     * Renders each DigitCodeBean from dataJson as its display text, with a blank line between
     * entries. It collects span offsets shifted into the combined text: bracketed parts become
     * bold, and buildHighlightText supplies coded ranges. The result, followed by extContent when
     * present, replaces the spannable; content and the chargeRedText colouring from buildContent
     * are not carried over. An empty array or a JSONException leaves the spannable from
     * buildContent in place.
     */
    private void buildSpans() {
    	String[] colorKeys = miaohong.split(";");
		try {
			JSONArray array = new JSONArray(dataJson);
			if (array.length() == 0) return;
			ArrayList<DigitCodeBean> data = new ArrayList<DigitCodeBean>();
			for (int i=0; i<array.length(); i++) {
				DigitCodeBean bean = new DigitCodeBean();
				bean.parseJson(array.getJSONObject(i));
				data.add(bean);
			}
			
			ArrayList<Integer> colorList = new ArrayList<Integer>();
			ArrayList<Integer> styleList = new ArrayList<Integer>();
			StringBuilder text = new StringBuilder();
			for (int i=0; i<data.size(); i++) {
				DigitCodeBean bean = data.get(i);
				// With payState "1", the bean whose typeCode equals priceItemType gets the savings
				// tag before its highlight and display text are built.
				if ("1".equals(payState) && bean.typeCode.equals(this.priceItemType)) {
					//限免节省文案
					bean.setTag("省" + this.price);
				}
				// buildHighlightText returns start/end pairs relative to this bean's own text;
				// adding base shifts them into the combined text. Example: if the first bean's
				// text has 10 characters, base for the second bean is 12, because two newlines
				// follow each entry.
				ArrayList<Integer> list = bean.buildHighlightText(num, colorKeys);
				int base = text.length();
				for (int j=0; j<list.size(); j++) {
					list.set(j, list.get(j).intValue() + base);
				}
				colorList.addAll(list);
				
				String str = bean.toDisplayText(true);
		        // Only the first "[" and the first "]" are used. The end is stored as the index of
		        // "]" and widened by one when applied, so both brackets are bold.
		        int start = str.indexOf("[");
		        int end = str.indexOf("]");	//中括号内的文字加粗
		        if (start >= 0 && end >= 0) {
		        	styleList.add(start + base);
		        	styleList.add(end + base);
		        }
				text.append(str).append("\n").append("\n");
			}
			String display = text.toString();
			if (!TextUtils.isEmpty(display)) {
				// Drops the two newlines appended after the last entry.
				display = display.substring(0, display.length()-2);
				SerializableSpannable raw;
				if (!TextUtils.isEmpty(extContent)) { //若存在miaohong，又有场外的解析内容的话，添加分割换行
	    			raw = new SerializableSpannable(display + "\n" +extContent);
	    		}else {
	    			raw = new SerializableSpannable(display);
	    		}
				
                // Pairs from styleList become bold spans. Example: "ab[cd]" at base 0 stores 2 and
                // 5, so characters 2 to 6 are bold.
                for (int i=0; i<styleList.size()/2; i++) {
                    StyleSpan span = new StyleSpan(Typeface.BOLD);
                    raw.setSpan(span, styleList.get(2*i), styleList.get(2*i+1)+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
				
				// The start value picks a style by its band, and the band's base is subtracted to
				// get the real offset. Below 10000 is plain colour; 10000 to 19999 is small text
				// on a rounded background whose colours depend on whether num is empty; 20000 to
				// 29999 is small text on a transparent rounded background; 30000 to 39999 is the
				// pay icon. Example: the pair (10005, 10009) styles characters 5 to 9. Starts of
				// 40000 or more get no span.
				for (int i=0; i<colorList.size()/2; i++) {
					if (colorList.get(2*i) < 10000) {
						//正常文字高亮
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(253, 61, 68));
						int st = colorList.get(2 * i);
						int end = colorList.get(2 * i + 1);
						raw.setSpan(colorSpan, st, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if (colorList.get(2*i) < 20000) {
						if (TextUtils.isEmpty(num)) {
							RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
							raw.setSpan(sizeSpan, colorList.get(2*i) - 10000, colorList.get(2*i+1) - 10000, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							RoundBackgroundSpan bgSpan = new RoundBackgroundSpan(Color.rgb(255, 245, 245), Color.rgb(253, 61, 68));
							raw.setSpan(bgSpan, colorList.get(2*i) - 10000, colorList.get(2*i+1) - 10000, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else {
							RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
							raw.setSpan(sizeSpan, colorList.get(2*i) - 10000, colorList.get(2*i+1) - 10000, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							RoundBackgroundSpan bgSpan = new RoundBackgroundSpan(Color.rgb(250, 250, 250), Color.rgb(102, 102, 102));
							raw.setSpan(bgSpan, colorList.get(2*i) - 10000, colorList.get(2*i+1) - 10000, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}else if (colorList.get(2*i) < 30000) {
						RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
						raw.setSpan(sizeSpan, colorList.get(2*i) - 20000, colorList.get(2*i+1) - 20000, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						RoundBackgroundSpan bgSpan = new RoundBackgroundSpan(Color.argb(0, 0, 0, 0), Color.rgb(153, 153, 153));
						raw.setSpan(bgSpan, colorList.get(2*i) - 20000, colorList.get(2*i+1) - 20000, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else if (colorList.get(2 * i) < 40000) {
						//图标
						int iconStart = colorList.get(2 * i) - 30000;
						int iconEnd = colorList.get(2 * i + 1) - 30000;
						if(payIcon != null) {
							// Sets the shared drawable to 36 by 36 pixels before it is wrapped in
							// the image span.
							payIcon.setBounds(0, 0, 36, 36);
							ImageSpan payImageSpan = new ImageSpan(payIcon, ImageSpan.ALIGN_BASELINE);
	                        raw.setSpan(payImageSpan, iconStart, iconEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						}
					}
                }
				spannable = raw;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * Reads every field with a default, then builds the spannable; the build calls must stay after
     * every field they read has been set. Keys read with getString, including each image key,
     * throw when missing, and the item is then left partly filled.
     */
    public void parseJson(JSONObject json) throws Exception {
    	
		type = JsonParseUtils.optString(json, "type", "");
		subType = JsonParseUtils.optString(json, "subType", "");
		rid = JsonParseUtils.optString(json, "rid", "");
		payState = JsonParseUtils.optString(json, "payState", "0");
        price = JsonParseUtils.optString(json, "price", "0");
        extContent = JsonParseUtils.optString(json,"extContent", "");
        chargeRedText = JsonParseUtils.optString(json,"chargeRedText","");
        priceItemType = JsonParseUtils.optString(json,"priceItemType","");
        imgPayState = JsonParseUtils.optString(json, "imgPayState", "0");
        imgPrice = JsonParseUtils.optString(json, "imgPrice", "0");
        viewBtn = JsonParseUtils.optString(json, "viewBtn", "");
        
        if (!json.isNull("content")) {
        	// Turns literal backslash-n sequences from the server into real newlines.
        	content = json.getString("content").replace("\\n", "\n");
        }
        if (!json.isNull("pubtime")) 
    		pubtime = json.getString("pubtime");
        if (!json.isNull("state")) 
        	state = json.getString("state");
        
        num = JsonParseUtils.optString(json, "num", "");
        // Defaults to "[]" so that buildSpans sees an empty array and returns early.
        dataJson = JsonParseUtils.optString(json, "dataJson", "[]");
        miaohong = JsonParseUtils.optString(json, "miaohong", "");
        
        //parse images
        imageOriginals = new ArrayList<OSSImageAttrBean>();
        imageThumbs = new ArrayList<OSSImageAttrBean>();
        // Each imgs entry adds one original and one thumbnail at the same index.
        if (!json.isNull("imgs")) {
        	JSONArray ja = json.getJSONArray("imgs");
        	for (int i=0; i<ja.length(); i++) {
        		JSONObject jo = ja.getJSONObject(i);
        		imageOriginals.add(new OSSImageAttrBean(jo.getString(AppConstants.OSS_MD5_URL), 
        				jo.getString(AppConstants.OSS_MD5_ETAG)));
        		imageThumbs.add(new OSSImageAttrBean(jo.getString(AppConstants.OSS_THUMB_URL), 
        				jo.getString(AppConstants.OSS_THUMB_ETAG)));
        	}
        }


        buildContent();
        	
        // When viewBtn is "1", the spannable from buildContent is kept.
        if(!"1".equals(viewBtn))	{
            buildSpans();
        }
    }
    
    /**
     * Writes back the fields parseJson reads, without the spannable. Null fields such as an absent
     * pubtime are left out, because JSONObject.put with a null value removes the key. Any
     * exception is printed, and the object filled so far is still returned.
     */
    public JSONObject toJson() {
    	
    	JSONObject jo = new JSONObject();
		try {
			jo.put("rid", rid);
			jo.put("payState", payState);
			jo.put("price", price);
			jo.put("extContent", extContent);
			jo.put("imgPayState", imgPayState);
			jo.put("imgPrice", imgPrice);
			jo.put("chargeRedText", chargeRedText);
			jo.put("priceItemType", priceItemType);
			jo.put("content", content);
			jo.put("pubtime", pubtime);
			jo.put("type", type);
			jo.put("subType",subType);
			jo.put("state", state);
            jo.put("viewBtn", viewBtn);
            JSONArray ja = new JSONArray();
			for (int i=0; i<imageOriginals.size(); i++) {
				OSSImageAttrBean original = imageOriginals.get(i);
				OSSImageAttrBean thumb = imageThumbs.get(i);
				JSONObject imageJson = new JSONObject();
				imageJson.put(AppConstants.OSS_MD5_URL, original.url);
				imageJson.put(AppConstants.OSS_MD5_ETAG, original.etag);
				imageJson.put(AppConstants.OSS_THUMB_URL, thumb.url);
				imageJson.put(AppConstants.OSS_THUMB_ETAG, thumb.etag);
				ja.put(imageJson);
			}
			jo.put("imgs", ja);

            // num, dataJson and miaohong are written only when non-empty, so parsing the result
            // again gives them their defaults.
            if(!TextUtils.isEmpty(num))
                jo.put("num", num);
            if(!TextUtils.isEmpty(dataJson))
                jo.put("dataJson", dataJson);
            if(!TextUtils.isEmpty(miaohong))
                jo.put("miaohong", miaohong);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		
		return jo;
    }
}
