/*
 * Shows a list of result strings in a six-column grid, with copy, export and view-all actions that
 * are hidden while the list is empty, and an empty-state label that is visible only when the
 * adapter holds no items. Callers push data through setResultData or updateDataList, and
 * refreshAdapter re-applies the list last stored by updateDataList. The adapter and views exist
 * only after onViewCreated, so every public method checks the adapter for null first. Before that
 * point they do nothing, or return 0 or null. A list given to updateDataList earlier is kept and
 * passed to the adapter when the view is built.
 */
package com.drasatro.plw.act.glw;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.trend.FilterNodeResultAdapter;

import java.util.List;

public class GLWResultFragment extends Fragment {

    private RecyclerView recyclerView;
    private FilterNodeResultAdapter adapter;
    private List<String> dataList;
    private TextView emptyView;
    private View copyView;
    private View exportView;
    private View viewAllView;

    /**
     * Needs emptyView, which onViewCreated assigns after the adapter, so only data calls made
     * after view creation reach this.
     */
    private void updateEmptyView() {
        if(adapter != null) {
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void copyResults() {
        // The clipboard call needs a context, so a detached fragment returns silently.
        if(!isAdded() || getActivity() == null) return;
        if(adapter != null) {
            List<String> dataList = adapter.getItems();
            // A null or empty list is only logged and the clipboard is left untouched.
            if(dataList == null || dataList.isEmpty()) {
                LogHelper.log("无数据");
                return;
            }

            NumberFilter.copyToClipboard(getContext(), dataList);
        }
    }

    /**
     * Uses the same guards as copyResults, then shows the result dialog instead of copying.
     */
    private void exportResults() {
        if(!isAdded() || getActivity() == null) return;
        if(adapter != null) {
            List<String> dataList = adapter.getItems();
            if(dataList == null || dataList.isEmpty()) {
                LogHelper.log("无数据");
                return;
            }

            NumberFilter.showResultDialog(getContext(), dataList);
        }
    }

    /**
     * Returns 0 until onViewCreated has built the adapter.
     */
    public final int getItemCount() {
        if(adapter != null) {
            return adapter.getItemCount();
        }

        return 0;
    }

    /**
     * Returns null before the view exists, so callers must handle null.
     */
    public final List<String> getDataList() {
        if(adapter != null) {
            return adapter.getItems();
        }

        return null;
    }
    @SuppressLint("NotifyDataSetChanged")
    public final void setResultData(List<String> dataList) {
        if(adapter != null) {
            adapter.setItems(dataList);
            adapter.notifyDataSetChanged();
            // Jumps back to the first item so a new list is not shown from the old scroll offset.
            recyclerView.scrollToPosition(0);

            // The three action buttons follow the emptiness of the given list, while
            // updateEmptyView follows the adapter's count.
            if(dataList == null || dataList.isEmpty()) {
                copyView.setVisibility(View.GONE);
                exportView.setVisibility(View.GONE);
                viewAllView.setVisibility(View.GONE);
            } else {
                copyView.setVisibility(View.VISIBLE);
                exportView.setVisibility(View.VISIBLE);
                viewAllView.setVisibility(View.VISIBLE);
            }

            updateEmptyView();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateDataList(List<String> dataList) {
        // Stored even when the adapter is null so that onViewCreated can hand it to the adapter
        // later.
        this.dataList = dataList;
        if(adapter != null) {
            adapter.setItems(dataList);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            updateEmptyView();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refreshAdapter() {
        if(adapter != null) {
            adapter.setItems(dataList);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);

            updateEmptyView();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        copyView = view.findViewById(R.id.tv_action0);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyResults();
            }
        });
        exportView = view.findViewById(R.id.tv_action1);
        exportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportResults();
            }
        });
        viewAllView = view.findViewById(R.id.tv_action2);
        viewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full list with the adapter's current items, an empty string and false.
                GlwResultActivity.start(getContext(), adapter.getItems(), "", false);
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new FilterNodeResultAdapter(view.getContext());
        // Applies any list stored by updateDataList before the view existed.
        adapter.setItems(dataList);
        // Item clicks are received but nothing is done with them.
        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {

            }
        });

        // Six result strings per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The empty label's visibility is not set here; it changes only on the next data call.
        emptyView = view.findViewById(R.id.tv_empty);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_glw_bottom_result, container, false);
    }
}
