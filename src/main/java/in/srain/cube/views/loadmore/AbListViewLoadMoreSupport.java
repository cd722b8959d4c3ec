/*
 * Turns an AbsListView's scroll events into load-more callbacks: init sets a scroll listener that
 * reports top visibility on every scroll, remembers whether the view is near the end, and reports
 * that flag as reaching bottom whenever scrolling goes idle.
 */
package in.srain.cube.views.loadmore;

import android.widget.AbsListView;

public class AbListViewLoadMoreSupport implements ILoadMoreSupport {

    private AbsListView mAbsListView;

    public AbListViewLoadMoreSupport(AbsListView absListView) {
        mAbsListView = absListView;
    }

    @Override
    public void init(final ILoadMoreEventCallback callback) {
        mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Written by onScroll and read when scrolling stops, so the bottom check uses the last
            // position seen.
            private boolean mIsEnd = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mIsEnd) {
                        callback.onReachBottom(true);
                    } else {
                        callback.onReachBottom(false);
                    }
                }
                callback.onScrollStateChangedCall(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                callback.onReachTop(firstVisibleItem == 0);

                // Near the end means within three items of the end: with 20 items, first 14 and 3
                // visible gives 17 >= 17, so true; an empty list gives 0 >= -3, also true.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                    mIsEnd = true;
                } else {
                    mIsEnd = false;
                }

                callback.onScrollCall(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

}
