/*
 * Dialog for editing a remark attached to a user object. setData must be called before the first
 * show, because onCreate casts data to UserBean and prefills the title with its name and the input
 * with its remark. On OK, the confirm listener runs with BUTTON_POSITIVE before dismiss, so it can
 * still read getRemark and getData. Cancel just dismisses.
 */
package com.drasatro.common.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.UserBean;

public class RemarkDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private EditText remarkInput;
    /**
     * Must be a UserBean or null. Any other type makes the cast in initViews throw
     * ClassCastException.
     */
    private Object data;
    private DialogInterface.OnClickListener confirmListener;

    public RemarkDialog(@NonNull Context context) {
        super(context);
    }

    public RemarkDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected RemarkDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.dialog_remark, null);

        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        titleView = view.findViewById(R.id.tv_title);
        remarkInput = view.findViewById(R.id.et_remark);

        if(data != null){
            UserBean ub = (UserBean) data;
            // These setters work here, before setContentView, because the views were already
            // looked up from the inflated view.
            setTitleText(ub.name);
            setRemark(ub.remark);
        }

        setContentView(view);
        Window window = getWindow();
        if(window != null){
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(getContext(), 40));

            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(null);
        }
        // The back key and outside taps dismiss the dialog without calling the confirm listener.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * Valid only after onCreate has run, because remarkInput is null until then.
     */
    public String getRemark(){
        return remarkInput.getText().toString();
    }

    public Object getData() {
        return data;
    }

    public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setTitleText(String title){
        // Before onCreate the view is absent and the text is dropped. setData is what supplies
        // values for the first show.
        if(titleView != null){
            titleView.setText(title);
        }
    }

    public void setRemark(String remark){
        if (remarkInput != null) {
            remarkInput.setText(remark);
        }
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                if(confirmListener != null){
                    confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
