/*
 * Describes a scrollable view and, optionally, a list of child bindings of which one is current,
 * chosen by index. It also records whether pull-to-refresh is allowed for this view.
 */
package com.torsano.cwidget.stickyviewpager.scroll;

import android.view.View;

import java.util.List;

public class ScrollBinding {
    private View mBindView;
    private int mChildPosition = 0;
    private List<ScrollBinding> mChildBinding;
    private OnInterceptRefreshListener mRefreshListener = null;

    public void bindScrollView(View scrollView) {
        mBindView = scrollView;
    }

    public boolean isSupportRefresh() {
        // Without a listener, refresh is always allowed; a listener can veto it.
        return mRefreshListener == null ? true : mRefreshListener.canRefresh();
    }

    public void setRefreshListener(OnInterceptRefreshListener listener) {
        mRefreshListener = listener;
    }

    public View getBindingView() {
        return mBindView;
    }

    public void setChildPosition(int pos) {
        mChildPosition = pos;
    }

    public void setChildBinding(List<ScrollBinding> childBinding) {
        mChildBinding = childBinding;
    }

    /**
     * setChildPosition is not range-checked, so an index outside the list makes get throw
     * IndexOutOfBoundsException.
     */
    public ScrollBinding getCurChildScrollBinding() {
        return mChildBinding != null && mChildBinding.size() > 0 ?
                mChildBinding.get(mChildPosition) : null;
    }

    public interface OnInterceptRefreshListener {
        boolean canRefresh();
    }
}
