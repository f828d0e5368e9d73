/*
 * Vertical container that shows result items. It builds its children once at construction, and
 * bindItems maps entities to them by index, showing one child per entity and hiding the rest. init
 * adds a single hidden CircleDataParseItemLayout, so only the first entity of a list is ever
 * displayed. The cast in bindItems relies on every child being that type.
 */
package com.drasatro.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.annotation.Nullable;

import com.drasatro.lottery.bean.PostResultItemEntity;

import java.util.List;

public class CircleDataGroupLayout extends LinearLayout {

    public CircleDataGroupLayout(Context context) {
        super(context);
        init();
    }

    public CircleDataGroupLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CircleDataGroupLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        {
            // Match-parent width makes the item span the row. It starts GONE, so an unbound item
            // takes no space until bindItems shows it.
            LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            CircleDataParseItemLayout item0 = new CircleDataParseItemLayout(getContext());
            item0.setLayoutParams(lp);
            item0.setVisibility(View.GONE);
            addView(item0);
        }
    }

    /**
     * 设置多个item.
     */
    public void bindItems(List<PostResultItemEntity> entities, String typeNo, boolean isNewIssue, String selectedTypes,String actionId) {
        // A null or empty list hides the whole group and leaves the children as they were.
        if (entities == null || entities.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        int count = entities.size();
        int childCount = getChildCount();
        // Loops over the existing children, not the entities: with one child and three entities,
        // child 0 binds entities.get(0) and the other two entities are ignored.
        for (int i = 0; i < childCount; i++) {
            CircleDataParseItemLayout subView = (CircleDataParseItemLayout) getChildAt(i);
            if (i < count) {
                subView.setVisibility(View.VISIBLE);
                subView.bindEntity(entities.get(i), typeNo, isNewIssue, selectedTypes,actionId);
            } else {
                subView.setVisibility(View.GONE);
            }
        }
    }
}
