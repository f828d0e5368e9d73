/*
 * Image view variant whose every constructor calls setTypeWithBorder, so each instance starts in
 * that mode without a separate setup call.
 */
package com.drasatro.plw.component;

import android.content.Context;
import android.util.AttributeSet;

public class CustomCircleImageView extends CustomImageView {
    public CustomCircleImageView(Context context) {
        super(context);
        setupCircle();
    }

    public CustomCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCircle();
    }

    public CustomCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupCircle();
    }

    private void setupCircle() {
        setTypeWithBorder();
    }
}
