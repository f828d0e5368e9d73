/*
 * Shows a drop-down popup with four choices, numbered 1 to 4. The constructor marks the choice
 * equal to mode as selected and shows only its icon, and substitutes period into the first two
 * labels. Tapping a choice that is not already selected marks it, reports its number to the
 * listener set through setOnSelectListener, and dismisses the popup. Tapping the current choice
 * does nothing. showAsDropDownAt places the popup under an anchor view and shifts its arrow to
 * line up with the anchor's horizontal screen position.
 */
package com.drasatro.plw.component.trend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.InflaterUtils;
import com.drasatro.plw.component.share.ResultCallback;

/**
 * Choices map to numbers by position: option0 is 1, option1 is 2, option2 is 3 and option3 is 4. A
 * mode outside 1 to 4 leaves every option unselected and every icon hidden.
 */
public class ComparePopupWindow extends PopupWindow {
    private final View arrow;
    private final View option0;
    private final View option1;
    private final View option2;
    private final View option3;
    private ResultCallback<Integer> selectListener;

    public ComparePopupWindow(Context context, int mode, int period) {
        super(context);
        // Being outside-touchable with a non-null background lets a touch outside the popup
        // dismiss it. Being focusable lets the popup receive key events such as back.
        setOutsideTouchable(true);
        setFocusable(true);
        // The width is the screen width less 40dp, which leaves 20dp on each side when centred;
        // for example, a 1080px screen at density 3 gives 1080 - 120 = 960px.
        setWidth(ScreenUtils.getScreenWidth() - ScreenUtils.dp(40.0F));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = InflaterUtils.getLayoutInflater(context)
                .inflate(R.layout.view_popwindow_glw_compare, null, false);
        arrow = view.findViewById(R.id.iv_arrow);
        option0 = view.findViewById(R.id.layout_item0);
        option1 = view.findViewById(R.id.layout_item1);
        option2 = view.findViewById(R.id.layout_item2);
        option3 = view.findViewById(R.id.layout_item3);
        option0.setSelected(mode == 1);
        option1.setSelected(mode == 2);
        option2.setSelected(mode == 3);
        option3.setSelected(mode == 4);

        TextView tv_val0 = view.findViewById(R.id.tv_val0);
        TextView tv_val1 = view.findViewById(R.id.tv_val1);
        tv_val0.setText(context.getString(R.string.glw_compare_label17, String.valueOf(period)));
        tv_val1.setText(context.getString(R.string.glw_compare_label15, String.valueOf(period)));
        View iv_icon0 = view.findViewById(R.id.iv_icon0);
        View iv_icon1 = view.findViewById(R.id.iv_icon1);
        View iv_icon2 = view.findViewById(R.id.iv_icon2);
        View iv_icon3 = view.findViewById(R.id.iv_icon3);
        iv_icon0.setVisibility(mode == 1 ? View.VISIBLE : View.INVISIBLE);
        iv_icon1.setVisibility(mode == 2 ? View.VISIBLE : View.INVISIBLE);
        iv_icon2.setVisibility(mode == 3 ? View.VISIBLE : View.INVISIBLE);
        iv_icon3.setVisibility(mode == 4 ? View.VISIBLE : View.INVISIBLE);

        option0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning early on the current choice keeps the popup open and sends no repeated
                // result.
                if(option0.isSelected()){
                    return;
                }
                option0.setSelected(true);
                option1.setSelected(false);
                option2.setSelected(false);
                option3.setSelected(false);
                // The listener is optional. Without one, a click only updates the selection and
                // dismisses the popup.
                if(selectListener!=null){
                    selectListener.onResult(1);
                }
                dismiss();
            }
        });
        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(option1.isSelected()){
                    return;
                }
                option1.setSelected(true);
                option0.setSelected(false);
                option2.setSelected(false);
                option3.setSelected(false);
                if(selectListener!=null){
                    selectListener.onResult(2);
                }
                dismiss();
            }
        });
        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(option2.isSelected()){
                    return;
                }
                option2.setSelected(true);
                option0.setSelected(false);
                option1.setSelected(false);
                option3.setSelected(false);
                if(selectListener!=null){
                    selectListener.onResult(3);
                }
                dismiss();
            }
        });
        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(option3.isSelected()){
                    return;
                }
                option3.setSelected(true);
                option0.setSelected(false);
                option1.setSelected(false);
                option2.setSelected(false);
                if(selectListener!=null){
                    selectListener.onResult(4);
                }
                dismiss();
            }
        });
        setContentView(view);
    }

    public void setOnSelectListener(ResultCallback<Integer> selectListener){
        this.selectListener = selectListener;
    }

    public final void showAsDropDownAt(View anchor){
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int leftMargin = ScreenUtils.dp(20.0F);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        // The arrow's left margin is the anchor's left edge on screen minus the same 20dp margin
        // the popup leaves; for example, an anchor at x = 300px with dp(20) = 60px gives 240px.
        // The params object is changed in place before the popup is shown, so no separate layout
        // request is made here.
        params.leftMargin = location[0] - leftMargin;
        showAsDropDown(anchor, 0, 0);
    }
}
