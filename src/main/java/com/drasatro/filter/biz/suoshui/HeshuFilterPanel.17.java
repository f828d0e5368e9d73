package com.drasatro.filter.biz.suoshui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.lottery.bean.SuoshuiStrategy.FilterItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/*
 * Save and clear listeners for the sum filter choice, and the helpers that
 * check for changes and refresh the filter button styles.
 */
public class HeshuFilterPanel {

	View panelView = null;
	Activity activity;
	private AlertDialog dialog;
	
	private int choiceMode;
	private int selectedIndex;
	private HashSet<Integer> selectedNumbers;//所选的号码
	private ArrayList<View> filterViews;
	SuoshuiStrategy filterData;
	private Handler handler; 

	/**
	 * Tells whether the panel's current radio choice or selected numbers differ from what is
	 * stored in the FilterItem tagged on the given filter button. Returns false for a null button,
	 * for a field tag matching none of the names below, and when either number set is null.
	 */
	private boolean hasChanged(View selectedFilterBtn) {
		
		if (selectedFilterBtn==null){
			return false;
		}
			// 所选菜单
			HashSet<Integer> oldNumbers = null;

			int oldChoice = 0;
			int newChoice = 0;
	
			RadioGroup optionChoiceGroup = (RadioGroup) panelView
					.findViewById(R.id.option_choice);
			int checkedId = optionChoiceGroup.getCheckedRadioButtonId();

			// Maps the checked option to the stored choice code: left is 1, right is 2, and
			// nothing checked stays 0. saveListener uses the same mapping, so the two must change
			// together.
			if (checkedId != -1) {
				if (checkedId == R.id.left_option) {
					newChoice = 1;
				} else if (checkedId == R.id.right_option) {
					newChoice = 2;
				}		
			}

			// The button carries its field name under tag_data_first and its FilterItem under
			// tag_data_second. The field name picks which choice and number set to compare.
			String field = (String) selectedFilterBtn.getTag(R.id.tag_data_first);
			FilterItem filterItem=(FilterItem) selectedFilterBtn.getTag(R.id.tag_data_second);
			if("axxd".equals(field)){
				oldChoice=filterItem.axxdChoice;
				// A stored choice of 0 means none was saved, so the radio choice alone never
				// counts as a change then and only the numbers decide. After a clear, he2Choice is
				// 0 while the left option shows checked, and this rule keeps that state from
				// reading as unsaved.
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.axxdNumbers;
			}
			if("xbcx".equals(field)){
				oldChoice=filterItem.xbcxChoice;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.xbcxNumbers;
			}
			if("abxx".equals(field)){
				oldChoice=filterItem.abxxChoice;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.abxxNumbers;
			}
			if("axcx".equals(field)){
				oldChoice=filterItem.axcxChoice;
				if (oldChoice != 0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.axcxNumbers;
			}
			if("xbxd".equals(field)){
				oldChoice=filterItem.xbxdChoice;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.xbxdNumbers;
			}
			if("xxcd".equals(field)){
				oldChoice=filterItem.xxcdChoice;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.xxcdNumbers;
			}
			if("abcx".equals(field)){
				oldChoice=filterItem.abcxChoice;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.abcxNumbers;
			}
			if("abxd".equals(field)){
				oldChoice=filterItem.abxdChoice;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.abxdNumbers;
			}
			if("axcd".equals(field)){
				oldChoice=filterItem.axcdChoice;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.axcdNumbers;
			}
			if("xbcd".equals(field)){
				oldChoice=filterItem.xbcdChoice;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.xbcdNumbers;
			}	

			if("abcd".equals(field)){
				oldChoice=filterItem.abcdChoice;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.abcdNumbers;
			}
			if("he2".equals(field)){
				oldChoice=filterItem.he2Choice;
				if (oldChoice!=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.he2Numbers;
			}	
			if("he3".equals(field)){
				oldChoice=filterItem.he3Choice;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.he3Numbers;
			}		

		// 所选号码
		if ((oldNumbers != null) && (selectedNumbers!=null)) {
			// Equal sizes plus every selected number found in the old set means the sets are
			// equal, so order never counts. For example, old {3, 7} against selected {7, 3} is no
			// change, while selected {3, 8} is a change.
			if (oldNumbers.size() != selectedNumbers.size()) {
				return true;
			}
			Iterator<Integer> iterator = selectedNumbers.iterator();
			while (iterator.hasNext()) {
				Integer tempNumber = iterator.next();
				if (!oldNumbers.contains(tempNumber)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Makes each option of a choice group check itself on click and records the clicked option as
	 * the group's tag. The tag therefore names the last clicked option, or is null before any
	 * click. Each option's own tag must stay the group, since the click listener casts it back.
	 */
	private void bindChoiceGroup(RadioGroup choiceGroup) {

		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioGroup parentGroup = (RadioGroup) v.getTag();

				RadioButton rb = (RadioButton) v;
				rb.setChecked(true);
				parentGroup.check(v.getId());

				parentGroup.setTag(v);
			}
		};

		View leftOption = choiceGroup
				.findViewById(R.id.left_option);
		View rightOption = choiceGroup
				.findViewById(R.id.right_option);

		// Reset so that a rebind starts with no option recorded.
		choiceGroup.setTag(null);

		leftOption.setTag(choiceGroup);
		rightOption.setTag(choiceGroup);

		leftOption.setOnClickListener(onClick);
		rightOption.setOnClickListener(onClick);
	}
	
	/**
	 * Saves the current picks into the button's FilterItem and mirrors them into the strategy's
	 * sum filter. The clicked view must carry the FilterItem under tag_data_second.
	 */
	View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			FilterItem filterItem=(FilterItem) v.getTag(R.id.tag_data_second);
			//所选菜单分类
			int choiceId = 0;
			int checkedId = -1;
			// 所选菜单
			RadioGroup optionChoiceGroup = (RadioGroup) panelView
					.findViewById(R.id.option_choice);
			checkedId = optionChoiceGroup.getCheckedRadioButtonId();

			if (checkedId != -1) {
				if (checkedId == R.id.left_option) {
					choiceId = 1;
				} else if (checkedId == R.id.right_option) {
					choiceId = 2;
				}
			}

	
			// Only the he2 fields are written, whatever field the button stands for. In this class
			// the other fields are only read, by hasChanged and refreshFilterStyles.
			filterItem.he2Numbers.clear();
			filterItem.he2Numbers.addAll(selectedNumbers);
			filterItem.he2Choice=choiceId;
			
			// heshuNumbers gets a copy of he2Numbers. It is filled after he2Numbers, so both hold
			// the same picks.
			filterData.heshuChoice=choiceId;
			filterData.heshuNumbers.clear();
			filterData.heshuNumbers.addAll(filterItem.he2Numbers);
			
			// The filter is on only while at least one number is chosen. A saved choice with no
			// numbers leaves it off.
			if(filterData.heshuNumbers.size()>0){
				filterData.heshuEnabled=true;
			}else{
				filterData.heshuEnabled=false;
			}
			
			
			if (dialog != null) {
				dialog.cancel();
			}			
			
			ToastUtils.showToast(activity,R.string.str_suoshui_heshu_save_success);

			// Save and clear both send this same message code to the handler after the data is
			// updated. The handler must therefore be set before either listener runs.
			handler.sendEmptyMessage(71);
		}
	};
	
	/**
	 * Clears the sum filter. When saved numbers exist, the user confirms first and the work runs
	 * in the dialog callback; otherwise it runs at once. The two branches do the same steps and
	 * must be kept alike.
	 */
	View.OnClickListener clearListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if(filterData.heshuNumbers.size()>0){
				DialogUtils.showConfirmDialog(activity, R.string.dialog_tips,
						R.string.str_suoshui_heshu_clear_all_tips, R.string.sure,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// v is final so the callback can read its FilterItem at the moment the
						// user confirms, not when the dialog opens.
						FilterItem filterItem=(FilterItem) v.getTag(R.id.tag_data_second);
						filterItem.he2Numbers.clear();
						filterItem.he2Choice=0;
						
						// 按钮
						TextView num0  = (TextView) panelView.findViewById(R.id.num0);
						TextView num1  = (TextView) panelView.findViewById(R.id.num1);
						TextView num2  = (TextView) panelView.findViewById(R.id.num2);
						TextView num3  = (TextView) panelView.findViewById(R.id.num3);
						TextView num4  = (TextView) panelView.findViewById(R.id.num4);
						TextView num5  = (TextView) panelView.findViewById(R.id.num5);
						TextView num6  = (TextView) panelView.findViewById(R.id.num6);
						TextView num7  = (TextView) panelView.findViewById(R.id.num7);
						TextView num8  = (TextView) panelView.findViewById(R.id.num8);
						TextView num9  = (TextView) panelView.findViewById(R.id.num9);
						TextView num10 = (TextView) panelView.findViewById(R.id.num10);
						TextView num11 = (TextView) panelView.findViewById(R.id.num11);
						TextView num12 = (TextView) panelView.findViewById(R.id.num12);
						TextView num13 = (TextView) panelView.findViewById(R.id.num13);
						TextView num14 = (TextView) panelView.findViewById(R.id.num14);
						TextView num15 = (TextView) panelView.findViewById(R.id.num15);
						TextView num16 = (TextView) panelView.findViewById(R.id.num16);
						TextView num17 = (TextView) panelView.findViewById(R.id.num17);
						TextView num18 = (TextView) panelView.findViewById(R.id.num18);
						TextView num19 = (TextView) panelView.findViewById(R.id.num19);
						TextView num20 = (TextView) panelView.findViewById(R.id.num20);
						TextView num21 = (TextView) panelView.findViewById(R.id.num21);
						TextView num22 = (TextView) panelView.findViewById(R.id.num22);
						TextView num23 = (TextView) panelView.findViewById(R.id.num23);
						TextView num24 = (TextView) panelView.findViewById(R.id.num24);
						TextView num25 = (TextView) panelView.findViewById(R.id.num25);
						TextView num26 = (TextView) panelView.findViewById(R.id.num26);
						TextView num27 = (TextView) panelView.findViewById(R.id.num27);
						TextView num28 = (TextView) panelView.findViewById(R.id.num28);
						TextView num29 = (TextView) panelView.findViewById(R.id.num29);
						TextView num30 = (TextView) panelView.findViewById(R.id.num30);
						TextView num31 = (TextView) panelView.findViewById(R.id.num31);
						TextView num32 = (TextView) panelView.findViewById(R.id.num32);
						TextView num33 = (TextView) panelView.findViewById(R.id.num33);
						TextView num34 = (TextView) panelView.findViewById(R.id.num34);
						TextView num35 = (TextView) panelView.findViewById(R.id.num35);
						TextView num36 = (TextView) panelView.findViewById(R.id.num36);
						// The panel's picks are emptied as well, so a later hasChanged compares an
						// empty set against an empty set.
						selectedNumbers.clear();		
						
						// he2Choice and he2Numbers were just reset, so this leaves heshuChoice at
						// 0 and heshuEnabled false.
						filterData.heshuChoice=filterItem.he2Choice;
						filterData.heshuNumbers.clear();
						filterData.heshuNumbers.addAll(filterItem.he2Numbers);
						if(filterData.heshuNumbers.size()>0){
							filterData.heshuEnabled=true;
						}else{
							filterData.heshuEnabled=false;
						}
						
						RadioGroup optionChoiceGroup = (RadioGroup) panelView
								.findViewById(R.id.option_choice);

						// Clearing the check and the recorded tag before the click leaves the left
						// option as the only checked one, with the tag pointing to it, because
						// bindChoiceGroup's listener sets both. The stored choice still stays 0.
						optionChoiceGroup.clearCheck();
						optionChoiceGroup.setTag(null);
						
						optionChoiceGroup.findViewById(R.id.left_option).performClick();
						
						ToastUtils.showToast(activity,R.string.str_suoshui_heshu_clear_success);
						handler.sendEmptyMessage(71);
					}
				}, R.string.str_kaolvxia, null);
			}else{
				// Same steps as the confirmed path above, run without asking because nothing is
				// saved.
				FilterItem filterItem=(FilterItem) v.getTag(R.id.tag_data_second);
				filterItem.he2Numbers.clear();//所选的号码
				filterItem.he2Choice=0;
				
				// 按钮
				TextView num0  = (TextView) panelView.findViewById(R.id.num0);
				TextView num1  = (TextView) panelView.findViewById(R.id.num1);
				TextView num2  = (TextView) panelView.findViewById(R.id.num2);
				TextView num3  = (TextView) panelView.findViewById(R.id.num3);
				TextView num4  = (TextView) panelView.findViewById(R.id.num4);
				TextView num5  = (TextView) panelView.findViewById(R.id.num5);
				TextView num6  = (TextView) panelView.findViewById(R.id.num6);
				TextView num7  = (TextView) panelView.findViewById(R.id.num7);
				TextView num8  = (TextView) panelView.findViewById(R.id.num8);
				TextView num9  = (TextView) panelView.findViewById(R.id.num9);
				TextView num10 = (TextView) panelView.findViewById(R.id.num10);
				TextView num11 = (TextView) panelView.findViewById(R.id.num11);
				TextView num12 = (TextView) panelView.findViewById(R.id.num12);
				TextView num13 = (TextView) panelView.findViewById(R.id.num13);
				TextView num14 = (TextView) panelView.findViewById(R.id.num14);
				TextView num15 = (TextView) panelView.findViewById(R.id.num15);
				TextView num16 = (TextView) panelView.findViewById(R.id.num16);
				TextView num17 = (TextView) panelView.findViewById(R.id.num17);
				TextView num18 = (TextView) panelView.findViewById(R.id.num18);
				TextView num19 = (TextView) panelView.findViewById(R.id.num19);
				TextView num20 = (TextView) panelView.findViewById(R.id.num20);
				TextView num21 = (TextView) panelView.findViewById(R.id.num21);
				TextView num22 = (TextView) panelView.findViewById(R.id.num22);
				TextView num23 = (TextView) panelView.findViewById(R.id.num23);
				TextView num24 = (TextView) panelView.findViewById(R.id.num24);
				TextView num25 = (TextView) panelView.findViewById(R.id.num25);
				TextView num26 = (TextView) panelView.findViewById(R.id.num26);
				TextView num27 = (TextView) panelView.findViewById(R.id.num27);
				TextView num28 = (TextView) panelView.findViewById(R.id.num28);
				TextView num29 = (TextView) panelView.findViewById(R.id.num29);
				TextView num30 = (TextView) panelView.findViewById(R.id.num30);
				TextView num31 = (TextView) panelView.findViewById(R.id.num31);
				TextView num32 = (TextView) panelView.findViewById(R.id.num32);
				TextView num33 = (TextView) panelView.findViewById(R.id.num33);
				TextView num34 = (TextView) panelView.findViewById(R.id.num34);
				TextView num35 = (TextView) panelView.findViewById(R.id.num35);
				TextView num36 = (TextView) panelView.findViewById(R.id.num36);
			
				selectedNumbers.clear();		
				
				filterData.heshuChoice=filterItem.he2Choice;
				filterData.heshuNumbers.clear();
				filterData.heshuNumbers.addAll(filterItem.he2Numbers);
				if(filterData.heshuNumbers.size()>0){
					filterData.heshuEnabled=true;
				}else{
					filterData.heshuEnabled=false;
				}
				
				RadioGroup optionChoiceGroup = (RadioGroup) panelView
						.findViewById(R.id.option_choice);

				optionChoiceGroup.clearCheck();
				optionChoiceGroup.setTag(null);
				
				optionChoiceGroup.findViewById(R.id.left_option).performClick();
				
				ToastUtils.showToast(activity,R.string.str_suoshui_heshu_clear_success);
				handler.sendEmptyMessage(71);
			}			
		}
	};

	/**
	 * Gives each filter button the saved style when its field's number set is non-empty, and the
	 * normal style otherwise. The choice plays no part. Every view in filterViews must be a
	 * TextView with both data tags set. A null or empty list does nothing.
	 */
	private void refreshFilterStyles() {
		if ((filterViews == null) || (filterViews.size() == 0)) {
			return;
		}
		for (int i = 0; i < filterViews.size(); i++) {
			View tempView = (View) filterViews.get(i);
			String field = (String) tempView.getTag(R.id.tag_data_first);
			FilterItem filterItem=(FilterItem) tempView.getTag(R.id.tag_data_second);
			// A field tag matching none of these names leaves that button's style unchanged.
			if("axxd".equals(field)){
				if (filterItem.axxdNumbers.size() > 0) {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.main_base_v7));
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("xbcx".equals(field)){
				if (filterItem.xbcxNumbers.size() > 0) {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.main_base_v7));
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}	
			if("abxx".equals(field)){
				if (filterItem.abxxNumbers.size() > 0) {
				    ((TextView) tempView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("axcx".equals(field)){
				if (filterItem.axcxNumbers.size() > 0) {
				    ((TextView) tempView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("xbxd".equals(field)){
				if (filterItem.xbxdNumbers.size() > 0) {
				    ((TextView) tempView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("xxcd".equals(field)){
				if (filterItem.xxcdNumbers.size() > 0) {
				    ((TextView) tempView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}

			if("abcx".equals(field)){
				if (filterItem.abcxNumbers.size() > 0) {
				    ((TextView) tempView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("abxd".equals(field)){
				if (filterItem.abxdNumbers.size() > 0) {
				    ((TextView) tempView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("axcd".equals(field)){
				if (filterItem.axcdNumbers.size() > 0) {
				    ((TextView) tempView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("xbcd".equals(field)){
				if (filterItem.xbcdNumbers.size() > 0) {
				    ((TextView) tempView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}	
			if("abcd".equals(field)){
				if (filterItem.abcdNumbers.size() > 0) {
				    ((TextView) tempView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("he2".equals(field)){
				if (filterItem.he2Numbers.size() > 0) {
				    ((TextView) tempView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("he3".equals(field)){
				if (filterItem.he3Numbers.size() > 0) {
				    ((TextView) tempView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					((View) tempView).setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) tempView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
	}
 }
}
