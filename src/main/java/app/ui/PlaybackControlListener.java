/*
 * Drives the stop, play and pause buttons of the audio player dialog. It acts on the MediaPlayer
 * and the buttons that PlayerDialogClickListener stored on the activity. Play and pause swap which
 * of the two buttons is visible.
 */
package app.ui;

import android.view.View;

import java.io.IOException;

public final class PlaybackControlListener implements View.OnClickListener {

    /**
     * 0 stops, 1 plays, and any other value pauses.
     */
    public final int mode;
    public final PlayerDialogClickListener owner;

    public PlaybackControlListener(PlayerDialogClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                owner.activity.playRecordButton.setVisibility(View.VISIBLE);
                owner.activity.pauseButton.setVisibility(View.GONE);
                owner.activity.mediaPlayer.stop();
                owner.activity.pendingCount = 0;
                // After stop, the player must be reset and prepared again before start can work.
                // So the same audio Uri is reloaded and the seek bar is put back to 0.
                owner.activity.mediaPlayer.reset();
                try {
                    owner.activity.mediaPlayer.setDataSource(owner.activity.getApplicationContext(), owner.activity.audioUri);
                    owner.activity.mediaPlayer.prepare();
                    owner.activity.seekBar.setProgress(0);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Unprepared, the player can't start: play is not offered.
                    owner.activity.playRecordButton.setVisibility(View.GONE);
                }
                return;
            case 1:
                owner.activity.playRecordButton.setVisibility(View.GONE);
                owner.activity.pauseButton.setVisibility(View.VISIBLE);
                owner.activity.mediaPlayer.start();
                return;
            default:
                owner.activity.playRecordButton.setVisibility(View.VISIBLE);
                owner.activity.pauseButton.setVisibility(View.GONE);
                // Pause keeps the position, so the next play resumes from there.
                owner.activity.mediaPlayer.pause();
        }
    }

}
