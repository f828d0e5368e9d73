package com.drasatro.filter.biz.suoshui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.SuoshuiStrategy;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 和数选择面板：保存或清空各个维度选中的和数及其选项。
 */
public class HeshuFilterPanel {

	private int selectionIndex;
	private int optionIndex;
	private int columnCount;
	private int rowCount;
	private int itemWidth;
	private int itemHeight;
	private int itemSpacing;
	private ArrayList<View> numberViews;
	private HashSet<Integer> selectedNumbers;
	SuoshuiStrategy filterData;
	Activity activity;
	private AlertDialog dialog;
	private Handler handler;
	private View selectedView = null;
	View panelView = null;

	/**保存时的点击事件*/
	View.OnClickListener saveListener2 = new View.OnClickListener() {
		// Saves the panel's current selection into the dimension named by the clicked button. The
		// button must carry the dimension key under tag_data_first and its ConfigSnapshot under
		// tag_data_second. A key that matches no branch changes no data, but the flag, toast and
		// message below still run.
		@Override
		public void onClick(View clickView) {
			String dimension = (String)clickView.getTag(R.id.tag_data_first);
			SuoshuiFilter.ConfigSnapshot config = (SuoshuiFilter.ConfigSnapshot)clickView.getTag(R.id.tag_data_second);

			// Stays 0 when no radio button is checked. It is 1 for the left option and 2 for the
			// right one.
			int selectedValue =0;

			//获取选择的选项
			RadioGroup rg = (RadioGroup) panelView.findViewById(R.id.option_choice);
			int senderId = rg.getCheckedRadioButtonId();
			if (senderId != -1) {
				if (senderId == R.id.left_option) {
					selectedValue = 1;
				}else if(senderId == R.id.right_option){
					selectedValue = 2;
				}
			}

			// Each branch writes the same selection to two places: the ConfigSnapshot lists and
			// the matching filterData set. Both must change together, or the snapshot and the
			// filter will disagree.
			if("axxd".equals(dimension)){
				// Clearing before addAll replaces the saved numbers rather than merging them.
				// Saving an empty selection therefore wipes this dimension.
				config.selectedKs.clear();
				config.selectedKs.addAll(selectedNumbers);
				config.valueA = selectedValue;

				filterData.filterHeshuAXXD.clear();
				filterData.filterHeshuAXXD.addAll(selectedNumbers);
				filterData.filterHeshuAXXDChoice = selectedValue;

				// The button style reflects whether this dimension now holds numbers, not whether
				// anything was picked. Text stays white in both cases.
				if(filterData.filterHeshuAXXD.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			if("xbcx".equals(dimension)){
				config.selectedLs.clear();
				config.selectedLs.addAll(selectedNumbers);
				config.valueB = selectedValue;

				filterData.filterHeshuXBCX.clear();
				filterData.filterHeshuXBCX.addAll(selectedNumbers);
				filterData.filterHeshuXBCXChoice = selectedValue;

				if(filterData.filterHeshuXBCX.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			if("abxx".equals(dimension)){
				config.selectedMs.clear();
				config.selectedMs.addAll(selectedNumbers);
				config.valueC = selectedValue;

				filterData.filterHeshuABXX.clear();
				filterData.filterHeshuABXX.addAll(selectedNumbers);
				filterData.filterHeshuABXXChoice = selectedValue;

				if(filterData.filterHeshuABXX.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			if("axcx".equals(dimension)){
				config.selectedNs.clear();
				config.selectedNs.addAll(selectedNumbers);
				config.valueD = selectedValue;

				filterData.filterHeshuAXCX.clear();
				filterData.filterHeshuAXCX.addAll(selectedNumbers);
				filterData.filterHeshuAXCXChoice = selectedValue;

				if(filterData.filterHeshuAXCX.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			if("xbxd".equals(dimension)){
				config.selectedOs.clear();
				config.selectedOs.addAll(selectedNumbers);
				config.valueE = selectedValue;

				filterData.filterHeshuXBXD.clear();
				filterData.filterHeshuXBXD.addAll(selectedNumbers);
				filterData.filterHeshuXBXDChoice = selectedValue;

				if(filterData.filterHeshuXBXD.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			if("xxcd".equals(dimension)){
				config.selectedPs.clear();
				config.selectedPs.addAll(selectedNumbers);
				config.valueF = selectedValue;

				filterData.filterHeshuXXCD.clear();
				filterData.filterHeshuXXCD.addAll(selectedNumbers);
				filterData.filterHeshuXXCDChoice = selectedValue;

				if(filterData.filterHeshuXXCD.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			if("abcx".equals(dimension)){
				config.selectedQs.clear();
				config.selectedQs.addAll(selectedNumbers);
				config.valueG = selectedValue;

				filterData.filterHeshuABCX.clear();
				filterData.filterHeshuABCX.addAll(selectedNumbers);
				filterData.filterHeshuABCXChoice = selectedValue;

				if(filterData.filterHeshuABCX.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			if("abxd".equals(dimension)){
				config.selectedRs.clear();
				config.selectedRs.addAll(selectedNumbers);
				config.valueH = selectedValue;

				filterData.filterHeshuABXD.clear();
				filterData.filterHeshuABXD.addAll(selectedNumbers);
				filterData.filterHeshuABXDChoice = selectedValue;

				if(filterData.filterHeshuABXD.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			if("axcd".equals(dimension)){
				config.selectedSs.clear();
				config.selectedSs.addAll(selectedNumbers);
				config.valueI = selectedValue;

				filterData.filterHeshuAXCD.clear();
				filterData.filterHeshuAXCD.addAll(selectedNumbers);
				filterData.filterHeshuAXCDChoice = selectedValue;

				if(filterData.filterHeshuAXCD.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			if("xbcd".equals(dimension)){
				config.selectedTs.clear();
				config.selectedTs.addAll(selectedNumbers);
				config.valueJ = selectedValue;

				filterData.filterHeshuXBCD.clear();
				filterData.filterHeshuXBCD.addAll(selectedNumbers);
				filterData.filterHeshuXBCDChoice = selectedValue;

				if(filterData.filterHeshuXBCD.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			if("abcd".equals(dimension)){
				config.selectedUs.clear();
				config.selectedUs.addAll(selectedNumbers);
				config.valueK = selectedValue;

				filterData.filterHeshuABCD.clear();
				filterData.filterHeshuABCD.addAll(selectedNumbers);
				filterData.filterHeshuABCDChoice = selectedValue;

				if(filterData.filterHeshuABCD.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			if("he2".equals(dimension)){
				config.selectedVs.clear();
				config.selectedVs.addAll(selectedNumbers);
				config.valueL = selectedValue;

				filterData.filterHeshu2.clear();
				filterData.filterHeshu2.addAll(selectedNumbers);
				filterData.filterHeshu2Choice = selectedValue;

				if(filterData.filterHeshu2.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			if("he3".equals(dimension)){
				config.selectedWs.clear();
				config.selectedWs.addAll(selectedNumbers);
				config.valueM = selectedValue;

				filterData.filterHeshu3.clear();
				filterData.filterHeshu3.addAll(selectedNumbers);
				filterData.filterHeshu3Choice = selectedValue;
				
				if(filterData.filterHeshu3.size() > 0){
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}else{
					((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
					((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
				}
			}
			
			// Totals the saved numbers across all thirteen dimensions. For example, 2 in AXXD and
			// 1 in he3 with the rest empty gives 3, so hasFilterHeshu becomes true.
			int savedNumbers = filterData.filterHeshuAXXD.size()+
					filterData.filterHeshuXBCX.size()+
					filterData.filterHeshuABXX.size()+
					filterData.filterHeshuAXCX.size()+
					filterData.filterHeshuXBXD.size()+
					filterData.filterHeshuXXCD.size()+
					filterData.filterHeshuABCX.size()+
					filterData.filterHeshuABXD.size()+
					filterData.filterHeshuAXCD.size()+
					filterData.filterHeshuXBCD.size()+
					filterData.filterHeshuABCD.size()+
					filterData.filterHeshu2.size()+
					filterData.filterHeshu3.size();
			
			// Read before it is recomputed, so the toast reflects the state before this save.
			boolean hasSaved = filterData.hasFilterHeshu;
			
			if(savedNumbers > 0){
				filterData.hasFilterHeshu = true;
			}else{
				filterData.hasFilterHeshu = false;
			}
			// With something already saved, saving always reports success, even when an empty
			// selection just cleared a dimension. Only a first save with nothing picked shows the
			// not-selected message.
			if(hasSaved){
				ToastUtils.showToast(activity, R.string.str_suoshui_heshu_save_success);
			}else{
				if(selectedNumbers.size() == 0){
					ToastUtils.showToast(activity, R.string.str_suoshui_heshu_num_not_selected);
				}else{
					ToastUtils.showToast(activity, R.string.str_suoshui_heshu_save_success);
				}
			}
			// Sent after hasFilterHeshu is updated, so the receiver sees the new flag. The clear
			// listener sends the same message.
			handler.sendEmptyMessage(71);
		}
	};

	/** 清空选择的数据 */
	View.OnClickListener clearListener2 = new View.OnClickListener() {
		// Empties the saved numbers of the dimension named by the clicked button and resets its
		// option to 1. The same tags as the save button are required. Afterwards the panel's
		// number buttons, selection and radio group are reset.
		@Override
		public void onClick(View clickView) {
			String dimension = (String) clickView.getTag(R.id.tag_data_first);
			SuoshuiFilter.ConfigSnapshot config = (SuoshuiFilter.ConfigSnapshot) clickView.getTag(R.id.tag_data_second);

			if ("axxd".equals(dimension)) {
				config.selectedKs.clear();
				// Clearing resets the option to 1, not to the 0 that save stores when nothing is
				// checked. This matches the left option clicked further down.
				config.valueA = 1;
				filterData.filterHeshuAXXD.clear();
				filterData.filterHeshuAXXDChoice = 1;
			}
			if ("xbcx".equals(dimension)) {
				config.selectedLs.clear();
				config.valueB = 1;
				filterData.filterHeshuXBCX.clear();
				filterData.filterHeshuXBCXChoice = 1;
			}
			if ("abxx".equals(dimension)) {
				config.selectedMs.clear();
				config.valueC = 1;
				filterData.filterHeshuABXX.clear();
				filterData.filterHeshuABXXChoice = 1;
			}
			if ("axcx".equals(dimension)) {
				config.selectedNs.clear();
				config.valueD = 1;
				filterData.filterHeshuAXCX.clear();
				filterData.filterHeshuAXCXChoice = 1;
			}
			if ("xbxd".equals(dimension)) {
				config.selectedOs.clear();
				config.valueE = 1;
				filterData.filterHeshuXBXD.clear();
				filterData.filterHeshuXBXDChoice = 1;
			}
			if ("xxcd".equals(dimension)) {
				config.selectedPs.clear();
				config.valueF = 1;
				filterData.filterHeshuXXCD.clear();
				filterData.filterHeshuXXCDChoice = 1;
			}
			if ("abcx".equals(dimension)) {
				config.selectedQs.clear();
				config.valueG = 1;
				filterData.filterHeshuABCX.clear();
				filterData.filterHeshuABCXChoice = 1;
			}
			if ("abxd".equals(dimension)) {
				config.selectedRs.clear();
				config.valueH = 1;
				filterData.filterHeshuABXD.clear();
				filterData.filterHeshuABXDChoice = 1;
			}
			if ("axcd".equals(dimension)) {
				config.selectedSs.clear();
				config.valueI = 1;
				filterData.filterHeshuAXCD.clear();
				filterData.filterHeshuAXCDChoice = 1;
			}
			if ("xbcd".equals(dimension)) {
				config.selectedTs.clear();
				config.valueJ = 1;
				filterData.filterHeshuXBCD.clear();
				filterData.filterHeshuXBCDChoice = 1;
			}
			if ("abcd".equals(dimension)) {
				config.selectedUs.clear();
				config.valueK = 1;
				filterData.filterHeshuABCD.clear();
				filterData.filterHeshuABCDChoice = 1;
			}
			if ("he2".equals(dimension)) {
				config.selectedVs.clear();
				config.valueL = 1;
				filterData.filterHeshu2.clear();
				filterData.filterHeshu2Choice = 1;
			}
			if ("he3".equals(dimension)) {
				config.selectedWs.clear();
				config.valueM = 1;
				filterData.filterHeshu3.clear();
				filterData.filterHeshu3Choice = 1;
			}

			((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
			((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));

			//更新选择的文本
			TextView[] viewsToHandle = new TextView[] { 
					(TextView) panelView.findViewById(R.id.num0),
					(TextView) panelView.findViewById(R.id.num1),
					(TextView) panelView.findViewById(R.id.num2),
					(TextView) panelView.findViewById(R.id.num3),
					(TextView) panelView.findViewById(R.id.num4),
					(TextView) panelView.findViewById(R.id.num5),
					(TextView) panelView.findViewById(R.id.num6),
					(TextView) panelView.findViewById(R.id.num7),
					(TextView) panelView.findViewById(R.id.num8),
					(TextView) panelView.findViewById(R.id.num9),
					(TextView) panelView.findViewById(R.id.num10),
					(TextView) panelView.findViewById(R.id.num11),
					(TextView) panelView.findViewById(R.id.num12),
					(TextView) panelView.findViewById(R.id.num13),
					(TextView) panelView.findViewById(R.id.num14),
					(TextView) panelView.findViewById(R.id.num15),
					(TextView) panelView.findViewById(R.id.num16),
					(TextView) panelView.findViewById(R.id.num17),
					(TextView) panelView.findViewById(R.id.num18),
					(TextView) panelView.findViewById(R.id.num19),
					(TextView) panelView.findViewById(R.id.num20),
					(TextView) panelView.findViewById(R.id.num21),
					(TextView) panelView.findViewById(R.id.num22),
					(TextView) panelView.findViewById(R.id.num23),
					(TextView) panelView.findViewById(R.id.num24),
					(TextView) panelView.findViewById(R.id.num25),
					(TextView) panelView.findViewById(R.id.num26),
					(TextView) panelView.findViewById(R.id.num27),
					(TextView) panelView.findViewById(R.id.num28),
					(TextView) panelView.findViewById(R.id.num29),
					(TextView) panelView.findViewById(R.id.num30),
					(TextView) panelView.findViewById(R.id.num31),
					(TextView) panelView.findViewById(R.id.num32),
					(TextView) panelView.findViewById(R.id.num33),
					(TextView) panelView.findViewById(R.id.num34),
					(TextView) panelView.findViewById(R.id.num35),
					(TextView) panelView.findViewById(R.id.num36), };
			// The bound 36 is inclusive and matches the 37 views num0 to num36. Adding or removing
			// a view needs this bound changed as well.
			for (int i = 0; i <= 36; i++) {
				viewsToHandle[i].setSelected(false);
			}
			// Only the panel's working selection is emptied here. Other dimensions' saved sets are
			// left alone.
			selectedNumbers.clear();

			//更新选择的条件
			RadioGroup rg = (RadioGroup) panelView.findViewById(R.id.option_choice);
			// clearCheck alone would leave no option checked. Clicking the left option afterwards
			// puts the group back on the option that matches the stored value 1.
			rg.clearCheck();
			rg.setTag(null);
			rg.findViewById(R.id.left_option).performClick();

			// Shown every time, before the flag is recomputed, whatever the key was.
			ToastUtils.showToast(activity, R.string.str_suoshui_heshu_clear_success);

			int savedNumbers = filterData.filterHeshuAXXD.size() 
					+ filterData.filterHeshuXBCX.size()
					+ filterData.filterHeshuABXX.size() 
					+ filterData.filterHeshuAXCX.size() 
					+ filterData.filterHeshuXBXD.size() 
					+ filterData.filterHeshuXXCD.size() 
					+ filterData.filterHeshuABCX.size() 
					+ filterData.filterHeshuABXD.size() 
					+ filterData.filterHeshuAXCD.size() 
					+ filterData.filterHeshuXBCD.size() 
					+ filterData.filterHeshuABCD.size()
					+ filterData.filterHeshu2.size()
					+ filterData.filterHeshu3.size();

			// Recomputed after clearing, so the flag stays true while any other dimension still
			// holds numbers.
			if (savedNumbers > 0) {
				filterData.hasFilterHeshu = true;
			} else {
				filterData.hasFilterHeshu = false;
			}

			handler.sendEmptyMessage(71);
		}
	};
}
