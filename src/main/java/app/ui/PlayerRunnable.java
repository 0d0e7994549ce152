package app.ui;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

import mivaLix.rasoulallah.net.R;

/**
 * Posted by PlayButtonListener. Mode 0 only swaps the clicked button's icon. Any other mode resets
 * all visible rows and then starts or stops playback for the owner's position.
 */
public final class PlayerRunnable implements Runnable {
    public final PlayButtonListener owner;
    public final int mode;

    public PlayerRunnable(PlayButtonListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                // Swap the clicked button's icon
                PlayButtonListener playButtonListener = this.owner;
                // Each getDrawable call yields a new Drawable, so the icons are compared by
                // constant state rather than by object identity.
                if (playButtonListener.button.getDrawable().getConstantState().equals(playButtonListener.adapter.getContext().getDrawable(R.drawable.pause).getConstantState())) {
                    playButtonListener.button.setImageDrawable(playButtonListener.adapter.getContext().getDrawable(R.drawable.play));
                    return;
                } else {
                    playButtonListener.button.setImageDrawable(playButtonListener.adapter.getContext().getDrawable(R.drawable.pause));
                    return;
                }
            }
            default: {
                break;
            }
        }
        // Reset every row, then toggle playback of the selected item
        final PlayButtonListener playButtonListener = this.owner;
        int n = 0;
        try {
            // The bound is the item count, but getChildAt returns null for indexes past the
            // visible children, so those are skipped.
            while (n < playButtonListener.adapter.items.size()) {
                View view = playButtonListener.list.getChildAt(n);
                if (view != null) {
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                    ((ImageButton) view.findViewById(R.id.play_selection_1)).setImageDrawable(playButtonListener.adapter.getContext().getDrawable(R.drawable.play));
                }
                ++n;
            }
            // The colour is in #AARRGGBB form. Alpha 0x1A is 26/255, about 10% opacity, so the row
            // gets a light tint.
            playButtonListener.row.setBackgroundColor(Color.parseColor("#1Af49401"));
            AppSettings.query = playButtonListener.nameView.getText().toString();
            // Matching is by path, so every item that shares the selected item's path keeps its
            // playing flag.
            for (AudioItem audioItem : (ArrayList<AudioItem>) playButtonListener.adapter.items) {
                if (audioItem.path.equals(((AudioItem) playButtonListener.adapter.items.get(playButtonListener.position)).path)) continue;
                audioItem.playing = false;
            }
            // The previous global player is released, and its button set back to play, before the
            // selected flag is read. A second tap on a playing item therefore only stops it.
            AudioListAdapter.stopPlayback(playButtonListener.adapter, playButtonListener.button);
            if (((AudioItem) playButtonListener.adapter.items.get(playButtonListener.position)).playing) {
                ((AudioItem) playButtonListener.adapter.items.get(playButtonListener.position)).playing = false;
            } else {
                playButtonListener.button.setImageDrawable(playButtonListener.adapter.getContext().getDrawable(R.drawable.pause));
                // A fresh player is made each time because the previous one has just been
                // released.
                AppSettings.player = new MediaPlayer();
                AppSettings.player.setOnCompletionListener(new PlaybackCompletionListener(1, this));
                AppSettings.player.setOnPreparedListener(new PlayerPreparedListener(1, this));
                Uri uri = Uri.parse(((AudioItem) playButtonListener.adapter.items.get(playButtonListener.position)).path);
                ((AudioItem) playButtonListener.adapter.items.get(playButtonListener.position)).playing = true;
                AppSettings.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                AppSettings.player.setDataSource(playButtonListener.adapter.activity.getApplicationContext(), uri);
                AppSettings.player.prepare();
            }
        }
        catch (Exception exception) {
            // Nothing plays: the row goes back to play.
            ((AudioItem) playButtonListener.adapter.items.get(playButtonListener.position)).playing = false;
            playButtonListener.button.setImageDrawable(playButtonListener.adapter.getContext().getDrawable(R.drawable.play));
            return;
        }
    }
}
