/*
 * Does the delayed work of a play tap posted by PlayButtonListener. Mode 0 only flips the clicked
 * button between play and pause. Any other mode clears every row's highlight and icon, marks the
 * chosen row, and starts or stops playback through the shared AppSettings.player.
 */
package app.ui;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

import mivaLix.rasoulallah.net.R;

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
                // Each getDrawable call yields a new Drawable, so the icons are compared by
                // constant state rather than by object identity.
                if (owner.button.getDrawable().getConstantState().equals(owner.adapter.getContext().getDrawable(R.drawable.pause).getConstantState())) {
                    owner.button.setImageDrawable(owner.adapter.getContext().getDrawable(R.drawable.play));
                    return;
                } else {
                    owner.button.setImageDrawable(owner.adapter.getContext().getDrawable(R.drawable.pause));
                    return;
                }
            }
            default: {
                break;
            }
        }
        // Reset every row, then toggle playback of the selected item
        int n = 0;
        try {
            while (n < owner.adapter.items.size()) {
                // getChildAt counts visible children, not adapter positions, so the loop runs over
                // items.size() and skips the nulls past the last visible row.
                View view = owner.list.getChildAt(n);
                if (view != null) {
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                    ((ImageButton) view.findViewById(R.id.play_selection_1)).setImageDrawable(owner.adapter.getContext().getDrawable(R.drawable.play));
                }
                ++n;
            }
            // In the #AARRGGBB form, the alpha byte 1A keeps the highlight translucent over the
            // row.
            owner.row.setBackgroundColor(Color.parseColor("#1Af49401"));
            AppSettings.query = owner.nameView.getText().toString();
            for (AudioItem audioItem : (ArrayList<AudioItem>) owner.adapter.items) {
                // Every other item with a different path loses its playing flag; items that share
                // the chosen path keep theirs.
                if (audioItem.path.equals(((AudioItem) owner.adapter.items.get(owner.position)).path)) continue;
                audioItem.playing = false;
            }
            // Any previous player is released before the check. Tapping the item that is playing
            // therefore only clears its flag and leaves nothing playing, while tapping another
            // item starts that item.
            AudioListAdapter.stopPlayback(owner.adapter, owner.button);
            if (((AudioItem) owner.adapter.items.get(owner.position)).playing) {
                ((AudioItem) owner.adapter.items.get(owner.position)).playing = false;
            } else {
                owner.button.setImageDrawable(owner.adapter.getContext().getDrawable(R.drawable.pause));
                AppSettings.player = new MediaPlayer();
                AppSettings.player.setOnCompletionListener(new PlaybackCompletionListener(1, this));
                AppSettings.player.setOnPreparedListener(new PlayerPreparedListener(1, this));
                Uri uri = Uri.parse(((AudioItem) owner.adapter.items.get(owner.position)).path);
                ((AudioItem) owner.adapter.items.get(owner.position)).playing = true;
                // playing was set true just above, before setDataSource and prepare, so a failure
                // in either is undone by the catch below.
                AppSettings.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                AppSettings.player.setDataSource(owner.adapter.activity.getApplicationContext(), uri);
                // prepare runs synchronously on this thread, after the completion and prepared
                // listeners are attached.
                AppSettings.player.prepare();
            }
        }
        catch (Exception exception) {
            // Nothing plays: the row goes back to play.
            ((AudioItem) owner.adapter.items.get(owner.position)).playing = false;
            owner.button.setImageDrawable(owner.adapter.getContext().getDrawable(R.drawable.play));
            return;
        }
    }
}
