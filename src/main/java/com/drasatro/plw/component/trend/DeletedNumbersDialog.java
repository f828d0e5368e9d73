/*
 * Shows the given number strings in a read-only six-column grid inside a dialog, with the count in
 * the title and a cancel button that closes it. The constructor only stores the list. onCreate
 * builds the whole view, so the list is read when the dialog is first created.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;

import java.util.List;

/**
 * 删除号码
 */
public class DeletedNumbersDialog extends Dialog {
    /**
     * May be null, and the title then shows a count of zero.
     */
    private final List<String> numbers;

    public DeletedNumbersDialog(@NonNull Context context, List<String> numbers) {
        super(context);
        this.numbers = numbers;
    }

    private void initView() {
        View layout = View.inflate(getContext(), R.layout.dialog_glw_deleted, null);

        TextView tvTitle = layout.findViewById(R.id.tv_title);
        int count = numbers != null ? numbers.size() : 0;
        tvTitle.setText(getContext().getString(R.string.glw_compare_label23, count));
        layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
        layout.findViewById(R.id.tv_subtitle).setVisibility(View.GONE);

        RecyclerView recyclerView = layout.findViewById(R.id.recyclerView2);
        // Six columns per row, so 14 numbers fill two full rows and two cells of a third.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        BaseListAdapter<String> adapter = new FilterNodeResultAdapter(getContext());
        adapter.setItems(numbers);
        recyclerView.setAdapter(adapter);

        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is as wide as the screen less 40dp in total. A 1080px screen at 3x
            // density gives 1080 - 120 = 960px.
            lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40.0F);
            window.setAttributes(lp);
            // Clearing the window background lets the inflated layout's own background show
            // instead of the default dialog frame.
            window.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
