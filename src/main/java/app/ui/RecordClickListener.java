/*
 * Starts and stops microphone recording into a fixed file under AppSettings.filesDir, using the
 * MediaRecorder, tick handler and buttons held by MainActivity. Code 0 stops a recorder that
 * another instance's branch started. It then points audioUri at the recorded file and triggers
 * videoButton. Any other code checks RECORD_AUDIO, then sets up and starts a recorder and the
 * duration ticker, and moves the blink animation from menuButton to sideButton.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

public final class RecordClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final Animation animation;

    public RecordClickListener(MainActivity activity, Animation blink, int action) {
        this.action = action;
        this.activity = activity;
        this.animation = blink;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.menuButton.setVisibility(View.VISIBLE);
                activity.sideButton.setVisibility(View.GONE);
                activity.menuButton.startAnimation(animation);
                activity.sideButton.clearAnimation();
                // The ticker is removed before the recorder stops, so no further tick runs once
                // recording ends.
                activity.tickHandler.removeCallbacks(activity.recordTicker);
                // stop() and release() expect a recorder the start branch has started; clearing
                // the field afterwards lets the next start create a new one.
                activity.recorder.stop();
                activity.recorder.release();
                activity.recorder = null;

                if (!activity.titleView.getText().equals("")) {
                    activity.trackItems = new ArrayList<>();
                    activity.trackList.setVisibility(View.GONE);
                    activity.titleView.setText("");
                }

                // lastPlayed was set to audiomp.mp3 when this class started recording, so this is
                // the path given to setOutputFile.
                activity.audioUri = Uri.parse(AppSettings.filesDir + AppSettings.lastPlayed);
                activity.videoButton.setVisibility(View.VISIBLE);
                // performClick runs the video button's own listener at once, as if it were tapped.
                activity.videoButton.performClick();
                break;
            default:
                String[] permissions = {
                        Manifest.permission.RECORD_AUDIO
                };
                // Without the microphone, permission is requested with code 200 and nothing
                // records; the next tap after the grant records.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, permissions, 200);
                    return;
                }
                activity.durationView.setVisibility(View.VISIBLE);

                try {
                    activity.recorder = new MediaRecorder();
                    AppSettings.lastPlayed = "audiomp.mp3";
                    activity.recorder.setOutputFile(AppSettings.filesDir + AppSettings.lastPlayed);
                    // Source is set before format and format before encoder, the order
                    // MediaRecorder requires for these calls.
                    activity.recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
                    activity.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    activity.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    activity.recorder.setAudioEncodingBitRate(705600);
                    activity.recorder.setAudioSamplingRate(44100);
                    activity.recorder.prepare();
                    activity.recorder.start();
                    // startTime records uptime right after start(); recordTicker is then posted on
                    // tickHandler with no delay.
                    activity.startTime = SystemClock.uptimeMillis();
                    activity.tickHandler.postDelayed(activity.recordTicker, 0);
                    activity.menuButton.setVisibility(View.GONE);
                    activity.sideButton.setVisibility(View.VISIBLE);
                    activity.sideButton.startAnimation(animation);
                    activity.menuButton.clearAnimation();
                } catch (Exception exception) {
                    // Nothing records: the recorder is let go and the user told.
                    if (activity.recorder != null) {
                        // release() runs only if the recorder was created before the failure.
                        activity.recorder.release();
                    }
                    activity.recorder = null;
                    activity.durationView.setVisibility(View.GONE);
                    Toast.makeText(activity.getApplicationContext(), MainActivity.localizedText(new Locale(activity.languageCode), R.string.record_failed, activity.getApplicationContext()), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
