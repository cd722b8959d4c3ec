/*
 * Swaps a FrameLayout's single child between content, error, empty and loading views, each
 * produced by a ViewBuilder registered under a state code. XML attributes can register layouts for
 * loading, empty and error and pick a starting state, but no view is added until setViewState
 * runs. setViewState gets the builder's view, replaces the children with it and runs the builder's
 * one-time initView. It then tells the previous builder it was swapped out and notifies the
 * listener. Each builder holds its inflated view through a weak reference, so returning to a state
 * reuses that view while it is still reachable.
 */
package com.torsano.cwidget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torsano.cwidget.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 多状态View
 */
public class MultiStateView extends FrameLayout {

    public static final int VIEW_STATE_CONTENT = 0;//内容
    public static final int VIEW_STATE_ERROR = 1;//错误
    public static final int VIEW_STATE_EMPTY = 2;//空
    public static final int VIEW_STATE_LOADING = 3;//正在加载...

    /**
     * Lint-only set of the four state codes; source retention means no runtime check.
     */
    @IntDef({VIEW_STATE_CONTENT, VIEW_STATE_ERROR, VIEW_STATE_EMPTY, VIEW_STATE_LOADING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewState {
    }

    private LayoutInflater mInflater;
    /**
     * Maps a state code to its builder, one per code; a later attachState for the same code
     * replaces the earlier builder.
     */
    private Map<Integer, ViewBuilder> mViewDataMap = new HashMap<Integer, ViewBuilder>();
    private View mCurContentView;
    private int mViewState = VIEW_STATE_CONTENT;

    private OnStateChangedListener mOnStateChangedListener;
    private ViewBuilder mCurViewBuilder = null;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public MultiStateView(Context context) {
        this(context, null);
    }

    private void init(AttributeSet attrs) {
        mInflater = LayoutInflater.from(getContext());
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MultiStateView);

        // -1 marks an absent attribute. Only these three states can come from XML, so
        // VIEW_STATE_CONTENT must be attached in code.
        int loadingViewResId = a.getResourceId(R.styleable.MultiStateView_msv_loadingView, -1);
        if (loadingViewResId > -1) {
            attachState(VIEW_STATE_LOADING, loadingViewResId);
        }

        int emptyViewResId = a.getResourceId(R.styleable.MultiStateView_msv_emptyView, -1);
        if (emptyViewResId > -1) {
            attachState(VIEW_STATE_EMPTY, emptyViewResId);
        }

        int errorViewResId = a.getResourceId(R.styleable.MultiStateView_msv_errorView, -1);
        if (errorViewResId > -1) {
            attachState(VIEW_STATE_ERROR, errorViewResId);
        }

        mViewState = a.getInt(R.styleable.MultiStateView_msv_viewState, VIEW_STATE_CONTENT);
        a.recycle();
    }

    /**
     * A null builder unregisters the state.
     */
    public void attachState(int state, ViewBuilder viewData) {
        if (viewData != null) {
            mViewDataMap.put(state, viewData);
        } else {
            mViewDataMap.remove(state);
        }
    }

    /**
     * Wraps a layout resource in a builder whose initView does nothing, replacing any builder
     * already held for this state.
     */
    public void attachState(int state, @LayoutRes final int layoutId) {
        mViewDataMap.put(state, new ViewBuilder() {
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public void initView(View view) {
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        mOnStateChangedListener = onStateChangedListener;
    }

    public boolean containState(int state) {
        return mViewDataMap.containsKey(state);
    }

    public int getViewState() {
        return mViewState;
    }

    public View getCurView() {
        return mCurContentView;
    }

    /**
     * The state must be registered first; containState tells. The early return applies only once a
     * builder is shown, so a first call with the initial state still builds its view.
     */
    public void setViewState(int state) {
        if (state == mViewState && mCurViewBuilder != null) return;
        mViewState = state;
        ViewBuilder tempViewBuilder = mViewDataMap.get(state);
        // The new view is fetched before removeAllViews, and the old builder's destroyedView runs
        // only after the new view is attached and set up.
        View contentView = tempViewBuilder.getView(mInflater, this);
        removeAllViews();
        addView(contentView);
        tempViewBuilder.setUpView(contentView);
        if (mCurContentView != null) {
            mCurViewBuilder.destroyedView();
        }
        mCurContentView = contentView;
        mCurViewBuilder = tempViewBuilder;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(mViewState, mCurViewBuilder);
        }

    }

    /**
     * 状态改变的回调接口, 在初始化视图或者是替换视图时发生
     */
    public static interface OnStateChangedListener {
        void onStateChanged(int viewState, ViewBuilder viewBuilder);
    }

    /**
     * 视图构造器接口,状态视图的视图构造器.
     * <p>状态: 当前的视图状态(状态码)<p/>
     * <p>视图构造器: 泛指能用于构建状态视图的工具, 例如Adapter, MvcView等等.<p/>
     * <p>由于不同类型的视图构造器之间没有什么相同的方法, 更没有必要强行抽象他们<p/>
     * <p>类似{@link Adapter} 类似,只是一个特殊适用场景的小适配器.<p/>
     */
    public static abstract class ViewBuilder {

        private WeakReference<View> mContentView;
        private boolean hasInit = false;

        public ViewBuilder() {
        }

        /**
         * 布置视图,即为视图构建一个布局
         */
        private View getView(LayoutInflater layoutInflater, ViewGroup viewParent) {
            // Reuses the view while the weak reference still holds it. Once it has been collected,
            // a fresh inflate resets hasInit so initView runs on the new view.
            if (mContentView != null && mContentView.get() != null) return mContentView.get();
            // Inflates against the parent for its layout params but does not attach, since
            // setViewState adds the view itself.
            View view = layoutInflater.inflate(getLayoutId(), viewParent, false);
            mContentView = new WeakReference<View>(view);
            hasInit = false;
            return mContentView.get();
        }


        /**
         * 设置视图
         */
        private void setUpView(View v) {
            // initView runs once per inflated view, not on every switch back to this state.
            if (!hasInit) {
                initView(v);
                hasInit = true;
            }
        }

        public View getContentView() {
            return mContentView != null ? mContentView.get() : null;
        }

        public void destroyedView() {

        }

        /**
         * 获取xml资源id
         *
         * @return
         */
        public abstract int getLayoutId();

        /**
         * 初始化view
         *
         * @param v 载体View, 一般为传入{@link WeakReference<View> mContentView} 的值
         */
        public abstract void initView(View v);
    }
}
