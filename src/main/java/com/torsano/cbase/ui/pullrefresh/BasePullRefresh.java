/*
 * Hosts a MultiStateView as the content of a pull-to-refresh frame and decides when a pull may
 * start. In the content state, the subclass hook onCheckContentCanDoRefresh makes the decision; in
 * any other state, the library's default pulled-down check makes it. A pull that begins is
 * forwarded to the abstract onRefreshBegin. autoRefreshData can put the loading state on screen
 * once, on first entry, before it triggers a refresh.
 */
package com.torsano.cbase.ui.pullrefresh;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.torsano.cwidget.widget.MultiStateView;

public abstract class BasePullRefresh extends DefaultPtrlFrameLayout {

    protected MultiStateView mMultiStateView;
    /**
     * Stays true until a loading state has actually been shown, so first-entry loading is skipped
     * for good only after it has happened once.
     */
    private boolean isFirstEnter = true;

    public BasePullRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPullRefreshView(context, attrs);
    }

    /**
     * Runs from the constructor after the frame's own setup, so subclasses may rely on
     * mMultiStateView being non-null once the super constructor returns.
     */
    private void initPullRefreshView(Context context, AttributeSet attrs) {
        // 创建帧布局
        mMultiStateView = new MultiStateView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mMultiStateView.setLayoutParams(layoutParams);
        addView(mMultiStateView);

        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean isViewAllow;
                // Only the content state depends on the subclass; the loading, empty and error
                // views use the generic pulled-down check on the whole content view.
                if (mMultiStateView.getViewState() == MultiStateView.VIEW_STATE_CONTENT) {
                    isViewAllow = onCheckContentCanDoRefresh(frame, content, header);
                } else {
                    isViewAllow = PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
                return isViewAllow;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                BasePullRefresh.this.onRefreshBegin(frame);
            }
        });
    }

    /**
     * If no loading state is attached, the flag stays true and a later call checks again; the
     * refresh itself is triggered on every call either way.
     */
    public void autoRefreshData() {
        // 首次初始化进入时,添加loading状态
        if (isFirstEnter && mMultiStateView.containState(MultiStateView.VIEW_STATE_LOADING)) {
            isFirstEnter = false;
            setViewState(MultiStateView.VIEW_STATE_LOADING);
        }
        autoRefresh();
    }

    public abstract void onRefreshBegin(PtrFrameLayout frame);

    public abstract boolean onCheckContentCanDoRefresh(PtrFrameLayout frame, View content, View header);

    public void attachState(@MultiStateView.ViewState int state, MultiStateView.ViewBuilder builder) {
        mMultiStateView.attachState(state, builder);
    }

    public void attachState(@MultiStateView.ViewState int state, @LayoutRes int layoutId) {
        mMultiStateView.attachState(state, layoutId);
    }

    public void setViewState(@MultiStateView.ViewState int viewState) {
        mMultiStateView.setViewState(viewState);
    }

}
