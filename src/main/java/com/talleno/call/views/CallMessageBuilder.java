/*
 * Builds a prompt view, adds it as a full-width system alert window at the top of the screen, and
 * returns a CallMessageManager that removes it. The builder holds the enter click listener, the
 * dismiss listener and the keep time; show inflates the layout, wires the listener, adds the
 * window and schedules an automatic dismiss on the UI handler. Dismissing, by timer or by calling
 * dismiss, runs the dismiss listener, removes the view and clears the manager's references.
 */
package com.talleno.call.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleno.call.R;
import com.talleno.call.callback.OnDismissListener;
import com.torsano.cbase.common.imageloader.ImageLoadHelper;
import com.torsano.lib.helper.Utils;

/**
 * 在窗口顶部展示一个来电提示框,可设置点击监听、关闭监听以及自动关闭时间
 */
public class CallMessageBuilder {

    /**
     * Milliseconds before the window closes itself; passed to postDelayed.
     */
    long mKeepTime = 2000;

    View.OnClickListener mEnterListener = null;

    OnDismissListener mDismissionListener = null;

    /**
     * Set by createView for the view last shown; show hands it to the manager.
     */
    ViewHolder mViewHolder;

    public static CallMessageBuilder newInstance() {
        return new CallMessageBuilder();
    }

    public CallMessageManager show(Context context) {
        View view = createView(context);
        mViewHolder.mTvEnter.setOnClickListener(mEnterListener);
        // The application context's window manager, so the window is not tied to the context
        // passed in.
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A system alert window draws over other apps and needs the overlay permission;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window beneath.
        lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        lp.x = 0;
        lp.windowAnimations = android.R.style.Animation_Toast;
        windowManager.addView(view, lp);
        CallMessageManager managerImpl = new CallMessageManager();
        managerImpl.windowManager = windowManager;
        managerImpl.showContent = view;
        managerImpl.viewHolder = mViewHolder;
        managerImpl.dismissListener = mDismissionListener;
        // Called last, after the manager's fields are set, because the timed dismiss uses them.
        managerImpl.setDelayClose(mKeepTime);
        return managerImpl;
    }

    public CallMessageBuilder setEnterListener(View.OnClickListener enterListener) {
        mEnterListener = enterListener;
        return this;
    }

    public CallMessageBuilder setDismissListener(OnDismissListener dismissListener) {
        mDismissionListener = dismissListener;
        return this;
    }

    public CallMessageBuilder setKeepTime(long keepTime) {
        mKeepTime = keepTime;
        return this;
    }

    private View createView(Context context) {
        // Inflated with no parent, so the window params set in show size the view.
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.view_calling_dialog, null);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        mViewHolder = viewHolder;
        return view;
    }

    /**
     * Handle for one shown window. dismiss may run twice, from the timer and from a caller; the
     * second run finds its fields cleared and only removes pending tasks.
     */
    public static class CallMessageManager {

        private WindowManager windowManager;

        private View showContent;

        private ViewHolder viewHolder;

        private OnDismissListener dismissListener;

        public void dismiss() {
            // The listener runs before the view is removed.
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            if (showContent != null) {
                windowManager.removeViewImmediate(showContent);
            }
            // Drops a pending timer so a manual dismiss is not repeated later.
            Utils.getUIHandler().removeCallbacks(delayTask);
            dismissListener = null;
            viewHolder = null;
            windowManager = null;
            showContent = null;
        }

        public void changeImage(Context context, String path) {
            // Does nothing after dismiss, which clears viewHolder.
            if (viewHolder != null) {
                ImageLoadHelper.loadImage(context, viewHolder.mIvShowPic, path);
            }
        }

        public void setDelayClose(long time) {
            // Each call posts another dismiss; removeCallbacks in dismiss removes every pending
            // post of this task.
            Utils.getUIHandler().postDelayed(delayTask, time);
        }

        private Runnable delayTask = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
    }

    /**
     * Caches the title, enter text and picture views of the inflated layout; it is also stored as
     * the view's tag.
     */
    static class ViewHolder {
        TextView mTvTitle;
        TextView mTvEnter;
        ImageView mIvShowPic;

        ViewHolder(View view) {
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            mTvEnter = (TextView) view.findViewById(R.id.tv_enter);
            mIvShowPic = (ImageView) view.findViewById(R.id.iv_show_pic);
        }
    }
}
