/*
 * Shows a fixed 240 by 180 dp menu with three clickable views. Each tap goes to a ViewBinder with
 * an action code, the tapped view and the position set beforehand. The popup dismisses itself
 * before reporting the tap.
 */
package com.drasatro.plw.component.ui.dlg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import binder.ViewBinder;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.InflaterUtils;

public class UserPageSettingPopup extends PopupWindow {
    private ViewBinder<Object> actionListener;
    private int position;

    public UserPageSettingPopup(Context context) {
        super(context);

        this.setHeight(ScreenUtils.dpToPx(180));
        this.setWidth(ScreenUtils.dpToPx(240));
        // Outside-touchable and focusable let a touch elsewhere close the popup; with the
        // transparent background, the layout's own look shows through.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater = InflaterUtils.getLayoutInflater(context);
        View contentView = inflater.inflate(R.layout.view_popwindow_user_page_setting, null, false);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs after the popup is closed. tv_text1
                // maps to code 1, layout_item1 to 2 and tv_text0 to 3, and nothing is reported
                // when no listener is set.
                dismiss();

                int vid = v.getId();
                if (R.id.tv_text1 == vid) {
                    if (actionListener != null) actionListener.bind(1, v, position);
                } else if (R.id.tv_text0 == vid) {
                    if (actionListener != null) actionListener.bind(3, v, position);
                } else if (R.id.layout_item1 == vid) {
                    if (actionListener != null) actionListener.bind(2, v, position);
                }
            }
        };

        contentView.findViewById(R.id.tv_text0).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tv_text1).setOnClickListener(clickListener);
        contentView.findViewById(R.id.layout_item1).setOnClickListener(clickListener);


        this.setContentView(contentView);
    }

    public void setActionListener(ViewBinder<Object> actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Sent unchanged with every action; it is 0 until set, so set it before each show.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}
