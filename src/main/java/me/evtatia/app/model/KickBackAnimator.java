/*
 * Float TypeEvaluator for Android property animations that maps the animation fraction onto a back
 * ease-out curve, so the value passes beyond endValue and then settles back on it.
 */
package me.evtatia.app.model;

import android.animation.TypeEvaluator;

public class KickBackAnimator implements TypeEvaluator<Float> {
    private final float overshoot;
    float mDuration;

    public KickBackAnimator() {
        overshoot = 1.70158f;
        this.mDuration = 0;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }

    /**
     * mDuration is multiplied in here and divided out again in calculate, so any non-zero duration
     * gives the same curve; at the default 0 the division becomes 0/0 and yields NaN, so
     * setDuration needs a non-zero value first.
     */
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float diff = endValue - startValue;
        float duration = mDuration;
        float time = mDuration * fraction;
        Float value = calculate(time, startValue, diff, duration);
        return (float) value;
    }

    public Float calculate(float time, float start, float diff, float duration) {
        // f runs from -1 at fraction 0 to 0 at fraction 1. At f = -1 the bracket is 1 * (-1) + 1 =
        // 0, giving start, and at f = 0 it is 1, giving start + diff, which equals endValue.
        float f = time / duration - 1.0F;
        // back ease-out curve with an overshoot of 1.70158
        float result = diff * (f * f * (2.70158F * f + 1.70158F) + 1.0F) + start;
        return result;
    }
}
