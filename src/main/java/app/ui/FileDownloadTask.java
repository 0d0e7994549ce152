/*
 * Downloads each given URL into the app's files directory, named after the last path segment of
 * the URL. Byte progress goes to a horizontal progress dialog that the constructor builds and
 * shows at once, before execute is called. A success adds an empty string to savedNames and a
 * failure is only logged. After all URLs, onPostExecute compares that count with expectedCount. On
 * a full match it marks the grid item before seekIndex as downloaded, rebuilds the grid adapter
 * and starts playback; otherwise it shows a localized failure toast.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

public final class FileDownloadTask extends AsyncTask {

    public final ProgressDialog progressDialog;
    public final MainActivity activity;
    public int expectedCount;
    public ArrayList savedNames;

    public FileDownloadTask(MainActivity activity, Activity context) {
        this.activity = activity;
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage(this.activity.getResources().getString(R.string.downloading_file));
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog is not cancelable, so it stays until onPostExecute dismisses it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMax(100);
        this.progressDialog.show();
    }

    @Override
    public final Object doInBackground(Object[] args) {
        String[] urls = (String[]) args;
        this.expectedCount = urls.length;
        this.savedNames = new ArrayList();
        for (String urlText : urls) {
            String result;
            try {
                URL url = new URL(urlText);
                URLConnection connection = url.openConnection();
                connection.connect();
                int length = connection.getContentLength();
                // A URL path ending in /media/clip.mp4 gives clip.mp4, while a URL ending in '/'
                // gives an empty name.
                String fileName = urlText.substring(urlText.lastIndexOf('/') + 1);
                InputStream input = new BufferedInputStream(connection.getInputStream());
                try (input; OutputStream output = new FileOutputStream(AppSettings.filesDir + fileName)) {
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            // Both streams are flushed and closed before the loop ends. The try
                            // closes them again afterwards, and a second close of these streams
                            // does nothing.
                            output.flush();
                            output.close();
                            input.close();
                            result = "";
                            break;
                        }
                        // total is a long, so total * 100 doesn't overflow int once a file passes
                        // about 21.4 MB.
                        total += (long) read;
                        Integer[] progress = new Integer[1];
                        // A percentage of the reported length: 51200 of 102400 bytes gives 5120000
                        // / 102400 = 50.
                        progress[0] = (int) ((total * 100L) / length);
                        // publishProgress hands the value to onProgressUpdate on the UI thread.
                        this.publishProgress(progress);
                        output.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    // A download cut short is removed, so the grid doesn't take it for a whole one.
                    // A request that fails before the file is opened leaves the file as it was.
                    new File(AppSettings.filesDir + fileName).delete();
                    // The rethrow lets the outer catch log the error and record "-1".
                    throw e;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                result = "-1";
            } catch (IOException e) {
                e.printStackTrace();
                result = "-1";
            }
            if (!result.equals("-1")) {
                this.savedNames.add(result);
            }
        }
        return this.savedNames;
    }

    @Override
    public final void onPostExecute(Object result) {
        List results = (List) result;
        this.progressDialog.dismiss();
        try {
            if (results.size() == this.expectedCount) {
                ((ThumbnailItem) activity.seekList.get(activity.seekIndex - 1)).downloaded = true;
                // A new adapter is set so the grid redraws with the changed flag.
                activity.gridView.setAdapter(new ThumbnailAdapter(activity.getApplicationContext(), activity.seekList));
                activity.playVideo();
            } else {
                Toast.makeText(activity.getApplicationContext(),
                        MainActivity.localizedText(new Locale(activity.languageCode), R.string.fav_not_done, activity.getApplicationContext()),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            this.progressDialog.dismiss();
            Toast.makeText(activity.getApplicationContext(),
                    MainActivity.localizedText(new Locale(activity.languageCode), R.string.fav_not_done, activity.getApplicationContext()),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onProgressUpdate(Object[] progress) {
        Integer[] values = (Integer[]) progress;
        this.progressDialog.setProgress(values[0]);
    }
}
