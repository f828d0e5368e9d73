/*
 * Lists message actions as a vertical stack of reusable rows, where each row shows a title and
 * opens its action on tap. Two rows are inflated up front. setData adds rows when a list is
 * longer, never removes any, binds the first rows and hides the rest. Each row holds its
 * MessageAction in the common_tag_key tag, and the shared click listener reads that tag to choose
 * between ActionRouter dispatch and opening a web page.
 */
package com.drasatro.common.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.plw.R;
import com.drasatro.plw.act.ActWebView;
import com.drasatro.lottery.bean.MessageInfo;
import com.drasatro.plw.biz.ActionRouter;
import com.drasatro.plw.biz.UserManager;

import java.util.List;

public class SystemMsgLinearLayout extends LinearLayout {

    /**
     * Routed actions take priority over msgUrl, and an action with neither a route nor a URL does
     * nothing. The cast requires the view's context to be an Activity.
     */
    private  final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MessageInfo.MessageAction messageAction = (MessageInfo.MessageAction) v.getTag(R.id.common_tag_key);
            if (ActionRouter.isRedirectCode(messageAction)) {
                ActionRouter.dispatchAction((Activity) getContext(), messageAction);
            } else if (!TextUtils.isEmpty(messageAction.msgUrl)) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ActWebView.class);
                String url = "";
                // The user id is added as upk after '&' when the URL already has a query, so
                // page?a=1 becomes page?a=1&upk=<id>. Otherwise it is added after '?'.
                if (messageAction.msgUrl.contains("?")) {
                    url = messageAction.msgUrl + "&upk=" + UserManager.getUserId();
                } else {
                    url = messageAction.msgUrl + "?upk=" + UserManager.getUserId();
                }
                intent.putExtra("url", url);
                intent.putExtra("title", getContext().getString(R.string.message_system_name));
                getContext().startActivity(intent);
            }
        }
    };
    public SystemMsgLinearLayout(Context context) {
        super(context);
        initViews();
    }

    public SystemMsgLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SystemMsgLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Two rows exist before any data arrives.
        for (int i = 0; i < 2; i++) {
            View itemView = inflater.inflate(R.layout.view_system_msg_item, this, false);
            addView(itemView);
        }
    }

    public void setData(List<MessageInfo.MessageAction> messageActions) {
        // A null or empty list hides the whole layout, and the rows keep their old bindings.
        if (messageActions == null || messageActions.isEmpty()) {
            this.setVisibility(GONE);
            return;
        }
        this.setVisibility(VISIBLE);
        int count = messageActions.size();
        // Rows are only ever added, so the child count equals the longest list seen so far. Five
        // actions with two rows inflate three more.
        if (count > getChildCount()) {
            int missing = count - getChildCount();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < missing; i++) {
                View itemView = inflater.inflate(R.layout.view_system_msg_item, this, false);
                addView(itemView);
            }
        }
        int childIndex = 0;
            // Rows beyond the list are hidden and their listener is removed, so a tag left from an
            // earlier list cannot be acted on.
            for (int childCount = getChildCount(); childIndex < childCount; childIndex++) {
                View childView = getChildAt(childIndex);
                if (childIndex < count) {
                    childView.setVisibility(VISIBLE);
                    MessageInfo.MessageAction messageInfo = messageActions.get(childIndex);
                    TextView tvVal = childView.findViewById(R.id.tv_val);
                    tvVal.setText(messageInfo.msgTitle);
                    childView.setTag(R.id.common_tag_key, messageInfo);
                    childView.setOnClickListener(itemClickListener);
                } else {
                    // 不需要显示其他的
                    childView.setOnClickListener(null);
                    childView.setVisibility(GONE);
                }
        }
    }

}
