/*
 * Drives the pull-to-refresh list and recycler views through load cycles and records each
 * onLoadData as "page/size". The show helper finishes construction with onFinishInflate, sets the
 * view as content, attaches the listener and settles. The settle helper runs the main looper frame
 * by frame so scroller animations complete. The drag helper swipes up 100 px and settles. The
 * tests check header and footer hints, the back-to-top icon, MultiStateView states and which pages
 * get requested.
 */
package com.torsano.cbase.ui.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsano.cbase.R;
import com.torsano.cwidget.widget.MultiStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** The pages asked for, as "page/size". */
    private final List<String> requests = new ArrayList<>();
    private final BasePullRefreshList.PullRefreshListener listener = new BasePullRefreshList.PullRefreshListener() {
        @Override
        public void onLoadData(int startPage, int pageSize) {
            requests.add(startPage + "/" + pageSize);
        }
    };

    /** Ends construction as LayoutInflater does for a view from a layout, then shows it. */
    private <T extends BasePullRefreshList> T show(T view) {
        // The views are built in code, not inflated, so the test calls onFinishInflate itself.
        ReflectionHelpers.callInstanceMethod(view, "onFinishInflate");
        activity.setContentView(view);
        view.setPullRefreshListener(listener);
        settle();
        return view;
    }

    /** Runs the main looper for 2 s a frame at a time: the pull header's scroller reposts itself. */
    private static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // 125 frames of 16 ms is 2000 ms of uptime.
        for (int frame = 0; frame < 125; frame++) {
            SystemClock.sleep(16);
            // Capped at 50 tasks per frame, so a task that keeps reposting itself cannot spin one
            // frame forever.
            for (int i = 0; i < 50 && !main.isIdle(); i++) main.runOneTask();
        }
    }

    /** A short drag upwards: the list reports the scroll, then idle. */
    private static void drag(View list) {
        long t = SystemClock.uptimeMillis();
        // The finger moves from y 300 to y 200 over one second: a 100 px upward drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 200, 0));
        settle();
    }

    /**
     * rows(10, 3), for example, gives "row 10" to "row 12".
     */
    private static List<String> rows(int from, int count) {
        List<String> rows = new ArrayList<>();
        for (int i = from; i < from + count; i++) rows.add("row " + i);
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listLoadsPagesAndMoreAtTheBottom() {
        PullRefreshListView view = show(new PullRefreshListView(activity, null));
        List<String> data = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, data);
        view.setAdapter(adapter);

        view.autoRefreshData();
        // A refresh asks for page 0 with a page size of 10.
        assertEquals(Arrays.asList("0/10"), requests);
        assertEquals(activity.getString(R.string.load_refreshing), text(view.getHeaderView(), R.id.tvHint));
        data.addAll(rows(0, 10));
        adapter.notifyDataSetChanged();
        // A full page of 10 rows leaves loading more allowed.
        view.onLoadSuccessed(rows(0, 10));
        settle();
        assertEquals(activity.getString(R.string.load_complete), text(view.getHeaderView(), R.id.tvHint));
        View footer = view.getContentBuilder().mLmContainer.getFooterView();
        assertEquals(activity.getString(R.string.load_more_hint), ((TextView) footer).getText().toString());
        assertEquals(View.GONE, view.getContentBuilder().mIvTop.getVisibility());

        // Scrolled to the end: back-to-top shows, and the next page is asked for once.
        view.getListView().setSelection(data.size());
        settle();
        assertEquals(View.VISIBLE, view.getContentBuilder().mIvTop.getVisibility());
        // Two drags give only one "1/10": the second comes while page 1 is still loading.
        drag(view.getListView());
        drag(view.getListView());
        assertEquals(Arrays.asList("0/10", "1/10"), requests);
        assertEquals(activity.getString(R.string.load_more_loading), ((TextView) footer).getText().toString());

        // A later page failing keeps the rows; tapping the footer asks again.
        view.onLoadFailed("timeout");
        // The content view stays shown because rows are already there.
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, view.mMultiStateView.getViewState());
        assertEquals(activity.getString(R.string.load_more_error), ((TextView) footer).getText().toString());
        // Tapping the footer asks for page 1 again.
        footer.performClick();
        assertEquals(Arrays.asList("0/10", "1/10", "1/10"), requests);
    }

    @Test
    public void listTakesItsAdapterWhileTheErrorViewShows() {
        // The adapter is set after the first page fails; the rows must still show once a later
        // load succeeds.
        PullRefreshListView view = show(new PullRefreshListView(activity, null));
        view.autoRefreshData();
        view.onLoadFailed("timeout");
        view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows(0, 10)));
        view.onLoadSuccessed(rows(0, 10));
        settle();
        assertEquals("row 0", view.getListView().getItemAtPosition(0));
    }

    /**
     * Each row is a full-width TextView 100 px tall; items is package-visible so tests can append
     * rows before notifying.
     */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Test
    public void recyclerLaidOutWithNoRoomForARow() {
        PullRefreshRecyclerView view = show(new PullRefreshRecyclerView(activity, null));
        view.setAdapter(new Rows());
        settle();
        RecyclerView list = view.getRecyclerView();
        // A zero-height list leaves no room for even one 100 px row.
        list.getLayoutParams().height = 0;
        list.requestLayout();
        settle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void recyclerShowsErrorEmptyThenPagesAndLoadsMore() {
        PullRefreshRecyclerView view = show(new PullRefreshRecyclerView(activity, null));
        Rows adapter = new Rows();
        view.setAdapter(adapter);
        // The builder supplies the empty view's text and icon, checked after an empty load.
        view.attachState(MultiStateView.VIEW_STATE_EMPTY,
                new StickyEmptyViewBuilder(R.string.load_more_no_more, R.mipmap.flag_error_connect));

        // First page fails: the net-error view, whose tap asks for the first page again.
        view.autoRefreshData();
        // A failed first page shows the net-error view; tapping its container asks for page 0
        // again, giving the second "0/10".
        view.onLoadFailed(new RuntimeException("timeout"));
        View state = view.mMultiStateView.getCurView();
        assertEquals(activity.getString(R.string.hint_reconnect_network), text(state, R.id.tv_show_content));
        state.findViewById(R.id.rl_show_container).performClick();
        assertEquals(Arrays.asList("0/10", "0/10"), requests);

        // An empty first page switches to the empty state, showing the attached builder's text.
        view.onLoadSuccessed(Collections.emptyList());
        assertEquals(MultiStateView.VIEW_STATE_EMPTY, view.mMultiStateView.getViewState());
        assertEquals(activity.getString(R.string.load_more_no_more), text(view.mMultiStateView.getCurView(), R.id.tv_show_content));

        settle();
        // This refresh is the third "0/10".
        view.autoRefreshData();
        adapter.items.addAll(rows(0, 10));
        adapter.notifyDataSetChanged();
        view.onLoadSuccessed(adapter.items);
        settle();
        RecyclerView list = view.getRecyclerView();
        assertEquals(MultiStateView.VIEW_STATE_CONTENT, view.mMultiStateView.getViewState());
        assertEquals("row 0", ((TextView) list.getChildAt(0)).getText().toString());

        // Position 10, just past the ten rows, brings the end of the list into view, so the drag
        // asks for "1/10".
        list.scrollToPosition(10);
        settle();
        drag(list);
        assertEquals(Arrays.asList("0/10", "0/10", "0/10", "1/10"), requests);
        // Three rows is fewer than the page size of 10, which marks this as the last page.
        adapter.items.addAll(rows(10, 3));
        adapter.notifyDataSetChanged();
        view.onLoadSuccessed(rows(10, 3));
        settle();
        // The last page was short: nothing more is asked for.
        list.scrollToPosition(13);
        settle();
        drag(list);
        assertEquals(4, requests.size());
        // With 13 rows at positions 0 to 12, position 13 is the footer, which must show the
        // no-more text on screen.
        TextView footer = (TextView) list.getLayoutManager().findViewByPosition(13);
        assertEquals(activity.getString(R.string.load_more_no_more), footer.getText().toString());
        assertTrue(footer.isShown());
    }
}
