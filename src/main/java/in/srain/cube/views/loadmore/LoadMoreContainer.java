package in.srain.cube.views.loadmore;

/**
 * A view holding a list that asks its handler for the next page when scrolled to the bottom.
 */
public interface LoadMoreContainer {

    /**
     * Starts watching the list this container holds.
     */
    void loadListView();

    /**
     * Adds the footer that shows the load-more state at the end of the list.
     */
    void useDefaultFooter();

    void setLoadMoreHandler(LoadMoreHandler handler);

    void setShowLoadMoreHint(boolean showLoadMoreHint);

    void loadMoreFinish(boolean emptyResult, boolean hasMore);

    void loadMoreError(int errorCode, String errorMessage);
}
