/*
 * Long-press handler for the list. For any row but the first it shows a localized yes/no dialog:
 * yes hands this listener and the row position to FileDeleteListener, and no uses
 * CancelClickListener. Returning true consumes the press, so no click follows it, while position 0
 * returns false and the event goes on to normal handling.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final LoadTask owner;

    public ItemLongClickListener(LoadTask owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // The first entry cannot be deleted
        if (position == 0) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setTitle(MainActivity.localizedText(new Locale(owner.activity.languageCode), R.string.dialog_title, owner.activity.getApplicationContext()));
        builder.setMessage(MainActivity.localizedText(new Locale(owner.activity.languageCode), R.string.dialog_msg, owner.activity.getApplicationContext()));
        builder.setPositiveButton(android.R.string.yes, new FileDeleteListener(this, position, 1));
        builder.setNegativeButton(android.R.string.no, new CancelClickListener(1));
        builder.show();
        return true;
    }
}
