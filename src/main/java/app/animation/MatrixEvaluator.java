/*
 * Interpolates between two android.graphics.Matrix values element by element, for use with a
 * property animator.
 */
package app.animation;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public final class MatrixEvaluator implements TypeEvaluator {
    public final float[] endValues = new float[9];
    public final Matrix tempMatrix = new Matrix();
    public final float[] startValues = new float[9];

    /**
     * Each of the nine entries is blended linearly: start 2, end 6 and fraction 0.25 give 3. The
     * result is the single tempMatrix reused on every call, so a caller must copy it before the
     * next evaluate. endValues doubles as the output buffer.
     */
    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        ((Matrix) startValue).getValues(this.startValues);
        ((Matrix) endValue).getValues(this.endValues);
        for (int i = 0; i < 9; i++) {
            float end = this.endValues[i];
            float start = this.startValues[i];
            this.endValues[i] = ((end - start) * fraction) + start;
        }
        this.tempMatrix.setValues(this.endValues);
        return this.tempMatrix;
    }
}
