/*
 * Updates the UI periodically, in one of two modes. Mode 0 mirrors the player's position on the
 * seek bar and the time label through mainHandler. Other modes measure the time since
 * activity.startTime, store it in elapsedTime and pausedTime, and show it as mm:ss.
 */
package app.ui;

import android.os.SystemClock;

import java.util.Locale;

import mivaLix.rasoulallah.net.MainActivity;

public final class PlaybackTicker implements Runnable {
    public final int mode;

    public final MainActivity activity;

    public PlaybackTicker(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int currentPosition = activity.mediaPlayer.getCurrentPosition();
                activity.seekBar.setProgress(currentPosition);
                activity.infoView.setText(AppSettings.formatTime(currentPosition / 1000));
                // Reposts itself every 100 ms until removed from mainHandler.
                activity.mainHandler.postDelayed(this, 100L);
                break;
            default:
                // Example: 125000 ms gives 125 s, which is 2 minutes and 5 seconds, shown as
                // "02:05". %02d pads but never cuts, so 100 minutes shows as "100".
                long millis = SystemClock.uptimeMillis() - activity.startTime;
                activity.elapsedTime = millis;
                activity.pausedTime = activity.elapsedTime;
                int totalSeconds = (int)(millis / 1000);
                int minutes = totalSeconds / 60;
                int seconds = (totalSeconds % 60);
                if (activity.durationView != null) {
                    activity.durationView.setText(String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds));
                }
                // A 0 ms delay reposts at once, so this keeps running until it is removed from
                // tickHandler.
                activity.tickHandler.postDelayed(this, 0L);
                break;
        }
    }

}
