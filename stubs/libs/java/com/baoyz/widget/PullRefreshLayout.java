/*
 * Stand-in for com.baoyz.widget.PullRefreshLayout (baoyz PullRefreshLayout), which no registry
 * serves. A layout that wraps one scrollable child: pulling the child down past the top calls the
 * OnRefreshListener, and setRefreshing shows or hides the spinner. The gesture and spinner come
 * from the support library's SwipeRefreshLayout.
 */
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
