/*
 * Starts the two steps of a play tap on an audio row. onClick posts a mode 0 PlayerRunnable after
 * 1 ms to flip the button icon, and a mode 1 PlayerRunnable after 200 ms to reset all rows and
 * toggle playback. Both handlers use the clicking thread's looper, and notifyDataSetChanged runs
 * before either step.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public final class PlayButtonListener implements View.OnClickListener {
    public final AudioListAdapter adapter;
    public final ImageButton button;
    public final ViewGroup list;
    public final View row;
    public final TextView nameView;
    public final int position;
    public final TextView timeView;
    public final Typeface typeface;

    public PlayButtonListener(AudioListAdapter adapter, ImageButton button, ViewGroup list, View row, TextView nameView, int position, TextView timeView, Typeface typeface) {
        this.adapter = adapter;
        this.button = button;
        this.list = list;
        this.row = row;
        this.nameView = nameView;
        this.position = position;
        this.timeView = timeView;
        this.typeface = typeface;
    }

    @Override
    public void onClick(View view) {
        new Handler().postDelayed(new PlayerRunnable(this, 0), 1L);
        new Handler().postDelayed(new PlayerRunnable(this, 1), 200L);
        this.adapter.notifyDataSetChanged();
    }
}
