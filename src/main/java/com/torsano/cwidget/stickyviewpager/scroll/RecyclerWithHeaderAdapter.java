/*
 * Wraps a subclass's content list in a RecyclerView adapter that can add one header view before it
 * and one footer view after it. Adapter positions are shifted by one when a header is present, and
 * header and footer get reserved view types. The subclass supplies only the content count, content
 * view types, holders and binding, all in content-relative positions.
 */
package com.torsano.cwidget.stickyviewpager.scroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclerWithHeaderAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reserved negative types; getActItemViewType must never return these values, or content rows
     * would be built from the header or footer view.
     */
    private static final int TYPE_HEADER = -1616;
    private static final int TYPE_FOOTER = -1617;

    private View mHeaderView;
    private View mFooterView;

    /**
     * Header and footer each reuse their single stored view, so each can appear at most once in
     * the list.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new RecyclerPlaceViewHolder(mHeaderView);
        } else if (viewType == TYPE_FOOTER) {
            return new RecyclerPlaceViewHolder(mFooterView);
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    /**
     * Header and footer map outside 0..getActCount()-1 and are skipped. Example with a header, a
     * footer and 3 items (5 rows): position 0 maps to -1 and position 4 maps to 3, so neither is
     * bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int actPosition = getActPosition(position);
        if (actPosition >= 0 && actPosition < getActCount()) {
            // Unchecked cast; it relies on onCreateContentViewHolder having created every
            // non-header, non-footer holder.
            onBindContentView((T) holder, actPosition);
        }
    }

    /**
     * The header is tested first, so with no content items a header at 0 and a footer at 1 both
     * resolve correctly.
     */
    @Override
    public final int getItemViewType(int position) {
        if (position == 0 && mHeaderView != null) {
            return TYPE_HEADER;
        } else if (mFooterView != null && position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return getActItemViewType(getActPosition(position));
    }

    private int getActPosition(int position) {
        return mHeaderView != null ? position - 1 : position;
    }

    /**
     * A full data-set refresh is needed because adding or removing the header shifts every
     * position by one.
     */
    public void setHeaderView(View view) {
        mHeaderView = view;
        this.notifyDataSetChanged();
    }

    public void setFooterView(View view) {
        mFooterView = view;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        int count = mHeaderView == null ? 0 : 1;
        count += mFooterView == null ? 0 : 1;
        count += getActCount();
        return count;
    }

    public abstract int getActCount();

    public abstract int getActItemViewType(int position);

    public abstract void onBindContentView(T holder, int position);

    public abstract T onCreateContentViewHolder(ViewGroup parent, int viewType);

    private class RecyclerPlaceViewHolder extends RecyclerView.ViewHolder {

        public RecyclerPlaceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
