/*
 * Lets a RecyclerWithHeaderAdapter base put a header or footer around rows that come from another
 * adapter. The count, view type, view-holder creation and binding of content rows are all
 * forwarded to the wrapped adapter with the position exactly as received, so whatever calls these
 * methods must already pass content positions. An observer registered in the constructor turns
 * every kind of change in the wrapped adapter into a full refresh of this wrapper.
 */
package com.torsano.cbase.ui.pullrefresh;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.torsano.cwidget.stickyviewpager.scroll.RecyclerWithHeaderAdapter;

/**
 * Wraps a list's adapter so a header or footer can stand around its rows.
 */
public class HeaderFooterRcyAdapter extends RecyclerWithHeaderAdapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter mAdapter;

    public HeaderFooterRcyAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        // Positions shift by the header, so any change of the wrapped rows redraws the whole list.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getActCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public int getActItemViewType(int position) {
        // View types pass through unchanged, so content rows use the wrapped adapter's own
        // numbering of types.
        return mAdapter.getItemViewType(position);
    }

    @Override
    public void onBindContentView(RecyclerView.ViewHolder holder, int position) {
        // The holder reaching here comes from onCreateContentViewHolder, so the wrapped adapter
        // binds a holder of its own making.
        mAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return mAdapter.onCreateViewHolder(parent, viewType);
    }
}
