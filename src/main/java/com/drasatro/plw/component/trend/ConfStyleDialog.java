/*
 * Presents four style choices, numbered 1 to 4, and reports the chosen number when OK is pressed.
 * The selection lives in selectedStyle, which is set from the constructor and changed by option
 * clicks; the option views only mirror it through setSelected. Views are built in onCreate, so the
 * option fields stay null until the dialog is first shown. Cancel dismisses without reporting
 * anything, and count is substituted into the first two labels.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.share.ResultCallback;

/**
 * 号码展示风格
 */
public class ConfStyleDialog extends Dialog {
    private final int count;
    private int selectedStyle;
    private View option0;
    private View option1;
    private View option2;
    private View option3;
    private ResultCallback<Integer> confirmListener;

    public ConfStyleDialog(@NonNull Context context, int selectedStyle, int count) {
        super(context);
        this.selectedStyle = selectedStyle;
        this.count = count;
    }

    private void setupViews() {
        View view = View.inflate(getContext(), R.layout.dialog_glw_conf_style, null);
        option0 = view.findViewById(R.id.layout_item0);
        option1 = view.findViewById(R.id.layout_item1);
        option2 = view.findViewById(R.id.layout_item2);
        option3 = view.findViewById(R.id.layout_item3);
        // One listener serves all four options and maps the clicked view's id to a style number.
        // Clicking the option that is already selected returns at once. After an update exactly
        // one option is selected; for example, clicking layout_item2 sets selectedStyle to 3 and
        // selects only option2.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.isSelected()){
                    return;
                }
                int id = v.getId();
                if (id == R.id.layout_item0) {
                    selectedStyle = 1;
                } else if (id == R.id.layout_item1) {
                    selectedStyle = 2;
                }else if (id == R.id.layout_item2) {
                    selectedStyle = 3;
                }else if (id == R.id.layout_item3) {
                    selectedStyle = 4;
                }
                option0.setSelected(selectedStyle==1);
                option1.setSelected(selectedStyle==2);
                option2.setSelected(selectedStyle==3);
                option3.setSelected(selectedStyle==4);
                refreshSelection();
            }
        };
        option0.setOnClickListener(clickListener);
        option1.setOnClickListener(clickListener);
        option2.setOnClickListener(clickListener);
        option3.setOnClickListener(clickListener);
        // The initial state comes from the constructor value. A value outside 1 to 4 leaves all
        // four options unselected, and OK then reports that value unchanged.
        option0.setSelected(selectedStyle==1);
        option1.setSelected(selectedStyle==2);
        option2.setSelected(selectedStyle==3);
        option3.setSelected(selectedStyle==4);
        TextView tv_text0 = view.findViewById(R.id.tv_text0);
        TextView tv_text1 = view.findViewById(R.id.tv_text1);
        tv_text0.setText(getContext().getString(R.string.glw_compare_label17, String.valueOf(count)));
        tv_text1.setText(getContext().getString(R.string.glw_compare_label15, String.valueOf(count)));
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. The reported value is whatever
                // selectedStyle holds, even if no option was clicked.
                dismiss();
                if(confirmListener !=null){
                    confirmListener.onResult(selectedStyle);
                }
            }
        });
        setContentView(view);
        // set the dialog width.
        final Window dialogWindow = getWindow();
        // getWindow() may return null. When a window is present, its width becomes the screen
        // width less 40dp, and its own background is removed so only the layout's background
        // shows.
        if(dialogWindow!=null){
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp(40.0F);
            dialogWindow.setAttributes(params);
            dialogWindow.setBackgroundDrawable(null);
        }
        refreshSelection();
    }

    private void refreshSelection(){
    }

    /**
     * The listener can be set before or after the dialog is shown, because it is read only when OK
     * is pressed.
     */
    public void setOnConfirmListener(ResultCallback<Integer> listener){
        this.confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }
}
