/*
 * Shows a popup with two choices, which report 1 and 2. The constructor marks the item matching
 * type as selected and shows only that item's icon. Tapping the other item swaps the selection,
 * passes its number to the listener and dismisses the popup; tapping the current item does
 * nothing. showAtAnchor then places the popup under an anchor view, shifted so it starts at the
 * screen's left edge, and moves its arrow over the anchor.
 */
package com.drasatro.plw.component.ui.num;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.InflaterUtils;
import com.drasatro.plw.component.share.ResultCallback;

public class IssuePopup extends PopupWindow {
    private final View firstItem;
    private final View secondItem;
    private final View arrow;
    // 选中事件
    private ResultCallback<Integer> listener;

    /**
     * A type other than 1 or 2 leaves both items unselected and both icons invisible, so a tap on
     * either item reports a choice.
     */
    public IssuePopup(Context context, int type) {
        super(context);

        // 弹窗宽度
        int width = ScreenUtils.getDisplayWidth() - ScreenUtils.dp2px(20);
        // Leaves a 20dp margin: on a 1080px display where 20dp is 60px, the popup is 1020px wide.
        setWidth(width);
        // 弹窗区域外点击时dismiss
        setOutsideTouchable(true);
        // 获取焦点，弹窗显示期间外层View不响应点击
        setFocusable(true);
        // 透明背景
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = InflaterUtils.getLayoutInflater(context);
        View view = inflater.inflate(R.layout.view_popwindow_search_issue, null, false);

        arrow = view.findViewById(R.id.iv_arrow);

        firstItem = view.findViewById(R.id.layout_item0);
        secondItem = view.findViewById(R.id.layout_item1);

        firstItem.setSelected(type == 1);
        secondItem.setSelected(type == 2);

        view.findViewById(R.id.iv_icon0).setVisibility(type == 1 ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.iv_icon1).setVisibility(type == 2 ? View.VISIBLE : View.INVISIBLE);

        firstItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current choice again returns early, so no callback fires and the
                // popup stays open.
                if (firstItem.isSelected())
                    return;

                secondItem.setSelected(false);
                firstItem.setSelected(true);
                if (listener != null) {
                    listener.onResult(1);
                }
                dismiss();
            }
        });

        secondItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondItem.isSelected())
                    return;

                secondItem.setSelected(true);
                firstItem.setSelected(false);
                if (listener != null) {
                    listener.onResult(2);
                }
                dismiss();
            }
        });
        setContentView(view);
    }

    /**
     * Without a listener, taps still move the selection and dismiss the popup.
     */
    public void setListener(ResultCallback<Integer> listener) {
        this.listener = listener;
    }

    public final void showAtAnchor(View anchorView) {
        if (anchorView == null)
            return;

        // 锚点view在屏幕中的绝对坐标
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // This is half of 20dp, so the popup sits 10dp below the anchor.
        int offsetY = ScreenUtils.dp2px(20) / 2;

        // 箭头按锚点的横坐标偏移
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        // The arrow's parent must be a LinearLayout, or the cast above throws. Example: an anchor
        // at screen x 300px, with 20dp = 60px, gives a 360px margin.
        layoutParams.leftMargin = location[0] + ScreenUtils.dp2px(20);

        // The x offset cancels the anchor's screen x, so the popup starts at the screen's left edge.
        showAsDropDown(anchorView, -location[0], offsetY);
    }
}
