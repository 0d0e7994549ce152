package app.animation;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/**
 * Reuses its arrays and result matrix on every call. The returned Matrix is overwritten by the
 * next evaluate, so a caller must copy it to keep it.
 */
public final class MatrixEvaluator implements TypeEvaluator {
    public final float[] endValues = new float[9];
    public final Matrix tempMatrix = new Matrix();
    public final float[] startValues = new float[9];

    @Override
    public final Object evaluate(float f, Object obj, Object obj2) {
        Matrix matrix = (Matrix) obj;
        Matrix matrix2 = (Matrix) obj2;
        float[] fArr = this.startValues;
        matrix.getValues(fArr);
        float[] fArr2 = this.endValues;
        matrix2.getValues(fArr2);
        for (int i = 0; i < 9; i++) {
            float f2 = fArr2[i];
            float f3 = fArr[i];
            // Per-entry linear blend. For example, start 2, end 6 and fraction 0.25 give 3.
            fArr2[i] = ((f2 - f3) * f) + f3;
        }
        Matrix matrix3 = this.tempMatrix;
        matrix3.setValues(fArr2);
        return matrix3;
    }
}
