/*
 * Shows strings in custom_list_item rows. Each row's text view takes the typeface of the
 * PlayerDialogClickListener that is the parent of the owning DialogClickListener.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mivaLix.rasoulallah.net.R;

public final class FontArrayAdapter extends ArrayAdapter {
    public final DialogClickListener owner;

    public FontArrayAdapter(DialogClickListener owner, Context context, ArrayList list) {
        super(context, R.layout.custom_list_item, R.id.item_text_view, list);
        this.owner = owner;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The superclass builds or reuses the row and binds its text, so only the typeface changes
        // here. owner.parentListener must be a PlayerDialogClickListener, or the cast throws.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.item_text_view)).setTypeface(((PlayerDialogClickListener) owner.parentListener).typeface);
        return view;
    }
}
