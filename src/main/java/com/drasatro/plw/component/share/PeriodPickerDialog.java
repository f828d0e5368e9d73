/*
 * Shows a bottom sheet listing periods and hands the tapped LabelInfo back through a
 * ResultCallback. create inflates the layout, fills a PeriodAdapter with the given list and the
 * name of the current period, and builds the sheet at once. Rows are matched to the selection by
 * LabelInfo.name, and the selected row's two text views are marked selected. Tapping a different
 * period redraws the list, closes the sheet and then calls the callback. Tapping the period that
 * is already selected does nothing and leaves the sheet open.
 */
package com.drasatro.plw.component.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.ListDataAdapter;
import com.drasatro.lottery.bean.LabelInfo;

import java.util.ArrayList;

public class PeriodPickerDialog {
    private final Context context;
    private final String selectedPeriod;
    private final ArrayList<LabelInfo> periods;
    private ShareBottomSheet dialog;
    private TextView periodLabel;
    /**
     * Stored title; it is still null while initView runs, so the label only gets text when
     * setTitle is called later.
     */
    private CharSequence title;

    private ResultCallback<LabelInfo> callback;

    private PeriodPickerDialog(Context context, ArrayList<LabelInfo> periods, String selectedPeriod) {
        this.context = context;
        this.selectedPeriod = selectedPeriod;
        this.periods = periods;
    }

    public static PeriodPickerDialog create(Context context, ArrayList<LabelInfo> periods, String selectedPeriod) {
        PeriodPickerDialog dialog = new PeriodPickerDialog(context, periods, selectedPeriod);
        dialog.initView();
        return dialog;
    }

    private void initView() {
        View view = View.inflate(context, R.layout.dialog_law_period, null);

        periodLabel = view.findViewById(R.id.tv_time);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Title is still null at this point, so this call only stores it and leaves the label
        // untouched.
        setTitle(title);

        PeriodAdapter adapter = new PeriodAdapter();
        adapter.setItems(periods);
        adapter.setSelectedPeriod(selectedPeriod);
        adapter.setOnItemClickListener(new ListDataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item) {
                // Dismiss comes first, then the callback; the instanceof check skips any item that
                // is not a LabelInfo.
                dismissIfShowing();
                if (callback != null && item instanceof LabelInfo) {
                    callback.onResult((LabelInfo) item);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        dialog = new ShareBottomSheet(context);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setHideable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            View layout = window.findViewById(R.id.design_bottom_sheet);
            layout.setBackgroundResource(R.color.transparent);
        }
    }

    public boolean dismissIfShowing() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setCallback(ResultCallback<LabelInfo> callback) {
        this.callback = callback;
    }

    public final void setTitle(CharSequence title) {
        this.title = title;
        // A null or empty title is stored but leaves the label's text and visibility unchanged; a
        // non-empty one also makes the label visible.
        if (periodLabel != null && !StringUtils.isEmpty(title)) {
            periodLabel.setText(title);
            periodLabel.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // Hideable is set after show because the sheet's behavior only exists once its
            // onCreate has run.
            dialog.setHideable(false);
        }
    }

    private static class PeriodAdapter extends ListDataAdapter<LabelInfo> {
        public PeriodAdapter() {
        }

        @NonNull
        @Override
        protected ItemViewHolder<LabelInfo> createHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_law_period_item, parent, false);
            return new ItemViewHolder<LabelInfo>(convertView) {

                TextView titleView;
                TextView valueView;

                @Override
                protected void initViews(View view) {
                    titleView = view.findViewById(R.id.tv_text);
                    valueView = view.findViewById(R.id.tv_val);
                }

                @Override
                protected void onItemClick(View view, Object item) {
                    if (item != null) {
                        LabelInfo labelInfo = (LabelInfo) item;
                        // Comparison is by name, so clicking the row that is already selected
                        // neither redraws nor dispatches, and no callback fires.
                        if (!labelInfo.name.equals(PeriodAdapter.this.selectedPeriod)) {
                            PeriodAdapter.this.selectedPeriod = labelInfo.name;
                            // Redraws every row so the previous selection loses its highlight and
                            // the new one gains it.
                            PeriodAdapter.this.notifyDataSetChanged();
                            // Passes the click on to the listener set in initView, which dismisses
                            // the dialog and reports the item.
                            PeriodAdapter.this.dispatchItemClick(view, labelInfo);
                        }
                    }
                }

                @Override
                protected void bindData(LabelInfo data, int position) {
                    setClickTag(data);
                    // The title shows desc inside the period label pattern; the value view shows
                    // the raw value.
                    titleView.setText(String.format("第%s期", data.desc));
                    valueView.setText(data.value);

                    // Both branches set the selected state explicitly because holders are reused
                    // and would otherwise keep a previous row's state.
                    if (data.name.equals(PeriodAdapter.this.selectedPeriod)) {
                        titleView.setSelected(true);
                        valueView.setSelected(true);
                    } else {
                        titleView.setSelected(false);
                        valueView.setSelected(false);
                    }
                }
            };
        }

        /**
         * The adapter's own copy of the selection: it starts from the dialog's selectedPeriod and
         * is updated on each new click, while the dialog's field keeps the initial value.
         */
        private String selectedPeriod;

        public void setSelectedPeriod(String selectedPeriod) {
            this.selectedPeriod = selectedPeriod;
        }
    }
}
