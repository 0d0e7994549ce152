/*
 * Holds one instance of each of three androidx easing curves, so any animation in the app can
 * reuse them instead of allocating its own.
 */
package app.animation;

import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

/**
 * Shared instances of the three androidx presets, built once at class load.
 */
public abstract class Interpolators {
    /**
     * Each field is final and assigned only in the static block, so every caller gets the same
     * object.
     */
    public static final Interpolator fastOutLinearIn;
    public static final Interpolator fastOutSlowIn;
    public static final Interpolator linearOutSlowIn;
    static {
        fastOutLinearIn = new FastOutLinearInInterpolator();
        fastOutSlowIn = new FastOutSlowInInterpolator();
        linearOutSlowIn = new LinearOutSlowInInterpolator();
    }
}
