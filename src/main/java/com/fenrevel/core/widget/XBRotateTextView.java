package com.fenrevel.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose content is drawn turned 45 degrees anticlockwise about its centre, for the
 * corner label over the top-left triangle of XBTriangleShapeView.
 */
public class XBRotateTextView extends TextView {

    public XBRotateTextView(Context context) {
        super(context);
    }

    public XBRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XBRotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(-45, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
