/*
 * Builds an empty-state page for MultiStateView from a string resource and a drawable resource. It
 * can also take a click listener for the container and an extra top padding for the image. In
 * initView it finds the views by id and adds the padding only when configTopPadding set a positive
 * resource id. It then sets the image, text and listener. createDefaultNetError returns a preset
 * for the network-error state.
 */
package com.torsano.cbase.ui.pullrefresh;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.cbase.R;
import com.torsano.cwidget.widget.MultiStateView;

/**
 * @describe 描述： 用于需要透传事件的空状态页面
 */

public class StickyEmptyViewBuilder extends MultiStateView.ViewBuilder {

    @StringRes
    private int mShowContent;
    @DrawableRes
    private int mShowPicture;
    private View.OnClickListener mListener;
    /**
     * Holds a dimension resource id, not pixels; -1 means no padding is added.
     */
    private int mPaddingTop=-1;

    public StickyEmptyViewBuilder(@StringRes int showContent, @DrawableRes int showPicture) {
        this.mShowContent = showContent;
        this.mShowPicture = showPicture;
    }

    public StickyEmptyViewBuilder(@StringRes int showContent, @DrawableRes int showPicture, View.OnClickListener listener) {
        this.mShowContent = showContent;
        this.mShowPicture = showPicture;
        this.mListener = listener;
    }

    public static StickyEmptyViewBuilder createDefaultNetError(View.OnClickListener listener) {
        return new StickyEmptyViewBuilder(R.string.hint_reconnect_network, R.mipmap.flag_error_connect, listener);
    }

    /**
     * Returns this for chaining. It only has an effect if called before initView runs.
     */
    public StickyEmptyViewBuilder configTopPadding(@DimenRes int height) {
        mPaddingTop = height;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_no_permission;
    }

    @Override
    public void initView(View view) {
        ImageView flag = view.findViewById(R.id.iv_flag);
        TextView content = view.findViewById(R.id.tv_show_content);
        Context context=view.getContext();
        if (mPaddingTop>0){
            // getDimensionPixelOffset turns the resource into whole pixels; left, right and bottom
            // padding are set to 0.
            flag.setPadding(0,context.getResources().getDimensionPixelOffset(mPaddingTop),0,0);
        }
        flag.setImageResource(mShowPicture);
        content.setText(mShowContent);
        View target = view.findViewById(R.id.rl_show_container);
        // With the two-argument constructor mListener is null, so no click listener is set.
        target.setOnClickListener(mListener);
    }
}
