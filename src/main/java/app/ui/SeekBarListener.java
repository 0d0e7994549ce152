/*
 * Keeps the activity's time label in step with the seek bar. The player seeks only when the user
 * lets go of the thumb, so dragging doesn't seek at every step. Progress is in milliseconds, and
 * dividing by 1000 gives whole seconds for formatTime: 65400 shows as 65 seconds.
 */
package app.ui;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final PreparedListener owner;

    public SeekBarListener(PreparedListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.owner.playerState.activity.infoView.setText(AppSettings.formatTime(seekBar.getProgress() / 1000));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        owner.playerState.activity.mediaPlayer.seekTo(seekBar.getProgress());
        owner.playerState.activity.infoView.setText(AppSettings.formatTime(seekBar.getProgress() / 1000));
    }
}
