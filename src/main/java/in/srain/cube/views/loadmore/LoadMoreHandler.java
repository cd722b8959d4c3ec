package in.srain.cube.views.loadmore;

import android.widget.AbsListView;

public interface LoadMoreHandler {

    /**
     * The list reached its bottom: load the next page, then report through
     * loadMoreFinish or loadMoreError.
     */
    void onLoadMore(LoadMoreContainer loadMoreContainer);

    void onScrollStateChangedCall(AbsListView view, int scrollState);

    void onScrollCall(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
