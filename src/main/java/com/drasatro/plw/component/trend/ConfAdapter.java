/*
 * Adapts a list of Section.Rule items into three row layouts, picked by view type. Branch items
 * get an expandable row that lists their children. Other items get either a checkable row or a
 * default row with a delete or lock icon. Colours and backgrounds resolved in the constructor are
 * reused at every bind, and copyOf gives each row its own drawable instance. Rows are numbered in
 * descending order from getItemCount() - position, which is why delete rebinds every row. Clicks
 * on icons and arrows go to dispatchItemClick with the row's position, which is stored as a tag at
 * bind time.
 */
package com.drasatro.plw.component.trend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.content.Section;

import androidx.annotation.NonNull;

import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.component.InflaterUtils;

import java.util.List;

public class ConfAdapter extends BaseListAdapter<Section.Rule> {
    /**
     * TYPE_ITEM1 selects the checkable row, and getItemViewType returns TYPE_BRANCH for
     * Section.Branch items. Any other type value builds the default row.
     */
    public static final int TYPE_ITEM1 = 2;
    public static final int TYPE_BRANCH = 3;
    private final int textColor;
    private final int detailColor;
    private final int disabledColor;
    private final int highlightColor;
    private final int lockedColor;
    private final Drawable normalBackground;
    private final Drawable highlightBackground;
    private final Drawable lockedBackground;

    public ConfAdapter(@NonNull Context context) {
        // Colours and drawables are resolved once here. Each bound row gets its own drawable copy.
        textColor = context.getResources().getColor(R.color.c0);
        detailColor = context.getResources().getColor(R.color.c1);
        disabledColor = context.getResources().getColor(R.color.c2);
        highlightColor = context.getResources().getColor(R.color.c8);
        lockedColor = context.getResources().getColor(R.color.c15);
        normalBackground = ResourcesCompat.getDrawable(context.getResources(), R.drawable.btn_c3_c2_bg, null);
        highlightBackground = ResourcesCompat.getDrawable(context.getResources(), R.drawable.btn_c8_bg2, null);
        lockedBackground = ResourcesCompat.getDrawable(context.getResources(), R.drawable.btn_c15_bg, null);
    }

    /**
     * A Drawable holds one set of bounds and one callback, so a single instance shared by several
     * views would let rows overwrite each other. A null input returns null, and a drawable without
     * a constant state is returned as the same instance.
     */
    private static Drawable copyOf(Drawable drawable) {
        Drawable.ConstantState state = drawable == null ? null : drawable.getConstantState();
        return state != null ? state.newDrawable() : drawable;
    }

    /**
     * Rebuilds a branch's child rows on every bind. Existing children are removed first, because a
     * recycled container still holds the previous branch's rows and they would otherwise pile up.
     * Each child is inflated fresh and gets highlightColor when its condition start is 17,
     * otherwise textColor. A branch with no children leaves the container empty.
     */
    private void renderSubItems(LinearLayout container, Section.Branch data){
        List<Section.Rule> subItems = data.getChildren();
        int size = subItems.size();
        if(container.getChildCount()>0){
            container.removeAllViews();
        }
        for(int i=0;i<size;i++){
            View view = InflaterUtils.getLayoutInflater(container.getContext())
                    .inflate(R.layout.view_conf_rc_item, container, false);
            TextView tv_label0 = view.findViewById(R.id.tv_label0);
            TextView tv_label1 = view.findViewById(R.id.tv_label1);
            Section.Rule subItem=subItems.get(i);
            tv_label0.setText(subItem.getText());
            tv_label1.setText(subItem.getSource());
            if(subItem.getCondition().getStart() == 17){
                tv_label0.setTextColor(highlightColor);
                tv_label1.setTextColor(highlightColor);
            } else {
                tv_label0.setTextColor(textColor);
                tv_label1.setTextColor(textColor);
            }

            container.addView(view);
        }
    }

    @Override
    @NonNull
    protected ViewHolder<Section.Rule> createHolder(@NonNull ViewGroup parent, int viewType) {
        // All three holder kinds follow one pattern. initViews looks up views once per holder and
        // attaches listeners. bind refreshes text, colours and position tags each time the holder
        // is reused. onChildClick forwards to dispatchItemClick.
        if(TYPE_ITEM1 == viewType){
            View view = InflaterUtils.getLayoutInflater(parent.getContext())
                    .inflate(R.layout.adapter_glw_conf_item1, parent, false);
            return new ViewHolder<Section.Rule>(view) {
                ImageView checkIcon;
                TextView title;
                TextView detail;
                View content;

                @Override
                protected void initViews(View itemView) {
                    checkIcon = itemView.findViewById(R.id.iv_check);
                    title = itemView.findViewById(R.id.tv_title);
                    detail = itemView.findViewById(R.id.tv_detail);
                    content = itemView.findViewById(R.id.layout_content);
                    // showIndex is read once here, so a subclass returning false hides the check
                    // icon for the holder's whole life. bind then also skips the number prefix and
                    // the check image.
                    if(!showIndex()){
                        checkIcon.setVisibility(View.GONE);
                    }
                }

                @Override
                protected void onChildClick(View v, Object data) {
                    dispatchItemClick(v, data);
                }

                @Override
                protected void bind(Section.Rule data, int position) {
                    setItemTag(position);
                    // The position tag is rewritten on each bind, so a click reports the current
                    // row rather than the row the holder was first bound to.
                    checkIcon.setTag(R.id.common_key, position);
                    if(showIndex()){
                        // Numbers count down: with 5 items, position 0 shows "5. " and position 4
                        // shows "1. ".
                        String text = (getItemCount() - position) + ". " + data.getText();
                        title.setText(text);
                    } else {
                        title.setText(data.getText().trim());
                    }
                    detail.setText(data.getSource());
                    // Required wins over the condition check, so a required rule whose condition
                    // starts at 17 still gets the locked look. Each branch sets the background and
                    // both colours, so nothing carries over from the holder's previous row.
                    if(data.isRequired()){
                        content.setBackground(copyOf(lockedBackground));
                        title.setTextColor(lockedColor);
                        detail.setTextColor(lockedColor);
                    } else if(data.getCondition().getStart() == 17){
                        content.setBackground(copyOf(highlightBackground));
                        title.setTextColor(highlightColor);
                        detail.setTextColor(highlightColor);
                    } else {
                        content.setBackground(copyOf(normalBackground));
                        title.setTextColor(textColor);
                        detail.setTextColor(detailColor);
                    }
                    if(showIndex()){
                        // isItemChecked returns false here, so the off image is shown unless a
                        // subclass overrides it.
                        if(isItemChecked(position)){
                            checkIcon.setImageResource(R.mipmap.check_square_on1);
                        } else {
                            checkIcon.setImageResource(R.mipmap.check_square_off1);
                        }
                    }
                }
            };
        }
        else if(TYPE_BRANCH == viewType){
            View view = InflaterUtils.getLayoutInflater(parent.getContext())
                    .inflate(R.layout.adapter_glw_conf_item2, parent, false);
            return new ViewHolder<Section.Rule>(view) {
                ImageView icon;
                View content;
                TextView title;
                TextView detail;
                ImageView arrow;
                LinearLayout container;

                @Override
                protected void initViews(View itemView) {
                    icon = itemView.findViewById(R.id.iv_icon);
                    content = itemView.findViewById(R.id.layout_content);
                    title = itemView.findViewById(R.id.tv_title);
                    detail = itemView.findViewById(R.id.tv_detail);
                    arrow = itemView.findViewById(R.id.iv_arrow);
                    container = itemView.findViewById(R.id.layout_container);
                    // One listener serves both the icon and the arrow. Each view carries the
                    // position tag set in bind, so a click reports that position rather than the
                    // item.
                    View.OnClickListener expandListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchItemClick(v, v.getTag(R.id.common_key));
                        }
                    };
                    arrow.setOnClickListener(expandListener);
                    icon.setOnClickListener(expandListener);
                }

                @Override
                protected void onChildClick(View v, Object data) {
                    dispatchItemClick(v, data);
                }

                @Override
                protected void bind(Section.Rule data, int position) {
                    setItemTag(position);
                    icon.setTag(R.id.common_key, position);
                    arrow.setTag(R.id.common_key, position);
                    String text = (getItemCount() - position) + ". " + data.getText();
                    title.setText(text);
                    detail.setText(data.getSource());
                    // The cast holds because getItemViewType returns TYPE_BRANCH only for
                    // Section.Branch instances.
                    Section.Branch branchItem = (Section.Branch) data;
                    container.setVisibility(branchItem.isExpanded() ? View.GONE : View.VISIBLE);
                    arrow.setImageResource(branchItem.isExpanded()? R.mipmap.arrow_down_gray1 : R.mipmap.arrow_up_gray1);
                    renderSubItems(container, branchItem);
                }
            };
        }
        else {
            View view = InflaterUtils.getLayoutInflater(parent.getContext())
                    .inflate(R.layout.adapter_glw_conf_item, parent, false);
            return new ViewHolder<Section.Rule>(view) {
                ImageView deleteIcon;
                TextView title;
                TextView detail;
                View content;
                View line;

                @Override
                protected void initViews(View itemView) {
                    deleteIcon = itemView.findViewById(R.id.iv_delete);
                    title = itemView.findViewById(R.id.tv_title);
                    detail = itemView.findViewById(R.id.tv_detail);
                    content = itemView.findViewById(R.id.layout_content);
                    line = itemView.findViewById(R.id.line);
                    deleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchItemClick(v, v.getTag(R.id.common_key));
                        }
                    });
                }

                @Override
                protected void onChildClick(View v, Object data) {
                    dispatchItemClick(v, data);
                }

                @Override
                protected void bind(Section.Rule data, int position) {
                    setItemTag(position);
                    deleteIcon.setTag(R.id.common_key, position);
                    // highlight is computed up front but only affects rows that are visible and
                    // not required.
                    boolean highlight = data.getCondition().getStart() == 17;
                    String text = (getItemCount() - position) + ". " + data.getText();
                    title.setText(text);
                    detail.setText(data.getSource());
                    // There are three looks. Required rows show the lock icon with locked colours.
                    // Visible rows show the delete icon with highlight or normal styling. Rows
                    // that are not visible keep the delete icon but use disabledColor and show the
                    // line view. Every look sets the icon, background, colours and line, so a
                    // recycled row keeps nothing from before.
                    if(data.isRequired()){
                        content.setBackground(copyOf(lockedBackground));
                        title.setTextColor(lockedColor);
                        detail.setTextColor(lockedColor);
                        deleteIcon.setImageResource(R.mipmap.lock_green);
                        line.setVisibility(View.GONE);
                    } else {
                        if(data.isVisible()){
                            deleteIcon.setImageResource(R.mipmap.delete);
                            content.setBackground(copyOf(highlight? highlightBackground : normalBackground));
                            title.setTextColor(highlight? highlightColor : textColor);
                            detail.setTextColor(highlight? highlightColor : detailColor);
                            line.setVisibility(View.GONE);
                        } else {
                            deleteIcon.setImageResource(R.mipmap.delete);
                            content.setBackground(copyOf(normalBackground));
                            title.setTextColor(disabledColor);
                            detail.setTextColor(disabledColor);
                            line.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void delete(int position) {
        // A full notify is used because every row before the removed position now shows a number
        // one lower, and every later row moves up one position.
        removeAt(position);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when an earlier item is deleted.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Section.Rule data = getItem(position);
        // Branch items are detected by type. All others use the base adapter's type, which decides
        // between the checkable and default rows in createHolder.
        if(data instanceof Section.Branch){
            return TYPE_BRANCH;
        }
        return super.getItemViewType(position);
    }

    /**
     * This is a hook for subclasses. The default shows numbering and check icons in the checkable
     * row.
     */
    protected boolean showIndex(){
        return true;
    }

    protected boolean isItemChecked(int position){
        return false;
    }
}
