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
import android.content.DialogInterface;
import android.widget.Button;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.lottery.bean.SuoshuiStrategy.ConfigSnapshot;
import android.widget.RadioButton;
import java.util.Iterator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import com.drasatro.common.utils.DisplayUtils;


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
	View.OnClickListener saveCurrentListener = new View.OnClickListener() {
		// Saves the panel's current selection into the dimension named by the clicked button. The
		// button must carry the dimension key under tag_data_first and its ConfigSnapshot under
		// tag_data_second. A key that matches no branch changes no data, but the flag, toast and
		// message below still run.
		@Override
		public void onClick(View clickView) {
			String dimension = (String)clickView.getTag(R.id.tag_data_first);
			SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot)clickView.getTag(R.id.tag_data_second);

			// Stays 0 when no radio button is checked. It is 1 for the left option and 2 for the
			// right one.
			int selectedValue =0;

			//获取选择的选项
			RadioGroup rg = (RadioGroup) panelView.findViewById(R.id.option_choice);
			int checkedId = rg.getCheckedRadioButtonId();
			if (checkedId != -1) {
				if (checkedId == R.id.left_option) {
					selectedValue = 1;
				}else if(checkedId == R.id.right_option){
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
	View.OnClickListener clearCurrentListener = new View.OnClickListener() {
		// Empties the saved numbers of the dimension named by the clicked button and resets its
		// option to 1. The same tags as the save button are required. Afterwards the panel's
		// number buttons, selection and radio group are reset.
		@Override
		public void onClick(View clickView) {
			String dimension = (String) clickView.getTag(R.id.tag_data_first);
			SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) clickView.getTag(R.id.tag_data_second);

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

    private int filterMode;

    private ArrayList<View> filterViews;

    /*
     * Switches the selected filter view. If the current filter has unsaved changes, asks first
     * whether to save them, then refreshes the number grid and option buttons for the chosen filter.
     */
    View.OnClickListener axxdClickListener = new View.OnClickListener(){

        // All three branches repeat the same refresh steps. A change to one has to be copied into
        // the other two, or the panel will look different depending on how the switch was reached.
        @Override
        public void onClick(final View v) {
            // Clicking the item that is already selected must be a no-op. Going on would re-copy
            // data.selectedKs into selectedNumbers and silently discard the edits in progress.
            if (selectedView == v){
                return;
            }
            // The dialog does not block. This method returns as soon as it is shown, and the
            // switch to v happens only inside the chosen button's callback, which is why v is
            // final. With no pending changes, the switch happens at once in the else branch.
            if(hasChanged(selectedView)){
                //当前窗口内容发生了改变
                DialogUtils.showChoiceDialog(activity,
                        R.string.dialog_tips,
                        R.string.str_suoshui_heshu_filter_status_changed,
                        R.string.str_suoshui_heshu_save_change_type,
                        new DialogInterface.OnClickListener() {//保存当前条件信息

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               //直接点击当前窗口中的"保存"按钮
                                Button b =  (Button)panelView.findViewById(R.id.filter_current_sure);
                                // performClick runs the save button's listener right away, while
                                // its tags still point at the filter being left (they are
                                // re-pointed further down). So this saves the old filter's edits,
                                // and it must stay ahead of every line that re-targets the panel.
                                b.performClick();

                                //seg 刷新当前窗口的显示-开始

                                refreshFilterStyles();

                                // selectedView must be updated before it is restyled, and v must
                                // be a TextView or the casts below throw ClassCastException.
                                selectedView = v;
                                // The style depends on whether filterData.filterHeshuAXXD holds
                                // anything, not on the clicked item's own numbers. The "saved"
                                // look appears only when that list is non-empty.
                                if ( filterData.filterHeshuAXXD.size() > 0 ) {
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else{
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }



                                //无论是否选中，都展示该筛选条件的描述
                                View parent = (View) v.getTag();
                                // v's untagged tag must hold the item's parent view, which
                                // contains the he_desc text. A missing tag makes parent null, and
                                // findViewById then throws.
                                TextView descView = (TextView) parent.findViewById(R.id.he_desc);
                                // The description is shown for whichever item is selected, whether
                                // or not it has saved numbers.
                                descView.setVisibility(View.VISIBLE);
                                descView.setText(activity.getString(R.string.str_he_AXXD));

                                //从选中的view上获取筛选类型和筛选数据
                                String type = (String) v.getTag(R.id.tag_data_first);
                                // Each item view carries its filter type as a String under
                                // tag_data_first and its FilterItem under tag_data_second.
                                // data.selectedKs must be a HashSet<Integer> for the clone cast to
                                // succeed.
                                SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                                // The grid edits a shallow copy of data.selectedKs. Toggling numbers
                                // changes only selectedNumbers, and the item's stored set stays as
                                // it was until something writes it back.
                                selectedNumbers = (HashSet<Integer>) data.selectedKs.clone();

                                //显示号码0-18
                                TextView[] numbers = new TextView[]{
                                        (TextView)panelView.findViewById(R.id.num0),
                                        (TextView)panelView.findViewById(R.id.num1),
                                        (TextView)panelView.findViewById(R.id.num2),
                                        (TextView)panelView.findViewById(R.id.num3),
                                        (TextView)panelView.findViewById(R.id.num4),
                                        (TextView)panelView.findViewById(R.id.num5),
                                        (TextView)panelView.findViewById(R.id.num6),
                                        (TextView)panelView.findViewById(R.id.num7),
                                        (TextView)panelView.findViewById(R.id.num8),
                                        (TextView)panelView.findViewById(R.id.num9),
                                        (TextView)panelView.findViewById(R.id.num10),
                                        (TextView)panelView.findViewById(R.id.num11),
                                        (TextView)panelView.findViewById(R.id.num12),
                                        (TextView)panelView.findViewById(R.id.num13),
                                        (TextView)panelView.findViewById(R.id.num14),
                                        (TextView)panelView.findViewById(R.id.num15),
                                        (TextView)panelView.findViewById(R.id.num16),
                                        (TextView)panelView.findViewById(R.id.num17),
                                        (TextView)panelView.findViewById(R.id.num18),
                                        (TextView)panelView.findViewById(R.id.num19),
                                        (TextView)panelView.findViewById(R.id.num20),
                                        (TextView)panelView.findViewById(R.id.num21),
                                        (TextView)panelView.findViewById(R.id.num22),
                                        (TextView)panelView.findViewById(R.id.num23),
                                        (TextView)panelView.findViewById(R.id.num24),
                                        (TextView)panelView.findViewById(R.id.num25),
                                        (TextView)panelView.findViewById(R.id.num26),
                                        (TextView)panelView.findViewById(R.id.num27),
                                        (TextView)panelView.findViewById(R.id.num28),
                                        (TextView)panelView.findViewById(R.id.num29),
                                        (TextView)panelView.findViewById(R.id.num30),
                                        (TextView)panelView.findViewById(R.id.num31),
                                        (TextView)panelView.findViewById(R.id.num32),
                                        (TextView)panelView.findViewById(R.id.num33),
                                        (TextView)panelView.findViewById(R.id.num34),
                                        (TextView)panelView.findViewById(R.id.num35),
                                        (TextView)panelView.findViewById(R.id.num36),

                                };
                                // Array index equals the number shown, so i picks both the view
                                // and the set entry. Only 0 to 18 are offered here; values outside
                                // that range in selectedNumbers are not shown but stay in the set.
                                for(int i = 0; i <= 18; i++){
                                    numbers[i].setVisibility(View.VISIBLE);
                                    numbers[i].setSelected(selectedNumbers.contains(i));
                                }
                                // Views 19 to 36 are hidden with INVISIBLE rather than GONE. They
                                // keep their layout space, so the visible grid does not shift.
                                for(int i = 19; i <= 36; i++){
                                    numbers[i].setVisibility(View.INVISIBLE);
                                }

                                //让筛选窗口显示包含
                                int choice = data.valueA;
                                RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                                // choice 1 maps to the left option and 2 to the right. Any other
                                // value, including 0, falls back to the left option.
                                if(choice == 1){
                                    group.check(R.id.left_option);
                                    // The group's tag always holds the same RadioButton that was
                                    // just checked, so the check and the tag must be updated
                                    // together.
                                    group.setTag(panelView.findViewById(R.id.left_option));
                                }else if(choice == 2){
                                    group.check(R.id.right_option);
                                    group.setTag(panelView.findViewById(R.id.right_option));
                                }else{
                                    group.check(R.id.left_option);
                                    group.setTag(panelView.findViewById(R.id.left_option));
                                }
                                // The save and clear buttons are retargeted to the newly selected
                                // filter. Their handlers read type and data from these tags, so
                                // after this point they act on the new item.
                                Button btn = (Button) panelView.findViewById(R.id.filter_current_sure);
                                Button clear = (Button) panelView.findViewById(R.id.filter_current_clear);

                                // The label is the action word, a space, then the filter name, for
                                // example "save" + " " + name.
                                btn.setText(activity.getString(R.string.str_baocun_1)+ " " + activity.getString(R.string.str_he_AXXD));
                                btn.setTag(R.id.tag_data_first, type);
                                btn.setTag(R.id.tag_data_second, data);
                                clear.setText(activity.getString(R.string.str_qingchu)+ " " + activity.getString(R.string.str_he_AXXD));
                                clear.setTag(R.id.tag_data_first, type);
                                clear.setTag(R.id.tag_data_second, data);
                            //seg 刷新当前窗口的显示-结束

                            }
                        },
                        R.string.str_suoshui_heshu_not_save_change_type,
                        new DialogInterface.OnClickListener() {//不需要保存当前条件信息
                            // The "don't save" branch skips the performClick. It refreshes exactly
                            // as the save branch does, so the unsaved edits are simply abandoned.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // seg 刷新当前窗口的显示-开始
                                refreshFilterStyles();

                                selectedView = v;
                                if ( filterData.filterHeshuAXXD.size() > 0 ) {
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else{
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }



                                //无论是否选中，都展示该筛选条件的描述
                                View parent = (View) v.getTag();
                                TextView descView = (TextView) parent.findViewById(R.id.he_desc);
                                descView.setVisibility(View.VISIBLE);
                                descView.setText(activity.getString(R.string.str_he_AXXD));

                                //从选中的view上获取筛选类型和筛选数据
                                String type = (String) v.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                                // Any unsaved edits are dropped here, because selectedNumbers is
                                // replaced by a fresh copy of the new item's numbers. The old
                                // item's data.selectedKs was never touched by those edits.
                                selectedNumbers = (HashSet<Integer>) data.selectedKs.clone();

                                //显示号码0-18
                                TextView[] numbers = new TextView[]{
                                        (TextView)panelView.findViewById(R.id.num0),
                                        (TextView)panelView.findViewById(R.id.num1),
                                        (TextView)panelView.findViewById(R.id.num2),
                                        (TextView)panelView.findViewById(R.id.num3),
                                        (TextView)panelView.findViewById(R.id.num4),
                                        (TextView)panelView.findViewById(R.id.num5),
                                        (TextView)panelView.findViewById(R.id.num6),
                                        (TextView)panelView.findViewById(R.id.num7),
                                        (TextView)panelView.findViewById(R.id.num8),
                                        (TextView)panelView.findViewById(R.id.num9),
                                        (TextView)panelView.findViewById(R.id.num10),
                                        (TextView)panelView.findViewById(R.id.num11),
                                        (TextView)panelView.findViewById(R.id.num12),
                                        (TextView)panelView.findViewById(R.id.num13),
                                        (TextView)panelView.findViewById(R.id.num14),
                                        (TextView)panelView.findViewById(R.id.num15),
                                        (TextView)panelView.findViewById(R.id.num16),
                                        (TextView)panelView.findViewById(R.id.num17),
                                        (TextView)panelView.findViewById(R.id.num18),
                                        (TextView)panelView.findViewById(R.id.num19),
                                        (TextView)panelView.findViewById(R.id.num20),
                                        (TextView)panelView.findViewById(R.id.num21),
                                        (TextView)panelView.findViewById(R.id.num22),
                                        (TextView)panelView.findViewById(R.id.num23),
                                        (TextView)panelView.findViewById(R.id.num24),
                                        (TextView)panelView.findViewById(R.id.num25),
                                        (TextView)panelView.findViewById(R.id.num26),
                                        (TextView)panelView.findViewById(R.id.num27),
                                        (TextView)panelView.findViewById(R.id.num28),
                                        (TextView)panelView.findViewById(R.id.num29),
                                        (TextView)panelView.findViewById(R.id.num30),
                                        (TextView)panelView.findViewById(R.id.num31),
                                        (TextView)panelView.findViewById(R.id.num32),
                                        (TextView)panelView.findViewById(R.id.num33),
                                        (TextView)panelView.findViewById(R.id.num34),
                                        (TextView)panelView.findViewById(R.id.num35),
                                        (TextView)panelView.findViewById(R.id.num36),

                                };
                                for(int i = 0; i <= 18; i++){
                                    numbers[i].setVisibility(View.VISIBLE);
                                    numbers[i].setSelected(selectedNumbers.contains(i));
                                }
                                for(int i = 19; i <= 36; i++){
                                    numbers[i].setVisibility(View.INVISIBLE);
                                }

                                //让筛选窗口显示包含
                                int choice = data.valueA;
                                RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                                if(choice == 1){
                                    group.check(R.id.left_option);
                                    group.setTag(panelView.findViewById(R.id.left_option));
                                }else if(choice == 2){
                                    group.check(R.id.right_option);
                                    group.setTag(panelView.findViewById(R.id.right_option));
                                }else{
                                    group.check(R.id.left_option);
                                    group.setTag(panelView.findViewById(R.id.left_option));
                                }
                                Button btn = (Button) panelView.findViewById(R.id.filter_current_sure);
                                Button clear = (Button) panelView.findViewById(R.id.filter_current_clear);

                                btn.setText(activity.getString(R.string.str_baocun_1)+ " " + activity.getString(R.string.str_he_AXXD));
                                btn.setTag(R.id.tag_data_first, type);
                                btn.setTag(R.id.tag_data_second, data);
                                clear.setText(activity.getString(R.string.str_qingchu)+ " " + activity.getString(R.string.str_he_AXXD));
                                clear.setTag(R.id.tag_data_first, type);
                                clear.setTag(R.id.tag_data_second, data);
                                // seg 刷新当前窗口的显示-结束
                            }
                        });

            }else{

                // seg 刷新当前窗口的显示-开始
                refreshFilterStyles();

                // Nothing pending, so the new item takes over immediately, with no prompt.
                selectedView = v;
                if ( filterData.filterHeshuAXXD.size() > 0 ) {
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }else{
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }



                //无论是否选中，都展示该筛选条件的描述
                View parent = (View) v.getTag();
                TextView descView = (TextView) parent.findViewById(R.id.he_desc);
                descView.setVisibility(View.VISIBLE);
                descView.setText(activity.getString(R.string.str_he_AXXD));

                //从选中的view上获取筛选类型和筛选数据
                String type = (String) v.getTag(R.id.tag_data_first);
                SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                selectedNumbers = (HashSet<Integer>) data.selectedKs.clone();

                //显示号码0-18
                TextView[] numbers = new TextView[]{
                        (TextView)panelView.findViewById(R.id.num0),
                        (TextView)panelView.findViewById(R.id.num1),
                        (TextView)panelView.findViewById(R.id.num2),
                        (TextView)panelView.findViewById(R.id.num3),
                        (TextView)panelView.findViewById(R.id.num4),
                        (TextView)panelView.findViewById(R.id.num5),
                        (TextView)panelView.findViewById(R.id.num6),
                        (TextView)panelView.findViewById(R.id.num7),
                        (TextView)panelView.findViewById(R.id.num8),
                        (TextView)panelView.findViewById(R.id.num9),
                        (TextView)panelView.findViewById(R.id.num10),
                        (TextView)panelView.findViewById(R.id.num11),
                        (TextView)panelView.findViewById(R.id.num12),
                        (TextView)panelView.findViewById(R.id.num13),
                        (TextView)panelView.findViewById(R.id.num14),
                        (TextView)panelView.findViewById(R.id.num15),
                        (TextView)panelView.findViewById(R.id.num16),
                        (TextView)panelView.findViewById(R.id.num17),
                        (TextView)panelView.findViewById(R.id.num18),
                        (TextView)panelView.findViewById(R.id.num19),
                        (TextView)panelView.findViewById(R.id.num20),
                        (TextView)panelView.findViewById(R.id.num21),
                        (TextView)panelView.findViewById(R.id.num22),
                        (TextView)panelView.findViewById(R.id.num23),
                        (TextView)panelView.findViewById(R.id.num24),
                        (TextView)panelView.findViewById(R.id.num25),
                        (TextView)panelView.findViewById(R.id.num26),
                        (TextView)panelView.findViewById(R.id.num27),
                        (TextView)panelView.findViewById(R.id.num28),
                        (TextView)panelView.findViewById(R.id.num29),
                        (TextView)panelView.findViewById(R.id.num30),
                        (TextView)panelView.findViewById(R.id.num31),
                        (TextView)panelView.findViewById(R.id.num32),
                        (TextView)panelView.findViewById(R.id.num33),
                        (TextView)panelView.findViewById(R.id.num34),
                        (TextView)panelView.findViewById(R.id.num35),
                        (TextView)panelView.findViewById(R.id.num36),

                };
                for(int i = 0; i <= 18; i++){
                    numbers[i].setVisibility(View.VISIBLE);
                    numbers[i].setSelected(selectedNumbers.contains(i));
                }
                for(int i = 19; i <= 36; i++){
                    numbers[i].setVisibility(View.INVISIBLE);
                }

                //让筛选窗口显示包含
                int choice = data.valueA;
                RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                if(choice == 1){
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));
                }else if(choice == 2){
                    group.check(R.id.right_option);
                    group.setTag(panelView.findViewById(R.id.right_option));
                }else{
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));
                }
                Button btn = (Button) panelView.findViewById(R.id.filter_current_sure);
                Button clear = (Button) panelView.findViewById(R.id.filter_current_clear);

                btn.setText(activity.getString(R.string.str_baocun_1)+ " " + activity.getString(R.string.str_he_AXXD));
                btn.setTag(R.id.tag_data_first, type);
                btn.setTag(R.id.tag_data_second, data);
                clear.setText(activity.getString(R.string.str_qingchu)+ " " + activity.getString(R.string.str_he_AXXD));
                clear.setTag(R.id.tag_data_first, type);
                clear.setTag(R.id.tag_data_second, data);
                // seg 刷新当前窗口的显示-结束
            }
        }
    };

    private int mainBaseColor;

    private int level1TextColor;

    /**
     * There are three paths: changed and saved, changed and discarded, and unchanged. They share
     * the same loading steps, so a change to one copy must be made in the other two as well.
     */
    View.OnClickListener xbcxClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // Clicking the item that is already selected does nothing. This means there is no
            // prompt and the panel is not reloaded over unsaved edits.
            if (selectedView == v) return;
            // 选择状态有变化 需给出提示
            if (hasChanged(selectedView))
            {
                // 需给出提示
                DialogUtils.showChoiceDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener()
                {
                    // Save choice. The sure button is clicked first, before anything else here, so
                    // its tags still hold the previously selected item's name and config. Those
                    // tags are only replaced at the end of this handler, so moving the click later
                    // would point it at the newly clicked item instead.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((Button) panelView.findViewById(R.id.filter_current_sure)).performClick();
                        refreshFilterStyles();
                        // selectedView must be assigned before the styling below, because the
                        // casts read selectedView rather than v. It must also be assigned after
                        // refreshFilterStyles.
                        selectedView = v;
                        // An item gets the saved style when filterHeshuXBCX already holds entries;
                        // otherwise it gets the plain selected style. In both cases the text is
                        // white.
                        if (filterData.filterHeshuXBCX.size() > 0)
                        {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else
                        {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }
                        // The untagged tag of v must be a View that contains he_desc. Any other
                        // value throws ClassCastException or NullPointerException here.
                        View VH_Parent = (View) v.getTag();
                        // 其他地方已经设置好了
                        TextView he_desc = VH_Parent.findViewById(R.id.he_desc);
                        he_desc.setVisibility(View.VISIBLE);
                        he_desc.setText(activity.getString(R.string.str_he_XBCX));
                        // The keyed tags must hold a String name and a ConfigSnapshot. They are
                        // handed on unchanged to the sure and clear buttons at the end.
                        String name = (String) v.getTag(R.id.tag_data_first);
                        SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                        // This is a shallow copy. Toggling numbers in the panel edits only
                        // selectedNumbers and leaves config.selectedLs as it was. The cast
                        // requires selectedLs to be a HashSet.
                        selectedNumbers = (HashSet<Integer>) config.selectedLs.clone();
                        // Array index equals the number on the cell, so textViews[n] is num n.
                        // There are 37 cells, 0 to 36, and all of them must exist in panelView.
                        TextView[] textViews = new TextView[]{
                                panelView.findViewById(R.id.num0),
                                panelView.findViewById(R.id.num1),
                                panelView.findViewById(R.id.num2),
                                panelView.findViewById(R.id.num3),
                                panelView.findViewById(R.id.num4),
                                panelView.findViewById(R.id.num5),
                                panelView.findViewById(R.id.num6),
                                panelView.findViewById(R.id.num7),
                                panelView.findViewById(R.id.num8),
                                panelView.findViewById(R.id.num9),
                                panelView.findViewById(R.id.num10),
                                panelView.findViewById(R.id.num11),
                                panelView.findViewById(R.id.num12),
                                panelView.findViewById(R.id.num13),
                                panelView.findViewById(R.id.num14),
                                panelView.findViewById(R.id.num15),
                                panelView.findViewById(R.id.num16),
                                panelView.findViewById(R.id.num17),
                                panelView.findViewById(R.id.num18),
                                panelView.findViewById(R.id.num19),
                                panelView.findViewById(R.id.num20),
                                panelView.findViewById(R.id.num21),
                                panelView.findViewById(R.id.num22),
                                panelView.findViewById(R.id.num23),
                                panelView.findViewById(R.id.num24),
                                panelView.findViewById(R.id.num25),
                                panelView.findViewById(R.id.num26),
                                panelView.findViewById(R.id.num27),
                                panelView.findViewById(R.id.num28),
                                panelView.findViewById(R.id.num29),
                                panelView.findViewById(R.id.num30),
                                panelView.findViewById(R.id.num31),
                                panelView.findViewById(R.id.num32),
                                panelView.findViewById(R.id.num33),
                                panelView.findViewById(R.id.num34),
                                panelView.findViewById(R.id.num35),
                                panelView.findViewById(R.id.num36)
                        };
                        // Only numbers 0 to 18 are offered by this filter. A cell is marked
                        // selected exactly when its number is in the copied set. Numbers above 18
                        // in the set get no visible cell.
                        for (int n = 0; n <= 18; n++)
                        {
                            textViews[n].setVisibility(View.VISIBLE);
                            textViews[n].setSelected(selectedNumbers.contains(n));
                        }
                        // INVISIBLE keeps the hidden cells' space, so cells 0 to 18 stay in place
                        // in the grid. The selected state of the hidden cells is left as it was.
                        for (int n = 19; n <= 36; n++)
                        {
                            textViews[n].setVisibility(View.INVISIBLE);
                        }
                        // A valueB of 1 checks the left option and 2 checks the right. Any other
                        // value, including 0, falls back to the left option.
                        int valueB = config.valueB;
                        RadioGroup rg = panelView.findViewById(R.id.option_choice);
                        if (valueB == 1)
                        {
                            rg.check(R.id.left_option);
                            // The group's tag always holds the radio button that was just checked,
                            // kept in step with check().
                            rg.setTag(panelView.findViewById(R.id.left_option));
                        } else if (valueB == 2)
                        {
                            rg.check(R.id.right_option);
                            rg.setTag(panelView.findViewById(R.id.right_option));
                        } else
                        {
                            rg.check(R.id.left_option);
                            rg.setTag(panelView.findViewById(R.id.left_option));
                        }
                        Button filterCurrentSure = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button filterCurrentClear = (Button) panelView.findViewById(R.id.filter_current_clear);
                        // The button labels join the save or clear string and the filter name with
                        // one space between them.
                        filterCurrentSure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XBCX));
                        // The sure and clear buttons are retagged with this item's name and
                        // config. Until this point they carry the previous item's values.
                        filterCurrentSure.setTag(R.id.tag_data_first, name);
                        filterCurrentSure.setTag(R.id.tag_data_second, config);
                        filterCurrentClear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XBCX));
                        filterCurrentClear.setTag(R.id.tag_data_first, name);
                        filterCurrentClear.setTag(R.id.tag_data_second, config);
                    }
                }, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener()
                {
                    // Discard choice. The sure button is not clicked. Pending edits in
                    // selectedNumbers are lost when they are replaced by a fresh copy of the new
                    // item's config below.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        refreshFilterStyles();
                        selectedView = v;
                        if (filterData.filterHeshuXBCX.size() > 0)
                        {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else
                        {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }
                        // Same loading as the save path. Only the sure-button click is left out.
                        View VH_Parent = (View) v.getTag();
                        // 其他地方已经设置好了
                        TextView he_desc = VH_Parent.findViewById(R.id.he_desc);
                        he_desc.setVisibility(View.VISIBLE);
                        he_desc.setText(activity.getString(R.string.str_he_XBCX));
                        String name = (String) v.getTag(R.id.tag_data_first);
                        SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                        selectedNumbers = (HashSet<Integer>) config.selectedLs.clone();
                        TextView[] textViews = new TextView[]{
                                panelView.findViewById(R.id.num0),
                                panelView.findViewById(R.id.num1),
                                panelView.findViewById(R.id.num2),
                                panelView.findViewById(R.id.num3),
                                panelView.findViewById(R.id.num4),
                                panelView.findViewById(R.id.num5),
                                panelView.findViewById(R.id.num6),
                                panelView.findViewById(R.id.num7),
                                panelView.findViewById(R.id.num8),
                                panelView.findViewById(R.id.num9),
                                panelView.findViewById(R.id.num10),
                                panelView.findViewById(R.id.num11),
                                panelView.findViewById(R.id.num12),
                                panelView.findViewById(R.id.num13),
                                panelView.findViewById(R.id.num14),
                                panelView.findViewById(R.id.num15),
                                panelView.findViewById(R.id.num16),
                                panelView.findViewById(R.id.num17),
                                panelView.findViewById(R.id.num18),
                                panelView.findViewById(R.id.num19),
                                panelView.findViewById(R.id.num20),
                                panelView.findViewById(R.id.num21),
                                panelView.findViewById(R.id.num22),
                                panelView.findViewById(R.id.num23),
                                panelView.findViewById(R.id.num24),
                                panelView.findViewById(R.id.num25),
                                panelView.findViewById(R.id.num26),
                                panelView.findViewById(R.id.num27),
                                panelView.findViewById(R.id.num28),
                                panelView.findViewById(R.id.num29),
                                panelView.findViewById(R.id.num30),
                                panelView.findViewById(R.id.num31),
                                panelView.findViewById(R.id.num32),
                                panelView.findViewById(R.id.num33),
                                panelView.findViewById(R.id.num34),
                                panelView.findViewById(R.id.num35),
                                panelView.findViewById(R.id.num36)
                        };
                        for (int n = 0; n <= 18; n++)
                        {
                            textViews[n].setVisibility(View.VISIBLE);
                            textViews[n].setSelected(selectedNumbers.contains(n));
                        }
                        for (int n = 19; n <= 36; n++)
                        {
                            textViews[n].setVisibility(View.INVISIBLE);
                        }
                        int valueB = config.valueB;
                        RadioGroup rg = panelView.findViewById(R.id.option_choice);
                        if (valueB == 1)
                        {
                            rg.check(R.id.left_option);
                            rg.setTag(panelView.findViewById(R.id.left_option));
                        } else if (valueB == 2)
                        {
                            rg.check(R.id.right_option);
                            rg.setTag(panelView.findViewById(R.id.right_option));
                        } else
                        {
                            rg.check(R.id.left_option);
                            rg.setTag(panelView.findViewById(R.id.left_option));
                        }
                        Button filterCurrentSure = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button filterCurrentClear = (Button) panelView.findViewById(R.id.filter_current_clear);
                        filterCurrentSure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XBCX));
                        filterCurrentSure.setTag(R.id.tag_data_first, name);
                        filterCurrentSure.setTag(R.id.tag_data_second, config);
                        filterCurrentClear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XBCX));
                        filterCurrentClear.setTag(R.id.tag_data_first, name);
                        filterCurrentClear.setTag(R.id.tag_data_second, config);
                    }
                });
            } else
            {
                // Nothing is pending, so the item is switched at once without showing a dialog.
                refreshFilterStyles();
                selectedView = v;
                if (filterData.filterHeshuXBCX.size() > 0)
                {
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                } else
                {
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }
                View VH_Parent = (View) v.getTag();
                // 其他地方已经设置好了
                TextView he_desc = VH_Parent.findViewById(R.id.he_desc);
                he_desc.setVisibility(View.VISIBLE);
                he_desc.setText(activity.getString(R.string.str_he_XBCX));
                String name = (String) v.getTag(R.id.tag_data_first);
                SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                selectedNumbers = (HashSet<Integer>) config.selectedLs.clone();
                TextView[] textViews = new TextView[]{
                        panelView.findViewById(R.id.num0),
                        panelView.findViewById(R.id.num1),
                        panelView.findViewById(R.id.num2),
                        panelView.findViewById(R.id.num3),
                        panelView.findViewById(R.id.num4),
                        panelView.findViewById(R.id.num5),
                        panelView.findViewById(R.id.num6),
                        panelView.findViewById(R.id.num7),
                        panelView.findViewById(R.id.num8),
                        panelView.findViewById(R.id.num9),
                        panelView.findViewById(R.id.num10),
                        panelView.findViewById(R.id.num11),
                        panelView.findViewById(R.id.num12),
                        panelView.findViewById(R.id.num13),
                        panelView.findViewById(R.id.num14),
                        panelView.findViewById(R.id.num15),
                        panelView.findViewById(R.id.num16),
                        panelView.findViewById(R.id.num17),
                        panelView.findViewById(R.id.num18),
                        panelView.findViewById(R.id.num19),
                        panelView.findViewById(R.id.num20),
                        panelView.findViewById(R.id.num21),
                        panelView.findViewById(R.id.num22),
                        panelView.findViewById(R.id.num23),
                        panelView.findViewById(R.id.num24),
                        panelView.findViewById(R.id.num25),
                        panelView.findViewById(R.id.num26),
                        panelView.findViewById(R.id.num27),
                        panelView.findViewById(R.id.num28),
                        panelView.findViewById(R.id.num29),
                        panelView.findViewById(R.id.num30),
                        panelView.findViewById(R.id.num31),
                        panelView.findViewById(R.id.num32),
                        panelView.findViewById(R.id.num33),
                        panelView.findViewById(R.id.num34),
                        panelView.findViewById(R.id.num35),
                        panelView.findViewById(R.id.num36)
                };
                for (int n = 0; n <= 18; n++)
                {
                    textViews[n].setVisibility(View.VISIBLE);
                    textViews[n].setSelected(selectedNumbers.contains(n));
                }
                for (int n = 19; n <= 36; n++)
                {
                    textViews[n].setVisibility(View.INVISIBLE);
                }
                int valueB = config.valueB;
                RadioGroup rg = panelView.findViewById(R.id.option_choice);
                if (valueB == 1)
                {
                    rg.check(R.id.left_option);
                    rg.setTag(panelView.findViewById(R.id.left_option));
                } else if (valueB == 2)
                {
                    rg.check(R.id.right_option);
                    rg.setTag(panelView.findViewById(R.id.right_option));
                } else
                {
                    rg.check(R.id.left_option);
                    rg.setTag(panelView.findViewById(R.id.left_option));
                }
                Button filterCurrentSure = (Button) panelView.findViewById(R.id.filter_current_sure);
                Button filterCurrentClear = (Button) panelView.findViewById(R.id.filter_current_clear);
                filterCurrentSure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XBCX));
                filterCurrentSure.setTag(R.id.tag_data_first, name);
                filterCurrentSure.setTag(R.id.tag_data_second, config);
                filterCurrentClear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XBCX));
                filterCurrentClear.setTag(R.id.tag_data_first, name);
                filterCurrentClear.setTag(R.id.tag_data_second, config);
            }
        }
    };

    private int currentChoice;


    /**
     * Selecting an item loads its snapshot into the shared panel. If the current item has unsaved
     * edits, the switch waits for the user to choose save or discard in a dialog; otherwise it
     * happens immediately.
     */
    View.OnClickListener abxxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicking the item that is already selected does nothing, so the panel's edits are
            // neither checked nor reloaded.
            if (selectedView == view) return;
            // selectedView is still null on the very first click, so hasChanged receives null
            // then.
            if (hasChanged(selectedView)) {
                DialogUtils.showConfirmDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving by clicking the panel's save button must come before the buttons
                        // are retagged further down. At this point their tags still hold the code
                        // and snapshot of the item being left, so the save applies to that item
                        // and not to the one being opened.
                        Button button_f = (Button) panelView.findViewById(R.id.filter_current_sure);
                        button_f.performClick();
                        // This runs before the new item is given its selected look, so the styling
                        // below is applied last.
                        refreshFilterStyles();

                        selectedView = view;
                        // The saved variant depends on whether filterData holds any saved filter
                        // at all, not on this item alone.
                        if (filterData.filterHeshuABXX.size() > 0) {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }

                        // Each item's untagged tag holds the view that contains its he_desc label.
                        // An item without that tag fails here.
                        View itemView= (View) view.getTag();
                        TextView des = (TextView) itemView.findViewById(R.id.he_desc);
                        des.setVisibility(View.VISIBLE);
                        des.setText(activity.getString(R.string.str_he_ABXX));

                        // The item carries its code and ConfigSnapshot under these two keys, and
                        // both are passed on to the save and clear buttons.
                        String code = (String) view.getTag(R.id.tag_data_first);
                        SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                        // Set numbers
                        selectedNumbers = (HashSet<Integer>) data.selectedMs.clone();
                        // selectedNumbers is a clone of the snapshot's set, so toggling numbers in
                        // the panel does not change the snapshot's own set. Integers are
                        // immutable, so the shallow HashSet clone is fully independent.
                        TextView[] numberTvs = {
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
                                (TextView) panelView.findViewById(R.id.num36)
                        };
                        // The layout has 37 number slots, 0 to 36, and this filter uses 0 to 18.
                        // Slot i shows as selected when i is in the copied set; for example, a set
                        // of {3, 18} selects only the fourth and the last visible slot.
                        for (int i = 0; i <= 18; i++) {
                            numberTvs[i].setVisibility(View.VISIBLE);
                            numberTvs[i].setSelected(selectedNumbers.contains(i));
                        }
                        // INVISIBLE, unlike GONE, keeps the unused slots' space, so the visible
                        // grid does not reflow.
                        for (int i = 19; i <= 36; i++) {
                            numberTvs[i].setVisibility(View.INVISIBLE);
                        }


                        // Set choice
                        int choice = data.valueC;
                        RadioGroup options = (RadioGroup) panelView.findViewById(R.id.option_choice);


                        // A valueC of 1 checks the left option and 2 checks the right; any other
                        // value, such as 0, falls back to left.
                        if (choice == 1) {
                            options.check(R.id.left_option);
                            // The group's tag holds the view of the option that was just checked.
                            options.setTag(itemView.findViewById(R.id.left_option));

                        } else if (choice == 2) {
                            options.check(R.id.right_option);
                            options.setTag(itemView.findViewById(R.id.right_option));
                        } else {
                            options.check(R.id.left_option);
                            options.setTag(itemView.findViewById(R.id.left_option));

                        }

                        //buttons
                        Button buttonSave = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button buttonClear = (Button) panelView.findViewById(R.id.filter_current_clear);

                        buttonSave.setText(activity.getString(R.string.str_baocun_1)
                                +" "+activity.getString(R.string.str_he_ABXX));
                        // These tags decide what the next save or clear acts on. That includes the
                        // save triggered from the dialog when the user leaves this item with
                        // unsaved changes.
                        buttonSave.setTag(R.id.tag_data_first, code);
                        buttonSave.setTag(R.id.tag_data_second, data);

                        buttonClear.setText(activity.getString(R.string.str_qingchu)
                                +" "+activity.getString(R.string.str_he_ABXX));
                        buttonClear.setTag(R.id.tag_data_first, code);
                        buttonClear.setTag(R.id.tag_data_second, data);

                    }
                }, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {
                    // This is the discard path: the same loading steps without the save. The old
                    // item's edits are dropped because selectedNumbers is replaced from the new
                    // snapshot.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshFilterStyles();

                        selectedView = view;
                        if (filterData.filterHeshuABXX.size() > 0) {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }
                        View itemView= (View) view.getTag();
                        TextView des = (TextView) itemView.findViewById(R.id.he_desc);
                        des.setVisibility(View.VISIBLE);
                        des.setText(activity.getString(R.string.str_he_ABXX));

                        String code = (String) view.getTag(R.id.tag_data_first);
                        SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                        // Set numbers
                        selectedNumbers = (HashSet<Integer>) data.selectedMs.clone();
                        TextView[] numberTvs = {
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
                                (TextView) panelView.findViewById(R.id.num36)
                        };
                        for (int i = 0; i <= 18; i++) {
                            numberTvs[i].setVisibility(View.VISIBLE);
                            numberTvs[i].setSelected(selectedNumbers.contains(i));
                        }
                        for (int i = 19; i <= 36; i++) {
                            numberTvs[i].setVisibility(View.INVISIBLE);
                        }


                        // Set choice
                        int choice = data.valueC;
                        RadioGroup options = (RadioGroup) panelView.findViewById(R.id.option_choice);


                        if (choice == 1) {
                            options.check(R.id.left_option);
                            options.setTag(itemView.findViewById(R.id.left_option));

                        } else if (choice == 2) {
                            options.check(R.id.right_option);
                            options.setTag(itemView.findViewById(R.id.right_option));
                        } else {
                            options.check(R.id.left_option);
                            options.setTag(itemView.findViewById(R.id.left_option));

                        }

                        //buttons
                        Button buttonSave = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button buttonClear = (Button) panelView.findViewById(R.id.filter_current_clear);

                        buttonSave.setText(activity.getString(R.string.str_baocun_1)
                                +" "+activity.getString(R.string.str_he_ABXX));
                        buttonSave.setTag(R.id.tag_data_first, code);
                        buttonSave.setTag(R.id.tag_data_second, data);

                        buttonClear.setText(activity.getString(R.string.str_qingchu)
                                +" "+activity.getString(R.string.str_he_ABXX));
                        buttonClear.setTag(R.id.tag_data_first, code);
                        buttonClear.setTag(R.id.tag_data_second, data);
                    }
                });
                // The switch happens only inside one of the dialog callbacks. Falling through here
                // would load the new item before the user has answered.
                return;
            }
            // With no unsaved changes, the switch happens at once, using the same steps as the
            // dialog callbacks.
            refreshFilterStyles();

            selectedView = view;
            if (filterData.filterHeshuABXX.size() > 0) {
                ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            }

            View itemView= (View) view.getTag();
            TextView des = (TextView) itemView.findViewById(R.id.he_desc);
            des.setVisibility(View.VISIBLE);
            des.setText(activity.getString(R.string.str_he_ABXX));

            String code = (String) view.getTag(R.id.tag_data_first);
            SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
            // Set numbers
            selectedNumbers = (HashSet<Integer>) data.selectedMs.clone();
            TextView[] numberTvs = {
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
                    (TextView) panelView.findViewById(R.id.num36)
            };
            for (int i = 0; i <= 18; i++) {
                numberTvs[i].setVisibility(View.VISIBLE);
                numberTvs[i].setSelected(selectedNumbers.contains(i));
            }
            for (int i = 19; i <= 36; i++) {
                numberTvs[i].setVisibility(View.INVISIBLE);
            }


            // Set choice
            int choice = data.valueC;
            RadioGroup options = (RadioGroup) panelView.findViewById(R.id.option_choice);


            if (choice == 1) {
                options.check(R.id.left_option);
                options.setTag(panelView.findViewById(R.id.left_option));

            } else if (choice == 2) {
                options.check(R.id.right_option);
                options.setTag(panelView.findViewById(R.id.right_option));
            } else {
                options.check(R.id.left_option);
                options.setTag(panelView.findViewById(R.id.left_option));

            }

            //buttons
            Button buttonSave = (Button) panelView.findViewById(R.id.filter_current_sure);
            Button buttonClear = (Button) panelView.findViewById(R.id.filter_current_clear);

            buttonSave.setText(activity.getString(R.string.str_baocun_1)
                    +" "+activity.getString(R.string.str_he_ABXX));
            buttonSave.setTag(R.id.tag_data_first, code);
            buttonSave.setTag(R.id.tag_data_second, data);

            buttonClear.setText(activity.getString(R.string.str_qingchu)
                    +" "+activity.getString(R.string.str_he_ABXX));
            buttonClear.setTag(R.id.tag_data_first, code);
            buttonClear.setTag(R.id.tag_data_second, data);


        }
    };

    private int choiceMode1;

    // Switches the selected item; if the current one has unsaved changes, asks first whether to save them
    View.OnClickListener axcxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicking the item that is already selected does nothing, so its unsaved edits are
            // kept and no dialog appears.
            if (selectedView == v) {
                return;
            }

            if (hasChanged(selectedView)) {
                // Choosing save clicks the save button while it still carries the key and snapshot
                // set when the previous item was picked. The save therefore applies to the item
                // being left. This has to run before selectedView is reassigned and before the
                // button is retagged further down.
                DialogUtils.showTwoButtonDialog(activity,
                        R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed,
                        R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                ((Button) panelView.findViewById(R.id.filter_current_sure)).performClick();

                                // 恢复所有item的"选中态"样式
                                refreshFilterStyles();

                                // refreshFilterStyles has reset every item first, so only v ends
                                // up with the selected style.
                                selectedView = v;
                                // The saved style depends only on whether filterHeshuAXCX has
                                // entries. It does not depend on which item v is.
                                if (filterData.filterHeshuAXCX.size() > 0) {
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                } else {
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                // v must carry three tags: its plain tag is a container view
                                // holding he_desc, tag_data_first is a String key, and
                                // tag_data_second is a ConfigSnapshot. Any other type throws
                                // ClassCastException here.
                                TextView tvHe = (TextView) ((View)v.getTag()).findViewById(R.id.he_desc);
                                // The description under the clicked item is made visible.
                                // Resetting the other items' descriptions is left to
                                // refreshFilterStyles.
                                tvHe.setVisibility(View.VISIBLE);
                                tvHe.setText(activity.getString(R.string.str_he_AXCX));
                                String key = (String) v.getTag(R.id.tag_data_first);
                                // c.selectedNs is cloned below, so toggling numbers edits a
                                // separate working set and the snapshot held in the tag is not
                                // changed by those edits.
                                SuoshuiStrategy.ConfigSnapshot c = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);

                                // 恢复"选中态"
                                selectedNumbers = (HashSet<Integer>) c.selectedNs.clone();

                                // 选中
                                TextView[] numArr = new TextView[] {
                                        panelView.findViewById(R.id.num0), panelView.findViewById(R.id.num1), panelView.findViewById(R.id.num2), panelView.findViewById(R.id.num3), panelView.findViewById(R.id.num4), panelView.findViewById(R.id.num5),
                                        panelView.findViewById(R.id.num6), panelView.findViewById(R.id.num7), panelView.findViewById(R.id.num8), panelView.findViewById(R.id.num9), panelView.findViewById(R.id.num10), panelView.findViewById(R.id.num11),
                                        panelView.findViewById(R.id.num12), panelView.findViewById(R.id.num13), panelView.findViewById(R.id.num14), panelView.findViewById(R.id.num15), panelView.findViewById(R.id.num16), panelView.findViewById(R.id.num17),
                                        panelView.findViewById(R.id.num18), panelView.findViewById(R.id.num19), panelView.findViewById(R.id.num20), panelView.findViewById(R.id.num21), panelView.findViewById(R.id.num22), panelView.findViewById(R.id.num23),
                                        panelView.findViewById(R.id.num24), panelView.findViewById(R.id.num25), panelView.findViewById(R.id.num26), panelView.findViewById(R.id.num27), panelView.findViewById(R.id.num28), panelView.findViewById(R.id.num29),
                                        panelView.findViewById(R.id.num30), panelView.findViewById(R.id.num31), panelView.findViewById(R.id.num32), panelView.findViewById(R.id.num33), panelView.findViewById(R.id.num34), panelView.findViewById(R.id.num35),
                                        panelView.findViewById(R.id.num36)
                                };
                                // Only numbers 0 to 18 are shown, and numArr's index equals the
                                // number. A value in selectedNumbers outside 0..18 has no visible
                                // cell and is not shown as selected.
                                for (int i1 = 0; i1 <= 18; i1++) {
                                    numArr[i1].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i1)) {
                                        numArr[i1].setSelected(true);
                                    } else {
                                        numArr[i1].setSelected(false);
                                    }
                                }

                                // Cells 19 to 36 are hidden with INVISIBLE rather than GONE, so
                                // they keep their space in the layout.
                                for (int i2 = 19; i2 <= 36; i2++) {
                                    numArr[i2].setVisibility(View.INVISIBLE);
                                }

                                // 选项恢复
                                int d = c.valueD;
                                RadioGroup choice = panelView.findViewById(R.id.option_choice);
                                // A valueD of 1 checks the left option and 2 checks the right. Any
                                // other value, including 0, falls back to left. The group's tag
                                // holds the checked button view, so it always matches the checked
                                // id.
                                if (d == 1) {
                                    choice.check(R.id.left_option);
                                    choice.setTag(panelView.findViewById(R.id.left_option));
                                } else if (d == 2) {
                                    choice.check(R.id.right_option);
                                    choice.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    // Fallback for any valueD other than 1 or 2, so the group
                                    // never ends up with nothing checked.
                                    choice.check(R.id.left_option);
                                    choice.setTag(panelView.findViewById(R.id.left_option));
                                }

                                Button filter_current_sure = panelView.findViewById(R.id.filter_current_sure);
                                Button filter_current_clear = panelView.findViewById(R.id.filter_current_clear);

                                filter_current_sure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_AXCX));
                                // Both buttons get the same key and the same snapshot object as
                                // the item, not copies. From here on, save and clear act on the
                                // newly selected item.
                                filter_current_sure.setTag(R.id.tag_data_first, key);
                                filter_current_sure.setTag(R.id.tag_data_second, c);

                                filter_current_clear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_AXCX));
                                filter_current_clear.setTag(R.id.tag_data_first, key);
                                filter_current_clear.setTag(R.id.tag_data_second, c);
                            }
                        }, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {
                            // Not saving drops the pending edits. selectedNumbers is replaced from
                            // the new item's snapshot, and the item being left is not saved.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 恢复所有item的"选中态"样式
                                refreshFilterStyles();

                                // 选中点击项
                                selectedView = v;
                                if (filterData.filterHeshuAXCX.size() > 0) {
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                } else {
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                TextView tvHe = (TextView) ((View)v.getTag()).findViewById(R.id.he_desc);
                                tvHe.setVisibility(View.VISIBLE);
                                tvHe.setText(activity.getString(R.string.str_he_AXCX));
                                String key = (String) v.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot c = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);

                                // 恢复"选中态"
                                selectedNumbers = (HashSet<Integer>) c.selectedNs.clone();

                                // 选中
                                TextView[] numArr = new TextView[] {
                                        panelView.findViewById(R.id.num0), panelView.findViewById(R.id.num1), panelView.findViewById(R.id.num2), panelView.findViewById(R.id.num3), panelView.findViewById(R.id.num4), panelView.findViewById(R.id.num5),
                                        panelView.findViewById(R.id.num6), panelView.findViewById(R.id.num7), panelView.findViewById(R.id.num8), panelView.findViewById(R.id.num9), panelView.findViewById(R.id.num10), panelView.findViewById(R.id.num11),
                                        panelView.findViewById(R.id.num12), panelView.findViewById(R.id.num13), panelView.findViewById(R.id.num14), panelView.findViewById(R.id.num15), panelView.findViewById(R.id.num16), panelView.findViewById(R.id.num17),
                                        panelView.findViewById(R.id.num18), panelView.findViewById(R.id.num19), panelView.findViewById(R.id.num20), panelView.findViewById(R.id.num21), panelView.findViewById(R.id.num22), panelView.findViewById(R.id.num23),
                                        panelView.findViewById(R.id.num24), panelView.findViewById(R.id.num25), panelView.findViewById(R.id.num26), panelView.findViewById(R.id.num27), panelView.findViewById(R.id.num28), panelView.findViewById(R.id.num29),
                                        panelView.findViewById(R.id.num30), panelView.findViewById(R.id.num31), panelView.findViewById(R.id.num32), panelView.findViewById(R.id.num33), panelView.findViewById(R.id.num34), panelView.findViewById(R.id.num35),
                                        panelView.findViewById(R.id.num36)
                                };
                                for (int i1 = 0; i1 <= 18; i1++) {
                                    numArr[i1].setVisibility(View.VISIBLE);
                                    if (selectedNumbers.contains(i1)) {
                                        numArr[i1].setSelected(true);
                                    } else {
                                        numArr[i1].setSelected(false);
                                    }
                                }

                                for (int i2 = 19; i2 <= 36; i2++) {
                                    numArr[i2].setVisibility(View.INVISIBLE);
                                }

                                // 选项恢复
                                int d = c.valueD;
                                RadioGroup choice = panelView.findViewById(R.id.option_choice);
                                if (d == 1) {
                                    choice.check(R.id.left_option);
                                    choice.setTag(panelView.findViewById(R.id.left_option));
                                } else if (d == 2) {
                                    choice.check(R.id.right_option);
                                    choice.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    choice.check(R.id.left_option);
                                    choice.setTag(panelView.findViewById(R.id.left_option));
                                }

                                Button filter_current_sure = panelView.findViewById(R.id.filter_current_sure);
                                Button filter_current_clear = panelView.findViewById(R.id.filter_current_clear);

                                filter_current_sure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_AXCX));
                                filter_current_sure.setTag(R.id.tag_data_first, key);
                                filter_current_sure.setTag(R.id.tag_data_second, c);

                                filter_current_clear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_AXCX));
                                filter_current_clear.setTag(R.id.tag_data_first, key);
                                filter_current_clear.setTag(R.id.tag_data_second, c);
                            }
                        });

            } else {
                // With nothing unsaved, the switch happens at once and no dialog is shown. This
                // branch and the two dialog branches repeat the same steps, so a change to one
                // must be made in all three.
                refreshFilterStyles();

                // 选中点击的item
                selectedView = v;
                if (filterData.filterHeshuAXCX.size() > 0) {
                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }
                TextView tvHe = (TextView) ((View)v.getTag()).findViewById(R.id.he_desc);
                tvHe.setVisibility(View.VISIBLE);
                tvHe.setText(activity.getString(R.string.str_he_AXCX));
                String key = (String) v.getTag(R.id.tag_data_first);
                SuoshuiStrategy.ConfigSnapshot c = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);

                // 恢复"选中态"
                selectedNumbers = (HashSet<Integer>) c.selectedNs.clone();

                // 选中
                TextView[] numArr = new TextView[] {
                    panelView.findViewById(R.id.num0), panelView.findViewById(R.id.num1), panelView.findViewById(R.id.num2), panelView.findViewById(R.id.num3), panelView.findViewById(R.id.num4), panelView.findViewById(R.id.num5),
                    panelView.findViewById(R.id.num6), panelView.findViewById(R.id.num7), panelView.findViewById(R.id.num8), panelView.findViewById(R.id.num9), panelView.findViewById(R.id.num10), panelView.findViewById(R.id.num11),
                    panelView.findViewById(R.id.num12), panelView.findViewById(R.id.num13), panelView.findViewById(R.id.num14), panelView.findViewById(R.id.num15), panelView.findViewById(R.id.num16), panelView.findViewById(R.id.num17),
                    panelView.findViewById(R.id.num18), panelView.findViewById(R.id.num19), panelView.findViewById(R.id.num20), panelView.findViewById(R.id.num21), panelView.findViewById(R.id.num22), panelView.findViewById(R.id.num23),
                    panelView.findViewById(R.id.num24), panelView.findViewById(R.id.num25), panelView.findViewById(R.id.num26), panelView.findViewById(R.id.num27), panelView.findViewById(R.id.num28), panelView.findViewById(R.id.num29),
                    panelView.findViewById(R.id.num30), panelView.findViewById(R.id.num31), panelView.findViewById(R.id.num32), panelView.findViewById(R.id.num33), panelView.findViewById(R.id.num34), panelView.findViewById(R.id.num35),
                    panelView.findViewById(R.id.num36)
                };
                for (int i1 = 0; i1 <= 18; i1++) {
                    numArr[i1].setVisibility(View.VISIBLE);
                    if (selectedNumbers.contains(i1)) {
                        numArr[i1].setSelected(true);
                    } else {
                        numArr[i1].setSelected(false);
                    }
                }

                for (int i2 = 19; i2 <= 36; i2++) {
                    numArr[i2].setVisibility(View.INVISIBLE);
                }

                // 选项恢复
                int d = c.valueD;
                RadioGroup choice = panelView.findViewById(R.id.option_choice);
                if (d == 1) {
                    choice.check(R.id.left_option);
                    choice.setTag(panelView.findViewById(R.id.left_option));
                } else if (d == 2) {
                    choice.check(R.id.right_option);
                    choice.setTag(panelView.findViewById(R.id.right_option));
                } else {
                    choice.check(R.id.left_option);
                    choice.setTag(panelView.findViewById(R.id.left_option));
                }

                Button filter_current_sure = panelView.findViewById(R.id.filter_current_sure);
                Button filter_current_clear = panelView.findViewById(R.id.filter_current_clear);

                filter_current_sure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_AXCX));
                filter_current_sure.setTag(R.id.tag_data_first, key);
                filter_current_sure.setTag(R.id.tag_data_second, c);

                filter_current_clear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_AXCX));
                filter_current_clear.setTag(R.id.tag_data_first, key);
                filter_current_clear.setTag(R.id.tag_data_second, c);
            }
        }
    };

    private int currentOption;

    // Switches the panel to the clicked XBXD item, asking first whether to save unsaved changes
    View.OnClickListener xbxdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A click on the item already being edited does nothing, so it never prompts or
            // reloads the grid.
            if (selectedView == view) {
                return;
            }
            if (hasChanged(selectedView)) {
                // The dialog returns at once. The switch to the new item happens only inside the
                // two button callbacks, so selectedView and the number grid stay on the old item
                // until one of them is pressed.
                DialogUtils.showConfirmDialog(activity,
                        R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed,
                        R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Save the old item by clicking the sure button before it is
                                // retagged below. Its tags still hold the previous item's strategy
                                // type and snapshot, so the click saves that item. Moving the
                                // retagging above this call would save the old edits into the
                                // newly clicked item.
                                Button sureBtn = panelView.findViewById(R.id.filter_current_sure);
                                sureBtn.performClick();
                                // Runs before selectedView is reassigned and before the highlight
                                // below, so the highlight is the last style applied to the new
                                // item.
                                refreshFilterStyles();
                                selectedView = view;
                                // The saved and unsaved backgrounds depend on whether
                                // filterHeshuXBXD is non-empty overall, not on this item's own
                                // snapshot. Both cases use white text.
                                if(filterData.filterHeshuXBXD.size() > 0){
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else{
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                // The item's plain tag must be a View that contains he_desc. Keyed
                                // tags carry the strategy type (String, tag_data_first) and the
                                // ConfigSnapshot (tag_data_second). A missing or wrong tag throws
                                // here.
                                TextView desc = ((View) view.getTag()).findViewById(R.id.he_desc);
                                desc.setVisibility(View.VISIBLE);
                                desc.setText(activity.getString(R.string.str_he_XBXD));
                                String strategyType = (String) view.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot configSnapshot = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                                // Work on a copy so toggling numbers does not change the
                                // snapshot's selectedOs until the user saves. The clone is
                                // shallow, but the elements are immutable Integers, so the two
                                // sets are independent in practice.
                                selectedNumbers = ((HashSet<Integer>) configSnapshot.selectedOs.clone());
                                // The array index equals the number shown, so ts[i] is the cell
                                // for number i, for 0 to 36.
                                TextView[] ts = new TextView[]{
                                        panelView.findViewById(R.id.num0), panelView.findViewById(R.id.num1), panelView.findViewById(R.id.num2),
                                        panelView.findViewById(R.id.num3), panelView.findViewById(R.id.num4), panelView.findViewById(R.id.num5),
                                        panelView.findViewById(R.id.num6), panelView.findViewById(R.id.num7), panelView.findViewById(R.id.num8),
                                        panelView.findViewById(R.id.num9), panelView.findViewById(R.id.num10), panelView.findViewById(R.id.num11),
                                        panelView.findViewById(R.id.num12), panelView.findViewById(R.id.num13), panelView.findViewById(R.id.num14),
                                        panelView.findViewById(R.id.num15), panelView.findViewById(R.id.num16), panelView.findViewById(R.id.num17),
                                        panelView.findViewById(R.id.num18), panelView.findViewById(R.id.num19), panelView.findViewById(R.id.num20),
                                        panelView.findViewById(R.id.num21), panelView.findViewById(R.id.num22), panelView.findViewById(R.id.num23),
                                        panelView.findViewById(R.id.num24), panelView.findViewById(R.id.num25), panelView.findViewById(R.id.num26),
                                        panelView.findViewById(R.id.num27), panelView.findViewById(R.id.num28), panelView.findViewById(R.id.num29),
                                        panelView.findViewById(R.id.num30), panelView.findViewById(R.id.num31), panelView.findViewById(R.id.num32),
                                        panelView.findViewById(R.id.num33), panelView.findViewById(R.id.num34), panelView.findViewById(R.id.num35),
                                        panelView.findViewById(R.id.num36)

                                };
                                int e;
                                e = configSnapshot.valueE;

                                // Only 0 to 18 are used here. A cell is selected only if the
                                // snapshot set contains its number. Any number of 19 or more in
                                // the set has no visible cell.
                                for (int i = 0; i <= 18; i++) {
                                    ts[i].setVisibility(View.VISIBLE);
                                    ts[i].setSelected(selectedNumbers.contains(i));
                                }

                                // INVISIBLE rather than GONE keeps the hidden cells' space, so the
                                // visible cells keep their grid positions.
                                for (int i = 19; i <= 36; i++) {
                                    ts[i].setVisibility(View.INVISIBLE);
                                }
                                RadioGroup optionChoice = panelView.findViewById(R.id.option_choice);
                                // Option 1 selects the left choice and 2 the right. Any other
                                // value, including an unset 0, falls back to the left choice. The
                                // group's tag holds the checked RadioButton view.
                                if (e == 1) {
                                    optionChoice.check(R.id.left_option);
                                    optionChoice.setTag(panelView.findViewById(R.id.left_option));
                                } else if (e == 2) {
                                    optionChoice.check(R.id.right_option);
                                    optionChoice.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    optionChoice.check(R.id.left_option);
                                    optionChoice.setTag(panelView.findViewById(R.id.left_option));
                                }

                                Button sureButton = panelView.findViewById(R.id.filter_current_sure);
                                Button clearButton = panelView.findViewById(R.id.filter_current_clear);
                                // The sure button label is the save text followed by the XBXD
                                // name. The clear button below is built the same way from the
                                // clear text.
                                sureButton.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XBXD));
                                // Retag both buttons with the new item's data so a later save or
                                // clear acts on it. The same snapshot object is shared with the
                                // item view.
                                sureButton.setTag(R.id.tag_data_first, strategyType);
                                sureButton.setTag(R.id.tag_data_second, configSnapshot);

                                clearButton.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XBXD));
                                clearButton.setTag(R.id.tag_data_first, strategyType);
                                clearButton.setTag(R.id.tag_data_second, configSnapshot);
                            }
                        },
                        R.string.str_suoshui_heshu_not_save_change_type,
                        new DialogInterface.OnClickListener() {
                            // Leaving without saving: there is no sure click, and the edits are
                            // dropped because selectedNumbers is replaced below with a copy of the
                            // new item's snapshot.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshFilterStyles();
                                selectedView = view;
                                if(filterData.filterHeshuXBXD.size() > 0){
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else{
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                // Same steps as the save branch, minus the save click.
                                TextView desc = ((View) view.getTag()).findViewById(R.id.he_desc);
                                desc.setVisibility(View.VISIBLE);
                                desc.setText(activity.getString(R.string.str_he_XBXD));
                                String strategyType = (String) view.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot configSnapshot = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                                selectedNumbers = ((HashSet<Integer>) configSnapshot.selectedOs.clone());

                                TextView[] ts = new TextView[]{
                                        panelView.findViewById(R.id.num0), panelView.findViewById(R.id.num1), panelView.findViewById(R.id.num2),
                                        panelView.findViewById(R.id.num3), panelView.findViewById(R.id.num4), panelView.findViewById(R.id.num5),
                                        panelView.findViewById(R.id.num6), panelView.findViewById(R.id.num7), panelView.findViewById(R.id.num8),
                                        panelView.findViewById(R.id.num9), panelView.findViewById(R.id.num10), panelView.findViewById(R.id.num11),
                                        panelView.findViewById(R.id.num12), panelView.findViewById(R.id.num13), panelView.findViewById(R.id.num14),
                                        panelView.findViewById(R.id.num15), panelView.findViewById(R.id.num16), panelView.findViewById(R.id.num17),
                                        panelView.findViewById(R.id.num18), panelView.findViewById(R.id.num19), panelView.findViewById(R.id.num20),
                                        panelView.findViewById(R.id.num21), panelView.findViewById(R.id.num22), panelView.findViewById(R.id.num23),
                                        panelView.findViewById(R.id.num24), panelView.findViewById(R.id.num25), panelView.findViewById(R.id.num26),
                                        panelView.findViewById(R.id.num27), panelView.findViewById(R.id.num28), panelView.findViewById(R.id.num29),
                                        panelView.findViewById(R.id.num30), panelView.findViewById(R.id.num31), panelView.findViewById(R.id.num32),
                                        panelView.findViewById(R.id.num33), panelView.findViewById(R.id.num34), panelView.findViewById(R.id.num35),
                                        panelView.findViewById(R.id.num36)

                                };
                                int e;
                                e = configSnapshot.valueE;

                                for (int i = 0; i <= 18; i++) {
                                    ts[i].setVisibility(View.VISIBLE);
                                    ts[i].setSelected(selectedNumbers.contains(i));
                                }

                                for (int i = 19; i <= 36; i++) {
                                    ts[i].setVisibility(View.INVISIBLE);
                                }
                                RadioGroup optionChoice = panelView.findViewById(R.id.option_choice);
                                if (e == 1) {
                                    optionChoice.check(R.id.left_option);
                                    optionChoice.setTag(panelView.findViewById(R.id.left_option));
                                } else if (e == 2) {
                                    optionChoice.check(R.id.right_option);
                                    optionChoice.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    optionChoice.check(R.id.left_option);
                                    optionChoice.setTag(panelView.findViewById(R.id.left_option));
                                }

                                Button sureButton = panelView.findViewById(R.id.filter_current_sure);
                                Button clearButton = panelView.findViewById(R.id.filter_current_clear);
                                sureButton.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XBXD));
                                sureButton.setTag(R.id.tag_data_first, strategyType);
                                sureButton.setTag(R.id.tag_data_second, configSnapshot);

                                clearButton.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XBXD));
                                clearButton.setTag(R.id.tag_data_first, strategyType);
                                clearButton.setTag(R.id.tag_data_second, configSnapshot);
                            }
                        }
                );
            } else {
                // No unsaved changes: switch directly, the same way as the two dialog branches. A
                // change to this sequence has to be made in all three places to keep them in step.
                refreshFilterStyles();
                selectedView = view;
                if(filterData.filterHeshuXBXD.size() > 0){
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }else{
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }
                // Same steps as the dialog branches.
                TextView desc = ((View) view.getTag()).findViewById(R.id.he_desc);
                desc.setVisibility(View.VISIBLE);
                desc.setText(activity.getString(R.string.str_he_XBXD));
                String strategyType = (String) view.getTag(R.id.tag_data_first);
                SuoshuiStrategy.ConfigSnapshot configSnapshot = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                // Copy so the snapshot changes only when the selection is saved.
                selectedNumbers = ((HashSet<Integer>) configSnapshot.selectedOs.clone());

                TextView[] ts = new TextView[]{
                        panelView.findViewById(R.id.num0), panelView.findViewById(R.id.num1), panelView.findViewById(R.id.num2),
                        panelView.findViewById(R.id.num3), panelView.findViewById(R.id.num4), panelView.findViewById(R.id.num5),
                        panelView.findViewById(R.id.num6), panelView.findViewById(R.id.num7), panelView.findViewById(R.id.num8),
                        panelView.findViewById(R.id.num9), panelView.findViewById(R.id.num10), panelView.findViewById(R.id.num11),
                        panelView.findViewById(R.id.num12), panelView.findViewById(R.id.num13), panelView.findViewById(R.id.num14),
                        panelView.findViewById(R.id.num15), panelView.findViewById(R.id.num16), panelView.findViewById(R.id.num17),
                        panelView.findViewById(R.id.num18), panelView.findViewById(R.id.num19), panelView.findViewById(R.id.num20),
                        panelView.findViewById(R.id.num21), panelView.findViewById(R.id.num22), panelView.findViewById(R.id.num23),
                        panelView.findViewById(R.id.num24), panelView.findViewById(R.id.num25), panelView.findViewById(R.id.num26),
                        panelView.findViewById(R.id.num27), panelView.findViewById(R.id.num28), panelView.findViewById(R.id.num29),
                        panelView.findViewById(R.id.num30), panelView.findViewById(R.id.num31), panelView.findViewById(R.id.num32),
                        panelView.findViewById(R.id.num33), panelView.findViewById(R.id.num34), panelView.findViewById(R.id.num35),
                        panelView.findViewById(R.id.num36)

                };
                int e;
                e = configSnapshot.valueE;

                for (int i = 0; i <= 18; i++) {
                    ts[i].setVisibility(View.VISIBLE);
                    ts[i].setSelected(selectedNumbers.contains(i));
                }

                for (int i = 19; i <= 36; i++) {
                    ts[i].setVisibility(View.INVISIBLE);
                }
                RadioGroup optionChoice = panelView.findViewById(R.id.option_choice);
                if (e == 1) {
                    optionChoice.check(R.id.left_option);
                    optionChoice.setTag(panelView.findViewById(R.id.left_option));
                } else if (e == 2) {
                    optionChoice.check(R.id.right_option);
                    optionChoice.setTag(panelView.findViewById(R.id.right_option));
                } else {
                    optionChoice.check(R.id.left_option);
                    optionChoice.setTag(panelView.findViewById(R.id.left_option));
                }

                Button sureButton = panelView.findViewById(R.id.filter_current_sure);
                Button clearButton = panelView.findViewById(R.id.filter_current_clear);
                sureButton.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XBXD));
                sureButton.setTag(R.id.tag_data_first, strategyType);
                sureButton.setTag(R.id.tag_data_second, configSnapshot);

                clearButton.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XBXD));
                clearButton.setTag(R.id.tag_data_first, strategyType);
                clearButton.setTag(R.id.tag_data_second, configSnapshot);
            }
        }
    };

    private int whiteColor;

    /**
     * Switches the panel to the clicked filter item, rebinding the number grid, the radio group
     * and the save and clear buttons to the snapshot stored on that item. If the current item has
     * unsaved edits, the switch waits for the user's answer.
     */
    View.OnClickListener xxcdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Clicking the item already shown returns here. Going on would reload selectedNumbers
            // from the snapshot and silently drop any unsaved toggles.
            if (selectedView == view) {
                return;
            }
            // the current filter has unsaved changes: ask whether to save them before switching
            if(hasChanged(selectedView)){
                // Both dialog buttons end with the switch. They differ only in whether the old
                // item's edits are saved first, so the switch happens only inside these two
                // callbacks.
                DialogUtils.showConfirmDialog(activity,
                        R.string.dialog_tips,
                        R.string.str_suoshui_heshu_filter_status_changed,
                        R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This must run before the save and clear buttons are rebound
                                // further down. Until then the save button still carries the
                                // previous item's tags, so this click saves the edits of the item
                                // being left.
                                Button saveBtn=(Button)panelView.findViewById(R.id.filter_current_sure);
                                saveBtn.performClick();
                                // From here on the steps are the same as the direct path at the
                                // end of onClick.
                                refreshFilterStyles();
                                selectedView = view;
                                // The saved highlight is used when filterHeshuXXCD has at least
                                // one entry, otherwise the plain selected one. The text is white
                                // in both cases.
                                if(filterData.filterHeshuXXCD.size()>0){
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else {
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                // The untagged tag of each item must be a View that contains
                                // he_desc. Any other object fails the cast, and a null tag throws
                                // on findViewById.
                                TextView tv = ((TextView) ((View) view.getTag()).findViewById(R.id.he_desc));
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(activity.getString(R.string.str_he_XXCD));

                                // tag_data_first holds a String and tag_data_second the
                                // ConfigSnapshot of this item. Both are passed on to the save and
                                // clear buttons below.
                                String key = (String) view.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);

                                // HashSet.clone returns a new set, so toggling numbers in the grid
                                // does not change the snapshot's selectedPs until a save writes
                                // them back. The not-save branch relies on this to discard edits.
                                selectedNumbers = (HashSet<Integer>) config.selectedPs.clone();

                                // The grid has 37 cells, num0 to num36, and all are looked up by
                                // id. This panel uses only the first 19.
                                TextView[] ps = new TextView[]{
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
                                        (TextView) panelView.findViewById(R.id.num36)
                                };

                                // Sums 0 to 18 are shown, and each is marked selected when it is
                                // in the working set. A number outside 0 to 18 in the set has no
                                // visible cell here.
                                for (int i = 0; i <= 18; i++) {
                                    ps[i].setVisibility(View.VISIBLE);
                                    ps[i].setSelected(selectedNumbers.contains(i));
                                }
                                // INVISIBLE rather than GONE keeps the unused cells' space, so the
                                // visible cells stay in place.
                                for(int j = 19; j <= 36; j++){
                                    ps[j].setVisibility(View.INVISIBLE);
                                }

                                // A valueF of 1 selects the left option and 2 the right. Any other
                                // value, including 0, falls back to the left option.
                                int valueF = config.valueF;
                                RadioGroup rgrp = (RadioGroup) panelView.findViewById(R.id.option_choice);

                                if (valueF == 1) {
                                    rgrp.check(R.id.left_option);
                                    // The radio group's tag holds the checked button view, so it
                                    // has to change together with check() in every branch.
                                    rgrp.setTag(panelView.findViewById(R.id.left_option));
                                } else if (valueF == 2) {
                                    rgrp.check(R.id.right_option);
                                    rgrp.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    rgrp.check(R.id.left_option);
                                    rgrp.setTag(panelView.findViewById(R.id.left_option));
                                }

                                // Rebinding the buttons makes save and clear act on the newly
                                // selected item. The save-then-switch path relies on this
                                // happening after its performClick.
                                Button btnSure = (Button) panelView.findViewById(R.id.filter_current_sure);
                                Button btnClear = (Button) panelView.findViewById(R.id.filter_current_clear);

                                // The label is the save string, a space, then the str_he_XXCD
                                // string. The clear label below is built the same way.
                                btnSure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XXCD));
                                btnSure.setTag(R.id.tag_data_first, key);
                                btnSure.setTag(R.id.tag_data_second, config);

                                btnClear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XXCD));
                                btnClear.setTag(R.id.tag_data_first, key);
                                btnClear.setTag(R.id.tag_data_second, config);
                            }}, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discarding needs no write: the grid and radio group are simply
                                // reloaded from the stored snapshot below.
                                refreshFilterStyles();
                                selectedView = view;
                                if(filterData.filterHeshuXXCD.size()>0){
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }else {
                                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                TextView tv = ((TextView) ((View) view.getTag()).findViewById(R.id.he_desc));
                                tv.setVisibility(View.VISIBLE);
                                tv.setText(activity.getString(R.string.str_he_XXCD));

                                String key = (String) view.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);

                                selectedNumbers = (HashSet<Integer>) config.selectedPs.clone();

                                TextView[] ps = new TextView[]{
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
                                        (TextView) panelView.findViewById(R.id.num36)
                                };

                                for (int i = 0; i <= 18; i++) {
                                    ps[i].setVisibility(View.VISIBLE);
                                    ps[i].setSelected(selectedNumbers.contains(i));
                                }
                                for(int j = 19; j <= 36; j++){
                                    ps[j].setVisibility(View.INVISIBLE);
                                }

                                int valueF = config.valueF;
                                RadioGroup rgrp = (RadioGroup) panelView.findViewById(R.id.option_choice);

                                if (valueF == 1) {
                                    rgrp.check(R.id.left_option);
                                    rgrp.setTag(panelView.findViewById(R.id.left_option));
                                } else if (valueF == 2) {
                                    rgrp.check(R.id.right_option);
                                    rgrp.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    rgrp.check(R.id.left_option);
                                    rgrp.setTag(panelView.findViewById(R.id.left_option));
                                }

                                Button btnSure = (Button) panelView.findViewById(R.id.filter_current_sure);
                                Button btnClear = (Button) panelView.findViewById(R.id.filter_current_clear);

                                btnSure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XXCD));
                                btnSure.setTag(R.id.tag_data_first, key);
                                btnSure.setTag(R.id.tag_data_second, config);

                                btnClear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XXCD));
                                btnClear.setTag(R.id.tag_data_first, key);
                                btnClear.setTag(R.id.tag_data_second, config);
                            }});
                // Without this return, the direct path below would switch items before the user
                // answers the dialog.
                return;
            }
            // With no pending changes, the switch happens at once.
            refreshFilterStyles();
            selectedView = view;
            if(filterData.filterHeshuXXCD.size()>0){
                ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            }else {
                ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            }

            TextView tv = ((TextView) ((View) view.getTag()).findViewById(R.id.he_desc));
            tv.setVisibility(View.VISIBLE);
            tv.setText(activity.getString(R.string.str_he_XXCD));

            String key = (String) view.getTag(R.id.tag_data_first);
            SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);

            selectedNumbers = (HashSet<Integer>) config.selectedPs.clone();

            TextView[] ps = new TextView[]{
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
                    (TextView) panelView.findViewById(R.id.num36)
            };

            for (int i = 0; i <= 18; i++) {
                ps[i].setVisibility(View.VISIBLE);
                ps[i].setSelected(selectedNumbers.contains(i));
            }
            for(int j = 19; j <= 36; j++){
                ps[j].setVisibility(View.INVISIBLE);
            }

            int valueF = config.valueF;
            RadioGroup rgrp = (RadioGroup) panelView.findViewById(R.id.option_choice);

            if (valueF == 1) {
                rgrp.check(R.id.left_option);
                rgrp.setTag(panelView.findViewById(R.id.left_option));
            } else if (valueF == 2) {
                rgrp.check(R.id.right_option);
                rgrp.setTag(panelView.findViewById(R.id.right_option));
            } else {
                rgrp.check(R.id.left_option);
                rgrp.setTag(panelView.findViewById(R.id.left_option));
            }

            Button btnSure = (Button) panelView.findViewById(R.id.filter_current_sure);
            Button btnClear = (Button) panelView.findViewById(R.id.filter_current_clear);

            btnSure.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_XXCD));
            btnSure.setTag(R.id.tag_data_first, key);
            btnSure.setTag(R.id.tag_data_second, config);

            btnClear.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_XXCD));
            btnClear.setTag(R.id.tag_data_first, key);
            btnClear.setTag(R.id.tag_data_second, config);

        }
    };

    private int optionValue;

    /**
     * Switches which item is being edited. All three paths below (save then switch, discard then
     * switch, and switch with nothing pending) run the same loading steps, so a change to one has
     * to be made in all three.
     */
    View.OnClickListener abcxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Identity check. Clicking the item already being edited shows no dialog and reloads
            // nothing, so unsaved picks in the grid survive.
            if (selectedView == view) {
                // re-click own, no action, and no editable;

            } else {
                // hasChanged is asked about the item being left, not the one clicked. On the very
                // first click selectedView is still null.
                if (hasChanged(selectedView)) {
                    // 1. start confirm dialog;
                    DialogUtils.showConfirmDialog(activity,
                            R.string.dialog_tips,
                            R.string.str_suoshui_heshu_filter_status_changed,
                            R.string.str_suoshui_heshu_save_change_type,
                            new DialogInterface.OnClickListener() {
                                // Save choice. The click on filter_current_sure has to run first,
                                // while selectedView, selectedNumbers, the radio group and the
                                // sure button's tags all still belong to the item being left. Once
                                // the steps below retag the button and replace selectedNumbers,
                                // the same click would act on the newly clicked item instead.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((Button) panelView.findViewById(R.id.filter_current_sure)).performClick();

                                    // Called after the save and while selectedView still points at
                                    // the item being left.
                                    refreshFilterStyles();

                                    selectedView = view;
                                    // The saved look depends on filterData.filterHeshuABCX being
                                    // non-empty, not on the clicked item's own strategy. The text
                                    // is white either way.
                                    if (filterData.filterHeshuABCX.size() > 0) {
                                        // saved;
                                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                    } else {
                                        // not saved;
                                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                    }

                                    // Each item view must carry its row view as its plain tag, the
                                    // filter name under tag_data_first and its ConfigSnapshot
                                    // under tag_data_second. A missing or differently typed tag
                                    // fails here or just below with a NullPointerException or
                                    // ClassCastException.
                                    View itemView = (View) view.getTag();
                                    TextView tvDesc = (TextView) itemView.findViewById(R.id.he_desc);
                                    // The description is made visible here on every switch.
                                    tvDesc.setVisibility(View.VISIBLE);
                                    tvDesc.setText(activity.getString(R.string.str_he_ABCX));

                                    // Both tags are read from the clicked view, not from
                                    // selectedView's previous value, which was already replaced
                                    // above.
                                    String strFilterName = (String) view.getTag(R.id.tag_data_first);
                                    ConfigSnapshot strategy = (ConfigSnapshot) view.getTag(R.id.tag_data_second);
                                    // Work on a copy so that ticking numbers in the grid does not
                                    // change strategy.selectedQs until the item is saved.
                                    // HashSet.clone is shallow, which is enough for Integer
                                    // elements. A null selectedQs throws here.
                                    selectedNumbers = (HashSet<Integer>) strategy.selectedQs.clone();

                                    TextView num0 = (TextView) panelView.findViewById(R.id.num0);
                                    TextView num1 = (TextView) panelView.findViewById(R.id.num1);
                                    TextView num2 = (TextView) panelView.findViewById(R.id.num2);
                                    TextView num3 = (TextView) panelView.findViewById(R.id.num3);
                                    TextView num4 = (TextView) panelView.findViewById(R.id.num4);
                                    TextView num5 = (TextView) panelView.findViewById(R.id.num5);
                                    TextView num6 = (TextView) panelView.findViewById(R.id.num6);
                                    TextView num7 = (TextView) panelView.findViewById(R.id.num7);
                                    TextView num8 = (TextView) panelView.findViewById(R.id.num8);
                                    TextView num9 = (TextView) panelView.findViewById(R.id.num9);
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
                                    // Array position equals the number shown, num0 through num36.
                                    // The loops below depend on that order and on all 37 views
                                    // being present in panelView.
                                    TextView[] numbers = new TextView[]{
                                            num0, num1, num2, num3, num4, num5, num6, num7, num8,
                                            num9, num10, num11, num12, num13, num14, num15, num16, num17,
                                            num18, num19, num20, num21, num22, num23, num24, num25, num26,
                                            num27,
                                            num28, num29, num30, num31, num32, num33, num34, num35, num36
                                    };

                                    // Only 0 through 27 are offered, 28 values in all. Index k is
                                    // the number itself, so a stored set containing 5 selects
                                    // num5. Values above 27 in the set stay in selectedNumbers but
                                    // are never shown.
                                    for (int k = 0; k <= 27; k++) {
                                        numbers[k].setVisibility(View.VISIBLE);
                                        numbers[k].setSelected(selectedNumbers.contains(k));
                                    }
                                    // INVISIBLE rather than GONE keeps the unused cells' space, so
                                    // cells 0 to 27 stay in their grid positions. The selected
                                    // state of these hidden cells is left as it was.
                                    for (int k = 28; k <= 36; k++) {
                                        numbers[k].setVisibility(View.INVISIBLE);
                                    }

                                    // valueG 1 checks the left option and 2 the right one. Any
                                    // other value, including 0 or a negative, falls back to left.
                                    int valueG = strategy.valueG;
                                    RadioGroup radioGroup = (RadioGroup) panelView.findViewById(R.id.option_choice);
                                    if (valueG == 1) {
                                        radioGroup.check(R.id.left_option);
                                        // The group's tag holds the checked RadioButton view
                                        // itself, so it has to be updated together with every
                                        // check() call.
                                        radioGroup.setTag(panelView.findViewById(R.id.left_option));
                                    } else if (valueG == 2) {
                                        radioGroup.check(R.id.right_option);
                                        radioGroup.setTag(panelView.findViewById(R.id.right_option));
                                    } else {
                                        radioGroup.check(R.id.left_option);
                                        radioGroup.setTag(panelView.findViewById(R.id.left_option));
                                    }

                                    // Retag both buttons with the clicked item's name and
                                    // strategy, using the same keys the item carries, so the next
                                    // save or clear applies to this item. Each label is the action
                                    // string, a space, then the ABCX label.
                                    Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                                    Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);
                                    sureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_ABCX));
                                    // Save reads the target from these tags, so they must always
                                    // match selectedView.
                                    sureBtn.setTag(R.id.tag_data_first, strFilterName);
                                    sureBtn.setTag(R.id.tag_data_second, strategy);
                                    clearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_ABCX));
                                    clearBtn.setTag(R.id.tag_data_first, strFilterName);
                                    clearBtn.setTag(R.id.tag_data_second, strategy);

                                }
                            },
                            R.string.str_suoshui_heshu_not_save_change_type,
                            new DialogInterface.OnClickListener() {
                                // Discard choice. No save is triggered, and the loading steps
                                // below overwrite the panel with the clicked item's stored state.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Called while selectedView still points at the item being
                                    // left, as in the save branch.
                                    refreshFilterStyles();

                                    // From here on the steps match the save branch exactly.
                                    selectedView = view;
                                    if (filterData.filterHeshuABCX.size() > 0) {
                                        // saved;
                                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                    } else {
                                        // not saved;
                                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                    }

                                    View itemView = (View) view.getTag();
                                    TextView tvDesc = (TextView) itemView.findViewById(R.id.he_desc);
                                    tvDesc.setVisibility(View.VISIBLE);
                                    tvDesc.setText(activity.getString(R.string.str_he_ABCX));

                                    String strFilterName = (String) view.getTag(R.id.tag_data_first);
                                    ConfigSnapshot strategy = (ConfigSnapshot) view.getTag(R.id.tag_data_second);
                                    // The fresh clone replaces any picks that were never saved,
                                    // and that is how this branch discards them.
                                    selectedNumbers = (HashSet<Integer>) strategy.selectedQs.clone();

                                    TextView num0 = (TextView) panelView.findViewById(R.id.num0);
                                    TextView num1 = (TextView) panelView.findViewById(R.id.num1);
                                    TextView num2 = (TextView) panelView.findViewById(R.id.num2);
                                    TextView num3 = (TextView) panelView.findViewById(R.id.num3);
                                    TextView num4 = (TextView) panelView.findViewById(R.id.num4);
                                    TextView num5 = (TextView) panelView.findViewById(R.id.num5);
                                    TextView num6 = (TextView) panelView.findViewById(R.id.num6);
                                    TextView num7 = (TextView) panelView.findViewById(R.id.num7);
                                    TextView num8 = (TextView) panelView.findViewById(R.id.num8);
                                    TextView num9 = (TextView) panelView.findViewById(R.id.num9);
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
                                    TextView[] numbers = new TextView[]{
                                            num0, num1, num2, num3, num4, num5, num6, num7, num8,
                                            num9, num10, num11, num12, num13, num14, num15, num16, num17,
                                            num18, num19, num20, num21, num22, num23, num24, num25, num26,
                                            num27,
                                            num28, num29, num30, num31, num32, num33, num34, num35, num36
                                    };

                                    for (int k = 0; k <= 27; k++) {
                                        numbers[k].setVisibility(View.VISIBLE);
                                        numbers[k].setSelected(selectedNumbers.contains(k));
                                    }
                                    for (int k = 28; k <= 36; k++) {
                                        numbers[k].setVisibility(View.INVISIBLE);
                                    }

                                    int valueG = strategy.valueG;
                                    RadioGroup radioGroup = (RadioGroup) panelView.findViewById(R.id.option_choice);
                                    if (valueG == 1) {
                                        radioGroup.check(R.id.left_option);
                                        radioGroup.setTag(panelView.findViewById(R.id.left_option));
                                    } else if (valueG == 2) {
                                        radioGroup.check(R.id.right_option);
                                        radioGroup.setTag(panelView.findViewById(R.id.right_option));
                                    } else {
                                        radioGroup.check(R.id.left_option);
                                        radioGroup.setTag(panelView.findViewById(R.id.left_option));
                                    }

                                    Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                                    Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);
                                    sureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_ABCX));
                                    sureBtn.setTag(R.id.tag_data_first, strFilterName);
                                    sureBtn.setTag(R.id.tag_data_second, strategy);
                                    clearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_ABCX));
                                    clearBtn.setTag(R.id.tag_data_first, strFilterName);
                                    clearBtn.setTag(R.id.tag_data_second, strategy);

                                }
                            });
                } else {
                    // 2. start new item editable, and reset old item as read-only;
                    refreshFilterStyles();

                    // selectedView moves to the clicked item only after the previous item has been
                    // restyled.
                    selectedView = view;
                    if (filterData.filterHeshuABCX.size() > 0) {
                        // saved;
                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    } else {
                        // not saved;
                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    }

                    View itemView = (View) view.getTag();
                    TextView tvDesc = (TextView) itemView.findViewById(R.id.he_desc);
                    tvDesc.setVisibility(View.VISIBLE);
                    tvDesc.setText(activity.getString(R.string.str_he_ABCX));

                    String strFilterName = (String) view.getTag(R.id.tag_data_first);
                    ConfigSnapshot strategy = (ConfigSnapshot) view.getTag(R.id.tag_data_second);
                    selectedNumbers = (HashSet<Integer>) strategy.selectedQs.clone();

                    TextView num0 = (TextView) panelView.findViewById(R.id.num0);
                    TextView num1 = (TextView) panelView.findViewById(R.id.num1);
                    TextView num2 = (TextView) panelView.findViewById(R.id.num2);
                    TextView num3 = (TextView) panelView.findViewById(R.id.num3);
                    TextView num4 = (TextView) panelView.findViewById(R.id.num4);
                    TextView num5 = (TextView) panelView.findViewById(R.id.num5);
                    TextView num6 = (TextView) panelView.findViewById(R.id.num6);
                    TextView num7 = (TextView) panelView.findViewById(R.id.num7);
                    TextView num8 = (TextView) panelView.findViewById(R.id.num8);
                    TextView num9 = (TextView) panelView.findViewById(R.id.num9);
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
                    TextView[] numbers = new TextView[]{
                            num0, num1, num2, num3, num4, num5, num6, num7, num8,
                            num9, num10, num11, num12, num13, num14, num15, num16, num17,
                            num18, num19, num20, num21, num22, num23, num24, num25, num26,
                            num27,
                            num28, num29, num30, num31, num32, num33, num34, num35, num36
                    };

                    for (int k = 0; k <= 27; k++) {
                        numbers[k].setVisibility(View.VISIBLE);
                        numbers[k].setSelected(selectedNumbers.contains(k));
                    }
                    for (int k = 28; k <= 36; k++) {
                        numbers[k].setVisibility(View.INVISIBLE);
                    }


                    int valueG = strategy.valueG;
                    RadioGroup radioGroup = (RadioGroup) panelView.findViewById(R.id.option_choice);
                    if (valueG == 1) {
                        radioGroup.check(R.id.left_option);
                        radioGroup.setTag(panelView.findViewById(R.id.left_option));
                    } else if (valueG == 2) {
                        radioGroup.check(R.id.right_option);
                        radioGroup.setTag(panelView.findViewById(R.id.right_option));
                    } else {
                        radioGroup.check(R.id.left_option);
                        radioGroup.setTag(panelView.findViewById(R.id.left_option));
                    }

                    Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                    Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);
                    sureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_ABCX));
                    sureBtn.setTag(R.id.tag_data_first, strFilterName);
                    sureBtn.setTag(R.id.tag_data_second, strategy);
                    clearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_ABCX));
                    clearBtn.setTag(R.id.tag_data_first, strFilterName);
                    clearBtn.setTag(R.id.tag_data_second, strategy);


                }
            }
        }
    };

    /**
     * Each item must carry three tags: a plain tag holding a View with a he_desc child, a String
     * under tag_data_first and a SuoshuiStrategy.ConfigSnapshot under tag_data_second. A missing
     * or wrongly typed tag throws at the cast or lookup.
     */
    View.OnClickListener abxdClickListener    = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // A repeat click on the shown item returns at once, so the grid is not reloaded and
            // its unsaved edits are kept.
            if (HeshuFilterPanel.this.selectedView == v) {
                return;
            }
            // Switches at once only when hasChanged returns false for the current item. Otherwise
            // the user chooses between saving first and dropping the edits, and both choices then
            // run the same loading steps as this branch.
            if (!hasChanged(HeshuFilterPanel.this.selectedView)) {
                // Runs before selectedView is reassigned, so it still sees the previous item.
                refreshFilterStyles();
                selectedView = v;
                // The style depends on whether filterData.filterHeshuABXD holds anything at all,
                // not on whether this particular item was saved.
                if (filterData.filterHeshuABXD.size() > 0) {
                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }
                // The plain tag holds the item's container view, and its he_desc label is made
                // visible with a fixed caption.
                final TextView heDesc = (TextView)((View)v.getTag()).findViewById(R.id.he_desc);
                heDesc.setVisibility(View.VISIBLE);
                heDesc.setText(activity.getString(R.string.str_he_ABXD));
                // key and config are copied onto the save and clear buttons below. This ties
                // those buttons to the item now shown.
                String key = ((String)v.getTag(R.id.tag_data_first));
                SuoshuiStrategy.ConfigSnapshot config = ((SuoshuiStrategy.ConfigSnapshot)v.getTag(R.id.tag_data_second));
                // HashSet.clone gives a separate set with the same Integer members. Ticking
                // numbers afterwards therefore leaves config.selectedRs as it was.
                selectedNumbers = (HashSet<Integer>)config.selectedRs.clone();
                // Index i holds the view with id num i. The loops below rely on this order, so
                // entry 5 must stay num5.
                final TextView[] numbers = new TextView[]{
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num0)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num1)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num2)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num3)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num4)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num5)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num6)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num7)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num8)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num9)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num10)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num11)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num12)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num13)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num14)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num15)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num16)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num17)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num18)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num19)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num20)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num21)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num22)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num23)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num24)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num25)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num26)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num27)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num28)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num29)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num30)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num31)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num32)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num33)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num34)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num35)),
                    ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num36))
                };
                // Only values 0 to 27 are offered, 28 cells in all. A cell is marked selected
                // exactly when its index is in selectedNumbers, and values above 27 in the set
                // show nowhere.
                for (int i = 0; i <= 27; ++i) {
                    numbers[i].setVisibility(View.VISIBLE);
                    numbers[i].setSelected(selectedNumbers.contains(i));
                }
                // INVISIBLE rather than GONE keeps the spare cells' space, so the grid layout does
                // not shift.
                for (int i = 28; i <= 36; ++i) {
                    numbers[i].setVisibility(View.INVISIBLE);
                }
                // A valueH of 1 checks the left option and 2 checks the right one. Any other
                // value, including 0, falls back to the left.
                int valueH = config.valueH;
                final RadioGroup radioGroup = (RadioGroup)HeshuFilterPanel.this.panelView.findViewById(R.id.option_choice);
                if (valueH == 1) {
                    radioGroup.check(R.id.left_option);
                    // The group's tag holds the checked RadioButton view itself, not its id.
                    radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.left_option));
                } else if (valueH == 2) {
                    radioGroup.check(R.id.right_option);
                    radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.right_option));
                } else {
                    radioGroup.check(R.id.left_option);
                    radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.left_option));
                }
                final Button sureBtn = (Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_sure);
                final Button clearBtn = (Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_clear);
                // The label is the two strings joined by one space. The clear button below is
                // built the same way.
                sureBtn.setText(HeshuFilterPanel.this.activity.getString(R.string.str_baocun_1) + " " + HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                sureBtn.setTag(R.id.tag_data_first, key);
                sureBtn.setTag(R.id.tag_data_second, config);
                clearBtn.setText(HeshuFilterPanel.this.activity.getString(R.string.str_qingchu) + " " + HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                clearBtn.setTag(R.id.tag_data_first, key);
                clearBtn.setTag(R.id.tag_data_second, config);
                return;
            }
            // The first listener goes with str_suoshui_heshu_save_change_type and saves before
            // switching. The second goes with str_suoshui_heshu_not_save_change_type and switches
            // without saving. The click handler returns right after showing the dialog, and the
            // switch happens only in a listener.
            DialogUtils.showConfirmDialog(HeshuFilterPanel.this.activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    ((Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_sure)).performClick();
                    // From here on the steps match the immediate switch path, run after the save
                    // has gone through.
                    refreshFilterStyles();
                    // v is final so that both dialog listeners can capture the
                    // clicked item.
                    selectedView = v;
                    if (filterData.filterHeshuABXD.size() > 0) {
                        ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                        ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    } else {
                        ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                        ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    }
                    final TextView heDesc = (TextView)((View)v.getTag()).findViewById(R.id.he_desc);
                    heDesc.setVisibility(View.VISIBLE);
                    heDesc.setText(HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                    String key = ((String)v.getTag(R.id.tag_data_first));
                    SuoshuiStrategy.ConfigSnapshot config = ((SuoshuiStrategy.ConfigSnapshot)v.getTag(R.id.tag_data_second));
                    // This overwrites the edits that the save above has just handled.
                    selectedNumbers = (HashSet<Integer>)config.selectedRs.clone();
                    final TextView[] numbers = new TextView[]{
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num0)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num1)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num2)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num3)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num4)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num5)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num6)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num7)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num8)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num9)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num10)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num11)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num12)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num13)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num14)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num15)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num16)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num17)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num18)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num19)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num20)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num21)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num22)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num23)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num24)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num25)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num26)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num27)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num28)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num29)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num30)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num31)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num32)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num33)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num34)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num35)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num36))
                    };
                    // These are the same 0 to 27 visible and 28 to 36 hidden rules as the
                    // immediate path.
                    for (int i = 0; i <= 27; ++i) {
                        numbers[i].setVisibility(View.VISIBLE);
                        numbers[i].setSelected(selectedNumbers.contains(i));
                    }
                    for (int i = 28; i <= 36; ++i) {
                        numbers[i].setVisibility(View.INVISIBLE);
                    }
                    int valueH = config.valueH;
                    final RadioGroup radioGroup = (RadioGroup)HeshuFilterPanel.this.panelView.findViewById(R.id.option_choice);
                    // This follows the same valueH mapping, with 1 for left, 2 for right and
                    // anything else for left.
                    if (valueH == 1) {
                        radioGroup.check(R.id.left_option);
                        radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.left_option));
                    } else if (valueH == 2) {
                        radioGroup.check(R.id.right_option);
                        radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.right_option));
                    } else {
                        radioGroup.check(R.id.left_option);
                        radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.left_option));
                    }
                    final Button sureBtn = (Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_sure);
                    final Button clearBtn = (Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_clear);
                    sureBtn.setText(HeshuFilterPanel.this.activity.getString(R.string.str_baocun_1) + " " + HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                    // The tags are retargeted only after the save click, so that click read the
                    // previous item's tags.
                    sureBtn.setTag(R.id.tag_data_first, key);
                    sureBtn.setTag(R.id.tag_data_second, config);
                    clearBtn.setText(HeshuFilterPanel.this.activity.getString(R.string.str_qingchu) + " " + HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                    clearBtn.setTag(R.id.tag_data_first, key);
                    clearBtn.setTag(R.id.tag_data_second, config);
                }
            }, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    // This is the discard choice. Nothing is saved, and the working copy below is
                    // simply replaced.
                    refreshFilterStyles();
                    selectedView = v;
                    if (filterData.filterHeshuABXD.size() > 0) {
                        ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                        ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    } else {
                        ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                        ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    }
                    final TextView heDesc = (TextView)((View)v.getTag()).findViewById(R.id.he_desc);
                    heDesc.setVisibility(View.VISIBLE);
                    heDesc.setText(activity.getString(R.string.str_he_ABXD));
                    String key = ((String)v.getTag(R.id.tag_data_first));
                    SuoshuiStrategy.ConfigSnapshot config = ((SuoshuiStrategy.ConfigSnapshot)v.getTag(R.id.tag_data_second));
                    // Cloning the new item's snapshot drops the unsaved edits of the previous
                    // item.
                    selectedNumbers = (HashSet<Integer>)config.selectedRs.clone();
                    final TextView[] numbers = new TextView[]{
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num0)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num1)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num2)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num3)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num4)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num5)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num6)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num7)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num8)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num9)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num10)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num11)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num12)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num13)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num14)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num15)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num16)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num17)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num18)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num19)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num20)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num21)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num22)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num23)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num24)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num25)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num26)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num27)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num28)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num29)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num30)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num31)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num32)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num33)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num34)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num35)),
                            ((TextView)HeshuFilterPanel.this.panelView.findViewById(R.id.num36))
                    };
                    // Same grid rules as the other two paths: 0 to 27 are shown and marked from
                    // the clone, and 28 to 36 are hidden.
                    for (int i = 0; i <= 27; ++i) {
                        numbers[i].setVisibility(View.VISIBLE);
                        numbers[i].setSelected(selectedNumbers.contains(i));
                    }
                    for (int i = 28; i <= 36; ++i) {
                        numbers[i].setVisibility(View.INVISIBLE);
                    }
                    int valueH = config.valueH;
                    final RadioGroup radioGroup = (RadioGroup)HeshuFilterPanel.this.panelView.findViewById(R.id.option_choice);
                    // valueH maps 1 to left and 2 to right, and every other value falls back to
                    // left.
                    if (valueH == 1) {
                        radioGroup.check(R.id.left_option);
                        radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.left_option));
                    } else if (valueH == 2) {
                        radioGroup.check(R.id.right_option);
                        radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.right_option));
                    } else {
                        radioGroup.check(R.id.left_option);
                        radioGroup.setTag(HeshuFilterPanel.this.panelView.findViewById(R.id.left_option));
                    }
                    final Button sureBtn = (Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_sure);
                    final Button clearBtn = (Button)HeshuFilterPanel.this.panelView.findViewById(R.id.filter_current_clear);
                    sureBtn.setText(HeshuFilterPanel.this.activity.getString(R.string.str_baocun_1) + " " + HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                    // From now on the save and clear buttons act on the newly chosen item's key
                    // and snapshot.
                    sureBtn.setTag(R.id.tag_data_first, key);
                    sureBtn.setTag(R.id.tag_data_second, config);
                    clearBtn.setText(HeshuFilterPanel.this.activity.getString(R.string.str_qingchu) + " " + HeshuFilterPanel.this.activity.getString(R.string.str_he_ABXD));
                    clearBtn.setTag(R.id.tag_data_first, key);
                    clearBtn.setTag(R.id.tag_data_second, config);
                }
            });
        }
    };

    /**
     * Handles a click on a sum item. The item carries its container view as its plain tag, its
     * declaration string under tag_data_first and its ConfigSnapshot under tag_data_second; other
     * tag types make the casts below throw.
     */
    View.OnClickListener axcdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicking the item that is already selected does nothing, so there is no prompt and
            // the panel's unsaved state is not reloaded.
            if(selectedView==v) return;
            // If hasChanged reports edits on the current item, the user picks save or discard
            // before switching. Both dialog branches then rebuild the panel for v the same way,
            // differing only in the save click.
            if (hasChanged(selectedView)) {
                DialogUtils.showChoiceDialog(activity,
                        R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_change_type,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Button)panelView.findViewById(R.id.filter_current_sure)).performClick();
                                // Called before the new item gets its highlight, so the style set
                                // just below is the last one written to v.
                                refreshFilterStyles();
                                // The selection moves only inside a dialog button callback, so if
                                // the dialog is dismissed without a choice, the old item stays
                                // selected and its edits stay on screen.
                                selectedView=v;
                                // A non-empty filterHeshuAXCD gives the "saved" background,
                                // otherwise the plain selected one. The text is white either way.
                                if(filterData.filterHeshuAXCD.size()>0){
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                else{
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                //显示本次筛选的项名
                                TextView he_desc = (TextView) ((View) (v.getTag())).findViewById(R.id.he_desc);
                                he_desc.setVisibility(View.VISIBLE);
                                he_desc.setText(activity.getString(R.string.str_he_AXCD));
                                //获得控制筛选过程的参数
                                String declarationOfSuoshuiStrategy = (String) v.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot configSnapshot = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                                // The clone gives the panel its own set, so ticking numbers does
                                // not alter the snapshot until a save. The Integers are immutable,
                                // so a shallow copy is enough.
                                selectedNumbers= (HashSet<Integer>) configSnapshot.selectedSs.clone();

                                // The array index equals the number on the cell: tvSs[5] is num5.
                                // All 37 cells are fetched so the unused ones can be hidden below.
                                TextView[] tvSs=new TextView[]{
                                        panelView.findViewById(R.id.num0),
                                        panelView.findViewById(R.id.num1),
                                        panelView.findViewById(R.id.num2),
                                        panelView.findViewById(R.id.num3),
                                        panelView.findViewById(R.id.num4),
                                        panelView.findViewById(R.id.num5),
                                        panelView.findViewById(R.id.num6),
                                        panelView.findViewById(R.id.num7),
                                        panelView.findViewById(R.id.num8),
                                        panelView.findViewById(R.id.num9),
                                        panelView.findViewById(R.id.num10),
                                        panelView.findViewById(R.id.num11),
                                        panelView.findViewById(R.id.num12),
                                        panelView.findViewById(R.id.num13),
                                        panelView.findViewById(R.id.num14),
                                        panelView.findViewById(R.id.num15),
                                        panelView.findViewById(R.id.num16),
                                        panelView.findViewById(R.id.num17),
                                        panelView.findViewById(R.id.num18),
                                        panelView.findViewById(R.id.num19),
                                        panelView.findViewById(R.id.num20),
                                        panelView.findViewById(R.id.num21),
                                        panelView.findViewById(R.id.num22),
                                        panelView.findViewById(R.id.num23),
                                        panelView.findViewById(R.id.num24),
                                        panelView.findViewById(R.id.num25),
                                        panelView.findViewById(R.id.num26),
                                        panelView.findViewById(R.id.num27),
                                        panelView.findViewById(R.id.num28),
                                        panelView.findViewById(R.id.num29),
                                        panelView.findViewById(R.id.num30),
                                        panelView.findViewById(R.id.num31),
                                        panelView.findViewById(R.id.num32),
                                        panelView.findViewById(R.id.num33),
                                        panelView.findViewById(R.id.num34),
                                        panelView.findViewById(R.id.num35),
                                        panelView.findViewById(R.id.num36)
                                };
                                // Sums 0 to 27 are shown, each selected only if it is in
                                // selectedNumbers. A value outside 0 to 27 in the set has no cell
                                // and is not displayed.
                                for(int i=0;i<=27;i++){
                                    tvSs[i].setVisibility(View.VISIBLE);
                                    tvSs[i].setSelected(selectedNumbers.contains(i));
                                }
                                // Cells 28 to 36 use INVISIBLE, not GONE, so they keep their space
                                // and the grid of 0 to 27 does not reflow.
                                for(int i=28;i<=36;i++){
                                    tvSs[i].setVisibility(View.INVISIBLE);
                                }

                                // valueI 1 checks the left option and 2 the right; any other
                                // value, including 0, falls back to left.
                                int valueI=configSnapshot.valueI;
                                // The group is looked up again on every switch, not cached, so it
                                // always comes from the current panelView.
                                RadioGroup rg=panelView.findViewById(R.id.option_choice);
                                if(valueI==1){
                                    rg.check(R.id.left_option);
                                    // The group's tag holds the checked RadioButton view itself,
                                    // kept in step with check() so code reading the tag sees the
                                    // same choice.
                                    rg.setTag(panelView.findViewById(R.id.left_option));
                                }
                                else if(valueI==2){
                                    rg.check(R.id.right_option);
                                    rg.setTag(panelView.findViewById(R.id.right_option));
                                }
                                else{
                                    rg.check(R.id.left_option);
                                    rg.setTag(panelView.findViewById(R.id.left_option));
                                }

                                //“保存”和“清除”筛选功能
                                Button save=panelView.findViewById(R.id.filter_current_sure);
                                Button clear=panelView.findViewById(R.id.filter_current_clear);
                                // The label is the action text, a space, then the item name, for
                                // example the save text followed by the AXCD name.
                                save.setText(activity.getString(R.string.str_baocun_1)+" "+activity.getString(R.string.str_he_AXCD));
                                // Save and clear get the same declaration and the same snapshot
                                // object as the clicked item, so their handlers act on this item.
                                // The tag holds a reference, so the snapshot is shared, not
                                // copied.
                                save.setTag(R.id.tag_data_first, declarationOfSuoshuiStrategy);
                                save.setTag(R.id.tag_data_second, configSnapshot);
                                clear.setText(activity.getString(R.string.str_qingchu)+" "+activity.getString(R.string.str_he_AXCD));
                                clear.setTag(R.id.tag_data_first, declarationOfSuoshuiStrategy);
                                clear.setTag(R.id.tag_data_second, configSnapshot);
                            }
                        },
                        R.string.str_suoshui_heshu_not_save_change_type,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discard branch: nothing is saved. Reloading selectedNumbers from
                                // the snapshot below drops the unsaved edits.
                                refreshFilterStyles();
                                selectedView=v;
                                if(filterData.filterHeshuAXCD.size()>0){
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                else{
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }

                                //显示本次筛选的项名
                                TextView he_desc = (TextView) ((View) (v.getTag())).findViewById(R.id.he_desc);
                                he_desc.setVisibility(View.VISIBLE);
                                he_desc.setText(activity.getString(R.string.str_he_AXCD));
                                //获得控制筛选过程的参数
                                String declarationOfSuoshuiStrategy = (String) v.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot configSnapshot = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                                selectedNumbers= (HashSet<Integer>) configSnapshot.selectedSs.clone();

                                TextView[] tvSs=new TextView[]{
                                        panelView.findViewById(R.id.num0),
                                        panelView.findViewById(R.id.num1),
                                        panelView.findViewById(R.id.num2),
                                        panelView.findViewById(R.id.num3),
                                        panelView.findViewById(R.id.num4),
                                        panelView.findViewById(R.id.num5),
                                        panelView.findViewById(R.id.num6),
                                        panelView.findViewById(R.id.num7),
                                        panelView.findViewById(R.id.num8),
                                        panelView.findViewById(R.id.num9),
                                        panelView.findViewById(R.id.num10),
                                        panelView.findViewById(R.id.num11),
                                        panelView.findViewById(R.id.num12),
                                        panelView.findViewById(R.id.num13),
                                        panelView.findViewById(R.id.num14),
                                        panelView.findViewById(R.id.num15),
                                        panelView.findViewById(R.id.num16),
                                        panelView.findViewById(R.id.num17),
                                        panelView.findViewById(R.id.num18),
                                        panelView.findViewById(R.id.num19),
                                        panelView.findViewById(R.id.num20),
                                        panelView.findViewById(R.id.num21),
                                        panelView.findViewById(R.id.num22),
                                        panelView.findViewById(R.id.num23),
                                        panelView.findViewById(R.id.num24),
                                        panelView.findViewById(R.id.num25),
                                        panelView.findViewById(R.id.num26),
                                        panelView.findViewById(R.id.num27),
                                        panelView.findViewById(R.id.num28),
                                        panelView.findViewById(R.id.num29),
                                        panelView.findViewById(R.id.num30),
                                        panelView.findViewById(R.id.num31),
                                        panelView.findViewById(R.id.num32),
                                        panelView.findViewById(R.id.num33),
                                        panelView.findViewById(R.id.num34),
                                        panelView.findViewById(R.id.num35),
                                        panelView.findViewById(R.id.num36)
                                };
                                for(int i=0;i<=27;i++){
                                    tvSs[i].setVisibility(View.VISIBLE);
                                    tvSs[i].setSelected(selectedNumbers.contains(i));
                                }
                                for(int i=28;i<=36;i++){
                                    tvSs[i].setVisibility(View.INVISIBLE);
                                }

                                int valueI=configSnapshot.valueI;
                                RadioGroup rg=panelView.findViewById(R.id.option_choice);
                                if(valueI==1){
                                    rg.check(R.id.left_option);
                                    rg.setTag(panelView.findViewById(R.id.left_option));
                                }
                                else if(valueI==2){
                                    rg.check(R.id.right_option);
                                    rg.setTag(panelView.findViewById(R.id.right_option));
                                }
                                else{
                                    rg.check(R.id.left_option);
                                    rg.setTag(panelView.findViewById(R.id.left_option));
                                }

                                //“保存”和“清除”筛选功能
                                Button save=panelView.findViewById(R.id.filter_current_sure);
                                Button clear=panelView.findViewById(R.id.filter_current_clear);
                                save.setText(activity.getString(R.string.str_baocun_1)+" "+activity.getString(R.string.str_he_AXCD));
                                save.setTag(R.id.tag_data_first, declarationOfSuoshuiStrategy);
                                save.setTag(R.id.tag_data_second, configSnapshot);
                                clear.setText(activity.getString(R.string.str_qingchu)+" "+activity.getString(R.string.str_he_AXCD));
                                clear.setTag(R.id.tag_data_first, declarationOfSuoshuiStrategy);
                                clear.setTag(R.id.tag_data_second, configSnapshot);
                            }
                        }
                );
            } else {
                // No pending edits, so the switch happens at once without a dialog.
                refreshFilterStyles();
                selectedView=v;
                if(filterData.filterHeshuAXCD.size()>0){
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }
                else{
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }

                //显示本次筛选的项名
                TextView he_desc = (TextView) ((View) (v.getTag())).findViewById(R.id.he_desc);
                he_desc.setVisibility(View.VISIBLE);
                he_desc.setText(activity.getString(R.string.str_he_AXCD));
                //获得控制筛选过程的参数
                String declarationOfSuoshuiStrategy = (String) v.getTag(R.id.tag_data_first);
                SuoshuiStrategy.ConfigSnapshot configSnapshot = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                selectedNumbers= (HashSet<Integer>) configSnapshot.selectedSs.clone();

                TextView[] tvSs=new TextView[]{
                        panelView.findViewById(R.id.num0),
                        panelView.findViewById(R.id.num1),
                        panelView.findViewById(R.id.num2),
                        panelView.findViewById(R.id.num3),
                        panelView.findViewById(R.id.num4),
                        panelView.findViewById(R.id.num5),
                        panelView.findViewById(R.id.num6),
                        panelView.findViewById(R.id.num7),
                        panelView.findViewById(R.id.num8),
                        panelView.findViewById(R.id.num9),
                        panelView.findViewById(R.id.num10),
                        panelView.findViewById(R.id.num11),
                        panelView.findViewById(R.id.num12),
                        panelView.findViewById(R.id.num13),
                        panelView.findViewById(R.id.num14),
                        panelView.findViewById(R.id.num15),
                        panelView.findViewById(R.id.num16),
                        panelView.findViewById(R.id.num17),
                        panelView.findViewById(R.id.num18),
                        panelView.findViewById(R.id.num19),
                        panelView.findViewById(R.id.num20),
                        panelView.findViewById(R.id.num21),
                        panelView.findViewById(R.id.num22),
                        panelView.findViewById(R.id.num23),
                        panelView.findViewById(R.id.num24),
                        panelView.findViewById(R.id.num25),
                        panelView.findViewById(R.id.num26),
                        panelView.findViewById(R.id.num27),
                        panelView.findViewById(R.id.num28),
                        panelView.findViewById(R.id.num29),
                        panelView.findViewById(R.id.num30),
                        panelView.findViewById(R.id.num31),
                        panelView.findViewById(R.id.num32),
                        panelView.findViewById(R.id.num33),
                        panelView.findViewById(R.id.num34),
                        panelView.findViewById(R.id.num35),
                        panelView.findViewById(R.id.num36)
                };
                for(int i=0;i<=27;i++){
                    tvSs[i].setVisibility(View.VISIBLE);
                    tvSs[i].setSelected(selectedNumbers.contains(i));
                }
                for(int i=28;i<=36;i++){
                    tvSs[i].setVisibility(View.INVISIBLE);
                }

                int valueI=configSnapshot.valueI;
                RadioGroup rg=panelView.findViewById(R.id.option_choice);
                if(valueI==1){
                    rg.check(R.id.left_option);
                    rg.setTag(panelView.findViewById(R.id.left_option));
                }
                else if(valueI==2){
                    rg.check(R.id.right_option);
                    rg.setTag(panelView.findViewById(R.id.right_option));
                }
                else{
                    rg.check(R.id.left_option);
                    rg.setTag(panelView.findViewById(R.id.left_option));
                }

                //“保存”和“清除”筛选功能
                Button save=panelView.findViewById(R.id.filter_current_sure);
                Button clear=panelView.findViewById(R.id.filter_current_clear);
                save.setText(activity.getString(R.string.str_baocun_1)+" "+activity.getString(R.string.str_he_AXCD));
                save.setTag(R.id.tag_data_first, declarationOfSuoshuiStrategy);
                save.setTag(R.id.tag_data_second, configSnapshot);
                clear.setText(activity.getString(R.string.str_qingchu)+" "+activity.getString(R.string.str_he_AXCD));
                clear.setTag(R.id.tag_data_first, declarationOfSuoshuiStrategy);
                clear.setTag(R.id.tag_data_second, configSnapshot);
            }
        }
    };

    /**
     * All three paths below load the clicked item the same way. They differ only in whether the
     * old item is saved first, or whether the dialog is skipped when nothing changed.
     */
    View.OnClickListener xbcdClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Clicking the item that is already selected does nothing: no dialog and no reload, so
            // unsaved picks in the grid survive.
            if (selectedView == v) {
                return;
            }
            // When hasChanged reports true for the item being left, the user must choose between
            // saving and discarding before the switch. Otherwise the new item loads at once.
            if (hasChanged(selectedView)) {
                // This method returns right after showing the dialog. The switch to v happens only
                // inside the two choice callbacks, so if neither runs, selectedView and the grid
                // stay on the old item.
                DialogUtils.showChoiceDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed,
                        R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 保存当前状态
                                Button sureBtn = (Button) (panelView.findViewById(R.id.filter_current_sure));
                                // performClick runs the save button's listener right away, while
                                // its tags still point at the item being left. They are repointed
                                // to v only at the end of this callback, so the save applies to
                                // the old item. Moving this call below the tag updates would save
                                // into v instead.
                                sureBtn.performClick();

                                // 更改选择状态
                                refreshFilterStyles();
                                // refreshFilterStyles runs before selectedView moves to v and
                                // before v is highlighted, so nothing it applies can override the
                                // highlight below.
                                selectedView = v;
                                // The highlight depends on whether filterData.filterHeshuXBCD has
                                // any entries, not on v's own data. A non-empty list picks the
                                // saved-style background.
                                if (filterData.filterHeshuXBCD.size() > 0) {
                                    ((TextView) (selectedView)).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) (selectedView)).setTextColor(activity.getResources().getColor(R.color.white));
                                } else {
                                    ((TextView) (selectedView)).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) (selectedView)).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                // v's plain tag must be a View that contains R.id.he_desc. Any
                                // other tag fails the cast or leaves title null.
                                TextView title = (TextView) ((View) v.getTag())
                                        .findViewById(R.id.he_desc);
                                title.setVisibility(View.VISIBLE); // 可以选择显示
                                title.setText(activity.getString(R.string.str_he_XBCD));
                                // Each item view carries two keyed tags: a String under
                                // tag_data_first and its FilterItem under tag_data_second. Both
                                // are handed on to the save and clear buttons below.
                                String filterInfo = (String) v.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot filterItem = (SuoshuiStrategy.ConfigSnapshot) v
                                        .getTag(R.id.tag_data_second);
                                // The grid edits a copy, so filterItem.selectedTs stays as it was
                                // until a save writes it back. A shallow clone is enough because
                                // Integer values are immutable. A null selectedTs throws here.
                                selectedNumbers = (HashSet<Integer>) filterItem.selectedTs.clone();
                                TextView[] nums = new TextView[]{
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
                                        (TextView) panelView.findViewById(R.id.num36),};
                                // Only values 0 to 27 are offered. Each cell's index is the number
                                // it stands for, so cell 5 is selected exactly when
                                // selectedNumbers contains 5.
                                for (int i = 0; i <= 27; i++) {
                                    nums[i].setVisibility(View.VISIBLE);
                                    nums[i].setSelected(selectedNumbers.contains(i));
                                }
                                // Cells 28 to 36 are INVISIBLE rather than GONE, so they keep
                                // their space and the grid layout does not shift. Their selected
                                // state is left as it was.
                                for (int i = 28; i <= 36; i++) {
                                    nums[i].setVisibility(View.INVISIBLE);
                                }
                                // A valueJ of 1 maps to the left option and 2 to the right. Any
                                // other value, 0 included, falls back to the left.
                                int j = filterItem.valueJ;
                                RadioGroup options = (RadioGroup) (panelView
                                        .findViewById(R.id.option_choice));
                                if (j == 1) {
                                    // check() does not touch the group's tag. The tag has to be
                                    // set to the same option view by hand, or it keeps naming the
                                    // previously checked option.
                                    options.check(R.id.left_option);
                                    // 别忘了设置 tag
                                    options.setTag(panelView
                                            .findViewById(R.id.left_option));
                                } else if (j == 2) {
                                    options.check(R.id.right_option);
                                    options.setTag(panelView
                                            .findViewById(R.id.right_option));
                                } else {
                                    options.check(R.id.left_option);
                                    options.setTag(panelView
                                            .findViewById(R.id.left_option));
                                }

                                // Button labels are built as the action word, a space, then the
                                // item name.
                                Button saveButton = (Button) (panelView.findViewById(R.id.filter_current_sure));
                                Button clearButton = (Button) (panelView.findViewById(R.id.filter_current_clear));
                                saveButton.setText(activity
                                        .getString(R.string.str_baocun_1)
                                        + " " + activity.getString(R.string.str_he_XBCD));
                                // Both buttons are repointed to the new item, so later save or
                                // clear clicks act on v. This is also what the performClick above
                                // relies on at the next switch.
                                saveButton.setTag(R.id.tag_data_first, filterInfo);
                                saveButton.setTag(R.id.tag_data_second, filterItem);
                                clearButton.setText(activity.getString(R.string.str_qingchu)
                                        + " " + activity.getString(R.string.str_he_XBCD));
                                clearButton.setTag(R.id.tag_data_first, filterInfo);
                                clearButton.setTag(R.id.tag_data_second, filterItem);
                            }
                        }, R.string.str_suoshui_heshu_not_save_change_type,
                        new DialogInterface.OnClickListener() {
                            // This is the discard path. No save runs, and the old item's pending
                            // picks are lost when selectedNumbers is replaced by a copy of v's set
                            // below.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 更改选择状态
                                refreshFilterStyles();
                                // The same load as the save path, without saving first.
                                selectedView = v;
                                if (filterData.filterHeshuXBCD.size() > 0) {
                                    ((TextView) (selectedView)).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) (selectedView)).setTextColor(activity.getResources().getColor(R.color.white));
                                } else {
                                    ((TextView) (selectedView)).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) (selectedView)).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                // The item's plain tag must hold a View containing he_desc.
                                TextView title = (TextView) ((View) v.getTag())
                                        .findViewById(R.id.he_desc);
                                title.setVisibility(View.VISIBLE); // 可以选择显示
                                title.setText(activity.getString(R.string.str_he_XBCD));
                                String filterInfo = (String) v.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot filterItem = (SuoshuiStrategy.ConfigSnapshot) v
                                        .getTag(R.id.tag_data_second);
                                // A fresh copy is taken here too, so discarded picks never reach
                                // filterItem.
                                selectedNumbers = (HashSet<Integer>) filterItem.selectedTs.clone();
                                TextView[] nums = new TextView[]{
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
                                        (TextView) panelView.findViewById(R.id.num36),};
                                // Cell index equals the number shown. Only 0 to 27 are used.
                                for (int i = 0; i <= 27; i++) {
                                    nums[i].setVisibility(View.VISIBLE);
                                    nums[i].setSelected(selectedNumbers.contains(i));
                                }
                                // INVISIBLE keeps the unused cells' space in the layout.
                                for (int i = 28; i <= 36; i++) {
                                    nums[i].setVisibility(View.INVISIBLE);
                                }
                                // Values other than 1 and 2 fall back to the left option.
                                int j = filterItem.valueJ;
                                RadioGroup options = (RadioGroup) (panelView
                                        .findViewById(R.id.option_choice));
                                if (j == 1) {
                                    options.check(R.id.left_option);
                                    // 别忘了设置 tag
                                    options.setTag(panelView
                                            .findViewById(R.id.left_option));
                                } else if (j == 2) {
                                    options.check(R.id.right_option);
                                    options.setTag(panelView
                                            .findViewById(R.id.right_option));
                                } else {
                                    options.check(R.id.left_option);
                                    options.setTag(panelView
                                            .findViewById(R.id.left_option));
                                }

                                Button saveButton = (Button) (panelView.findViewById(R.id.filter_current_sure));
                                Button clearButton = (Button) (panelView.findViewById(R.id.filter_current_clear));
                                saveButton.setText(activity
                                        .getString(R.string.str_baocun_1)
                                        + " " + activity.getString(R.string.str_he_XBCD));
                                // The buttons now act on v for later save and clear clicks.
                                saveButton.setTag(R.id.tag_data_first, filterInfo);
                                saveButton.setTag(R.id.tag_data_second, filterItem);
                                clearButton.setText(activity.getString(R.string.str_qingchu)
                                        + " " + activity.getString(R.string.str_he_XBCD));
                                clearButton.setTag(R.id.tag_data_first, filterInfo);
                                clearButton.setTag(R.id.tag_data_second, filterItem);
                            }
                        });

            } else {
                refreshFilterStyles();
                // The no-prompt path. The same load runs directly.
                selectedView = v;
                if (filterData.filterHeshuXBCD.size() > 0) {
                    ((TextView) (selectedView)).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView) (selectedView)).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    ((TextView) (selectedView)).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView) (selectedView)).setTextColor(activity.getResources().getColor(R.color.white));
                }
                // The item's plain tag must hold a View containing he_desc.
                TextView title = (TextView) ((View) v.getTag())
                        .findViewById(R.id.he_desc);
                title.setVisibility(View.VISIBLE); // 可以选择显示
                title.setText(activity.getString(R.string.str_he_XBCD));
                String filterInfo = (String) v.getTag(R.id.tag_data_first);
                SuoshuiStrategy.ConfigSnapshot filterItem = (SuoshuiStrategy.ConfigSnapshot) v
                        .getTag(R.id.tag_data_second);
                // The copy keeps edits away from filterItem until a save.
                selectedNumbers = (HashSet<Integer>) filterItem.selectedTs.clone();
                TextView[] nums = new TextView[]{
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
                        (TextView) panelView.findViewById(R.id.num36),};
                // Cell index equals the number shown. Only 0 to 27 are used.
                for (int i = 0; i <= 27; i++) {
                    nums[i].setVisibility(View.VISIBLE);
                    nums[i].setSelected(selectedNumbers.contains(i));
                }
                // INVISIBLE keeps the unused cells' space in the layout.
                for (int i = 28; i <= 36; i++) {
                    nums[i].setVisibility(View.INVISIBLE);
                }
                // Values other than 1 and 2 fall back to the left option.
                int j = filterItem.valueJ;
                RadioGroup options = (RadioGroup) (panelView
                        .findViewById(R.id.option_choice));
                if (j == 1) {
                    options.check(R.id.left_option);
                    // 别忘了设置 tag
                    options.setTag(panelView
                            .findViewById(R.id.left_option));
                } else if (j == 2) {
                    options.check(R.id.right_option);
                    options.setTag(panelView
                            .findViewById(R.id.right_option));
                } else {
                    options.check(R.id.left_option);
                    options.setTag(panelView
                            .findViewById(R.id.left_option));
                }

                Button saveButton = (Button) (panelView.findViewById(R.id.filter_current_sure));
                Button clearButton = (Button) (panelView.findViewById(R.id.filter_current_clear));
                saveButton.setText(activity
                        .getString(R.string.str_baocun_1)
                        + " " + activity.getString(R.string.str_he_XBCD));
                // The buttons now act on v for later save and clear clicks.
                saveButton.setTag(R.id.tag_data_first, filterInfo);
                saveButton.setTag(R.id.tag_data_second, filterItem);
                clearButton.setText(activity.getString(R.string.str_qingchu)
                        + " " + activity.getString(R.string.str_he_XBCD));
                clearButton.setTag(R.id.tag_data_first, filterInfo);
                clearButton.setTag(R.id.tag_data_second, filterItem);
            }

        }
    };

    /**
     * Switches the panel to the clicked filter item. Each item view must carry three tags: a View
     * in its plain tag (the row that holds he_desc), a String key under tag_data_first, and a
     * ConfigSnapshot under tag_data_second. A missing or wrong tag fails with a cast or null
     * error. The three branches below repeat the same loading steps, so a change to one must be
     * made in all three.
     */
    View.OnClickListener abcdClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Clicking the item that is already selected does nothing, so its unsaved edits stay
            // on screen.
            if (HeshuFilterPanel.this.selectedView != view) {
                if (hasChanged(HeshuFilterPanel.this.selectedView)) {
                    // The selection changes only inside one of the two button callbacks. While the
                    // dialog is open, the old item stays selected and its edits remain in
                    // selectedNumbers.
                    DialogUtils.showTwoButtonDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed,
                            R.string.str_suoshui_heshu_save_change_type, (dialog, which) -> {
                                // Saving goes through the save button's own click handler. At this
                                // point the button's tags still hold the previous item's key and
                                // snapshot, because they are only replaced further down, so this
                                // call saves the old item. If the retagging were moved above this
                                // call, the edits would be saved into the newly clicked item
                                // instead.
                                Button btn = (Button) panelView.findViewById(R.id.filter_current_sure);
                                btn.performClick();
                                // This runs before the new item is styled, so the highlight
                                // applied below comes last.
                                refreshFilterStyles();
                                selectedView = view;
                                // The selected item uses the saved background while
                                // filterData.filterHeshuABCD holds any entry, and the plain
                                // selected background otherwise. The text is white in both cases.
                                if (filterData.filterHeshuABCD.size() > 0) {
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                } else {
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                TextView desc = (TextView) ((View) view.getTag()).findViewById(R.id.he_desc);
                                desc.setVisibility(View.VISIBLE);
                                desc.setText(activity.getString(R.string.str_he_ABCD));
                                String data_key = (String) view.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot data_value = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                                // This works on a copy, so toggling numbers changes
                                // selectedNumbers without touching the set held by the snapshot in
                                // the view's tag.
                                selectedNumbers = (HashSet<Integer>) data_value.selectedUs.clone();

                                // The array index equals the number shown, from num0 to num36,
                                // giving 37 views. The loop below relies on this order.
                                TextView[] numViews = new TextView[]{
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
                                        (TextView) panelView.findViewById(R.id.num36)
                                };

                                // Every number view is made visible and is marked selected only if
                                // its number is in the set. Values outside 0 to 36 have no view
                                // and are ignored.
                                for (int ii = 0; ii <= 36; ++ii) {
                                    numViews[ii].setVisibility(View.VISIBLE);
                                    numViews[ii].setSelected(selectedNumbers.contains(ii));
                                }

                                // 设置选项
                                int selectedK = data_value.valueK;
                                RadioGroup option_choice = (RadioGroup) panelView.findViewById(R.id.option_choice);
                                // A valueK of 1 picks the left option and 2 picks the right one.
                                // Any other value, including 0, falls back to left.
                                if (selectedK == 1) {
                                    option_choice.check(R.id.left_option);
                                    // The group's tag holds the checked button view. It must be
                                    // set together with check() so that both name the same option.
                                    option_choice.setTag(panelView.findViewById(R.id.left_option));
                                } else if (selectedK == 2) {
                                    option_choice.check(R.id.right_option);
                                    option_choice.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    option_choice.check(R.id.left_option);
                                    option_choice.setTag(panelView.findViewById(R.id.left_option));
                                }


                                // Retagging hands the new item's key and the same snapshot object
                                // to both buttons, so the next save or clear acts on this item.
                                // Each label is the action text, a space, then the str_he_ABCD
                                // text.
                                Button btn_save = (Button) panelView.findViewById(R.id.filter_current_sure);
                                Button btn_clear = (Button) panelView.findViewById(R.id.filter_current_clear);
                                btn_save.setText(activity.getString(R.string.str_baocun_1) + " "
                                        + activity.getString(R.string.str_he_ABCD));
                                btn_save.setTag(R.id.tag_data_first, data_key);
                                btn_save.setTag(R.id.tag_data_second, data_value);
                                btn_clear.setText(activity.getString(R.string.str_qingchu) + " "
                                        + activity.getString(R.string.str_he_ABCD));
                                btn_clear.setTag(R.id.tag_data_first, data_key);
                                btn_clear.setTag(R.id.tag_data_second, data_value);

                            }, R.string.str_suoshui_heshu_not_save_change_type, (dialog, which) -> {
                                refreshFilterStyles();
                                selectedView = view;
                                if (filterData.filterHeshuABCD.size() > 0) {
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                } else {
                                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                                }
                                TextView desc = (TextView) ((View) view.getTag()).findViewById(R.id.he_desc);
                                desc.setVisibility(View.VISIBLE);
                                desc.setText(activity.getString(R.string.str_he_ABCD));
                                String data_key = (String) view.getTag(R.id.tag_data_first);
                                SuoshuiStrategy.ConfigSnapshot data_value = (SuoshuiStrategy.ConfigSnapshot) view.getTag(R.id.tag_data_second);
                                selectedNumbers = (HashSet<Integer>) data_value.selectedUs.clone();

                                TextView[] numViews = new TextView[]{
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
                                        (TextView) panelView.findViewById(R.id.num36)
                                };

                                for (int ii = 0; ii <= 36; ++ii) {
                                    numViews[ii].setVisibility(View.VISIBLE);
                                    numViews[ii].setSelected(selectedNumbers.contains(ii));
                                }

                                // 设置选项
                                int selectedK = data_value.valueK;
                                RadioGroup option_choice = (RadioGroup) panelView.findViewById(R.id.option_choice);
                                if (selectedK == 1) {
                                    option_choice.check(R.id.left_option);
                                    option_choice.setTag(panelView.findViewById(R.id.left_option));
                                } else if (selectedK == 2) {
                                    option_choice.check(R.id.right_option);
                                    option_choice.setTag(panelView.findViewById(R.id.right_option));
                                } else {
                                    option_choice.check(R.id.left_option);
                                    option_choice.setTag(panelView.findViewById(R.id.left_option));
                                }


                                Button btn_save = (Button) panelView.findViewById(R.id.filter_current_sure);
                                Button btn_clear = (Button) panelView.findViewById(R.id.filter_current_clear);
                                btn_save.setText(activity.getString(R.string.str_baocun_1) + " "
                                        + activity.getString(R.string.str_he_ABCD));
                                btn_save.setTag(R.id.tag_data_first, data_key);
                                btn_save.setTag(R.id.tag_data_second, data_value);
                                btn_clear.setText(activity.getString(R.string.str_qingchu) + " "
                                        + activity.getString(R.string.str_he_ABCD));
                                btn_clear.setTag(R.id.tag_data_first, data_key);
                                btn_clear.setTag(R.id.tag_data_second, data_value);
                            });
                }else {
                    // Nothing has changed, so the panel switches without asking.
                    refreshFilterStyles();
                    selectedView = view;
                    if (filterData.filterHeshuABCD.size()>0) {
                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    }else {
                        ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                        ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                    }
                    TextView desc = (TextView)((View)view.getTag()).findViewById(R.id.he_desc);
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(activity.getString(R.string.str_he_ABCD));
                    String data_key = (String)view.getTag(R.id.tag_data_first);
                    SuoshuiStrategy.ConfigSnapshot data_value = (SuoshuiStrategy.ConfigSnapshot)view.getTag(R.id.tag_data_second);
                    selectedNumbers = (HashSet<Integer>)data_value.selectedUs.clone();

                    TextView[] numViews = new TextView[] {
                            (TextView)panelView.findViewById(R.id.num0),
                            (TextView)panelView.findViewById(R.id.num1),
                            (TextView)panelView.findViewById(R.id.num2),
                            (TextView)panelView.findViewById(R.id.num3),
                            (TextView)panelView.findViewById(R.id.num4),
                            (TextView)panelView.findViewById(R.id.num5),
                            (TextView)panelView.findViewById(R.id.num6),
                            (TextView)panelView.findViewById(R.id.num7),
                            (TextView)panelView.findViewById(R.id.num8),
                            (TextView)panelView.findViewById(R.id.num9),
                            (TextView)panelView.findViewById(R.id.num10),
                            (TextView)panelView.findViewById(R.id.num11),
                            (TextView)panelView.findViewById(R.id.num12),
                            (TextView)panelView.findViewById(R.id.num13),
                            (TextView)panelView.findViewById(R.id.num14),
                            (TextView)panelView.findViewById(R.id.num15),
                            (TextView)panelView.findViewById(R.id.num16),
                            (TextView)panelView.findViewById(R.id.num17),
                            (TextView)panelView.findViewById(R.id.num18),
                            (TextView)panelView.findViewById(R.id.num19),
                            (TextView)panelView.findViewById(R.id.num20),
                            (TextView)panelView.findViewById(R.id.num21),
                            (TextView)panelView.findViewById(R.id.num22),
                            (TextView)panelView.findViewById(R.id.num23),
                            (TextView)panelView.findViewById(R.id.num24),
                            (TextView)panelView.findViewById(R.id.num25),
                            (TextView)panelView.findViewById(R.id.num26),
                            (TextView)panelView.findViewById(R.id.num27),
                            (TextView)panelView.findViewById(R.id.num28),
                            (TextView)panelView.findViewById(R.id.num29),
                            (TextView)panelView.findViewById(R.id.num30),
                            (TextView)panelView.findViewById(R.id.num31),
                            (TextView)panelView.findViewById(R.id.num32),
                            (TextView)panelView.findViewById(R.id.num33),
                            (TextView)panelView.findViewById(R.id.num34),
                            (TextView)panelView.findViewById(R.id.num35),
                            (TextView)panelView.findViewById(R.id.num36)
                    };

                    for (int ii = 0; ii <= 36; ++ii) {
                        numViews[ii].setVisibility(View.VISIBLE);
                        numViews[ii].setSelected(selectedNumbers.contains(ii));
                    }

                    // 设置选项
                    int selectedK = data_value.valueK;
                    RadioGroup option_choice = (RadioGroup) panelView.findViewById(R.id.option_choice);
                    if (selectedK == 1) {
                        option_choice.check(R.id.left_option);
                        option_choice.setTag(panelView.findViewById(R.id.left_option));
                    } else if (selectedK == 2) {
                        option_choice.check(R.id.right_option);
                        option_choice.setTag(panelView.findViewById(R.id.right_option));
                    } else {
                        option_choice.check(R.id.left_option);
                        option_choice.setTag(panelView.findViewById(R.id.left_option));
                    }


                    Button btn_save = (Button)panelView.findViewById(R.id.filter_current_sure);
                    Button btn_clear = (Button)panelView.findViewById(R.id.filter_current_clear);
                    btn_save.setText(activity.getString(R.string.str_baocun_1) + " "
                            + activity.getString(R.string.str_he_ABCD));
                    btn_save.setTag(R.id.tag_data_first, data_key);
                    btn_save.setTag(R.id.tag_data_second, data_value);
                    btn_clear.setText(activity.getString(R.string.str_qingchu) + " "
                            + activity.getString(R.string.str_he_ABCD));
                    btn_clear.setTag(R.id.tag_data_first, data_key);
                    btn_clear.setTag(R.id.tag_data_second, data_value);
                }
            }
        }
    };

    private ArrayList<View> itemViews;

    /**
     * Shared click listener for the heshu items. Every item using it must be a TextView and carry
     * the tags read below.
     */
    View.OnClickListener he2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicking the item that is already selected does nothing. A re-click therefore
            // neither prompts nor reloads the snapshot over pending edits.
            if(selectedView == v) return;

            // Only a changed previous selection brings up the dialog. The dialog does not block:
            // this onClick returns at once, and the switch to v runs later inside whichever choice
            // listener fires, which is why v is declared final.
            if(hasChanged(selectedView)){
                DialogUtils.showChoiceDialog(activity, R.string.dialog_tips,R.string.str_suoshui_heshu_filter_status_changed,
                        R.string.str_suoshui_heshu_save_change_type,
                        new DialogInterface.OnClickListener() {
                    // Save path. The sure button is clicked before anything is switched, while its
                    // tags still hold the key and snapshot of the item being left. Retagging the
                    // buttons first, as happens further down, would hand the newly clicked item's
                    // key and snapshot to that click instead.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //confirm-save
                        ((Button)panelView.findViewById(R.id.filter_current_sure)).performClick();
                        //初始化
                        refreshFilterStyles();

                        // The clicked item becomes current only after the save click above has
                        // run.
                        selectedView = v;
                        // The saved-style background is chosen whenever filterData.filterHeshu2
                        // has any entry. The clicked item's own snapshot does not affect this
                        // choice, and the text is white in both cases.
                        if (filterData.filterHeshu2.size() > 0) {
                            ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }

                        // Each item view carries three tags: the plain tag is a container view
                        // holding he_desc, tag_data_first is a String key, and tag_data_second is
                        // a ConfigSnapshot. A missing or differently typed tag fails here with a
                        // ClassCastException or NullPointerException.
                        TextView he_desc = (TextView)((View) v.getTag()).findViewById(R.id.he_desc);
                        he_desc.setVisibility(View.VISIBLE);
                        he_desc.setText(activity.getString(R.string.str_he_2));

                        String key = (String)v.getTag(R.id.tag_data_first);

                        SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot)v.getTag(R.id.tag_data_second);
                        //避免指针方式
                        selectedNumbers = (HashSet<Integer>)data.selectedVs.clone();

                        // The panel has 37 number cells, num0 to num36, looked up again on every
                        // switch. Only cells 0 to 18 are shown and take their selected state from
                        // the set. Cells 19 to 36 are made INVISIBLE, which keeps their layout
                        // space, and their selected state is not touched. For example, the set {3,
                        // 18, 20} selects cells 3 and 18, while cell 20 is hidden and left as it
                        // was.
                        TextView[] numViews= new TextView[37];
                        numViews[0] = (TextView) panelView.findViewById(R.id.num0);
                        numViews[1] = (TextView) panelView.findViewById(R.id.num1);
                        numViews[2] = (TextView) panelView.findViewById(R.id.num2);
                        numViews[3] = (TextView) panelView.findViewById(R.id.num3);
                        numViews[4] = (TextView) panelView.findViewById(R.id.num4);
                        numViews[5] = (TextView) panelView.findViewById(R.id.num5);
                        numViews[6] = (TextView) panelView.findViewById(R.id.num6);
                        numViews[7] = (TextView) panelView.findViewById(R.id.num7);
                        numViews[8] = (TextView) panelView.findViewById(R.id.num8);
                        numViews[9] = (TextView) panelView.findViewById(R.id.num9);
                        numViews[10] = (TextView) panelView.findViewById(R.id.num10);
                        numViews[11] = (TextView) panelView.findViewById(R.id.num11);
                        numViews[12] = (TextView) panelView.findViewById(R.id.num12);
                        numViews[13] = (TextView) panelView.findViewById(R.id.num13);
                        numViews[14] = (TextView) panelView.findViewById(R.id.num14);
                        numViews[15] = (TextView) panelView.findViewById(R.id.num15);
                        numViews[16] = (TextView) panelView.findViewById(R.id.num16);
                        numViews[17] = (TextView) panelView.findViewById(R.id.num17);
                        numViews[18] = (TextView) panelView.findViewById(R.id.num18);
                        numViews[19] = (TextView) panelView.findViewById(R.id.num19);
                        numViews[20] = (TextView) panelView.findViewById(R.id.num20);
                        numViews[21] = (TextView) panelView.findViewById(R.id.num21);
                        numViews[22] = (TextView) panelView.findViewById(R.id.num22);
                        numViews[23] = (TextView) panelView.findViewById(R.id.num23);
                        numViews[24] = (TextView) panelView.findViewById(R.id.num24);
                        numViews[25] = (TextView) panelView.findViewById(R.id.num25);
                        numViews[26] = (TextView) panelView.findViewById(R.id.num26);
                        numViews[27] = (TextView) panelView.findViewById(R.id.num27);
                        numViews[28] = (TextView) panelView.findViewById(R.id.num28);
                        numViews[29] = (TextView) panelView.findViewById(R.id.num29);
                        numViews[30] = (TextView) panelView.findViewById(R.id.num30);
                        numViews[31] = (TextView) panelView.findViewById(R.id.num31);
                        numViews[32] = (TextView) panelView.findViewById(R.id.num32);
                        numViews[33] = (TextView) panelView.findViewById(R.id.num33);
                        numViews[34] = (TextView) panelView.findViewById(R.id.num34);
                        numViews[35] = (TextView) panelView.findViewById(R.id.num35);
                        numViews[36] = (TextView) panelView.findViewById(R.id.num36);
                        for(int i=0;i<=18;i++){
                            numViews[i].setVisibility(View.VISIBLE);
                            numViews[i].setSelected(selectedNumbers.contains(i));
                        }
                        for(int i=19;i<=36;i++){
                            numViews[i].setVisibility(View.INVISIBLE);
                        }

                        // valueL 1 means left and 2 means right. Any other value, including 0,
                        // falls back to left. In every case the group's tag ends up holding the
                        // view of the option that was checked.
                        int option = data.valueL;//1 左 2 右
                        RadioGroup radioGroup = (RadioGroup)panelView.findViewById(R.id.option_choice);
                        if(option==1) {
                            radioGroup.check(R.id.left_option);
                            radioGroup.setTag(panelView.findViewById(R.id.left_option));
                        }else if(option==2) {
                            radioGroup.check(R.id.right_option);
                            radioGroup.setTag(panelView.findViewById(R.id.right_option));
                        }else {
                            radioGroup.check(R.id.left_option);
                            radioGroup.setTag(panelView.findViewById(R.id.left_option));
                        }

                        // Both buttons are retagged with the new item's key and with the same
                        // snapshot object stored on v, not a copy. From now on they act on the
                        // clicked item. Their labels join the action text with the same str_he_2
                        // text shown in he_desc.
                        Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);//clear

                        sureBtn.setText( activity.getString(R.string.str_baocun_1)+" "+activity.getString(R.string.str_he_2));
                        sureBtn.setTag(R.id.tag_data_first,key);
                        sureBtn.setTag(R.id.tag_data_second,data);

                        clearBtn.setText(activity.getString(R.string.str_qingchu)+" "+activity.getString(R.string.str_he_2));
                        clearBtn.setTag(R.id.tag_data_first,key);
                        clearBtn.setTag(R.id.tag_data_second,data);
                    }
                },R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {
                    // Discard path. The sure button is not clicked, so the previous item's
                    // snapshot keeps its values. The unsaved working set is dropped when
                    // selectedNumbers is replaced by a fresh clone below.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //初始化
                        refreshFilterStyles();

                        // Same switch steps as the save branch, without the save click.
                        selectedView = v;
                        if (filterData.filterHeshu2.size() > 0) {
                            ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }

                        TextView he_desc = (TextView)((View) v.getTag()).findViewById(R.id.he_desc);
                        he_desc.setVisibility(View.VISIBLE);
                        he_desc.setText(activity.getString(R.string.str_he_2));

                        String key = (String)v.getTag(R.id.tag_data_first);

                        SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot)v.getTag(R.id.tag_data_second);
                        //避免指针方式
                        selectedNumbers = (HashSet<Integer>)data.selectedVs.clone();

                        TextView[] numViews= new TextView[37];
                        numViews[0] = (TextView) panelView.findViewById(R.id.num0);
                        numViews[1] = (TextView) panelView.findViewById(R.id.num1);
                        numViews[2] = (TextView) panelView.findViewById(R.id.num2);
                        numViews[3] = (TextView) panelView.findViewById(R.id.num3);
                        numViews[4] = (TextView) panelView.findViewById(R.id.num4);
                        numViews[5] = (TextView) panelView.findViewById(R.id.num5);
                        numViews[6] = (TextView) panelView.findViewById(R.id.num6);
                        numViews[7] = (TextView) panelView.findViewById(R.id.num7);
                        numViews[8] = (TextView) panelView.findViewById(R.id.num8);
                        numViews[9] = (TextView) panelView.findViewById(R.id.num9);
                        numViews[10] = (TextView) panelView.findViewById(R.id.num10);
                        numViews[11] = (TextView) panelView.findViewById(R.id.num11);
                        numViews[12] = (TextView) panelView.findViewById(R.id.num12);
                        numViews[13] = (TextView) panelView.findViewById(R.id.num13);
                        numViews[14] = (TextView) panelView.findViewById(R.id.num14);
                        numViews[15] = (TextView) panelView.findViewById(R.id.num15);
                        numViews[16] = (TextView) panelView.findViewById(R.id.num16);
                        numViews[17] = (TextView) panelView.findViewById(R.id.num17);
                        numViews[18] = (TextView) panelView.findViewById(R.id.num18);
                        numViews[19] = (TextView) panelView.findViewById(R.id.num19);
                        numViews[20] = (TextView) panelView.findViewById(R.id.num20);
                        numViews[21] = (TextView) panelView.findViewById(R.id.num21);
                        numViews[22] = (TextView) panelView.findViewById(R.id.num22);
                        numViews[23] = (TextView) panelView.findViewById(R.id.num23);
                        numViews[24] = (TextView) panelView.findViewById(R.id.num24);
                        numViews[25] = (TextView) panelView.findViewById(R.id.num25);
                        numViews[26] = (TextView) panelView.findViewById(R.id.num26);
                        numViews[27] = (TextView) panelView.findViewById(R.id.num27);
                        numViews[28] = (TextView) panelView.findViewById(R.id.num28);
                        numViews[29] = (TextView) panelView.findViewById(R.id.num29);
                        numViews[30] = (TextView) panelView.findViewById(R.id.num30);
                        numViews[31] = (TextView) panelView.findViewById(R.id.num31);
                        numViews[32] = (TextView) panelView.findViewById(R.id.num32);
                        numViews[33] = (TextView) panelView.findViewById(R.id.num33);
                        numViews[34] = (TextView) panelView.findViewById(R.id.num34);
                        numViews[35] = (TextView) panelView.findViewById(R.id.num35);
                        numViews[36] = (TextView) panelView.findViewById(R.id.num36);
                        for(int i=0;i<=18;i++){
                            numViews[i].setVisibility(View.VISIBLE);
                            numViews[i].setSelected(selectedNumbers.contains(i));
                        }
                        for(int i=19;i<=36;i++){
                            numViews[i].setVisibility(View.INVISIBLE);
                        }

                        int option = data.valueL;//1 左 2 右
                        RadioGroup radioGroup = (RadioGroup)panelView.findViewById(R.id.option_choice);
                        if(option==1) {
                            radioGroup.check(R.id.left_option);
                            radioGroup.setTag(panelView.findViewById(R.id.left_option));
                        }else if(option==2) {
                            radioGroup.check(R.id.right_option);
                            radioGroup.setTag(panelView.findViewById(R.id.right_option));
                        }else {
                            radioGroup.check(R.id.left_option);
                            radioGroup.setTag(panelView.findViewById(R.id.left_option));
                        }

                        Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);//clear

                        sureBtn.setText( activity.getString(R.string.str_baocun_1)+" "+activity.getString(R.string.str_he_2));
                        sureBtn.setTag(R.id.tag_data_first,key);
                        sureBtn.setTag(R.id.tag_data_second,data);

                        clearBtn.setText(activity.getString(R.string.str_qingchu)+" "+activity.getString(R.string.str_he_2));
                        clearBtn.setTag(R.id.tag_data_first,key);
                        clearBtn.setTag(R.id.tag_data_second,data);
                    }
                });
            }else {
                //初始化
                refreshFilterStyles();

                // No pending changes, so the switch runs at once with the same steps as the two
                // dialog branches.
                selectedView = v;
                if (filterData.filterHeshu2.size() > 0) {
                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    ((TextView)selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView)selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }

                TextView he_desc = (TextView)((View) v.getTag()).findViewById(R.id.he_desc);
                he_desc.setVisibility(View.VISIBLE);
                he_desc.setText(activity.getString(R.string.str_he_2));

                String key = (String)v.getTag(R.id.tag_data_first);

                SuoshuiStrategy.ConfigSnapshot data = (SuoshuiStrategy.ConfigSnapshot)v.getTag(R.id.tag_data_second);
                //避免指针方式
                selectedNumbers = (HashSet<Integer>)data.selectedVs.clone();

                TextView[] numViews= new TextView[37];
                numViews[0] = (TextView) panelView.findViewById(R.id.num0);
                numViews[1] = (TextView) panelView.findViewById(R.id.num1);
                numViews[2] = (TextView) panelView.findViewById(R.id.num2);
                numViews[3] = (TextView) panelView.findViewById(R.id.num3);
                numViews[4] = (TextView) panelView.findViewById(R.id.num4);
                numViews[5] = (TextView) panelView.findViewById(R.id.num5);
                numViews[6] = (TextView) panelView.findViewById(R.id.num6);
                numViews[7] = (TextView) panelView.findViewById(R.id.num7);
                numViews[8] = (TextView) panelView.findViewById(R.id.num8);
                numViews[9] = (TextView) panelView.findViewById(R.id.num9);
                numViews[10] = (TextView) panelView.findViewById(R.id.num10);
                numViews[11] = (TextView) panelView.findViewById(R.id.num11);
                numViews[12] = (TextView) panelView.findViewById(R.id.num12);
                numViews[13] = (TextView) panelView.findViewById(R.id.num13);
                numViews[14] = (TextView) panelView.findViewById(R.id.num14);
                numViews[15] = (TextView) panelView.findViewById(R.id.num15);
                numViews[16] = (TextView) panelView.findViewById(R.id.num16);
                numViews[17] = (TextView) panelView.findViewById(R.id.num17);
                numViews[18] = (TextView) panelView.findViewById(R.id.num18);
                numViews[19] = (TextView) panelView.findViewById(R.id.num19);
                numViews[20] = (TextView) panelView.findViewById(R.id.num20);
                numViews[21] = (TextView) panelView.findViewById(R.id.num21);
                numViews[22] = (TextView) panelView.findViewById(R.id.num22);
                numViews[23] = (TextView) panelView.findViewById(R.id.num23);
                numViews[24] = (TextView) panelView.findViewById(R.id.num24);
                numViews[25] = (TextView) panelView.findViewById(R.id.num25);
                numViews[26] = (TextView) panelView.findViewById(R.id.num26);
                numViews[27] = (TextView) panelView.findViewById(R.id.num27);
                numViews[28] = (TextView) panelView.findViewById(R.id.num28);
                numViews[29] = (TextView) panelView.findViewById(R.id.num29);
                numViews[30] = (TextView) panelView.findViewById(R.id.num30);
                numViews[31] = (TextView) panelView.findViewById(R.id.num31);
                numViews[32] = (TextView) panelView.findViewById(R.id.num32);
                numViews[33] = (TextView) panelView.findViewById(R.id.num33);
                numViews[34] = (TextView) panelView.findViewById(R.id.num34);
                numViews[35] = (TextView) panelView.findViewById(R.id.num35);
                numViews[36] = (TextView) panelView.findViewById(R.id.num36);
                for(int i=0;i<=18;i++){
                    numViews[i].setVisibility(View.VISIBLE);
                    numViews[i].setSelected(selectedNumbers.contains(i));
                }
                for(int i=19;i<=36;i++){
                    numViews[i].setVisibility(View.INVISIBLE);
                }

                int option = data.valueL;//1 左 2 右
                RadioGroup radioGroup = (RadioGroup)panelView.findViewById(R.id.option_choice);
                if(option==1) {
                    radioGroup.check(R.id.left_option);
                    radioGroup.setTag(panelView.findViewById(R.id.left_option));
                }else if(option==2) {
                    radioGroup.check(R.id.right_option);
                    radioGroup.setTag(panelView.findViewById(R.id.right_option));
                }else {
                    radioGroup.check(R.id.left_option);
                    radioGroup.setTag(panelView.findViewById(R.id.left_option));
                }

                Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);//clear

                sureBtn.setText( activity.getString(R.string.str_baocun_1)+" "+activity.getString(R.string.str_he_2));
                sureBtn.setTag(R.id.tag_data_first,key);
                sureBtn.setTag(R.id.tag_data_second,data);

                clearBtn.setText(activity.getString(R.string.str_qingchu)+" "+activity.getString(R.string.str_he_2));
                clearBtn.setTag(R.id.tag_data_first,key);
                clearBtn.setTag(R.id.tag_data_second,data);
            }

        }
    };

    /**
     * Click handler for the filter items. v must be a TextView carrying its key (tag_data_first),
     * its ConfigSnapshot (tag_data_second) and a container view as its plain tag.
     */
    View.OnClickListener he3ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Tapping the item that is already selected does nothing, so the grid keeps any
            // unsaved edits.
            if (selectedView == v) {
                return;
            }

            // If the current item has unsaved edits, the user must choose between saving and
            // discarding before the selection moves. Both choices then run the same switch steps
            // as the direct path below; only the save branch adds the performClick first.
            if (hasChanged(selectedView)) {
                DialogUtils.showChoiceDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //先保存
                        ((Button) panelView.findViewById(R.id.filter_current_sure)).performClick();

                        refreshFilterStyles();
                        selectedView = v;
                        // The untagged slot of v holds a container view whose he_desc label is
                        // shown and set for the new selection.
                        TextView labelname = (TextView) ((View) v.getTag()).findViewById(R.id.he_desc);
                        labelname.setVisibility(View.VISIBLE);
                        labelname.setText(activity.getString(R.string.str_he_3));

                        // The style is chosen from filterHeshu3 alone: non-empty gives the "saved"
                        // drawable, empty the plain "selected" one. Both use white text.
                        if (filterData.filterHeshu3.size() > 0) {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }

                        String key = (String) v.getTag(R.id.tag_data_first);
                        // Both tags are set on every item view elsewhere. A missing config throws
                        // here, and a tag of another type fails the cast.
                        SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                        // Working copy of the snapshot's set, so toggling numbers changes only
                        // selectedNumbers and never config.selectedWs. The Integer elements cannot
                        // be changed, so a shallow clone is enough.
                        selectedNumbers = (HashSet<Integer>) config.selectedWs.clone();

                        TextView n0 = (TextView) panelView.findViewById(R.id.num0);
                        TextView n1 = (TextView) panelView.findViewById(R.id.num1);
                        TextView n2 = (TextView) panelView.findViewById(R.id.num2);
                        TextView n3 = (TextView) panelView.findViewById(R.id.num3);
                        TextView n4 = (TextView) panelView.findViewById(R.id.num4);
                        TextView n5 = (TextView) panelView.findViewById(R.id.num5);
                        TextView n6 = (TextView) panelView.findViewById(R.id.num6);
                        TextView n7 = (TextView) panelView.findViewById(R.id.num7);
                        TextView n8 = (TextView) panelView.findViewById(R.id.num8);
                        TextView n9 = (TextView) panelView.findViewById(R.id.num9);
                        TextView n10 = (TextView) panelView.findViewById(R.id.num10);
                        TextView n11 = (TextView) panelView.findViewById(R.id.num11);
                        TextView n12 = (TextView) panelView.findViewById(R.id.num12);
                        TextView n13 = (TextView) panelView.findViewById(R.id.num13);
                        TextView n14 = (TextView) panelView.findViewById(R.id.num14);
                        TextView n15 = (TextView) panelView.findViewById(R.id.num15);
                        TextView n16 = (TextView) panelView.findViewById(R.id.num16);
                        TextView n17 = (TextView) panelView.findViewById(R.id.num17);
                        TextView n18 = (TextView) panelView.findViewById(R.id.num18);
                        TextView n19 = (TextView) panelView.findViewById(R.id.num19);
                        TextView n20 = (TextView) panelView.findViewById(R.id.num20);
                        TextView n21 = (TextView) panelView.findViewById(R.id.num21);
                        TextView n22 = (TextView) panelView.findViewById(R.id.num22);
                        TextView n23 = (TextView) panelView.findViewById(R.id.num23);
                        TextView n24 = (TextView) panelView.findViewById(R.id.num24);
                        TextView n25 = (TextView) panelView.findViewById(R.id.num25);
                        TextView n26 = (TextView) panelView.findViewById(R.id.num26);
                        TextView n27 = (TextView) panelView.findViewById(R.id.num27);
                        TextView n28 = (TextView) panelView.findViewById(R.id.num28);
                        TextView n29 = (TextView) panelView.findViewById(R.id.num29);
                        TextView n30 = (TextView) panelView.findViewById(R.id.num30);
                        TextView n31 = (TextView) panelView.findViewById(R.id.num31);
                        TextView n32 = (TextView) panelView.findViewById(R.id.num32);
                        TextView n33 = (TextView) panelView.findViewById(R.id.num33);
                        TextView n34 = (TextView) panelView.findViewById(R.id.num34);
                        TextView n35 = (TextView) panelView.findViewById(R.id.num35);
                        TextView n36 = (TextView) panelView.findViewById(R.id.num36);

                        TextView[] views = {n0, n1, n2, n3, n4, n5, n6, n7, n8, n9,
                                n10, n11, n12, n13, n14, n15, n16, n17, n18, n19,
                                n20, n21, n22, n23, n24, n25, n26, n27, n28,
                                n29, n30, n31, n32, n33, n34, n35, n36};
                        // Index i of views is the cell with id num{i}, so cell i shows number i.
                        // Numbers 0 to 27 (28 cells) are shown and highlighted when the working
                        // set contains them.
                        for (int i = 0; i <= 27; i++) {
                            TextView view = views[i];
                            view.setVisibility(View.VISIBLE);
                            view.setSelected(selectedNumbers.contains(i));
                        }

                        // Cells 28 to 36 are hidden for this item. INVISIBLE keeps their space in
                        // the layout, so cells 0 to 27 stay where they are.
                        for (int i = 28; i <= 36; i++) {
                            TextView view = views[i];
                            view.setVisibility(View.INVISIBLE);
                        }

                        int valueM = config.valueM;
                        RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                        // valueM 1 checks the left option and 2 the right. Any other value,
                        // including 0, falls back to the left option.
                        if (valueM == 1) {
                            group.check(R.id.left_option);
                            // The group's plain tag holds the checked RadioButton view itself,
                            // kept in step with check().
                            group.setTag(panelView.findViewById(R.id.left_option));
                        } else if (valueM == 2) {
                            group.check(R.id.right_option);
                            group.setTag(panelView.findViewById(R.id.right_option));
                        } else {
                            group.check(R.id.left_option);
                            group.setTag(panelView.findViewById(R.id.left_option));
                        }

                        Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);

                        // Button label is the action word, a space, then the item name, for
                        // example save + " " + he_3.
                        sureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_3));
                        // Re-tagging sure and clear with the new item's key and snapshot makes
                        // their handlers act on this item from now on.
                        sureBtn.setTag(R.id.tag_data_first, key);
                        sureBtn.setTag(R.id.tag_data_second, config);

                        clearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_3));
                        clearBtn.setTag(R.id.tag_data_first, key);
                        clearBtn.setTag(R.id.tag_data_second, config);

                    }
                }, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Discard path: the same switch as after saving, with no performClick, so
                        // the edits made in selectedNumbers are dropped when it is replaced by a
                        // fresh clone below.
                        refreshFilterStyles();
                        selectedView = v;
                        TextView labelname = (TextView) ((View) v.getTag()).findViewById(R.id.he_desc);
                        labelname.setVisibility(View.VISIBLE);
                        labelname.setText(activity.getString(R.string.str_he_3));

                        if (filterData.filterHeshu3.size() > 0) {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }

                        String key = (String) v.getTag(R.id.tag_data_first);
                        SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
                        // A fresh clone of the new item's snapshot replaces the unsaved working
                        // set.
                        selectedNumbers = (HashSet<Integer>) config.selectedWs.clone();

                        TextView n0 = (TextView) panelView.findViewById(R.id.num0);
                        TextView n1 = (TextView) panelView.findViewById(R.id.num1);
                        TextView n2 = (TextView) panelView.findViewById(R.id.num2);
                        TextView n3 = (TextView) panelView.findViewById(R.id.num3);
                        TextView n4 = (TextView) panelView.findViewById(R.id.num4);
                        TextView n5 = (TextView) panelView.findViewById(R.id.num5);
                        TextView n6 = (TextView) panelView.findViewById(R.id.num6);
                        TextView n7 = (TextView) panelView.findViewById(R.id.num7);
                        TextView n8 = (TextView) panelView.findViewById(R.id.num8);
                        TextView n9 = (TextView) panelView.findViewById(R.id.num9);
                        TextView n10 = (TextView) panelView.findViewById(R.id.num10);
                        TextView n11 = (TextView) panelView.findViewById(R.id.num11);
                        TextView n12 = (TextView) panelView.findViewById(R.id.num12);
                        TextView n13 = (TextView) panelView.findViewById(R.id.num13);
                        TextView n14 = (TextView) panelView.findViewById(R.id.num14);
                        TextView n15 = (TextView) panelView.findViewById(R.id.num15);
                        TextView n16 = (TextView) panelView.findViewById(R.id.num16);
                        TextView n17 = (TextView) panelView.findViewById(R.id.num17);
                        TextView n18 = (TextView) panelView.findViewById(R.id.num18);
                        TextView n19 = (TextView) panelView.findViewById(R.id.num19);
                        TextView n20 = (TextView) panelView.findViewById(R.id.num20);
                        TextView n21 = (TextView) panelView.findViewById(R.id.num21);
                        TextView n22 = (TextView) panelView.findViewById(R.id.num22);
                        TextView n23 = (TextView) panelView.findViewById(R.id.num23);
                        TextView n24 = (TextView) panelView.findViewById(R.id.num24);
                        TextView n25 = (TextView) panelView.findViewById(R.id.num25);
                        TextView n26 = (TextView) panelView.findViewById(R.id.num26);
                        TextView n27 = (TextView) panelView.findViewById(R.id.num27);
                        TextView n28 = (TextView) panelView.findViewById(R.id.num28);
                        TextView n29 = (TextView) panelView.findViewById(R.id.num29);
                        TextView n30 = (TextView) panelView.findViewById(R.id.num30);
                        TextView n31 = (TextView) panelView.findViewById(R.id.num31);
                        TextView n32 = (TextView) panelView.findViewById(R.id.num32);
                        TextView n33 = (TextView) panelView.findViewById(R.id.num33);
                        TextView n34 = (TextView) panelView.findViewById(R.id.num34);
                        TextView n35 = (TextView) panelView.findViewById(R.id.num35);
                        TextView n36 = (TextView) panelView.findViewById(R.id.num36);

                        TextView[] views = {n0, n1, n2, n3, n4, n5, n6, n7, n8, n9,
                                n10, n11, n12, n13, n14, n15, n16, n17, n18, n19,
                                n20, n21, n22, n23, n24, n25, n26, n27, n28,
                                n29, n30, n31, n32, n33, n34, n35, n36};
                        for (int i = 0; i <= 27; i++) {
                            TextView view = views[i];
                            view.setVisibility(View.VISIBLE);
                            view.setSelected(selectedNumbers.contains(i));
                        }

                        for (int i = 28; i <= 36; i++) {
                            TextView view = views[i];
                            view.setVisibility(View.INVISIBLE);
                        }

                        int valueM = config.valueM;
                        RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                        if (valueM == 1) {
                            group.check(R.id.left_option);
                            group.setTag(panelView.findViewById(R.id.left_option));
                        } else if (valueM == 2) {
                            group.check(R.id.right_option);
                            group.setTag(panelView.findViewById(R.id.right_option));
                        } else {
                            group.check(R.id.left_option);
                            group.setTag(panelView.findViewById(R.id.left_option));
                        }

                        Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
                        Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);

                        sureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_3));
                        sureBtn.setTag(R.id.tag_data_first, key);
                        sureBtn.setTag(R.id.tag_data_second, config);

                        clearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_3));
                        clearBtn.setTag(R.id.tag_data_first, key);
                        clearBtn.setTag(R.id.tag_data_second, config);

                    }
                });
                // The switch to v happens only inside the two dialog callbacks. Without this
                // return the selection would change at once, before the user picks save or
                // discard.
                return;
            }

            // Direct path, reached when the tapped item differs from the current one and
            // hasChanged reports no pending edits.
            refreshFilterStyles();
            selectedView = v;
            TextView labelname = (TextView) ((View) v.getTag()).findViewById(R.id.he_desc);
            labelname.setVisibility(View.VISIBLE);
            labelname.setText(activity.getString(R.string.str_he_3));

            if (filterData.filterHeshu3.size() > 0) {
                ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
            }

            String key = (String) v.getTag(R.id.tag_data_first);
            SuoshuiStrategy.ConfigSnapshot config = (SuoshuiStrategy.ConfigSnapshot) v.getTag(R.id.tag_data_second);
            // As in the dialog branches, the grid is rebuilt from a copy of the item's snapshot
            // and never from the snapshot set itself.
            selectedNumbers = (HashSet<Integer>) config.selectedWs.clone();

            TextView n0 = (TextView) panelView.findViewById(R.id.num0);
            TextView n1 = (TextView) panelView.findViewById(R.id.num1);
            TextView n2 = (TextView) panelView.findViewById(R.id.num2);
            TextView n3 = (TextView) panelView.findViewById(R.id.num3);
            TextView n4 = (TextView) panelView.findViewById(R.id.num4);
            TextView n5 = (TextView) panelView.findViewById(R.id.num5);
            TextView n6 = (TextView) panelView.findViewById(R.id.num6);
            TextView n7 = (TextView) panelView.findViewById(R.id.num7);
            TextView n8 = (TextView) panelView.findViewById(R.id.num8);
            TextView n9 = (TextView) panelView.findViewById(R.id.num9);
            TextView n10 = (TextView) panelView.findViewById(R.id.num10);
            TextView n11 = (TextView) panelView.findViewById(R.id.num11);
            TextView n12 = (TextView) panelView.findViewById(R.id.num12);
            TextView n13 = (TextView) panelView.findViewById(R.id.num13);
            TextView n14 = (TextView) panelView.findViewById(R.id.num14);
            TextView n15 = (TextView) panelView.findViewById(R.id.num15);
            TextView n16 = (TextView) panelView.findViewById(R.id.num16);
            TextView n17 = (TextView) panelView.findViewById(R.id.num17);
            TextView n18 = (TextView) panelView.findViewById(R.id.num18);
            TextView n19 = (TextView) panelView.findViewById(R.id.num19);
            TextView n20 = (TextView) panelView.findViewById(R.id.num20);
            TextView n21 = (TextView) panelView.findViewById(R.id.num21);
            TextView n22 = (TextView) panelView.findViewById(R.id.num22);
            TextView n23 = (TextView) panelView.findViewById(R.id.num23);
            TextView n24 = (TextView) panelView.findViewById(R.id.num24);
            TextView n25 = (TextView) panelView.findViewById(R.id.num25);
            TextView n26 = (TextView) panelView.findViewById(R.id.num26);
            TextView n27 = (TextView) panelView.findViewById(R.id.num27);
            TextView n28 = (TextView) panelView.findViewById(R.id.num28);
            TextView n29 = (TextView) panelView.findViewById(R.id.num29);
            TextView n30 = (TextView) panelView.findViewById(R.id.num30);
            TextView n31 = (TextView) panelView.findViewById(R.id.num31);
            TextView n32 = (TextView) panelView.findViewById(R.id.num32);
            TextView n33 = (TextView) panelView.findViewById(R.id.num33);
            TextView n34 = (TextView) panelView.findViewById(R.id.num34);
            TextView n35 = (TextView) panelView.findViewById(R.id.num35);
            TextView n36 = (TextView) panelView.findViewById(R.id.num36);

            TextView[] views = {n0, n1, n2, n3, n4, n5, n6, n7, n8, n9,
                    n10, n11, n12, n13, n14, n15, n16, n17, n18, n19,
                    n20, n21, n22, n23, n24, n25, n26, n27, n28,
                    n29, n30, n31, n32, n33, n34, n35, n36};
            for (int i = 0; i <= 27; i++) {
                TextView view = views[i];
                view.setVisibility(View.VISIBLE);
                view.setSelected(selectedNumbers.contains(i));
            }

            for (int i = 28; i <= 36; i++) {
                TextView view = views[i];
                view.setVisibility(View.INVISIBLE);
            }

            // The option group is restored from the snapshot, not carried over from the previous
            // item.
            int valueM = config.valueM;
            RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
            if (valueM == 1) {
                group.check(R.id.left_option);
                group.setTag(panelView.findViewById(R.id.left_option));
            } else if (valueM == 2) {
                group.check(R.id.right_option);
                group.setTag(panelView.findViewById(R.id.right_option));
            } else {
                group.check(R.id.left_option);
                group.setTag(panelView.findViewById(R.id.left_option));
            }

            // Both buttons are looked up again on each switch, so they must exist in panelView.
            Button sureBtn = (Button) panelView.findViewById(R.id.filter_current_sure);
            Button clearBtn = (Button) panelView.findViewById(R.id.filter_current_clear);

            sureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_3));
            sureBtn.setTag(R.id.tag_data_first, key);
            sureBtn.setTag(R.id.tag_data_second, config);

            clearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_3));
            clearBtn.setTag(R.id.tag_data_first, key);
            clearBtn.setTag(R.id.tag_data_second, config);
        }
    };

    // 切换筛选项，当前项有未保存的修改时先询问是否保存
    View.OnClickListener itemClickListener5 = new View.OnClickListener() {
        // Each filter item view must carry three tags. The plain tag is a container View holding
        // he_desc. tag_data_first is a String, and tag_data_second is a ConfigSnapshot. Any other
        // type fails the casts below.
        @Override
        public void onClick(View v) {
            // Clicking the item that is already selected does nothing. No dialog shows, the
            // snapshot is not reloaded, and edits in the grid stay as they are.
            if (selectedView == v) {
                return;
            }

            // When the current item has changes, switching happens only inside the dialog
            // callbacks. Until the user picks a choice, selectedView and the button tags still
            // refer to the old item.
            if (hasChanged(selectedView)) {
                DialogUtils.showChoiceDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_change_type, new DialogInterface.OnClickListener() {
                    // Save branch. The save button is clicked here before selectedView and the
                    // button tags change. Whatever its listener reads therefore still belongs to
                    // the item being left. Moving this click below those assignments would save
                    // onto the new item.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Button)panelView.findViewById(R.id.filter_current_sure)).performClick();
                        // This runs while selectedView still points at the previous item, and it
                        // runs before the new item gets its selected style. Swapping the order
                        // would have this call act after the new style is set.
                        refreshFilterStyles();
                        selectedView = v;
                        TextView currentDescView = (TextView) ((View)v.getTag()).findViewById(R.id.he_desc);
                        currentDescView.setVisibility(View.VISIBLE);
                        currentDescView.setText(activity.getString(R.string.str_he_ABCD));
                        // The saved or unsaved background depends on filterHeshuABCD as a whole
                        // being non-empty, not on the clicked item's own snapshot. The text is
                        // white in both cases.
                        if (filterData.filterHeshuABCD.size() > 0) {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else{
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }
                        // key is only passed on to the two buttons as a tag. This branch does not
                        // read it itself.
                        String key = (String) v.getTag(R.id.tag_data_first);
                        ConfigSnapshot config = (ConfigSnapshot) v.getTag(R.id.tag_data_second);

                        // 将当前规则阐述展示到筛选区域
                        selectedNumbers = (HashSet<Integer>) config.selectedUs.clone();
                        // selectedNumbers is a clone of the snapshot's set, so toggling numbers in
                        // the grid leaves config.selectedUs unchanged. The grid holds views for values
                        // 0 to 36 only.
                        TextView num0 = panelView.findViewById(R.id.num0);
                        TextView num1 = panelView.findViewById(R.id.num1);
                        TextView num2 = panelView.findViewById(R.id.num2);
                        TextView num3 = panelView.findViewById(R.id.num3);
                        TextView num4 = panelView.findViewById(R.id.num4);
                        TextView num5 = panelView.findViewById(R.id.num5);
                        TextView num6 = panelView.findViewById(R.id.num6);
                        TextView num7 = panelView.findViewById(R.id.num7);
                        TextView num8 = panelView.findViewById(R.id.num8);
                        TextView num9 = panelView.findViewById(R.id.num9);
                        TextView num10 = panelView.findViewById(R.id.num10);
                        TextView num11 = panelView.findViewById(R.id.num11);
                        TextView num12 = panelView.findViewById(R.id.num12);
                        TextView num13 = panelView.findViewById(R.id.num13);
                        TextView num14 = panelView.findViewById(R.id.num14);
                        TextView num15 = panelView.findViewById(R.id.num15);
                        TextView num16 = panelView.findViewById(R.id.num16);
                        TextView num17 = panelView.findViewById(R.id.num17);
                        TextView num18 = panelView.findViewById(R.id.num18);
                        TextView num19 = panelView.findViewById(R.id.num19);
                        TextView num20 = panelView.findViewById(R.id.num20);
                        TextView num21 = panelView.findViewById(R.id.num21);
                        TextView num22 = panelView.findViewById(R.id.num22);
                        TextView num23 = panelView.findViewById(R.id.num23);
                        TextView num24 = panelView.findViewById(R.id.num24);
                        TextView num25 = panelView.findViewById(R.id.num25);
                        TextView num26 = panelView.findViewById(R.id.num26);
                        TextView num27 = panelView.findViewById(R.id.num27);
                        TextView num28 = panelView.findViewById(R.id.num28);
                        TextView num29 = panelView.findViewById(R.id.num29);
                        TextView num30 = panelView.findViewById(R.id.num30);
                        TextView num31 = panelView.findViewById(R.id.num31);
                        TextView num32 = panelView.findViewById(R.id.num32);
                        TextView num33 = panelView.findViewById(R.id.num33);
                        TextView num34 = panelView.findViewById(R.id.num34);
                        TextView num35 = panelView.findViewById(R.id.num35);
                        TextView num36 = panelView.findViewById(R.id.num36);
                        TextView[] numbers = {num0,num1,num2,num3,num4,num5,num6,num7,num8,num9,num10,num11,num12,num13,num14,num15,num16,num17,num18,num19,num20,
                                num21,num22,num23,num24,num25,num26,num27,num28,num29,num30,num31,num32,num33,num34,num35,num36};
                        // The inclusive bound 36 matches the 37 entries of the array, and index i
                        // stands for value i. Values in the set outside 0 to 36 have no view and
                        // are not shown. Every view is made visible before its selected state is
                        // set.
                        for (int i = 0; i <= 36; i++) {
                            TextView numberView = numbers[i];
                            numberView.setVisibility(View.VISIBLE);
                            numberView.setSelected(selectedNumbers.contains(i));
                        }
                        // valueK 2 picks the right option. Every other value picks the left
                        // option, including 1, 0 or any unexpected number. The group's tag is set
                        // to the checked button so the two stay in step.
                        int k = config.valueK;
                        if (k == 1) {
                            RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                            radioGroup.check(R.id.left_option);
                            radioGroup.setTag(panelView.findViewById(R.id.left_option));
                        } else if (k == 2) {
                            RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                            radioGroup.check(R.id.right_option);
                            radioGroup.setTag(panelView.findViewById(R.id.right_option));
                        } else{
                            RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                            radioGroup.check(R.id.left_option);
                            radioGroup.setTag(panelView.findViewById(R.id.left_option));
                        }
                        // 确定按钮初始文本更新
                        Button eleSureBtn = panelView.findViewById(R.id.filter_current_sure);
                        Button eleClearBtn = panelView.findViewById(R.id.filter_current_clear);
                        // Label is the save text, a space, then the item label, for example
                        // "<save> <ABCD>". Both buttons then get this item's key and snapshot, so
                        // their next click acts on the newly selected item.
                        eleSureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_ABCD));
                        eleSureBtn.setTag(R.id.tag_data_first, key);
                        eleSureBtn.setTag(R.id.tag_data_second, config);
                        eleClearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_ABCD));
                        eleClearBtn.setTag(R.id.tag_data_first, key);
                        eleClearBtn.setTag(R.id.tag_data_second, config);
                    }
                }, R.string.str_suoshui_heshu_not_save_change_type, new DialogInterface.OnClickListener() {
                    // Discard branch. It switches without clicking save. The grid and radio group
                    // are refilled from the new item's snapshot, so the unsaved edits are no
                    // longer shown.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same steps as the save branch, minus the save click. Keep both
                        // branches and the no-change branch below in step when editing.
                        refreshFilterStyles();
                        selectedView = v;
                        TextView currentDescView = (TextView) ((View)v.getTag()).findViewById(R.id.he_desc);
                        currentDescView.setVisibility(View.VISIBLE);
                        currentDescView.setText(activity.getString(R.string.str_he_ABCD));
                        if (filterData.filterHeshuABCD.size() > 0) {
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        } else{
                            ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                            ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                        }
                        String key = (String) v.getTag(R.id.tag_data_first);
                        ConfigSnapshot config = (ConfigSnapshot) v.getTag(R.id.tag_data_second);

                        // 将当前规则阐述展示到筛选区域
                        selectedNumbers = (HashSet<Integer>) config.selectedUs.clone();
                        TextView num0 = panelView.findViewById(R.id.num0);
                        TextView num1 = panelView.findViewById(R.id.num1);
                        TextView num2 = panelView.findViewById(R.id.num2);
                        TextView num3 = panelView.findViewById(R.id.num3);
                        TextView num4 = panelView.findViewById(R.id.num4);
                        TextView num5 = panelView.findViewById(R.id.num5);
                        TextView num6 = panelView.findViewById(R.id.num6);
                        TextView num7 = panelView.findViewById(R.id.num7);
                        TextView num8 = panelView.findViewById(R.id.num8);
                        TextView num9 = panelView.findViewById(R.id.num9);
                        TextView num10 = panelView.findViewById(R.id.num10);
                        TextView num11 = panelView.findViewById(R.id.num11);
                        TextView num12 = panelView.findViewById(R.id.num12);
                        TextView num13 = panelView.findViewById(R.id.num13);
                        TextView num14 = panelView.findViewById(R.id.num14);
                        TextView num15 = panelView.findViewById(R.id.num15);
                        TextView num16 = panelView.findViewById(R.id.num16);
                        TextView num17 = panelView.findViewById(R.id.num17);
                        TextView num18 = panelView.findViewById(R.id.num18);
                        TextView num19 = panelView.findViewById(R.id.num19);
                        TextView num20 = panelView.findViewById(R.id.num20);
                        TextView num21 = panelView.findViewById(R.id.num21);
                        TextView num22 = panelView.findViewById(R.id.num22);
                        TextView num23 = panelView.findViewById(R.id.num23);
                        TextView num24 = panelView.findViewById(R.id.num24);
                        TextView num25 = panelView.findViewById(R.id.num25);
                        TextView num26 = panelView.findViewById(R.id.num26);
                        TextView num27 = panelView.findViewById(R.id.num27);
                        TextView num28 = panelView.findViewById(R.id.num28);
                        TextView num29 = panelView.findViewById(R.id.num29);
                        TextView num30 = panelView.findViewById(R.id.num30);
                        TextView num31 = panelView.findViewById(R.id.num31);
                        TextView num32 = panelView.findViewById(R.id.num32);
                        TextView num33 = panelView.findViewById(R.id.num33);
                        TextView num34 = panelView.findViewById(R.id.num34);
                        TextView num35 = panelView.findViewById(R.id.num35);
                        TextView num36 = panelView.findViewById(R.id.num36);
                        TextView[] numbers = {num0,num1,num2,num3,num4,num5,num6,num7,num8,num9,num10,num11,num12,num13,num14,num15,num16,num17,num18,num19,num20,
                                num21,num22,num23,num24,num25,num26,num27,num28,num29,num30,num31,num32,num33,num34,num35,num36};
                        // Same 0 to 36 range as the grid. Values outside it stay hidden.
                        for (int i = 0; i <= 36; i++) {
                            TextView numberView = numbers[i];
                            numberView.setVisibility(View.VISIBLE);
                            numberView.setSelected(selectedNumbers.contains(i));
                        }
                        // Any valueK other than 2 leaves the left option checked.
                        int k = config.valueK;
                        if (k == 1) {
                            RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                            radioGroup.check(R.id.left_option);
                            radioGroup.setTag(panelView.findViewById(R.id.left_option));
                        } else if (k == 2) {
                            RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                            radioGroup.check(R.id.right_option);
                            radioGroup.setTag(panelView.findViewById(R.id.right_option));
                        } else{
                            RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                            radioGroup.check(R.id.left_option);
                            radioGroup.setTag(panelView.findViewById(R.id.left_option));
                        }
                        // 确定按钮初始文本更新
                        Button eleSureBtn = panelView.findViewById(R.id.filter_current_sure);
                        Button eleClearBtn = panelView.findViewById(R.id.filter_current_clear);
                        // The buttons are re-tagged here so later save or clear clicks target the
                        // item just chosen.
                        eleSureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_ABCD));
                        eleSureBtn.setTag(R.id.tag_data_first, key);
                        eleSureBtn.setTag(R.id.tag_data_second, config);
                        eleClearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_ABCD));
                        eleClearBtn.setTag(R.id.tag_data_first, key);
                        eleClearBtn.setTag(R.id.tag_data_second, config);
                    }
                });
            } else {
                // No unsaved changes, so the switch happens at once without a dialog. This also
                // covers the first click, when selectedView is still null before it is reassigned.
                refreshFilterStyles();
                selectedView = v;
                // The description is shown on the clicked item's container, which is found through
                // its plain tag.
                TextView currentDescView = (TextView) ((View)v.getTag()).findViewById(R.id.he_desc);
                currentDescView.setVisibility(View.VISIBLE);
                currentDescView.setText(activity.getString(R.string.str_he_ABCD));
                // The style choice comes from filterHeshuABCD being non-empty, the same rule as in
                // the dialog branches.
                if (filterData.filterHeshuABCD.size() > 0) {
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected_saved);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                } else{
                    ((TextView) selectedView).setBackgroundResource(R.drawable.item_shaixuanwang_selected);
                    ((TextView) selectedView).setTextColor(activity.getResources().getColor(R.color.white));
                }
                String key = (String) v.getTag(R.id.tag_data_first);
                ConfigSnapshot config = (ConfigSnapshot) v.getTag(R.id.tag_data_second);

                // 将当前规则阐述展示到筛选区域
                selectedNumbers = (HashSet<Integer>) config.selectedUs.clone();
                TextView num0 = panelView.findViewById(R.id.num0);
                TextView num1 = panelView.findViewById(R.id.num1);
                TextView num2 = panelView.findViewById(R.id.num2);
                TextView num3 = panelView.findViewById(R.id.num3);
                TextView num4 = panelView.findViewById(R.id.num4);
                TextView num5 = panelView.findViewById(R.id.num5);
                TextView num6 = panelView.findViewById(R.id.num6);
                TextView num7 = panelView.findViewById(R.id.num7);
                TextView num8 = panelView.findViewById(R.id.num8);
                TextView num9 = panelView.findViewById(R.id.num9);
                TextView num10 = panelView.findViewById(R.id.num10);
                TextView num11 = panelView.findViewById(R.id.num11);
                TextView num12 = panelView.findViewById(R.id.num12);
                TextView num13 = panelView.findViewById(R.id.num13);
                TextView num14 = panelView.findViewById(R.id.num14);
                TextView num15 = panelView.findViewById(R.id.num15);
                TextView num16 = panelView.findViewById(R.id.num16);
                TextView num17 = panelView.findViewById(R.id.num17);
                TextView num18 = panelView.findViewById(R.id.num18);
                TextView num19 = panelView.findViewById(R.id.num19);
                TextView num20 = panelView.findViewById(R.id.num20);
                TextView num21 = panelView.findViewById(R.id.num21);
                TextView num22 = panelView.findViewById(R.id.num22);
                TextView num23 = panelView.findViewById(R.id.num23);
                TextView num24 = panelView.findViewById(R.id.num24);
                TextView num25 = panelView.findViewById(R.id.num25);
                TextView num26 = panelView.findViewById(R.id.num26);
                TextView num27 = panelView.findViewById(R.id.num27);
                TextView num28 = panelView.findViewById(R.id.num28);
                TextView num29 = panelView.findViewById(R.id.num29);
                TextView num30 = panelView.findViewById(R.id.num30);
                TextView num31 = panelView.findViewById(R.id.num31);
                TextView num32 = panelView.findViewById(R.id.num32);
                TextView num33 = panelView.findViewById(R.id.num33);
                TextView num34 = panelView.findViewById(R.id.num34);
                TextView num35 = panelView.findViewById(R.id.num35);
                TextView num36 = panelView.findViewById(R.id.num36);
                TextView[] numbers = {num0,num1,num2,num3,num4,num5,num6,num7,num8,num9,num10,num11,num12,num13,num14,num15,num16,num17,num18,num19,num20,
                        num21,num22,num23,num24,num25,num26,num27,num28,num29,num30,num31,num32,num33,num34,num35,num36};
                // All 37 views are shown, and each is marked selected only when its index is in
                // the copied set.
                for (int i = 0; i <= 36; i++) {
                    TextView numberView = numbers[i];
                    numberView.setVisibility(View.VISIBLE);
                    numberView.setSelected(selectedNumbers.contains(i));
                }
                // valueK 1 and any value besides 2 select the left option. Only 2 selects the
                // right option.
                int k = config.valueK;
                if (k == 1) {
                    RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                    radioGroup.check(R.id.left_option);
                    radioGroup.setTag(panelView.findViewById(R.id.left_option));
                }else if (k == 2) {
                    RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                    radioGroup.check(R.id.right_option);
                    radioGroup.setTag(panelView.findViewById(R.id.right_option));
                } else{
                    RadioGroup radioGroup = panelView.findViewById(R.id.option_choice);
                    radioGroup.check(R.id.left_option);
                    radioGroup.setTag(panelView.findViewById(R.id.left_option));
                }
                // 确定按钮初始文本更新
                Button eleSureBtn = panelView.findViewById(R.id.filter_current_sure);
                Button eleClearBtn = panelView.findViewById(R.id.filter_current_clear);
                // Rebuilding the labels and tags here ties the save and clear buttons to the new
                // item. Both buttons share the same snapshot object.
                eleSureBtn.setText(activity.getString(R.string.str_baocun_1) + " " + activity.getString(R.string.str_he_ABCD));
                eleSureBtn.setTag(R.id.tag_data_first, key);
                eleSureBtn.setTag(R.id.tag_data_second, config);
                eleClearBtn.setText(activity.getString(R.string.str_qingchu) + " " + activity.getString(R.string.str_he_ABCD));
                eleClearBtn.setTag(R.id.tag_data_first, key);
                eleClearBtn.setTag(R.id.tag_data_second, config);
            }
        }
    };

	/**
	 * The clicked view must carry a FilterItem under tag_data_second. Its 13 modes and 13 number
	 * sets are copied into filterData, hasFilterHeshu is recomputed, the dialog is closed and
	 * message 71 is sent.
	 */
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The prompt appears only when a view is selected and hasChanged reports edits for it.
			if (null != selectedView) {
				if (hasChanged(selectedView)) {
					// Both buttons apply the tagged item to filterData in the same way. Only the
					// save button first clicks filter_current_sure.
					DialogUtils.showDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_filter_status_changed, R.string.str_suoshui_heshu_save_close,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// confirm then click
									((Button) panelView.findViewById(R.id.filter_current_sure)).performClick();
									// v is captured, so the tag is read when the dialog button is
									// pressed, not when the dialog is shown.
									ConfigSnapshot item = (ConfigSnapshot) v.getTag(R.id.tag_data_second);
									filterData.filterHeshuAXXDChoice = item.valueA;
									filterData.filterHeshuXBCXChoice = item.valueB;
									filterData.filterHeshuABXXChoice = item.valueC;
									filterData.filterHeshuAXCXChoice = item.valueD;
									filterData.filterHeshuXBXDChoice = item.valueE;
									filterData.filterHeshuXXCDChoice = item.valueF;
									filterData.filterHeshuABCXChoice = item.valueG;
									filterData.filterHeshuABXDChoice = item.valueH;
									filterData.filterHeshuAXCDChoice = item.valueI;
									filterData.filterHeshuXBCDChoice = item.valueJ;
									filterData.filterHeshuABCDChoice = item.valueK;
									filterData.filterHeshu2Choice = item.valueL;
									filterData.filterHeshu3Choice = item.valueM;

									// Each set is emptied and refilled in place, never reassigned,
									// so code holding filterData's collections keeps seeing the
									// current contents.
									filterData.filterHeshuAXXD.clear();
									filterData.filterHeshuAXXD.addAll(item.selectedKs);
									filterData.filterHeshuXBCX.clear();
									filterData.filterHeshuXBCX.addAll(item.selectedLs);
									filterData.filterHeshuABXX.clear();
									filterData.filterHeshuABXX.addAll(item.selectedMs);
									filterData.filterHeshuAXCX.clear();
									filterData.filterHeshuAXCX.addAll(item.selectedNs);
									filterData.filterHeshuXBXD.clear();
									filterData.filterHeshuXBXD.addAll(item.selectedOs);
									filterData.filterHeshuXXCD.clear();
									filterData.filterHeshuXXCD.addAll(item.selectedPs);
									filterData.filterHeshuABCX.clear();
									filterData.filterHeshuABCX.addAll(item.selectedQs);
									filterData.filterHeshuABXD.clear();
									filterData.filterHeshuABXD.addAll(item.selectedRs);
									filterData.filterHeshuAXCD.clear();
									filterData.filterHeshuAXCD.addAll(item.selectedSs);
									filterData.filterHeshuXBCD.clear();
									filterData.filterHeshuXBCD.addAll(item.selectedTs);
									filterData.filterHeshuABCD.clear();
									filterData.filterHeshuABCD.addAll(item.selectedUs);
									filterData.filterHeshu2.clear();
									filterData.filterHeshu2.addAll(item.selectedVs);
									filterData.filterHeshu3.clear();
									filterData.filterHeshu3.addAll(item.selectedWs);

									// hasFilterHeshu is true when at least one of the 13 sets is
									// non-empty. For example, all sets empty except filterHeshu2
									// with 2 numbers gives a sum of 2, so the flag is true.
									if (filterData.filterHeshuAXXD.size() + filterData.filterHeshuXBCX.size() + filterData.filterHeshuABXX.size()
											+ filterData.filterHeshuAXCX.size() + filterData.filterHeshuXBXD.size() + filterData.filterHeshuXXCD.size()
											+ filterData.filterHeshuABCX.size() + filterData.filterHeshuABXD.size() + filterData.filterHeshuAXCD.size()
											+ filterData.filterHeshuXBCD.size() + filterData.filterHeshuABCD.size() + filterData.filterHeshu2.size()
											+ filterData.filterHeshu3.size() > 0) {
										filterData.hasFilterHeshu = true;
									} else {
										filterData.hasFilterHeshu = false;
									}

									// dialog may be null when the panel is not shown in a
									// dialog. cancel() also runs any cancel listener before
									// dismissing.
									if (null != HeshuFilterPanel.this.dialog) {
										HeshuFilterPanel.this.dialog.cancel();
									}

									// Message 71 is queued only after filterData is fully written
									// and the dialog is cancelled, so its handler sees the new
									// values.
									handler.sendEmptyMessage(71);
								}
							}, R.string.str_suoshui_heshu_not_save_close, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ConfigSnapshot item = (ConfigSnapshot) v.getTag(R.id.tag_data_second);
									filterData.filterHeshuAXXDChoice = item.valueA;
									filterData.filterHeshuXBCXChoice = item.valueB;
									filterData.filterHeshuABXXChoice = item.valueC;
									filterData.filterHeshuAXCXChoice = item.valueD;
									filterData.filterHeshuXBXDChoice = item.valueE;
									filterData.filterHeshuXXCDChoice = item.valueF;
									filterData.filterHeshuABCXChoice = item.valueG;
									filterData.filterHeshuABXDChoice = item.valueH;
									filterData.filterHeshuAXCDChoice = item.valueI;
									filterData.filterHeshuXBCDChoice = item.valueJ;
									filterData.filterHeshuABCDChoice = item.valueK;
									filterData.filterHeshu2Choice = item.valueL;
									filterData.filterHeshu3Choice = item.valueM;

									filterData.filterHeshuAXXD.clear();
									filterData.filterHeshuAXXD.addAll(item.selectedKs);
									filterData.filterHeshuXBCX.clear();
									filterData.filterHeshuXBCX.addAll(item.selectedLs);
									filterData.filterHeshuABXX.clear();
									filterData.filterHeshuABXX.addAll(item.selectedMs);
									filterData.filterHeshuAXCX.clear();
									filterData.filterHeshuAXCX.addAll(item.selectedNs);
									filterData.filterHeshuXBXD.clear();
									filterData.filterHeshuXBXD.addAll(item.selectedOs);
									filterData.filterHeshuXXCD.clear();
									filterData.filterHeshuXXCD.addAll(item.selectedPs);
									filterData.filterHeshuABCX.clear();
									filterData.filterHeshuABCX.addAll(item.selectedQs);
									filterData.filterHeshuABXD.clear();
									filterData.filterHeshuABXD.addAll(item.selectedRs);
									filterData.filterHeshuAXCD.clear();
									filterData.filterHeshuAXCD.addAll(item.selectedSs);
									filterData.filterHeshuXBCD.clear();
									filterData.filterHeshuXBCD.addAll(item.selectedTs);
									filterData.filterHeshuABCD.clear();
									filterData.filterHeshuABCD.addAll(item.selectedUs);
									filterData.filterHeshu2.clear();
									filterData.filterHeshu2.addAll(item.selectedVs);
									filterData.filterHeshu3.clear();
									filterData.filterHeshu3.addAll(item.selectedWs);

									if (filterData.filterHeshuAXXD.size() + filterData.filterHeshuXBCX.size() + filterData.filterHeshuABXX.size()
											+ filterData.filterHeshuAXCX.size() + filterData.filterHeshuXBXD.size() + filterData.filterHeshuXXCD.size()
											+ filterData.filterHeshuABCX.size() + filterData.filterHeshuABXD.size() + filterData.filterHeshuAXCD.size()
											+ filterData.filterHeshuXBCD.size() + filterData.filterHeshuABCD.size() + filterData.filterHeshu2.size()
											+ filterData.filterHeshu3.size() > 0) {
										filterData.hasFilterHeshu = true;
									} else {
										filterData.hasFilterHeshu = false;
									}

									// Skipped when the panel has no dialog to close.
									if (null != HeshuFilterPanel.this.dialog) {
										HeshuFilterPanel.this.dialog.cancel();
									}

									handler.sendEmptyMessage(71);
								}
							});
					
					// Returns so the copy below does not run now. In this case filterData changes
					// only when one of the dialog buttons is pressed.
					return;
				}
			}
			// Reached when nothing is selected or hasChanged reports no change; the tagged item is
			// applied without asking.
			ConfigSnapshot item = (ConfigSnapshot) v.getTag(R.id.tag_data_second);
			filterData.filterHeshuAXXDChoice = item.valueA;
			filterData.filterHeshuXBCXChoice = item.valueB;
			filterData.filterHeshuABXXChoice = item.valueC;
			filterData.filterHeshuAXCXChoice = item.valueD;
			filterData.filterHeshuXBXDChoice = item.valueE;
			filterData.filterHeshuXXCDChoice = item.valueF;
			filterData.filterHeshuABCXChoice = item.valueG;
			filterData.filterHeshuABXDChoice = item.valueH;
			filterData.filterHeshuAXCDChoice = item.valueI;
			filterData.filterHeshuXBCDChoice = item.valueJ;
			filterData.filterHeshuABCDChoice = item.valueK;
			filterData.filterHeshu2Choice = item.valueL;
			filterData.filterHeshu3Choice = item.valueM;

			filterData.filterHeshuAXXD.clear();
			filterData.filterHeshuAXXD.addAll(item.selectedKs);
			filterData.filterHeshuXBCX.clear();
			filterData.filterHeshuXBCX.addAll(item.selectedLs);
			filterData.filterHeshuABXX.clear();
			filterData.filterHeshuABXX.addAll(item.selectedMs);
			filterData.filterHeshuAXCX.clear();
			filterData.filterHeshuAXCX.addAll(item.selectedNs);
			filterData.filterHeshuXBXD.clear();
			filterData.filterHeshuXBXD.addAll(item.selectedOs);
			filterData.filterHeshuXXCD.clear();
			filterData.filterHeshuXXCD.addAll(item.selectedPs);
			filterData.filterHeshuABCX.clear();
			filterData.filterHeshuABCX.addAll(item.selectedQs);
			filterData.filterHeshuABXD.clear();
			filterData.filterHeshuABXD.addAll(item.selectedRs);
			filterData.filterHeshuAXCD.clear();
			filterData.filterHeshuAXCD.addAll(item.selectedSs);
			filterData.filterHeshuXBCD.clear();
			filterData.filterHeshuXBCD.addAll(item.selectedTs);
			filterData.filterHeshuABCD.clear();
			filterData.filterHeshuABCD.addAll(item.selectedUs);
			filterData.filterHeshu2.clear();
			filterData.filterHeshu2.addAll(item.selectedVs);
			filterData.filterHeshu3.clear();
			filterData.filterHeshu3.addAll(item.selectedWs);

			if (filterData.filterHeshuAXXD.size() + filterData.filterHeshuXBCX.size() + filterData.filterHeshuABXX.size() + filterData.filterHeshuAXCX.size()
					+ filterData.filterHeshuXBXD.size() + filterData.filterHeshuXXCD.size() + filterData.filterHeshuABCX.size() + filterData.filterHeshuABXD.size()
					+ filterData.filterHeshuAXCD.size() + filterData.filterHeshuXBCD.size() + filterData.filterHeshuABCD.size() + filterData.filterHeshu2.size()
					+ filterData.filterHeshu3.size() > 0) {
				filterData.hasFilterHeshu = true;
			} else {
				filterData.hasFilterHeshu = false;
			}

			// Skipped when the panel has no dialog to close.
			if (null != dialog) {
				dialog.cancel();
			}

			// Queued after filterData is updated, as in the dialog paths.
			handler.sendEmptyMessage(71);
		}
	};

	/**
	 * Resets the grid, the option group, the tagged item and filterData's heshu state. Asks first
	 * only when the item holds numbers.
	 */
	private View.OnClickListener clearAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			ConfigSnapshot item = (ConfigSnapshot) v.getTag(R.id.tag_data_second);
			// True only when all 13 number sets of the tagged item are empty. The item's modes are
			// not checked, so a nonzero mode still takes this silent path and is reset to 0
			// without a prompt.
			if (!(item.selectedKs.size() + item.selectedLs.size() + item.selectedMs.size() + item.selectedNs.size() + item.selectedOs.size() + item.selectedPs.size() + item.selectedQs.size() + item.selectedRs.size()
					+ item.selectedSs.size() + item.selectedTs.size() + item.selectedUs.size() + item.selectedVs.size() + item.selectedWs.size() > 0)) {
				TextView num0 = (TextView) panelView.findViewById(R.id.num0);
				TextView num1 = (TextView) panelView.findViewById(R.id.num1);
				TextView num2 = (TextView) panelView.findViewById(R.id.num2);
				TextView num3 = (TextView) panelView.findViewById(R.id.num3);
				TextView num4 = (TextView) panelView.findViewById(R.id.num4);
				TextView num5 = (TextView) panelView.findViewById(R.id.num5);
				TextView num6 = (TextView) panelView.findViewById(R.id.num6);
				TextView num7 = (TextView) panelView.findViewById(R.id.num7);
				TextView num8 = (TextView) panelView.findViewById(R.id.num8);
				TextView num9 = (TextView) panelView.findViewById(R.id.num9);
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
				// Holds 37 views, indices 0 to 36. The loop bound of 36 inclusive must stay equal
				// to the array length minus one.
				TextView[] numbers = new TextView[] { num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, num10, num11,

				num12, num13, num14, num15, num16, num17, num18, num19, num20, num21, num22, num23,

				num24, num25, num26, num27, num28, num29, num30, num31, num32, num33, num34, num35,

				num36 };

				for (int i = 0; i <= 36; i++) {
					numbers[i].setSelected(false);
				}
				// The selected set is cleared together with the view states so the two stay in
				// step.
				selectedNumbers.clear();
				RadioGroup mLeftRightOption = (RadioGroup) panelView.findViewById(R.id.option_choice);
				// clearCheck runs first because performClick on a RadioButton that is already
				// checked leaves it checked and fires no check-change event. Unchecking first
				// makes the click below always move the group to left_option and run its listener.
				mLeftRightOption.clearCheck();
				mLeftRightOption.setTag(null);
				mLeftRightOption.findViewById(R.id.left_option).performClick();

				ConfigSnapshot item2 = (ConfigSnapshot) v.getTag(R.id.tag_data_second);
				// The tagged item is emptied before its sets are copied into filterData. Copying
				// first would restore the old numbers instead of clearing them.
				item2.selectedKs.clear();
				item2.selectedLs.clear();
				item2.selectedMs.clear();
				item2.selectedNs.clear();
				item2.selectedOs.clear();
				item2.selectedPs.clear();
				item2.selectedQs.clear();
				item2.selectedRs.clear();
				item2.selectedSs.clear();
				item2.selectedTs.clear();
				item2.selectedUs.clear();
				item2.selectedVs.clear();
				item2.selectedWs.clear();

				item2.valueA = 0;
				item2.valueB = 0;
				item2.valueC = 0;
				item2.valueD = 0;
				item2.valueE = 0;
				item2.valueF = 0;
				item2.valueG = 0;
				item2.valueH = 0;
				item2.valueI = 0;
				item2.valueJ = 0;
				item2.valueK = 0;
				item2.valueL = 0;
				item2.valueM = 0;
				
				// Modes are zeroed on both the item and filterData so the next apply does not
				// bring back an old mode.
				filterData.filterHeshuAXXDChoice = 0;
				filterData.filterHeshuXBCXChoice = 0;
				filterData.filterHeshuABXXChoice = 0;
				filterData.filterHeshuAXCXChoice = 0;
				filterData.filterHeshuXBXDChoice = 0;
				filterData.filterHeshuXXCDChoice = 0;
				filterData.filterHeshuABCXChoice = 0;
				filterData.filterHeshuABXDChoice = 0;
				filterData.filterHeshuAXCDChoice = 0;
				filterData.filterHeshuXBCDChoice = 0;
				filterData.filterHeshuABCDChoice = 0;
				filterData.filterHeshu2Choice = 0;
				filterData.filterHeshu3Choice = 0;

				filterData.filterHeshuAXXD.clear();
				filterData.filterHeshuAXXD.addAll(item2.selectedKs);
				filterData.filterHeshuXBCX.clear();
				filterData.filterHeshuXBCX.addAll(item2.selectedLs);
				filterData.filterHeshuABXX.clear();
				filterData.filterHeshuABXX.addAll(item2.selectedMs);
				filterData.filterHeshuAXCX.clear();
				filterData.filterHeshuAXCX.addAll(item2.selectedNs);
				filterData.filterHeshuXBXD.clear();
				filterData.filterHeshuXBXD.addAll(item2.selectedOs);
				filterData.filterHeshuXXCD.clear();
				filterData.filterHeshuXXCD.addAll(item2.selectedPs);
				filterData.filterHeshuABCX.clear();
				filterData.filterHeshuABCX.addAll(item2.selectedQs);
				filterData.filterHeshuABXD.clear();
				filterData.filterHeshuABXD.addAll(item2.selectedRs);
				filterData.filterHeshuAXCD.clear();
				filterData.filterHeshuAXCD.addAll(item2.selectedSs);
				filterData.filterHeshuXBCD.clear();
				filterData.filterHeshuXBCD.addAll(item2.selectedTs);
				filterData.filterHeshuABCD.clear();
				filterData.filterHeshuABCD.addAll(item2.selectedUs);
				filterData.filterHeshu2.clear();
				filterData.filterHeshu2.addAll(item2.selectedVs);
				filterData.filterHeshu3.clear();
				filterData.filterHeshu3.addAll(item2.selectedWs);

				// The sets were just filled from the emptied item, so the sum here is 0 and
				// hasFilterHeshu always ends up false on this path.
				if (filterData.filterHeshuAXXD.size() + filterData.filterHeshuXBCX.size() + filterData.filterHeshuABXX.size() + filterData.filterHeshuAXCX.size()
						+ filterData.filterHeshuXBXD.size() + filterData.filterHeshuXXCD.size() + filterData.filterHeshuABCX.size() + filterData.filterHeshuABXD.size()
						+ filterData.filterHeshuAXCD.size() + filterData.filterHeshuXBCD.size() + filterData.filterHeshuABCD.size() + filterData.filterHeshu2.size()
						+ filterData.filterHeshu3.size() > 0) {
					filterData.hasFilterHeshu = true;
				} else {
					filterData.hasFilterHeshu = false;
				}

				// Styles are refreshed after the data reset and before the re-click, so the
				// re-selection starts from the cleared state.
				refreshFilterStyles();
				// clear the selection first so that clicking the view again re-applies it
				View otherButtonView = selectedView;
				selectedView = null;
				// Assumes a view is selected when clear is pressed. With selectedView null for the
				// moment, clicking that view again runs its full selection handling instead of
				// being treated as a repeat.
				otherButtonView.performClick();

				ToastUtils.showToast(activity, R.string.str_suoshui_heshu_clear_success);
				// Sent last, after filterData, the views and the selection are all reset.
				handler.sendEmptyMessage(71);
				// Returns so the confirmation dialog below is not shown for an item that already
				// holds no numbers.
				return;
			}
			
			// The second button has a null listener, so it only closes the dialog and leaves every
			// value unchanged.
			DialogUtils.showDialog(activity, R.string.dialog_tips, R.string.str_suoshui_heshu_clear_all_tips,
					R.string.str_clear_all, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							TextView num0 = (TextView) panelView.findViewById(R.id.num0);
							TextView num1 = (TextView) panelView.findViewById(R.id.num1);
							TextView num2 = (TextView) panelView.findViewById(R.id.num2);
							TextView num3 = (TextView) panelView.findViewById(R.id.num3);
							TextView num4 = (TextView) panelView.findViewById(R.id.num4);
							TextView num5 = (TextView) panelView.findViewById(R.id.num5);
							TextView num6 = (TextView) panelView.findViewById(R.id.num6);
							TextView num7 = (TextView) panelView.findViewById(R.id.num7);
							TextView num8 = (TextView) panelView.findViewById(R.id.num8);
							TextView num9 = (TextView) panelView.findViewById(R.id.num9);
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
							// Same 37-entry grid as the direct path; the loop below must not
							// exceed index 36.
							TextView[] numbers = new TextView[] { num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, num10, num11,

							num12, num13, num14, num15, num16, num17, num18, num19, num20, num21, num22, num23,

							num24, num25, num26, num27, num28, num29, num30, num31, num32, num33, num34, num35,

							num36 };

							for (int i = 0; i <= 36; i++) {
								numbers[i].setSelected(false);
							}
							selectedNumbers.clear();
							RadioGroup mLeftRightOption = (RadioGroup) panelView.findViewById(R.id.option_choice);
							// Unchecks the group first for the same reason as the direct path: a
							// checked RadioButton ignores performClick, so the left_option click
							// would change nothing.
							mLeftRightOption.clearCheck();
							mLeftRightOption.setTag(null);
							mLeftRightOption.findViewById(R.id.left_option).performClick();

							// Reads the same tagged item as the outer listener, through the
							// captured v.
							ConfigSnapshot item2 = (ConfigSnapshot) v.getTag(R.id.tag_data_second);
							item2.selectedKs.clear();
							item2.selectedLs.clear();
							item2.selectedMs.clear();
							item2.selectedNs.clear();
							item2.selectedOs.clear();
							item2.selectedPs.clear();
							item2.selectedQs.clear();
							item2.selectedRs.clear();
							item2.selectedSs.clear();
							item2.selectedTs.clear();
							item2.selectedUs.clear();
							item2.selectedVs.clear();
							item2.selectedWs.clear();

							item2.valueA = 0;
							item2.valueB = 0;
							item2.valueC = 0;
							item2.valueD = 0;
							item2.valueE = 0;
							item2.valueF = 0;
							item2.valueG = 0;
							item2.valueH = 0;
							item2.valueI = 0;
							item2.valueJ = 0;
							item2.valueK = 0;
							item2.valueL = 0;
							item2.valueM = 0;
							
							filterData.filterHeshuAXXDChoice = 0;
							filterData.filterHeshuXBCXChoice = 0;
							filterData.filterHeshuABXXChoice = 0;
							filterData.filterHeshuAXCXChoice = 0;
							filterData.filterHeshuXBXDChoice = 0;
							filterData.filterHeshuXXCDChoice = 0;
							filterData.filterHeshuABCXChoice = 0;
							filterData.filterHeshuABXDChoice = 0;
							filterData.filterHeshuAXCDChoice = 0;
							filterData.filterHeshuXBCDChoice = 0;
							filterData.filterHeshuABCDChoice = 0;
							filterData.filterHeshu2Choice = 0;
							filterData.filterHeshu3Choice = 0;

							filterData.filterHeshuAXXD.clear();
							filterData.filterHeshuAXXD.addAll(item2.selectedKs);
							filterData.filterHeshuXBCX.clear();
							filterData.filterHeshuXBCX.addAll(item2.selectedLs);
							filterData.filterHeshuABXX.clear();
							filterData.filterHeshuABXX.addAll(item2.selectedMs);
							filterData.filterHeshuAXCX.clear();
							filterData.filterHeshuAXCX.addAll(item2.selectedNs);
							filterData.filterHeshuXBXD.clear();
							filterData.filterHeshuXBXD.addAll(item2.selectedOs);
							filterData.filterHeshuXXCD.clear();
							filterData.filterHeshuXXCD.addAll(item2.selectedPs);
							filterData.filterHeshuABCX.clear();
							filterData.filterHeshuABCX.addAll(item2.selectedQs);
							filterData.filterHeshuABXD.clear();
							filterData.filterHeshuABXD.addAll(item2.selectedRs);
							filterData.filterHeshuAXCD.clear();
							filterData.filterHeshuAXCD.addAll(item2.selectedSs);
							filterData.filterHeshuXBCD.clear();
							filterData.filterHeshuXBCD.addAll(item2.selectedTs);
							filterData.filterHeshuABCD.clear();
							filterData.filterHeshuABCD.addAll(item2.selectedUs);
							filterData.filterHeshu2.clear();
							filterData.filterHeshu2.addAll(item2.selectedVs);
							filterData.filterHeshu3.clear();
							filterData.filterHeshu3.addAll(item2.selectedWs);

							// The sum is always 0 here because the sets were filled from the
							// emptied item, so the flag ends up false.
							if (filterData.filterHeshuAXXD.size() + filterData.filterHeshuXBCX.size() + filterData.filterHeshuABXX.size() + filterData.filterHeshuAXCX.size()
									+ filterData.filterHeshuXBXD.size() + filterData.filterHeshuXXCD.size() + filterData.filterHeshuABCX.size() + filterData.filterHeshuABXD.size()
									+ filterData.filterHeshuAXCD.size() + filterData.filterHeshuXBCD.size() + filterData.filterHeshuABCD.size() + filterData.filterHeshu2.size()
									+ filterData.filterHeshu3.size() > 0) {
								filterData.hasFilterHeshu = true;
							} else {
								filterData.hasFilterHeshu = false;
							}

							refreshFilterStyles();
							// clear the selection first so that clicking the view again re-applies it
							View otherButtonView = selectedView;
							selectedView = null;
							// Same re-selection as the direct path; selectedView must be non-null
							// when the dialog button is pressed.
							otherButtonView.performClick();

							ToastUtils.showToast(activity, R.string.str_suoshui_heshu_clear_success);
							handler.sendEmptyMessage(71);
						}
					}, R.string.str_kaolvxia, null);
			

		}
	};

	private int currentTab;

	private int previousTab;

	private int numberCount;

	private int choiceMode2;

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
			ConfigSnapshot filterItem=(ConfigSnapshot) selectedFilterBtn.getTag(R.id.tag_data_second);
			if("axxd".equals(field)){
				oldChoice=filterItem.valueA;
				// A stored choice of 0 means none was saved, so the radio choice alone never
				// counts as a change then and only the numbers decide. After a clear, he2Choice is
				// 0 while the left option shows checked, and this rule keeps that state from
				// reading as unsaved.
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedKs;
			}
			if("xbcx".equals(field)){
				oldChoice=filterItem.valueB;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedLs;
			}
			if("abxx".equals(field)){
				oldChoice=filterItem.valueC;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedMs;
			}
			if("axcx".equals(field)){
				oldChoice=filterItem.valueD;
				if (oldChoice != 0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedNs;
			}
			if("xbxd".equals(field)){
				oldChoice=filterItem.valueE;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedOs;
			}
			if("xxcd".equals(field)){
				oldChoice=filterItem.valueF;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedPs;
			}
			if("abcx".equals(field)){
				oldChoice=filterItem.valueG;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedQs;
			}
			if("abxd".equals(field)){
				oldChoice=filterItem.valueH;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedRs;
			}
			if("axcd".equals(field)){
				oldChoice=filterItem.valueI;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedSs;
			}
			if("xbcd".equals(field)){
				oldChoice=filterItem.valueJ;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedTs;
			}	

			if("abcd".equals(field)){
				oldChoice=filterItem.valueK;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedUs;
			}
			if("he2".equals(field)){
				oldChoice=filterItem.valueL;
				if (oldChoice!=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedVs;
			}	
			if("he3".equals(field)){
				oldChoice=filterItem.valueM;
				if (oldChoice !=0 && oldChoice != newChoice) {
					return true;
				}
				oldNumbers=filterItem.selectedWs;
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
				Integer number = iterator.next();
				if (!oldNumbers.contains(number)) {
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
			
			ConfigSnapshot filterItem=(ConfigSnapshot) v.getTag(R.id.tag_data_second);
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
			filterItem.selectedVs.clear();
			filterItem.selectedVs.addAll(selectedNumbers);
			filterItem.valueL=choiceId;
			
			// heshuNumbers gets a copy of he2Numbers. It is filled after he2Numbers, so both hold
			// the same picks.
			filterData.filterHeshu2Choice=choiceId;
			filterData.filterHeshu2.clear();
			filterData.filterHeshu2.addAll(filterItem.selectedVs);
			
			// The filter is on only while at least one number is chosen. A saved choice with no
			// numbers leaves it off.
			if(filterData.filterHeshu2.size()>0){
				filterData.hasFilterHeshu=true;
			}else{
				filterData.hasFilterHeshu=false;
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
			if(filterData.filterHeshu2.size()>0){
				DialogUtils.showConfirmDialog(activity, R.string.dialog_tips,
						R.string.str_suoshui_heshu_clear_all_tips, R.string.sure,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// v is final so the callback can read its FilterItem at the moment the
						// user confirms, not when the dialog opens.
						ConfigSnapshot filterItem=(ConfigSnapshot) v.getTag(R.id.tag_data_second);
						filterItem.selectedVs.clear();
						filterItem.valueL=0;
						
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
						filterData.filterHeshu2Choice=filterItem.valueL;
						filterData.filterHeshu2.clear();
						filterData.filterHeshu2.addAll(filterItem.selectedVs);
						if(filterData.filterHeshu2.size()>0){
							filterData.hasFilterHeshu=true;
						}else{
							filterData.hasFilterHeshu=false;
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
				ConfigSnapshot filterItem=(ConfigSnapshot) v.getTag(R.id.tag_data_second);
				filterItem.selectedVs.clear();//所选的号码
				filterItem.valueL=0;
				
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
				
				filterData.filterHeshu2Choice=filterItem.valueL;
				filterData.filterHeshu2.clear();
				filterData.filterHeshu2.addAll(filterItem.selectedVs);
				if(filterData.filterHeshu2.size()>0){
					filterData.hasFilterHeshu=true;
				}else{
					filterData.hasFilterHeshu=false;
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
			View filterView = filterViews.get(i);
			String field = (String) filterView.getTag(R.id.tag_data_first);
			ConfigSnapshot filterItem=(ConfigSnapshot) filterView.getTag(R.id.tag_data_second);
			// A field tag matching none of these names leaves that button's style unchanged.
			if("axxd".equals(field)){
				if (filterItem.selectedKs.size() > 0) {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.main_base_v7));
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("xbcx".equals(field)){
				if (filterItem.selectedLs.size() > 0) {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.main_base_v7));
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}	
			if("abxx".equals(field)){
				if (filterItem.selectedMs.size() > 0) {
				    ((TextView) filterView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("axcx".equals(field)){
				if (filterItem.selectedNs.size() > 0) {
				    ((TextView) filterView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("xbxd".equals(field)){
				if (filterItem.selectedOs.size() > 0) {
				    ((TextView) filterView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("xxcd".equals(field)){
				if (filterItem.selectedPs.size() > 0) {
				    ((TextView) filterView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}

			if("abcx".equals(field)){
				if (filterItem.selectedQs.size() > 0) {
				    ((TextView) filterView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("abxd".equals(field)){
				if (filterItem.selectedRs.size() > 0) {
				    ((TextView) filterView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("axcd".equals(field)){
				if (filterItem.selectedSs.size() > 0) {
				    ((TextView) filterView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("xbcd".equals(field)){
				if (filterItem.selectedTs.size() > 0) {
				    ((TextView) filterView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}	
			if("abcd".equals(field)){
				if (filterItem.selectedUs.size() > 0) {
				    ((TextView) filterView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("he2".equals(field)){
				if (filterItem.selectedVs.size() > 0) {
				    ((TextView) filterView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
			if("he3".equals(field)){
				if (filterItem.selectedWs.size() > 0) {
				    ((TextView) filterView).setTextColor(activity.getResources().getColor(R.color.main_base_v7));
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal_saved);
				} else {
					filterView.setBackgroundResource(R.drawable.item_shaixuanwang_normal);
					((TextView) filterView).setTextColor(activity.getResources()
									.getColor(R.color.text_color_level_3));
				}
			}
	}
 }

    /**
     * 字体颜色二级
     */
    private int level2TextColor;

    /**
     * Resolved colour from R.color.text_color_desc, refreshed on every show.
     */
    private int descTextColor;

    /**
     * Resolved colour from R.color.text_color_reverse, refreshed on every show.
     */
    private int reverseTextColor;

    /**
     * 按钮颜色
     */
    private int menuButtonBgColor;

    /**
     * 显示过滤对话框
     */
    public void showFilterDialog(Activity activity, HashSet<Integer> selectedNumbers, SuoshuiStrategy filterData, Handler handler) {
        // filterData must be non-null because filterData.type is read below. selectedNumbers is
        // kept as given only in the row modes. In the number-grid mode it is replaced by a copy of
        // the item's values.
        this.activity = activity;
        this.selectedNumbers = selectedNumbers;
        this.filterData = filterData;
        this.handler = handler;
        level1TextColor = activity.getResources().getColor(R.color.text_color_level_1);
        level2TextColor = activity.getResources().getColor(R.color.text_color_level_2);
        mainBaseColor = activity.getResources().getColor(R.color.main_base_v7);
        descTextColor = activity.getResources().getColor(R.color.text_color_desc);
        reverseTextColor = activity.getResources().getColor(R.color.text_color_reverse);
        whiteColor = activity.getResources().getColor(R.color.suoshui_white_color);
        menuButtonBgColor = activity.getResources().getColor(R.color.suoshui_button_menu_sec_bg);
        // This is a fresh dialog in a local that hides the field of the same name. The field is
        // switched to it only at the end, after the old one is cancelled.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();

        // Reads the field through HeshuFilterPanel.this, not the parameter. After the grid
        // branches reassign the field to a clone, toggles edit that clone and leave the caller's
        // set and data.selectedVs unchanged.
        View.OnClickListener numberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds only because this listener is attached to the 37 number TextViews
                // and nothing else.
                TextView view = (TextView) v;
                // The Integer tag is set for all 37 views before this listener is attached, so the
                // unboxing here never meets a missing tag.
                int num = ((Integer) v.getTag()).intValue();
                if (HeshuFilterPanel.this.selectedNumbers.contains(num)) {
                    // HashSet has no remove(int), so num is boxed and the value is removed, not an
                    // index. Removing 5 drops the number 5.
                    HeshuFilterPanel.this.selectedNumbers.remove(num);
                    view.setSelected(false);
                } else {
                    // The set and the view's selected state change together, so the highlight
                    // always matches membership.
                    HeshuFilterPanel.this.selectedNumbers.add(num);
                    view.setSelected(true);
                }
            }
        };

        // The container is passed only so the layout params resolve. With attachToRoot false the
        // view stays detached until it becomes the dialog window's content further down.
        panelView = LayoutInflater.from(activity).inflate(R.layout.suoshui_dlg_filter_heshu, (ViewGroup) activity.findViewById(R.id.container), false);
        // Cleared so nothing from an earlier dialog carries over.
        selectedView = null;
        // Index equals the number shown, from 0 to 36. The loops below rely on that, and the tag
        // loop also assigns each view its own index as its value.
        TextView[] numberViews = {(TextView) panelView.findViewById(R.id.num0), (TextView) panelView.findViewById(R.id.num1),
                (TextView) panelView.findViewById(R.id.num2), (TextView) panelView.findViewById(R.id.num3),
                (TextView) panelView.findViewById(R.id.num4), (TextView) panelView.findViewById(R.id.num5),
                (TextView) panelView.findViewById(R.id.num6), (TextView) panelView.findViewById(R.id.num7),
                (TextView) panelView.findViewById(R.id.num8), (TextView) panelView.findViewById(R.id.num9),

                (TextView) panelView.findViewById(R.id.num10), (TextView) panelView.findViewById(R.id.num11),
                (TextView) panelView.findViewById(R.id.num12), (TextView) panelView.findViewById(R.id.num13),
                (TextView) panelView.findViewById(R.id.num14), (TextView) panelView.findViewById(R.id.num15),
                (TextView) panelView.findViewById(R.id.num16), (TextView) panelView.findViewById(R.id.num17),
                (TextView) panelView.findViewById(R.id.num18), (TextView) panelView.findViewById(R.id.num19),

                (TextView) panelView.findViewById(R.id.num20), (TextView) panelView.findViewById(R.id.num21),
                (TextView) panelView.findViewById(R.id.num22), (TextView) panelView.findViewById(R.id.num23),
                (TextView) panelView.findViewById(R.id.num24), (TextView) panelView.findViewById(R.id.num25),
                (TextView) panelView.findViewById(R.id.num26), (TextView) panelView.findViewById(R.id.num27),
                (TextView) panelView.findViewById(R.id.num28), (TextView) panelView.findViewById(R.id.num29),

                (TextView) panelView.findViewById(R.id.num30), (TextView) panelView.findViewById(R.id.num31),
                (TextView) panelView.findViewById(R.id.num32), (TextView) panelView.findViewById(R.id.num33),
                (TextView) panelView.findViewById(R.id.num34), (TextView) panelView.findViewById(R.id.num35),
                (TextView) panelView.findViewById(R.id.num36)};

        // One item is built per show and shared as tag_data_second by every option view and both
        // bottom buttons, so all of them see the same state.
        SuoshuiStrategy.ConfigSnapshot data = new SuoshuiStrategy.ConfigSnapshot(filterData);
        final View dingRow4 = panelView.findViewById(R.id.type_ding_4);
        final View dingRow3A = panelView.findViewById(R.id.type_ding_3_A);
        final View dingRow3B = panelView.findViewById(R.id.type_ding_3_B);
        final View dingRow3C = panelView.findViewById(R.id.type_ding_3_C);
        final View dingRow3D = panelView.findViewById(R.id.type_ding_3_D);

        final View xianRow = panelView.findViewById(R.id.type_xian_4);
        final View heRow = panelView.findViewById(R.id.type_he_4);
        // All rows start hidden. At most one is made visible below, chosen by type and
        // subtype1/subtype2. An unknown type leaves them all hidden.
        dingRow4.setVisibility(View.GONE);
        dingRow3A.setVisibility(View.GONE);
        dingRow3B.setVisibility(View.GONE);
        dingRow3C.setVisibility(View.GONE);
        dingRow3D.setVisibility(View.GONE);

        xianRow.setVisibility(View.GONE);
        heRow.setVisibility(View.GONE);

        // filter TextView 确认 清除
        Button filter_current_sure = (Button) panelView.findViewById(R.id.filter_current_sure);
        Button filter_current_clear = (Button) panelView.findViewById(R.id.filter_current_clear);
        // These two buttons keep saveCurrentListener and clearCurrentListener in every mode. Only btnSure and
        // btnClear are rebound for the number grid.
        filter_current_sure.setOnClickListener(saveCurrentListener);
        filter_current_clear.setOnClickListener(clearCurrentListener);

        Button btnSure = (Button) panelView.findViewById(R.id.btn_sure);
        Button btnClear = (Button) panelView.findViewById(R.id.btn_clear);
        // The same item goes on both buttons, whichever listeners they end up with.
        btnSure.setTag(R.id.tag_data_second, data);

        btnClear.setTag(R.id.tag_data_second, data);
        // These are the defaults for the row modes. The grid branches overwrite them with
        // saveListener and clearListener.
        btnSure.setOnClickListener(confirmClickListener);
        btnClear.setOnClickListener(clearAllClickListener);
        filterViews = new ArrayList<View>();

        // Calling equals on the literal means a null type matches no branch instead of throwing.
        // The four type checks are separate ifs, but one string matches at most one.
        if ("DING".equals(filterData.type)) {
            // A subtype1 above 3 gives the four-position row with 13 options. Exactly 3 gives a
            // three-position row picked by subtype2. Anything lower, including 0 or a negative,
            // gives the number grid.
            if (filterData.subtype1 > 3) {// 定位四
                dingRow4.setVisibility(View.VISIBLE);
                View c0 = dingRow4.findViewById(R.id.he_filter_axxd);
                View c1 = dingRow4.findViewById(R.id.he_filter_xbcx);
                View c2 = dingRow4.findViewById(R.id.he_filter_abxx);
                View c3 = dingRow4.findViewById(R.id.he_filter_axcx);
                View c4 = dingRow4.findViewById(R.id.he_filter_xbxd);
                View c5 = dingRow4.findViewById(R.id.he_filter_xxcd);
                View c6 = dingRow4.findViewById(R.id.he_filter_abcx);
                View c7 = dingRow4.findViewById(R.id.he_filter_abxd);
                View c8 = dingRow4.findViewById(R.id.he_filter_axcd);
                View c9 = dingRow4.findViewById(R.id.he_filter_xbcd);
                View c10 = dingRow4.findViewById(R.id.he_filter_abcd);
                View c11 = dingRow4.findViewById(R.id.he_filter_he_2);
                View c12 = dingRow4.findViewById(R.id.he_filter_he_3);
                filterViews.add(c0);
                filterViews.add(c1);
                filterViews.add(c2);
                filterViews.add(c3);
                filterViews.add(c4);
                filterViews.add(c5);
                filterViews.add(c6);
                filterViews.add(c7);
                filterViews.add(c8);
                filterViews.add(c9);
                filterViews.add(c10);
                filterViews.add(c11);
                filterViews.add(c12);
                int length = filterViews.size();

                // This tags the views as a group. It must run after all of them are added to
                // filterViews, or the late ones miss their panelView tag.
                for (int j = 0; j < length; j++) {
                    filterViews.get(j).setTag(panelView);
                }

                // Each code string is always paired with the same listener across every row, for
                // example "xxcd" with xxcdClickListener and "abcd" with abcdClickListener. Keep the
                // code and the listener in step when editing.
                c0.setTag(R.id.tag_data_first, "axxd");
                c1.setTag(R.id.tag_data_first, "xbcx");
                c2.setTag(R.id.tag_data_first, "abxx");
                c3.setTag(R.id.tag_data_first, "axcx");
                c4.setTag(R.id.tag_data_first, "xbxd");
                c5.setTag(R.id.tag_data_first, "xxcd");
                c6.setTag(R.id.tag_data_first, "abcx");
                c7.setTag(R.id.tag_data_first, "abxd");
                c8.setTag(R.id.tag_data_first, "axcd");
                c9.setTag(R.id.tag_data_first, "xbcd");
                c10.setTag(R.id.tag_data_first, "abcd");
                c11.setTag(R.id.tag_data_first, "he2");
                c12.setTag(R.id.tag_data_first, "he3");

                c0.setTag(R.id.tag_data_second, data);
                c1.setTag(R.id.tag_data_second, data);
                c2.setTag(R.id.tag_data_second, data);
                c3.setTag(R.id.tag_data_second, data);
                c4.setTag(R.id.tag_data_second, data);
                c5.setTag(R.id.tag_data_second, data);
                c6.setTag(R.id.tag_data_second, data);
                c7.setTag(R.id.tag_data_second, data);
                c8.setTag(R.id.tag_data_second, data);
                c9.setTag(R.id.tag_data_second, data);
                c10.setTag(R.id.tag_data_second, data);
                c11.setTag(R.id.tag_data_second, data);
                c12.setTag(R.id.tag_data_second, data);
                // The listeners are attached only after both tags are set, so any handler,
                // including the one fired by performClick below, runs with them in place.
                c0.setOnClickListener(axxdClickListener);
                c1.setOnClickListener(xbcxClickListener);
                c2.setOnClickListener(abxxClickListener);
                c3.setOnClickListener(axcxClickListener);
                c4.setOnClickListener(xbxdClickListener);
                c5.setOnClickListener(xxcdClickListener);
                c6.setOnClickListener(abcxClickListener);
                c7.setOnClickListener(abxdClickListener);
                c8.setOnClickListener(axcdClickListener);
                c9.setOnClickListener(xbcdClickListener);
                c10.setOnClickListener(abcdClickListener);
                c11.setOnClickListener(he2ClickListener);
                c12.setOnClickListener(he3ClickListener);
                // Opens the dialog with the first option already chosen. It has to come after the
                // listener is set, or the click does nothing.
                c0.performClick();
            } else if (filterData.subtype1 > 2) {// 定位3
                // Only subtype2 values 14, 13, 11 and 7 show a row. Any other value leaves every
                // row hidden, clicks no option, and leaves Sure/Clear on the confirm and clear-all
                // listeners.
                if (filterData.subtype2 == 14) {//ABCX
                    dingRow3D.setVisibility(View.VISIBLE);
                    View dingRow3B_c1 = dingRow3D.findViewById(R.id.he_filter_xbcx);
                    View dingRow3B_c2 = dingRow3D.findViewById(R.id.he_filter_abxx);
                    View dingRow3B_c3 = dingRow3D.findViewById(R.id.he_filter_axcx);
                    // he_filter_var is one view per three-position row. Its label and code are set
                    // per variant; here it stands for abcx.
                    View dingRow3B_c4 = dingRow3D.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3D.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c4);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }
                    dingRow3B_c1.setTag(R.id.tag_data_first, "xbcx");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "abxx");
                    dingRow3B_c3.setTag(R.id.tag_data_first, "axcx");

                    ((TextView) dingRow3B_c4).setText(activity.getString(R.string.str_he_ABCX));
                    dingRow3B_c4.setTag(R.id.tag_data_first, "abcx");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");


                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c4.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);

                    dingRow3B_c1.setOnClickListener(xbcxClickListener);
                    dingRow3B_c2.setOnClickListener(abxxClickListener);
                    dingRow3B_c3.setOnClickListener(axcxClickListener);
                    dingRow3B_c4.setOnClickListener(abcxClickListener);
                    dingRow3B_c5.setOnClickListener(he2ClickListener);
                    // This variant has no axxd option, so the xbcx view is the one pre-clicked.
                    dingRow3B_c1.performClick();
                }
                if (filterData.subtype2 == 13) {//ABXD
                    dingRow3C.setVisibility(View.VISIBLE);
                    View dingRow3B_c0 = dingRow3C.findViewById(R.id.he_filter_axxd);
                    View dingRow3B_c1 = dingRow3C.findViewById(R.id.he_filter_abxx);
                    View dingRow3B_c2 = dingRow3C.findViewById(R.id.he_filter_xbxd);
                    // he_filter_var here is relabelled and coded as abxd.
                    View dingRow3B_c3 = dingRow3C.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3C.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c0);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }

                    dingRow3B_c0.setTag(R.id.tag_data_first, "axxd");
                    dingRow3B_c1.setTag(R.id.tag_data_first, "abxx");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "xbxd");

                    ((TextView) dingRow3B_c3).setText(activity.getString(R.string.str_he_ABXD));
                    dingRow3B_c3.setTag(R.id.tag_data_first, "abxd");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c0.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);

                    dingRow3B_c0.setOnClickListener(axxdClickListener);
                    dingRow3B_c1.setOnClickListener(abxxClickListener);
                    dingRow3B_c2.setOnClickListener(xbxdClickListener);
                    dingRow3B_c3.setOnClickListener(abxdClickListener);
                    dingRow3B_c5.setOnClickListener(he2ClickListener);
                    // Pre-clicking must follow the listener assignment above.
                    dingRow3B_c0.performClick();

                }

                if (filterData.subtype2 == 11) {//AXCD
                    dingRow3B.setVisibility(View.VISIBLE);
                    View dingRow3B_c0 = dingRow3B.findViewById(R.id.he_filter_axxd);
                    View dingRow3B_c1 = dingRow3B.findViewById(R.id.he_filter_axcx);
                    View dingRow3B_c2 = dingRow3B.findViewById(R.id.he_filter_xxcd);
                    // he_filter_var here is relabelled and coded as axcd.
                    View dingRow3B_c3 = dingRow3B.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3B.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c0);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }

                    dingRow3B_c0.setTag(R.id.tag_data_first, "axxd");
                    dingRow3B_c1.setTag(R.id.tag_data_first, "axcx");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "xxcd");

                    ((TextView) dingRow3B_c3).setText(activity.getString(R.string.str_he_AXCD));
                    dingRow3B_c3.setTag(R.id.tag_data_first, "axcd");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c0.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);

                    dingRow3B_c0.setOnClickListener(axxdClickListener);
                    dingRow3B_c1.setOnClickListener(axcxClickListener);
                    dingRow3B_c2.setOnClickListener(xxcdClickListener);
                    dingRow3B_c3.setOnClickListener(axcdClickListener);
                    dingRow3B_c5.setOnClickListener(he2ClickListener);
                    dingRow3B_c0.performClick();

                }

                if (filterData.subtype2 == 7) {// XBCD
                    dingRow3A.setVisibility(View.VISIBLE);
                    View dingRow3B_c0 = dingRow3A.findViewById(R.id.he_filter_xbcx);
                    View dingRow3B_c1 = dingRow3A.findViewById(R.id.he_filter_xbxd);
                    View dingRow3B_c2 = dingRow3A.findViewById(R.id.he_filter_xxcd);
                    // he_filter_var here is relabelled and coded as xbcd.
                    View dingRow3B_c3 = dingRow3A.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3A.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c0);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }

                    dingRow3B_c0.setTag(R.id.tag_data_first, "xbcx");
                    dingRow3B_c1.setTag(R.id.tag_data_first, "xbxd");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "xxcd");

                    ((TextView) dingRow3B_c3).setText(activity.getString(R.string.str_he_XBCD));
                    dingRow3B_c3.setTag(R.id.tag_data_first, "xbcd");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c0.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);
                    dingRow3B_c0.setOnClickListener(xbcxClickListener);
                    dingRow3B_c1.setOnClickListener(xbxdClickListener);
                    dingRow3B_c2.setOnClickListener(xxcdClickListener);
                    dingRow3B_c3.setOnClickListener(xbcdClickListener);
                    dingRow3B_c5.setOnClickListener(he2ClickListener);
                    dingRow3B_c0.performClick();
                }

            } else {
                // 定位二
                View subTypeOperView = panelView.findViewById(R.id.subTypeOper);
                // The option row strip is hidden in grid mode. Only the numbers and the left/right
                // choice remain.
                subTypeOperView.setVisibility(View.GONE);

                // The copy decouples the grid from data.selectedVs. Toggles edit the copy until
                // something else copies them back. A null selectedVs would throw here.
                this.selectedNumbers = (HashSet<Integer>) data.selectedVs.clone();
                int i = 0;
                // The bound is inclusive, so 19 buttons (0 to 18) are shown. Each one's selected
                // state is set from the copy.
                for (i = 0; i <= 18; i++) {
                    //可选择
                    numberViews[i].setVisibility(View.VISIBLE);
                    numberViews[i].setSelected(this.selectedNumbers.contains(i));
                }
                // INVISIBLE rather than GONE keeps the hidden 19 to 36 cells in the layout, so the
                // grid does not reflow.
                for (i = 19; i <= 36; i++) {
                    numberViews[i].setVisibility(View.INVISIBLE);
                }
                // A valueL of 1 checks left, 2 checks right, and every other value, including 0,
                // falls back to left.
                int value = data.valueL;
                RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                if (value == 1) {
                    group.check(R.id.left_option);
                    // The group's tag holds the checked RadioButton view itself, matching what was
                    // just checked.
                    group.setTag(panelView.findViewById(R.id.left_option));
                } else if (value == 2) {
                    group.check(R.id.right_option);
                    group.setTag(panelView.findViewById(R.id.right_option));
                } else {
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));

                }
                // Grid mode replaces the confirm and clear-all listeners set earlier, so the order
                // of these assignments matters.
                btnSure.setOnClickListener(saveListener);
                btnClear.setOnClickListener(clearListener);
            }
        }

        // For XIAN there are no single-position options, only he2, he3 and, with four positions,
        // the he_4 view.
        if ("XIAN".equals(filterData.type)) {
            if (filterData.subtype1 > 3) {
                xianRow.setVisibility(View.VISIBLE);
                View c11 = xianRow.findViewById(R.id.he_filter_he_2);
                View c12 = xianRow.findViewById(R.id.he_filter_he_3);
                View c13 = xianRow.findViewById(R.id.he_filter_he_4);

                filterViews.add(c11);
                filterViews.add(c12);
                filterViews.add(c13);
                int length = filterViews.size();

                for (int j = 0; j < length; j++) {
                    filterViews.get(j).setTag(panelView);
                }

                c11.setTag(R.id.tag_data_first, "he2");
                c12.setTag(R.id.tag_data_first, "he3");
                // The he_4 view carries the "abcd" code and the abcd listener, the same pairing
                // used by the abcd option in other rows.
                c13.setTag(R.id.tag_data_first, "abcd");


                c11.setTag(R.id.tag_data_second, data);
                c12.setTag(R.id.tag_data_second, data);
                c13.setTag(R.id.tag_data_second, data);
                c11.setOnClickListener(he2ClickListener);
                c12.setOnClickListener(he3ClickListener);
                c13.setOnClickListener(abcdClickListener);
                // The first sum option is pre-clicked so one option is always chosen on open.
                c11.performClick();
            } else if (filterData.subtype1 > 2) {
                xianRow.setVisibility(View.VISIBLE);
                View c11 = xianRow.findViewById(R.id.he_filter_he_2);
                View c12 = xianRow.findViewById(R.id.he_filter_he_3);
                View c13 = xianRow.findViewById(R.id.he_filter_he_4);

                filterViews.add(c11);
                filterViews.add(c12);
                // In three-position mode he_4 is hidden and left out of filterViews, so it gets no
                // tags or listener.
                c13.setVisibility(View.GONE);
                int length = filterViews.size();

                for (int j = 0; j < length; j++) {
                    filterViews.get(j).setTag(panelView);
                }
                c11.setTag(R.id.tag_data_first, "he2");
                c12.setTag(R.id.tag_data_first, "he3");

                c11.setTag(R.id.tag_data_second, data);
                c12.setTag(R.id.tag_data_second, data);

                c11.setOnClickListener(he2ClickListener);
                c12.setOnClickListener(he3ClickListener);
                c11.performClick();
            } else {
                View subTypeOperView = panelView.findViewById(R.id.subTypeOper);
                subTypeOperView.setVisibility(View.GONE);
                // Same grid setup as the DING two-position branch. The copy keeps data.selectedVs
                // untouched while numbers are toggled.
                this.selectedNumbers = (HashSet<Integer>) data.selectedVs.clone();
                int i = 0;
                for (i = 0; i <= 18; i++) {
                    //可选择
                    numberViews[i].setVisibility(View.VISIBLE);
                    numberViews[i].setSelected(this.selectedNumbers.contains(i));
                }
                for (i = 19; i <= 36; i++) {
                    numberViews[i].setVisibility(View.INVISIBLE);
                }
                // An unknown valueL falls back to the left option.
                int value = data.valueL;
                RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                if (value == 1) {
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));
                } else if (value == 2) {
                    group.check(R.id.right_option);
                    group.setTag(panelView.findViewById(R.id.right_option));
                } else {
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));
                }
                // This overrides the row-mode listeners set on btnSure and btnClear earlier.
                btnSure.setOnClickListener(saveListener);
                btnClear.setOnClickListener(clearListener);
            }
        }

        // DAO builds exactly the same views, codes and listeners as DING, so a change to one
        // branch needs the same change in the other.
        if ("DAO".equals(filterData.type)) {
            if (filterData.subtype1 > 3) {
                dingRow4.setVisibility(View.VISIBLE);
                View c0 = dingRow4.findViewById(R.id.he_filter_axxd);
                View c1 = dingRow4.findViewById(R.id.he_filter_xbcx);
                View c2 = dingRow4.findViewById(R.id.he_filter_abxx);
                View c3 = dingRow4.findViewById(R.id.he_filter_axcx);
                View c4 = dingRow4.findViewById(R.id.he_filter_xbxd);
                View c5 = dingRow4.findViewById(R.id.he_filter_xxcd);
                View c6 = dingRow4.findViewById(R.id.he_filter_abcx);
                View c7 = dingRow4.findViewById(R.id.he_filter_abxd);
                View c8 = dingRow4.findViewById(R.id.he_filter_axcd);
                View c9 = dingRow4.findViewById(R.id.he_filter_xbcd);
                View c10 = dingRow4.findViewById(R.id.he_filter_abcd);
                View c11 = dingRow4.findViewById(R.id.he_filter_he_2);
                View c12 = dingRow4.findViewById(R.id.he_filter_he_3);
                filterViews.add(c0);
                filterViews.add(c1);
                filterViews.add(c2);
                filterViews.add(c3);
                filterViews.add(c4);
                filterViews.add(c5);
                filterViews.add(c6);
                filterViews.add(c7);
                filterViews.add(c8);
                filterViews.add(c9);
                filterViews.add(c10);
                filterViews.add(c11);
                filterViews.add(c12);
                int length = filterViews.size();

                for (int j = 0; j < length; j++) {
                    filterViews.get(j).setTag(panelView);
                }

                c0.setTag(R.id.tag_data_first, "axxd");
                c1.setTag(R.id.tag_data_first, "xbcx");
                c2.setTag(R.id.tag_data_first, "abxx");
                c3.setTag(R.id.tag_data_first, "axcx");
                c4.setTag(R.id.tag_data_first, "xbxd");
                c5.setTag(R.id.tag_data_first, "xxcd");
                c6.setTag(R.id.tag_data_first, "abcx");
                c7.setTag(R.id.tag_data_first, "abxd");
                c8.setTag(R.id.tag_data_first, "axcd");
                c9.setTag(R.id.tag_data_first, "xbcd");
                c10.setTag(R.id.tag_data_first, "abcd");
                c11.setTag(R.id.tag_data_first, "he2");
                c12.setTag(R.id.tag_data_first, "he3");

                c0.setTag(R.id.tag_data_second, data);
                c1.setTag(R.id.tag_data_second, data);
                c2.setTag(R.id.tag_data_second, data);
                c3.setTag(R.id.tag_data_second, data);
                c4.setTag(R.id.tag_data_second, data);
                c5.setTag(R.id.tag_data_second, data);
                c6.setTag(R.id.tag_data_second, data);
                c7.setTag(R.id.tag_data_second, data);
                c8.setTag(R.id.tag_data_second, data);
                c9.setTag(R.id.tag_data_second, data);
                c10.setTag(R.id.tag_data_second, data);
                c11.setTag(R.id.tag_data_second, data);
                c12.setTag(R.id.tag_data_second, data);

                c0.setOnClickListener(axxdClickListener);
                c1.setOnClickListener(xbcxClickListener);
                c2.setOnClickListener(abxxClickListener);
                c3.setOnClickListener(axcxClickListener);
                c4.setOnClickListener(xbxdClickListener);
                c5.setOnClickListener(xxcdClickListener);
                c6.setOnClickListener(abcxClickListener);
                c7.setOnClickListener(abxdClickListener);
                c8.setOnClickListener(axcdClickListener);
                c9.setOnClickListener(xbcdClickListener);
                c10.setOnClickListener(abcdClickListener);
                c11.setOnClickListener(he2ClickListener);
                c12.setOnClickListener(he3ClickListener);
                // The first option is pre-clicked after its listener is attached.
                c0.performClick();
            } else if (filterData.subtype1 > 2) {
                // As with DING, only subtype2 values 14, 13, 11 and 7 show a row.
                if (filterData.subtype2 == 14) {//ABCX
                    dingRow3D.setVisibility(View.VISIBLE);
                    View dingRow3B_c1 = dingRow3D.findViewById(R.id.he_filter_xbcx);
                    View dingRow3B_c2 = dingRow3D.findViewById(R.id.he_filter_abxx);
                    View dingRow3B_c3 = dingRow3D.findViewById(R.id.he_filter_axcx);
                    View dingRow3B_c4 = dingRow3D.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3D.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c4);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }
                    dingRow3B_c1.setTag(R.id.tag_data_first, "xbcx");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "abxx");
                    dingRow3B_c3.setTag(R.id.tag_data_first, "axcx");

                    ((TextView) dingRow3B_c4).setText(activity.getString(R.string.str_he_ABCX));
                    dingRow3B_c4.setTag(R.id.tag_data_first, "abcx");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c4.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setOnClickListener(xbcxClickListener);
                    dingRow3B_c2.setOnClickListener(abxxClickListener);
                    dingRow3B_c3.setOnClickListener(axcxClickListener);
                    dingRow3B_c4.setOnClickListener(abcxClickListener);
                    dingRow3B_c5.setOnClickListener(he2ClickListener);
                    // This variant has no axxd option, so xbcx is pre-clicked.
                    dingRow3B_c1.performClick();
                }

                if (filterData.subtype2 == 13) {//ABXD
                    dingRow3C.setVisibility(View.VISIBLE);
                    View dingRow3B_c0 = dingRow3C.findViewById(R.id.he_filter_axxd);
                    View dingRow3B_c1 = dingRow3C.findViewById(R.id.he_filter_abxx);
                    View dingRow3B_c2 = dingRow3C.findViewById(R.id.he_filter_xbxd);
                    View dingRow3B_c3 = dingRow3C.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3C.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c0);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }

                    dingRow3B_c0.setTag(R.id.tag_data_first, "axxd");
                    dingRow3B_c1.setTag(R.id.tag_data_first, "abxx");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "xbxd");

                    ((TextView) dingRow3B_c3).setText(activity.getString(R.string.str_he_ABXD));
                    dingRow3B_c3.setTag(R.id.tag_data_first, "abxd");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c0.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);

                    dingRow3B_c0.setOnClickListener(axxdClickListener);
                    dingRow3B_c1.setOnClickListener(abxxClickListener);
                    dingRow3B_c2.setOnClickListener(xbxdClickListener);
                    dingRow3B_c3.setOnClickListener(abxdClickListener);
                    dingRow3B_c5.setOnClickListener(he2ClickListener);
                    dingRow3B_c0.performClick();
                }

                if (filterData.subtype2 == 11) {//AXCD
                    dingRow3B.setVisibility(View.VISIBLE);
                    View dingRow3B_c0 = dingRow3B.findViewById(R.id.he_filter_axxd);
                    View dingRow3B_c1 = dingRow3B.findViewById(R.id.he_filter_axcx);
                    View dingRow3B_c2 = dingRow3B.findViewById(R.id.he_filter_xxcd);
                    View dingRow3B_c3 = dingRow3B.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3B.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c0);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }

                    dingRow3B_c0.setTag(R.id.tag_data_first, "axxd");
                    dingRow3B_c1.setTag(R.id.tag_data_first, "axcx");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "xxcd");

                    ((TextView) dingRow3B_c3).setText(activity.getString(R.string.str_he_AXCD));
                    dingRow3B_c3.setTag(R.id.tag_data_first, "axcd");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c0.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);

                    dingRow3B_c0.setOnClickListener(axxdClickListener);
                    dingRow3B_c1.setOnClickListener(axcxClickListener);
                    dingRow3B_c2.setOnClickListener(xxcdClickListener);
                    dingRow3B_c3.setOnClickListener(axcdClickListener);
                    dingRow3B_c5.setOnClickListener(he2ClickListener);
                    dingRow3B_c0.performClick();
                }

                if (filterData.subtype2 == 7) {// XBCD
                    dingRow3A.setVisibility(View.VISIBLE);
                    View dingRow3B_c0 = dingRow3A.findViewById(R.id.he_filter_xbcx);
                    View dingRow3B_c1 = dingRow3A.findViewById(R.id.he_filter_xbxd);
                    View dingRow3B_c2 = dingRow3A.findViewById(R.id.he_filter_xxcd);
                    View dingRow3B_c3 = dingRow3A.findViewById(R.id.he_filter_var);
                    View dingRow3B_c5 = dingRow3A.findViewById(R.id.he_filter_he_2);
                    filterViews.add(dingRow3B_c0);
                    filterViews.add(dingRow3B_c1);
                    filterViews.add(dingRow3B_c2);
                    filterViews.add(dingRow3B_c3);
                    filterViews.add(dingRow3B_c5);
                    int length = filterViews.size();

                    for (int j = 0; j < length; j++) {
                        filterViews.get(j).setTag(panelView);
                    }

                    dingRow3B_c0.setTag(R.id.tag_data_first, "xbcx");
                    dingRow3B_c1.setTag(R.id.tag_data_first, "xbxd");
                    dingRow3B_c2.setTag(R.id.tag_data_first, "xxcd");

                    ((TextView) dingRow3B_c3).setText(activity.getString(R.string.str_he_XBCD));
                    dingRow3B_c3.setTag(R.id.tag_data_first, "xbcd");
                    dingRow3B_c5.setTag(R.id.tag_data_first, "he2");

                    dingRow3B_c0.setTag(R.id.tag_data_second, data);
                    dingRow3B_c1.setTag(R.id.tag_data_second, data);
                    dingRow3B_c2.setTag(R.id.tag_data_second, data);
                    dingRow3B_c3.setTag(R.id.tag_data_second, data);
                    dingRow3B_c5.setTag(R.id.tag_data_second, data);
                    dingRow3B_c0.setOnClickListener(xbcxClickListener);
                    dingRow3B_c1.setOnClickListener(xbxdClickListener);
                    dingRow3B_c2.setOnClickListener(xxcdClickListener);
                    dingRow3B_c3.setOnClickListener(xbcdClickListener);
                    dingRow3B_c5.setOnClickListener(he2ClickListener);
                    dingRow3B_c0.performClick();
                }
            } else {
                View subTypeOperView = panelView.findViewById(R.id.subTypeOper);
                subTypeOperView.setVisibility(View.GONE);

                // The grid edits a copy, not data.selectedVs.
                this.selectedNumbers = (HashSet<Integer>) data.selectedVs.clone();
                int i = 0;
                for (i = 0; i <= 18; i++) {
                    //可选择
                    numberViews[i].setVisibility(View.VISIBLE);
                    numberViews[i].setSelected(this.selectedNumbers.contains(i));
                }
                for (i = 19; i <= 36; i++) {
                    numberViews[i].setVisibility(View.INVISIBLE);
                }
                // A valueL other than 1 or 2 selects the left option.
                int value = data.valueL;
                RadioGroup group = (RadioGroup) panelView.findViewById(R.id.option_choice);
                if (value == 1) {
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));
                } else if (value == 2) {
                    group.check(R.id.right_option);
                    group.setTag(panelView.findViewById(R.id.right_option));
                } else {
                    group.check(R.id.left_option);
                    group.setTag(panelView.findViewById(R.id.left_option));

                }
                btnSure.setOnClickListener(saveListener);
                btnClear.setOnClickListener(clearListener);
            }
        }

        // HE ignores subtype1 and subtype2 and always shows all 13 options.
        if ("HE".equals(filterData.type)) {
            heRow.setVisibility(View.VISIBLE);
            View c0 = heRow.findViewById(R.id.he_filter_axxd);
            View c1 = heRow.findViewById(R.id.he_filter_xbcx);
            View c2 = heRow.findViewById(R.id.he_filter_abxx);
            View c3 = heRow.findViewById(R.id.he_filter_axcx);
            View c4 = heRow.findViewById(R.id.he_filter_xbxd);
            View c5 = heRow.findViewById(R.id.he_filter_xxcd);
            View c6 = heRow.findViewById(R.id.he_filter_abcx);
            View c7 = heRow.findViewById(R.id.he_filter_abxd);
            View c8 = heRow.findViewById(R.id.he_filter_axcd);
            View c9 = heRow.findViewById(R.id.he_filter_xbcd);
            View c10 = heRow.findViewById(R.id.he_filter_abcd);
            // Cast to TextView because the he2 and he3 labels are set below from string resources.
            TextView c11 = (TextView) heRow.findViewById(R.id.he_filter_he_2);
            TextView c12 = (TextView) heRow.findViewById(R.id.he_filter_he_3);
            filterViews.add(c0);
            filterViews.add(c1);
            filterViews.add(c2);
            filterViews.add(c3);
            filterViews.add(c4);
            filterViews.add(c5);
            filterViews.add(c6);
            filterViews.add(c7);
            filterViews.add(c8);
            filterViews.add(c9);
            filterViews.add(c10);
            filterViews.add(c11);
            filterViews.add(c12);
            int length = filterViews.size();

            for (int j = 0; j < length; j++) {
                filterViews.get(j).setTag(panelView);
            }

            c0.setTag(R.id.tag_data_first, "axxd");
            c1.setTag(R.id.tag_data_first, "xbcx");
            c2.setTag(R.id.tag_data_first, "abxx");
            c3.setTag(R.id.tag_data_first, "axcx");
            c4.setTag(R.id.tag_data_first, "xbxd");
            c5.setTag(R.id.tag_data_first, "xxcd");
            c6.setTag(R.id.tag_data_first, "abcx");
            c7.setTag(R.id.tag_data_first, "abxd");
            c8.setTag(R.id.tag_data_first, "axcd");
            c9.setTag(R.id.tag_data_first, "xbcd");
            c10.setTag(R.id.tag_data_first, "abcd");
            c11.setTag(R.id.tag_data_first, "he2");
            c11.setText(R.string.str_he_2);

            c12.setTag(R.id.tag_data_first, "he3");
            c12.setText(R.string.str_he_3);

            c0.setTag(R.id.tag_data_second, data);
            c1.setTag(R.id.tag_data_second, data);
            c2.setTag(R.id.tag_data_second, data);
            c3.setTag(R.id.tag_data_second, data);
            c4.setTag(R.id.tag_data_second, data);
            c5.setTag(R.id.tag_data_second, data);

            c6.setTag(R.id.tag_data_second, data);
            c7.setTag(R.id.tag_data_second, data);
            c8.setTag(R.id.tag_data_second, data);
            c9.setTag(R.id.tag_data_second, data);
            c10.setTag(R.id.tag_data_second, data);
            c11.setTag(R.id.tag_data_second, data);
            c12.setTag(R.id.tag_data_second, data);

            c0.setOnClickListener(axxdClickListener);
            c1.setOnClickListener(xbcxClickListener);
            c2.setOnClickListener(abxxClickListener);
            c3.setOnClickListener(axcxClickListener);
            c4.setOnClickListener(xbxdClickListener);

            c5.setOnClickListener(xxcdClickListener);
            c6.setOnClickListener(abcxClickListener);
            c7.setOnClickListener(abxdClickListener);
            c8.setOnClickListener(axcdClickListener);
            c9.setOnClickListener(xbcdClickListener);
            c10.setOnClickListener(abcdClickListener);
            c11.setOnClickListener(he2ClickListener);
            c12.setOnClickListener(he3ClickListener);
            // The first option is pre-clicked after all tags and listeners are in place.
            c0.performClick();
        }

        // Tags and listeners go on all 37 number views in every mode. That includes the ones left
        // INVISIBLE and the modes where the grid is not used, and a hidden view receives no taps.
        final int n = 36;
        // The bound is inclusive so index 36 is covered. Using a strict bound would leave the last
        // view untagged and its click would throw on unboxing.
        for (int i = 0; i <= n; i++) {
            numberViews[i].setTag(Integer.valueOf(i));
        }
        // Attached only after every view has its Integer tag, which the listener unboxes.
        for (int i = 0; i <= n; i++) {
            numberViews[i].setOnClickListener(numberClickListener);
        }

        // Runs after the grid branches have set the group's tag and checked state.
        bindChoiceGroup((RadioGroup) panelView.findViewById(R.id.option_choice));
        // A tap outside the panel cancels the dialog.
        dialog.setCanceledOnTouchOutside(true);

        // show() must come first. AlertDialog installs its own layout when shown, which would
        // replace content set on the window beforehand.
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 设置弹出面板的高度
        layoutParams.height = (int) DisplayUtils.dpToPx(activity, 550.0F);
        window.setAttributes(layoutParams);
        // Bottom gravity with full width makes the panel sit at the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(panelView);
        // Removes the window's default background so only panelView's own drawing shows around the
        // panel.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // close the previously shown dialog, if any
        if (this.dialog != null) {
            this.dialog.cancel();
        }
        // From here on the field refers to the dialog just shown, and a later call will cancel it.
        this.dialog = dialog;
    }
}
