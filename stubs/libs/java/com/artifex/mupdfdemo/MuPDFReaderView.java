/*
 * Stand-in for com.artifex.mupdfdemo.MuPDFReaderView (MuPDF Android demo), which no registry
 * serves. An AdapterView that shows one page view from its adapter at a time, filling the view,
 * and calls onMoveToChild whenever it moves to a page (page 0 when the adapter is set).
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class MuPDFReaderView extends AdapterView<Adapter> {

    private Adapter adapter;

    private View page;

    public MuPDFReaderView(Context context) {
        super(context);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        return page;
    }

    @Override
    public void setSelection(int position) {
        removeAllViewsInLayout();
        page = null;
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            requestLayout();
            return;
        }
        page = adapter.getView(position, null, this);
        addViewInLayout(page, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        requestLayout();
        onMoveToChild(position);
    }

    protected void onMoveToChild(int i) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (page != null) {
            page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (page != null) {
            page.layout(0, 0, right - left, bottom - top);
        }
    }
}
