/*
 * Turns a picked still image into a 10-second H.264 background clip, or forwards a picked video.
 * For an image, the Uri is copied to preprocessImage.jpg in AppSettings.filesDir and rescaled into
 * processImage.jpg. ffmpeg is then started through activity.runFfmpeg and writes to filesDir +
 * outputName. Before that, AppSettings.currentFile and activity.isProcessing are set, and a new
 * progress dialog with a cancel button is stored in activity.progressDialog, the same field that
 * ProcessCallbackHandler updates and dismisses.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

/**
 * Handles the choice made in the image import dialog. The image is either rendered here into a
 * 10-second video or handed to processVideoFile.
 */
public final class ImageImportClickListener implements View.OnClickListener {
    public final Dialog dialog;
    /**
     * true runs the image-to-video branch here; false sends the Uri to processVideoFile.
     */
    public final boolean isImage;
    public final MainActivity activity;
    public final Uri sourceUri;
    /**
     * width and height are the target background size as decimal strings. The image branch parses
     * them with Double.parseDouble; the video branch passes them on unparsed.
     */
    public final String width;
    public final String height;
    public final String outputName;

    public ImageImportClickListener(MainActivity activity, Dialog dialog, boolean isImage, Uri sourceUri, String outputName, String width, String height) {
        this.activity = activity;
        this.dialog = dialog;
        this.isImage = isImage;
        this.sourceUri = sourceUri;
        this.outputName = outputName;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void onClick(View v) {
        // The choice dialog closes first, whether or not the work below succeeds.
        dialog.dismiss();

        if (isImage) {
            try {
                // The file names are fixed, so each import overwrites the previous copy and the
                // previous scaled image.
                activity.copyUriToFile(sourceUri, new File(AppSettings.filesDir + "preprocessImage.jpg"));

                final String inputPath = AppSettings.filesDir + "preprocessImage.jpg";
                final String outputPath = AppSettings.filesDir + "processImage.jpg";
                File in = new File(inputPath);

                File out = new File(outputPath);
                Bitmap source;
                Bitmap processed;
                // The copy is decoded and scaled to exactly 1280x720 without keeping the aspect
                // ratio, then stored as JPEG at quality 100. A copy that fails ends in the catch
                // below, before any dialog is shown.
                if (in.exists()) {
                    source = BitmapFactory.decodeFile(in.getAbsolutePath());
                    processed = Bitmap.createScaledBitmap(source, 1280, 720, true);
                    out.createNewFile();
                    FileOutputStream fos = new FileOutputStream(out);
                    processed.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                }

                AppSettings.currentFile = outputName;
                // isProcessing = true makes ProcessCallbackHandler take its post-processing branch
                // on completion.
                activity.isProcessing = true;
                // The activity's previous dialog reference is dropped and a new dialog is built.
                // setMax(100) matches the percent values that ProcessCallbackHandler computes.
                activity.progressDialog = null;
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setMessage(MainActivity.localizedText(new Locale(activity.languageCode), R.string.processing, activity.getApplicationContext()));
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                activity.progressDialog.setIndeterminate(false);
                activity.progressDialog.setMax(100);
                activity.progressDialog.setCancelable(false);
                // Arabic layouts put Cancel on the neutral button and other layouts on the
                // positive one. Both go to DialogDismissListener, with modes 6 and 7.
                if (activity.languageCode.equals("ar")) {
                    activity.progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, MainActivity.localizedText(new Locale(activity.languageCode), R.string.cancel, activity.getApplicationContext()), new DialogDismissListener(activity, 6));
                } else {
                    activity.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, MainActivity.localizedText(new Locale(activity.languageCode), R.string.cancel, activity.getApplicationContext()), new DialogDismissListener(activity, 7));
                }
                activity.progressDialog.show();
                // All three size branches build the same command. It loops processImage.jpg as a
                // single-frame input, encodes with libx264 in yuv420p, stops at 10 seconds (-t 10)
                // and writes filesDir + outputName. A width or height that is not a number throws
                // here and lands in the catch.
                if (Double.parseDouble(width) == 1280.0d && Double.parseDouble(height) == 720.0d) {
                    String[] cmd = {"-loop", "1", "-i", AppSettings.filesDir + "processImage.jpg", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-t", "10", AppSettings.filesDir + outputName};
                    activity.runFfmpeg(cmd);
                } else if (Double.parseDouble(width) == 540.0d && Double.parseDouble(height) == 960.0d) {
                    String[] cmd = {"-loop", "1", "-i", AppSettings.filesDir + "processImage.jpg", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-t", "10", AppSettings.filesDir + outputName};
                    activity.runFfmpeg(cmd);
                } else {
                    String[] cmd = {"-loop", "1", "-i", AppSettings.filesDir + "processImage.jpg", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-t", "10", AppSettings.filesDir + outputName};
                    activity.runFfmpeg(cmd);
                }
            } catch (Exception e) {
                // The picked file could not be read or made into a background.
                Toast.makeText(activity.getApplicationContext(), MainActivity.localizedText(new Locale(activity.languageCode), R.string.error_encoding_video_report, activity.getApplicationContext()), Toast.LENGTH_LONG).show();
            }
        } else {
            // Videos go through processVideoFile, with "1280x720" passed alongside the requested
            // width and height.
            activity.processVideoFile(sourceUri, outputName, "1280x720", width, height);
        }
    }

}
