/*
 * Backs a list in one of two modes fixed by the constructor. Mode 1 shows AudioItem rows whose
 * play button hands the row to PlayButtonListener, and it collects those buttons in player. Mode 0
 * shows TrackItem rows whose clock button, through PositionClickListener, stores the position of
 * the MediaPlayer kept in player. Every position reports its own view type, so a recycled row only
 * returns to the position it was built for.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import mivaLix.rasoulallah.net.R;

public final class AudioListAdapter extends ArrayAdapter {
    public final Activity activity;
    public final int layoutId;
    public final ArrayList items;
    // Mode 1 keeps the row buttons here, mode 0 the MediaPlayer
    public final Object player;
    public final int mode;

    public AudioListAdapter(Activity activity, ArrayList items) {
        super(activity, R.layout.row_audio_item, items);
        this.mode = 1;
        this.layoutId = R.layout.row_audio_item;
        this.activity = activity;
        this.items = items;
        player = new ArrayList();
    }

    public AudioListAdapter(Activity activity, ArrayList items, MediaPlayer mediaPlayer) {
        super(activity, R.layout.row_track_mark, items);
        mode = 0;
        this.layoutId = R.layout.row_track_mark;
        this.activity = activity;
        this.items = items;
        this.player = mediaPlayer;
    }

    /**
     * Does nothing while AppSettings.player is null. Otherwise it resets the given button to the
     * play icon and releases the shared player, printing any exception. The field still points at
     * the released player until PlayerRunnable assigns a new one.
     */
    public static void stopPlayback(AudioListAdapter adapter, ImageButton button) {
        if (AppSettings.player != null) {
            try {
                button.setImageDrawable(adapter.getContext().getDrawable(R.drawable.play));
                AppSettings.player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getItemViewType(int n) {
        // Returning the position as the type pairs with getViewTypeCount returning the item count;
        // for example, five items give types 0 to 4.
        return n;
    }

    public int getViewTypeCount() {
        switch (mode) {
            case 0:
                // A list view rejects a type count below one, so an empty list still reports 1.
                return (getCount() > 0) ? getCount() : 1;
            default:
                return (getCount() > 0) ? getCount() : 1;
        }

    }

    public View getView(int n, View view, ViewGroup viewGroup) {
        switch (mode) {
            case 0:
                // Mode 0 ignores the recycled view and inflates a fresh row on every call, loading
                // both fonts from assets each time.
                view = this.activity.getLayoutInflater().inflate(this.layoutId, null, true);
                final Typeface hafs = Typeface.createFromAsset(this.activity.getAssets(), "hafs.otf");
                final Typeface number = Typeface.createFromAsset(this.activity.getAssets(), "number.otf");
                final TextView title = (TextView) view.findViewById(R.id.text_view_selection_1);
                final TextView time = (TextView) view.findViewById(R.id.text_view_1);
                title.setText(((TrackItem) items.get(n)).title);
                time.setText(AppSettings.formatTime(((TrackItem) items.get(n)).duration));
                time.setTypeface(number);
                title.setTypeface(hafs);
                ((ImageButton) view.findViewById(R.id.clock)).setOnClickListener(new PositionClickListener(this, time, n));
                return view;
            case 1:
                // Mode 1 returns a recycled row unchanged; because types are per position, that
                // row already shows this item.
                if (view != null) return view;
                int gravity = Gravity.RIGHT;
                view = this.activity.getLayoutInflater().inflate(this.layoutId, null, true);
                view.setBackgroundColor(Color.parseColor("#ffffff"));
                Typeface titleFont = Typeface.createFromAsset(activity.getAssets(), "gsl.otf");
                Typeface.createFromAsset(activity.getAssets(), "number.otf");
                TextView titleView = (TextView) view.findViewById(R.id.text_view_selection_1);
                TextView timeView = (TextView) view.findViewById(R.id.text_view_time_selection);

                // Right-aligned for Arabic, centered otherwise
                if (!AppSettings.reciters[AppSettings.languageIndex].equals("عربي")) {
                    gravity = Gravity.CENTER;
                }

                titleView.setGravity(gravity);
                titleView.setText(((AudioItem) items.get(n)).title);
                // This test compares the reciters entry at languageIndex with the string in
                // languageLabels[0]. A match keeps the gsl title font; any other value switches to
                // nMedium at 14 sp.
                if (!AppSettings.reciters[AppSettings.languageIndex].equals("عربي")) {
                    titleFont = Typeface.createFromAsset(activity.getAssets(), "nMedium.ttf");
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                }
                Typeface timeFont = Typeface.createFromAsset(activity.getAssets(), "nMedium.ttf");

                timeView.setTypeface(timeFont);
                titleView.setTypeface(titleFont);

                ImageButton button = (ImageButton) view.findViewById(R.id.play_selection_1);
                final ArrayList buttons = (ArrayList) this.player;
                // Buttons are appended in the order rows are first inflated, so the list holds at
                // most one per item, though not always in position order.
                if (buttons.size() < items.size()) {
                    buttons.add(button);
                }

                view.setOnClickListener(new DispatchClickListener(0, button));
                button.setOnClickListener(new PlayButtonListener(this, button, viewGroup, view, titleView, n, timeView, timeFont));
        }
        return view;
    }
}
