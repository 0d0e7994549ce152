/*
 * Each load runs in three steps. onPreExecute shows the loading bar for network modes.
 * doInBackground returns either a thumbnail list or the raw listing lines, or null on failure.
 * onPostExecute installs the grid or parses the lines. The network modes chain: a finished mode 1
 * starts mode 0, and a finished mode 0 starts mode 2, so one reciter load cascades down to the
 * item list. The results are kept in shared static AppSettings fields (reciters, categories,
 * languageIndex, categoryIndex, pendingText), which later loads read and may overwrite.
 */
package app.ui;

import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

/**
 * Fills the main screen's lists. Mode 4 builds the backgrounds grid from filesDir; the other modes
 * read a listing from the content server at the given URL: 1 the reciters, 0 a reciter's
 * categories, 2 a category's audio items. A listing has one entry a line, folders ending in "/".
 * An unreachable server leaves the lists as they were.
 */
public final class LoadTask extends AsyncTask {
    public final MainActivity activity;
    public final int mode;
    /**
     * Set in doInBackground from the first argument and read in onPostExecute to build each audio
     * item's path; mode 4 never sets it.
     */
    public String url;

    public LoadTask(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onPreExecute() {
        // Mode 4 neither shows nor hides the bar, since its onPostExecute returns before the line
        // that hides it.
        if (this.mode != 4) {
            this.activity.loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final Object doInBackground(Object[] args) {
        if (this.mode == 4) {
            // Both folders are created up front so the listing below finds the files folder on a
            // first run; mkdirs simply returns false when a folder already exists.
            new File(AppSettings.filesDir).mkdirs();
            new File(AppSettings.videosDir).mkdirs();
            // Entry 0 picks a file from the device, then come the stock backgrounds, dimmed until
            // both files of the pair are on disk, then the custom ones made by an import.
            ArrayList items = new ArrayList();
            // Entry 0 has an empty name and URL and carries only the add_background bitmap, so its
            // position is what sets it apart.
            items.add(new ThumbnailItem("", BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.add_background), ""));
            for (String name : AppSettings.videoFiles) {
                // Stock items carry no bitmap; their thumbnail URL swaps .mp4 for .png, so
                // bg_video_mobile_1.mp4 points at bg_video_mobile_1.png under baseUrl plus
                // videoFolder.
                ThumbnailItem item = new ThumbnailItem(name, null, AppSettings.baseUrl + AppSettings.videoFolder + name.replace(".mp4", ".png"));
                // For bg_video_mobile_3.mp4 this also requires bg_video_youtube_3.mp4; replace
                // changes every occurrence of mobile in the name.
                item.downloaded = new File(AppSettings.filesDir + name).exists()
                        && new File(AppSettings.filesDir + name.replace("mobile", "youtube")).exists();
                items.add(item);
            }
            // File.list returns null when the folder cannot be read, which the check below treats
            // as having no custom files.
            String[] names = new File(AppSettings.filesDir).list();
            if (names != null) {
                // Sorting keeps the custom entries in a stable order, but it is a string sort, so
                // custom_10 comes before custom_2.
                Arrays.sort(names);
                for (String name : names) {
                    // Both the mobile and the youtube custom files pass this filter, so each file
                    // of a custom pair gets its own grid entry.
                    if (name.startsWith("bg_video_") && name.contains("_custom_") && name.endsWith(".mp4")) {
                        items.add(new ThumbnailItem(name, ThumbnailUtils.createVideoThumbnail(AppSettings.filesDir + name, MediaStore.Images.Thumbnails.MINI_KIND), ""));
                    }
                }
            }
            return items;
        }
        // Network modes expect the URL as the first element of a String array.
        this.url = ((String[]) args)[0];
        ArrayList lines = new ArrayList();
        try {
            URLConnection connection = new URL(this.url).openConnection();
            // A stalled server gives up after 2 s to connect or 5 s between reads; the
            // SocketTimeoutException this raises is an IOException and ends in null.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);
            // Decoding as UTF-8 keeps non-ASCII folder names, such as the Arabic category names,
            // intact.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            return lines;
        } catch (IOException e) {
            // A failure part-way through reading also yields null, so the lines already read are
            // dropped rather than shown as a partial list.
            return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        MainActivity activity = this.activity;
        if (this.mode == 4) {
            // Each grid load replaces seekList and the adapter and rebinds both listeners to this
            // task.
            activity.seekList = (ArrayList) result;
            activity.gridView.setAdapter(new ThumbnailAdapter(activity, activity.seekList));
            activity.gridView.setOnItemClickListener(new ListItemClickListener(2, this));
            activity.gridView.setOnItemLongClickListener(new ItemLongClickListener(this));
            return;
        }
        // The bar is hidden before the null check, so a failed load does not leave it showing.
        activity.loadingBar.setVisibility(View.GONE);
        if (result == null) {
            return;
        }
        ArrayList<String> folders = new ArrayList<String>();
        ArrayList items = new ArrayList();
        for (String line : (ArrayList<String>) result) {
            // A folder line loses its slash, so "Mercy/" becomes "Mercy"; the video folder is
            // skipped by comparing the whole line, slash included, with AppSettings.videoFolder.
            if (line.endsWith("/") && !line.equals(AppSettings.videoFolder)) {
                folders.add(line.substring(0, line.length() - 1));
            } else if (line.endsWith(".mp3")) {
                items.add(new AudioItem(line.substring(0, line.length() - 4), this.url + "/" + line));
            }
        }
        switch (this.mode) {
            case 1: {
                AppSettings.reciters = folders.toArray(new String[0]);
                // The reciters are named like the app's languages: start on the chosen one.
                int index = folders.indexOf(AppSettings.languageLabels[AppSettings.selectedIndex]);
                // indexOf gives -1 when no reciter matches the selected language label, so the
                // previous languageIndex stays.
                if (index >= 0) {
                    AppSettings.languageIndex = index;
                }
                // An empty or shorter reciter list stops the chain here, before the reciter view
                // or the category load is touched.
                if (AppSettings.languageIndex >= AppSettings.reciters.length) {
                    return;
                }
                activity.reciterView.setText(AppSettings.reciters[AppSettings.languageIndex]);
                // For the reciter English this asks for baseUrl + "/English/".
                new LoadTask(activity, 0).execute(new String[]{AppSettings.baseUrl + "/" + AppSettings.reciters[AppSettings.languageIndex] + "/"});
                break;
            }
            case 0: {
                AppSettings.categories = folders.toArray(new String[0]);
                // With no categories, the chain stops and the previous item list stays on screen.
                if (AppSettings.categories.length == 0) {
                    return;
                }
                // A category left by a notification is selected once.
                int index = folders.indexOf(AppSettings.pendingText);
                // pendingText is cleared only when it matches, so a name missing from this
                // reciter's categories stays pending for a later load.
                if (index >= 0) {
                    AppSettings.categoryIndex = index;
                    AppSettings.pendingText = "";
                } else if (AppSettings.categoryIndex >= AppSettings.categories.length) {
                    AppSettings.categoryIndex = 0;
                }
                String category = AppSettings.categories[AppSettings.categoryIndex];
                // Only when the reciter label equals the Arabic label does the category get a
                // prefix; otherwise it is shown bare.
                activity.subtitleView.setText(AppSettings.reciters[AppSettings.languageIndex].equals("عربي") ? "التصنيف  / " + category : category);
                // The category URL has no trailing slash, which the item paths rely on when they
                // append "/" and the file name.
                new LoadTask(activity, 2).execute(new String[]{AppSettings.baseUrl + "/" + AppSettings.reciters[AppSettings.languageIndex] + "/" + category});
                break;
            }
            default: {
                // Mode 2 and any other unlisted mode end here; the title is guarded against an
                // empty category list, but categoryIndex is assumed to be in range.
                activity.titleView.setText(AppSettings.categories.length > 0 ? AppSettings.categories[AppSettings.categoryIndex] : "");
                activity.trackList.setVisibility(View.VISIBLE);
                // A new adapter replaces the previous item list outright.
                activity.trackList.setAdapter(new AudioListAdapter(activity, items));
                break;
            }
        }
    }
}
