/*
 * Builds the widgets inside a Robolectric activity and checks their visible state. CommonItem is
 * built from a hand-made AttributeSet: its name, right text, icon, divider and badge follow those
 * attributes, and setMsgCount updates the badge afterwards. HorizontalSelectionView gets a
 * ten-item adapter and a partial scroll, and the test checks that the list comes to rest on an
 * item boundary.
 */
package com.torsano.cwidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torsano.cwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showsItsAttributesAndBadge() {
        // Attributes are given as strings. The icon is a resource reference that must resolve to a
        // drawable, since the assertion below reads it as the icon view's background.
        CommonItem item = new CommonItem(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.commonItemName, "设置")
                .addAttribute(R.attr.commonItemRightText, "v1.0")
                .addAttribute(R.attr.commonItemIcon, "@mipmap/iv_return")
                .addAttribute(R.attr.commonItemShowDivider, "false")
                .build());
        activity.setContentView(item);
        assertEquals("设置", item.getText().toString());
        assertEquals("v1.0", item.getRightView().getText().toString());
        assertNotNull(item.findViewById(R.id.ivIcon).getBackground());
        // The divider is hidden because commonItemShowDivider is "false". The badge stays hidden
        // while no count has been given.
        assertEquals(View.GONE, item.findViewById(R.id.vDivder).getVisibility());
        assertEquals(View.GONE, item.getBadgeView().getVisibility());
        // A count of 3 makes the badge visible, with the text "3".
        item.setMsgCount(3);
        assertEquals(View.VISIBLE, item.getBadgeView().getVisibility());
        assertEquals("3", item.getBadgeView().getText().toString());

        // A count from XML shows the badge; no icon leaves no gap, and the divider shows by default.
        CommonItem counted = new CommonItem(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.commonItemMsgCount, "5").build());
        assertEquals("5", counted.getBadgeView().getText().toString());
        assertEquals(View.VISIBLE, counted.getBadgeView().getVisibility());
        // With no icon attribute the icon view is GONE rather than INVISIBLE, and without
        // commonItemShowDivider the divider is visible.
        assertEquals(View.GONE, counted.findViewById(R.id.ivIcon).getVisibility());
        assertEquals(View.VISIBLE, counted.findViewById(R.id.vDivder).getVisibility());
    }

    @Test
    public void horizontalSelectionSettlesOnTheNearestItem() {
        HorizontalSelectionView view = new HorizontalSelectionView(activity);
        activity.setContentView(view);
        // The adapter gets 5 in its constructor, and the test later takes each item's width as a
        // fifth of the screen width.
        view.setAdapter(new HorizontalSelectionView.HorizontalSelectionAdapter<HorizontalSelectionView.SelectionViewHolder>(activity, 5) {
            @Override
            public HorizontalSelectionView.SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new HorizontalSelectionView.SelectionViewHolder(new LinearLayout(activity));
            }

            @Override
            public void onBindSelectionViewHolder(HorizontalSelectionView.SelectionViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        // Idling the main looper lets layout run, so the list and its items exist before they are
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        // The view's first child is taken to be its RecyclerView.
        RecyclerView list = (RecyclerView) view.getChildAt(0);
        int itemWidth = activity.getResources().getDisplayMetrics().widthPixels / 5;
        // itemWidth * 5 / 3 multiplies before dividing. With a 320 px screen, itemWidth is 64 and
        // the scroll is 106 px, about 1.66 items, so settling on the nearest item gives 2 * 64 =
        // 128.
        list.smoothScrollBy(itemWidth * 5 / 3, 0);
        // Three seconds of looper time let the smooth scroll and any settling scroll finish before
        // the offset is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2 * itemWidth, list.computeHorizontalScrollOffset());
    }
}
