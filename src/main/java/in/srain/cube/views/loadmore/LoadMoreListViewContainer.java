/*
 * Binds the container to its first child, which must be a ListView, once loadListView is called.
 * Scroll events from AbListViewLoadMoreSupport call the base class's loadMore at the end of the
 * list and toggle the optional back-to-top image. They are also passed on to the load-more handler
 * when one is set.
 */
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Holds a ListView (its first child): loads more at the bottom and shows the back-to-top button
 * away from the top.
 */
public class LoadMoreListViewContainer extends LoadMoreContainerBase {

    private ListView mListView;
    private ImageView mIvTop;
    /**
     * Only read in onReachTop, so changing it shows or hides nothing until the list scrolls again.
     */
    private boolean mIvTopShow = true;

    public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIvTop(ImageView ivTop) {
        mIvTop = ivTop;
    }

    public void setIvTopShow(boolean ivTopShow) {
        mIvTopShow = ivTopShow;
    }

    @Override
    public void loadListView() {
        // A first child of any other view type throws ClassCastException here.
        mListView = (ListView) getChildAt(0);
        new AbListViewLoadMoreSupport(mListView).init(new ILoadMoreEventCallback() {
            @Override
            public void onReachBottom(boolean isEnd) {
                if (isEnd) {
                    // Scrolling that stops short of the end asks for nothing.
                    loadMore();
                }
            }

            @Override
            public void onReachTop(boolean isTop) {
                if (mIvTop != null) {
                    // Shown only when enabled and the first row is out of view: scrolled down with
                    // mIvTopShow true gives VISIBLE, and back at the top gives GONE.
                    mIvTop.setVisibility(mIvTopShow && !isTop ? VISIBLE : GONE);
                }
            }

            @Override
            public void onScrollStateChangedCall(AbsListView view, int scrollState) {
                // The handler is read at each event, so one set after loadListView still receives
                // them.
                if (getLoadMoreHandler() != null) {
                    getLoadMoreHandler().onScrollStateChangedCall(view, scrollState);
                }
            }

            @Override
            public void onScrollCall(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (getLoadMoreHandler() != null) {
                    getLoadMoreHandler().onScrollCall(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    protected void addFooterView(View footerView) {
        // mListView is null until loadListView runs, so useDefaultFooter must come after it.
        mListView.addFooterView(footerView);
    }
}
