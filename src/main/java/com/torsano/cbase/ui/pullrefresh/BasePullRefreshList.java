/*
 * Adds page-based loading on top of the pull-to-refresh host. mPageIndex holds the last page
 * loaded, and startPageIndex marks "nothing loaded"; each request asks for mPageIndex + 1. Callers
 * report results through onLoadSuccessed and onLoadFailed, and these pick between the empty, error
 * and content states. In the content state they also push footer updates through the abstract
 * onLoadMoreFinish and onLoadMoreError, then close the pull header with refreshComplete. Requests
 * go out through the PullRefreshListener when a pull starts and when the error view is tapped.
 */
package com.torsano.cbase.ui.pullrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.torsano.cbase.R;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.torsano.cwidget.widget.MultiStateView;

import java.util.List;

public abstract class BasePullRefreshList<T extends MultiStateView.ViewBuilder> extends BasePullRefresh {

    private T mContentViewBuilder = null;
    /**
     * Stored one below the first page, so it equals mPageIndex exactly when no page has been
     * loaded yet.
     */
    private int startPageIndex = -1;
    private int mPageIndex = startPageIndex;
    private int mPageSize = 10;
    protected boolean isEmpty = false;
    protected boolean hasMore = true;
    private boolean mWithLoadMore = true;
    protected PullRefreshListener mPullRefreshListener;

    public BasePullRefreshList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPullRefreshList(context, attrs);
    }

    private void initPullRefreshList(Context context, AttributeSet attrs) {
        // 根据布局xml初始化属性
        if (attrs != null) {
            // Read before the content builder is created, because the builder's layout depends on
            // mWithLoadMore.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BasePullRefreshList);
            mWithLoadMore = typedArray.getBoolean(R.styleable.BasePullRefreshList_withLoadmore, true);
            typedArray.recycle();
        }

        // 添加ListView到帧布局
        mContentViewBuilder = createContentViewBuilder(mWithLoadMore);
        mMultiStateView.attachState(MultiStateView.VIEW_STATE_CONTENT, mContentViewBuilder);

        // 添加NetError到帧布局
        // 网络加载失败view
        attachState(MultiStateView.VIEW_STATE_ERROR,
                StickyEmptyViewBuilder.createDefaultNetError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the error view restarts from the first page directly, without
                        // the pull animation, and does not change the view state.
                        mPageIndex = startPageIndex;
                        if (mPullRefreshListener != null) {
                            mPullRefreshListener.onLoadData(mPageIndex + 1, mPageSize);
                        }
                    }
                }).configTopPadding(R.dimen.space50));
        // 默认加载完成,显示内容
        mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
    }

    /**
     * 设置起点页
     */
    public void setStartPageIndex(int index) {
        // For example, setStartPageIndex(1) stores 0, so the first request asks for page 0 + 1 =
        // 1; mPageIndex keeps its current value until initPageSize runs.
        startPageIndex = index - 1;
    }

    /**
     * 获取起点页
     */
    public int getStartPageIndex() {
        return startPageIndex + 1;
    }

    /**
     * 刷新完成
     * 
     * @return true:数据不为空
     */
    public boolean onLoadSuccessed(List list) {
        if (list == null || list.size() == 0) {
            // An empty result counts as "no data" only for the first page; an empty later page
            // just ends paging.
            if (mPageIndex == startPageIndex) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
            hasMore = false;
        } else {
            isEmpty = false;
            // 若集合数量等于每页需要加载的数量,则表示有下一页
            hasMore = (list.size() == mPageSize);
            mPageIndex++;
        }

        refreshStateOnSuccessed(isEmpty);
        refreshComplete();

        return !isEmpty;
    }

    /**
     * 刷新完成
     * 
     * @return true:isDataEmpty为false
     */
    public boolean onLoadSuccessed(List list, boolean isDataEmpty) {
        // Paging advances the same way as in the single-argument overload, but the caller, not the
        // list, decides whether the screen counts as empty.
        if (list == null || list.size() == 0) {
            hasMore = false;
        } else {
            // 若集合数量等于每页需要加载的数量,则表示有下一页
            hasMore = (list.size() == mPageSize);
            mPageIndex++;
        }

        isEmpty = isDataEmpty;
        refreshStateOnSuccessed(isDataEmpty);

        refreshComplete();

        return !isDataEmpty;
    }

    /**
     * Called from this class's constructor, which runs before any field initializers of a
     * subclass.
     */
    public abstract T createContentViewBuilder(boolean hasLoadMore);

    public abstract void onLoadMoreFinish(boolean isEmpty, final boolean hasMore);

    public abstract void onLoadMoreError(final int errorCode, String errorMessage);

    public void initPageSize() {
        // Resets paging so the next request is for the first page and isClearAllData reports true.
        mPageIndex = startPageIndex;
    }

    public T getContentBuilder() {
        return mContentViewBuilder;
    }

    public boolean isClearAllData() {
        return mPageIndex == startPageIndex;
    }

    public boolean isWithLoadMore() {
        return mWithLoadMore;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * 网络列表，初始化加载更多样式
     */
    public void initLoadMore(boolean isResultEmpty, boolean isHasNext, boolean isError, String msg) {
        // Checked in priority order: empty view, then error view, then only a footer update, and
        // the footer update happens only when load-more is enabled and the content is showing.
        if (isResultEmpty && mMultiStateView.containState(MultiStateView.VIEW_STATE_EMPTY)) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
        } else if (isError && mMultiStateView.containState(MultiStateView.VIEW_STATE_ERROR)) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        } else {
            if (mWithLoadMore && mMultiStateView.getViewState() == MultiStateView.VIEW_STATE_CONTENT) {
                if (isError) {
                    onLoadMoreError(-1, msg);
                } else {
                    onLoadMoreFinish(isResultEmpty, isHasNext);
                }
            }
        }
    }

    private void refreshStateOnSuccessed(boolean isDataEmpty) {
        // If no empty state is attached, an empty result falls through to the content view, and
        // the footer is told it is empty.
        if (isDataEmpty && mMultiStateView.containState(MultiStateView.VIEW_STATE_EMPTY)) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
        } else {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            onLoadMoreFinish(isDataEmpty, hasMore);
        }
    }

    /**
     * 请求失败
     */
    public void onLoadFailed(Throwable t) {
        onLoadFailed(t.getMessage());
    }

    public void onLoadFailed(String errMsg) {
        onLoadFailed(-1, errMsg);
    }

    public void onLoadFailed(int errCode, String errMsg) {
        // The full error view appears only when nothing has been loaded yet; a failure on a later
        // page keeps the loaded content and reports the error on the load-more footer.
        if (mMultiStateView.containState(MultiStateView.VIEW_STATE_ERROR) && mPageIndex == startPageIndex) {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        } else {
            mMultiStateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
            onLoadMoreError(errCode, errMsg);
        }
        refreshComplete();
    }

    public void onLoadNoInternet() {
        // Unlike onLoadFailed, this switches to the error state on every page, without checking
        // whether that state is attached.
        mMultiStateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
        refreshComplete();
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // A pull always restarts paging, so the listener receives the first page number.
        initPageSize();

        if (mPullRefreshListener != null) {
            mPullRefreshListener.onLoadData(mPageIndex + 1, mPageSize);
        }
    }

    public static abstract class PullRefreshListener {

        /**
         * Default lets every pull through; PullRefreshListView combines this with its own list
         * check.
         */
        public boolean checkCanDoRefresh() {
            return true;
        }

        public abstract void onLoadData(int startPage, int pageSize);

        public void onScrollStateChangedCall(AbsListView view, int scrollState) {
            // Called when the view listener state gets changed.
        }

        public void onScrollCall(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Called when the view listener gets scrolled.
        }
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public void setPullRefreshListener(PullRefreshListener pullRefreshListener) {
        mPullRefreshListener = pullRefreshListener;
    }

    public PullRefreshListener getPullRefreshListener() {
        return mPullRefreshListener;
    }
}
