/*
 * NumberPicker subclass that restyles its text-entry child as it is added: an EditText passed
 * through addView gets the gslnormal.otf typeface and a 15sp text size. The two overloads taking
 * layout parameters reload the typeface into the shared field right before styling.
 */
package mivaLix.rasoulallah.net;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {
    public Typeface typeface;

    public CustomNumberPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void addView(View child) {
        super.addView(child);
        applyStyle(child);
    }

    @Override
    public final void addView(View child, int index,
                        android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "gslnormal.otf");
        applyStyle(child);
    }

    @Override
    public final void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "gslnormal.otf");
        applyStyle(child);
    }

    /**
     * Children that are not EditTexts are left untouched. setTextSize(float) reads 15 as scaled
     * pixels.
     */
    public final void applyStyle(View child) {
        if (child instanceof EditText){
            ((EditText) child).setTypeface(typeface);
            ((EditText) child).setTextSize(15f);
        }
    }
}
