package com.drasatro.plw.act;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.drasatro.filter.biz.suoshui.HeshuFilterPanel;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.plw.R;
import java.util.HashSet;

public class ActSuoshui extends BaseActivity {

	class BetOption{
		String type;
        String display;
		String first;
        int kind = 0;
        int count = 0;
	}

	class BasePanel{
		public String type;
		public View rootView;
        /**
         * Updates the filter buttons and the shared header from the strategy. It runs for both
         * panel types, so every layout must contain all six filter button ids, which are used
         * without null checks.
         */
        public void refresh(SuoshuiStrategy s){
			TextView view = null;
			
			view = (TextView) rootView.findViewById(R.id.suoshui_filter_btn_chongshu);
			view.setSelected( s.hasFilterChongshu );
			
			view = (TextView) rootView.findViewById(R.id.suoshui_filter_btn_heshu);
			view.setSelected( s.hasFilterHeshu );
			
			TextView jiouView = (TextView) rootView.findViewById(R.id.suoshui_filter_btn_jiou);
			jiouView.setSelected( s.hasFilterJiou );
			
			TextView daxiaoView = (TextView) rootView.findViewById(R.id.suoshui_filter_btn_daxiao);
			daxiaoView.setSelected( s.hasFilterDaxiao );
			
			view = (TextView) rootView.findViewById(R.id.suoshui_filter_btn_xiongdi);
            view.setSelected( s.hasFilterXiongdi );
			
			view = (TextView) rootView.findViewById(R.id.suoshui_filter_btn_duishu);
			view.setSelected(s.hasFilterDuishu);

            // For a XIAN strategy, the odd/even and big/small filters are disabled, and XianPanel
            // registers no listeners for them.
            if( "XIAN".equals(s.type) ){
            	daxiaoView.setEnabled(false);
            	jiouView.setEnabled(false);
            }else{
				daxiaoView.setEnabled(true);
				jiouView.setEnabled(true);
            }

            // These two views are looked up on the activity, not on rootView, so they must exist
            // in the activity layout.
            TextView selectNums = (TextView) findViewById(R.id.selected_nums);
            TextView totalNum   = (TextView) findViewById(R.id.total_count);
            
            selectNums.setText(s.selectedNumStr);
            totalNum.setText("共 " + s.count + " 组");
            totalNum.setTextColor(getResources().getColor(s.count > 0 ? R.color.main_base_v7 : R.color.text_color_level_2));
		}
	}

	class DingPanel extends BasePanel{
		protected LayoutInflater inflater;
		
		View posAView;
		View posBView;
		View posCView;
		View posDView;
		
		/**
		 * `current` must already be set before construction, because bindView refreshes from it
		 * right away.
		 */
		DingPanel(ViewGroup container){
			super();
			this.type = "DING";
			
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			bindView(container, current);
		}

		/**
		 * Each case reads subtype2 as a 4-bit position mask, with A as 8, B as 4, C as 2 and D as
		 * 1. For example, 12 is 8+4 and shows A and B. Every case here shows exactly two
		 * positions. A value not listed leaves the current visibility unchanged.
		 */
		private void applyModeVisibilityA(SuoshuiStrategy s) {
			switch(s.subtype2){
			case 12:
				posAView.setVisibility(View.VISIBLE);
				posBView.setVisibility(View.VISIBLE);
				posCView.setVisibility(View.GONE);
				posDView.setVisibility(View.GONE);
				break;
			case 6:
				posAView.setVisibility(View.GONE);
				posBView.setVisibility(View.VISIBLE);
				posCView.setVisibility(View.VISIBLE);
				posDView.setVisibility(View.GONE);
				break;
			case 3:
				posAView.setVisibility(View.GONE);
				posBView.setVisibility(View.GONE);
				posCView.setVisibility(View.VISIBLE);
				posDView.setVisibility(View.VISIBLE);
				break;
			case 5:
				posAView.setVisibility(View.GONE);
				posBView.setVisibility(View.VISIBLE);
				posCView.setVisibility(View.GONE);
				posDView.setVisibility(View.VISIBLE);
				break;
			case 9:
				posAView.setVisibility(View.VISIBLE);
				posBView.setVisibility(View.GONE);
				posCView.setVisibility(View.GONE);
				posDView.setVisibility(View.VISIBLE);
				break;
			case 10:
				posAView.setVisibility(View.VISIBLE);
				posBView.setVisibility(View.GONE);
				posCView.setVisibility(View.VISIBLE);
				posDView.setVisibility(View.GONE);
				break;
			}
		}
		
		/**
		 * This uses the same 4-bit mask as applyModeVisibilityA, but each case shows three
		 * positions. For example, 13 is 8+4+1 and shows A, B and D. A value not listed leaves
		 * visibility as it was.
		 */
		private void applyModeVisibilityB(SuoshuiStrategy s) {
			switch(s.subtype2){
			case 14:
				posAView.setVisibility(View.VISIBLE);
				posBView.setVisibility(View.VISIBLE);
				posCView.setVisibility(View.VISIBLE);
				posDView.setVisibility(View.GONE);
				break;
			case 13:
				posAView.setVisibility(View.VISIBLE);
				posBView.setVisibility(View.VISIBLE);
				posCView.setVisibility(View.GONE);
				posDView.setVisibility(View.VISIBLE);
				break;
			case 7:
				posAView.setVisibility(View.GONE);
				posBView.setVisibility(View.VISIBLE);
				posCView.setVisibility(View.VISIBLE);
				posDView.setVisibility(View.VISIBLE);
				break;
			case 11:
				posAView.setVisibility(View.VISIBLE);
				posBView.setVisibility(View.GONE);
				posCView.setVisibility(View.VISIBLE);
				posDView.setVisibility(View.VISIBLE);
				break;
			}
		}
		
		/**
		 * All four positions are shown whatever the strategy holds.
		 */
		private void showAllPositions(SuoshuiStrategy s) {
			posAView.setVisibility(View.VISIBLE);
	        posBView.setVisibility(View.VISIBLE);
	        posCView.setVisibility(View.VISIBLE);
	        posDView.setVisibility(View.VISIBLE);
		}

		/**
		 * missCounts must have a row at posIdx with at least 10 entries, one per digit 0-9, or
		 * indexing throws.
		 */
		private void bindMissCounts(View posView, int[][] missCounts, int posIdx){
	        TextView[] missTViews = new TextView[10];
	        missTViews[0] = (TextView) posView.findViewById(R.id.num_miss_0);
	        missTViews[1] = (TextView) posView.findViewById(R.id.num_miss_1);
	        missTViews[2] = (TextView) posView.findViewById(R.id.num_miss_2);
	        missTViews[3] = (TextView) posView.findViewById(R.id.num_miss_3);
	        missTViews[4] = (TextView) posView.findViewById(R.id.num_miss_4);
	        missTViews[5] = (TextView) posView.findViewById(R.id.num_miss_5);
	        missTViews[6] = (TextView) posView.findViewById(R.id.num_miss_6);
	        missTViews[7] = (TextView) posView.findViewById(R.id.num_miss_7);
	        missTViews[8] = (TextView) posView.findViewById(R.id.num_miss_8);
	        missTViews[9] = (TextView) posView.findViewById(R.id.num_miss_9);
	        
			for(int i=0; i<10; ++i){
				missTViews[i].setText("" + missCounts[posIdx][i]);
				// descTextColor is an int field defaulting to 0, which is a fully transparent
				// color, until it is assigned.
				missTViews[i].setTextColor(descTextColor);
			}
		}
		
		private void bindSelectAll(View container, final HashSet<Integer> numSet) {
			TextView selectAllText = null;
			View selectAllView = container.findViewById(R.id.suoshui_num_select_all);
			// The select-all indicator starts lit only when the set already holds ten or more
			// entries. numSet must not be null here.
			if( numSet.size() >= 10 ){
				((ImageView)selectAllView.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_1);
				selectAllText = ((TextView)selectAllView.findViewById(R.id.select_all_text));
				selectAllText.setTextColor(getResources().getColor(R.color.suoshui_button_red_text));
			}else{
				((ImageView)selectAllView.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_0);
				selectAllText = ((TextView)selectAllView.findViewById(R.id.select_all_text));
				selectAllText.setTextColor(getResources().getColor(R.color.text_color_level_2));
			}
			
	        final View[] numbers = new View[10];
	        numbers[0] = container.findViewById(R.id.num0);
	        numbers[1] = container.findViewById(R.id.num1);
	        numbers[2] = container.findViewById(R.id.num2);
	        numbers[3] = container.findViewById(R.id.num3);
	        numbers[4] = container.findViewById(R.id.num4);
	        numbers[5] = container.findViewById(R.id.num5);
	        numbers[6] = container.findViewById(R.id.num6);
	        numbers[7] = container.findViewById(R.id.num7);
	        numbers[8] = container.findViewById(R.id.num8);
	        numbers[9] = container.findViewById(R.id.num9);
	        
	        for(int i=0; i<=9; ++i){
				View tv = numbers[i];
				tv.setSelected( numSet.contains(i) );
				// The tag holds the strategy's own set, not a copy, so toggling a digit changes
				// the strategy directly.
				tv.setTag(R.id.tag_data_first, numSet);
				tv.setTag(Integer.valueOf(i));
				tv.setTag(R.id.tag_data_second, selectAllView);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashSet<Integer> numSet = (HashSet<Integer>) v.getTag(R.id.tag_data_first);
						Integer num = (Integer) v.getTag();
						View partner = (View) v.getTag(R.id.tag_data_second);
						// The Integer tag is compared by value, so this matches the autoboxed
						// digit stored in the set.
						if( numSet.contains(v.getTag()) ){
							v.setSelected(false);
							numSet.remove(num);
							((ImageView)partner.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_0);
							((TextView)partner.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.text_color_level_2));
						}else{
							v.setSelected(true);
							numSet.add(num);
							// The indicator lights only once all ten digits are present, matching
							// the >= 10 check used when binding.
							if( numSet.size() > 9 ){
								((ImageView)partner.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_1);
								((TextView)partner.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.suoshui_button_red_text));
							}
						}
						// Message 71 is posted after every toggle, whichever way it went.
						uiHandler.sendEmptyMessage(71);
					}
				});
	        }
		}

        protected void showMissTips() {
 	 		// The dialog is shown before its window content is replaced. AlertDialog builds its
 	 		// own layout during show(), so content set earlier would be overwritten.
 	 		final AlertDialog dlg = new AlertDialog.Builder(ActSuoshui.this).create();
 	 		dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.suoshui_dlg_miss_tips);
			Button okButton = (Button) window.findViewById(R.id.btn_ok);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
        }
        /**
         * A single listener instance is shared by the miss-tips icons of all four positions.
         */
        private View.OnClickListener missTipsListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMissTips();
			}
		};

		private void bindView(ViewGroup container, SuoshuiStrategy s){
			// The view is inflated without attaching it, so the caller has to add rootView to the
			// container.
			rootView = inflater.inflate(R.layout.suoshui_ding_content, container, false);
			
			posAView = rootView.findViewById(R.id.pos_A);
			posBView = rootView.findViewById(R.id.pos_B);
			posCView = rootView.findViewById(R.id.pos_C);
			posDView = rootView.findViewById(R.id.pos_D);
			
			((TextView) posAView.findViewById(R.id.num_pos)).setText(R.string.suoshui_num_pos_A);
			((TextView) posBView.findViewById(R.id.num_pos)).setText(R.string.suoshui_num_pos_B);
			((TextView) posCView.findViewById(R.id.num_pos)).setText(R.string.suoshui_num_pos_C);
			((TextView) posDView.findViewById(R.id.num_pos)).setText(R.string.suoshui_num_pos_D);
			
			posAView.findViewById(R.id.suoshui_num_miss_tips).setOnClickListener(missTipsListener);
			posBView.findViewById(R.id.suoshui_num_miss_tips).setOnClickListener(missTipsListener);
			posCView.findViewById(R.id.suoshui_num_miss_tips).setOnClickListener(missTipsListener);
			posDView.findViewById(R.id.suoshui_num_miss_tips).setOnClickListener(missTipsListener);
			
			rootView.findViewById(R.id.suoshui_filter_btn_chongshu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showChongshuFilter();
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_heshu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This reads the fields selectedNums and current at click time, not the
					// strategy passed to bindView.
					suoshuiService.showFilterDialog(ActSuoshui.this, selectedNums, current, uiHandler);
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_jiou).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showJiouFilter();
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_daxiao).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDaxiaoFilter();
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_xiongdi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showXiongdiFilter();
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_duishu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDuishuFilter();
				}
			});
			
			refresh(s);
		}
		
		@Override
		public void refresh(SuoshuiStrategy s){
			super.refresh(s);
			TextView selectNums = (TextView) findViewById(R.id.selected_nums);
            TextView totalNum   = (TextView) findViewById(R.id.total_count);
            selectNums.setTextColor(getResources().getColor(R.color.text_color_level_2));
            totalNum.setTextColor(getResources().getColor(s.count > 0 ? R.color.main_base_v7 : R.color.text_color_level_2));
            
			// A panel of another type still gets its filter buttons and header updated, but its
			// number grid is left untouched.
			if( !this.type.equals(s.type) )
				return;
            
				bindSelectAll(posAView, s.num1);
				bindSelectAll(posBView, s.num2);
				bindSelectAll(posCView, s.num3);
				bindSelectAll(posDView, s.num4);
				
			// Only subtype1 values 2, 3 and 4 change which positions show. Any other value keeps
			// the visibility left by the previous refresh.
			switch(s.subtype1){
			case 2:
				applyModeVisibilityA(s);
				break;

			case 3:
				applyModeVisibilityB(s);
				break;
				
			case 4:
				showAllPositions(s);
				break;
			}
			
			// Each select-all view is tagged with the strategy passed to this refresh. Its click
			// therefore changes that object, not whatever `current` points to at click time.
			View selectAll1 = posAView.findViewById(R.id.suoshui_num_select_all);
			View selectAll2 = posBView.findViewById(R.id.suoshui_num_select_all);
			View selectAll3 = posCView.findViewById(R.id.suoshui_num_select_all);
			View selectAll4 = posDView.findViewById(R.id.suoshui_num_select_all);
			selectAll1.setTag(R.id.tag_data_first, s);
			selectAll2.setTag(R.id.tag_data_first, s);
			selectAll3.setTag(R.id.tag_data_first, s);
			selectAll4.setTag(R.id.tag_data_first, s);
			
			selectAll1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// If fewer than 10 digits are selected, all of 0-9 are added, and the set
					// ignores digits already present. Otherwise the set is cleared. For example,
					// {3,7} becomes {0..9}, and a full set becomes empty.
					SuoshuiStrategy s = (SuoshuiStrategy) view.getTag(R.id.tag_data_first);
					if( s.num1.size() < 10 ){
						s.num1.add(0);
						s.num1.add(1);
						s.num1.add(2);
						s.num1.add(3);
						s.num1.add(4);
						s.num1.add(5);
						s.num1.add(6);
						s.num1.add(7);
						s.num1.add(8);
						s.num1.add(9);
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_1);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.suoshui_button_red_text));
					}else{
						s.num1.clear();
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_0);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.text_color_level_2));
					}
					uiHandler.sendEmptyMessage(71);
				}
			});
			
			selectAll2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SuoshuiStrategy s = (SuoshuiStrategy) view.getTag(R.id.tag_data_first);
					if( s.num2.size() < 10 ){
						s.num2.add(0);
						s.num2.add(1);
						s.num2.add(2);
						s.num2.add(3);
						s.num2.add(4);
						s.num2.add(5);
						s.num2.add(6);
						s.num2.add(7);
						s.num2.add(8);
						s.num2.add(9);
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_1);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.suoshui_button_red_text));
					}else{
						s.num2.clear();
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_0);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.text_color_level_2));
					}
					uiHandler.sendEmptyMessage(71);
				}
			});
			
			selectAll3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SuoshuiStrategy s = (SuoshuiStrategy) view.getTag(R.id.tag_data_first);
					if( s.num3.size() < 10 ){
						s.num3.add(0);
						s.num3.add(1);
						s.num3.add(2);
						s.num3.add(3);
						s.num3.add(4);
						s.num3.add(5);
						s.num3.add(6);
						s.num3.add(7);
						s.num3.add(8);
						s.num3.add(9);
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_1);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.suoshui_button_red_text));
					}else{
						s.num3.clear();
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_0);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.text_color_level_2));
					}
					uiHandler.sendEmptyMessage(71);
				}
			});
			
			selectAll4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SuoshuiStrategy s = (SuoshuiStrategy) view.getTag(R.id.tag_data_first);
					if( s.num4.size() < 10 ){
						s.num4.add(0);
						s.num4.add(1);
						s.num4.add(2);
						s.num4.add(3);
						s.num4.add(4);
						s.num4.add(5);
						s.num4.add(6);
						s.num4.add(7);
						s.num4.add(8);
						s.num4.add(9);
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_1);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.suoshui_button_red_text));
					}else{
						s.num4.clear();
						((ImageView)view.findViewById(R.id.select_all_img)).setImageResource(R.drawable.suoshui_select_all_0);
						((TextView)view.findViewById(R.id.select_all_text)).setTextColor(getResources().getColor(R.color.text_color_level_2));
					}
					uiHandler.sendEmptyMessage(71);
				}
			});
		}

		/**
		 * Rows 0-3 of missCounts map to positions A-D, so the array needs at least four rows.
		 */
		public void setMissCounts(int[][] missCounts){
			bindMissCounts(posAView, missCounts, 0);
			bindMissCounts(posBView, missCounts, 1);
			bindMissCounts(posCView, missCounts, 2);
			bindMissCounts(posDView, missCounts, 3);
		}
	}

	class XianPanel extends BasePanel{
		protected LayoutInflater inflater;
		
		View posAView;
		
		/**
		 * This panel has a single position, backed by the strategy's num1.
		 */
		XianPanel(ViewGroup container){
			super();
			this.type = "XIAN";
			
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			bindView(container, current);
		}

		private void bindNumbers(View posView, HashSet<Integer> numSet){
	        View[] numbers = new View[10];
	        numbers[0] = posView.findViewById(R.id.num0);
	        numbers[1] = posView.findViewById(R.id.num1);
	        numbers[2] = posView.findViewById(R.id.num2);
	        numbers[3] = posView.findViewById(R.id.num3);
	        numbers[4] = posView.findViewById(R.id.num4);
	        numbers[5] = posView.findViewById(R.id.num5);
	        numbers[6] = posView.findViewById(R.id.num6);
	        numbers[7] = posView.findViewById(R.id.num7);
	        numbers[8] = posView.findViewById(R.id.num8);
	        numbers[9] = posView.findViewById(R.id.num9);
        
	        for(int i=0; i<=9; ++i){
				View tv = numbers[i];
				// A null set shows every digit as unselected.
				tv.setSelected( numSet != null && numSet.contains(i) );
				// As in DingPanel, the tag holds the strategy's own set, so clicks change it in
				// place.
				tv.setTag(R.id.tag_data_first, numSet);
				tv.setTag(Integer.valueOf(i));
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashSet<Integer> numSet = (HashSet<Integer>) v.getTag(R.id.tag_data_first);
						Integer num = (Integer) v.getTag();
						if( numSet.contains(v.getTag()) ){
							v.setSelected(false);
							numSet.remove(num);
						}else{
							v.setSelected(true);
							numSet.add(num);
						}
						uiHandler.sendEmptyMessage(71);
					}
				});
	        }
		}

		private void bindView(ViewGroup container, SuoshuiStrategy s){
			rootView = inflater.inflate(R.layout.suoshui_xian_content, container, false);
			
			posAView = rootView.findViewById(R.id.pos_A);
			
			rootView.findViewById(R.id.suoshui_filter_btn_chongshu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showChongshuFilter();
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_heshu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					suoshuiService.showFilterDialog(ActSuoshui.this, selectedNums, current, uiHandler);
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_xiongdi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showXiongdiFilter();
				}
			});
			rootView.findViewById(R.id.suoshui_filter_btn_duishu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDuishuFilter();
				}
			});
			
			refresh(s);
		}
		
		@Override
		public void refresh(SuoshuiStrategy s){
			super.refresh(s);

			TextView selectNums = (TextView) findViewById(R.id.selected_nums);
            TextView totalNum   = (TextView) findViewById(R.id.total_count);
            selectNums.setTextColor(getResources().getColor(R.color.text_color_level_2));
            totalNum.setTextColor(getResources().getColor(s.count > 0 ? R.color.main_base_v7 : R.color.text_color_level_2));
            
			if( !this.type.equals(s.type) )
				return;
            
			// The listeners are re-created on every refresh, and setOnClickListener replaces the
			// earlier ones.
			bindNumbers(posAView, s.num1);
		}
		
	}

	View daoOptionView = null;
	View footerView = null;
	
	public SuoshuiStrategy current;
	int descTextColor;
    
    private HashSet<Integer> selectedNums;
	HeshuFilterPanel suoshuiService;
	private HeshuPopup heshuPopup;
	
    private int[][] gridCache = null;
    
}
