package in.srain.cube.views.loadmore;

/**
 * Watches a list's scrolling and reports its ends to the callback.
 */
public interface ILoadMoreSupport {

    void init(ILoadMoreEventCallback callback);
}
