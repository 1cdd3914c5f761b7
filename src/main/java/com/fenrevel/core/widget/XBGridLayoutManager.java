package com.fenrevel.core.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A vertical grid for lists that sit inside a scrolling parent. It keeps RecyclerView's
 * auto-measure, so with wrap_content it is measured to the full height of all rows when the
 * parent leaves the height open (ScrollView, NestedScrollView), and scrolls itself otherwise.
 */
public class XBGridLayoutManager extends GridLayoutManager {

    public XBGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
