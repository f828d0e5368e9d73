package com.drasatro.plw.act;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.filter.biz.suoshui.HeshuFilterPanel;
import java.util.HashMap;
import java.util.HashSet;

public class ActSuoshui extends BaseActivity {

	private HashSet<Integer> selectedNums;

	HeshuFilterPanel suoshuiService;

	View chongPanel = null;
	View extraPanel = null;
	View daoOptionView = null;
	View duishuPanel = null;

	// 投注方式map
	HashMap<String, SuoshuiStrategy> beanMap;


	/**
	 * Lets a checked option of the group be unchecked by clicking it again.
	 */
	private void setupRadioGroup(RadioGroup radioGroup) {
		View.OnClickListener radioGroupClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioGroup radioGrop = (RadioGroup) v.getTag();
				// The group's tag holds the option checked by the last click, so a match means
				// this option was already on and the click turns it off.
				if (v.equals(radioGrop.getTag())) {
					RadioButton rb = (RadioButton) v;
					rb.setChecked(false);
					// Clear the tag as well, or the next click on this option would uncheck it
					// again instead of checking it.
					radioGrop.setTag(null);
					radioGrop.clearCheck();
				} else {
					((RadioButton) v).setChecked(true);
					radioGrop.check(v.getId());
					radioGrop.setTag(v);
				}
			}

		};

		View leftOption = radioGroup.findViewById(R.id.left_option);
		View rightOption = radioGroup.findViewById(R.id.right_option);

		// 初始化
		radioGroup.setTag(null);

		// Each option carries its group in its tag, which lets one listener serve both options.
		leftOption.setTag(radioGroup);
		rightOption.setTag(radioGroup);

		leftOption.setOnClickListener(radioGroupClickListener);
		rightOption.setOnClickListener(radioGroupClickListener);
		
	}

	

	protected void openHelpPage() {
			Intent intent = new Intent();
			intent.setClass(this, ActWebView.class);
			intent.putExtra("title", getString(R.string.suoshui_oper_help_oper));
			intent.putExtra("url", getString(R.string.url_v1_suoshui_shuoming_xuanhao) + "?upk="+ UserManager.getUserId());
			intent.putExtra("back",getString(R.string.back));

			startActivity(intent);
	}

	protected void buildParamMap(SuoshuiStrategy bean) {
		HashMap<String, String> buyParams = new HashMap<>();
		
		// Any subtype1 other than 2, 3 or 4 adds no type entry.
		if("DING".equals(bean.type)){
			if(4 == bean.subtype1){
				buyParams.put("type", "四定");
			}else if(3 == bean.subtype1){
				buyParams.put("type", "三定");
				// One letter per position, A to D for a non-empty set and X for a null or empty
				// one. For example, num1 and num3 filled gives "AXCX".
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
			// An unmatched xianType stores an empty type.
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
			// Every filterChongshu value indexes this array, so it must be 0, 1 or 2.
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

	public void buildSummaryText(SuoshuiStrategy bean) {
		
		bean.selectedNumStr = "";
		
		if("DING".equals(bean.type)){
			// The non-short-circuit | reads all four sets, so none of num1 to num4 may be null
			// here. If all are empty, selectedNumStr stays "".
			boolean hasData = (bean.num1.size() > 0) | (bean.num2.size() > 0) | (bean.num3.size() > 0) | (bean.num4.size() > 0);
			if(!hasData) {
				return;
			}
			
			// Bits 0x8, 0x4, 0x2 and 0x1 of subtype2 select positions 1 to 4. For example,
			// subtype2 = 0xA with num1 = {1,3} and num3 empty gives "13, X, ?, X".
			if(0x8 == (bean.subtype2 & 0x8)){
				String a = "";
				// Only digits 0 to 9 are shown, in ascending order.
				for (int i = 0; i <= 9; i++) {
					if (bean.num1.contains(i)) {
						a += i;
					}
				}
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
		
		if("XIAN".equals(bean.type)) {
			for (int i = 0; i <= 9; i++) {
				if (bean.num1.contains(i)) {
					bean.selectedNumStr += i;
				}
			}
		}
		
		if("DAO".equals(bean.type)) {
			// Unlike the other types, quandao is added in its own iteration order and is not
			// limited to 0 to 9.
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

	

}
