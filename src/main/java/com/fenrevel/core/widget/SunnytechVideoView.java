package com.fenrevel.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes all the space its parent offers instead of the video's own size.
 */
public class SunnytechVideoView extends VideoView {

    public SunnytechVideoView(Context context) {
        super(context);
    }

    public SunnytechVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
