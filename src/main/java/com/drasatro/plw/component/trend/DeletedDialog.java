/*
 * Shows a list of strings in a six-column grid inside a dialog. The user can remove one entry by
 * tapping it, or clear every entry by tapping the subtitle view, and each action first asks for
 * confirmation in a CommonDialog. initView runs from onCreate and creates the adapter, so
 * deleteItem and the click handlers only work once the dialog has been created. After a confirmed
 * removal the adapter is updated and this dialog dismisses. The optional ViewBinder from
 * setListener then gets code 1 with the removed string, or code 2 with an empty string after
 * clearing.
 */
package com.drasatro.plw.component.trend;

import android.annotation.SuppressLint;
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

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;

import binder.OnConfirmListener;
import binder.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public class DeletedDialog extends Dialog {
    /**
     * The cancel button and the subtitle view share this listener. Cancel only closes the dialog,
     * the subtitle asks for confirmation before clearing the list, and any other view id does
     * nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.btn_cancel == id) {
                dismiss();
            } else if (R.id.tv_subtitle == id) {
                CommonDialog confirmDeleteDialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), getContext().getString(R.string.str_tishi), getContext().getString(R.string.glw_detail_label141), getContext().getString(R.string.confirm), getContext().getString(R.string.cancel));
                confirmDeleteDialog.setOkCallback(new OnConfirmListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onConfirm() {
                        // This runs only after the user confirms. The adapter is emptied and
                        // redrawn before dismissing, and the listener gets an empty string because
                        // no single entry applies.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        dismiss();
                        if (listener!=null) {
                            listener.bind(2, null, "");
                        }
                    }
                });
                confirmDeleteDialog.setCanceledOnTouchOutside(true);
                confirmDeleteDialog.show();
            }
        }
    };
    /**
     * This is the caller's list. It is only read for its size and copied into the adapter, so
     * removals act on the copy.
     */
    private final List<String> items;
    private FilterNodeResultAdapter adapter;
    /**
     * This is optional; when it is null, removals still happen but nobody is told.
     */
    private ViewBinder<String> listener;

    public DeletedDialog(@NonNull Context context, List<String> items) {
        super(context);
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * position is the tapped adapter index. The entry is read before confirming so the prompt and
     * the callback use the same string. For example, tapping index 3 shows label142 formatted with
     * that entry and later reports bind(1, null, entry).
     */
    private void deleteItem(int position) {
        String item = adapter.getItem(position);
        CommonDialog confirmDeleteDialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), getContext().getString(R.string.str_tishi), getContext().getString(R.string.glw_detail_label142, item), getContext().getString(R.string.confirm), getContext().getString(R.string.cancel));
        confirmDeleteDialog.setOkCallback(new OnConfirmListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onConfirm() {
                adapter.removeAt(position);
                adapter.notifyDataSetChanged();
                // Dismissing after each removal means the title count, which initView computes
                // once, is never shown out of date.
                dismiss();
                if (listener!=null) {
                    listener.bind(1, null, item);
                }
            }
        });
        confirmDeleteDialog.setCanceledOnTouchOutside(true);
        confirmDeleteDialog.show();
    }

    private void initView() {
        View contentView = View.inflate(getContext(), R.layout.dialog_glw_deleted, null);
        TextView contentTitle = contentView.findViewById(R.id.tv_title);
        // A null list counts as empty, which gives a title showing 0 and an adapter with no items.
        int size = 0;
        if (items != null) {
            size = items.size();
        }
        contentTitle.setText(getContext().getString(R.string.glw_compare_label7, size));

        //删除全部
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tv_subtitle).setOnClickListener(clickListener);

        //列表
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView2);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        adapter = new FilterNodeResultAdapter(getContext());
        if (size > 0) {
            // The list is copied so that removals in the adapter do not change the caller's list.
            adapter.setItems(new ArrayList<>(items));
        } else {
            adapter.setItems(null);
        }
        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item) {
                // The adapter passes the position as the click payload. Unboxing it throws
                // ClassCastException for a non-Integer and NullPointerException for null.
                int position = (int) item;
                deleteItem(position);
            }
        });
        recyclerView.setAdapter(adapter);

        setContentView(contentView);
        //--- 调整宽度
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is the portrait screen width minus 40 dp. Clearing the window background
            // leaves only the inflated layout drawn.
            lp.width = ScreenUtils.getPortraitWidth() - ScreenUtils.dpToPx(40);
            window.setAttributes(lp);
            window.setBackgroundDrawable(null);
        }
    }

    public void setListener(ViewBinder<String> listener) {
        this.listener = listener;
    }
}
