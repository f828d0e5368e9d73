/*
 * Hosts a TrendIssuePickerView between OK and Cancel buttons and reports the picked Catalog.Entry
 * on OK. The picker is found in onCreate, so until the dialog has been shown once, isPickingBegin
 * returns false and updateData does nothing. On tablets the window takes the tablet width;
 * otherwise it takes the screen width less 40dp.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import app.content.Catalog;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.share.ResultCallback;

import java.util.Map;

public class TrendIssueSelectDialog extends Dialog implements View.OnClickListener {
    private TrendIssuePickerView pickerView;
    private ResultCallback<Catalog.Entry> selectListener;
    /**
     * Uses the DialogTransparent style, and setupViews also clears the window background.
     */
    public TrendIssueSelectDialog(Context context) {
        super(context, R.style.DialogTransparent);
    }

    public final boolean isPickingBegin(){
        return pickerView!=null && pickerView.isPreferEarliest();
    }
    /**
     * The earlier selection is restored before the data is set. Any exception from either call is
     * passed to FormatUtils.reportError instead of reaching the caller.
     */
    public final void updateData(Map<String, Catalog> data, boolean preferEarliest, int pendingIssue){
        if(pickerView!=null){
            try {
                pickerView.restoreSelection(preferEarliest, pendingIssue);
                pickerView.setData(data);
            } catch(Exception e){
                FormatUtils.reportError(getContext(), e);
            }
        }
    }
    public void setOnConfirmListener(ResultCallback<Catalog.Entry> listener){
        this.selectListener = listener;
    }

    private void setupViews() {
        View view = View.inflate(getContext(), R.layout.dialog_trend_issue_select, null);
        pickerView = view.findViewById(R.id.view_picker);
        Button btn_ok = view.findViewById(R.id.btn_ok);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        setContentView(view);
        // set the dialog width.
        final Window dialogWindow = getWindow();
        // If getWindow() returns null, the default width and background stay.
        if(dialogWindow!=null){
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            if(ScreenUtils.isTablet()) {
                params.width = ScreenUtils.getTabletWidth();
            } else {
                params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp(40.0F);
            }
            dialogWindow.setAttributes(params);
            dialogWindow.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // 取消
        if (viewId == R.id.btn_cancel) {
            dismiss();
        }
        // 提交
        else if (viewId == R.id.btn_ok) {
            // The result is reported and markPendingSelection is called only when a listener is
            // set; the dialog dismisses either way.
            if(selectListener!=null){
                selectListener.onResult(pickerView.getSelectIssue());
                pickerView.markPendingSelection();
            }
            dismiss();
        }
    }
}
