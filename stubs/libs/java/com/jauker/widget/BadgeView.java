/*
 * Stand-in for com.jauker.widget.BadgeView (jauker BadgeView), which no registry serves. A
 * TextView placed in XML that shows a count and hides itself when the count is 0.
 */
package com.jauker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        setVisibility(count == 0 ? GONE : VISIBLE);
    }
}
