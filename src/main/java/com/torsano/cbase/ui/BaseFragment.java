package com.torsano.cbase.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

public class BaseFragment extends Fragment {

    private boolean mViewDestroy;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewDestroy = false;
    }

    @Override
    public void onDestroyView() {
        mViewDestroy = true;
        super.onDestroyView();
    }

    /**
     * True once the view is gone, so replies that arrive later touch nothing.
     */
    public boolean isViewDestroy() {
        return mViewDestroy;
    }
}
