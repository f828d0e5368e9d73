/*
 * Shows a fixed spinner image and turns it 30 degrees per frame while the view is attached to a
 * window, so one full turn takes 12 frames. The rotate task reposts itself through the view's
 * message queue for as long as the spinning flag is set. setValue scales the delay between frames.
 * onDraw applies the current angle around the view centre before the image is drawn.
 */
package com.drasatro.plw.component.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;

class ProgressSpinnerView extends AppCompatImageView implements FloatSetter {
    private Runnable rotateTask;
    private int frameDelay;
    private float rotation;
    private boolean spinning;

    public ProgressSpinnerView(Context context) {
        super(context);
        init();
    }

    public ProgressSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        setImageResource(R.mipmap.progress_spinner);
        // Integer division gives 83 ms, about 12 frames a second, so one full turn takes roughly
        // one second.
        frameDelay = 1000 / 12;

        rotateTask = new Runnable() {
            @Override
            public void run() {
                rotation += 30f;
                // Keeps the angle in [0, 360): for example, 330 + 30 = 360 wraps back to 0.
                rotation = rotation < 360f ? rotation : rotation - 360f;
                invalidate();

                if (spinning) {
                    postDelayed(this, frameDelay);
                }
            }
        };

    }

    @Override
    public void setValue(float value) {
        // The value acts as a speed factor: 2 gives 83 / 2.0 = 41.5, cast to 41 ms. Zero gives
        // float infinity, which the cast turns into Integer.MAX_VALUE.
        frameDelay = (int) ((1000 / 12) / value);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        spinning = true;
        post(rotateTask);
    }


    @Override
    protected void onDetachedFromWindow() {
        // The task checks this flag after each frame, so once it is cleared no further frame is
        // scheduled.
        spinning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rotation must come before super.onDraw so that the image is drawn into the rotated
        // canvas.
        canvas.rotate(rotation, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the incoming specs and always reports a 36dp square.
        int size = ScreenUtils.dp(36);
        setMeasuredDimension(size, size);
    }
}
