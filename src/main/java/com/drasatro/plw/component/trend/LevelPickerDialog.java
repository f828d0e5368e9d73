/*
 * Lets the user pick one of seventeen values from a grid, each value gated by a tier. tierOf gives
 * a value's tier, and the value is enabled only when the current level is at least that tier.
 * adjustTier applies the same rule outside the dialog to replace a value the level does not allow,
 * and labelResId maps each value to its string resource. setLevel takes effect only before the
 * dialog is created, while setSelectedValue works before and after. A tap reports the value to the
 * listener and dismisses.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.share.ResultCallback;

public class LevelPickerDialog extends Dialog {

    /**
     * Values for the 17 views, matched by index to tv_val0 through tv_val16, so valueViews must
     * have the same length.
     */
    private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
    private ResultCallback<Integer> listener;
    /**
     * 0 matches no value, so nothing is highlighted until setSelectedValue is called or level is
     * 1.
     */
    private int selectedValue = 0;
    /**
     * The default of 4 is the highest tier tierOf returns, so every value starts enabled.
     */
    private int level = 4;
    private TextView[] valueViews;

    public static int adjustTier(int level, int value) {
        int tier = tierOf(value);
        // The value is kept when the level reaches its tier. Otherwise it falls back to 1 (tier 2)
        // when the level is at least 2, and to 4 (tier 1) if not. For example, level 2 with value
        // 2 (tier 3) gives 1, and level 1 with value 5 (tier 2) gives 4.
        if (level < tier) {
            if (tier >= 2 && level >= 2) {
                value = 1;
            } else {
                value = 4;
            }
        }
        return value;
    }

    public static int tierOf(int value) {
        switch (value) {
            case 1: case 5: case 8: case 15: return 2;
            case 2: case 6: case 9: case 11: case 16: return 3;
            case 3: case 7: case 10: case 12: case 13: case 17: return 4;
            // 4, 14 and any value outside 1 to 17 land here as tier 1.
            default: return 1;
        }
    }

    public static int labelResId(int value) {
        switch (value) {
            case 2: return R.string.glw_select_label1;
            case 3: return R.string.glw_select_label2;
            case 4: return R.string.glw_select_label3;
            case 5: return R.string.glw_select_label4;
            case 6: return R.string.glw_select_label5;
            case 7: return R.string.glw_select_label6;
            case 8: return R.string.glw_select_label61;
            case 9: return R.string.glw_select_label62;
            case 10: return R.string.glw_select_label63;
            case 11: return R.string.glw_select_label68;
            case 12: return R.string.glw_select_label69;
            case 13: return R.string.glw_select_label70;
            case 14: return R.string.glw_select_label64;
            case 15: return R.string.glw_select_label65;
            case 16: return R.string.glw_select_label66;
            case 17: return R.string.glw_select_label67;
            // Value 1 has no case of its own and shares label0 with any unlisted value.
            default: return R.string.glw_select_label0;
        }
    }

    public LevelPickerDialog(@NonNull Context context) {
        super(context, R.style.DialogTransparent);
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.dialog_glw_sj_select, null);

        valueViews = new TextView[17];
        valueViews[0] = view.findViewById(R.id.tv_val0);
        valueViews[1] = view.findViewById(R.id.tv_val1);
        valueViews[2] = view.findViewById(R.id.tv_val2);
        valueViews[3] = view.findViewById(R.id.tv_val3);
        valueViews[4] = view.findViewById(R.id.tv_val4);
        valueViews[5] = view.findViewById(R.id.tv_val5);
        valueViews[6] = view.findViewById(R.id.tv_val6);
        valueViews[7] = view.findViewById(R.id.tv_val7);
        valueViews[8] = view.findViewById(R.id.tv_val8);
        valueViews[9] = view.findViewById(R.id.tv_val9);
        valueViews[10] = view.findViewById(R.id.tv_val10);
        valueViews[11] = view.findViewById(R.id.tv_val11);
        valueViews[12] = view.findViewById(R.id.tv_val12);
        valueViews[13] = view.findViewById(R.id.tv_val13);
        valueViews[14] = view.findViewById(R.id.tv_val14);
        valueViews[15] = view.findViewById(R.id.tv_val15);
        valueViews[16] = view.findViewById(R.id.tv_val16);

        // At level 1 the selection is forced to 4, overriding any earlier setSelectedValue. 4 is
        // one of the two tier-1 values, the only ones enabled at that level.
        if (level == 1) {
            selectedValue = 4;
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set in the loop below carries the value. Disabled views deliver no
                // clicks, so only values allowed by level arrive here.
                int value = (int)v.getTag(R.id.common_key);
                if (listener != null) {
                    listener.onResult(value);
                }
                dismiss();
            }
        };
        int index = 0;
        for (TextView t: valueViews) {
            int value = VALUES[index++];
            t.setTag(R.id.common_key, value);
            t.setOnClickListener(clickListener);
            t.setSelected(value == selectedValue);
            int tier = tierOf(value);
            // level is read only here, so changing it after the views are built does not re-enable
            // or disable them.
            t.setEnabled(level >= tier);
        }

        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(40f);
            window.setAttributes(params);
        }
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public void setListener(ResultCallback<Integer> listener) {
        this.listener = listener;
    }

    public final void setSelectedValue(int value) {
        this.selectedValue = value;
        // Before onCreate, valueViews is null, so the value is only stored and applied when
        // initViews builds the views.
        if (valueViews != null && valueViews.length > 0) {
            for (TextView t: valueViews) {
                boolean selected = ((int)t.getTag(R.id.common_key)) == selectedValue;
                t.setSelected(selected);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
