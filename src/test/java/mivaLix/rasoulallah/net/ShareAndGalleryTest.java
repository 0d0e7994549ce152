/*
 * Checks what happens after a video is made: PreviewActivity keeps a copy through the media store,
 * shares the whole file or its parts, and counts shares; GalleryVideo lists, opens, deletes and
 * shares; About shows coloured text, links and localized share text. MediaProvider is registered
 * under the "media" authority and keeps the last insert, an insert count and the pending flag in
 * static fields that setUp clears, because the provider instance is built by Robolectric and the
 * tests read the fields directly. copy() turns the kept entry's relative path and name into the
 * file that the app's writes land in.
 */
package mivaLix.rasoulallah.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import app.ui.AppSettings;
import app.ui.AudioItem;

/** After generating: preview and share, the gallery, and About. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndGalleryTest {
    /** Robolectric has no media provider: this one keeps what the app writes (the host's part). */
    public static class MediaProvider extends ContentProvider {
        static ContentValues inserted;
        static int inserts;
        static boolean published;

        /** Where the inserted entry's bytes go: its relative path and name under the public folders' root. */
        static File copy() {
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile();
            // Reads the last insert, so it is valid only after the app has inserted an entry.
            return new File(root, inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/" + inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Keeps a copy of the values and counts the call, then answers with the table uri plus /1.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { inserted = new ContentValues(values); inserts++; return Uri.withAppendedPath(uri, "1"); }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The folders are made before opening, so the write-only, create-mode descriptor gives
            // the app a new file at copy().
            copy().getParentFile().mkdirs();
            return ParcelFileDescriptor.open(copy(), ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE);
        }
        /**
         * Marks the entry as published when the update sets IS_PENDING to 0.
         */
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { published = values.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0; return 1; }
        /** Finds the kept entry by its name. */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor found = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            // A row with id 1 comes back only when the first selection argument equals the kept
            // display name; otherwise the cursor is empty, which makes the app insert.
            if (inserted != null && a != null && a[0].equals(inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))) {
                found.addRow(new Object[]{1});
            }
            return found;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    Locale initialLocale;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        initialLocale = Locale.getDefault();
        // Registers the provider under "media" before any activity runs; the statics outlive a
        // test, so they are cleared here.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        MediaProvider.inserted = null;
        MediaProvider.inserts = 0;
    }

    /** The main screen sets the default locale to the app's language; other tests start without it. */
    @After
    public void tearDown() {
        Locale.setDefault(initialLocale);
    }

    File video(String name, int seconds) throws Exception {
        // A keyframe every 5 frames at 5 fps gives one per second, and -shortest ends the file
        // with the shorter of picture and sine.
        File file = TestSupport.make(new File(AppSettings.videosDir, name), "-f", "lavfi", "-i", "color=c=blue:s=180x320:r=5:d=" + seconds,
                "-f", "lavfi", "-i", "sine=d=" + seconds, "-pix_fmt", "yuv420p", "-g", "5", "-shortest");
        TestSupport.registerMedia(file.getAbsolutePath());
        return file;
    }

    PreviewActivity preview(File file) {
        return Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("filepath", file.getAbsolutePath())).setup().get();
    }

    Intent shared(PreviewActivity activity) {
        // Shares go through a chooser, so its action is checked and the inner intent is returned.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void previewKeepsSharesAndSplitsLongVideos() throws Exception {
        // MainActivity is built first, which sets the default locale, and its launches are dropped
        // so that shared() reads only the preview's.
        shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).clearNextStartedActivities();
        File file = video("mivaLix_1700000000000.mp4", 40);
        PreviewActivity activity = preview(file);
        assertTrue(activity.videoView.isPlaying());
        assertTrue(MediaProvider.inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).startsWith(Environment.DIRECTORY_MOVIES + "/"));
        // The kept copy must be byte for byte the same as the made file.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(MediaProvider.copy().toPath()));
        assertTrue(MediaProvider.published);
        // Opened again, as from the gallery: kept once.
        preview(file);
        // The second open finds the entry by name through query, so no second insert happens.
        assertEquals(1, MediaProvider.inserts);

        activity.findViewById(R.id.but2).performClick();
        Intent whole = shared(activity);
        assertEquals(Intent.ACTION_SEND, whole.getAction());
        Uri stream = whole.getParcelableExtra(Intent.EXTRA_STREAM);
        // The single file is shared through the app's FileProvider authority rather than as a raw
        // path.
        assertEquals("mivaLix.rasoulallah.net.fileprovider", stream.getAuthority());

        activity.findViewById(R.id.but3).performClick();
        // The 40 s video is split off the main thread, so the looper is idled until the chooser is
        // launched.
        TestSupport.idleUntil("the parts", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent parts = shared(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, parts.getAction());
        ArrayList<Uri> uris = parts.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(new File(AppSettings.videosDir + "a_001.mp4").exists());
        assertEquals(PreviewActivity.localizedString(new Locale("ar"), R.string.share_long_video, activity), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        activity.findViewById(R.id.but3).performClick();
        // A second press shares the same part uris, and the long video toast is shown again.
        assertEquals(uris, shared(activity).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertNotNull(ShadowToast.getLatestToast());
        // One whole share and two part shares make 3, and the short video's share below brings the
        // main screen's count to 4.
        assertEquals(3, activity.getSharedPreferences("mivaLix_settings", 0).getInt("share_v_n", 0));

        PreviewActivity shortOne = preview(video("mivaLix_1700000001000.mp4", 3));
        shortOne.findViewById(R.id.but3).performClick();
        // A 3 second video is not split and goes out as a single ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, shared(shortOne).getAction());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("4", main.shareCountView.getText().toString());
    }

    @Test
    public void galleryListsOpensDeletesAndShares() throws Exception {
        File older = video("mivaLix_1700000000000.mp4", 1);
        File newer = video("mivaLix_1800000000000.mp4", 1);
        // An a_ part file sits next to the two videos but is not listed, so the count stays 2.
        new File(AppSettings.videosDir, "a_000.mp4").createNewFile();
        preview(newer);
        File kept = MediaProvider.copy();
        assertTrue(kept.exists());

        GalleryVideo gallery = Robolectric.buildActivity(GalleryVideo.class).setup().get();
        ListView list = gallery.findViewById(R.id.image_uri_list);
        assertEquals(2, list.getAdapter().getCount());
        // The list shows the newer name first, so position 1 is the older video.
        assertEquals(newer.getName(), ((AudioItem) list.getAdapter().getItem(0)).title);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.text_view)).getText().toString().contains("2027"));

        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), open.getStringExtra("filepath"));

        // A long press and the positive button delete both the video and its kept copy in the
        // media folder.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertFalse(kept.exists());
        assertEquals(1, list.getAdapter().getCount());

        gallery.findViewById(R.id.videotest).performClick();
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                GalleryVideo.localizedString(new Locale("ar"), R.string.services_backup_content_intent, gallery)));
    }

    @Test
    public void aboutShowsItsTextLinksAndShares() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        Spanned title = (Spanned) about.titleText.getText();
        // The title text must carry exactly three coloured spans.
        assertEquals(3, title.getSpans(0, title.length(), ForegroundColorSpan.class).length);
        String[] pages = {"http://publisher.example/", "http://publisher.example/", "http://partner.example"};
        int[] links = {R.id.fbImage, R.id.ScheduleNotice, R.id.mail};
        for (int i = 0; i < 3; i++) {
            // Each of the three link views must open its own page with ACTION_VIEW.
            about.findViewById(links[i]).performClick();
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
        about.findViewById(R.id.share).performClick();
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(MainActivity.localizedText(new Locale("ar"), 2131689503, about)));

        // With lang saved as en, a newly built About shares the English text, while the first one
        // used the Arabic text.
        about.getSharedPreferences("mivaLix_settings", 0).edit().putString("lang", "en").commit();
        About english = Robolectric.buildActivity(About.class).setup().get();
        english.findViewById(R.id.share).performClick();
        share = shadowOf(english).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("share them with the people you love"));
    }
}
