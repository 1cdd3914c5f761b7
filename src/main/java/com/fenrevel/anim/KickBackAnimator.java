package com.fenrevel.anim;

import android.animation.TypeEvaluator;

/**
 * Ease-out-back evaluator: the value runs slightly past the end value and settles back onto it.
 * The curve is spread over the duration set here, in milliseconds.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {

    private static final float OVERSHOOT = 1.70158f;

    private float mDuration = 0f;

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float t = mDuration * fraction;
        float b = startValue;
        float c = endValue - startValue;
        float d = mDuration;
        if (d <= 0) {
            return endValue;
        }
        t = t / d - 1;
        return c * (t * t * ((OVERSHOOT + 1) * t + OVERSHOOT) + 1) + b;
    }
}
