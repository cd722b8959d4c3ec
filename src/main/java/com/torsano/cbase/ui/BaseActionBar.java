/*
 * Custom bar view that inflates a base layout in init and keeps its left group, right group and
 * divider line. Callers add items to the left or right group; each gets full height, horizontal
 * padding from mActionBarButtonPadding and its own click listener. A right pop item also toggles a
 * PopupWindow built on its first click and kept in one field, so every pop item on one bar toggles
 * whichever popup was built first. clearAllRightBtn and dismissPop undo the right items and hide
 * that popup.
 */
package com.torsano.cbase.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.cbase.R;
import com.torsano.lib.helper.Utils;

/**
 * Action Bar
 *
 */

public class BaseActionBar extends RelativeLayout {

    /**
     * Null until a pop item is first clicked; shared by all pop items on this bar.
     */
    private PopupWindow mPopView = null;

    private Context mContext;
    private LayoutInflater mInflater;
    private LinearLayout mLlRight;
    private LinearLayout mLlLeft;
    private TextView mLineActionBar;
    /**
     * Horizontal padding in pixels, set once in init from Utils.dp2px(mContext, 6); left items use
     * twice this value.
     */
    private int mActionBarButtonPadding = 0;

    public BaseActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context is stored before init, which needs it for the inflater and the padding.
        mContext = context;
        init();
    }

    public BaseActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public BaseActionBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LinearLayout getRightLayout() {
        return mLlRight;
    }
    public void init() {
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent drops the root's XML layout params, so addView gives it
        // RelativeLayout's default wrap-content params.
        RelativeLayout barview = (RelativeLayout) mInflater.inflate(R.layout.view_actionbar_base, null);
        addView(barview);
        mLlRight = (LinearLayout) barview.findViewById(R.id.ll_right);
        mLlLeft = (LinearLayout) barview.findViewById(R.id.ll_left);
        mLineActionBar = (TextView) barview.findViewById(R.id.line_actionbar_base);
        mActionBarButtonPadding = Utils.dp2px(mContext, 6);
        // Only the right group gets end padding, keeping the last right item off the edge.
        mLlRight.setPadding(0, 0, mActionBarButtonPadding, 0);
    }

    public void setLineVisible(int v)
    {
        mLineActionBar.setVisibility(v);
    }

    /**
     * select left menu
     *
     * @param view
     * @param resid_str
     */
    public void addLeftItem(View view, int resid_str,
                            View.OnClickListener listener) {
        // The class name must match exactly, so a subclass such as Button gets neither image nor
        // text and is added unchanged; resid_str is read as a drawable id for ImageView and a
        // string id for TextView.
        if (view.getClass().getName().equals("android.widget.ImageView")) {
            ((ImageView) view).setImageDrawable(mContext.getResources()
                    .getDrawable(resid_str));
        } else if (view.getClass().getName().equals("android.widget.TextView")) {
            ((TextView) view).setText(mContext.getResources().getString(
                    resid_str));
        }
        LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Left items get twice the right-item padding on each side, so the navigation icon has a
        // larger touch area.
        int navigationPadding = mActionBarButtonPadding * 2;
        view.setPadding(navigationPadding, 0 , navigationPadding, 0);
        mLlLeft.addView(view, parmas);
        view.setOnClickListener(listener);
    }

    /**
     * right menu
     *
     * @param view
     * @param listener
     */
    public void addRightItem(View view, View.OnClickListener listener) {
        LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        view.setPadding(mActionBarButtonPadding, 0, mActionBarButtonPadding, 0);
        // Each right item is appended after the ones added before it.
        mLlRight.addView(view, parmas);
        view.setOnClickListener(listener);
    }

    /**
     * @param resid_str      resid
     */
    public void addRightPopItem(final Activity activity, final View view, int resid_str, final View popView) {
        // Same exact-class rule as addLeftItem: only a plain ImageView or TextView gets the
        // resource.
        if (view.getClass().getName().equals("android.widget.ImageView")) {
            ((ImageView) view).setImageDrawable(mContext.getResources().getDrawable(resid_str));
        } else if (view.getClass().getName().equals("android.widget.TextView")) {
            ((TextView) view).setText(mContext.getResources().getString(resid_str));
        }
        LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        view.setPadding(mActionBarButtonPadding, 0, mActionBarButtonPadding, 0);
        mLlRight.addView(view, parmas);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click builds the popup; every click toggles it.
                if (mPopView == null) {
                    initPopView(popView);
                }
                if (mPopView.isShowing()) {
                    mPopView.dismiss();
                } else {
                    Rect frame = new Rect();
                    activity.getWindow().getDecorView()
                            .getWindowVisibleDisplayFrame(frame);
                    // Gravity.RIGHT makes xOffset a distance in from the right edge, and
                    // Gravity.TOP makes yOffset a distance down from the top.
                    int xOffset = activity.getResources().getDimensionPixelSize(R.dimen.space5);
                    // 状态栏高度
                    int yOffset = frame.top + activity.getResources().getDimensionPixelSize(R.dimen.space36);
                    mPopView.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, xOffset, yOffset);
                }
            }
        });
    }

    private void initPopView(View popView) {
        // Built non-focusable, then made focusable below so it takes touch and key input while
        // shown.
        mPopView = new PopupWindow(popView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        // A background is set together with outside-touchable so a touch outside the popup
        // dismisses it.
        mPopView.setBackgroundDrawable(new BitmapDrawable());
        mPopView.setOutsideTouchable(true);
        mPopView.setFocusable(true);
    }

    public void dismissPop() {
        // Does nothing before the first pop click has built the popup.
        if (mPopView != null)
            mPopView.dismiss();
    }

    public void clearAllRightBtn() {
        // Also removes pop items, but mPopView stays, so a later pop item reuses that popup.
        if (mLlRight != null)
            mLlRight.removeAllViews();
    }

    public LinearLayout getLeftLayout() {
        return mLlLeft;
    }
}
