/*
 * Wraps a bottom sheet holding a number picker and reports the chosen value through a
 * ResultCallback when OK is tapped. Each static factory builds the object and inflates its views
 * at once, so setTitle, setMessage and setCallback work at any time before show. Without sections
 * the picker runs from 1 to maxValue and the callback gets that number. With sections it shows
 * those strings and the callback gets the zero-based index of the chosen one. Cancel, an outside
 * touch and back only dismiss the sheet.
 */
package com.drasatro.plw.component.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drasatro.plw.R;
import com.drasatro.plw.component.trend.MyNumberPicker;

public class NumberPickerDialog {
    private final Context context;
    private ShareBottomSheet dialog;
    private MyNumberPicker picker;
    private TextView titleView;
    private ResultCallback<Integer> callback;
    private TextView messageView;
    /**
     * Upper bound used only when no section labels are given; it is 100 unless createWithMax
     * supplies another.
     */
    private final int maxValue;

    private NumberPickerDialog(Context context) {
        this.context = context;
        this.maxValue = 100;
    }

    private NumberPickerDialog(Context context, int max) {
        this.context = context;
        this.maxValue = max;
    }

    public static NumberPickerDialog create(Context context, int selectedValue) {
        NumberPickerDialog dialog = new NumberPickerDialog(context);
        dialog.initView(null, selectedValue);
        return dialog;
    }

    public static NumberPickerDialog createWithMax(Context context, int max, int selectedValue) {
        NumberPickerDialog dialog = new NumberPickerDialog(context, max);
        dialog.initView(null, selectedValue);
        return dialog;
    }

    /**
     * Here selectedValue is an index into sections, not a displayed number.
     */
    public static NumberPickerDialog createWithValues(Context context, String[] sections, int selectedValue) {
        NumberPickerDialog dialog = new NumberPickerDialog(context);
        dialog.initView(sections, selectedValue);
        return dialog;
    }

    private void initView(String[] sections, int value) {
        dialog = new ShareBottomSheet(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_tj_num_pick, null, false);

        titleView = contentView.findViewById(R.id.tv_text0);
        messageView = contentView.findViewById(R.id.tv_text1);
        picker = contentView.findViewById(R.id.picker0);

        // Wheel wrapping is off, so scrolling stops at the first and last values instead of
        // cycling.
        picker.setWrapSelectorWheel(false);

        if (sections == null) {
            picker.setMinValue(1);
            picker.setMaxValue(maxValue);
            // An out-of-range starting value falls back to the first entry: create(context, 150)
            // with the default max of 100 starts at 1.
            if (value < 1 || value > maxValue) {
                value = 1;
            }
        } else {
            // The range then spans exactly the label indexes, so three sections give 0 to 2.
            picker.setDisplayedValues(sections);
            picker.setMinValue(0);
            picker.setMaxValue(sections.length - 1);
            if (value < 0 || value > sections.length - 1) {
                value = 0;
            }
        }
        picker.setValue(value);

        // Keeps the picker's inner text field from taking focus, so the value changes by scrolling
        // rather than typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The callback runs before the sheet is dismissed; with a null callback OK
                    // just closes the sheet.
                    callback.onResult(picker.getValue());
                }
                dismissIfShowing();
            }
        });

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfShowing();
            }
        });

        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        if (window != null) {
            // The sheet's own container is made transparent so only the inflated layout's
            // background shows.
            View layout = window.findViewById(R.id.design_bottom_sheet);
            layout.setBackgroundResource(R.color.transparent);
        }
    }

    public boolean dismissIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setCallback(ResultCallback<Integer> callback) {
        this.callback = callback;
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // Called after show because ShareBottomSheet sets up its behavior in onCreate, which
            // runs on the first show; before that setHideable does nothing.
            dialog.setHideable(false);
        }
    }
}
