/*
 * Shows a list of result strings that start() hands over through the static pendingItems field,
 * while "sub" and "preview" travel as Intent extras. onCreate reads the extras, then initViews
 * binds GLWViewLayoutView. Its confirm-value callback routes 1 to copying and 2 to exporting.
 * Outside preview, its action listener routes edits to applyItemChange. Deleted entries are kept
 * in removedItems, which is also handed to the view, so deletions can be undone one at a time or
 * all at once.
 */
package com.drasatro.plw.act.glw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import binder.ViewBinder;
import androidx.annotation.Nullable;

import com.drasatro.plw.R;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.trend.GLWViewLayoutView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlwResultActivity extends BaseActivity {

    /**
     * Values the user deleted, in deletion order; applyItemChange moves them between this list and
     * the view's data source.
     */
    private final List<String> removedItems = new ArrayList<>();
    private GLWViewLayoutView resultView;
    private String subject;
    private boolean preview;
    /**
     * Set by start(), read once in initViews and cleared in onDestroy once the page is finishing,
     * so a page recreated after a configuration change reads it again. It is shared by all
     * instances, so a page created without start() gets whatever is left, possibly null.
     */
    private static List<String> pendingItems;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_node_result1);
        readIntentExtras(getIntent());
        initViews();
        NoOpHooks.onResultPageCreated(this);
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            pendingItems = null;
        }
        super.onDestroy();
    }

    /**
     * type 1 restores one value, 2 restores all, 3 removes one; any other type does nothing.
     * Example: list [01, 02, 03] with type 3 and 02 gives removedItems [02] and list [01, 03];
     * type 1 with 02 then appends it and sorts back to [01, 02, 03].
     */
    @SuppressLint("NotifyDataSetChanged")
    private void applyItemChange(int type, String value) {
        if (type == 1) {
            if (removedItems.remove(value)) {
                // 撤回
                List<String> list = resultView.getDataSource();
                list.add(value);
                // Sorts in natural String order after appending, so "10" comes before "9", and a
                // restored value lands in sorted position rather than its old index.
                Collections.sort(list);
                resultView.notifyDataChanged();
            }
        } else if (type == 2) {
            if(!removedItems.isEmpty()){
                List<String> list = resultView.getDataSource();
                list.addAll(removedItems);
                Collections.sort(list);
                resultView.notifyDataChanged();
                removedItems.clear();
            }
        } else if (type == 3) {
            // 删除
            if (!removedItems.contains(value)) {
                removedItems.add(value);
                List<String> list = resultView.getDataSource();
                // removeAll drops every copy of every removed value, so duplicates of the new
                // value go too.
                list.removeAll(removedItems);
                resultView.notifyDataChanged();
            }
        }
    }

    private void copyData() {
        // Returns while finishing or before initViews has set resultView, and only logs when there
        // is nothing to copy.
        if (isFinishing()) {
            return;
        }
        if (resultView == null) {
            return;
        }
        List<String> dataSource = resultView.getDataSource();
        if (dataSource == null || dataSource.isEmpty()) {
            LogHelper.log("无数据");
            return;
        }
        NumberFilter.copyToClipboard(this, dataSource);
    }

    private void exportData() {
        if (isFinishing()) {
            return;
        }
        if (resultView == null) {
            return;
        }
        List<String> dataSource = resultView.getDataSource();
        if (dataSource == null || dataSource.isEmpty()) {
            LogHelper.log("无数据");
            return;
        }
        // Same guards as copyData; the list goes to NumberFilter.showResultDialog instead of
        // copyToClipboard.
        NumberFilter.showResultDialog(this, dataSource);
    }

    private void readIntentExtras(Intent intent) {
        // Without extras, preview stays false and subject null, so the page opens with editing
        // enabled.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        preview = bundle.getBoolean("preview");
        subject = bundle.getString("sub");
    }

    private void initViews() {
        resultView = findViewById(R.id.view_item);
        resultView.setDefinedTitle(false);
        resultView.setDeleteSource(removedItems);

        resultView.setOnConfirmValueCallback(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer data) {
                // Values other than 1 and 2 are ignored.
                if (data == 2) {
                    exportData();
                } else if (data == 1) {
                    copyData();
                }
            }
        });

        // A preview (start without the flag) gets no edit callback; the filtered results are edited.
        if (!preview) {
            resultView.setOnConfirmActionListener(new ViewBinder<String>() {
                @Override
                public void bind(int type, View v, String str) {
                    applyItemChange(type, str);
                }
            });
        } else {
            resultView.clearConfirmCallback();
        }
        // pendingItems can be null when the page did not come through start(). The max length
        // comes from the first item only when the list is non-empty, e.g. 4 for "0123".
        resultView.setData(pendingItems);
        if (pendingItems != null && !pendingItems.isEmpty()) {
            resultView.setMaxLength(pendingItems.get(0).length());
        }

    }

    public static void start(Context context, List<String> items, String sub) {
        // Defaults preview to true, so callers of this overload get the view without the edit
        // callback.
        start(context, items, sub, true);
    }

    public static void start(Context context, List<String> items, String sub, boolean preview) {
        // Copies the caller's list into the static field before starting, so later changes to the
        // caller's list do not reach the page. A second start() before the page reads the field
        // replaces the pending list.
        pendingItems = new ArrayList<>(items);
        Intent intent = new Intent(context, GlwResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("sub", sub);
        bundle.putBoolean("preview", preview);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Pause time is saved under this page's label before super.onPause; onResume checks it
        // after super.onResume.
        com.drasatro.common.utils.ActivityHelper.saveLastPauseTime(this, "过滤王查看结果-GLWResultActivity");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.drasatro.common.utils.ActivityHelper.showAdIfExpired(this, "过滤王查看结果-GLWResultActivity");
    }
}
