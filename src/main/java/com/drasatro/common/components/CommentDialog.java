/*
 * Shows a fixed-size notice dialog whose label ends in a link to a web page and whose single
 * button stores a preference before closing. Tapping the link opens ActWebView with a URL that
 * carries the current user id. The dialog cannot be cancelled, so OK is the only way to close it.
 * The stored key and value both come from string resources.
 */
package com.drasatro.common.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActWebView;
import com.drasatro.plw.biz.UserManager;

public class CommentDialog extends Dialog implements View.OnClickListener {

    public CommentDialog(@NonNull Context context) {
        super(context);
    }

    public CommentDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CommentDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initView() {
        View contentView = View.inflate(getContext(), R.layout.dialog_comment, null);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
        TextView textView0 = contentView.findViewById(R.id.tv_text0);
        String label0 = getContext().getString(R.string.dialog_comment_label0);
        SpannableString spannableString = new SpannableString(label0);
        // The clickable span covers the last 9 characters of dialog_comment_label0, so the label
        // must be at least 9 characters long and end with the link text. For a 20-character label,
        // indices 11 to 20 are linked.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ActWebView.class);
                String url = getContext().getString(R.string.url_v2_caiyouquan_guifan);
                // The user id is appended as the upk parameter after '?', so the URL resource has
                // to be written without a query string of its own.
                url = url + "?upk=" + UserManager.getUserId();
                intent.putExtra("url", url);
                intent.putExtra("title", getContext().getString(R.string.str_post_protol));
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the color the span sets but removes the default link underline.
                ds.setUnderlineText(false);
            }
        }, label0.length() - 9, label0.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Uses the same range as the clickable span and colors it with c4.
        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.c4)), label0.length() - 9, label0.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView0.setText(spannableString);
        textView0.setMovementMethod(LinkMovementMethod.getInstance());
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(getContext(), 40));
            // Height is fixed at 300 dp, while width follows the screen minus 40 dp.
            layoutParams.height = ScreenUtils.dpToPx(300);
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(null);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_ok) {
            // Stores the value resource under the key resource and then closes. Taps on any other
            // view id are ignored.
            PreferenceUtils.putSystemString(getContext().getResources().getString(R.string.last_comment_warning_version_key),
                    getContext().getResources().getString(R.string.last_comment_warning_version_value));
            dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
