/*
 * Share button handler for the preview screen. In mode 0 a video of up to 30 seconds is shared
 * whole. A longer one is counted in preferences and then either shares the parts already held in
 * videoList or starts an FFmpeg run that cuts it into 30-second parts; FfmpegListener tracks that
 * run and shares the parts when it ends. Any other mode shares inputPath directly. The split
 * writes a_000.mp4 onward, the names FfmpegListener reads back, and the shareCount set here bounds
 * that listener's file scan.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

import app.animation.OptionsHolder;
import mivaLix.rasoulallah.net.PreviewActivity;
import mivaLix.rasoulallah.net.R;
import ffmpeg.CommandExecutor;

public final class ShareClickListener implements View.OnClickListener {

    public final String inputPath;
    public final PreviewActivity activity;
    public final int mode;

    public ShareClickListener(PreviewActivity activity, String inputPath, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.inputPath = inputPath;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                this.activity.videoView.pause();
                // duration is in milliseconds, so 30000.0 is 30 s, and a video of exactly 30 s is
                // still shared whole.
                if (this.activity.duration <= 30000.0) {
                    this.activity.shareVideo(this.inputPath);
                    return;
                }
                // share_v_n goes up by one only on shares of videos longer than 30 s.
                int count = this.activity.getSharedPreferences("mivaLix_settings", Context.MODE_PRIVATE).getInt("share_v_n", 0);
                SharedPreferences.Editor editor =
                        this.activity.getSharedPreferences("mivaLix_settings", Context.MODE_PRIVATE).edit();
                editor.putInt("share_v_n", count + 1);
                // commit writes the preferences synchronously on this thread; its boolean result
                // is ignored.
                editor.commit();
                // The video was already split into parts, share them again
                if (this.activity.videoList != null) {
                    Toast.makeText(this.activity.getApplicationContext(),
                            PreviewActivity.localizedString(new Locale(AppSettings.defaultLanguage),
                                    R.string.share_long_video, this.activity.getApplicationContext()),
                            Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "#ExampleApp");
                    intent.setType("video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, this.activity.videoList);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    this.activity.startActivity(Intent.createChooser(intent, "Example App"));
                    return;
                }
                // 30 matches the -segment_time below. FfmpegListener divides the duration by it to
                // bound its part scan.
                this.activity.shareCount = 30;
                activity.progressDialog = null;
                activity.progressDialog = new ProgressDialog(this.activity);
                activity.progressDialog.setMessage(
                        PreviewActivity.localizedString(new Locale(AppSettings.defaultLanguage),
                                R.string.divide_video, this.activity.getApplicationContext()));
                activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                activity.progressDialog.setIndeterminate(false);
                activity.progressDialog.setMax(100);
                activity.progressDialog.setCancelable(false);
                // For Arabic the cancel button goes in the neutral slot and for other languages in
                // the positive one; both listeners act the same.
                if (AppSettings.defaultLanguage.equals("ar")) {
                    activity.progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                            PreviewActivity.localizedString(new Locale(AppSettings.defaultLanguage),
                                    R.string.cancel, this.activity.getApplicationContext()),
                            new CancelDialogListener(this.activity, 0));
                } else {
                    activity.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            PreviewActivity.localizedString(new Locale(AppSettings.defaultLanguage),
                                    R.string.cancel, this.activity.getApplicationContext()),
                            new CancelDialogListener(this.activity, 1));
                }
                activity.progressDialog.show();
                // Split the video into 30 second parts
                String[] cmd = {"-i", this.activity.videoPath, "-c copy -map 0",
                        "-f segment -segment_time 30 -reset_timestamps 1",
                        "-segment_format mp4 -segment_format_options movflags=+faststart",
                        AppSettings.videosDir + "a_%03d.mp4"
                };
                try {
                    // The joined command copies every stream without re-encoding (-c copy -map 0),
                    // cuts segments, restarts timestamps in each part, and moves the index to the
                    // front of each file. Since copying can cut only on keyframes, parts may run a
                    // little past 30 s. Two FfmpegListener instances act on the same activity.
                    CommandExecutor.executeAsync(TextUtils.join(" ", cmd),
                            new FfmpegListener(this.activity),
                            new FfmpegListener(this.activity),
                            new OptionsHolder(16));
                    return;
                } catch (Exception e) {
                    // If the command can't be started, its exception message is shown as a toast.
                    Toast.makeText(this.activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            default: {
                this.activity.videoView.pause();
                this.activity.shareVideo(this.inputPath);
                return;
            }
        }
    }
}
