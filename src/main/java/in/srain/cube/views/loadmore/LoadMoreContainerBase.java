/*
 * Keeps a container's load-more state and shows it in an optional text footer. loadMore starts a
 * page only when more remain and none is loading. The handler ends that page through
 * loadMoreFinish or loadMoreError, and each state change goes through updateFooter. Subclasses
 * supply addFooterView and call loadMore when their list reaches the bottom.
 */
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsano.cbase.R;

/**
 * The load-more state and footer shared by the list and recycler containers.
 */
public abstract class LoadMoreContainerBase extends FrameLayout implements LoadMoreContainer {

    private LoadMoreHandler mLoadMoreHandler;
    private TextView mFooterView;
    /**
     * Set by loadMore and cleared only by loadMoreFinish or loadMoreError, so a handler that never
     * reports blocks every later page.
     */
    private boolean mLoading = false;
    private boolean mError = false;
    private boolean mEmpty = false;
    /**
     * Starts true so the first bottom reach asks for a page; loadMoreError leaves it as it was.
     */
    private boolean mHasMore = true;
    private boolean mShowLoadMoreHint = true;

    public LoadMoreContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void addFooterView(View footerView);

    @Override
    public void useDefaultFooter() {
        mFooterView = new TextView(getContext());
        // The top and bottom padding is three times the space5 dimension.
        int padding = getResources().getDimensionPixelSize(R.dimen.space5) * 3;
        mFooterView.setPadding(0, padding, 0, padding);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setTextColor(getResources().getColor(R.color.font_negative));
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed page is retried by tapping the footer.
                if (mError) {
                    // loadMore still checks mHasMore and mLoading, so a tap while a retry is
                    // loading does nothing.
                    loadMore();
                }
            }
        });
        // Sets the text and visibility for the current state before the footer joins the list.
        updateFooter();
        // In LoadMoreListViewContainer this adds to mListView, so loadListView must have run
        // first.
        addFooterView(mFooterView);
    }

    public View getFooterView() {
        return mFooterView;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    protected LoadMoreHandler getLoadMoreHandler() {
        return mLoadMoreHandler;
    }

    @Override
    public void setShowLoadMoreHint(boolean showLoadMoreHint) {
        mShowLoadMoreHint = showLoadMoreHint;
        // Hiding the hints takes effect at once rather than at the next state change.
        updateFooter();
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        mLoading = false;
        mError = false;
        // An empty result hides the hint footer until a later finish reports a non-empty one.
        mEmpty = emptyResult;
        mHasMore = hasMore;
        updateFooter();
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        mLoading = false;
        mError = true;
        updateFooter();
    }

    /**
     * The list is at its bottom: asks for the next page unless one is loading or none is left.
     */
    protected void loadMore() {
        // A null handler makes this a no-op without marking anything as loading.
        if (mHasMore && !mLoading && mLoadMoreHandler != null) {
            mLoading = true;
            // A retry clears the error first, so the footer switches from the error text to the
            // loading text.
            mError = false;
            updateFooter();
            mLoadMoreHandler.onLoadMore(this);
        }
    }

    private void updateFooter() {
        // Before useDefaultFooter the state is still tracked, but nothing is shown.
        if (mFooterView == null) {
            return;
        }
        // Loading and errors always show; the hints only when enabled and the list is not empty.
        int text = mLoading ? R.string.load_more_loading : mError ? R.string.load_more_error
                : (!mShowLoadMoreHint || mEmpty) ? 0 : mHasMore ? R.string.load_more_hint : R.string.load_more_no_more;
        // Code 0 means no footer. With hints enabled, a non-empty list, no loading, no error and
        // mHasMore false, load_more_no_more shows; with mEmpty true the footer is gone.
        mFooterView.setVisibility(text == 0 ? GONE : VISIBLE);
        if (text != 0) {
            mFooterView.setText(text);
        }
    }
}
