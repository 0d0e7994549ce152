/*
 * Robolectric tests that drive a real MainActivity against the content the server lists, such as
 * the reciter English with the categories Mercy and Patience. AppSettings is static and shared, so
 * each test first resets it through TestSupport, and the default time zone is restored after every
 * test. Small helpers carry the shared steps. choose drives a number-picker dialog. rowButton and
 * tapAndWait work the rows of the item list. pickAudio feeds a generated file through the
 * ACTION_GET_CONTENT round trip, and playerDialog finds the player dialog. Asynchronous loads are
 * awaited with TestSupport.idleUntil rather than fixed waits, except where a media clock must
 * advance by a set time.
 */
package mivaLix.rasoulallah.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

import app.ui.AppSettings;
import app.ui.AudioItem;
import app.ui.TrackItem;

/** Audio: reciter, category and search; preview an item; pick or record a file; the player dialog. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * A fresh activity for each test, built in setUp.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the activity is built, so onCreate reads fresh statics rather than
        // the ones an earlier test changed.
        TestSupport.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapter appears only after the whole reciter, category and item chain has finished
        // loading.
        TestSupport.idleUntil("the audio items", () -> main.trackList.getAdapter() != null);
    }

    /**
     * JUnit makes a new instance for each test, so this captures the zone in force before that
     * test runs.
     */
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    String firstItem() {
        // Returns null while there is no adapter, so idleUntil conditions can poll before the list
        // exists without throwing.
        return main.trackList.getAdapter() == null ? null : ((AudioItem) main.trackList.getAdapter().getItem(0)).title;
    }

    void choose(View opener, int value) {
        opener.performClick();
        // Idling runs the posted work that shows the dialog and lays it out before its views are
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        // NumberPicker measures digits, not the labels: it takes the dialog's width so they show whole.
        View sheet = (View) picker.getParent();
        // With a sheet 400 px wide and 16 px of padding on each side, the picker must be 368 px
        // wide.
        assertEquals(sheet.getWidth() - sheet.getPaddingLeft() - sheet.getPaddingRight(), picker.getWidth());
        picker.setValue(value);
        dialog.findViewById(R.id.button_confirm).performClick();
    }

    @Test
    public void reciterThenCategoryReloadTheLists() throws Exception {
        // A non-zero index is set first, so the reciter switch is seen to reset it to 0.
        AppSettings.categoryIndex = 1;
        // importButton opens the reciter picker, and value 0 is the first reciter, English.
        choose(main.importButton, 0);
        assertEquals("English", main.reciterView.getText().toString());
        // The categories and items of the new reciter load asynchronously, one after the other.
        TestSupport.idleUntil("the English items", () -> "Kindness".equals(firstItem()));
        assertArrayEquals(new String[]{"Mercy", "Patience"}, AppSettings.categories);
        assertEquals(0, AppSettings.categoryIndex);
        assertTrue(main.languageChanged);

        // saveButton opens the category picker; value 1 is Patience, and the subtitle changes
        // before its items arrive.
        choose(main.saveButton, 1);
        assertEquals("Patience", main.subtitleView.getText().toString());
        TestSupport.idleUntil("the Patience items", () -> "Patience-Part1".equals(firstItem()));
    }

    @Test
    public void searchIgnoresDiacriticsAndLoadsTheCategory() throws Exception {
        // The search dialog is opened through a view looked up by its numeric id.
        main.findViewById(2131296493).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dsInp)).setText("الصبر");
        // The query lacks the diacritic that the category name carries, and clicking ds_cancel
        // runs the search while the dialog stays open.
        dialog.findViewById(R.id.ds_cancel).performClick();
        ListView results = dialog.findViewById(R.id.listView);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("الصَّبر", results.getAdapter().getItem(0));

        // Choosing the result closes the dialog, selects position 1, shows the prefixed subtitle
        // and loads that category's items.
        shadowOf(results).performItemClick(0);
        assertFalse(dialog.isShowing());
        assertEquals(1, AppSettings.categoryIndex);
        assertEquals("التصنيف / الصَّبر", main.subtitleView.getText().toString());
        TestSupport.idleUntil("the category's items", () -> "الصبر_على_البلاء-الشيخ_محمد".equals(firstItem()));
    }

    ImageButton rowButton(int row) {
        // Idling first lets the rows redraw with the latest item state before getChildAt reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return main.trackList.getChildAt(row).findViewById(R.id.play_selection_1);
    }

    AudioItem item(int row) {
        return (AudioItem) main.trackList.getAdapter().getItem(row);
    }

    void tapAndWait(ImageButton button) {
        button.performClick();
        // 300 ms gives the posted prepare and start work time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void previewPlaysFromTheServerAndStops() throws Exception {
        // A zone half an hour off: a length is no time of day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // With an offset of 5 h 30 min, 6000 ms formatted as a time of day would read 30:06
        // instead of 00:06. facts[0] is the length in ms, and both rows are registered so either
        // player can prepare.
        String[] facts = TestSupport.registerMedia(item(0).path);
        TestSupport.registerMedia(item(1).path);
        tapAndWait(rowButton(0));
        assertTrue(AppSettings.player.isPlaying());
        assertTrue(item(0).playing);
        assertEquals(item(0).title, AppSettings.query);
        TextView time = main.trackList.getChildAt(0).findViewById(R.id.text_view_time_selection);
        assertEquals(View.VISIBLE, time.getVisibility());
        // A length of 6000 ms gives "00:06"; the fixed 00 minutes assumes a clip shorter than a
        // minute.
        assertEquals(String.format(java.util.Locale.ENGLISH, "00:%02d", Integer.parseInt(facts[0]) / 1000), time.getText().toString());

        MediaPlayer first = AppSettings.player;
        tapAndWait(rowButton(1));
        // Switching rows releases the first player to END and starts a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(AppSettings.player.isPlaying());
        assertEquals(item(1).title, AppSettings.query);
        assertFalse(item(0).playing);

        // Tapping the playing row again stops and releases it and puts the play icon back.
        tapAndWait(rowButton(1));
        assertFalse(item(1).playing);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(AppSettings.player).getState());
        assertEquals(main.getDrawable(R.drawable.play).getConstantState(), rowButton(1).getDrawable().getConstantState());

        // Played to its end: the row is reset and the player released.
        tapAndWait(rowButton(0));
        // Idling 100 ms past the clip's length lets its completion fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Integer.parseInt(facts[0]) + 100));
        assertFalse(item(0).playing);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(AppSettings.player).getState());
        assertEquals(main.getDrawable(R.drawable.play).getConstantState(), rowButton(0).getDrawable().getConstantState());
    }

    /** Picks an audio file of the device through startButton. */
    int pickedLength;

    Uri pickAudio() throws Exception {
        // The default is a 6 s clip named mine.mp3.
        return pickAudio("mine.mp3", 6);
    }

    Uri pickAudio(String name, int seconds) throws Exception {
        // The file is a mono 300 Hz sine tone of the given length in external storage.
        File file = TestSupport.make(new File(Environment.getExternalStorageDirectory(), name),
                "-f", "lavfi", "-i", "sine=frequency=300:duration=" + seconds, "-ac", "1");
        main.startButton.performClick();
        // getNextStartedActivityForResult consumes the request, so each pick looks for a fresh
        // one.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Uri uri = TestSupport.picked(file);
        // The media is registered before the result is delivered, so the player can prepare the
        // picked URI.
        pickedLength = Integer.parseInt(TestSupport.registerMedia(uri.toString(), file.getAbsolutePath())[0]);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        // Equal bytes show that the pick copied the source into filesDir as audiomp.mp3.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(new File(AppSettings.filesDir + "audiomp.mp3").toPath()));
        return uri;
    }

    Dialog playerDialog() {
        // btnPlay tells the player dialog apart from the other dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btnPlay));
        return dialog;
    }

    @Test
    public void pickedFileOpensThePlayerWithFreshMarks() throws Exception {
        // Three stale marks are added first; after the pick there must be exactly two, at 0 and at
        // the file's 6 s end.
        main.trackItems.add(new TrackItem("old", 1f));
        main.trackItems.add(new TrackItem("old", 2f));
        main.trackItems.add(new TrackItem("old", 3f));
        Uri uri = pickAudio();
        assertEquals(uri, main.audioUri);
        assertEquals("mine.mp3", main.fileNameView.getText().toString());
        assertEquals("audiomp.mp3", AppSettings.lastPlayed);
        playerDialog();
        assertEquals(2, main.trackItems.size());
        assertEquals(0f, ((TrackItem) main.trackItems.get(0)).duration, 0f);
        assertEquals(6f, ((TrackItem) main.trackItems.get(1)).duration, 0f);
    }

    @Test
    public void recordingTicksThenOpensThePlayer() throws Exception {
        // Nothing records until the microphone is granted.
        main.menuButton.performClick();
        // Without the permission, the click only requests it with code 200 and no recorder starts.
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(main.recorder);
        assertEquals(View.VISIBLE, main.menuButton.getVisibility());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.menuButton.performClick();
        assertNotNull(main.recorder);
        assertEquals(View.GONE, main.menuButton.getVisibility());
        assertEquals(View.VISIBLE, main.sideButton.getVisibility());
        // Advancing 65 s and running one tick gives 01:05, which is 1 min 5 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("01:05", main.durationView.getText().toString());

        String recording = AppSettings.filesDir + "audiomp.mp3";
        // A 65000 ms length is registered for the recording's path, so the player opened after
        // stopping can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(recording)),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        main.sideButton.performClick();
        assertNull(main.recorder);
        assertEquals(Uri.parse(recording), main.audioUri);
        assertEquals(View.GONE, main.trackList.getVisibility());
        assertEquals(View.VISIBLE, main.videoButton.getVisibility());
        playerDialog();
        // Five more seconds leave 01:05 showing, which shows the ticker stopped with the
        // recording.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:05", main.durationView.getText().toString());
    }

    @Test
    public void playerDialogPlaysMarksSeeksAndCloses() throws Exception {
        pickAudio();
        Dialog dialog = playerDialog();
        View play = dialog.findViewById(R.id.btnPlay), pause = dialog.findViewById(R.id.btnPause);
        SeekBar seekBar = dialog.findViewById(R.id.seekBar);
        TextView clock = dialog.findViewById(R.id.currentTime);
        // The bar's maximum is the length in ms.
        assertEquals(pickedLength, seekBar.getMax());

        play.performClick();
        assertTrue(main.mediaPlayer.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
        // 2050 ms is just past 2 s, so the clock shows 00:02 and the progress is at least 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
        assertEquals("00:02", clock.getText().toString());
        assertTrue(seekBar.getProgress() >= 2000);

        ListView marks = dialog.findViewById(R.id.audioList);
        // The clock button stores the current position in seconds, so 2050 ms becomes about 2.05,
        // within 0.05 of it.
        marks.getChildAt(0).findViewById(R.id.clock).performClick();
        assertEquals(main.mediaPlayer.getCurrentPosition() / 1000f, ((TrackItem) main.trackItems.get(0)).duration, 0.05f);
        TextView markTime = marks.getChildAt(0).findViewById(R.id.text_view_1);
        assertEquals(main.getColor(R.color.yellow), markTime.getCurrentTextColor());
        assertEquals("00:02", markTime.getText().toString());

        pause.performClick();
        assertFalse(main.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        // setProgress updates the clock at once, 4000 becoming 00:04, but the player seeks only
        // when tracking stops.
        seekBar.setProgress(4000);
        assertEquals("00:04", clock.getText().toString());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, main.mediaPlayer.getCurrentPosition());

        // Stop puts the position back to 0.
        dialog.findViewById(R.id.btnStop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.mediaPlayer.getCurrentPosition());

        // Played to the end: ready again from the start.
        play.performClick();
        // 6200 ms runs past the end of the 6 s file, and the PREPARED state shows the player was
        // readied to play again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6200));
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(main.mediaPlayer).getState());

        // Closing stops the player and puts the bar back to 0.
        dialog.findViewById(R.id.exit_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(main.mediaPlayer).getState());
        assertEquals(0, seekBar.getProgress());

        // Another file, then the same one opened again: the bar spans each, and its middle seeks to half.
        pickAudio("short.mp3", 4);
        // A 4 s file replaces the first one, and audioButton then reopens it. Half of its
        // registered length is computed with integer division and must be where the player seeks
        // to.
        dialog = playerDialog();
        assertEquals(pickedLength, ((SeekBar) dialog.findViewById(R.id.seekBar)).getMax());
        dialog.findViewById(R.id.exit_dialog).performClick();
        main.audioButton.performClick();
        seekBar = playerDialog().findViewById(R.id.seekBar);
        assertEquals(pickedLength, seekBar.getMax());
        seekBar.setProgress(pickedLength / 2);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pickedLength / 2, main.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void unreadableAudioIsRefused() throws Exception {
        // Gone before it could be copied.
        File gone = TestSupport.make(new File(Environment.getExternalStorageDirectory(), "gone.mp3"), "-f", "lavfi", "-i", "sine=duration=2");
        // The file is deleted after its URI is made, so copying fails with copy_failed and no
        // dialog opens.
        main.startButton.performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri uri = TestSupport.picked(gone);
        gone.delete();
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(main.getString(R.string.copy_failed), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Copied, but no player can read it.
        File broken = TestSupport.make(new File(Environment.getExternalStorageDirectory(), "broken.mp3"), "-f", "lavfi", "-i", "sine=duration=2");
        main.startButton.performClick();
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        uri = TestSupport.picked(broken);
        // addException makes the player throw on this source, so the dialog does not stay open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new IOException("unreadable"));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(main.getString(R.string.audio_unreadable), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playerNeedsAnAudioFirst() {
        // With no audio chosen yet, the button only shows a toast.
        main.audioButton.performClick();
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
