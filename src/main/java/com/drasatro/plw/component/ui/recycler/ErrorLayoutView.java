/*
 * Shows a placeholder with an icon, a message and an optional action for list screens: empty data,
 * network error, unknown error and text hints. It inflates widget_error_layout into itself and
 * starts hidden. Each show method sets the text fields it needs, then calls showState, which
 * records the type, picks the text and icon, and makes the view visible. The stored type decides
 * whether a tap on emptyLayout reaches the ActionListener, while taps on tv_action go to the
 * ViewBinder confirm listener. The layout helpers change the gravity and emptyLayout's top margin.
 */
package com.drasatro.plw.component.ui.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import binder.ViewBinder;

import com.drasatro.plw.R;

public class ErrorLayoutView extends LinearLayout {

    /**
     * 无数据状态
     */
    public static final int TYPE_EMPTY = 2;
    /**
     * 未知错误
     */
    public static final int TYPE_UNKNOWN = 1;
    /**
     * 空
     */
    public static final int TYPE_BLANK = 9;
    /**
     * 断网
     */
    public static final int TYPE_NETWORK = 3;
    /**
     * 自定义
     */
    public static final int TYPE_CUSTOM = 16;
    public static final int TYPE_OFFLINE = 18;

    /**
     * 文本提示
     */
    public static final int TYPE_TEXT = 15;

    /**
     * 空提示
     */
    public static final int TYPE_EMPTY_HINT = 20;
    private ImageView iconView;
    private TextView textView;
    private TextView actionView;
    private View emptyLayout;
    /**
     * String resource used by TYPE_EMPTY and TYPE_TEXT; for TYPE_TEXT, 0 means fall back to the
     * text field.
     */
    private int textResId;
    private String text;
    /**
     * The last state passed to showState; the emptyLayout tap handler reads it.
     */
    private int type;
    private ActionListener actionListener;
    private ViewBinder<Integer> confirmListener;
    private ImageView secondIconView;


    public ErrorLayoutView(Context context) {
        super(context);
        initView();
    }

    public ErrorLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ErrorLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_error_layout, this, true);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = findViewById(R.id.iv_icon);
        secondIconView = findViewById(R.id.iv_icon1);
        textView = findViewById(R.id.tv_text);
        emptyLayout = findViewById(R.id.layout_empty);

        actionView = findViewById(R.id.tv_action);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // The confirm listener receives 1, the clicked view and 0.
                    confirmListener.bind(1, v, 0);
                }
            }
        });
        // Stays hidden until some showState call makes it visible.
        setVisibility(GONE);
        //点击
        emptyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the network and unknown error states forward the tap; in empty, text and
                // other states a tap does nothing.
                if (actionListener != null && (type == TYPE_NETWORK || type == TYPE_UNKNOWN)) {
                    actionListener.onAction();
                }
            }
        });
    }

    /**
     * 隐藏ErrorLayoutView
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 使内容底部对齐
     */
    public void alignBottom() {
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * 使内容居中对齐
     */
    public void centerContent() {
        setGravity(Gravity.CENTER);
        // The cast requires emptyLayout's parent to be a LinearLayout; otherwise this throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        emptyLayout.setLayoutParams(layoutParams);
    }

    public int getType() {
        return type;
    }

    public void alignTop() {
        // With CENTER_HORIZONTAL alone the content sits at the top, and a zero margin puts it
        // flush against the top edge.
        setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        emptyLayout.setLayoutParams(layoutParams);
    }


    /**
     * 设置背景色
     */
    public void setDefaultBackground() {
        setBackgroundColor(getResources().getColor(R.color.b9));
    }

    /**
     * 内容状态显示
     */
    public void showState(int state) {
        // Every state first hides the action button and the second icon, so neither carries over
        // from an earlier state.
        actionView.setVisibility(View.GONE);
        secondIconView.setVisibility(View.GONE);
        // The old type is overwritten here.
        this.type = state;
        // Types without a case here (TYPE_CUSTOM, TYPE_OFFLINE, TYPE_BLANK) change only the stored
        // type and the visibility, keeping whatever text and icon an earlier state left.
        switch (state) {
            case TYPE_EMPTY:
                // textResId must hold a string resource at this point; showEmpty and showEmptyText
                // set it just before.
                textView.setText(textResId);
                iconView.setBackgroundResource(R.mipmap.error_empty0);
                break;
            case TYPE_NETWORK:
                textView.setText(R.string.error_network);
                iconView.setBackgroundResource(R.mipmap.error_network);
                break;
            case TYPE_UNKNOWN:
                textView.setText(R.string.error_unkonw);
                iconView.setBackgroundResource(R.mipmap.error_network);
                break;
            case TYPE_TEXT:
                // A nonzero resource wins over the raw string; showEmptyHint resets the resource
                // to 0, so a later TYPE_TEXT shows its hint string.
                if (textResId == 0) {
                    textView.setText(text);
                } else {
                    textView.setText(textResId);
                }
                iconView.setBackgroundResource(R.mipmap.error_empty8);
                break;
            case TYPE_EMPTY_HINT:
                // Uses only the string that showEmptyHint prepared; textResId plays no part here.
                textView.setText(text);
                iconView.setBackgroundResource(R.mipmap.error_empty_glw);
                break;
        }
        setVisibility(VISIBLE);
    }


    public void showEmpty() {
        textResId = R.string.error_empty_text0;
        showState(TYPE_EMPTY);
    }

    public void showEmptyText(int resId) {
        textResId = resId;
        showState(TYPE_EMPTY);
    }

    public void showEmptyHint(int hintType) {
        textResId = 0;
        // 按提示类型选择提示文本
        if (hintType == -2) {
            text = getContext().getString(R.string.error_empty_text12);
        } else if (hintType == 2) {
            text = getContext().getString(R.string.error_empty_text13);
        } else {
            text = getContext().getString(R.string.error_empty_text0);
        }
        showState(TYPE_EMPTY_HINT);
    }


    public void showOffline() {
        showState(TYPE_OFFLINE);
    }

    public void showText(String text) {
        // The text has to be set here because showState has no TYPE_CUSTOM case; the icon stays as
        // the previous state left it.
        textView.setText(text);
        showState(TYPE_CUSTOM);
    }

    /**
     * 未知异常
     */
    public void showUnknownError() {
        showState(TYPE_UNKNOWN);
    }

    public void showBlank() {
        showState(TYPE_BLANK);
    }

    /**
     * 网络异常
     */
    public void showNetworkError() {
        showState(TYPE_NETWORK);
    }


    public void setOnActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnConfirmActionListener(ViewBinder<Integer> listener) {
        this.confirmListener = listener;
    }


    public void setTopMargin(int topMargin) {
        // The content is centered horizontally and pushed down from the top by the given margin in
        // pixels.
        setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
        layoutParams.topMargin = topMargin;
        emptyLayout.setLayoutParams(layoutParams);
    }

    public interface ActionListener {
        void onAction();
    }
}
