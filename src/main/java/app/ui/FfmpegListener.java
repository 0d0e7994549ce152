/*
 * Receives FFmpeg output and the completion result for the preview activity's video split.
 * onProgress turns the time= stamp of a progress line into a percentage of the activity's duration
 * and shows it on the progress dialog. onComplete closes the dialog and, only on return code 0,
 * collects the numbered part files as content URIs into activity.videoList. It then opens a share
 * chooser for those parts, and ShareClickListener reuses the same list on later taps.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import mivaLix.rasoulallah.net.PreviewActivity;
import androidx.core.content.FileProvider;
import ffmpeg.FfmpegFinishListener;
import ffmpeg.FfmpegOutputLine;
import ffmpeg.FfmpegProgressListener;
import ffmpeg.FfmpegResult;
import ffmpeg.FfmpegReturnCode;
import app.tasks.ActivityRunnable;

public final class FfmpegListener implements FfmpegProgressListener, FfmpegFinishListener {

    public final PreviewActivity activity;

    public FfmpegListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(FfmpegOutputLine line) {
        String text = line.text;
        try {
            // Progress lines carry the processed position as time=HH:MM:SS.xx
            if (text.contains("time=")) {
                try {
                    // For a line holding "time=00:01:05.40 bitrate=..." this gives the parts 00,
                    // 01 and 05.40.
                    String[] timeParts = text.split("time=")[1].split(" ")[0].split(":");
                    int hours = Integer.parseInt(timeParts[0]);
                    int minutes = Integer.parseInt(timeParts[1]);
                    if (timeParts[2].contains(".")) {
                        // The fraction is dropped, so 05.40 becomes 05.
                        timeParts[2] = timeParts[2].split("\\.")[0];
                    }
                    int seconds = Integer.parseInt(timeParts[2]);
                    // For example, 0 h, 1 min and 5 s make 65 s. Against a duration of 130000 ms
                    // (130 s), 65 / 130 * 100 gives 50.
                    double totalSeconds = (hours * 3600) + (minutes * 60) + seconds;
                    double durationSeconds = activity.duration / 1000.0;
                    activity.progressDialog.setProgress((int) ((totalSeconds / durationSeconds) * 100.0));
                } catch (Exception e) {
                    // A stamp that doesn't parse sets the bar to 1.
                    activity.progressDialog.setProgress(1);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onComplete(FfmpegResult result) {
        activity.progressDialog.dismiss();
        FfmpegReturnCode code = result.returnCode;
        // A missing or non-zero return code leaves without sharing and without touching videoList.
        if (code == null || code.value != 0) {
            return;
        }
        activity.runOnUiThread(new ActivityRunnable(13, activity));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "#ExampleApp");
        intent.setType("video/*");
        // The read grant lets the receiving apps open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.videoList = new ArrayList();
        int index = 0;
        boolean hasMore = true;
        // Collect the written parts until the first missing one
        while (index <= (activity.duration / 1000.0) / activity.shareCount && hasMore) {
            // %03d pads the index to three digits (a_000.mp4, a_001.mp4, …), matching the segment
            // pattern that ShareClickListener passes to FFmpeg.
            File file = new File(AppSettings.videosDir + String.format(Locale.ROOT, "a_%03d.mp4", index));
            if (!file.exists()) {
                hasMore = false;
            } else {
                try {
                    // getUriForFile throws IllegalArgumentException for a file outside the
                    // provider's configured paths.
                    Uri uri = FileProvider.getUriForFile(activity, "mivaLix.rasoulallah.net.fileprovider", file);
                    activity.videoList.add(uri);
                } catch (Exception e) {
                }
                // A part that can't be offered is passed over.
                index++;
            }
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, activity.videoList);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        activity.startActivity(Intent.createChooser(intent, "Example App"));
    }
}
