/*
 * Binds two-string arrays to rows of a list, putting the first string in tv_text0 and the second
 * in tv_text1.
 */
package com.drasatro.plw.component.trend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;

public class TrendTipAdapter extends BaseListAdapter<String[]> {

    @Override
    @NonNull
    protected ViewHolder<String[]> createHolder(@NonNull ViewGroup parent, int viewType) {
        View root = createInflater(parent.getContext()).inflate(R.layout.adapter_trend_tip_item, parent, false);
        return new ViewHolder<String[]>(root) {
            TextView firstText, secondText;

            @Override
            protected void initViews(View rootView) {
                firstText = rootView.findViewById(R.id.tv_text0);
                secondText = rootView.findViewById(R.id.tv_text1);
            }

            @Override
            protected void bind(String[] data, int position) {
                // A null array, or any length other than two, blanks both fields, so a recycled
                // row never keeps the previous row's text. For example, a three-element array
                // shows nothing.
                if (data == null || data.length != 2) {
                    secondText.setText("");
                    firstText.setText("");
                } else {
                    firstText.setText(data[0]);
                    secondText.setText(data[1]);
                }
            }
        };
    }
}
