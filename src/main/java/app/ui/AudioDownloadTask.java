/*
 * Downloads each given URL on a background thread and writes its body to one fixed audio file
 * under the app's files directory, so each success overwrites the file from the one before. Every
 * success adds an empty string to results, and a failure is only logged. Back on the UI thread,
 * onPostExecute compares the size of that list with expectedCount. It then either starts the
 * activity's video export or shows a localized failure toast, and it dismisses the activity's
 * progress dialog in both cases.
 */
package app.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

public final class AudioDownloadTask extends AsyncTask {

    public final MainActivity activity;
    public int expectedCount;
    public ArrayList results;

    public AudioDownloadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object[] args) {
        String[] urls = (String[]) args;
        this.expectedCount = urls.length;
        this.results = new ArrayList();
        for (String urlText : urls) {
            String result;
            try {
                URL url = new URL(urlText);
                URLConnection connection = url.openConnection();
                // The 2000 ms limit covers only opening the connection; no read timeout is set.
                connection.setConnectTimeout(2000);
                connection.connect();
                int length = connection.getContentLength();
                File dir = new File(AppSettings.filesDir);
                if (!dir.exists()) {
                    // The mkdirs result is not checked. If the directory can't be made, opening
                    // the file stream throws an IOException and this URL counts as failed.
                    dir.mkdirs();
                }
                // The name is appended directly to filesDir, so filesDir is expected to end with a
                // path separator.
                File file = new File(AppSettings.filesDir + "processAudio.mp3");
                byte[] buffer;
                try (DataInputStream input = new DataInputStream(connection.getInputStream())) {
                    // The whole body is read into one buffer sized by the reported length. A shorter
                    // stream makes readFully throw, which counts as a failure. Without a reported
                    // length (-1) the body is read to its end.
                    if (length < 0) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        for (int read; (read = input.read(chunk)) != -1; ) {
                            body.write(chunk, 0, read);
                        }
                        buffer = body.toByteArray();
                    } else {
                        buffer = new byte[length];
                        input.readFully(buffer);
                    }
                }
                try (DataOutputStream output = new DataOutputStream(new FileOutputStream(file))) {
                    output.write(buffer);
                    output.flush();
                }
                // An empty string marks success and "-1" marks failure, which is left out of
                // results. With three URLs and one failure, results holds 2 against an
                // expectedCount of 3.
                result = "";
            } catch (IOException e) {
                e.printStackTrace();
                result = "-1";
            }
            if (!result.equals("-1")) {
                this.results.add(result);
            }
        }
        return this.results;
    }

    @Override
    public final void onProgressUpdate(Object[] progress) {
        Integer[] values = (Integer[]) progress;
        // Sets the dialog's bar to the first value passed.
        this.activity.progressDialog.setProgress(values[0]);
    }

    @Override
    public final void onPostExecute(Object result) {
        List results = (List) result;
        this.activity.progressDialog.dismiss();
        try {
            // Export starts only if every URL was downloaded.
            if (results.size() == this.expectedCount) {
                this.activity.exportVideo();
            } else {
                Toast.makeText(this.activity.getApplicationContext(),
                        MainActivity.localizedText(new Locale(this.activity.languageCode), R.string.fav_not_done,
                                this.activity.getApplicationContext()),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception thrown by the export or the toast ends in the same failure toast.
            this.activity.progressDialog.dismiss();
            Toast.makeText(this.activity.getApplicationContext(),
                    MainActivity.localizedText(new Locale(this.activity.languageCode), R.string.fav_not_done,
                            this.activity.getApplicationContext()),
                    Toast.LENGTH_LONG).show();
        }
    }
}
