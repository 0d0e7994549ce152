package app.ui;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.widget.SeekBar;

import mivaLix.rasoulallah.net.R;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {

    public final Dialog dialog;
    public final PlayerDialogClickListener playerState;

    public PreparedListener(PlayerDialogClickListener state, Dialog dialog) {
        this.playerState = state;
        this.dialog = dialog;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Each prepare looks the seek bar up in the dialog again and attaches a fresh listener.
        playerState.activity.seekBar = (SeekBar) this.dialog.findViewById(R.id.seekBar);
        playerState.activity.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        int total = playerState.activity.mediaPlayer.getDuration();
        int current = playerState.activity.mediaPlayer.getCurrentPosition();
        // The maximum is only set the first time the player gets prepared
        if (playerState.activity.pendingCount == 0) {
            playerState.activity.seekBar.setMax(total);
            // Later prepares keep this maximum. Completion, stop and exit set the state back to 0.
            playerState.activity.pendingCount = 1;
        }
        playerState.activity.seekBar.setProgress(current);
        // The periodic updater starts after 100 ms.
        playerState.activity.mainHandler.postDelayed(playerState.activity.playbackTicker, 100);
    }
}
