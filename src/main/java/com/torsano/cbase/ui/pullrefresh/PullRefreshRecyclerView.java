/*
 * Wraps a RecyclerView in the pull-to-refresh list base and picks one of two layouts through the
 * inner builder: a plain RecyclerView, or one with a load-more container and a return-to-top
 * button. The builder from createContentViewBuilder binds its views in initView. setAdapter reads
 * the bound list, so it must run after that; in load-more mode it wraps the adapter and calls
 * setupLoadMore. Load-more callbacks ask the listener for page getPageIndex()+1, and the caller
 * reports the result back through onLoadMoreFinish or onLoadMoreError. Pull-down refresh is
 * allowed only when the list can be pulled down and the listener, if any, agrees.
 */
package com.torsano.cbase.ui.pullrefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.torsano.cbase.R;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.torsano.cwidget.widget.MultiStateView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;

/**
 * 描述:  自定义带刷新功能的recyclerview
 */

public class PullRefreshRecyclerView extends BasePullRefreshList<PullRefreshRecyclerView.RecyclerViewBuilder> {

    /**
     * Set only in load-more mode, where it wraps the caller's adapter and is the adapter actually
     * attached to the list.
     */
    private HeaderFooterRcyAdapter mLoadMoreAdapter;
    /**
     * Read on every scroll event, so a change takes effect at the next scroll.
     */
    private boolean isShowTopCursor = true;

    public PullRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RecyclerViewBuilder createContentViewBuilder(boolean withLoadMore) {
        // The withLoadMore argument is not read here; the builder calls isWithLoadMore() when it
        // picks its layout and binds views.
        return new RecyclerViewBuilder();
    }

    @Override
    public void onLoadMoreFinish(boolean isEmpty, boolean hasMore) {
        // The container is only bound in load-more mode, so in plain mode this call is skipped.
        if (getContentBuilder().mLoadMoreRecyclerContainer != null) {
            getContentBuilder().mLoadMoreRecyclerContainer.loadMoreFinish(isEmpty, hasMore);
        }
    }

    @Override
    public void onLoadMoreError(int errorCode, String msg) {
        if (getContentBuilder().mLoadMoreRecyclerContainer != null) {
            getContentBuilder().mLoadMoreRecyclerContainer.loadMoreError(errorCode, msg);
        }
    }

    @Override
    public boolean onCheckContentCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks mRvList rather than the content view passed in, so in load-more mode the nested
        // list's scroll position decides whether the pull can start.
        boolean isListAllow = PtrDefaultHandler.checkContentCanBePulledDown(frame, getContentBuilder().mRvList, header);
        // With no listener set, the listener side always allows the refresh.
        boolean onUserAllow = getPullRefreshListener() == null || getPullRefreshListener().checkCanDoRefresh();
        return isListAllow && onUserAllow;
    }

    /**
     * Inner, non-static class, so it can reach the outer view's isWithLoadMore(), page values and
     * refresh listener.
     */
    public class RecyclerViewBuilder extends MultiStateView.ViewBuilder {
        private View mView;
        private View mIvTop;
        private RecyclerView mRvList;
        private LoadMoreRecyclerContainer mLoadMoreRecyclerContainer;

        @Override
        public int getLayoutId() {
            // The plain layout's root is the RecyclerView itself, which is why initView casts the
            // whole view in that case.
            return isWithLoadMore() ? R.layout.view_loadmore_recyclerview : R.layout.view_pullrefresh_recyclerview;
        }

        @Override
        public void initView(View view) {
            mView = view;
            if (isWithLoadMore()) {
                mIvTop = view.findViewById(R.id.iv_return_top);
                mRvList = view.findViewById(R.id.rv_loadmore_list);
                mLoadMoreRecyclerContainer = view.findViewById(R.id.lc_loadmore_container);
            } else {
                mRvList = (RecyclerView) view;
            }
        }

        /**
         * Works only in load-more mode: mLoadMoreRecyclerContainer and mIvTop are assigned only
         * there, so calling it otherwise throws NullPointerException. It is called from setAdapter
         * after the wrapped adapter is attached.
         */
        public void setupLoadMore() {
            mLoadMoreRecyclerContainer.loadListView();
            //设置加载更多
            mLoadMoreRecyclerContainer.loadMoreFinish(false, true);
            //使用默认FooterView
            mLoadMoreRecyclerContainer.useDefaultFooter();
            //加载更多开始时回调用
            mLoadMoreRecyclerContainer.setLoadMoreHandler(new LoadMoreHandler() {
                @Override
                public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                    if (mPullRefreshListener != null) {
                        // Asks for the page after the current one with the same size; for example,
                        // with page index 2 and size 20 it requests page 3 with 20 rows.
                        mPullRefreshListener.onLoadData(getPageIndex() + 1, getPageSize());
                    }
                }

                @Override
                public void onScrollStateChangedCall(AbsListView absListView, int scrollState) {
                    if (mPullRefreshListener != null) {
                        mPullRefreshListener.onScrollStateChangedCall(absListView, scrollState);
                    }
                }

                @Override
                public void onScrollCall(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (mPullRefreshListener != null) {
                        mPullRefreshListener.onScrollCall(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            });
            // Runs again after the handler is attached, so the container is left marked as not
            // empty with more data to load.
            mLoadMoreRecyclerContainer.loadMoreFinish(false, true);
            mIvTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps to adapter position 0 without animation.
                    mRvList.getLayoutManager().scrollToPosition(0);
                }
            });
            mRvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // getChildAt(0) is the first attached child view, and getPosition turns it
                    // into an adapter position.
                    View firstChild = layoutManager.getChildAt(0);
                    // A list laid out with no row counts as being at the top.
                    int firstPosition = firstChild == null ? 0 : layoutManager.getPosition(firstChild);
                    if (isShowTopCursor) {
                        // For example, a first row at position 2 shows the button, while positions
                        // 0 or 1 hide it.
                        if (firstPosition > 1) {
                            mIvTop.setVisibility(View.VISIBLE);
                        } else {
                            mIvTop.setVisibility(View.GONE);
                        }
                    }else {
                        mIvTop.setVisibility(View.GONE);
                    }

                }
            });
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (isWithLoadMore()) {
            mLoadMoreAdapter = new HeaderFooterRcyAdapter(adapter);
            // getRecyclerView returns the builder's list, so the wrapper is attached to the same
            // list that setupLoadMore then wires up.
            getRecyclerView().setAdapter(mLoadMoreAdapter);
            getContentBuilder().setupLoadMore();
        } else {
            getContentBuilder().mRvList.setAdapter(adapter);
        }
    }

    public RecyclerView getRecyclerView() {
        return getContentBuilder().mRvList;
    }

    public void notifyDataSetChanged() {
        RecyclerView mRvList = getRecyclerView();
        if (mRvList != null) {
            // In load-more mode this notifies the wrapper adapter. It needs setAdapter to have run
            // first, because a null adapter here throws NullPointerException.
            mRvList.getAdapter().notifyDataSetChanged();
        }
    }

    public void setShowTopCursor(boolean showTopCursor) {
        isShowTopCursor = showTopCursor;
    }

    /**
     * 设置显示加载更多的提示文字是否显示
     *
     * @param visible
     */
    public void setShowLoadMoreHint(boolean visible) {
        // The null checks let this be called before views are bound or in plain mode, where it
        // does nothing.
        RecyclerViewBuilder builder = getContentBuilder();
        if (builder != null && builder.mLoadMoreRecyclerContainer != null) {
            builder.mLoadMoreRecyclerContainer.setShowLoadMoreHint(visible);
        }
    }
}
