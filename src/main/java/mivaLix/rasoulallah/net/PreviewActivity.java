/*
 * Plays a recorded video given by file path, registers it with the device's media collection, and
 * offers two share buttons. onCreate reads the path from the launching intent's "filepath" extra,
 * measures the duration, and starts playback with a media controller. It then saves or registers
 * the file depending on the API level, and wires both buttons to ShareClickListener with modes 0
 * and 1. shareVideo bumps a stored share counter and opens a system chooser for the file through a
 * FileProvider URI. onResume restarts playback whenever the activity returns to the front.
 */
package mivaLix.rasoulallah.net;

import app.ui.ShareClickListener;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import androidx.core.content.FileProvider;

public class PreviewActivity extends AppCompatActivity {
    /**
     * Length in milliseconds, parsed in onCreate from the retriever's metadata text.
     */
    public Double duration;
    public MediaController mediaController;
    public ProgressDialog progressDialog;
    public int shareCount = 0;
    public String videoPath;
    public VideoView videoView;
    public ArrayList videoList;

    /**
     * Copies the file into the shared Movies/KolonaDowa collection, once: a video kept there under
     * its name already is not copied again. RELATIVE_PATH and IS_PENDING need API 29, which is why
     * onCreate calls this only from Q on.
     */
    public static void saveVideoToMediaStore(Context ctx, File videoFile) {
        try {
            String videoFileName = videoFile.getName();
            // VOLUME_EXTERNAL_PRIMARY also needs API 29, so the collection lookup depends on the
            // same Q guard as the columns below.
            Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            // The match is on display name only, so any video already stored under the same file
            // name makes this return without copying. A null cursor falls through to the insert.
            try (Cursor kept = ctx.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{videoFileName}, null)) {
                if (kept != null && kept.getCount() > 0) {
                    return;
                }
            }
            // Create a ContentValues object to set the metadata for the video file
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/KolonaDowa");
            values.put(MediaStore.MediaColumns.TITLE, videoFileName);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, videoFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, hence the division on the
            // first only: 5000 ms gives 5 and 5000.
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            // IS_PENDING 1 keeps the new entry hidden from other apps while its bytes are written.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            // Insert the video file into the MediaStore database
            Uri uri = ctx.getContentResolver().insert(collection, values);

            // Get the file descriptor of the output stream for the URI, and open the input stream
            // for the video file; all three are closed even when the copy fails.
            try (ParcelFileDescriptor pfd = ctx.getContentResolver().openFileDescriptor(uri, "w");
                 FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
                 FileInputStream in = new FileInputStream(videoFile)) {
                // Copies in 8 KB chunks until read returns -1 at end of stream. A zero-length read
                // also ends the loop.
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            // Clear the ContentValues object and update the video file's metadata
            values.clear();
            // The entry is published by clearing IS_PENDING only after a complete copy. If any
            // earlier step throws, the catch skips this and the entry stays pending.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            ctx.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String localizedString(Locale locale, int text, Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());

        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getText(text).toString();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);

        // Keeps the display on while this activity is shown, so a screen timeout does not cut into
        // playback.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoView = findViewById(R.id.videoView1);
        // Without a "filepath" extra, videoPath is null and the Uri.parse below throws, ending
        // onCreate.
        videoPath = getIntent().getStringExtra("filepath");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this.getApplicationContext(), Uri.parse(videoPath));
        // The duration arrives as text in milliseconds, so "12500" becomes 12500.0. A file without
        // that key yields null, and parseDouble throws.
        duration = Double.parseDouble(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        // The try is needed because release declares IOException. Such a failure is rethrown
        // unchecked and aborts onCreate.
        try {
            retriever.release();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(videoPath));

        videoView.start();

        ImageButton shareButton = (ImageButton) findViewById(R.id.but2);
        ImageButton shareInPartsButton = (ImageButton) findViewById(R.id.but3);
        File videoFile = new File(videoPath);
        try {
            // From Q on, the file is copied into the shared video collection. Older versions
            // insert a row that points at the file's own path through DATA, with the duration read
            // a second time from the file. A failure in either branch is ignored, so playback and
            // sharing still go ahead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveVideoToMediaStore(getApplicationContext(), videoFile);
            } else {
                ContentValues valuesvideos = new ContentValues();
                valuesvideos.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                MediaMetadataRetriever durationRetriever = new MediaMetadataRetriever();
                durationRetriever.setDataSource(this.getApplicationContext(), Uri.fromFile(videoFile));
                long dur = Long.parseLong(durationRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                durationRetriever.release();
                valuesvideos.put(MediaStore.Video.Media.DURATION, dur);
                valuesvideos.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, valuesvideos);
            }
        } catch (Exception ignored) {
        }
        // One Animation object drives both buttons. shareButton only has it attached, while
        // shareInPartsButton starts it.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.imageview_zooming);
        shareButton.setAnimation(shake);
        shareInPartsButton.startAnimation(shake);
        // The two buttons differ only in the mode given to ShareClickListener: 0 for
        // shareInPartsButton and 1 for shareButton.
        shareInPartsButton.setOnClickListener(new ShareClickListener(this, videoPath, 0));

        shareButton.setOnClickListener(new ShareClickListener(this, videoPath, 1));


    }

    public final void shareVideo(String path) {
        // share_v_n counts shares across launches. It is read, incremented and committed before
        // the URI is built, so it grows even if getUriForFile throws.
        int count = getSharedPreferences("mivaLix_settings", MODE_PRIVATE).getInt("share_v_n", 0);
        SharedPreferences.Editor edit = getSharedPreferences("mivaLix_settings", MODE_PRIVATE).edit();
        edit.putInt("share_v_n", count + 1);
        edit.commit();
        // getUriForFile needs this authority to match a declared provider whose paths cover the
        // file. Otherwise it throws IllegalArgumentException and no chooser appears.
        Uri uriForFile = FileProvider.getUriForFile(this, "mivaLix.rasoulallah.net.fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        // The same caption goes into subject, title and text, so a receiving app that reads any
        // one of them shows it.
        intent.putExtra(Intent.EXTRA_SUBJECT, "#تطبيق_كلنا_دعاة\nhttps://play.google.com/store/apps/details?id=mivaLix.rasoulallah.net");
        intent.putExtra(Intent.EXTRA_TITLE, "#تطبيق_كلنا_دعاة\nhttps://play.google.com/store/apps/details?id=mivaLix.rasoulallah.net");
        intent.putExtra(Intent.EXTRA_TEXT, "#تطبيق_كلنا_دعاة\nhttps://play.google.com/store/apps/details?id=mivaLix.rasoulallah.net");
        intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // Lets the receiving app read the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "كلنا دعاة"));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts playback each time the activity comes back to the front. On first launch this
        // follows the start already issued in onCreate.
        videoView.start();
    }
}
