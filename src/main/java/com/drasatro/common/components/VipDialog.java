/*
 * Dialog listing four entries that each open an activity, plus an action view that closes it.
 * onCreate inflates the layout, registers this dialog as the click listener of all five views, and
 * sets the window width to the screen width minus 40 dp. The dialog can be cancelled by a back
 * press or an outside touch. Entry clicks start activities through the dialog's context and leave
 * the dialog open.
 */
package com.drasatro.common.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActChangtiaoTJ;
import com.drasatro.plw.act.ActSetting;
import com.drasatro.plw.act.ActZixuangui;
import com.drasatro.plw.act.glw.GLWSelectActivity;

public class VipDialog extends Dialog implements View.OnClickListener {


    public VipDialog(@NonNull Context context) {
        super(context);
    }

    public VipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected VipDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initView() {
        View root = View.inflate(getContext(), R.layout.act_vip_vip1_content, null);
        root.findViewById(R.id.item_1).setOnClickListener(this);
        root.findViewById(R.id.item_2).setOnClickListener(this);
        root.findViewById(R.id.item_3).setOnClickListener(this);
        root.findViewById(R.id.item_4).setOnClickListener(this);
        root.findViewById(R.id.tv_action).setOnClickListener(this);
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is the screen width less 40 dp; the null background drawable leaves only
            // the layout's own background.
            params.width = (int) (DisplayUtils.getScreenWidth()- DisplayUtils.dpToPx(getContext(), 40F));
            window.setAttributes(params);
            window.setBackgroundDrawable(null);
        }

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /*调用方法*/
    private void openGLWSelect(){
        // No FLAG_ACTIVITY_NEW_TASK is set, so startActivity from a non-Activity context throws on
        // Android; an Activity context avoids that.
        Intent intent = new Intent();
        intent.setClass(getContext(),GLWSelectActivity.class);
        getContext().startActivity(intent);
    }

    private void openChangtiao() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ActChangtiaoTJ.class);
        getContext().startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ActSetting.class);
        getContext().startActivity(intent);
    }

    private void openZixuangui() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ActZixuangui.class);
        getContext().startActivity(intent);
    }

    private void openZuheChangtiao() {
        Intent intent = new Intent();
        intent.setClass(getContext(), ActChangtiaoTJ.class);
        // Same target as openChangtiao, with a "type" extra of "zhuhe" for the activity to read.
        intent.putExtra("type","zhuhe");
        getContext().startActivity(intent);
    }

    /*事件*/
    @Override
    public void onClick(View v) {
        // Items 1 to 4 open their screens and leave the dialog showing; only tv_action dismisses
        // it.
        switch (v.getId()) {
            case R.id.item_1:
                openChangtiao();
                break;
            case R.id.item_2:
                openZixuangui();
                break;
            case R.id.item_3:
                openGLWSelect();
                break;
            case R.id.item_4:
                openSettings();
                break;
            case R.id.tv_action:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built when Dialog first calls onCreate, on the first show.
        initView();
    }
}
