/*
 * Acts on the choice made in the video import dialog. Both branches name the result
 * bg_video_mobile_custom_N.mp4 with N = index + 1, so index 0 writes bg_video_mobile_custom_1.mp4.
 * The video branch copies the Uri to processVide.mp4 in AppSettings.filesDir and sets
 * AppSettings.currentFile and activity.isProcessing. It then shows a new progress dialog with a
 * cancel button and runs ffmpeg through activity.runFfmpeg.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

/**
 * Handles the choice made in the video import dialog. The clip is either handed to processImageFile or
 * cropped here to 540x960 through ffmpeg.
 */
public final class VideoImportClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int index;
    public final boolean isImage;
    public final MainActivity activity;
    public final String width;
    public final String height;
    public final Uri sourceUri;

    public VideoImportClickListener(MainActivity activity, Dialog dialog, boolean isImage, Uri sourceUri, int index, String width, String height) {
        this.activity = activity;
        this.dialog = dialog;
        this.isImage = isImage;
        this.sourceUri = sourceUri;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void onClick(View v) {
        // The dialog closes before the work below, whether or not that work succeeds.
        dialog.dismiss();

        if (isImage) {
            String outputName = "bg_video_mobile_custom_" + (index + 1) + ".mp4";
            // Images get the same output name and are handed over with width and height still as
            // strings.
            activity.processImageFile(sourceUri, outputName, width, height, false);
        } else {
            final String outputName = "bg_video_mobile_custom_" + (index + 1) + ".mp4";
            try {
                // The temporary name is fixed, so each import overwrites the previous copy.
                activity.copyUriToFile(sourceUri, new File(AppSettings.filesDir + "processVide.mp4"));
                AppSettings.currentFile = outputName;
                // isProcessing = true makes ProcessCallbackHandler take its post-processing branch
                // when ffmpeg finishes.
                activity.isProcessing = true;
                activity.progressDialog = null;
                activity.progressDialog = new ProgressDialog(activity);
                activity.progressDialog.setMessage(MainActivity.localizedText(new Locale(activity.languageCode), R.string.processing, activity.getApplicationContext()));
                // A horizontal bar from 0 to 100, matching the percentages that
                // ProcessCallbackHandler sets.
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                activity.progressDialog.setIndeterminate(false);
                activity.progressDialog.setMax(100);
                activity.progressDialog.setCancelable(false);
                // Arabic layouts use the neutral button and other layouts the positive one.
                // DialogDismissListener modes 8 and 9 both cancel ffmpeg and close the dialog.
                if (activity.languageCode.equals("ar")) {
                    activity.progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, MainActivity.localizedText(new Locale(activity.languageCode), R.string.cancel, activity.getApplicationContext()), new DialogDismissListener(activity, 8));
                } else {
                    activity.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, MainActivity.localizedText(new Locale(activity.languageCode), R.string.cancel, activity.getApplicationContext()), new DialogDismissListener(activity, 9));
                }
                activity.progressDialog.show();
                // A 1920x1080 clip is cropped directly. Any other size is first scaled to exactly
                // 1920x1080 without keeping its aspect ratio, then cropped. crop without x and y
                // takes the centre: (1920 - 540) / 2 = 690 and (1080 - 960) / 2 = 60, so the
                // 540x960 window starts at 690,60.
                if (Double.parseDouble(width) == 1920.0d && Double.parseDouble(height) == 1080.0d) {
                    // -an leaves the output without an audio track.
                    String[] cmd = {"-i", AppSettings.filesDir + "processVide.mp4", "-filter:v", "crop=540:960", "-c:a", "copy", "-an", AppSettings.filesDir + outputName};
                    activity.runFfmpeg(cmd);
                } else {
                    String[] cmd = {"-i", AppSettings.filesDir + "processVide.mp4", "-filter:v", "scale=1920:1080,crop=540:960", "-c:a", "copy", "-an", AppSettings.filesDir + outputName};
                    activity.runFfmpeg(cmd);
                }
            } catch (Exception e) {
                // The picked file could not be read or made into a background.
                Toast.makeText(activity.getApplicationContext(), MainActivity.localizedText(new Locale(activity.languageCode), R.string.error_encoding_video_report, activity.getApplicationContext()), Toast.LENGTH_LONG).show();
            }
        }
    }

}
