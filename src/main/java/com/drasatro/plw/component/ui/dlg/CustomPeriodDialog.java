/*
 * Asks for a whole number in an edit field and passes it to the callback only when it lies between
 * minPeriod and 300 inclusive. The OK button and the keyboard's done action both run submit. For
 * blank or out-of-range text, submit logs a message and leaves the dialog open. The view is built
 * in onCreate, pre-filled with initialPeriod and focused, with the keyboard shown.
 */
package com.drasatro.plw.component.ui.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.drasatro.common.utils.KeyboardUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.share.ResultCallback;

public class CustomPeriodDialog extends Dialog {
    private ResultCallback<Integer> callback;
    private final int initialPeriod;
    private EditText editText;
    /**
     * Lower bound checked by submit; it stays 10 unless setMinPeriod changes it before submit
     * runs.
     */
    private int minPeriod = 10;

    public CustomPeriodDialog(Context context, int initialPeriod) {
        super(context, R.style.DialogTransparent);


        this.initialPeriod = initialPeriod;
    }

    /**
     * With minPeriod 10, "5" and "301" are each rejected with a log entry, while "10" through
     * "300" reach the callback and dismiss the dialog.
     */
    private void submit() {
        String s = editText.getText().toString();
        if (StringUtils.isNullOrTrimmedEmpty(s)) {
            LogHelper.log("请输入期数");
            return;
        }

        // Integer.parseInt throws NumberFormatException when the text is not a plain integer.
        int period = Integer.parseInt(s);
        if (period < minPeriod) {
            LogHelper.log("不能小于" + minPeriod + "期");
            return;
        }

        if (period > 300) {
            LogHelper.log("不能超过300期");
            return;
        }

        if (callback != null) callback.onResult(period);
        dismiss();
    }

    private void initView() {
        View root = View.inflate(getContext(), R.layout.dialog_chang_tiao_custom_issue, null);

        editText = root.findViewById(R.id.edit);
        // An initialPeriod of zero or less leaves the field empty.
        editText.setText(initialPeriod > 0 ?  String.valueOf(initialPeriod) : "");
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });

        editText.requestFocus();
        // The keyboard is requested only when the context resolves to an Activity.
        Activity activity = FormatUtils.getActivity(getContext());
        if (activity != null) {
            KeyboardUtils.showKeyboard(activity, editText);
        }

        root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });


        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
        }
    }

    public void setMinPeriod(int minPeriod) {
        this.minPeriod = minPeriod;
    }

    public void setCallback(ResultCallback<Integer> callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
