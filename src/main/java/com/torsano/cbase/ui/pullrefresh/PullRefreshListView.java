/*
 * Fills the paged pull-to-refresh base with a ListView content view. With load-more enabled, it
 * uses a LoadMoreListViewContainer whose footer requests the next page and relays scroll events to
 * the PullRefreshListener. Without it, a plain scroll listener toggles a back-to-top button.
 * Footer updates from the base class go to the container, and a pull is allowed only when the list
 * is at its top and the listener agrees.
 */
package com.torsano.cbase.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.torsano.cbase.R;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.torsano.cwidget.widget.MultiStateView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class PullRefreshListView
        extends BasePullRefreshList<PullRefreshListView.ListViewBuilder> {

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLoadMoreFinish(boolean isEmpty, final boolean hasMore) {
        // mLmContainer is set only when load-more is enabled, so without it footer updates are
        // dropped.
        if (getContentBuilder().mLmContainer != null) {
            getContentBuilder().mLmContainer.loadMoreFinish(isEmpty, hasMore);
        }
    }

    @Override
    public void onLoadMoreError(final int errorCode, String errorMessage) {
        if (getContentBuilder().mLmContainer != null) {
            getContentBuilder().mLmContainer.loadMoreError(errorCode, errorMessage);
        }
    }

    public boolean onCheckContentCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks the inner ListView instead of the content view passed in, so a pull starts only
        // when the list itself is scrolled to the top.
        boolean isListAllow = PtrDefaultHandler.checkContentCanBePulledDown(frame, getContentBuilder().mListView, header);
        boolean onUserAllow = getPullRefreshListener() == null ? true : getPullRefreshListener().checkCanDoRefresh();
        return isListAllow && onUserAllow;
    }

    private boolean isTopShow = true;

    public void setTopVisible(boolean isTop) {
        isTopShow = isTop;
    }

    public ListViewBuilder createContentViewBuilder(boolean hasLoadMore) {
        // Reads isWithLoadMore(), which already holds the attribute value read just before this
        // call in the base constructor.
        return new ListViewBuilder(isWithLoadMore());
    }

    /**
     * 加载更多刷新默认文字
     */
    public void setShowLoadMoreHint(boolean isShowLoadMoreHint) {
        ListViewBuilder listViewBuilder = getContentBuilder();
        if (listViewBuilder != null) {
            if (listViewBuilder.mLmContainer != null) {
                listViewBuilder.mLmContainer.setShowLoadMoreHint(isShowLoadMoreHint);
            }
        }
    }

    public class ListViewBuilder extends MultiStateView.ViewBuilder {
        protected ListView mListView;

        protected View mView;// xml布局view
        public LoadMoreListViewContainer mLmContainer;
        protected boolean mWithloadMore;
        public ImageView mIvTop;
        private boolean isShowTop = true;

        public ListViewBuilder(boolean withloadMore) {
            mWithloadMore = withloadMore;
        }

        @Override
        public int getLayoutId() {
            // Both layouts must provide lv_list and iv_return_top, and the load-more layout must
            // also provide lmContainer, because initView looks them up by id.
            return isWithLoadMore() ? R.layout.view_listview_loadmore : R.layout.view_listview_base;
        }

        public void setTopGone(boolean isTop) {
            isShowTop = isTop;
        }

        @Override
        public void initView(View view) {
            mView = view;
            mListView = (ListView) view.findViewById(R.id.lv_list);
            mIvTop = (ImageView) view.findViewById(R.id.iv_return_top);
            mIvTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setSelection(0) jumps straight to the first row without a smooth scroll.
                    mListView.setSelection(0);
                }
            });
            if (isWithLoadMore()) {
                // 初始化上拉加载更多
                mLmContainer = (LoadMoreListViewContainer) mView.findViewById(R.id.lmContainer);
                mLmContainer.setIvTop(mIvTop);
                mLmContainer.loadListView();
                // Marks the footer as not empty with more to load, so scrolling to the bottom can
                // trigger onLoadMore.
                mLmContainer.loadMoreFinish(false, true);
                mLmContainer.useDefaultFooter();
                mLmContainer.setLoadMoreHandler(new LoadMoreHandler() {
                    @Override
                    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                        // 若监听不为空,则加载下一页
                        if (mPullRefreshListener != null) {
                            // Asks for the page after the last page loaded; the page index
                            // advances only when the caller reports success with a non-empty list.
                            mPullRefreshListener.onLoadData(getPageIndex() + 1, getPageSize());
                        }
                    }

                    @Override
                    public void onScrollStateChangedCall(AbsListView view, int scrollState) {
                        if (mPullRefreshListener != null) {
                            mPullRefreshListener.onScrollStateChangedCall(view, scrollState);
                        }
                    }

                    @Override
                    public void onScrollCall(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (mPullRefreshListener != null) {
                            mPullRefreshListener.onScrollCall(view, firstVisibleItem, visibleItemCount, totalItemCount);
                        }
                    }
                });
                mLmContainer.loadMoreFinish(false, true);
                mLmContainer.setIvTopShow(isShowTop);
            } else {
                // ListView设置回到顶部事件
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // The button shows once the first row has scrolled off screen and hides at
                        // the top; if isShowTop is false, it stays hidden.
                        if (isShowTop) {
                            if (firstVisibleItem != 0) {
                                mIvTop.setVisibility(View.VISIBLE);
                            } else {
                                mIvTop.setVisibility(View.GONE);
                            }
                        } else {
                            mIvTop.setVisibility(View.GONE);
                        }
                    }
                });
            }
            // Both the divider drawable and its height are cleared, so rows sit flush.
            mListView.setDivider(null);
            mListView.setDividerHeight(0);
        }
    }

    public ListView getListView() {
        // Returns null outside the content state.
        if (mMultiStateView.getViewState() == MultiStateView.VIEW_STATE_CONTENT) {
            return getContentBuilder().mListView;
        }
        return null;

    }

    /**
     * 设置适配器
     */
    public void setAdapter(BaseAdapter baseAdapter) {
        // Unlike getListView, this works in any view state, because it uses the builder's ListView
        // directly.
        getContentBuilder().mListView.setAdapter(baseAdapter);
    }

    /**
     * Only for load-more lists, since mLmContainer is null when load-more is disabled.
     */
    public void setFooterVisibility(boolean visibility) {
        if (visibility) {
            getContentBuilder().mLmContainer.getFooterView().setVisibility(View.VISIBLE);
        } else {
            getContentBuilder().mLmContainer.getFooterView().setVisibility(View.GONE);
        }
    }

}
