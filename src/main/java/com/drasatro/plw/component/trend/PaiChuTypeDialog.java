/*
 * Offers up to four choices mapped to the type codes 8, 4, 5 and 6, and reports the chosen code
 * when the confirm view is pressed. selectedType holds the current code and selectedView holds the
 * option view marked as selected; the click listener keeps the two in step. When mode is 101 the
 * fourth option is made invisible, which keeps its space in the layout.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.share.ResultCallback;

/**
 * 排除方式选择对话框
 */
public class PaiChuTypeDialog extends Dialog {
    private final int mode;
    private int selectedType;
    private ResultCallback<Integer> confirmListener;
    /**
     * This is null when the starting code matches no option. The first click then selects an
     * option without clearing anything.
     */
    private View selectedView;

    public PaiChuTypeDialog(@NonNull Context context, int mode, int paiChuType) {
        super(context);
        this.mode = mode;
        this.selectedType = paiChuType;
    }

    private void setupViews() {
        View view = View.inflate(getContext(), R.layout.dialog_pai_chu_type_more, null);
        View option0 = view.findViewById(R.id.tv_val0);
        View option1 = view.findViewById(R.id.tv_val1);
        View option2 = view.findViewById(R.id.tv_val2);
        View option3 = view.findViewById(R.id.tv_val3);
        option0.setSelected(this.selectedType==8);
        option1.setSelected(this.selectedType==4);
        option2.setSelected(this.selectedType==5);
        if(this.mode==101){
            option3.setVisibility(View.INVISIBLE);
            option3.setSelected(false);
        } else {
            option3.setSelected(this.selectedType==6);
        }

        // At most one option can be selected here, because the four codes differ, so this chain
        // picks it out.
        if(option0.isSelected()){
            selectedView = option0;
        } else if(option1.isSelected()){
            selectedView = option1;
        } else if(option2.isSelected()){
            selectedView = option2;
        } else if(option3.isSelected()){
            selectedView = option3;
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the current choice changes nothing. Otherwise the old view is cleared,
                // the new one is marked, and its id is mapped to a code; for example, tv_val2
                // gives 5.
                if(v==selectedView){
                    return;
                }
                if(selectedView!=null){
                    selectedView.setSelected(false);
                }
                selectedView = v;
                selectedView.setSelected(true);
                int id = v.getId();
                if (id == R.id.tv_val0) {
                    selectedType = 8;
                } else if (id == R.id.tv_val1) {
                    selectedType = 4;
                }else if (id == R.id.tv_val2) {
                    selectedType = 5;
                }else if (id == R.id.tv_val3) {
                    selectedType = 6;
                }
            }
        };
        option0.setOnClickListener(clickListener);
        option1.setOnClickListener(clickListener);
        option2.setOnClickListener(clickListener);
        option3.setOnClickListener(clickListener);
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss. If no option was clicked, it receives the
                // starting code unchanged.
                if(confirmListener!=null){
                    confirmListener.onResult(selectedType);
                }
                dismiss();
            }
        });
        setContentView(view);
        // set the dialog width.
        final Window dialogWindow = getWindow();
        // The width becomes the screen width less 40dp, and the window background is removed so
        // only the layout's own background shows.
        if(dialogWindow!=null){
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp(40.0F);
            dialogWindow.setAttributes(params);
            dialogWindow.setBackgroundDrawable(null);
        }
    }

    public void setOnConfirmListener(ResultCallback<Integer> listener){
        confirmListener = listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }
}
