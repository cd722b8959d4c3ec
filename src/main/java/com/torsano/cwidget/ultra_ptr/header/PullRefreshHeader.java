/*
 * Serves as the header view of a pull-to-refresh frame. The frame's UI callbacks drive an inner
 * controller through four states, and each state change updates a hint text, an icon animation and
 * a last-update time. Position updates choose between "keep pulling" and "release" by comparing
 * the pull distance with 1.2 times the header height. They are ignored while refreshing or after
 * completion until onUIRefreshPrepare restarts the cycle. Position updates are also forwarded to
 * an optional listener.
 */
package com.torsano.cwidget.ultra_ptr.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.cwidget.R;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PullRefreshHeader extends FrameLayout implements PtrUIHandler {

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mRefCtrl.setState(RefreshCtrl.STATE_START_PULL);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mRefCtrl.setState(RefreshCtrl.STATE_REFRESH_BEGIN);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        mRefCtrl.setState(RefreshCtrl.STATE_REFRESH_COMPLETE);
    }

    /**
     * The controller starts in STATE_REFRESH_COMPLETE, so early position changes leave the text
     * alone until onUIRefreshPrepare has moved it to STATE_START_PULL.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch,
                                   byte status, PtrIndicator ptrIndicator) {
        final int posY = ptrIndicator.getCurrentPosY();
        if (mRefCtrl.mCurState != RefreshCtrl.STATE_REFRESH_BEGIN &&
                mRefCtrl.mCurState != RefreshCtrl.STATE_REFRESH_COMPLETE) {
            if (posY < getRefreshEdge()) {
                mRefCtrl.setState(RefreshCtrl.STATE_START_PULL);
            } else {
                mRefCtrl.setState(RefreshCtrl.STATE_PULL_ENOUGH);
            }
        }
        if (mScrollListener != null) {
            mScrollListener.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
        }
    }

    protected int getRefreshEdge() {
        // Example: a header 60 px tall gives an edge of 72 px, so pulling to 71 px shows the pull
        // hint and 72 px shows the release hint.
        return (int) (getHeight() * 1.2f);
    }

    private RefreshCtrl mRefCtrl;
    private OnScrollListener mScrollListener;
    /**
     * Static, so every header instance shares this one formatter.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm");

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public interface OnScrollListener {
        void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch,
                                byte status, PtrIndicator ptrIndicator);
    }

    public PullRefreshHeader(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The controller inflates the header layout into this view, so it must exist before any
        // frame callback arrives.
        mRefCtrl = new RefreshCtrl(this);
    }

    private class RefreshCtrl {
        public static final byte STATE_REFRESH_BEGIN = 0;
        public static final byte STATE_START_PULL = 1;
        public static final byte STATE_PULL_ENOUGH = 2;
        public static final byte STATE_REFRESH_COMPLETE = 3;

        public int mCurState = STATE_REFRESH_COMPLETE;
        private TextView mTvHint;
        private ImageView mIvIcon;
        private TextView mTvTime;
        private AnimationDrawable mAnimation;

        public RefreshCtrl(ViewGroup vgRoot) {
            View waittingView = LayoutInflater.from(getContext())
                    .inflate(R.layout.talleno_refresh_header, vgRoot, true);
            mTvHint = (TextView) waittingView.findViewById(R.id.tvHint);
            mIvIcon = (ImageView) waittingView.findViewById(R.id.ivIcon);
            mTvTime = (TextView) waittingView.findViewById(R.id.tvTime);
        }

        public void setupTime() {
            Calendar cal = Calendar.getInstance(Locale.CHINA);
            Date curTime = cal.getTime();
            mTvTime.setText(getContext().getString(R.string.load_time_format, DATE_FORMAT.format(curTime)));
        }

        public void setState(int nxtState) {
            // Repeated position updates arrive with the same state, and this guard keeps them from
            // resetting the icon and time each time.
            if (mCurState == nxtState) {
                return;
            }
            switch (nxtState) {
                case STATE_START_PULL:
                    mTvHint.setText(R.string.load_pull_down);
                    // The header_refresh drawable must be an AnimationDrawable, or the cast below
                    // throws ClassCastException. The old animation is stopped before the reference
                    // is replaced so that it is not left running.
                    mIvIcon.setImageResource(R.drawable.header_refresh);
                    stopAnimation();
                    mAnimation = (AnimationDrawable) mIvIcon.getDrawable();
                    setupTime();
                    break;
                case STATE_PULL_ENOUGH:
                    mTvHint.setText(R.string.load_release);
                    break;
                case STATE_REFRESH_BEGIN:
                    mTvHint.setText(R.string.load_refreshing);
                    // mAnimation is set only on entering STATE_START_PULL, so a refresh that
                    // starts before any pull shows no animation.
                    startAnimation();
                    break;
                case STATE_REFRESH_COMPLETE:
                    mTvHint.setText(R.string.load_complete);
                    stopAnimation();
                    break;
                default:
                    break;
            }
            mCurState = nxtState;
        }

        private void startAnimation() {
            if (mAnimation == null || mAnimation.isRunning()) {
                return;
            }
            mAnimation.start();
        }

        private void stopAnimation() {
            if (mAnimation == null || !mAnimation.isRunning()) {
                return;
            }
            mAnimation.stop();
        }
    }
}
