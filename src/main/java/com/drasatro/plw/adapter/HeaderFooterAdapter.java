/*
 * Wraps a data list with an optional header row in front and an optional footer row behind; each
 * is switched on by a positive layout id. When there is a header, adapter positions and data
 * positions differ by one, and toDataPosition, toAdapterPosition and getItem apply that shift.
 * getItemViewType marks the header and footer slots, and createHolder builds the matching holder.
 * Subclasses supply data rows through createItemViewHolder and fill the header and footer through
 * the two init hooks.
 */
package com.drasatro.plw.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public abstract class HeaderFooterAdapter<T> extends BaseListAdapter<T> {
    public static final int TYPE_HEADER = -100;
    /**
     * TYPE_FOOTER is -200. Both special types are negative, which keeps them apart from
     * TYPE_NORMAL and any non-negative type returned by getDataItemType.
     */
    public static final int TYPE_FOOTER = TYPE_HEADER - 100;
    public static final int TYPE_NORMAL = 0;

    // Header and footer layout resource ids; 0 means no header or footer.
    private int headerLayoutId = 0;
    private int footerLayoutId = 0;

    public HeaderFooterAdapter(int headerLayoutId, int footerLayoutId) {
        this.headerLayoutId = headerLayoutId;
        this.footerLayoutId = footerLayoutId;
    }

    public int getDataItemCount() {
        return super.getItemCount() ;
    }

    @Override
    public T getItem(int adapterPosition) {
        int position = toDataPosition(adapterPosition);
        return super.getItem(position);
    }

    @Override
    protected LayoutInflater createInflater(Context context) {
        LayoutInflater layoutInflater;
        if (context instanceof Activity) {
            layoutInflater = ((Activity) context).getLayoutInflater();
        } else {
            layoutInflater = LayoutInflater.from(context);
        }
        return layoutInflater;
    }
    @NonNull
    @Override
    protected ViewHolder<T> createHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder<T> viewHolder;
        switch (viewType) {
            case TYPE_FOOTER:
                viewHolder = createFooterViewHolder(parent);
                break;
            case TYPE_HEADER:
                viewHolder = createHeaderViewHolder(parent);
                break;
            default:
                viewHolder = createItemViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    public int toDataPosition(int adapterPosition) {
        // Only a positive id counts as a header, the same test used by getItemCount and
        // getItemViewType. With a header, the header slot itself maps to -1.
        return headerLayoutId > 0 ? adapterPosition - 1 : adapterPosition;
    }

    protected int getDataItemType(int position) {
        return TYPE_NORMAL;
    }

    /**
     * Skips the header shift and indexes the base list directly.
     */
    public T getRawItem(int adapterPosition) {
        return super.getItem(adapterPosition);
    }

    /**
     * Tells the list that count data rows were inserted from data position start on (the header,
     * when there is one, stays in front of them).
     */
    public void notifyInserted(int start, int count) {
        if (count > 0) {
            // Counts of zero or less are ignored. With a header, start 0 and count 2 notifies
            // adapter positions 1 and 2.
            notifyItemRangeInserted(toAdapterPosition(start), count);
        }
    }

    public int toAdapterPosition(int dataPosition){
        return headerLayoutId > 0 ? dataPosition + 1 : dataPosition;
    }
    @Override
    public int getItemCount() {
        // Example: 3 data rows with both a header and a footer give 5 positions: header 0, data 1
        // to 3, footer 4.
        int count = getDataItemCount();
        if (headerLayoutId > 0) {
            count = count + 1;
        }
        if (footerLayoutId > 0) {
            count = count + 1;
        }
        return count;
    }

    public boolean isHeaderOrFooter(int pos){
        final int t = getItemViewType(pos);
        return t == TYPE_HEADER || TYPE_FOOTER == t;
    }
    protected abstract ViewHolder<T> createItemViewHolder(@NonNull ViewGroup parent, int viewType);

    @Override
    public final int getItemViewType(int position) {
        if (headerLayoutId > 0 && position == 0) {
            return TYPE_HEADER;
        }

        int count = super.getItemCount();
        // The footer slot comes right after the last data row, and is one further on when there is
        // a header.
        if (footerLayoutId > 0 && position == count + (headerLayoutId > 0 ? 1 : 0)) {
            return TYPE_FOOTER;
        }

        // Receives the adapter position, not the data position, so a subclass that needs the item
        // must shift the position itself.
        return getDataItemType(position);
    }

    protected ViewHolder<T> createFooterViewHolder(@NonNull ViewGroup parent) {
        // getItemViewType reports TYPE_FOOTER only when this id is positive, so createHolder does
        // not reach this null case.
        if (footerLayoutId <= 0) {
            return null;
        }
        LayoutInflater inflater = createInflater(parent.getContext());
        View view = inflater.inflate(footerLayoutId, parent, false);
        return new ViewHolder<T>(view) {

            // Footer content is set once in onFooterViewInit, so any later update must go through
            // views saved there.
            @Override
            protected void bind(T data, int position) {
            }

            @Override
            protected void initViews(View view) {
                onFooterViewInit(view);
            }

            @Override
            protected View findClickView(View itemView) {
                return null;
            }


        };
    }

    protected ViewHolder<T> createHeaderViewHolder(@NonNull ViewGroup parent) {
        if (headerLayoutId <= 0) {
            return null;
        }
        LayoutInflater inflater = createInflater(parent.getContext());
        View view = inflater.inflate(headerLayoutId, parent, false);
        return new ViewHolder<T>(view) {

            @Override
            protected void bind(T data, int position) {
            }

            @Override
            protected void initViews(View view) {
                onHeaderViewInit(view);
            }

            @Override
            protected View findClickView(View itemView) {
                return null;
            }

        };
    }

    protected void onFooterViewInit(View view) {
    }

    protected void onHeaderViewInit(View view) {
    }

    /**
     * Changes the row count and the positions without notifying the list, so the caller must
     * refresh it.
     */
    public void setFooterLayoutId(int footerLayoutId) {
        this.footerLayoutId = footerLayoutId;
    }

    /**
     * Like setFooterLayoutId, this shifts every data row's adapter position by one and notifies
     * nothing.
     */
    public void setHeaderLayoutId(int headerLayoutId) {
        this.headerLayoutId = headerLayoutId;
    }
}
