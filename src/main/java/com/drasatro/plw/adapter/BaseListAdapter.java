/*
 * Base for RecyclerView adapters that keep their rows in a lazily created list and bind each row
 * through a holder that the subclass supplies. onCreateViewHolder defers to createHolder, and
 * onBindViewHolder looks the item up with getItem and hands it to the holder's bind. A row click
 * starts at the holder's click view, which carries a tag set through setItemTag, and goes to
 * onChildClick; a subclass can forward it through dispatchItemClick to the registered
 * ItemClickListener. None of the list mutators notify RecyclerView, so the rows shown stay stale
 * until a notify call.
 */
package com.drasatro.plw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.drasatro.plw.component.InflaterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.ViewHolder<T>> {
    /**
     * Null until the first add or setItems; every reader treats null as an empty list.
     */
    private List<T> items;
    private ItemClickListener itemClickListener;

    public BaseListAdapter() {
    }

    public BaseListAdapter(List<T> items) {
        this.items = items;
    }

    public void add(T item) {
        if (item != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(item);
        }
    }

    /**
     * Positions at or past the end append instead of throwing, so addAt(x, 10) on a 3-item list
     * puts x at index 3; negative positions and null items are ignored.
     */
    public void addAt(T item, int position) {
        if (item != null && position >= 0) {
            if (items == null) {
                items = new ArrayList<>();
            }
            if (position < items.size()) {
                items.add(position, item);
            } else {
                items.add(item);
            }
        }
    }

    public void addAll(List<T> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            if (null == items) {
                // With no list yet, the caller's list itself becomes the backing list, so later
                // changes made through either reference are shared.
                items = itemList;
            } else {
                items.addAll(itemList);
            }
        }
    }

    /**
     * The set keeps only its own elements distinct; elements already in the list are not checked,
     * so they can end up duplicated.
     */
    public void addAllUnique(Set<T> itemSet) {
        if (itemSet != null && !itemSet.isEmpty()) {
            if (null == items) {
                items = new ArrayList<>(itemSet);
            } else {
                items.addAll(itemSet);
            }
        }
    }

    protected void dispatchItemClick(View child, Object position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(child, position);
        }
    }

    public void clear() {
        if (null != items) {
            items.clear();
        }
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    protected LayoutInflater createInflater(Context context) {
        return InflaterUtils.getLayoutInflater(context);
    }

    // Redraws every row (callers use it after changing items or display settings)
    public final void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(@NonNull ViewHolder<T> holder, int position) {
        // getItem returns null for an out-of-range position, so bind can receive null.
        T data = getItem(position);
        holder.bind(data, position);
    }

    @Override
    @NonNull
    public final ViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    protected abstract ViewHolder<T> createHolder(@NonNull ViewGroup parent, int viewType);

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void remove(T t) {
        if (null != items && null != t) {
            items.remove(t);
        }
    }

    public void removeAll(List<T> t) {
        if (null != items && null != t && !t.isEmpty()) {
            items.removeAll(t);
        }
    }

    /**
     * Removes by equality, so with duplicates the first equal element goes, not necessarily the
     * one at this position; an out-of-range position gives null and removes nothing.
     */
    public void removeAt(int position) {
        remove(getItem(position));
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holder whose constructor wires one click view; subclasses find their views in initViews and
     * fill them in bind.
     */
    public static abstract class ViewHolder<T> extends RecyclerView.ViewHolder {
        private final View clickView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // initViews runs inside this constructor, before the subclass's own field
            // initializers, so a subclass field assigned there must not also carry an initializer
            // or it would be overwritten.
            initViews(itemView);
            // A subclass that returns null here gets no click handling at all.
            clickView = findClickView(itemView);
            // A click on the click view forwards its tag
            if (clickView != null) {
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        // A view whose tag was never set through setItemTag produces no click
                        // callback.
                        if (null != tag) {
                            onChildClick(v, tag);
                        }
                    }
                });
            }
        }

        protected View findClickView(View rootView) {
            return rootView;
        }

        protected abstract void initViews(View rootView);

        protected abstract void bind(T data, int position);

        /**
         * The value set here is what onChildClick later receives as position; nothing happens when
         * there is no click view.
         */
        protected void setItemTag(Object position) {
            if (null != getClickView()) {
                getClickView().setTag(position);
            }
        }

        protected View getClickView() {
            return clickView;
        }

        protected void onChildClick(View child, Object position) {

        }
    }

    public static interface ItemClickListener {
        void onItemClick(View child, Object position);
    }
}
