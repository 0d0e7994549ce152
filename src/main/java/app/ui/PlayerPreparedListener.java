package app.ui;

import android.media.MediaPlayer;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
                // The preview repeats endlessly. Its duration is read from activity.previewPlayer,
                // not from the player passed in.
                mediaPlayer.setLooping(true);
                final MainActivity activity = (MainActivity) this.target;
                activity.frameRateMs = activity.videoView.getDuration();
                break;
            default:
                AppSettings.player.start();
                final int millis = AppSettings.player.getDuration();
                // The pattern has no hour field, so only minutes and seconds of the duration are
                // shown.
                final SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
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
