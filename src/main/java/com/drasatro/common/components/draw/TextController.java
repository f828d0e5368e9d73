/*
 * Hosts a single, reused EditText placed over the drawing to edit text in place. showEditor
 * detaches all children, restyles the editor, positions it with clamped margins, plays a
 * grow-and-slide animation and, 200 ms later, focuses it and opens the keyboard through
 * focusRunnable. removeAllViews is overridden so any removal first cancels that pending focus and
 * hides the keyboard. The context must be an Activity, since both paths cast it for KeyboardUtils.
 */
package com.drasatro.common.components.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.drasatro.common.utils.KeyboardUtils;
import com.drasatro.plw.R;

@SuppressLint("ClickableViewAccessibility")
public class TextController extends RelativeLayout {
    private EditText editText;

    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            if (editText != null) {
                editText.requestFocus();
                KeyboardUtils.showKeyboard((Activity) getContext(), editText);
            }
        }
    };


    public TextController(Context context) {
        super(context);
    }

    public TextController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void removeAllViews() {
        if (editText != null) {
            editText.removeCallbacks(focusRunnable);
            KeyboardUtils.hideKeyboard((Activity) getContext(), editText);
        }
        super.removeAllViews();
    }

    public EditText showEditor(String text, float left, float top, float textSize, int textColor) {
        // Detaching first lets the reused EditText be added again, since Android refuses to add a
        // view that still has a parent.
        removeAllViews();
        if (editText == null) {
            editText = new EditText(getContext());
        }
        editText.setBackgroundResource(R.drawable.huagui_edittext_background);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setTextColor(textColor);
        editText.setText(text != null ? text : "");
        editText.setSelection(editText.getText().length());
        editText.setWidth(this.getWidth() / 2);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        float y = top;
        // Clamps the editor into the left half and the upper 40%: in a 1000 x 1000 view, left 700
        // and top 600 become 500 and 400.
        if (left > this.getWidth() / 2) {
            left = this.getWidth() / 2;
        }
        if (y > this.getHeight() * 4 / 10) {
            y = this.getHeight() * 4 / 10;
        }
        params.setMargins((int) left, (int) y, 0, 0);
        LayoutParams lp = new LayoutParams(params);
        addView(editText, lp);

        final AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
        // Starts the editor top - y pixels lower, 200 in that example, so it slides from the
        // requested point to its clamped place; with no clamping the offset is 0.
        TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, top - y, 0.0f);
        as.addAnimation(sa);
        as.addAnimation(ta);
        as.setDuration(300);

        editText.startAnimation(as);
        // Focus comes 200 ms in, before the 300 ms animation ends.
        editText.postDelayed(focusRunnable, 200);
        return editText;

    }
}
