/*
 * An abstract holder of a public adapter view and list adapter that leaves dismissal to each
 * concrete subclass.
 */
package dropdown;

import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A library-internal list popup that nothing in the app builds: only the members
 * ListItemClickListener calls.
 */
public abstract class ListDialog {
    public AdapterView adapterView;
    public ListAdapter adapter;

    public abstract void dismiss();
}
