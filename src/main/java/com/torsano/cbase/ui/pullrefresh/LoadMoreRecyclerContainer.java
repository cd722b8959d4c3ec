/*
 * Load-more container whose list is its first child, a RecyclerView. loadListView() takes that
 * child and listens for scrolling to stop, and addFooterView() hands the footer to the list's
 * adapter. The base class's loadMore() runs each time the list comes to rest unable to scroll
 * further down.
 */
package com.torsano.cbase.ui.pullrefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import in.srain.cube.views.loadmore.LoadMoreContainerBase;

/**
 * Holds a RecyclerView (its first child) whose adapter is a HeaderFooterRcyAdapter; loads more
 * when scrolling stops at the bottom.
 */
public class LoadMoreRecyclerContainer extends LoadMoreContainerBase {

    private RecyclerView mRecyclerView;

    public LoadMoreRecyclerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadListView() {
        // addFooterView reads mRecyclerView, so this must run first; a first child that is not a
        // RecyclerView makes the cast throw.
        mRecyclerView = (RecyclerView) getChildAt(0);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false only when the list cannot move further down,
                // i.e. it sits at the bottom.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    @Override
    protected void addFooterView(View footerView) {
        // The footer becomes a list row, so it needs RecyclerView.LayoutParams; the adapter must
        // be a HeaderFooterRcyAdapter or the cast throws a ClassCastException.
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((HeaderFooterRcyAdapter) mRecyclerView.getAdapter()).setFooterView(footerView);
    }
}
