/*
 * onDraw paints the ripples and then the children are drawn, so the circles sit behind every
 * child. startRippleAnimation creates an endless linear animator that only asks for a redraw each
 * frame, and onDraw works out each circle's radius and alpha from the animator's play time. The
 * animator field is the only shared state: non-null means running, and stopRippleAnimation or
 * detaching clears it.
 */
package com.fenrevel.core.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.fenrevel.core.R;

/**
 * Draws green circles that grow from behind the first child (the sign button) to the layout's edge
 * and fade out, one after another, while the animation runs. Each circle takes 3 s.
 */
public class XBRippleLayout extends RelativeLayout {

    /**
     * Four ripples spread over one 3000 ms cycle, so each one starts 3000 * i / 4 = 750 ms after
     * the one before.
     */
    private static final int RIPPLE_COUNT = 4;
    private static final long RIPPLE_DURATION = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null whenever no animation runs; isRippleAnimationRunning and onDraw both depend on that.
     */
    private ValueAnimator animator;

    public XBRippleLayout(Context context) {
        super(context);
        init();
    }

    public XBRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
    }

    public void startRippleAnimation() {
        // A second start while running is ignored, so animators never stack or restart mid-cycle.
        if (isRippleAnimationRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is never read; each frame only triggers a redraw, and onDraw
                // derives the geometry from getCurrentPlayTime.
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field before invalidate makes the next onDraw skip the circles, which
            // erases the last frame.
            animator = null;
            invalidate();
        }
    }

    public boolean isRippleAnimationRunning() {
        return animator != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this the endless animator would keep invalidating a view that is no longer
        // shown.
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circles stop at the shorter half-side; a 300 x 200 layout gives a maxRadius of 100.
        float maxRadius = Math.min(cx, cy);
        float minRadius = 0;
        if (getChildCount() > 0) {
            View centre = getChildAt(0);
            // Each circle starts at the first child's half-size, so it appears from under that
            // child; with no children it grows from the centre point.
            minRadius = Math.min(centre.getWidth(), centre.getHeight()) / 2f;
        }
        int color = ContextCompat.getColor(getContext(), R.color.xb_green);
        long elapsed = animator.getCurrentPlayTime();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Ripple i starts a quarter of a cycle after ripple i - 1.
            long local = elapsed - i * RIPPLE_DURATION / RIPPLE_COUNT;
            // At elapsed 1000 ms, ripple 0 has local 1000 and ripple 1 has local 250, while
            // ripples 2 and 3 are still negative and are skipped.
            if (local < 0) {
                continue;
            }
            float phase = (local % RIPPLE_DURATION) / (float) RIPPLE_DURATION;
            // setColor also resets the alpha, so it must run before setAlpha on every pass.
            paint.setColor(color);
            // Alpha falls in a straight line from 255 at the start to 0 at the edge; a phase of
            // 0.333 gives 170.
            paint.setAlpha((int) (255 * (1 - phase)));
            canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * phase, paint);
        }
    }
}
