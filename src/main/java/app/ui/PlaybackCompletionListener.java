/*
 * Completion listener shared by three players, picked by mode. Mode 0 resets the activity's
 * recording player, loads audioUri again and swaps the pause button for the play button. Mode 1
 * stops a list item's playback, clears its playing flag and shows the play icon. Any other mode
 * closes the splash screen and opens MainActivity, and target must be a PlayerDialogClickListener,
 * a PlayerRunnable or a SplashActivity to match.
 */
package app.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;
import mivaLix.rasoulallah.net.SplashActivity;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final int mode;
    public final Object target;

    public PlaybackCompletionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (this.mode) {
            case 0: {
                // reset puts the player back in the idle state, which setDataSource requires.
                mp.reset();
                PlayerDialogClickListener listener = (PlayerDialogClickListener) target;
                // Setting pendingCount back to 0 makes the next onPrepared set the seek bar
                // maximum again.
                listener.activity.pendingCount = 0;
                listener.activity.seekBar.setProgress(0);
                try {
                    mp.setDataSource(listener.activity.getApplicationContext(), listener.activity.audioUri);
                    // prepare is synchronous and blocks this thread until the source is loaded.
                    mp.prepare();
                    listener.activity.pauseButton.setVisibility(View.GONE);
                    listener.activity.playRecordButton.setVisibility(View.VISIBLE);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Unprepared, the player can't pause or start again: neither is offered.
                    listener.activity.pauseButton.setVisibility(View.GONE);
                    return;
                }
            }
            case 1: {
                mp.stop();
                PlayerRunnable holder = (PlayerRunnable) target;
                ((AudioItem) holder.owner.adapter.items.get(holder.owner.position)).playing = false;
                holder.owner.button.setImageDrawable(
                        holder.owner.adapter.getContext().getDrawable(R.drawable.play));
                AudioListAdapter.stopPlayback(holder.owner.adapter, holder.owner.button);
                return;
            }
            default: {
                SplashActivity splash = (SplashActivity) target;
                // The isFinishing check stops a second MainActivity from opening when the splash
                // screen is already closing.
                if (!splash.isFinishing()) {
                    splash.finish();
                    splash.startActivity(new Intent(splash, MainActivity.class));
                    return;
                }
                return;
            }
        }
    }
}
