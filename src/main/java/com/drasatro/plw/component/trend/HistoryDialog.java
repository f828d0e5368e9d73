/*
 * Shows one Paragraph in a dialog: its position, its text and its number of appearances, above a
 * list of its spans. Tapping a span opens the ActNum screen. The type given to the constructor is
 * passed along unchanged as an extra, and the span's tag is parsed into an integer target. If the
 * paragraph is null, only the close action is wired and the list gets no adapter.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.content.Paragraph;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.jiangbiao.ActNum;
import com.drasatro.plw.adapter.BaseListAdapter;

public class HistoryDialog extends Dialog {
    private final Paragraph paragraph;
    /**
     * Sent unchanged as the "type" extra with every span launch.
     */
    private final int type;
    /**
     * Zero-based. It is displayed as index + 1, so index 0 shows as "1".
     */
    private final int index;

    public HistoryDialog(@NonNull Context context, int type, Paragraph paragraph, int index) {
        // Uses the transparent dialog style rather than clearing the window background after
        // layout.
        super(context, R.style.DialogTransparent);
        this.paragraph = paragraph;
        this.type = type;
        this.index = index;
    }

    private void initView() {
        View layout = View.inflate(getContext(), R.layout.dialog_glw_history_item, null);

        TextView tvIndex = layout.findViewById(R.id.tv_val0);
        TextView textView = layout.findViewById(R.id.tv_val1);
        TextView countView = layout.findViewById(R.id.tv_val2);

        RecyclerView recyclerView = layout.findViewById(R.id.recyclerView1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (paragraph != null) {
            // Also sets the visible count from getSpanCount, which is separate from the list of
            // spans shown below.
            tvIndex.setText((index + 1) + "、 ");
            textView.setText(paragraph.getText());
            countView.setText("历史出现(" + paragraph.getSpanCount() + "次)");

            BaseListAdapter<Paragraph.Span> adapter = new PaiChuIssueAdapter();
            adapter.setItems(paragraph.getSpans());
            adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, Object item) {
                    if (item instanceof Paragraph.Span) {
                        Paragraph.Span span = (Paragraph.Span) item;
                        try {
                            // A tag that is not a base-10 integer throws here and is caught below,
                            // so nothing launches for it. The broad catch also covers a failing
                            // startActivity.
                            int target = Integer.parseInt(span.getTag(), 10);
                            Intent intent = new Intent(getContext(), ActNum.class);
                            intent.putExtra("type", type);
                            intent.putExtra("target", target);
                            getContext().startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }

        layout.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Same width rule as the other dialogs in this package: screen width less 40dp.
            lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40.0F);
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
}
