package app.ui;

import android.media.MediaPlayer;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import mivaLix.rasoulallah.net.MainActivity;

/**
 * Reacts to a MediaPlayer finishing preparation. Mode 0 expects target to be a MainActivity; any
 * other mode expects a PlayerRunnable, or the cast throws.
 */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;

    public final Object target;

    public PlayerPreparedListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onPrepared(final MediaPlayer mediaPlayer) {
        switch (this.mode) {
            case 0:
                // The preview repeats endlessly. Its duration is read from activity.videoView,
                // not from the player passed in.
                mediaPlayer.setLooping(true);
                final MainActivity activity = (MainActivity) this.target;
                activity.frameRateMs = activity.videoView.getDuration();
                break;
            default:
                mediaPlayer.start();
                final int millis = mediaPlayer.getDuration();
                // The pattern has no hour field, so only minutes and seconds of the duration are
                // shown. A length is no time of day, so no zone offset is added.
                final SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = new Date(millis);
                final String formatted = sdf.format(date);
                PlayerRunnable runnable = (PlayerRunnable) target;
                final PlayButtonListener play = runnable.owner;
                play.timeView.setVisibility(View.VISIBLE);
                play.timeView.setTypeface(play.typeface);
                play.timeView.setText(formatted);
        }
    }

}
