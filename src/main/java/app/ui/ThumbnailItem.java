/*
 * Holds a video's file name, thumbnail and URL, with a downloaded flag that starts false;
 * ListItemClickListener copies fileName into AppSettings.currentFile.
 */
package app.ui;

import android.graphics.Bitmap;

public final class ThumbnailItem {
    public final String fileName;
    public final Bitmap thumbnail;
    public final String url;
    public boolean downloaded;

    public ThumbnailItem(String fileNameVar, Bitmap thumbnailVar, String urlVar) {
        fileName = fileNameVar;
        thumbnail = thumbnailVar;
        url = urlVar;
        downloaded = false;
    }
}
