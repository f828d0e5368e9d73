/*
 * Shows a confirmation dialog built from a content string whose parts are separated by '&', with
 * part of the subtitle in a different color. When the user presses OK, the unchanged content goes
 * to a ResultCallback. initView runs from onCreate: it formats the message, wires both buttons to
 * onClick and sizes the window for the current orientation. Cancel only dismisses the dialog.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.share.ResultCallback;

public class UpgradeDialog extends Dialog implements View.OnClickListener{
    private ResultCallback<String> callback;
    private final String content;

    public UpgradeDialog(Context context, String content) {
        super(context, R.style.DialogTransparent);
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        View contentView = View.inflate(getContext(), R.layout.dialog_conf_upgrade, null);
        TextView subTitleTv = contentView.findViewById(R.id.tv_subtitle);
        TextView contentTv = contentView.findViewById(R.id.tv_content);
        String subTitle = getContext().getString(R.string.glw_pc_label29);
        Spannable spannableString = new SpannableString(subTitle);
        int color = getContext().getResources().getColor(R.color.c8);
        // Characters at indexes 7 to 12 of the subtitle get color c8. The localized string must be
        // at least 13 characters long, or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(color), 7, 13,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        subTitleTv.setText(spannableString);

        // The content needs at least three '&'-separated parts. For "a&b&c" the message is label30
        // formatted with "c" and then "b", and the first part is not shown. With fewer parts or
        // blank content, the view keeps its layout text.
        if (!StringUtils.isNullOrTrimmedEmpty(content)) {
            String[] split = content.split("&");
            if (split.length > 2) {
                contentTv.setText(getContext().getString(R.string.glw_pc_label30, split[2], split[1]));
            }
        }

        Button okBtn = contentView.findViewById(R.id.btn_ok);
        Button cancelBtn = contentView.findViewById(R.id.btn_cancel);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        setContentView(contentView);
        //--- 调整宽度
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is the current orientation's screen width minus 40 dp.
            boolean isLand = ScreenUtils.isLandscape();
            if (isLand) {
                lp.width = ScreenUtils.getLandscapeWidth() - ScreenUtils.dpToPx(40);
            } else {
                lp.width = ScreenUtils.getPortraitWidth() - ScreenUtils.dpToPx(40);
            }
            window.setAttributes(lp);
            window.setBackgroundDrawable(null);
        }
    }

    public void setCallback(ResultCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // OK passes back the original content string, not its split parts, before dismissing. If
        // no callback is set, OK just closes the dialog.
        if (R.id.btn_ok == id) {
            if (callback != null) {
                callback.onResult(content);
            }
            dismiss();
        } else if (R.id.btn_cancel == id) {
            dismiss();
        }
    }
}
