/*
 * Receives ffmpeg output and the final result for the activity's current run. Progress lines with
 * a "time=" field are turned into a percentage of activity.totalDuration and shown on
 * activity.progressDialog. On completion the dialog is dismissed. A successful import hands
 * follow-up work to ActivityRunnable. Any other success removes temporary inputs, raises the saved
 * generation count and opens PreviewActivity on activity.outputPath. A failure clears isProcessing
 * and usually shows a toast.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import ffmpeg.FfmpegFinishListener;
import ffmpeg.FfmpegOutputLine;
import ffmpeg.FfmpegProgressListener;
import ffmpeg.FfmpegResult;
import ffmpeg.FfmpegReturnCode;
import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.PreviewActivity;
import mivaLix.rasoulallah.net.R;
import app.tasks.ActivityRunnable;

public final class ProcessCallbackHandler implements FfmpegProgressListener, FfmpegFinishListener {
    public final MainActivity activity;

    public ProcessCallbackHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(FfmpegOutputLine line) {
        String message = line.text;
        try {
            // Lines without "time=" are ignored. Example: "time=00:01:30.50 bitrate=…" gives 90 s
            // (the fraction is dropped). With totalDuration 180000 that is 90 / 180 = 0.5, so
            // progress is 50.
            if(message.contains("time=")) {
                try {
                    // Takes the text after "time=" up to the next space and splits it into hours,
                    // minutes and seconds. Fewer than three parts, or a non-numeric part such as
                    // "N/A", throws and sets progress to 1.
                    String[] time = message.split("time=")[1].split(" ")[0].split(":");
                    if(time[2].contains(".")) {
                        time[2] = time[2].split("\\.")[0];
                    }
                    float totalSeconds = Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
                    // totalDuration is in milliseconds, hence the division by 1000. A value of 0
                    // throws nothing here, since floating division by zero gives infinity or NaN.
                    double calculatedProgress = totalSeconds / (activity.totalDuration / 1000.0d);
                    activity.progressDialog.setProgress((int) (calculatedProgress * 100.0d));
                } catch (Exception e) {
                    activity.progressDialog.setProgress(1);
                }
            }
        } catch(Exception e) {
            Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onComplete(FfmpegResult result) {
        activity.progressDialog.dismiss();
        FfmpegReturnCode returnCode = result.returnCode;
        // A missing return code counts as a failure.
        boolean success = returnCode != null && returnCode.value == 0;
        if(success) {
            // isProcessing is set by the import listeners. In that case follow-up work runs on the
            // main looper after a 100 ms delay.
            if(activity.isProcessing) {
                new Handler(Looper.getMainLooper()).postDelayed(new ActivityRunnable(11, this), 100L);
            } else {
                try {
                    // Only when trackItems is empty. The same processAudio.mp3 is checked on every
                    // pass, so it is removed at most once.
                    if(activity.trackItems.size() == 0) {
                        for(int i = 0; i < activity.audioInputs.length; i++) {
                            File fileToDelete = new File(AppSettings.filesDir + "processAudio.mp3");
                            if(fileToDelete.exists()) {
                                fileToDelete.delete();
                            }
                        }
                    }
                    for(int i1 = 0; i1 < activity.imageInputs.length; i1 += 1) {
                        File fileToDelete1 = new File(AppSettings.filesDir + activity.imageInputs[i1]);
                        if(fileToDelete1.exists()) {
                            fileToDelete1.delete();
                        }
                    }
                } catch(Exception e) {}
                // commit() writes synchronously, so the new count is saved before the preview screen
                // starts.
                SharedPreferences.Editor editor = activity.getSharedPreferences("mivaLix_settings", Context.MODE_PRIVATE).edit();
                // The count is incremented in memory, saved under "gen_v_n" and shown on
                // genCountView.
                activity.genCount += 1;
                editor.putInt("gen_v_n", activity.genCount);
                editor.commit();
                activity.genCountView.setText("" + activity.genCount);
                Intent intent = new Intent(activity, PreviewActivity.class);
                intent.putExtra("filepath", activity.outputPath);
                activity.startActivity(intent);
            }
        } else {
            // A failed or cancelled import is over too, so the next video is not taken for one.
            activity.isProcessing = false;
            // Return code 255 ends without a toast; any other failure code, or no code at all,
            // shows the encoding error.
            if(returnCode == null || returnCode.value != 255) {
                Toast.makeText(activity.getApplicationContext(), MainActivity.localizedText(new Locale(activity.languageCode), R.string.error_encoding_video_report, activity.getApplicationContext()), Toast.LENGTH_LONG).show();
            }
        }
    }
}
