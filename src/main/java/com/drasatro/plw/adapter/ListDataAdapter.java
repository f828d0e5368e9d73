/*
 * Holds a list of items for a RecyclerView and hands the binding of each item to ItemViewHolder
 * subclasses. The list is created on the first add, or it can be a list the caller passes in,
 * which is then shared rather than copied. None of the add, insert, remove or clear methods notify
 * the RecyclerView, so callers must pair them with notify calls. Clicks reach the single
 * OnItemClickListener through dispatchItemClick.
 */
package com.drasatro.plw.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class ListDataAdapter<T> extends RecyclerView.Adapter<ListDataAdapter.ItemViewHolder<T>> {
    private List<T> items;
    private OnItemClickListener itemClickListener;

    public ListDataAdapter() {
    }

    public ListDataAdapter(List<T> items) {
        this.items = items;
    }

    public void addItem(T item) {
        if (item == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    /**
     * A position past the end appends instead of throwing; for example, position 9 on a 3-item
     * list adds at index 3. Null items and negative positions are ignored.
     */
    public void insertItem(T item, int position) {
        if (item == null || position < 0) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        if (position < items.size()) {
            items.add(position, item);
        } else {
            items.add(item);
        }
    }

    public void addItems(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (items == null) {
            // The caller's list becomes the backing list itself, so a later change to either one
            // shows in both.
            items = data;
        } else {
            items.addAll(data);
        }
    }

    public void addItemSet(Set<T> set) {
        if (set == null || set.isEmpty()) {
            return;
        }
        if (items == null) {
            // A set is copied into a new ArrayList in the set's iteration order.
            items = new ArrayList<>(set);
        } else {
            items.addAll(set);
        }
    }

    protected void dispatchItemClick(View view, Object object) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, object);
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        // A null list or an out-of-range position returns null instead of throwing, and
        // onBindViewHolder passes that null on to bindData.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    final void enableStableIds() {
        this.setHasStableIds(true);
    }

    @Override
    public final void onBindViewHolder(@NonNull ItemViewHolder<T> holder, int position) {
        holder.bindData(getItem(position), position);
    }

    @NonNull
    protected abstract ItemViewHolder<T> createHolder(@NonNull ViewGroup parent, int viewType);

    @Override
    @NonNull
    public final ItemViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void removeItem(T item) {
        if (items != null && item != null) {
            items.remove(item);
        }
    }

    public void removeItems(List<T> data) {
        if (items != null && data != null && !data.isEmpty()) {
            items.removeAll(data);
        }
    }

    public void removeItemAt(int position) {
        // Removes by value, so when items repeat, the first equal element is removed, which may
        // come before position. An out-of-range position gives null, so nothing is removed.
        T item = getItem(position);
        removeItem(item);
    }

    public void setItems(List<T> datas) {
        this.items = datas;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, Object item);
    }

    public static abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {
        private View clickView;

        public ItemViewHolder(@NonNull View itemView) {
            // initViews and findClickView run inside this constructor, before a subclass's own
            // field initializers. Any view stored in initViews must go in a field without an
            // initializer, or the initializer would overwrite it.
            super(itemView);
            initViews(itemView);
            clickView = findClickView(itemView);
            if (clickView != null) {
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        // A tap on a click view with no tag is ignored, so a row becomes clickable
                        // only after setClickTag gives it a tag.
                        if (tag == null) {
                            return;
                        }
                        onItemClick(v, tag);
                    }
                });
            }
        }

        protected void setClickTag(Object object) {
            if (getClickView() != null) {
                getClickView().setTag(object);
            }
        }

        /**
         * 绑定数据
         *
         * @param bean     数据
         * @param position 数据下标
         */
        protected abstract void bindData(T bean, int position);

        protected View getClickView() {
            return clickView;
        }
        protected abstract void initViews(View view);
        protected void onItemClick(View view, Object data) {
        }

        /**
         * Defaults to the whole row; returning null leaves the row with no click listener.
         */
        protected View findClickView(View itemView) {
            return itemView;
        }
    }

}
