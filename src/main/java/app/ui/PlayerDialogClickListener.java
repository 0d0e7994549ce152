/*
 * Opens one of two full-screen dialogs from a button click. Mode 0 shows a search prompt whose
 * cancel button gets a DialogClickListener. Any other mode opens the audio player, which needs
 * activity.audioUri. The player dialog publishes its buttons and time label on the activity for
 * PlaybackControlListener, loads the audio synchronously into a new MediaPlayer, and fills the
 * track list shown through AudioListAdapter.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Locale;

import mivaLix.rasoulallah.net.MainActivity;
import mivaLix.rasoulallah.net.R;

public final class PlayerDialogClickListener implements View.OnClickListener {
    /**
     * 0 opens the search prompt; any other value opens the audio player.
     */
    public final int mode;

    public final MainActivity activity;
    /**
     * Applied to the player's current-time label; the other texts use activity.fontMedium.
     */
    public final Typeface typeface;

    public PlayerDialogClickListener(MainActivity activity, Typeface typeface, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.typeface = typeface;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.prompt_getsecurity);
                // The dialog fills the window, and the transparent background lets the layout's own
                // background show.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                EditText searchInput = (EditText) dialog.findViewById(R.id.dsInp);
                searchInput.setTypeface(activity.fontMedium);
                ((ImageButton) dialog.findViewById(R.id.ds_cancel)).setOnClickListener(new DialogClickListener(this, dialog, searchInput, 2));
                dialog.show();
                return;
            default:
                // Without an audio Uri, only a fixed toast appears and no dialog is built.
                if (activity.audioUri == null) {
                    Toast.makeText(activity.getApplicationContext(), "من فضلك قم بإضافة الملف الصوتي أولا", Toast.LENGTH_LONG).show();
                    return;
                }
                final Dialog playerDialog = new Dialog(activity);
                playerDialog.setContentView(R.layout.audio_player);
                TextView songNameView = (TextView) playerDialog.findViewById(R.id.current_song_name);
                songNameView.setTypeface(activity.fontMedium);
                playerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                playerDialog.getWindow().setGravity(Gravity.CENTER);
                playerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The back key does not close the player, so closing is left to the exit button's
                // listener.
                playerDialog.setCancelable(false);
                playerDialog.show();
                final ImageButton exitButton = (ImageButton) playerDialog.findViewById(R.id.exit_dialog);
                // These activity fields are overwritten on each open, so the playback listeners
                // and tickers reach the buttons and label of the newest dialog.
                activity.stopRecordButton = (ImageButton) playerDialog.findViewById(R.id.btnStop);
                activity.playRecordButton = (ImageButton) playerDialog.findViewById(R.id.btnPlay);
                activity.pauseButton = (ImageButton) playerDialog.findViewById(R.id.btnPause);
                activity.infoView = (TextView) playerDialog.findViewById(R.id.currentTime);
                activity.infoView.setTypeface(this.typeface);
                // Exit is wired to ActionClickListener mode 2 with this listener and the dialog.
                // Stop, play and pause get PlaybackControlListener modes 0, 1 and 2.
                exitButton.setOnClickListener(new ActionClickListener(2, this, playerDialog));
                activity.stopRecordButton.setOnClickListener(new PlaybackControlListener(this, 0));
                activity.playRecordButton.setOnClickListener(new PlaybackControlListener(this, 1));
                activity.pauseButton.setOnClickListener(new PlaybackControlListener(this, 2));
                // A new player replaces the activity's reference on every open.
                activity.mediaPlayer = new MediaPlayer();
                activity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    activity.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(0, this));
                    activity.mediaPlayer.setOnPreparedListener(new PreparedListener(this, playerDialog));
                    activity.mediaPlayer.setDataSource(activity.getApplicationContext(), activity.audioUri);
                    // prepare() is synchronous, and getDuration below relies on it having
                    // finished. An IOException here closes the dialog and says so.
                    activity.mediaPlayer.prepare();
                    // After a successful prepare, Play is shown and Pause hidden, which is the
                    // not-yet-playing state that PlaybackControlListener toggles from.
                    activity.playRecordButton.setVisibility(View.VISIBLE);
                    activity.pauseButton.setVisibility(View.GONE);
                    // Items are added only when the list is empty, so reopening keeps the existing
                    // list. The second item's length is in whole seconds: 185400 ms gives 185.
                    if (activity.trackItems.size() == 0) {
                        activity.trackItems.add(new TrackItem(MainActivity.localizedText(new Locale(activity.languageCode), R.string.audio_load_failed, this.activity.getApplicationContext()), 0.0f));
                        activity.trackItems.add(new TrackItem(MainActivity.localizedText(new Locale(activity.languageCode), R.string.audio_load_wait, this.activity.getApplicationContext()), activity.mediaPlayer.getDuration() / 1000));
                    }
                    ((ListView) playerDialog.findViewById(R.id.audioList)).setAdapter(new AudioListAdapter(activity, activity.trackItems, activity.mediaPlayer));
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.mediaPlayer.release();
                    playerDialog.dismiss();
                    Toast.makeText(activity.getApplicationContext(), MainActivity.localizedText(new Locale(activity.languageCode), R.string.audio_unreadable, activity.getApplicationContext()), Toast.LENGTH_LONG).show();
                    return;
                }
        }
    }
}
