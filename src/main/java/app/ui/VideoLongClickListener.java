/*
 * Asks for confirmation when a gallery row is long-pressed, with title and message localized for
 * AppSettings.defaultLanguage. Yes hands the row position to FileDeleteListener code 0, which
 * deletes the files and removes the row; No goes to CancelClickListener. Returning true consumes
 * the long press, so no ordinary click follows.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Locale;

import mivaLix.rasoulallah.net.GalleryVideo;
import mivaLix.rasoulallah.net.R;

public final class VideoLongClickListener implements AdapterView.OnItemLongClickListener {
    public final GalleryVideo gallery;
    public final ListView listView;

    public VideoLongClickListener(GalleryVideo gallery, ListView listView) {
        this.gallery = gallery;
        this.listView = listView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(gallery);
        builder.setTitle(GalleryVideo.localizedString(new Locale(AppSettings.defaultLanguage), R.string.title, gallery.getApplicationContext()));
        builder.setMessage(GalleryVideo.localizedString(new Locale(AppSettings.defaultLanguage), R.string.str, gallery.getApplicationContext()));

        // The position is captured now and used when Yes is tapped, so it indexes the list as it
        // stands at that later moment.
        builder.setPositiveButton(android.R.string.yes, new FileDeleteListener(this, position, 0))
                .setNegativeButton(android.R.string.no, new CancelClickListener(0));
        builder.show();
        return true;
    }

}
