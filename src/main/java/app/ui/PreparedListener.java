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
        PlayerDialogClickListener state = this.playerState;
        // Each prepare looks the seek bar up in the dialog again and attaches a fresh listener.
        state.activity.seekBar = (SeekBar) this.dialog.findViewById(R.id.seekBar);
        state.activity.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        int total = state.activity.mediaPlayer.getDuration();
        int current = state.activity.mediaPlayer.getCurrentPosition();
        // The maximum is only set the first time the player gets prepared
        if (state.activity.pendingCount == 0) {
            state.activity.seekBar.setMax(total);
            // Later prepares keep this maximum. Completion, stop and exit set the state back to 0.
            state.activity.pendingCount = 1;
        }
        state.activity.seekBar.setProgress(current);
        // The periodic updater starts after 100 ms.
        state.activity.mainHandler.postDelayed(state.activity.playbackTicker, 100);
    }
}
