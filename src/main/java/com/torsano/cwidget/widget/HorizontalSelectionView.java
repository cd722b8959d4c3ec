/*
 * Shows a horizontally scrolling RecyclerView whose items are sized so that a set number of them
 * fill the screen width. Whenever a scroll comes to rest, the list snaps to the nearest item
 * boundary. init creates the RecyclerView and a scroll listener that sums dx into a running
 * offset; when the state turns idle, adjustScrollView asks getCurBestScrollPosition for the
 * nearest index and smooth-scrolls the remainder. The nested HorizontalSelectionAdapter supplies
 * item width and counts, and sets each item's width while binding. setAdapter and
 * setOnItemClickListener may be called in either order.
 */
package com.torsano.cwidget.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class HorizontalSelectionView extends RelativeLayout {

    private RecyclerView mSelectionView;
    private RecyclerView.LayoutManager mLayoutManager;
    private HorizontalSelectionAdapter mSelectionAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Index of the item the last snap aligned to the left edge; -1 until the first snap.
     */
    private int mCurStartPosition = -1;
    private ImageView mLeftHintView;
    private ImageView mRightHintView;


    public HorizontalSelectionView(Context context) {
        super(context);
        init();
    }

    public HorizontalSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mSelectionView = new RecyclerView(getContext());
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mSelectionView.setLayoutManager(mLayoutManager);
        mSelectionView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running horizontal offset in pixels, built only from onScrolled deltas, so it
            // assumes the list starts at offset 0.
            int mScrollX = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollX += dx;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a settled scroll snaps. The snap's own smooth scroll also feeds onScrolled,
                // so at its idle the offset already sits on a boundary and no further scroll
                // follows.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    System.out.println("hahah " + mScrollX);
                    adjustScrollView(mScrollX);
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mSelectionView, params);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        initListener();
    }


    /**
     * Both setters call this, so whichever runs last connects the listener; while either is null,
     * nothing changes.
     */
    private void initListener() {
        if (mOnItemClickListener != null && mSelectionAdapter != null) {
            mSelectionAdapter.setListener(mOnItemClickListener);
        }
    }

    /**
     * Needs an adapter, since the width and counts come from it. Example: width 216 and offset 550
     * give index 3 (with at least 4 items), target 648, so it scrolls 98 px further right.
     */
    private void adjustScrollView(int scrollX) {
        int itemWidth = mSelectionAdapter.getItemWidth();
        int scrollPosition = getCurBestScrollPosition(scrollX, itemWidth, mSelectionAdapter.getVisibleCount(), mSelectionAdapter.getItemCount());
        mCurStartPosition = scrollPosition;
        int adjustScrollX = scrollPosition * itemWidth;
        if (scrollX != adjustScrollX) {
            mSelectionView.smoothScrollBy(adjustScrollX - scrollX, 0);
        }


    }

    /**
     * Does nothing until an adapter is set.
     */
    public void notifyDataSetChanged() {
        if (mSelectionAdapter != null) {
            mSelectionAdapter.notifyDataSetChanged();
        }
    }


    public void setAdapter(HorizontalSelectionAdapter adapter) {
        mSelectionAdapter = adapter;
        mSelectionView.setAdapter(mSelectionAdapter);
        initListener();
    }


    public static class SelectionViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mItemContainer;

        /**
         * super receives the wrapper from createParent, so RecyclerView manages the wrapper while
         * mItemContainer keeps the inner view. The cast requires the item view to be a
         * LinearLayout.
         */
        public SelectionViewHolder(View itemView) {
            super(createParent(itemView));
            mItemContainer = (LinearLayout) itemView;
        }

        // Wraps the item view in a LinearLayout so its width can be set per item
        private static final View createParent(View itemView) {
            LinearLayout mHolderContainer = new LinearLayout(itemView.getContext());
            mHolderContainer.addView(itemView);
            return mHolderContainer;
        }
    }

    /**
     * 水平视图适配器
     * @param <T>
     */
    public abstract static class HorizontalSelectionAdapter<T extends SelectionViewHolder> extends RecyclerView.Adapter<T> {

        private int mVisibleCount = 5;
        private Context mContext;
        private AdapterView.OnItemClickListener mListener;

        public HorizontalSelectionAdapter(Context mContext, int visibleCount) {
            this.mContext = mContext;
            mVisibleCount = visibleCount;
        }

        /**
         * Screen width divided by the shown count, e.g. 1080 px with visibleCount 5 and 3 items
         * gives 1080 / 3 = 360 px per item.
         */
        private int getItemWidth() {
            DisplayMetrics display = mContext.getResources().getDisplayMetrics();
            int width = display.widthPixels;
            return width / getActualCount();
        }

        public Context getContext() {
            return mContext;
        }

        private void setListener(AdapterView.OnItemClickListener listener) {
            mListener = listener;
        }

        private int getVisibleCount() {
            return mVisibleCount;
        }

        @Override
        public void onBindViewHolder(final T holder, final int position) {
            SelectionViewHolder selectionViewHolder = (SelectionViewHolder) holder;
            LinearLayout container = selectionViewHolder.mItemContainer;
            // The tag caches the count the width was computed for, so layout params are rebuilt
            // only on the first bind or after min(visibleCount, itemCount) changes.
            Integer recordCount = (Integer) container.getTag();
            int actCount = getActualCount();
            if (recordCount == null || recordCount != actCount) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getItemWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
                container.setLayoutParams(params);
                container.setTag(actCount);
            }
            onBindSelectionViewHolder(holder, position);
            // position is fixed at bind time and passed as both position and id, with a null
            // parent. The listener field is read at click time, so a listener set after binding
            // still applies.
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(null, v, position, position);
                    }
                }
            });
        }

        /**
         * With fewer items than visibleCount, each item widens so the items still span the screen.
         */
        private int getActualCount() {
            return Math.min(getVisibleCount(), getItemCount());

        }

        public abstract void onBindSelectionViewHolder(T selectionViewHolder, int position);
    }


    /**
     * Rounds the offset to the nearest item: a remainder over half an item rounds up, capped at
     * the last index, otherwise down. Example: width 216 and offset 500 give remainder 68, which
     * is not over 108, so the index is 2.
     */
    public int getCurBestScrollPosition(int curX, int itemWidth, int maxVisibleCount, int totalCount) {
        int surplusX = curX % itemWidth;
        int frontCount = curX / itemWidth;
        int position;
        if (surplusX > itemWidth / 2) {
            position = Math.min(frontCount + 1, totalCount - 1);
        } else {
            position = Math.max(frontCount, 0);
        }
        return position;
    }
}
