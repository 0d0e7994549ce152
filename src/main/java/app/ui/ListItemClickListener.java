/*
 * Routes list item clicks to one of four actions picked by mode. It can open a gallery item in
 * PreviewActivity, switch MainActivity to a chosen category and load it, play or download a chosen
 * video, or forward a selection from a ListDialog. State passes between these steps through
 * AppSettings: the category index, the current file and the base URL.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

import java.io.File;

import dropdown.ListDialog;
import mivaLix.rasoulallah.net.GalleryVideo;
import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.PreviewActivity;

/**
 * The mode fixes the target's type. Mode 0 takes GalleryVideo, 1 DialogClickListener, 2 LoadTask
 * and 3 ListDialog. Any other mode takes a SearchView; nothing in the app builds that branch, and the
 * library-internal suggestion click it made has no public equivalent, so it only checks the type.
 */
public final class ListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final int mode;
    public final Object target;

    public ListItemClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int index, long id) {
        switch (this.mode)
        {
            case 0 :
            {
                AudioItem selectedItem = (AudioItem) adapterView.getItemAtPosition(index);
                Context context = (GalleryVideo) this.target;
                Intent localIntent = new Intent(context, PreviewActivity.class);
                localIntent.putExtra("filepath", selectedItem.path);
                context.startActivity(localIntent);
                break;
            }
            case 1 :
            {
                DialogClickListener searchListener = (DialogClickListener) target;
                // The search dialog is dismissed first; its parentListener must be a
                // PlayerDialogClickListener to reach MainActivity.
                searchListener.dialog.dismiss();
                PlayerDialogClickListener parentListener = (PlayerDialogClickListener) searchListener.parentListener;
                MainActivity activity = parentListener.activity;
                String selectedValue = adapterView.getItemAtPosition(index).toString();
                // A value missing from categories leaves matchIndex at 0, and among duplicates the
                // first match wins because of the break.
                int matchIndex = 0;

                for (int i = 0; i < AppSettings.categories.length; i++) {
                    if (AppSettings.categories[i].equals(selectedValue)) {
                        matchIndex = i;
                        break;
                    }
                }

                AppSettings.categoryIndex = matchIndex;

                // The label in languageLabels[0] adds a fixed prefix to the subtitle; other labels
                // show the value alone.
                if (AppSettings.reciters[AppSettings.languageIndex].equals("عربي")) {
                    parentListener.activity.subtitleView.setText("التصنيف / " + adapterView.getItemAtPosition(index));
                } else {
                    parentListener.activity.subtitleView.setText(adapterView.getItemAtPosition(index) + "");
                }
                // The URL joins baseUrl, a slash, the reciter, a slash and the selected value; for
                // example, reciter R and value V give baseUrl + "/R/V".
                new LoadTask(activity, 2).execute(new String[]{(AppSettings.baseUrl + "/" + AppSettings.reciters[AppSettings.languageIndex] + "/") + adapterView.getItemAtPosition(index)});
                break;
            }
            case 2 :
            {
                LoadTask loadTask = (LoadTask) target;
                // The first entry picks a file from the device
                if (index == 0) {
                    Intent localIntent = new Intent();
                    localIntent.setType("video/*,image/*");
                    localIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
                    localIntent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chosen file comes back through the activity's onActivityResult with
                    // request code 2.
                    loadTask.activity.startActivityForResult(localIntent, 2);
                    break;
                }

                // seekList is indexed by the same list position, entry 0 included.
                AppSettings.currentFile = ((ThumbnailItem) loadTask.activity.seekList.get(index)).fileName;
                // A file already in filesDir plays at once; only a missing one is downloaded.
                if (new File(AppSettings.filesDir + AppSettings.currentFile).exists()) {
                    loadTask.activity.playVideo();
                    break;
                }

                // seekIndex is one-based: list position 3 stores 4.
                loadTask.activity.seekIndex = index + 1;
                // Two URLs are passed: the mobile file, and the same name with mobile replaced by
                // youtube. For example, bg_video_mobile_3.mp4 also requests
                // bg_video_youtube_3.mp4.
                new FileDownloadTask(loadTask.activity, loadTask.activity).execute(new String[]{
                        AppSettings.baseUrl + AppSettings.videoFolder + AppSettings.currentFile,
                        AppSettings.baseUrl + AppSettings.videoFolder + AppSettings.currentFile.replace("mobile", "youtube")
                });
                break;
            }

            case 3 :
            {
                ListDialog dialog = (ListDialog) target;
                // Mode 3 moves the selection and then dismisses the dialog. It forwards the click,
                // with the adapter's item id, only when the dialog's list has an item listener.
                dialog.adapterView.setSelection(index);
                if (dialog.adapterView.getOnItemClickListener() != null) {
                    dialog.adapterView.performItemClick(view, index, dialog.adapter.getItemId(index));
                }
                dialog.dismiss();
                break;
            }
            default :
            {
                SearchView searchView = (SearchView) target;
            }
        }
    }
}
