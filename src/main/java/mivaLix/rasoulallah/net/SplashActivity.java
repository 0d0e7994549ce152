/*
 * Shows the splash layout, sets a PlaybackCompletionListener in mode 2 that holds this activity,
 * then plays a raw-resource clip in the layout's VideoView.
 */
package mivaLix.rasoulallah.net;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.PlaybackCompletionListener;

/**
 * The launcher: plays the short intro once, and its completion listener opens MainActivity.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash);
        VideoView intro = (VideoView) findViewById(R.id.splash_video);
        intro.setOnCompletionListener(new PlaybackCompletionListener(2, this));
        // The android.resource URI names the clip by package and numeric resource id; the listener
        // is set before start so the end of playback is always observed.
        intro.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro));
        intro.start();
    }
}
