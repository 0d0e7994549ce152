/*
 * Lists recorded videos from the app's video directory and lets the user open them, long-press
 * them, or use the play button. onCreate applies the about.otf font to the whole view tree, reads
 * the directory, and keeps only files whose names match the app's recording pattern. Each kept
 * file is wrapped in an AudioItem and added to items. The adapter holds that same list, which is
 * filled before the adapter is set on the ListView.
 */
package mivaLix.rasoulallah.net;

import app.ui.ActionClickListener;
import app.ui.AppSettings;
import app.ui.AudioItem;
import app.ui.ListItemClickListener;
import app.ui.VideoListAdapter;
import app.ui.VideoLongClickListener;
import app.util.FileNameComparator;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class GalleryVideo extends AppCompatActivity {
    public ImageView playButton;
    public final ArrayList items = new ArrayList();
    public VideoListAdapter videoAdapter;



    /**
     * Reads a text resource through a context whose configuration copies the current one but swaps
     * in the given locale, so the string comes from that locale's resources whatever language the
     * app is showing.
     */
    public static String localizedString(Locale locale, int text, Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());

        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getText(text).toString();
    }
    public static void applyFont(Context context, View child) {
        // A Typeface is loaded from the asset on every call, each recursive one included. Loading
        // happens outside the try, so a missing asset throws to the caller.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "about.otf");

        try {
            if (child instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) child;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    applyFont(context, parent.getChildAt(i));
                }
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        } catch (Exception e) {
        }
    }
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.gallery_video);
        applyFont(getApplicationContext(), findViewById(R.id.linearRelative).getRootView());
        this.videoAdapter = new VideoListAdapter(this, this.items);

        playButton = findViewById(R.id.videotest);

        ListView listView = findViewById(R.id.image_uri_list);
        File[] listFiles = new File(AppSettings.videosDir).listFiles();

        // Sorting is skipped for a null or single-entry array. Otherwise the order comes from
        // FileNameComparator with argument 1.
        if (listFiles != null && listFiles.length > 1) {
            Arrays.sort(listFiles, new FileNameComparator(1));
        }
        try {
            // Walks from the end of the sorted array, so the list shows files in reverse of that
            // order. If the directory is absent, listFiles is null, reading its length throws, and
            // the catch leaves the list empty.
            for (int j = listFiles.length - 1; j >= 0; j--) {

                if (listFiles[j].getName().contains("mivaLix_")) {
                    String withoutPrefix = listFiles[j].getName().replace("mivaLix_", "");
                    String timestamp = withoutPrefix.replace(".mp4", "");
                    // Only names whose middle part is longer than 12 characters are kept:
                    // "mivaLix_1234567890123.mp4" leaves 13 and is listed, while "mivaLix_abc.mp4"
                    // leaves 3 and is skipped.
                    if (timestamp.length() > 12) {
                        String uri = listFiles[j].getAbsolutePath();
                        this.items.add(new AudioItem(listFiles[j].getName(), uri));
                    }
                }
            }
        } catch (Exception e) {
        }
        listView.setAdapter(this.videoAdapter);
        // Taps go to ListItemClickListener with mode 0. The play button gets ActionClickListener
        // with mode 1 and the saved language, which defaults to "ar".
        listView.setOnItemClickListener(new ListItemClickListener(0, this));
        String language = getSharedPreferences("mivaLix_settings", MODE_PRIVATE).getString("lang", "ar");
        this.playButton.setOnClickListener(new ActionClickListener(1, this, language));
        listView.setOnItemLongClickListener(new VideoLongClickListener(this, listView));

    }
}
