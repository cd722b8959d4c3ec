package in.srain.cube.views.loadmore;

import android.widget.AbsListView;

public interface ILoadMoreEventCallback {

    /**
     * Called when scrolling stops; isEnd tells whether the last rows are in view.
     */
    void onReachBottom(boolean isEnd);

    /**
     * Called on every scroll; isTop tells whether the first row is in view.
     */
    void onReachTop(boolean isTop);

    void onScrollStateChangedCall(AbsListView view, int scrollState);

    void onScrollCall(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
