/*
 * Drives MainActivity under Robolectric through making a video from start to end, with the real
 * ffmpeg run by TestSupport. setUp puts the background clips in place and waits for the lists. The
 * helpers then act as the user: background() picks a clip and fires the VideoView's prepared
 * callback, chooseAudio() or ownAudio() supply the sound, nameDialog() opens the name form, and
 * expectVideo() waits for the PreviewActivity launch and probes the file that was made. Launched
 * activities pile up on the activity's shadow, so forgetStartedActivities() must run before an
 * export, or expectVideo would read an earlier intent.
 */
package mivaLix.rasoulallah.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.ui.AppSettings;
import app.ui.AudioItem;
import app.ui.TrackItem;

/** Generating a video: from the server's audio, from your own audio, cancel, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class GenerateTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        new File(AppSettings.filesDir).mkdirs();
        for (String name : new String[]{"bg_video_mobile_1.mp4", "bg_video_youtube_1.mp4"}) {
            // Files.copy without options throws when the target already exists, so every run needs
            // a files folder that holds no earlier copies.
            Files.copy(new File("stubs/content/video_l/" + name).toPath(), new File(AppSettings.filesDir + name).toPath());
        }
        // Makes a 10 second, 540x960, 25 fps clip under the custom background name that the grid
        // can offer.
        TestSupport.make(new File(AppSettings.filesDir + "bg_video_mobile_custom_1.mp4"),
                "-f", "lavfi", "-i", "color=c=purple:s=540x960:d=10:r=25", "-pix_fmt", "yuv420p");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapters are set only after loading ends, and the helpers read items from both, so
        // the test waits for both of them.
        TestSupport.idleUntil("the audio items", () -> main.trackList.getAdapter() != null && main.gridView.getAdapter() != null);
    }

    /** Taps a background of the grid; the VideoView is prepared with the clip's real length. */
    void background(int position) throws Exception {
        main.gridView.performItemClick(null, position, 0);
        // The shadow VideoView has no real media, so the clip's length is set by hand from the
        // probe of AppSettings.currentFile, which the grid click has just chosen. Field 0 of a
        // probe is the length in ms, as expectVideo also uses it.
        shadowOf(main.videoView).setDuration(Integer.parseInt(TestSupport.probe(AppSettings.filesDir + AppSettings.currentFile)[0]));
        shadowOf(main.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    /** Chooses the first audio item of the list by previewing it; returns its length in ms. */
    int chooseAudio() throws Exception {
        AudioItem item = (AudioItem) main.trackList.getAdapter().getItem(0);
        // Item paths resolve only after they are registered, so the server path and then
        // processAudio.mp3 are mapped to the stub file named after the item's title; the second
        // call returns that file's facts.
        TestSupport.registerMedia(item.path);
        String local = "stubs/content/عربي/أجور_عظيمة/" + item.title + ".mp3";
        String[] facts = TestSupport.registerMedia(AppSettings.filesDir + "processAudio.mp3", local);
        shadowOf(Looper.getMainLooper()).idle();
        main.trackList.getChildAt(0).findViewById(R.id.play_selection_1).performClick();
        // Advancing the looper's clock by 300 ms runs the work that the preview click posts with a
        // delay, after which the query must hold the item's title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(item.title, AppSettings.query);
        return Integer.parseInt(facts[0]);
    }

    void forgetStartedActivities() {
        // Each call removes one launched intent, so the loop ends only when the queue is empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Drops the permission request and the pickers.
        }
    }

    /** Waits for the export and checks the made video. */
    void expectVideo(String size, double seconds) throws Exception {
        // The export ends off the main thread, so the looper is idled until some activity launch
        // is queued.
        TestSupport.idleUntil("the preview", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra("filepath");
        assertEquals(main.outputPath, path);
        // The name must be mivaLix_ followed by exactly 13 digits, the width of a millisecond
        // clock value.
        assertTrue(new File(path).getName().matches("mivaLix_\\d{13}\\.mp4"));
        String[] facts = TestSupport.probe(path);
        // Field 3 lists the stream kinds; turning 'a' into 'A' accepts either case, so the result
        // must be one video stream and one audio stream.
        assertEquals("vA", facts[3].replace('a', 'A'));
        assertEquals(size, facts[1] + "x" + facts[2]);
        // A 300 ms tolerance: the chosen sound of, say, 4.2 s passes for any made length from 3900
        // to 4500 ms.
        assertEquals(seconds * 1000, Double.parseDouble(facts[0]), 300);
        assertEquals("1", main.genCountView.getText().toString());
        assertEquals(1, main.getSharedPreferences("mivaLix_settings", 0).getInt("gen_v_n", 0));
    }

    @Test
    public void videoFromTheServersAudio() throws Exception {
        background(1);
        int length = chooseAudio();
        // The text FAB switches the platform to youtube, and the export then uses 1280x720.
        main.textFab.performClick();
        assertEquals("youtube", main.platform);
        assertEquals(android.view.View.VISIBLE, main.shareFab.getVisibility());
        forgetStartedActivities();
        // A server that sends no length: the audio is read to its end.
        AppSettings.baseUrl = TestSupport.lengthless();
        main.shareFab.performClick();
        assertEquals("1280x720", main.videoSize);
        expectVideo("1280x720", length / 1000.0);
        // Besides the video, the export leaves the rendered title image name.png in the files
        // folder.
        assertTrue(new File(AppSettings.filesDir + "name.png").exists());
    }

    @Test
    public void customBackgroundAsksTheTextPositionFirst() throws Exception {
        // Position 6 is taken as the custom background, which makes the save FAB ask for the text
        // position before exporting at 360x640.
        background(6);
        int length = chooseAudio();
        main.audioFab.performClick();
        forgetStartedActivities();
        main.saveFab.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.ren).performClick();
        assertEquals("bottom", main.textPosition);
        expectVideo("360x640", length / 1000.0);
    }

    /** Picks an own audio file and marks start and end in the player dialog. */
    float[] ownAudio(int seconds, boolean mark) throws Exception {
        // Makes a mono 300 Hz sine file of the given length in external storage for the picker to
        // return.
        File file = TestSupport.make(new File(Environment.getExternalStorageDirectory(), "mine.mp3"),
                "-f", "lavfi", "-i", "sine=frequency=300:duration=" + seconds, "-ac", "1");
        main.startButton.performClick();
        // The picker request is kept so that receiveResult can answer that exact intent with the
        // file's uri.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri uri = TestSupport.picked(file);
        TestSupport.registerMedia(uri.toString(), file.getAbsolutePath());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog player = ShadowDialog.getLatestDialog();
        if (mark) {
            ListView marks = player.findViewById(R.id.audioList);
            player.findViewById(R.id.btnPlay).performClick();
            // Play runs for 1 s of looper time, the first mark is set, a further 3 s pass, then
            // the second is set, so the marks lie about 3 s apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            marks.getChildAt(0).findViewById(R.id.clock).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            marks.getChildAt(1).findViewById(R.id.clock).performClick();
        }
        player.findViewById(R.id.exit_dialog).performClick();
        // The start and end times are read back from the first two TrackItems, which hold them in
        // seconds.
        return new float[]{((TrackItem) main.trackItems.get(0)).duration, ((TrackItem) main.trackItems.get(1)).duration};
    }

    Dialog nameDialog() {
        // Launches are drained, then the record panel, text FAB and settings FAB are pressed in
        // this order to open the name dialog.
        forgetStartedActivities();
        main.recordPanel.performClick();
        main.textFab.performClick();
        main.settingsFab.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks that the dialog has the view that the tests press to submit it.
        assertNotNull(dialog.findViewById(2131296403));
        return dialog;
    }

    @Test
    public void videoFromOwnAudioBetweenTheMarks() throws Exception {
        background(1);
        float[] marks = ownAudio(6, true);
        Dialog dialog = nameDialog();
        ((EditText) dialog.findViewById(2131296381)).setText("Ahmad");
        ((EditText) dialog.findViewById(2131296378)).setText("Lesson");
        ((EditText) dialog.findViewById(2131296374)).setText("Mine");
        dialog.findViewById(2131296403).performClick();
        assertEquals("Mine", AppSettings.selectedFilter);
        assertEquals("Lesson", main.pendingLabel);
        expectVideo("854x480", marks[1] - marks[0]);
        String audioList = new String(Files.readAllBytes(new File(AppSettings.filesDir + "audio.txt").toPath()));
        // The audio list must name audiomp.mp3 and begin at the first mark, so the export cuts the
        // sound between the two marks.
        assertTrue(audioList.startsWith("file 'audiomp.mp3'\ninpoint " + marks[0] + "\n"));
    }

    @Test
    public void cancelEndsFfmpegWithoutAnError() throws Exception {
        background(1);
        // A 60 second sound, unmarked, keeps ffmpeg busy long enough for the cancel press to reach
        // it.
        ownAudio(60, false);
        Dialog dialog = nameDialog();
        ((EditText) dialog.findViewById(2131296381)).setText("Ahmad");
        dialog.findViewById(2131296403).performClick();
        ProgressDialog progress = main.progressDialog;
        assertTrue(progress.isShowing());
        progress.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!progress.isShowing());
        // ffmpeg runs as a child process of the test JVM; the test waits until none is alive
        // before checking that cancelling left no toast, preview or count.
        TestSupport.idleUntil("ffmpeg's end", () -> ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, main.genCount);
    }

    String toastAfter(Runnable action) throws Exception {
        // Clearing first keeps an earlier toast from ending the wait at once.
        ShadowToast.reset();
        action.run();
        TestSupport.idleUntil("a toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void refusals() throws Exception {
        // Default mode with no audio chosen.
        assertEquals(main.getString(2131689583), toastAfter(() -> main.shareFab.performClick()));

        // An audio item that the server doesn't have.
        AppSettings.query = "missing";
        assertEquals(main.getString(R.string.fav_not_done), toastAfter(() -> main.shareFab.performClick()));

        // The background isn't on disk: ffmpeg fails.
        AppSettings.currentFile = "bg_video_mobile_4.mp4";
        chooseAudio();
        assertEquals(main.getString(R.string.error_encoding_video_report), toastAfter(() -> main.shareFab.performClick()));

        // A media page with no track marks.
        main.recordPanel.performClick();
        assertEquals(main.getString(2131689505), toastAfter(() -> main.shareFab.performClick()));

        // An empty name keeps the name dialog open.
        ownAudio(3, false);
        Dialog dialog = nameDialog();
        assertEquals(main.getString(R.string.error_position_incomplete), toastAfter(() -> dialog.findViewById(2131296403).performClick()));
        assertTrue(dialog.isShowing());

        // No network.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(main.getString(2131689531), toastAfter(() -> main.shareFab.performClick()));
    }
}
