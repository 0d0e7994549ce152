/*
 * Animatable property that fades all children of a ViewGroup together. The current value is kept
 * in the group's view tag under children_alpha, which is what get reads back.
 */
package app.animation;

import android.util.Property;
import android.view.ViewGroup;

import mivaLix.rasoulallah.net.R;

public final class ChildrenAlphaProperty extends Property {
    public ChildrenAlphaProperty(Class type, String name) {
        super(type, name);
    }

    @Override
    public final Object get(Object group) {
        Float f = (Float) ((ViewGroup) group).getTag(R.id.children_alpha);
        // A group never set through this property reports 1.0, full opacity.
        return f != null ? f : Float.valueOf(1.0f);
    }

    @Override
    public final void set(Object group, Object alpha) {
        Float value = (Float) alpha;
        ViewGroup viewGroup = (ViewGroup) group;
        viewGroup.setTag(R.id.children_alpha, value);
        int childCount = viewGroup.getChildCount();
        // Only children present at the time of the call are updated. A child added later keeps its
        // own alpha until the next set.
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setAlpha(value);
        }
    }
    public static final ChildrenAlphaProperty CHILDREN_ALPHA = new ChildrenAlphaProperty(Float.class, "childrenAlpha");
}
