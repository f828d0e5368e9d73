/*
 * Collects a period number typed by the user. On OK it checks the text, shows a toast when the
 * text is empty or outside 1..maxValue, and otherwise hides the keyboard, passes the dialog itself
 * to the confirm listener and dismisses. The listener gets the value through getInput. Until
 * setMaxValue is called, maxValue is 0 and the range hint is unset, so every number fails the
 * range check.
 */
package com.drasatro.common.components.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.KeyboardUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;

/**
 * Asks for a period number between 1 and maxValue; setText must be called before first show,
 * since the view is built in onCreate. setMaxValue also updates the hint of a built view.
 */
public class PeriodInputDialog extends Dialog {

    private EditText input;
    private int maxValue;
    private String hint;
    private String text;

    private InputConfirmListener confirmListener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_cancel) {
                dismiss();
            } else if (id == R.id.btn_ok) {
                String text = getInput();
                Activity activity = ActivityHelper.getActivity(input.getContext());
                // With no live activity the click is dropped: no toast is shown and the dialog
                // stays open.
                if (activity == null || activity.isFinishing()) return;

                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showToast(activity, getContext().getString(R.string.search_result_input_period_empty));
                    return;
                }
                // A failed parse, such as "abc" or an int overflow like "99999999999", leaves
                // period at 0. That value then fails the range check below and shows the range
                // hint.
                int period = 0;
                try {
                    period = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Both bounds are inclusive: with maxValue 30, "30" passes and "31" shows the
                // hint.
                if (period < 1 || period > maxValue) {
                    ToastUtils.showToast(activity, hint);
                    return;
                }
                KeyboardUtils.hideKeyboard(activity, input);

                // The listener runs before dismiss, so it can still read the field through
                // getInput.
                if (confirmListener != null) {
                    confirmListener.onConfirm(PeriodInputDialog.this);
                }
                dismiss();
            }
        }
    };

    public PeriodInputDialog(@NonNull Context context) {
        super(context);
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_single_input, null);
        input = (EditText) view.findViewById(R.id.et_comment);
        input.setText(text);
        input.setHint(hint);
        view.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            //获取窗口填充属性
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            //设置宽
            layoutParams.width = (int) (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(getContext(),40));
            window.setAttributes(layoutParams);
        }
    }

    /**
     * input is assigned only in initView, which onCreate calls. Calling this before the dialog is
     * first shown therefore has no field to read.
     */
    public String getInput() {
        return input.getText().toString();
    }

    /**
     * 设置默认内容
     * @param text 默认文本
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setMaxValue(int maxValue) {
        // The hint comes from a format string resource with maxValue filled in. The same text is
        // used as the field hint and as the out-of-range toast.
        this.hint = String.format(getContext().getString(R.string.search_result_input_period_hint), maxValue);
        this.maxValue = maxValue;
        if (input != null) {
            input.setHint(hint);
        }
    }

    public void setConfirmListener(InputConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
