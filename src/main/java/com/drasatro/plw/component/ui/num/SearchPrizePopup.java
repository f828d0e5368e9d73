package com.drasatro.plw.component.ui.num;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.InflaterUtils;
import com.drasatro.plw.component.share.ResultCallback;

/**
 * Column menu of the draw table (jiangbiao): picks how one digit column is classified, by the same
 * codes the header labels use (0 column letter, 1 大小, 2 单双, 3 质合, 4 大中小, 5 012路), and switches
 * between colouring by column and by class. A pick is reported at once and closes the menu; the switch
 * reports every change.
 */
public class SearchPrizePopup extends PopupWindow {

    static final String[] TYPE_NAMES = {"文字", "大小", "单双", "质合", "大中小", "012路"};

    private ResultCallback<Integer> colorListener;
    private ResultCallback<Boolean> colorByColListener;

    /**
     * @param activity   host screen
     * @param singleMode the table's single mode (the caller's fromIntentData); the choices are the
     *                   same in both modes
     * @param current    the column's current class code
     * @param colorByCol whether colours follow the columns
     */
    public SearchPrizePopup(Activity activity, boolean singleMode, int current, boolean colorByCol) {
        super(activity);
        setWidth(ScreenUtils.getDisplayWidth() - ScreenUtils.dp2px(20));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = InflaterUtils.getLayoutInflater(activity).inflate(R.layout.view_popwindow_search_prize, null, false);
        LinearLayout typeLayout = view.findViewById(R.id.layout_types);
        for (int code = 0; code < TYPE_NAMES.length; code++) {
            TextView item = (TextView) InflaterUtils.getLayoutInflater(activity)
                    .inflate(R.layout.item_search_prize_type, typeLayout, false);
            item.setText(TYPE_NAMES[code]);
            item.setSelected(code == current);
            final int selected = code;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (colorListener != null && !v.isSelected()) {
                        colorListener.onResult(selected);
                    }
                    dismiss();
                }
            });
            typeLayout.addView(item);
        }

        CompoundButton colorSwitch = view.findViewById(R.id.switch0);
        colorSwitch.setChecked(colorByCol);
        colorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (colorByColListener != null) {
                    colorByColListener.onResult(isChecked);
                }
            }
        });
        setContentView(view);
    }

    public void setColorListener(ResultCallback<Integer> listener) {
        this.colorListener = listener;
    }

    public void setColorByColListener(ResultCallback<Boolean> listener) {
        this.colorByColListener = listener;
    }

    /** Opens under the anchor (a header label), or does nothing without one. */
    public void show(View anchor) {
        if (anchor == null) {
            return;
        }
        showAsDropDown(anchor, 0, 0);
    }
}
