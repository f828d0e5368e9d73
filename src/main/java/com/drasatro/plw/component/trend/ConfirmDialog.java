/*
 * Shows a confirmation dialog for one Section.Info record. onCreate calls initViews, which
 * inflates the layout, fills three text lines and a subtitle from the record, and picks button
 * labels and visibility by rangeFlag. onClick reads rangeFlag again, so the setup chosen in
 * initViews and the click behaviour stay paired: only "2" launches ActComment, and every button
 * click closes the dialog. The window is sized to the screen minus a 40dp margin, and its
 * background drawable is cleared.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.content.Section;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActComment;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Read only when the views are built and on OK clicks. rangeFlag picks one of four subtitle
     * and button setups, and any value other than "1", "2" or "4" falls to the last one.
     */
    private final Section.Info info;

    public ConfirmDialog(Context context, @NonNull Section.Info info) {
        super(context, R.style.DialogTransparent);
        this.info = info;
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.dialog_conf_from, null);

        TextView tvText0 = view.findViewById(R.id.tv_text0);
        TextView tvText1 = view.findViewById(R.id.tv_text1);
        TextView tvText2 = view.findViewById(R.id.tv_text2);
        TextView tvSubtitle = view.findViewById(R.id.tv_subtitle);

        Button btnOK = view.findViewById(R.id.btn_ok);
        Button btnCancel = view.findViewById(R.id.btn_cancel);

        // Product name for the formatted subtitle: number 1 picks R.string.qxc and any other
        // number picks R.string.plw. The same number is sent as the "type" extra in onClick.
        String name = getContext().getString(info.number == 1 ? R.string.qxc : R.string.plw);
        String label = info.category;
        // The remark is appended after one space only when it is non-blank, so a null or
        // whitespace remark leaves just the category.
        if (!StringUtils.isNullOrTrimmedEmpty(info.remark)) {
            tvText0.setText(label + " " + info.remark);
        } else {
            tvText0.setText(label);
        }
        tvText1.setText(info.title);
        // The note line keeps its layout visibility unless the category contains one of these two
        // markers. detail is read as two comma-separated parts: "A,7" gives the prefix, then "A",
        // a space, and 7 wrapped in the period marker. Any other part count appends the whole
        // trimmed detail, and a null detail appends nothing.
        if (label.contains("开奖号码") || label.contains("排除")) {
            String footer = info.detail != null ? info.detail : "";
            String[] items = footer.split(",");
            String htmlNote = "注：该条件计算期数截止到";
            if (items.length == 2) {
                htmlNote += items[0] + " 第" + items[1] + "期";
            } else {
                htmlNote += footer.trim();
            }
            tvText2.setText(htmlNote);
            tvText2.setVisibility(View.VISIBLE);
        }

        // Both format strings must place info.startValue at character 6. The span colours url.length()
        // chars from there, and setSpan throws if that runs past the end of the text.
        if ("1".equals(info.rangeFlag)) {
            String label1 = getContext().getString(R.string.glw_dialog_label5, info.startValue, name, info.detail);
            int color = getContext().getResources().getColor(R.color.c4);
            Spannable spannable = new SpannableString(label1);
            spannable.setSpan(new ForegroundColorSpan(color), 6, 6 + info.startValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvSubtitle.setText(spannable);
            btnOK.setText(R.string.str_chakan);
        } else if ("2".equals(info.rangeFlag)) {
            String label2 = getContext().getString(R.string.glw_dialog_label6, info.startValue, name, info.detail);
            int color = getContext().getResources().getColor(R.color.c4);
            Spannable spannable = new SpannableString(label2);
            spannable.setSpan(new ForegroundColorSpan(color), 6, 6 + info.startValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvSubtitle.setText(spannable);
            btnOK.setText(R.string.str_chakan);
        } else if ("4".equals(info.rangeFlag)) {
            // For "4" and the fallback, only the OK button stays, labelled confirm, and the
            // subtitle is a fixed string with no coloured span.
            btnCancel.setVisibility(View.GONE);
            btnOK.setText(R.string.confirm);
            tvSubtitle.setText(getContext().getString(R.string.glw_dialog_label41));
        } else {
            btnCancel.setVisibility(View.GONE);
            btnOK.setText(R.string.confirm);
            tvSubtitle.setText(getContext().getString(R.string.glw_dialog_label4));
        }
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // In landscape the width is based on the screen height rather than its width, still
            // less a 40dp margin.
            if (ScreenUtils.isLandscape()) {
                params.width = ScreenUtils.getScreenHeight() - ScreenUtils.dp2px(40f);
            } else {
                params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(40f);
            }
            window.setAttributes(params);
            window.setBackgroundDrawable(null);
        }
        // When exactly one of the two buttons is visible, it takes the btn_dialog background. With
        // both visible, the layout's own backgrounds stay.
        if (btnCancel.getVisibility() == View.VISIBLE && btnOK.getVisibility() == View.GONE) {
            btnCancel.setBackgroundResource(R.drawable.btn_dialog);
        } else if (btnCancel.getVisibility() == View.GONE && btnOK.getVisibility() == View.VISIBLE) {
            btnOK.setBackgroundResource(R.drawable.btn_dialog);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_ok) {
            // Only value "2" opens comments, passing info.code as "rid" and flags as "type".
            // Every OK click dismisses.
            if ("2".equals(info.rangeFlag)) {
                Intent intent = new Intent(getContext(), ActComment.class);
                intent.putExtra("rid", info.code);
                intent.putExtra("type", info.number);
                getContext().startActivity(intent);
            } else if ("1".equals(info.rangeFlag)) {
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // info is read here, when the dialog is first created, not in the constructor.
        initViews();
    }
}
