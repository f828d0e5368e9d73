/*
 * Edits or copies the author text of an Article through one text field and reports the result
 * through a ResultCallback. In copy mode the confirm button and title change, and a subtitle
 * describes the source item. A blank author is prefilled with a default draft string. The item can
 * be swapped with setItem before or after creation. originalText keeps the author as it was when
 * the item was set, so a plain edit is reported only when the text differs. Pressing OK writes the
 * field back into the item itself before calling the callback, and then dismisses.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.content.Article;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.share.ResultCallback;

/**
 * 编辑备注
 */
public class EditTicketDialog extends Dialog {
    private ResultCallback<Article> callback;
    private Article item;
    private EditText editText;
    /**
     * Fixed at construction. It selects copy behaviour for both the layout and the OK handler.
     */
    private final boolean isCopy;
    /**
     * The author value captured when the item was set. The OK handler compares the field against
     * it to decide whether a non-copy edit is reported.
     */
    private String originalText;

    public EditTicketDialog(@NonNull Context context, Article item, boolean isCopy) {
        super(context);
        this.item = item;
        this.isCopy = isCopy;
        // The item passed here must be non-null, since its author is read at once.
        this.originalText = item.getAuthor();
    }

    private void initView() {
        View layout = View.inflate(getContext(), R.layout.dialog_glw_saved, null);

        editText = layout.findViewById(R.id.et_edit0);

        Button confirmBtn = layout.findViewById(R.id.btn_ok);
        confirmBtn.setOnClickListener(clickListener);
        layout.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);

        if (isCopy) {
            confirmBtn.setText(R.string.copy);

            TextView tvTitle = layout.findViewById(R.id.tv_title);
            TextView tvSubtitle = layout.findViewById(R.id.tv_subtitle);
            tvTitle.setText(R.string.glw_dialog_label9);
            if (item != null) {
                // Two subtitle formats: when the section's item count is positive it is included,
                // otherwise the shorter label is used. A section with 0 items takes the second
                // branch.
                String info = item.getSection().getItemCount() > 0 ?
                        getContext().getString(R.string.glw_detail_label16, item.getDescription(),
                                item.getCount(), item.getSection().getItemCount()) :
                        getContext().getString(R.string.glw_detail_label17,
                                item.getDescription(), item.getCount());
                tvSubtitle.setText("来自：" + info);
                tvSubtitle.setVisibility(View.VISIBLE);
            }
        }

        if (item != null) {
            String text = item.getAuthor();
            // In copy mode a null or all-space author is shown as a default draft name instead of
            // an empty field.
            if (isCopy && StringUtils.isNullOrTrimmedEmpty(text)) {
                text = "复制草稿";
            }
            editText.setText(text);
            // Moves the cursor to the end of the prefilled text.
            editText.setSelection(editText.getText().length());
        }

        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40.0F);
            window.setAttributes(lp);
            window.setBackgroundDrawable(null);
        }
    }

    public void setItem(Article item) {
        this.item = item;
        // Before the dialog is created, editText is null, so only the item and originalText are
        // replaced. initView fills the text later.
        if (item == null) return;
        this.originalText = item.getAuthor();
        if (editText == null) return;
        String text = item.getAuthor();
        if (isCopy && StringUtils.isNullOrTrimmedEmpty(text)) {
            text = "复制草稿";
        }
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        this.originalText = item.getAuthor();
    }

    public void setCallback(ResultCallback<Article> callback) {
        this.callback = callback;
    }

    /**
     * Shared by both buttons and dispatched on view id. The field is initialised before the
     * constructor body runs, so it exists when initView attaches it in onCreate.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int id = v.getId();
            if (R.id.btn_cancel == id) {
                dismiss();
            } else if (R.id.btn_ok == id) {
                if (EditTicketDialog.this.item != null) {
                    // The item is changed in place, so the caller's object holds the new text even
                    // when the callback is not fired.
                    EditTicketDialog.this.item.setAuthor(editText.getText().toString());
                }
                if (callback != null) {
                    // A copy is always reported; an edit only when the text changed
                    if (isCopy) {
                        callback.onResult(EditTicketDialog.this.item);
                    } else {
                        // For example, an original of "abc" with the field still "abc" reports
                        // nothing, and "abcd" reports. A null original with an empty field counts
                        // as changed, because the field text is never null.
                        if (item != null && !TextUtils.equals(originalText, EditTicketDialog.this.item.getAuthor())) {
                            callback.onResult(EditTicketDialog.this.item);
                        }
                    }
                }
                // OK always dismisses, whether or not the callback ran.
                dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
