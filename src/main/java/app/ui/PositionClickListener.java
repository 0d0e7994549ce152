/*
 * Records the MediaPlayer's current position as a TrackItem's time and shows it highlighted in the
 * row. It only works with a mode 0 AudioListAdapter, whose player field holds the MediaPlayer.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import mivaLix.rasoulallah.net.R;

public final class PositionClickListener implements View.OnClickListener {
    public final AudioListAdapter adapter;
    public final TextView timeView;
    public final int position;

    public PositionClickListener(AudioListAdapter adapter, TextView timeView, int position) {
        this.adapter = adapter;
        this.timeView = timeView;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Store the player's current position (in seconds) on the item
        float positionMs = Float.parseFloat("" + ((MediaPlayer) adapter.player).getCurrentPosition());
        ((TrackItem) adapter.items.get(position)).duration = positionMs / 1000.0f;
        timeView.setTextColor(adapter.activity.getResources().getColor(R.color.yellow));
        timeView.setText(AppSettings.formatTime(((TrackItem) adapter.items.get(position)).duration));
    }
}
