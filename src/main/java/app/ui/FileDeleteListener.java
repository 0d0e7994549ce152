/*
 * Carries out the delete confirmed in a long-press dialog, picking the branch by action code. Code
 * 0 serves VideoLongClickListener: it deletes the gallery item's file and a same-named copy,
 * removes the item, and rebuilds the list adapter. Any other code serves ItemLongClickListener: it
 * refuses listed names, or else deletes a seekList entry's file and its paired variant, then posts
 * ActivityRunnable 12 on the main thread 100 ms later. Each branch casts the listener to its own
 * type, so passing the other type throws ClassCastException.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import app.tasks.ActivityRunnable;
import app.util.Paths;
import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

public final class FileDeleteListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AdapterView.OnItemLongClickListener listener;
    public final int position;

    public FileDeleteListener(AdapterView.OnItemLongClickListener listener, int position, int action) {
        this.action = action;
        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                VideoLongClickListener outer = (VideoLongClickListener) listener;
                // Path and name are read before the item is removed, because position indexes the
                // list as it stands now.
                final String filePath = ((AudioItem) outer.gallery.items.get(position)).path;
                File file = new File(filePath);
                String fileName = file.getName();
                if (file.exists()) {
                    file.delete();
                }
                // The item is removed whether or not a file existed at that path.
                outer.gallery.items.remove(position);
                // A new adapter is built over the updated list, and set on the list view in place
                // of the old one.
                outer.gallery.videoAdapter = new VideoListAdapter(outer.gallery, outer.gallery.items);
                outer.listView.setAdapter(outer.gallery.videoAdapter);

                // A file of the same name in a subfolder of the public Movies directory is deleted
                // too, if present.
                File last = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/KolonaDowa/" + fileName);
                if (last.exists()) {
                    last.delete();
                }
                break;
            }
            default: {
                ItemLongClickListener inner = (ItemLongClickListener) listener;
                // Names listed in AppSettings.videoFiles are refused with a toast, and nothing is
                // deleted.
                if (Arrays.asList(AppSettings.videoFiles).contains(((ThumbnailItem) inner.owner.activity.seekList.get(position)).fileName)) {
                    Toast.makeText(inner.owner.activity.getApplicationContext(), MainActivity.localizedText(new Locale(inner.owner.activity.languageCode), R.string.strcannot_delete_cached_video, inner.owner.activity.getApplicationContext()), Toast.LENGTH_LONG).show();
                } else {
                    String fileNameToDelete = ((ThumbnailItem) inner.owner.activity.seekList.get(position)).fileName;
                    File file = new File(Paths.build(new StringBuilder(), AppSettings.filesDir, fileNameToDelete));
                    if (file.exists()) {
                        file.delete();
                    }
                    String pairedFileName;
                    // Each file has a variant with "mobile" and "youtube" swapped in its name, and
                    // both are deleted. For example, clip_mobile.mp4 pairs with clip_youtube.mp4.
                    // replace swaps every occurrence in the name.
                    if (fileNameToDelete.contains("mobile")) {
                        pairedFileName = fileNameToDelete.replace("mobile", "youtube");
                    } else {
                        pairedFileName = fileNameToDelete.replace("youtube", "mobile");
                    }
                    File pairedFile = new File(Paths.build(new StringBuilder(), AppSettings.filesDir, pairedFileName));
                    if (pairedFile.exists()) {
                        pairedFile.delete();
                    }
                    // Posted 100 ms later on the main looper, after both deletes have run.
                    new Handler(Looper.getMainLooper()).postDelayed(new ActivityRunnable(12, this), 100L);
                }
                break;
            }
        }
    }
}
