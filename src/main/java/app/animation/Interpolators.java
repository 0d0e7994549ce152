package app.animation;

import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * Shared instances built once at class load: the three androidx presets, each field named after
 * the preset's number (0 fast-out-slow-in, 1 fast-out-linear-in, 2 linear-out-slow-in).
 */
public abstract class Interpolators {
    public static final Interpolator interpolatorOne;
    public static final Interpolator interpolatorZero;
    public static final Interpolator interpolatorTwo;
    static {
        interpolatorOne = new FastOutLinearInInterpolator();
        interpolatorZero = new FastOutSlowInInterpolator();
        interpolatorTwo = new LinearOutSlowInInterpolator();
    }
}
