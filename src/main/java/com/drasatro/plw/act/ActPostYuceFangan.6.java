package com.drasatro.plw.act;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.DigitCodeBean;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 方案预测
 */
public class ActPostYuceFangan extends BaseActivity  {

	AlertDialog mainAttackDialog;

	AlertDialog keyPointDialog2;

	private OnClickListener attackNumberListener;


	private OnClickListener keyPointNumberListener;

	private void showKeyPointDialog2(DigitCodeBean digitCode){
		//思路为先找出主攻
		final AlertDialog dialog = keyPointDialog2 = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.fabiao_dlg_zhu_zhong, null);
		// Show the dialog before changing its window. AlertDialog builds its own content the first
		// time it is shown, and that would replace a view set earlier.
		dialog.show();

		//找出那五个数字
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView num1 = (TextView) view.findViewById(R.id.num1);
		TextView num2 = (TextView) view.findViewById(R.id.num2);
		TextView num3 = (TextView) view.findViewById(R.id.num3);
		TextView num4 = (TextView) view.findViewById(R.id.num4);
		TextView num5 = (TextView) view.findViewById(R.id.num5);

		final ArrayList<TextView> listTextView = new ArrayList<TextView>();	//显示数字的textview
		listTextView.add(num1);
		listTextView.add(num2);
		listTextView.add(num3);
		listTextView.add(num4);
		listTextView.add(num5);

		// Work on a copy so that closing the dialog without ok leaves the bean's key points as
		// they were; ok copies this set back into choiceEleven.
		final HashSet<Integer> dummy = (HashSet<Integer>) digitCode.choiceEleven.clone();
		Button clear = (Button) view.findViewById(R.id.btn_clear);
		Button ok = (Button) view.findViewById(R.id.btn_sure);

		// Reset and hide every slot first so that any slot left unfilled stays hidden and takes no
		// clicks.
		for(int i=0; i<listTextView.size(); ++i){
			listTextView.get(i).setOnClickListener(null);
			listTextView.get(i).setText("");
			listTextView.get(i).setTextColor(getResources().getColor(R.color.text_color_level_3));
			listTextView.get(i).setBackgroundResource(R.drawable.bg_num_normal_selector);
			listTextView.get(i).setVisibility(View.GONE);
		}

		int idx = 0;
		// Only digits in choiceSeven get a slot, in ascending order. There are five slots, so any
		// digit after the fifth is not shown.
		for(int i=0; i<=9; ++i){
			if(digitCode.choiceSeven.contains(i)){

				TextView tv = listTextView.get(idx);
				tv.setVisibility(View.VISIBLE);
				tv.setText(i + "");
				tv.setOnClickListener(keyPointNumberListener);
				tv.setTag(R.id.tag_data_first, dummy);
				tv.setTag(R.id.tag_data_second, i);
				tv.setTag(digitCode.choiceSeven);
				if(digitCode.choiceEleven.contains(i)){
					tv.setTextColor(getResources().getColor(R.color.text_color_reverse));
					tv.setBackgroundResource(R.drawable.bg_num_selected);
				}else{
					tv.setTextColor(getResources().getColor(R.color.text_color_level_3));
					tv.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}

				++idx;

				// Stop once every slot is filled, because reading past the end of the list would
				// throw.
				if(idx >= listTextView.size())
					break;
			}
		}

		title.setText("十位：选择重点");
		//设置监听事件
		clear.setTag(R.id.tag_data_third, dummy);
		clear.setTag(R.id.tag_data_second, listTextView);
		clear.setTag(R.id.tag_data_first, digitCode);
		clear.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				//清楚一下
				HashSet<Integer> data = (HashSet<Integer>) v.getTag(R.id.tag_data_third);
				data.clear();

				ArrayList<TextView> list = (ArrayList<TextView>) v.getTag(R.id.tag_data_second);

				DigitCodeBean dummy = (DigitCodeBean) v.getTag(R.id.tag_data_first);
				// Clear writes straight into the bean and refreshes the result at once, without
				// waiting for ok.
				dummy.choiceEleven.clear();
				showResult(dummy);

				//清除数字选择
				for(TextView tv : list){
					tv.setTextColor(getResources().getColor(R.color.text_color_level_3));
					tv.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}
			}
		});

		ok.setTag(R.id.tag_data_first,  digitCode);
		ok.setTag(R.id.tag_data_second, dummy);
		ok.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v){
				DigitCodeBean bean = (DigitCodeBean)v.getTag(R.id.tag_data_first);
				HashSet<Integer> data = (HashSet<Integer>) v.getTag(R.id.tag_data_second);

				bean.choiceEleven.clear();
				bean.choiceEleven.addAll(data);
				//设置完毕，更新数据
				showResult(bean);
				// The field always holds the most recently created dialog, which is the one this
				// button belongs to.
				keyPointDialog2.cancel();
			}
		});

		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		// Stretch the dialog to the full screen width.
		lp.width = DeviceUtils.getScreenSize(this)[0]; // 设置宽度
		window.setAttributes(lp);
		window.setContentView(view);
	}


	private void showMainAttackDialog2(DigitCodeBean digitCode){
		//思路为先找出主攻
		final AlertDialog dialog = mainAttackDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.fabiao_dlg_zhu_zhong, null);

		dialog.show();

		//找出那六个数字
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView num1 = (TextView) view.findViewById(R.id.num1);
		TextView num2 = (TextView) view.findViewById(R.id.num2);
		TextView num3 = (TextView) view.findViewById(R.id.num3);
		TextView num4 = (TextView) view.findViewById(R.id.num4);
		TextView num5 = (TextView) view.findViewById(R.id.num5);
		TextView num6 = (TextView) view.findViewById(R.id.num6);

		final ArrayList<TextView> listTextView = new ArrayList<TextView>();	//显示数字的textview
		listTextView.add(num1);
		listTextView.add(num2);
		listTextView.add(num3);
		listTextView.add(num4);
		listTextView.add(num5);
		listTextView.add(num6);

		// Work on a copy of choiceSeven; it is written back only when ok is pressed.
		final HashSet<Integer> dummy = (HashSet<Integer>) digitCode.choiceSeven.clone();
		Button clear = (Button) view.findViewById(R.id.btn_clear);
		Button ok = (Button) view.findViewById(R.id.btn_sure);

		for(int i=0; i<listTextView.size(); ++i){
			listTextView.get(i).setOnClickListener(null);
			listTextView.get(i).setText("");
			listTextView.get(i).setTextColor(getResources().getColor(R.color.text_color_level_3));
			listTextView.get(i).setBackgroundResource(R.drawable.bg_num_normal_selector);
			listTextView.get(i).setVisibility(View.GONE);
		}

		int idx = 0;
		for(int i=0; i<=9; ++i){
			// The candidates come from tensDigits, and at most six of them are shown.
			if(digitCode.tensDigits.contains(i)){

				TextView tv = listTextView.get(idx);
				tv.setVisibility(View.VISIBLE);
				tv.setText(i + "");
				tv.setOnClickListener(attackNumberListener);
				tv.setTag(R.id.tag_data_first, dummy);
				tv.setTag(R.id.tag_data_second, i);
				tv.setTag(digitCode.tensDigits);
				if(digitCode.choiceSeven.contains(i)){
					tv.setTextColor(getResources().getColor(R.color.text_color_reverse));
					tv.setBackgroundResource(R.drawable.bg_num_selected);
				}else{
					tv.setTextColor(getResources().getColor(R.color.text_color_level_3));
					tv.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}

				++idx;

				if(idx >= listTextView.size())
					break;
			}
		}

		title.setText("十位：选择主攻");

		//设置监听事件
		clear.setTag(R.id.tag_data_third, dummy);
		clear.setTag(R.id.tag_data_second, listTextView);
		clear.setTag(R.id.tag_data_first, digitCode);
		clear.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				//清楚一下
				HashSet<Integer> data = (HashSet<Integer>) v.getTag(R.id.tag_data_third);
				data.clear();

				ArrayList<TextView> list = (ArrayList<TextView>) v.getTag(R.id.tag_data_second);

				DigitCodeBean dummy = (DigitCodeBean) v.getTag(R.id.tag_data_first);
				// Key points are picked from the main-attack digits, so clearing the main attack
				// must clear the key points too.
				dummy.choiceEleven.clear();
				dummy.choiceSeven.clear();
				showResult(dummy);

				//清除数字选择
				for(TextView tv : list){
					tv.setTextColor(getResources().getColor(R.color.text_color_level_3));
					tv.setBackgroundResource(R.drawable.bg_num_normal_selector);
				}


			}
		});

		ok.setTag(R.id.tag_data_first,  digitCode);
		ok.setTag(R.id.tag_data_second, dummy);
		ok.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v){
				DigitCodeBean bean = (DigitCodeBean)v.getTag(R.id.tag_data_first);
				HashSet<Integer> data = (HashSet<Integer>) v.getTag(R.id.tag_data_second);

				bean.choiceSeven.clear();
				bean.choiceSeven.addAll(data);

				//由于主攻变动后，可支持的重点不止，所以需要清理其中的不应该存在的数字
				for(int i=0; i<=9; ++i){
					if(bean.choiceEleven.contains(i) && !bean.choiceSeven.contains(i)){
						bean.choiceEleven.remove(i);
					}
				}

				//设置完毕，更新数据
				showResult(bean);

				// Close through the field, which points at the dialog most recently opened by this
				// method.
				mainAttackDialog.cancel();
			}
		});

		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.width = DeviceUtils.getScreenSize(this)[0]; // 设置宽度
		window.setAttributes(lp);
		window.setContentView(view);
	}



}
