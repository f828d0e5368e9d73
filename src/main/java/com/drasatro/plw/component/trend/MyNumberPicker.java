/*
 * Extends NumberPicker so that any EditText child, such as the picker's text field, gets the c0
 * text colour as soon as it is attached. Each of the three addView overloads calls the parent
 * first and then tintEditText, so the colour applies whichever overload adds the field. Children
 * of other types are left unchanged.
 */
package com.drasatro.plw.component.trend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.drasatro.plw.R;

public class MyNumberPicker extends NumberPicker {

	public MyNumberPicker(Context context) {
		super(context);
	}

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		tintEditText(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		tintEditText(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		tintEditText(child);
	}

	public void tintEditText(View child){
		if (child instanceof EditText) {
			((EditText) child).setTextColor(getResources().getColor(R.color.c0));
		}
	}
}
