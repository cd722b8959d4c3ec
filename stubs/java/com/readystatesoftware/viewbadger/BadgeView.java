// Stand-in for android-viewbadger's BadgeView (not served by any Maven repository): a TextView
// that shows a count and can be hidden, with the members CommonItem calls.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
