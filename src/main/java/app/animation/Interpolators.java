package app.animation;

import G.PresetInterpolator;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Shared instances built once at class load. The three fields differ only in the constructor
 * number, and each field name follows that number.
 */
public abstract class Interpolators {
    public static final PresetInterpolator interpolatorOne;
    public static final PresetInterpolator interpolatorZero;
    public static final PresetInterpolator interpolatorTwo;
    static {
        new LinearInterpolator();
        interpolatorOne = new PresetInterpolator(1);
        interpolatorZero = new PresetInterpolator(0);
        interpolatorTwo = new PresetInterpolator(2);
        new DecelerateInterpolator();
    }
}
