/*
 * Sets up the pull-to-refresh frame with fixed resistance, trigger ratio and close durations, and
 * uses a PullRefreshHeader as its header. Horizontal drags do not start a pull.
 */
package com.torsano.cbase.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;
import com.torsano.cwidget.ultra_ptr.header.PullRefreshHeader;

public class DefaultPtrlFrameLayout extends PtrFrameLayout {

    public static final int DURATION_TO_CLOSE = 800;
    public static final int DURATION_TO_CLOSE_HEADER = 800;
    public static final float RESISTANCE = 1.7f;
    public static final float RATIO_OF_HEADER_TO_REFRESH = 1.2f;

    private PullRefreshHeader mPullRefreshHeader;

    public DefaultPtrlFrameLayout(Context context) {
        super(context);
        init();
    }

    public DefaultPtrlFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultPtrlFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this after the superclass is built. The header is registered both as
     * the header view and as a UI handler, so it receives the pull-state callbacks.
     */
    public void init() {
        mPullRefreshHeader = new PullRefreshHeader(getContext());

        this.setResistance(RESISTANCE);
        this.setRatioOfHeaderHeightToRefresh(RATIO_OF_HEADER_TO_REFRESH);
        this.setDurationToClose(DURATION_TO_CLOSE);
        this.setDurationToCloseHeader(DURATION_TO_CLOSE_HEADER);
        setHeaderView(mPullRefreshHeader);
        addPtrUIHandler(mPullRefreshHeader);
        disableWhenHorizontalMove(true);
    }

    /**
     * Valid only after init has created the header, which every constructor guarantees.
     */
    public void setOnDragLayoutListener(PullRefreshHeader.OnScrollListener dragScrollListener) {
        mPullRefreshHeader.setOnScrollListener(dragScrollListener);
    }
}
