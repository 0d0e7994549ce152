/*
 * Turns a chosen audio clip and a chosen background clip into an mp4 with ffmpeg.
 * prepareGeneration picks the mode from which panels are visible and whether trackItems holds
 * marks. Marked audio goes through a name dialog. Otherwise the query's text is drawn into
 * name.png and its audio URL goes to AudioDownloadTask, while an empty URL list makes
 * startProcessing call exportVideo directly. exportVideo has writeConcatFiles write repeat.txt and
 * audio.txt under AppSettings.filesDir, then hands one space-joined command to runFfmpeg, which
 * lays name.png over the repeated background. Picked backgrounds are checked for aspect and
 * converted by processImageFile or processVideoFile into numbered custom clips, and
 * AppSettings.currentFile names the clip that playVideo shows and that repeat.txt repeats.
 */
package mivaLix.rasoulallah.net;

import callbacks.CommandCallback;

import app.ui.AppSettings;
import app.ui.AudioDownloadTask;
import app.ui.DialogDismissListener;
import app.ui.ImageImportClickListener;
import app.ui.LoadTask;
import app.ui.MenuClickListener;
import app.ui.NameInputConfirmListener;
import app.ui.PlaybackTicker;
import app.ui.PlayerDialogClickListener;
import app.ui.PlayerPreparedListener;
import app.ui.ProcessCallbackHandler;
import app.ui.RecordClickListener;
import app.ui.ShadowPaint;
import app.ui.TrackItem;
import app.ui.VideoImportClickListener;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import ffmpeg.CommandExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * Fields are public and mutable, and the listener and task classes are built with this activity
 * passed in. Several methods decide what to do from fields such as trackItems and platform, and
 * from whether audioPanel, videoPanel, imagePanel and bottomPanel are visible, rather than from
 * parameters.
 */
public class MainActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;
    public SeekBar seekBar;
    public GridView gridView;
    public BottomSheetBehavior sheetBehavior;
    public TextView shareCountView;
    public TextView genCountView;
    public LinearLayout recordPanel;
    public LinearLayout settingsPanel;
    public LinearLayout effectsPanel;
    public LinearLayout sideMenuPanel;
    public LinearLayout imagePanel;
    public LinearLayout audioPanel;
    public LinearLayout videoPanel;
    public LinearLayout contentPanel;
    public LinearLayout bottomPanel;
    public ProgressDialog progressDialog;
    public ProgressBar loadingBar;
    public FloatingActionButton mainFab;
    public FloatingActionButton shareFab;
    public FloatingActionButton settingsFab;
    public FloatingActionButton saveFab;
    public FloatingActionButton textFab;
    public FloatingActionButton audioFab;
    public Button startButton;
    public Button videoButton;
    public Button audioButton;
    public Button saveButton;
    public Button importButton;
    public ImageView playIcon;
    public ImageView shareIcon;
    public ImageView genIcon;
    public ImageView menuIcon;
    public ImageButton menuButton;
    public ImageButton backButton;
    public TextView titleView;
    public TextView subtitleView;
    public TextView authorView;
    public TextView reciterView;
    public Typeface fontBold;
    public Typeface fontArabicBold;
    public TextView audioTitleView;
    public TextView fileNameView;
    public TextView hintView;
    public TextView durationView;
    public TextView infoView;
    public ImageButton deleteButton;
    public ImageButton forwardButton;
    public ImageButton sideButton;
    public ImageButton pauseButton;
    public ImageButton recordButton;
    public ImageButton stopRecordButton;
    public ImageButton playRecordButton;
    /**
     * Absolute path of the mp4 that exportVideo last targeted in AppSettings.videosDir. It is set
     * before ffmpeg is started, so the file need not exist yet.
     */
    public String outputPath;
    public VideoView videoView;
    /**
     * Set only by an audio pick (request code 1). exportVideo takes its first command form when
     * this is non-null and the audio or video panel is showing.
     */
    public Uri audioUri;
    public ListView trackList;
    public Typeface fontMain;
    /**
     * Raw list whose elements are cast to TrackItem. Only the first and last entries matter to
     * writeConcatFiles, whose duration fields become the concat inpoint and outpoint in seconds. A
     * new audio pick replaces it with an empty list.
     */
    public ArrayList trackItems;
    public Typeface fontMedium;
    public Typeface fontBody;
    public ArrayList seekList;
    public String languageCode;
    public MediaPlayer mediaPlayer;
    public MediaRecorder recorder;
    public Typeface fontArabicMedium;
    public int seekIndex;
    public int genCount;
    public int shareCount;
    /**
     * Divided by 1000 before use, so in writeConcatFiles each line of repeat.txt counts for
     * frameRateMs / 1000 seconds of audio when the repeats are counted.
     */
    public int frameRateMs;
    public final Handler mainHandler;
    public final Handler tickHandler;
    public final PlaybackTicker playbackTicker;
    public final PlaybackTicker recordTicker;
    /**
     * ffmpeg -s value for exportVideo, written as width x height. It starts at 540x960, and each
     * of applyHdSize, applyMediumSize and applyLowSize replaces it before generation starts.
     */
    public String videoSize;
    public boolean hasMedia;
    /**
     * Compared against "youtube" for the size pairs and for the clip name written to repeat.txt,
     * and against "mobile" in renderNameImage. Any value other than "mobile" gets the 1280x720
     * overlay there.
     */
    public String platform;
    public String pendingLabel;
    /**
     * Part of the overlay template name, as in mobile_bottom.png. The value "bottom" moves the
     * drawn text lower in renderNameImage.
     */
    public String textPosition;
    /**
     * In milliseconds: 10000 for a picked image, the metadata duration for a picked video, and the
     * audio span once writeConcatFiles has written its lists.
     */
    public double totalDuration;
    public int pendingCount;
    public long startTime;
    public long pausedTime;
    public long elapsedTime;
    /**
     * prepareGeneration sets audioInputs to a single entry and imageInputs to an empty array on
     * each run that gets past its guards.
     */
    public String[] audioInputs, imageInputs;
    /**
     * Set to true when processImageFile or processVideoFile starts an ffmpeg conversion.
     */
    public boolean isProcessing;
    public boolean languageChanged;

    /**
     * The two Handlers bind to the looper of the thread that builds the activity, which for an
     * Activity is the main thread. The two tickers receive this activity with the values 0 and 1.
     */
    public MainActivity() {
        super();
        this.videoSize = "540x960";
        this.hasMedia = false;
        this.platform = "youtube";
        this.mainHandler = new Handler();
        textPosition = "center";
        totalDuration = 0.0;
        this.playbackTicker = new PlaybackTicker(this, 0);
        pendingCount = 0;
        tickHandler = new Handler();
        startTime = 0L;
        pausedTime = 0L;
        elapsedTime = 0L;
        recordTicker = new PlaybackTicker(this, 1);
    }

    /**
     * Resolves a string resource in the given locale without touching the app's current
     * configuration. A copy of the configuration gets the locale, and a configuration context made
     * from it looks the text up. For example, with languageCode "fa" dialog texts come out in that
     * language whatever the device locale is. A new context is built on each call.
     */
    public static String localizedText(Locale locale, int text, Context mContext) {
        Configuration configuration = new Configuration(mContext.getResources().getConfiguration());
        configuration.setLocale(locale);
        Context context = mContext.createConfigurationContext(configuration);
        return context.getText(text).toString();
    }

    /**
     * Static, so code that only holds the activity can open the three sub-buttons. All three share
     * one Animation instance. The reverse step, hiding them and showing mainFab, is repeated
     * inline in the apply…Size methods and in onBackPressed. The fab fields must already be bound
     * by onCreate.
     */
    public static void showSubFabs(MainActivity activity) {
        activity.saveFab.setVisibility(View.VISIBLE);
        activity.shareFab.setVisibility(View.VISIBLE);
        activity.settingsFab.setVisibility(View.VISIBLE);
        Animation showFabAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fab_open);
        activity.saveFab.startAnimation(showFabAnim);
        activity.shareFab.startAnimation(showFabAnim);
        activity.settingsFab.startAnimation(showFabAnim);
    }

    // Grows the text size until the text no longer fits the given box, then returns the last size that fit.
    public static float fitTextSize(String input, Paint paint, int maxWidth, int maxHeight) {
        // Returns 0 for null input, and for text with nothing to measure, such as "" or " ",
        // whose bounds never grow. Note that the first measurement uses whatever size the paint
        // already carries, not 1.
        float size = 0.0f;
        if (input != null && !input.trim().isEmpty()) {
            // Sizes are tried one point at a time, so the loop measures once per point up to the
            // first size that fails. The comparison is strict, so a width or height equal to the
            // limit already counts as not fitting.
            size = 1.0f;
            Rect bounds = new Rect();
            while (true) {
                paint.getTextBounds(input, 0, input.length(), bounds);
                if (bounds.width() < maxWidth && bounds.height() < maxHeight) {
                    size += 1;
                    // The paint is left at the size that failed. For that reason each caller sets
                    // the size again from the value this method returns.
                    paint.setTextSize(size);
                } else {
                    break;
                }
            }
            // Steps back to the last size that fit. For example, if the measurement after
            // setTextSize(24) first reaches maxWidth, the loop exits with size 24 and 23 is
            // returned. If even the first measurement fails, 1 - 1 gives 0.
            size -= 1;
        }
        return size;
    }

    /**
     * For a content Uri, the provider's DISPLAY_NAME column is used. When that gives nothing, or
     * the scheme is anything else, the last path segment is taken. For example, a Uri whose path
     * is /music/clip.mp3 gives clip.mp3, and a path with no slash comes back whole.
     */
    public final String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            // The cursor is closed in finally whether or not a row was read.
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Requests the storage or media read permissions not yet granted, under request code 100,
     * which onRequestPermissionsResult handles. When every one is already granted, it calls
     * playVideo at once instead. Below API 33 it checks the legacy write and read permissions;
     * from API 33 it checks the separate video, image and audio permissions.
     */
    public final void requestStoragePermissions() {
        String[] permissionsToRequest = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int sendNoti = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);

            ArrayList<String> permissionsNeeded = new ArrayList<>();

            if (writePermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (readPermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            // The notification permission joins the request only when both storage permissions are
            // missing, as on a first run. If either one was already granted, notification access
            // is not asked for here.
            if (permissionsNeeded.size() == 2 && sendNoti != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS);

            permissionsToRequest = permissionsNeeded.isEmpty() ? null : permissionsNeeded.toArray(new String[0]);
            if (permissionsToRequest != null && permissionsToRequest.length > 0) {
                ActivityCompat.requestPermissions(this, permissionsToRequest, 100);
            } else {
                playVideo();
            }
        } else {
            int readVideoPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);
            int readPhotoPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            int readAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO);
            int sendNoti = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);

            ArrayList<String> permissionsNeeded = new ArrayList<>();
            if (readVideoPermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.READ_MEDIA_VIDEO);
            if (readPhotoPermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
            if (readAudioPermission != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.READ_MEDIA_AUDIO);
            // Same rule with the three media permissions: notification access is requested only
            // alongside all three.
            if (permissionsNeeded.size() == 3 && sendNoti != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS);

            permissionsToRequest = permissionsNeeded.isEmpty() ? null : permissionsNeeded.toArray(new String[0]);
            if (permissionsToRequest != null && permissionsToRequest.length > 0) {
                ActivityCompat.requestPermissions(this, permissionsToRequest, 100);
            } else {
                playVideo();
            }
        }
    }

    /**
     * Sets the larger size for the platform: 1280x720 for "youtube", otherwise the portrait
     * 540x960. This happens before prepareGeneration, because exportVideo reads videoSize when it
     * builds the command. The sub-buttons close afterwards even when prepareGeneration returned
     * early on a failed check.
     */
    public final void applyHdSize() {

        this.videoSize = platform.equals("youtube") ? "1280x720" : "540x960";

        prepareGeneration();
        shareFab.setVisibility(View.GONE);
        settingsFab.setVisibility(View.GONE);
        saveFab.setVisibility(View.GONE);
        mainFab.setVisibility(View.VISIBLE);
        Animation fabOpen = AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.fab_open);
        mainFab.startAnimation(fabOpen);

    }

    /**
     * Same flow as applyHdSize, with 640x360 for "youtube" and 360x640 otherwise; the portrait
     * value is the landscape one turned around.
     */
    public final void applyLowSize() {

        this.videoSize = platform.equals("youtube") ? "640x360" : "360x640";

        prepareGeneration();
        shareFab.setVisibility(View.GONE);
        settingsFab.setVisibility(View.GONE);
        saveFab.setVisibility(View.GONE);
        mainFab.setVisibility(View.VISIBLE);
        Animation fabOpen = AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.fab_open);
        mainFab.startAnimation(fabOpen);

    }

    /**
     * Same flow as applyHdSize, with 854x480 for "youtube" and 480x854 otherwise.
     */
    public final void applyMediumSize() {

        this.videoSize = platform.equals("youtube") ? "854x480" : "480x854";

        prepareGeneration();
        shareFab.setVisibility(View.GONE);
        settingsFab.setVisibility(View.GONE);
        saveFab.setVisibility(View.GONE);
        mainFab.setVisibility(View.VISIBLE);
        Animation fabOpen = AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.fab_open);
        mainFab.startAnimation(fabOpen);

    }

    /**
     * Hides the grid and the three mode panels, puts each tab icon back to its inactive drawable,
     * then expands the sheet. Callers show the panel they want after this. Panel visibility is the
     * state that prepareGeneration and exportVideo later test to pick a mode, so leaving a panel
     * visible changes how a video is built.
     */
    public final void resetPanels() {

        bottomPanel.setVisibility(View.GONE);
        audioPanel.setVisibility(View.GONE);
        imagePanel.setVisibility(View.GONE);
        videoPanel.setVisibility(View.GONE);

        genIcon.setImageResource(R.drawable.speaker_profile);
        playIcon.setImageResource(R.drawable.downloads_profile);
        shareIcon.setImageResource(R.drawable.mp3player_profile);
        menuIcon.setImageResource(R.drawable.block_profile);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    /**
     * An empty array, as built in the marked-audio branch of prepareGeneration, skips downloading
     * and goes straight to exportVideo. Otherwise the URLs go to AudioDownloadTask, and a
     * non-cancelable dialog with the localized downloading text replaces progressDialog.
     */
    public final void startProcessing(String[] selectedSuras) {
        if (selectedSuras.length == 0) {
            exportVideo();
        } else {
            AudioDownloadTask audioDownloadTask = new AudioDownloadTask(this);
            audioDownloadTask.execute(selectedSuras);
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(null);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(localizedText(new Locale(languageCode), R.string.downloading_audio, getApplicationContext()));
            progressDialog.show();
        }
    }

    /**
     * Plays the clip named by AppSettings.currentFile from AppSettings.filesDir in videoView. Any
     * exception is absorbed, so a missing file simply shows nothing. It runs from the permission
     * flow and from request code 100 in onActivityResult; onResume restarts the same view.
     */
    public final void playVideo() {
        try {

            String filepath = AppSettings.filesDir + AppSettings.currentFile;

            videoView.setVideoURI(Uri.parse(filepath));
            videoView.start();

        } catch (Exception e) {
        }
    }

    // Writes the ffmpeg concat lists: the audio list to audioPath and the repeated background clip to repeat.txt.
    public final void writeConcatFiles(String[] audioFiles, String audioPath, String globalPath) {
        try {
            Uri uri;
            MediaMetadataRetriever metaRetriever;
            double durationMs;

            String imagePath = "";
            // Marked mode applies when marks exist and the bottom grid is hidden. It cuts one
            // stretch out of a single audio file; the other branch queues processAudio.mp3 whole.
            if (trackItems.size() > 0 && bottomPanel.getVisibility() != View.VISIBLE) {

                // Only audioFiles[0] is used here. For example, marks at 12.5 and 47.5 give the
                // lines inpoint 12.5 and outpoint 47.5. totalDuration is then 35.0 seconds, and
                // 35000 after the multiply below.
                String audioEntries = "file '" + audioFiles[0] + "'\n";
                audioEntries = audioEntries + "inpoint " + ((TrackItem) trackItems.get(0)).duration + "\n";
                audioEntries = audioEntries + "outpoint " + ((TrackItem) trackItems.get(trackItems.size() - 1)).duration + "\n";
                // Only the first and last entries are read, so the list must be in time order.
                // Entries between them have no effect on the cut.
                totalDuration = (((TrackItem) trackItems.get(trackItems.size() - 1)).duration - ((TrackItem) trackItems.get(0)).duration);

                File audiotxt = new File(audioPath);
                FileOutputStream fileOutputStream = new FileOutputStream(audiotxt);
                OutputStreamWriter audioTXT = new OutputStreamWriter(fileOutputStream);
                audioTXT.write(audioEntries);
                audioTXT.close();

                // Number of background repeats: the span in seconds divided by frameRateMs / 1000,
                // rounded up, with one extra line written as a margin. For example, 35 s with
                // frameRateMs 10000 gives ceil(3.5) = 4, so 5 lines. -shortest in exportVideo then
                // ends the output with the audio.
                int count = (int) Math.ceil((((TrackItem) trackItems.get(trackItems.size() - 1)).duration - ((TrackItem) trackItems.get(0)).duration) / (frameRateMs / 1000));
                for (int i = 0; i < count + 1; i++) {
                    // Names in a concat list resolve relative to the list file, so the bare
                    // currentFile points into filesDir, where repeat.txt is written. For "youtube"
                    // the landscape variant is used; for example, bg_video_mobile_custom_2.mp4
                    // becomes bg_video_youtube_custom_2.mp4.
                    imagePath = imagePath + "file '" + (platform.equals("youtube") ? AppSettings.currentFile.replace("mobile", "youtube") : AppSettings.currentFile) + "'\n";
                }
                // Converts the span from seconds to milliseconds, so both branches leave
                // totalDuration in the same unit.
                totalDuration *= 1000;
                File imagetxt = new File(AppSettings.filesDir + "repeat.txt");
                fileOutputStream = new FileOutputStream(imagetxt);
                OutputStreamWriter imageTXT = new OutputStreamWriter(fileOutputStream);
                imageTXT.write(imagePath);
                imageTXT.close();
            } else {
                // Whole-file mode. Each entry of audioFiles writes the same processAudio.mp3 line
                // and measures that same file, so only the array's length matters. With the single
                // entry prepareGeneration sets, the file plays once.
                totalDuration = 0.0;
                String audioEntries = "";
                for (int i = 0; i < audioFiles.length; i++) {
                    audioEntries += "file 'processAudio.mp3'\n";

                    uri = Uri.parse(AppSettings.filesDir + "processAudio.mp3");
                    metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(getApplicationContext(), uri);
                    // The metadata gives the duration in milliseconds as text, and the outpoint is
                    // written in seconds; for example, 63500 gives outpoint 63.5.
                    durationMs = Double.parseDouble(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    metaRetriever.release();
                    totalDuration += durationMs;
                    audioEntries += "outpoint " + (durationMs / 1000) + "\n";
                }

                File audiotxt = new File(audioPath);
                FileOutputStream f = new FileOutputStream(audiotxt);
                OutputStreamWriter audioTXT = new OutputStreamWriter(f);
                audioTXT.write(audioEntries);
                audioTXT.close();

                // image.txt is overwritten with an empty string, so nothing from an earlier run
                // remains in it.
                File globaltxt = new File(globalPath);
                f = new FileOutputStream(globaltxt);
                OutputStreamWriter globalTXT = new OutputStreamWriter(f);
                globalTXT.write("");
                globalTXT.close();

                // Same repeat count as the marked branch, here from milliseconds. For example,
                // 63500 ms with frameRateMs 10000 gives ceil(6.35) = 7, so 8 lines.
                int count = (int) Math.ceil((totalDuration / 1000) / (frameRateMs / 1000));
                for (int i = 0; i < count + 1; i++) {
                    imagePath = imagePath + "file '" + (platform.equals("youtube") ? AppSettings.currentFile.replace("mobile", "youtube") : AppSettings.currentFile) + "'\n";

                }
                File imagetxt = new File(AppSettings.filesDir + "repeat.txt");
                f = new FileOutputStream(imagetxt);
                OutputStreamWriter imageTXT = new OutputStreamWriter(f);
                imageTXT.write(imagePath);
                imageTXT.close();
            }

        } catch (IOException e) {

        }
    }

    /**
     * Back closes one layer at a time. First it closes the open sub-button menu, detected by
     * shareFab being visible. Next it collapses an expanded bottom sheet. Only then does it fall
     * through to the default handling.
     */
    @Override
    public final void onBackPressed() {
        if (shareFab.getVisibility() == View.VISIBLE) {
            shareFab.setVisibility(View.GONE);
            settingsFab.setVisibility(View.GONE);
            saveFab.setVisibility(View.GONE);
            mainFab.setVisibility(View.VISIBLE);
            Animation fabOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
            mainFab.startAnimation(fabOpen);
        } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters here. The locale is set before setContentView. Views and listeners are bound
     * before requestStoragePermissions and resetPanels, since both reach into the bound fields.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        FirebaseAnalytics.getInstance(this);

        Locale selectedLocale;

        pendingLabel = "";

        // The language saved under "lang" defaults to "ar" and is copied into both languageCode
        // and AppSettings.defaultLanguage.
        SharedPreferences prefs = getSharedPreferences("mivaLix_settings", MODE_PRIVATE);

        String lang = prefs.getString("lang", "ar");

        this.languageCode = lang;

        AppSettings.defaultLanguage = lang;

        selectedLocale = new Locale(lang);

        // The default locale and base resources are switched before setContentView, so the layout
        // inflates with strings in the saved language.
        Locale.setDefault(selectedLocale);
        Configuration configuration = new Configuration();
        configuration.locale = selectedLocale;
        getBaseContext().getResources().updateConfiguration(configuration,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_main);

        gridView = (GridView) findViewById(R.id.background_grid);
        new LoadTask(this, 4).execute(new String[0]);

        // Creates an install id once: the last group of a random UUID, 12 hex characters, stored
        // under "uuiid", where "-1" means not yet set. commit writes synchronously, so the value
        // is on disk before onCreate continues.
        if (getSharedPreferences("mivaLix_settings", MODE_PRIVATE).getString("uuiid", "-1").equals("-1")) {
            UUID id = UUID.randomUUID();
            SharedPreferences.Editor editor = getSharedPreferences("mivaLix_settings", MODE_PRIVATE).edit();
            String[] idSplit = id.toString().split("-");
            editor.putString("uuiid", idSplit[idSplit.length - 1]);
            editor.commit();
        }

        // Created before any listener is attached, since prepareGeneration and writeConcatFiles
        // read its size.
        trackItems = new ArrayList();

        // fontQuran and fontNumber stay local and are handed to listeners and views below; the
        // other faces go into fields.
        Typeface fontQuran = Typeface.createFromAsset(getAssets(), "hafs.otf");
        Typeface.createFromAsset(getAssets(), "bein.ttf");
        fontBold = Typeface.createFromAsset(getAssets(), "nBold.ttf");
        fontMedium = Typeface.createFromAsset(getAssets(), "nMedium.ttf");
        Typeface.createFromAsset(getAssets(), "about.otf");
        fontArabicBold = Typeface.createFromAsset(getAssets(), "arb_bold.otf");
        fontArabicMedium = Typeface.createFromAsset(getAssets(), "arb_medium.otf");
        Typeface fontNumber = Typeface.createFromAsset(getAssets(), "number.otf");

        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        // The face choice follows the saved language: "fa" gets iran.ttf for both main and body
        // text, and every other language gets the gsl faces.
        if (languageCode.equals("fa")) {
            fontMain = Typeface.createFromAsset(getAssets(), "iran.ttf");
            fontBody = Typeface.createFromAsset(getAssets(), "iran.ttf");
        } else {
            fontMain = Typeface.createFromAsset(getAssets(), "gslnormal.otf");
            fontBody = Typeface.createFromAsset(getAssets(), "gsl.otf");
        }

        // notificationRec picks between two paths. Normally AppSettings.selectedIndex and language
        // are set from the position of lang in languageCodes, and stay unchanged when it is not
        // found. When the flag is set, the saved category text moves into AppSettings.pendingText
        // (with a fixed default), and both keys are cleared so the value is used only once.
        // selectedIndex is then left untouched.
        boolean notification = prefs.getBoolean("notificationRec", false);
        if (!notification) {
            for (int i = 0; i < AppSettings.languageCodes.length; i++) {
                if (AppSettings.languageCodes[i].equals(lang)) {
                    AppSettings.selectedIndex = i;
                    AppSettings.language = lang;
                    break;
                }
            }
        } else {
            try {
                AppSettings.pendingText = prefs.getString("category", "أجور عظيمة");
                SharedPreferences.Editor editor = getSharedPreferences("mivaLix_settings", MODE_PRIVATE).edit();
                editor.putBoolean("notificationRec", false);
                editor.putString("category", "");
                editor.commit();
            } catch (Exception ex) {
            }
        }

        titleView = (TextView) findViewById(R.id.title_view);
        subtitleView = (TextView) findViewById(R.id.subtitle_view);
        authorView = (TextView) findViewById(R.id.author_view);
        reciterView = (TextView) findViewById(R.id.reciter_view);
        playIcon = (ImageView) findViewById(R.id.tab_home_icon);
        menuIcon = (ImageView) findViewById(R.id.tab_video_icon);
        shareIcon = (ImageView) findViewById(R.id.tab_audio_icon);
        genIcon = (ImageView) findViewById(R.id.tab_image_icon);
        imagePanel = (LinearLayout) findViewById(R.id.image_panel);
        audioPanel = (LinearLayout) findViewById(R.id.audio_panel);
        videoPanel = (LinearLayout) findViewById(R.id.video_panel);
        saveButton = (Button) findViewById(R.id.category_button);
        importButton = (Button) findViewById(R.id.reciter_button);
        ImageView previewImage = (ImageView) findViewById(R.id.preview_image);
        startButton = (Button) findViewById(R.id.choose_audio_button);
        audioButton = (Button) findViewById(R.id.audio_player_button);
        contentPanel = (LinearLayout) findViewById(R.id.home_panel);
        audioTitleView = (TextView) findViewById(R.id.audio_title);
        fileNameView = (TextView) findViewById(R.id.file_name);
        // Field names differ from the view ids. mainFab is fab_main, textFab is fab_youtube and
        // audioFab is fab_mobile, while shareFab, settingsFab and saveFab hold fab_hd, fab_medium
        // and fab_low.
        mainFab = (FloatingActionButton) findViewById(R.id.fab_main);
        textFab = (FloatingActionButton) findViewById(R.id.fab_youtube);
        audioFab = (FloatingActionButton) findViewById(R.id.fab_mobile);
        shareFab = (FloatingActionButton) findViewById(R.id.fab_hd);
        settingsFab = (FloatingActionButton) findViewById(R.id.fab_medium);
        saveFab = (FloatingActionButton) findViewById(R.id.fab_low);

        fileNameView.setTypeface(fontBody);
        audioTitleView.setTypeface(fontBody);
        reciterView.setTypeface(fontBody);
        subtitleView.setTypeface(fontBody);
        titleView.setTypeface(fontBody);
        authorView.setTypeface(fontBody);
        // These also go by id rather than by field name: menuButton is record_button, sideButton
        // is stop_record_button and videoButton is play_recording_button.
        menuButton = (ImageButton) findViewById(R.id.record_button);
        sideButton = (ImageButton) findViewById(R.id.stop_record_button);
        videoButton = (Button) findViewById(R.id.play_recording_button);
        hintView = (TextView) findViewById(R.id.hint_view);
        durationView = (TextView) findViewById(R.id.record_duration);
        effectsPanel = (LinearLayout) findViewById(R.id.tab_image);
        sideMenuPanel = (LinearLayout) findViewById(R.id.tab_video);
        settingsPanel = (LinearLayout) findViewById(R.id.tab_home);
        recordPanel = (LinearLayout) findViewById(R.id.tab_audio);
        durationView.setTypeface(fontNumber);
        trackList = (ListView) findViewById(R.id.track_list);
        genCountView = (TextView) findViewById(R.id.gen_count);
        shareCountView = (TextView) findViewById(R.id.share_count);
        // deleteButton, forwardButton, pauseButton and backButton hold gallery_button,
        // about_button, language_button and tutorial_button.
        deleteButton = (ImageButton) findViewById(R.id.gallery_button);
        forwardButton = (ImageButton) findViewById(R.id.about_button);
        pauseButton = (ImageButton) findViewById(R.id.language_button);
        backButton = (ImageButton) findViewById(R.id.tutorial_button);
        genCountView.setTypeface(fontNumber);
        shareCountView.setTypeface(fontNumber);
        startButton.setTypeface(fontMain);
        audioButton.setTypeface(fontMain);
        hintView.setTypeface(fontBody);
        videoButton.setTypeface(fontMain);
        // Counters are read from "gen_v_n" and "share_v_n", defaulting to 0. onResume reads them
        // again, so values saved while the activity was away show on return.
        genCount = prefs.getInt("gen_v_n", 0);
        genCountView.setText("" + genCount);
        shareCount = prefs.getInt("share_v_n", 0);
        shareCountView.setText("" + shareCount);

        // Language zh is spelled ch in these drawable names, for example verse_ch_ followed by
        // AppSettings.textColor.
        String verseLang = AppSettings.language;
        if (verseLang.equals("zh")) verseLang = "ch";

        getResources().getIdentifier("verse_" + verseLang + "_" + AppSettings.textColor, "drawable",
                getPackageName());

        Animation fade_in_anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        menuButton.startAnimation(fade_in_anim);

        backButton.setOnClickListener(new MenuClickListener(this, 7));
        deleteButton.setOnClickListener(new MenuClickListener(this, 10));
        pauseButton.setOnClickListener(new MenuClickListener(this, 11));
        forwardButton.setOnClickListener(new MenuClickListener(this, 12));

        // One PlayerDialogClickListener instance with fontNumber serves both audioButton and
        // videoButton. onActivityResult triggers it through audioButton.performClick after an
        // audio pick.
        PlayerDialogClickListener playerDialogClickListener = new PlayerDialogClickListener(this, fontNumber, 1);

        mainFab.setOnClickListener(new MenuClickListener(this, 13));
        shareFab.setOnClickListener(new MenuClickListener(this, 14));
        settingsFab.setOnClickListener(new MenuClickListener(this, 15));
        saveFab.setOnClickListener(new MenuClickListener(this, 16));
        textFab.setOnClickListener(new MenuClickListener(this, 0));
        audioFab.setOnClickListener(new MenuClickListener(this, 1));

        // Both record buttons share the fade_in_anim that menuButton has just started.
        sideButton.setOnClickListener(new RecordClickListener(this, fade_in_anim, 0));
        menuButton.setOnClickListener(new RecordClickListener(this, fade_in_anim, 1));

        audioButton.setOnClickListener(playerDialogClickListener);
        videoButton.setOnClickListener(playerDialogClickListener);

        startButton.setOnClickListener(new MenuClickListener(this, 2));
        saveButton.setTypeface(fontMain);
        importButton.setTypeface(fontMain);
        playIcon.setImageResource(R.drawable.downloads_active_profile);

        // Exceptions from starting the base-URL LoadTask are absorbed, so the screen still opens.
        try {
            new LoadTask(this, 1).execute(new String[]{AppSettings.baseUrl});
        } catch (Exception e) {
        }

        // Looks the sheet behaviour up by hand. If the layout stops placing bottom_sheet in a
        // CoordinatorLayout with a BottomSheetBehavior, onCreate throws and the activity does not
        // start.
        ViewGroup.LayoutParams params = findViewById(R.id.bottom_sheet).getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        sheetBehavior = (BottomSheetBehavior) behavior;
        // bottomPanel must be bound before resetPanels below, which hides it.
        bottomPanel = (LinearLayout) findViewById(R.id.grid_panel);

        saveButton.setOnClickListener(new MenuClickListener(this, 3));
        importButton.setOnClickListener(new MenuClickListener(this, 4));
        ImageButton loadButton = (ImageButton) findViewById(R.id.search_button);
        loadButton.setOnClickListener(new PlayerDialogClickListener(this, fontQuran, 0));
        settingsPanel.setOnClickListener(new MenuClickListener(this, 5));
        recordPanel.setOnClickListener(new MenuClickListener(this, 6));
        sideMenuPanel.setOnClickListener(new MenuClickListener(this, 8));
        effectsPanel.setOnClickListener(new MenuClickListener(this, 9));
        // videoView is bound before requestStoragePermissions because, when each permission is
        // already granted, that call runs playVideo at once.
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(new PlayerPreparedListener(0, this));
        requestStoragePermissions();
        // A default dialog, so the field is set before any generation path shows or replaces it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        // Starting state: panels reset, then the home panel and the grid shown with the sheet
        // collapsed. prepareGeneration and exportVideo therefore first see bottomPanel visible and
        // no mode panel.
        resetPanels();
        contentPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        playIcon.setImageResource(R.drawable.downloads_active_profile);
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Copies the picked video to processVide.mp4, names the result in AppSettings.currentFile, and
     * starts ffmpeg behind a horizontal progress dialog running from 0 to 100.
     */
    public final void processVideoFile(Uri uri, String resultName, String res, String width, String height) {
        try {
            File outPutFile = new File(AppSettings.filesDir + "processVide.mp4");
            copyUriToFile(uri, outPutFile);
            AppSettings.currentFile = resultName;
            isProcessing = true;
            progressDialog = null;
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(localizedText(new Locale(languageCode), R.string.processing, getApplicationContext()));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            // For Arabic the cancel action goes in the neutral button slot, otherwise in the
            // positive slot, each with its own DialogDismissListener value.
            if (languageCode.equals("ar")) {
                progressDialog.setButton(AlertDialog.BUTTON_NEUTRAL, localizedText(new Locale(languageCode), R.string.cancel, getApplicationContext()), new DialogDismissListener(this, 2));
            } else {
                progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, localizedText(new Locale(languageCode), R.string.cancel, getApplicationContext()), new DialogDismissListener(this, 3));
            }
            progressDialog.show();
            // Sources already at 1280x720 or 540x960 are only copied with -c copy, without
            // re-encoding; any other size is scaled to res. In both cases -an drops the audio
            // track. Width and height arrive as text and are compared as doubles, so "1280" and
            // "1280.0" match alike. Unparsable text throws and leads to the toast below.
            if ((Double.parseDouble(width) == 1280 && Double.parseDouble(height) == 720) || (Double.parseDouble(width) == 540 && Double.parseDouble(height) == 960)) {
                String[] cm = {"-i", AppSettings.filesDir + "processVide.mp4",
                        "-c", "copy", "-an", AppSettings.filesDir + resultName};
                runFfmpeg(cm);

            } else {
                String[] cm = {"-i", AppSettings.filesDir + "processVide.mp4",
                        "-filter:v", "scale=" + res,
                        "-c:a", "copy", "-an", AppSettings.filesDir + resultName};
                runFfmpeg(cm);
            }
        } catch (Exception ex) {
            // The picked file could not be read or made into a background.
            Toast.makeText(getApplicationContext(), localizedText(new Locale(languageCode), R.string.error_encoding_video_report, getApplicationContext()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a still image into a 10-second H.264 clip named resultName in filesDir, matching the
     * 10000 ms totalDuration that onActivityResult sets for images.
     */
    public final void processImageFile(Uri uri, String resultName, String width, String height, boolean isSquare) {
        try {
            File outPutFile = new File(AppSettings.filesDir + "preprocessImage.jpg");
            copyUriToFile(uri, outPutFile);

            File file = new File(AppSettings.filesDir + "preprocessImage.jpg");
            File outfile = new File(AppSettings.filesDir + "processImage.jpg");

            int defW = 540;
            int defH = 960;
            // isSquare true scales to 540x960, false to 1920x1080. createScaledBitmap sets both
            // sides exactly, so the source aspect is not kept. For example, a 1080x1920 image with
            // isSquare becomes 540x960, half in each direction.
            if (!isSquare) {
                defW = 1920;
                defH = 1080;
            }

            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, defW, defH, true);
                outfile.createNewFile();
                FileOutputStream out = new FileOutputStream(outfile);
                // Written as JPEG at quality 100 to processImage.jpg, the file ffmpeg loops below.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            }

            // currentFile switches to the new clip name as soon as conversion starts.
            AppSettings.currentFile = resultName;
            isProcessing = true;
            progressDialog = null;
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(localizedText(new Locale(languageCode), R.string.processing, getApplicationContext()));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            if (languageCode.equals("ar")) {
                progressDialog.setButton(AlertDialog.BUTTON_NEUTRAL, localizedText(new Locale(languageCode), R.string.cancel, getApplicationContext()), new DialogDismissListener(this, 4));
            } else {
                progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, localizedText(new Locale(languageCode), R.string.cancel, getApplicationContext()), new DialogDismissListener(this, 5));
            }
            progressDialog.show();

            // A source reported as exactly 1920x1080, or one already scaled to 540x960 above, is
            // only cropped. Any other size is first scaled to 1920x1080. ffmpeg's crop without x:y
            // takes the centre, so the result is the middle 540x960.
            if (isSquare || (Double.parseDouble(width) == 1920 && Double.parseDouble(height) == 1080)) {
                // -loop 1 repeats the single frame and -t 10 ends the clip after 10 seconds.
                String[] cm = {"-loop", "1",
                        "-i", AppSettings.filesDir + "processImage.jpg",
                        "-c:v", "libx264",
                        "-pix_fmt", "yuv420p",
                        "-t", "10", "-filter:v", "crop=540:960",
                        AppSettings.filesDir + resultName};
                runFfmpeg(cm);
            } else {
                String[] cm = {"-loop", "1",
                        "-i", AppSettings.filesDir + "processImage.jpg",
                        "-c:v", "libx264",
                        "-pix_fmt", "yuv420p",
                        "-t", "10", "-filter:v", "scale=1920:1080,crop=540:960",
                        AppSettings.filesDir + resultName};
                runFfmpeg(cm);
            }

        } catch (Exception ex) {
            // The picked file could not be read or made into a background.
            Toast.makeText(getApplicationContext(), localizedText(new Locale(languageCode), R.string.error_encoding_video_report, getApplicationContext()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A failure to open the destination, or to open or read the source, reaches the caller. Both
     * streams are closed either way.
     */
    public final void copyUriToFile(Uri uri, File outPutFile) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(outPutFile);
             InputStream inputStream = getContentResolver().openInputStream(uri)) {
            // Copies in 1 KB chunks until read returns -1. The target is opened first, so an
            // existing file is truncated even if the source then fails to open.
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        }
    }

    /**
     * Joins the arguments with single spaces and hands the one command string to
     * CommandExecutor.executeAsync, together with two separate ProcessCallbackHandler instances
     * and a CommandCallback built with 15. An argument that holds a space becomes two words in the
     * joined text, which is why exportVideo quotes its filter. Exceptions while starting are
     * absorbed.
     */
    public final void runFfmpeg(String[] cm) {
        try {
            String command = TextUtils.join(" ", cm);
            CommandExecutor.executeAsync(command, new ProcessCallbackHandler(this), new ProcessCallbackHandler(this), new CommandCallback(15));
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a cancellable progress dialog, then builds the output path and the ffmpeg command. The
     * output name is mivaLix_ plus the current time in milliseconds, placed in
     * AppSettings.videosDir.
     */
    public final void exportVideo() {
        progressDialog = null;
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(localizedText(new Locale(languageCode), R.string.creating_video, getApplicationContext()));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        if (languageCode.equals("ar")) {
            progressDialog.setButton(AlertDialog.BUTTON_NEUTRAL, localizedText(new Locale(languageCode), R.string.cancel, getApplicationContext()), new DialogDismissListener(this, 0));
        } else {
            progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, localizedText(new Locale(languageCode), R.string.cancel, getApplicationContext()), new DialogDismissListener(this, 1));
        }

        progressDialog.show();

        String _outName = "mivaLix_" + System.currentTimeMillis();
        File mediaFile = new File(AppSettings.videosDir, _outName + ".mp4");

        // The loop rebuilds the same name, so all it does is delete an existing file at that path
        // before ffmpeg writes there.
        while (mediaFile.exists()) {
            mediaFile.delete();
            mediaFile = new File(AppSettings.videosDir, _outName + ".mp4");
        }

        outputPath = mediaFile.getAbsolutePath();

        // Both forms write the same lists and pass the same inputs. They differ only in where
        // -shortest sits, and in each it follows the last input, so it applies to the output
        // either way.
        if (audioUri != null && (audioPanel.getVisibility() == View.VISIBLE || videoPanel.getVisibility() == View.VISIBLE)) {

            writeConcatFiles(audioInputs,
                    AppSettings.filesDir + "audio.txt",
                    AppSettings.filesDir + "image.txt"
            );

            // Input 0 is the name.png overlay, input 1 the repeated background from repeat.txt,
            // and input 2 the audio from audio.txt. The filter lays input 0 over input 1 at the
            // top-left corner, -s scales the result to videoSize, and -shortest ends it with the
            // shorter stream. The filter is single-quoted because it holds a space and runFfmpeg
            // joins arguments with spaces.
            String[] cm = {"-i", AppSettings.filesDir + "name.png",
                    "-f", "concat", "-i", AppSettings.filesDir + "repeat.txt",
                    "-f", "concat", "-i", AppSettings.filesDir + "audio.txt",
                    "-c:v", "libx264", "-preset", "ultrafast",
                    "-shortest", "-filter_complex", "'[1:v][0:v] overlay=0:0'",
                    "-s", videoSize,
                    outputPath};

            runFfmpeg(cm);
        } else {

            writeConcatFiles(audioInputs,
                    AppSettings.filesDir + "audio.txt",
                    AppSettings.filesDir + "image.txt"
            );

            String[] cm = {"-i", AppSettings.filesDir + "name.png",
                    "-f", "concat", "-i", AppSettings.filesDir + "repeat.txt",
                    "-f", "concat", "-i", AppSettings.filesDir + "audio.txt",
                    "-c:v", "libx264", "-preset", "ultrafast",
                    "-filter_complex", "'[1:v][0:v] overlay=0:0'",
                    "-s", videoSize,
                    "-shortest", outputPath
            };

            runFfmpeg(cm);
        }
    }

    // Draws title, subtitle and category text onto the overlay image name.png.
    public final void renderNameImage(String selectedSura) throws IOException {
        String titleText = selectedSura;
        String subTitleText;
        try {
            // Text before the first "-" is the title and text after it is the subtitle, both
            // trimmed. For example, "Name - Part" gives "Name" and "Part", "A-B-C" gives "A" and
            // "B" with C dropped, and text with no dash is all title.
            if (selectedSura.contains("-")) {
                if (selectedSura.split("-").length > 1) {
                    subTitleText = selectedSura.split("-")[1].trim();
                } else {
                    subTitleText = "";
                }
                titleText = selectedSura.split("-")[0].trim();
            } else {
                subTitleText = "";
            }
        } catch (Exception ex) {
            subTitleText = "";
        }

        ShadowPaint paint = new ShadowPaint(this, 0);
        ShadowPaint paintSub = new ShadowPaint(this, 1);
        ShadowPaint paintCategory = new ShadowPaint(this, 2);
        FileOutputStream out;
        // Only "mobile" gives the 540x960 portrait canvas; any other platform value gets 1280x720.
        // A new ARGB_8888 bitmap starts fully transparent, so the overlay covers the background
        // only where text is drawn.
        if (platform.equals("mobile")) {
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = Bitmap.createBitmap(540, 960, config);
            int offset = 0;
            // A clip name holding _custom uses the mobile_ template for textPosition when that
            // file exists. Only then does "bottom" shift each text down by 365 pixels; for
            // example, the title centre moves from 487 to 852.
            if (AppSettings.currentFile.contains("_custom")) {
                File template = new File(AppSettings.filesDir + "mobile_" + textPosition + ".png");
                if (template.exists()) {
                    Bitmap templateBitmap = BitmapFactory.decodeFile(template.getAbsolutePath());
                    Bitmap.Config templateConfig = templateBitmap.getConfig();
                    // The decoded template is copied as mutable because a Canvas can only draw
                    // into a mutable bitmap. A null config falls back to ARGB_8888.
                    bitmap = templateBitmap.copy(templateConfig != null ? templateConfig : config, true);
                    if (textPosition.equals("bottom")) {
                        offset = 365;
                    }
                }
            }
            Canvas canvas = new Canvas(bitmap);
            paint.setTextSize(fitTextSize(titleText, paint, 370, 45));
            Rect titleBounds = new Rect();
            paint.getTextBounds(titleText, 0, titleText.length(), titleBounds);
            // The y formula puts the vertical centre of the text bounds on the given line. Bounds
            // are relative to the baseline, so with top -30 and bottom 6 the height is 36 and the
            // baseline is 18 + 487 - 6 = 499. The text then spans 469 to 505 around 487. Each line
            // below uses the same pattern.
            canvas.drawText(titleText, 260.0f, titleBounds.height() / 2 + (offset + 487) - titleBounds.bottom, paint);
            if (!subTitleText.equals("")) {
                paintSub.setTextSize(fitTextSize(subTitleText, paintSub, 190, 35));
                Rect subBounds = new Rect();
                paintSub.getTextBounds(subTitleText, 0, subTitleText.length(), subBounds);
                canvas.drawText(subTitleText, 150.0f, subBounds.height() / 2 + (offset + 550) - subBounds.bottom, paintSub);
            }
            String category = AppSettings.categories[AppSettings.categoryIndex].trim();
            // A non-empty AppSettings.selectedFilter replaces the category name taken from
            // AppSettings.categories.
            String categoryText = !AppSettings.selectedFilter.equals("") ? AppSettings.selectedFilter.trim() : category;
            // The size is fitted to the text actually drawn, the custom category when one is set.
            paintCategory.setTextSize(fitTextSize(categoryText, paintCategory, 190, 30));
            Rect categoryBounds = new Rect();
            paintCategory.getTextBounds(categoryText, 0, categoryText.length(), categoryBounds);
            canvas.drawText(categoryText, 385.0f, categoryBounds.height() / 2 + (offset + 410) - categoryBounds.bottom, paintCategory);
            out = new FileOutputStream(new File(AppSettings.filesDir + "name.png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The bitmap is recycled right after compress, and the stream is closed once after
            // either branch.
            bitmap.recycle();
        } else {
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = Bitmap.createBitmap(1280, 720, config);
            if (AppSettings.currentFile.contains("_custom")) {
                File template = new File(AppSettings.filesDir + "youtube_" + textPosition + ".png");
                if (template.exists()) {
                    Bitmap templateBitmap = BitmapFactory.decodeFile(template.getAbsolutePath());
                    Bitmap.Config templateConfig = templateBitmap.getConfig();
                    bitmap = templateBitmap.copy(templateConfig != null ? templateConfig : config, true);
                }
            }
            Canvas canvas = new Canvas(bitmap);
            String category = AppSettings.categories[AppSettings.categoryIndex].trim();
            String categoryText = !AppSettings.selectedFilter.equals("") ? AppSettings.selectedFilter.trim() : category;
            // The lower layout applies when textPosition is "bottom" and the clip name holds
            // _custom, whether or not the youtube template was found. The portrait branch, by
            // contrast, needs the template file to exist before it applies its offset.
            if (textPosition.equals("bottom") && AppSettings.currentFile.contains("_custom")) {
                paint.setTextSize(fitTextSize(titleText, paint, 390, 55));
                Rect titleBounds = new Rect();
                paint.getTextBounds(titleText, 0, titleText.length(), titleBounds);
                canvas.drawText(titleText, 635.0f, titleBounds.height() / 2 + 615 - titleBounds.bottom, paint);
                if (!subTitleText.equals("")) {
                    paintSub.setTextSize(fitTextSize(subTitleText, paintSub, 200, 33));
                    Rect subBounds = new Rect();
                    paintSub.getTextBounds(subTitleText, 0, subTitleText.length(), subBounds);
                    canvas.drawText(subTitleText, 520.0f, subBounds.height() / 2 + 675 - subBounds.bottom, paintSub);
                }
                paintCategory.setTextSize(fitTextSize(categoryText, paintCategory, 200, 33));
                Rect categoryBounds = new Rect();
                paintCategory.getTextBounds(categoryText, 0, categoryText.length(), categoryBounds);
                canvas.drawText(categoryText, 760.0f, categoryBounds.height() / 2 + 535 - categoryBounds.bottom, paintCategory);
            } else {
                // Default landscape layout with larger boxes: title 570x70, subtitle 285x55 and
                // category 295x50.
                paint.setTextSize(fitTextSize(titleText, paint, 570, 70));
                Rect titleBounds = new Rect();
                paint.getTextBounds(titleText, 0, titleText.length(), titleBounds);
                canvas.drawText(titleText, 625.0f, titleBounds.height() / 2 + 372 - titleBounds.bottom, paint);
                if (!subTitleText.equals("")) {
                    paintSub.setTextSize(fitTextSize(subTitleText, paintSub, 285, 55));
                    Rect subBounds = new Rect();
                    paintSub.getTextBounds(subTitleText, 0, subTitleText.length(), subBounds);
                    canvas.drawText(subTitleText, 472.0f, subBounds.height() / 2 + 465 - subBounds.bottom, paintSub);
                }
                paintCategory.setTextSize(fitTextSize(categoryText, paintCategory, 295, 50));
                Rect categoryBounds = new Rect();
                paintCategory.getTextBounds(categoryText, 0, categoryText.length(), categoryBounds);
                canvas.drawText(categoryText, 822.0f, categoryBounds.height() / 2 + 255 - categoryBounds.bottom, paintCategory);
            }
            out = new FileOutputStream(new File(AppSettings.filesDir + "name.png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
        }
        out.close();
    }

    /**
     * Checks run in order, and each failure shows a toast and returns. The first check is for an
     * active network, the second for a visible audio or video panel with no marks. The network
     * check comes first even when the audio is local.
     */
    public final void prepareGeneration() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            boolean isConnected = (networkInfo != null && networkInfo.isConnected());
            if (isConnected == false) {
                Toast.makeText(getApplicationContext(), localizedText(new Locale(languageCode), R.string.no_network, getApplicationContext()), Toast.LENGTH_LONG).show();
                return;
            }

            if (audioPanel.getVisibility() == View.VISIBLE && trackItems.size() <= 0) {
                Toast.makeText(getApplicationContext(), localizedText(new Locale(languageCode), R.string.mark_audio_first, getApplicationContext()), Toast.LENGTH_LONG).show();
                return;
            }

            if (videoPanel.getVisibility() == View.VISIBLE && trackItems.size() <= 0) {
                Toast.makeText(getApplicationContext(), localizedText(new Locale(languageCode), R.string.mark_audio_first, getApplicationContext()), Toast.LENGTH_LONG).show();
                return;
            }

            // Keeps the screen on from here, once all guards have passed, for the download and
            // encode that follow.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            String[] selectedSuras;
            // Marked mode applies when marks exist and a mode panel is visible. The audio is
            // AppSettings.lastPlayed, no download is needed, and the same condition at the dialog
            // step below sends this mode to the name dialog.
            if (trackItems.size() > 0 && (audioPanel.getVisibility() == View.VISIBLE || videoPanel.getVisibility() == View.VISIBLE || imagePanel.getVisibility() == View.VISIBLE)) {
                audioInputs = new String[1];
                selectedSuras = new String[0];
                imageInputs = new String[0];
                audioInputs[0] = AppSettings.lastPlayed;
            } else {
                // Otherwise AppSettings.query names the clip; an empty query means nothing was
                // chosen.
                String selectedSura = AppSettings.query;
                if (selectedSura.equals("")) {
                    Toast.makeText(getApplicationContext(), localizedText(new Locale(languageCode), R.string.choose_audio_first, getApplicationContext()), Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // Draws name.png now. A failure here is absorbed, and generation carries on
                    // with whatever name.png is on disk.
                    renderNameImage(selectedSura);
                } catch (Exception ex) {
                }

                audioInputs = new String[1];
                imageInputs = new String[0];
                audioInputs[0] = selectedSura + ".mp3";

                // Builds one download URL from AppSettings: baseUrl, then the reciter at
                // languageIndex, then the category at categoryIndex, then the query with .mp3. For
                // example, query Q gives a URL ending in /Q.mp3, while audioInputs holds Q.mp3.
                selectedSuras = new String[]{AppSettings.baseUrl + "/" + AppSettings.reciters[AppSettings.languageIndex] + "/" + AppSettings.categories[AppSettings.categoryIndex] + "/" + selectedSura + ".mp3"};
            }

            if (trackItems.size() > 0 && (audioPanel.getVisibility() == View.VISIBLE || videoPanel.getVisibility() == View.VISIBLE || imagePanel.getVisibility() == View.VISIBLE)) {
                // The name dialog is prefilled with the current category name.
                // NameInputConfirmListener receives the author, title and category fields, the
                // empty selectedSuras array and the dialog itself.
                Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.dialog_name);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                EditText author, title;

                title = (EditText) dialog.findViewById(R.id.name_title);
                title.setTypeface(fontBody);

                author = (EditText) dialog.findViewById(R.id.name_author);
                author.setTypeface(fontBody);

                EditText category = (EditText) dialog.findViewById(R.id.name_category);
                category.setTypeface(fontBody);
                category.setText(AppSettings.categories[AppSettings.categoryIndex]);

                ImageButton save = (ImageButton) dialog.findViewById(R.id.name_save);

                save.setOnClickListener(
                        new NameInputConfirmListener(this, author, title, category, selectedSuras, dialog));
                dialog.show();
            } else {
                // Non-marked mode always arrives here with one URL, so startProcessing downloads
                // before exporting.
                startProcessing(selectedSuras);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Request code 1 is an audio pick, 2 a background pick and 100 the permission flow.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored entirely.
        if (resultCode == RESULT_OK) {
            Uri uri;
            if (requestCode == 100) {
                playVideo();
            } else if (requestCode == 1) {
                audioUri = data.getData();
                try {
                    fileNameView.setVisibility(View.VISIBLE);
                    fileNameView.setText(getFileName(audioUri));
                } catch (Exception ex) {
                }
                // Marks from the previous audio are dropped, since they were set against it.
                trackItems = new ArrayList();

                // When the duration text is not empty, it is cleared and hidden along with
                // videoButton.
                if (!durationView.getText().equals("")) {
                    durationView.setText("");
                    durationView.setVisibility(View.GONE);
                    videoButton.setVisibility(View.GONE);
                }

                // The pick is always copied to audiomp.mp3 in filesDir, overwriting any earlier
                // pick, and lastPlayed names it; prepareGeneration uses lastPlayed in marked mode.
                AppSettings.lastPlayed = "audiomp" + ".mp3";
                try {
                    copyUriToFile(audioUri, new File(AppSettings.filesDir + AppSettings.lastPlayed));
                    audioButton.setVisibility(View.VISIBLE);
                    // performClick runs audioButton's PlayerDialogClickListener as if the user had
                    // tapped it.
                    audioButton.performClick();
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), localizedText(new Locale(languageCode), R.string.copy_failed, getApplicationContext()), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 2) {
                uri = data.getData();
                // The MIME type decides the path: any type containing image goes down the image
                // path, and everything else is read as video.
                boolean isImage = getContentResolver().getType(data.getData()).contains("image");
                String height, width;
                if (isImage) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes the bounds only, without allocating pixel memory. If decoding fails,
                    // the sizes stay -1, which fails the aspect test below and shows the
                    // wrong-aspect toast.
                    options.inJustDecodeBounds = true;
                    try (InputStream imageStream = getApplicationContext().getContentResolver().openInputStream(uri)) {
                        BitmapFactory.decodeStream(imageStream, null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    height = "" + options.outHeight;
                    width = "" + options.outWidth;
                    totalDuration = 10000.0;
                } else {
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(getApplicationContext(), uri);

                    String size = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                    String orientation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    try {
                        metaRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A rotation of 90 or 270 swaps the sides so width and height match what is
                    // shown. For example, 1920x1080 stored with rotation 90 becomes width 1080 and
                    // height 1920, and takes the portrait path.
                    int angle = orientation == null ? 0 : Integer.parseInt(orientation);

                    if (angle == 90 || angle == 270) {
                        height = width;
                        width = size;
                    } else {
                        height = size;
                    }
                    totalDuration = Double.parseDouble(duration);
                }
                // The test checks divisibility by 9 and 16 in either order, not the exact ratio.
                // 1920x1080 and 1080x1920 pass, 1000x1000 fails, and 1440x1080 also passes.
                if ((Double.parseDouble(height) % 9 == 0 && Double.parseDouble(width) % 16 == 0)
                        || (Double.parseDouble(height) % 16 == 0 && Double.parseDouble(width) % 9 == 0)) {
                    int i = 0;
                    try {
                        // Find the highest consecutive index already used by a custom background.
                        boolean customExists = true;
                        while (customExists) {
                            // Example: with _1 and _2 present in either form and _3 absent, i ends
                            // at 2 and the new clip takes number 3. A gap stops the search, so if
                            // _1 is missing, number 1 is used even when _2 exists.
                            int next = i + 1;
                            if (new File(AppSettings.filesDir + "bg_video_mobile_custom_" + next + ".mp4").exists()
                                    || new File(AppSettings.filesDir + "bg_video_youtube_custom_" + next + ".mp4").exists()) {
                                i = next;
                                continue;
                            }
                            customExists = false;
                        }

                        // Width at least height means landscape or square, and the user then
                        // chooses between the crop_portrait and keep_landscape options.
                        // VideoImportClickListener gets the index i, while
                        // ImageImportClickListener gets the finished youtube result name.
                        if (Double.parseDouble(width) >= Double.parseDouble(height)) {

                            String resultName = "bg_video_youtube_custom_" + (i + 1) + ".mp4";

                            Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.dialog_import);
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                                    WindowManager.LayoutParams.WRAP_CONTENT);
                            dialog.getWindow().setGravity(Gravity.CENTER);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            LinearLayout cropImage;
                            LinearLayout smartCrop;

                            TextView selectionText;
                            TextView hintText1;
                            TextView hintText2;

                            cropImage = (LinearLayout) dialog.findViewById(R.id.crop_portrait);
                            smartCrop = (LinearLayout) dialog.findViewById(R.id.keep_landscape);
                            selectionText = (TextView) dialog.findViewById(R.id.import_question);
                            hintText1 = (TextView) dialog.findViewById(R.id.import_hint_crop);
                            hintText2 = (TextView) dialog.findViewById(R.id.import_hint_keep);
                            if (languageCode.equals("ar")) {
                                selectionText.setTypeface(fontBody);
                                hintText1.setTypeface(fontBody);
                                hintText2.setTypeface(fontBody);
                            } else {
                                selectionText.setTypeface(fontMedium);
                                hintText1.setTypeface(fontMedium);
                                hintText2.setTypeface(fontMedium);
                            }

                            VideoImportClickListener dialogClickListener = new VideoImportClickListener(this, dialog,
                                    isImage, uri, i, width, height);
                            cropImage.setOnClickListener(dialogClickListener);

                            ImageImportClickListener imageImportClickListener =
                                    new ImageImportClickListener(this, dialog, isImage, uri,
                                            resultName, width, height);
                            smartCrop.setOnClickListener(imageImportClickListener);
                            dialog.show();

                        } else {
                            // Portrait sources are converted at once as mobile clips: images are
                            // scaled to 540x960, and videos are scaled to 540x960 unless they
                            // already have that size.
                            String resultName = "bg_video_mobile_custom_" + (i + 1) + ".mp4";

                            if (isImage) {
                                processImageFile(uri, resultName, width, height, true);
                            } else {
                                processVideoFile(uri, resultName, "540x960", width, height);
                            }
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    // Shown for sizes that fail the 9 and 16 test, which includes images whose
                    // bounds could not be read.
                    Toast.makeText(getApplicationContext(), localizedText(new Locale(languageCode), R.string.wrong_aspect, getApplicationContext()), Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Only grantResults[0] is examined. A denial asks again straight away only while the system
     * would still show the request; once the user has refused for good, it is not asked again.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    playVideo();
                } else if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // requestStoragePermissions rebuilds the list from the current grants, so only
                    // permissions still missing are asked for again; if all are now granted, it
                    // plays instead.
                    requestStoragePermissions();
                }
                break;
            case 200:
                break;
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts playback in videoView each time the activity comes back to the front.
        videoView.start();
        SharedPreferences prefs = getSharedPreferences("mivaLix_settings", MODE_PRIVATE);
        // Counts are reloaded from preferences so values saved while the activity was paused show
        // up; on first launch this repeats what onCreate has just read.
        genCount = prefs.getInt("gen_v_n", 0);
        genCountView.setText("" + genCount);
        shareCount = prefs.getInt("share_v_n", 0);
        shareCountView.setText("" + shareCount);
    }

}
