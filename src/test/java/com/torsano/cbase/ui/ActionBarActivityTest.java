/*
 * Checks ActionBarActivity through a small subclass that uses the default bar type and a simple
 * layout. The custom bar must be the second child of the decor view's first child, be laid out,
 * and replace the platform action bar. It must show the title set before super.onCreate. The test
 * also exercises the right text button, the popup image button's open/close toggle and the nav
 * icon's finish.
 */
package com.torsano.cbase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsano.cbase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarActivityTest {

    public static class BarActivity extends ActionBarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate, so the bar must pick up a title that exists before it is
            // built.
            setTitle("我的");
            super.onCreate(savedInstanceState);
        }

        @Override
        protected int getContentViewId() {
            return R.layout.fragment_no_permission;
        }

        @Override
        protected ActionBarType getDefaultActionBarType() {
            return ActionBarType.DEFAULT;
        }
    }

    @Test
    public void showsItsBarWithTitleBackAndRightItems() {
        BarActivity activity = Robolectric.buildActivity(BarActivity.class).setup().get();
        // The decor view's first child holds the bar at index 1, ahead of the content.
        ViewGroup decorChild = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        assertTrue(decorChild.getChildAt(1) instanceof BaseActionBar);
        // Idling runs the pending layout pass, which gives the bar a non-zero height.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the bar is laid out", decorChild.getChildAt(1).getHeight() > 0);
        assertNull("no platform bar", activity.getActionBar());
        // The title view must live directly inside that bar view.
        assertSame(decorChild.getChildAt(1), activity.getBarTitleView().getParent());
        assertEquals("我的", activity.getBarTitleView().getText().toString());

        final int[] clicks = {0};
        activity.addRightTextBtn(R.string.load_complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        TextView right = activity.getRightText();
        assertEquals(activity.getString(R.string.load_complete), right.getText().toString());
        right.performClick();
        assertEquals(1, clicks[0]);

        // The pop item opens its popup on the first tap and closes it on the next.
        View popContent = new TextView(activity);
        activity.addRightPopImgBtn(R.mipmap.iv_return, popContent);
        // The right text's parent holds the right items; the pop button is its newest, last child.
        ViewGroup rightItems = (ViewGroup) right.getParent();
        View popButton = rightItems.getChildAt(rightItems.getChildCount() - 1);
        popButton.performClick();
        // The shadow application tracks the most recently shown PopupWindow.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        popButton.performClick();
        assertFalse(popup.isShowing());

        // Tapping the nav icon finishes the activity.
        activity.getNavIcon().performClick();
        assertTrue(activity.isFinishing());
    }
}
