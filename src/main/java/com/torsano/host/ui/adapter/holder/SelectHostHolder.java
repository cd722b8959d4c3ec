/*
 * Holds the name text and check-mark image of one item_select_host row. It looks them up once when
 * the row is created, so SelectHostAdapter can rebind text, color and visibility without searching
 * the view tree again.
 */
package com.torsano.host.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsano.config.R;

public class SelectHostHolder extends RecyclerView.ViewHolder {

    TextView mTvHostName;
    ImageView mIvChecked;

    public SelectHostHolder(View itemView) {
        super(itemView);

        mTvHostName = (TextView) itemView.findViewById(R.id.tv_select_host_name);
        mIvChecked = (ImageView) itemView.findViewById(R.id.iv_select_host_checked);
    }

    public TextView getmTvHostName() {
        return mTvHostName;
    }

    public ImageView getmIvChecked() {
        return mIvChecked;
    }
}
