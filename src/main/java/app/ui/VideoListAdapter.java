package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;

import mivaLix.rasoulallah.net.R;

/**
 * Each row shows a date decoded from the item title and a thumbnail loaded from the item path.
 */
public final class VideoListAdapter extends ArrayAdapter {
    public final Activity activity;
    public final int itemLayout = R.layout.row_gallery;
    public final ArrayList items;
    /** The type count that the list took when this adapter was set. */
    public int typeCount = 1;

    public VideoListAdapter(Activity activity, ArrayList items) {
        super(activity, R.layout.row_gallery, items);
        this.activity = activity;
        this.items = items;
    }

    /**
     * Every position has its own view type, so a recycled row only ever comes from the same
     * position. The list reads the type count once, so rows added past it are not recycled.
     */
    public int getItemViewType(int n) {
        return n < this.typeCount ? n : IGNORE_ITEM_VIEW_TYPE;
    }

    public View getView(int index, View row, ViewGroup viewGroup) {
        // A recycled row was already bound for this same position.
        if (row != null) return row;
        row = activity.getLayoutInflater().inflate(this.itemLayout, null, true);
        row.setBackgroundColor(Color.parseColor("#ffffff"));
        Typeface.createFromAsset(this.activity.getAssets(), "gsl.otf");
        TextView textView = (TextView)row.findViewById(R.id.text_view);
        ImageView imageView = (ImageView)row.findViewById(R.id.youtube_thumbnail);
        // The title holds a millisecond timestamp between the prefix and the extension
        String timestamp = ((AudioItem)items.get(index)).title.replace("mivaLix_", "");
        timestamp = timestamp.replace(".mp4", "");
        // The format uses the default locale, and Calendar uses the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // The remainder must be digits only, e.g. 1700000000000 from a title ending in
        // 1700000000000.mp4. Otherwise Long.parseLong throws.
        calendar.setTimeInMillis(Long.parseLong(timestamp));
        textView.setText(dateFormat.format(calendar.getTime()));
        // The thumbnail is fixed at 352 by 240 pixels and cropped to fill the box.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(352, 240));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestManager requestManager = Glide.with(activity);
        String path = ((AudioItem)items.get(index)).path;
        RequestBuilder<Drawable> requestBuilder = requestManager.load(path);
        requestBuilder.transition(new DrawableTransitionOptions()).signature(new ObjectKey(System.currentTimeMillis())).into(imageView);
        return row;
    }

    /**
     * ListView requires at least one view type, so an empty list reports 1.
     */
    public int getViewTypeCount() {
        this.typeCount = this.getCount() <= 0 ? 1 : this.getCount();
        return this.typeCount;
    }
}
