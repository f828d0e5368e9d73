/*
 * Shows one Section.Branch in a dialog: its text and source as headings, its child rules as a
 * plain list, and a count line built from its children and cells. The views are built in onCreate
 * through setupView, so they exist only once the dialog is shown. In read-only mode a single
 * button closes it. In editable mode Cancel closes it, and OK closes it and then hands the same
 * branch object back to the callback set through setCallback.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.Section;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.component.share.ResultCallback;

public class RuleDetailDialog extends Dialog {

    /**
     * True only when built with the two-argument constructor; it picks the button layout and
     * whether the title is numbered.
     */
    private final boolean readOnly;
    private final Section.Branch branch;
    /**
     * Zero-based position of the branch, shown one-based in the title; fixed at 0 in read-only
     * mode, where it is never displayed.
     */
    private final int index;
    /**
     * Read at click time, so it may be set before or after show; only the editable OK button uses
     * it.
     */
    private ResultCallback<Section.Branch> callback;

    public RuleDetailDialog(@NonNull Context context, Section.Branch branch, int index) {
        super(context, R.style.DialogTransparent);

        this.branch = branch;
        this.index = index;
        this.readOnly = false;
    }
    public RuleDetailDialog(@NonNull Context context, Section.Branch branch) {
        super(context, R.style.DialogTransparent);

        this.branch = branch;
        this.index = 0;
        this.readOnly = true;
    }

    private void setupView() {

        View view = View.inflate(getContext(), R.layout.dialog_glw_conf_rc_show, null);

        //列表
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        TextView tipView = view.findViewById(R.id.tv_tip);
        TextView titleText = view.findViewById(R.id.tv_text0);
        TextView subtitleText = view.findViewById(R.id.tv_text1);
        if (readOnly) {
            titleText.setText(branch.getText());
        } else {
            // Index 2 gives a title of "3. " followed by the branch text.
            titleText.setText((index + 1) + ". " + branch.getText());
        }
        subtitleText.setText(branch.getSource());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every row is forced to the same view type, and the adapter's own row numbering is turned
        // off.
        BaseListAdapter<Section.Rule> adapter = new ConfAdapter(getContext()) {
            @Override
            public int getItemViewType(int position) {
                return ConfAdapter.TYPE_ITEM1;
            }

            @Override
            protected boolean showIndex() {
                return false;
            }
        };
        adapter.setItems(branch.getChildren());
        recyclerView.setAdapter(adapter);
        //说明
        tipView.setText(getContext().getString(R.string.glw_second_label90, branch.getChildren().size(), branch.getCells().size()));

        if (readOnly) {
            TextView tipShowView = view.findViewById(R.id.tv_detail);
            tipShowView.setText(getContext().getString(R.string.glw_dialog_label4));
            tipShowView.setVisibility(View.VISIBLE);

            // Read-only mode hides Cancel and restyles OK as a lone confirm button that only
            // closes the dialog.
            view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);

            Button confirmButton = view.findViewById(R.id.btn_ok);
            confirmButton.setText(R.string.confirm);
            confirmButton.setBackground(ResourcesCompat.getDrawable(getContext().getResources(),
                    R.drawable.btn_dialog, null));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal comes first; with no callback set, OK simply closes the dialog.
                    dismiss();
                    if (callback != null) {
                        callback.onResult(branch);
                    }
                }
            });
        }
        setContentView(view);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is the screen width less 40dp, leaving 20dp on each side of the dialog.
            layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(40.0F);
            window.setAttributes(layoutParams);

            // With the window background removed, only the layout's own background shows around
            // the content.
            window.setBackgroundDrawable(null);
        }
    }

    public void setCallback(ResultCallback<Section.Branch> callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }
}
