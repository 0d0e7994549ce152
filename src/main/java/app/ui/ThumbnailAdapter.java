/*
 * Builds list cells of ThumbnailItem images loaded with Glide, making a new CardView on every
 * call. An item with a non-empty url that is not downloaded is drawn at 60% opacity with an
 * overlay image on top. Each item loads its thumbnail object when set, otherwise its url. getItem
 * returns null and getItemId returns 0, so items are reached through the items list by position.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import mivaLix.rasoulallah.net.R;

public final class ThumbnailAdapter extends ArrayAdapter {
    public final Context context;
    public final ArrayList items;

    public ThumbnailAdapter(Context context, ArrayList list) {
        super(context, 0, list);
        this.context = context;
        items = list;
    }

    @Override
    public final int getCount() {
        // Counts the same list passed to the superclass, so additions or removals through either
        // are seen here.
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call builds fresh views, and Glide loads into the new
        // ImageView.
        CardView card = new CardView(context, null);
        ImageView thumbnailView = new ImageView(context);
        // The thumbnail is a fixed 200 by 190 pixel box. The overlay keeps the 190 height and
        // takes the full width.
        thumbnailView.setLayoutParams(new AbsListView.LayoutParams(200, 190));
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageView overlayView = new ImageView(context);
        overlayView.setImageDrawable(context.getResources().getDrawable(R.drawable.line9));
        overlayView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 190));
        // A 65-pixel padding on every side shrinks the overlay drawable inside its 190-pixel-high
        // box.
        overlayView.setPadding(65, 65, 65, 65);
        // The card sizes to its children.
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.setRadius(15.0F);
        RequestBuilder<Drawable> target;
        if (!((ThumbnailItem) this.items.get(position)).url.equals("")) {
            if (!((ThumbnailItem) this.items.get(position)).downloaded) {
                thumbnailView.setAlpha(0.6F);
            }

            RequestManager manager = Glide.with(context);
            // A thumbnail object, when set, is loaded instead of the url; Glide accepts either as
            // the model.
            Object model = ((ThumbnailItem) this.items.get(position)).thumbnail != null
                    ? ((ThumbnailItem) this.items.get(position)).thumbnail
                    : ((ThumbnailItem) this.items.get(position)).url;
            RequestBuilder<Drawable> request = manager.load(model);
            target = request.transition(new DrawableTransitionOptions());
        } else {
            RequestManager manager = Glide.with(context);
            Object model = ((ThumbnailItem) this.items.get(position)).thumbnail != null
                    ? ((ThumbnailItem) this.items.get(position)).thumbnail
                    : ((ThumbnailItem) this.items.get(position)).url;
            RequestBuilder<Drawable> request = manager.load(model);
            // A time-based signature keeps an empty-url item from being served from cache
            target = request.transition(new DrawableTransitionOptions()).signature(new ObjectKey(System.currentTimeMillis()));
        }

        // The image view is added to the card before the overlay, so the overlay draws on top.
        target.into(thumbnailView);
        card.addView(thumbnailView);
        // Same test that dimmed the image: non-empty url and not downloaded.
        if (!((ThumbnailItem) this.items.get(position)).url.equals("") && !((ThumbnailItem) this.items.get(position)).downloaded) {
            card.addView(overlayView);
        }

        return card;
    }
}
