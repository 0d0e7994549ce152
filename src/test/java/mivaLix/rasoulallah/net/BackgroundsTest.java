/*
 * Robolectric tests of the backgrounds grid that tap entries, pick files and long-press entries on
 * a real MainActivity, then check files in filesDir and the video the view plays. Imports are
 * checked on their real output: TestSupport.probe reports the length in ms, the width, the height
 * and the stream kinds, and pixel reads a colour with the ffmpeg executable. Every test waits for
 * the grid adapter first, because the mode-4 load that builds it runs asynchronously. Entry 0 is
 * the picker, and custom entries follow the stock ones.
 */
package mivaLix.rasoulallah.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.ui.AppSettings;
import app.ui.ThumbnailItem;

/** The backgrounds grid: download a stock one, import one from the device, delete a custom one. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundsTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil("the grid", () -> main.gridView.getAdapter() != null);
    }

    void tap(int position) {
        // A null view is enough to route the click to the grid's listener at that position.
        main.gridView.performItemClick(null, position, 0);
    }

    String playing() {
        // The string is the last URI given to the video view.
        return shadowOf(main.videoView).getVideoURIString();
    }

    @Test
    public void stockBackgroundDownloadsThenPlays() throws Exception {
        // Position 3 is the stock entry for bg_video_mobile_3.mp4. Its download fetches both files
        // of the pair, then plays the mobile one.
        tap(3);
        TestSupport.idleUntil("the download", () -> ((ThumbnailItem) main.seekList.get(3)).downloaded);
        assertTrue(new File(AppSettings.filesDir + "bg_video_youtube_3.mp4").length() > 0);
        assertEquals(AppSettings.filesDir + "bg_video_mobile_3.mp4", playing());

        // On disk now: plays at once, with no download.
        main.videoView.setVideoURI(null);
        // The URI is cleared first, so the second tap is seen to set it again without showing any
        // dialog.
        tap(3);
        assertEquals(AppSettings.filesDir + "bg_video_mobile_3.mp4", playing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        // A loopback port where nothing is expected to listen makes the download fail.
        AppSettings.baseUrl = "http://127.0.0.1:9/";
        tap(1);
        TestSupport.idleUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.fav_not_done), ShadowToast.getTextOfLatestToast());
        // The test passes if either the file is missing or the item is not marked as downloaded.
        assertFalse(new File(AppSettings.filesDir + "bg_video_mobile_1.mp4").exists()
                && ((ThumbnailItem) main.seekList.get(1)).downloaded);
    }

    @Test
    public void preparedBackgroundLoopsAndSetsClipLength() {
        // The prepared listener turns looping on and copies the 10000 ms duration into
        // frameRateMs.
        shadowOf(main.videoView).setDuration(10000);
        MediaPlayer player = new MediaPlayer();
        shadowOf(main.videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertEquals(10000, main.frameRateMs);
    }

    /** Picks a file through grid entry 0, as the device's picker would hand it back. */
    void pick(File file) throws Exception {
        // Entry 0 opens the device picker.
        tap(0);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Uri uri = TestSupport.picked(file);
        TestSupport.registerMedia(uri.toString(), file.getAbsolutePath());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    File awaitImport(String name) throws Exception {
        File made = new File(AppSettings.filesDir + name);
        // The import is done when the flag has dropped and the output file exists. The grid then
        // has 7 entries, with the new one last at index 6, and a non-zero progress shows that
        // progress was reported.
        TestSupport.idleUntil("the import", () -> !main.isProcessing && made.exists());
        assertEquals(name, AppSettings.currentFile);
        assertEquals(made.getAbsolutePath(), playing());
        TestSupport.idleUntil("the grid reload", () -> main.seekList.size() == 7);
        assertEquals(name, ((ThumbnailItem) main.seekList.get(6)).fileName);
        assertTrue(main.progressDialog.getProgress() > 0);
        return made;
    }

    File source(String name, String... args) throws Exception {
        return TestSupport.make(new File(Environment.getExternalStorageDirectory(), name), args);
    }

    /** The colour at x, y of a video's first frame. */
    static int[] pixel(File video, int x, int y) throws Exception {
        // The frame is cropped to 1x1 at x, y and written as one raw rgb24 frame, which is three
        // bytes; & 255 turns each signed byte into 0 to 255.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getAbsolutePath(), "-vf", "format=rgb24,crop=1:1:" + x + ":" + y,
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = p.getInputStream().readAllBytes();
        p.waitFor();
        return new int[]{rgb[0] & 255, rgb[1] & 255, rgb[2] & 255};
    }

    @Test
    public void portraitImageBecomesMobileBackground() throws Exception {
        // Blue with a red band down its left quarter: undistorted, the band stays where it was.
        pick(source("portrait.png", "-f", "lavfi", "-i", "color=c=blue:s=1080x1920,drawbox=w=270:h=1920:c=red:t=fill", "-frames:v", "1"));
        // Scaling 1080x1920 to 540x960 halves the 270 px band to 135 px, so x = 60 lies in the
        // band and x = 400 outside it. The clip lasts 10000 ms and has a video stream only.
        File made = awaitImport("bg_video_mobile_custom_1.mp4");
        String[] facts = TestSupport.probe(made.getAbsolutePath());
        assertArrayEquals(new String[]{"10000", "540", "960", "v"}, facts);
        int[] band = pixel(made, 60, 480), rest = pixel(made, 400, 480);
        assertTrue(band[0] > 200 && band[2] < 60);
        assertTrue(rest[2] > 200 && rest[0] < 60);
    }

    @Test
    public void importThatCannotRunLeavesNoImportPending() throws Exception {
        // The picked image is gone before its choice is made.
        File gone = source("landscape.jpg", "-f", "lavfi", "-i", "color=c=blue:s=1920x1080", "-frames:v", "1");
        // The choice made through a view with a numeric id fails on the deleted source, showing
        // the report toast and clearing the flag.
        pick(gone);
        gone.delete();
        choiceDialog().findViewById(2131296334).performClick();
        assertEquals(main.getString(R.string.error_encoding_video_report), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isProcessing);

        // Cancelled while ffmpeg runs.
        pick(source("portrait.mp4", "-f", "lavfi", "-i", "color=c=red:s=720x1280:d=10:r=25", "-pix_fmt", "yuv420p"));
        // A 10 s source keeps ffmpeg running long enough to cancel with the neutral button; the
        // test then waits until no child process is alive and idles for the posted cleanup.
        assertTrue(main.isProcessing);
        main.progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idleUntil("ffmpeg's end", () -> ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive));
        shadowOf(main.getMainLooper()).idle();
        assertFalse(main.isProcessing);
    }

    @Test
    public void portraitVideoBecomesSilentMobileBackground() throws Exception {
        // The source has a sine audio track, yet the output has only a video stream at 540x960.
        pick(source("portrait.mp4", "-f", "lavfi", "-i", "color=c=red:s=720x1280:d=2:r=10", "-f", "lavfi", "-i", "sine=d=2",
                "-pix_fmt", "yuv420p", "-shortest"));
        File made = awaitImport("bg_video_mobile_custom_1.mp4");
        String[] facts = TestSupport.probe(made.getAbsolutePath());
        assertEquals("540x960 v", facts[1] + "x" + facts[2] + " " + facts[3]);
    }

    Dialog choiceDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void landscapeVideoCroppedToMobile() throws Exception {
        pick(source("landscape.mp4", "-f", "lavfi", "-i", "color=c=blue:s=1280x720:d=2:r=10", "-pix_fmt", "yuv420p"));
        // A landscape video brings up the choice dialog; this choice crops it to 540x960, and the
        // regex turns "length w h v" into "wxh v".
        choiceDialog().findViewById(2131296345).performClick();
        File made = awaitImport("bg_video_mobile_custom_1.mp4");
        assertEquals("540x960 v", String.join(" ", TestSupport.probe(made.getAbsolutePath())).replaceAll("^\\d+ (\\d+) (\\d+)", "$1x$2"));
    }

    @Test
    public void landscapeImageKeptForYoutube() throws Exception {
        pick(source("landscape.jpg", "-f", "lavfi", "-i", "color=c=blue:s=1920x1080", "-frames:v", "1"));
        // The other choice keeps a landscape image for youtube as a 10000 ms 1280x720 clip.
        choiceDialog().findViewById(2131296334).performClick();
        File made = awaitImport("bg_video_youtube_custom_1.mp4");
        assertArrayEquals(new String[]{"10000", "1280", "720", "v"}, TestSupport.probe(made.getAbsolutePath()));
    }

    @Test
    public void otherAspectIsRefused() throws Exception {
        pick(source("square.png", "-f", "lavfi", "-i", "color=c=red:s=1000x1000", "-frames:v", "1"));
        // A 1:1 image gets the refusal toast, starts no processing and leaves no custom file.
        assertEquals(main.getString(2131689592), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isProcessing);
        assertArrayEquals(new String[0], new File(AppSettings.filesDir).list((dir, name) -> name.contains("custom")));
    }

    AlertDialog longPress(int position) {
        // The listener returns true when it handles the press.
        assertTrue(main.gridView.getOnItemLongClickListener().onItemLongClick(main.gridView, null, position, 0));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void customBackgroundDeletedWithItsPair() throws Exception {
        for (String name : new String[]{"bg_video_mobile_custom_1.mp4", "bg_video_youtube_custom_1.mp4"}) {
            // A stub clip is copied under both custom names. The grid then reaches 8 entries, the
            // mobile file sorts first at index 6, and deleting it removes both files and leaves 6
            // entries.
            Files.copy(new File("stubs/content/video_l/bg_video_mobile_1.mp4").toPath(), new File(AppSettings.filesDir + name).toPath());
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil("the grid", () -> main.seekList != null && main.seekList.size() == 8);

        longPress(6).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        TestSupport.idleUntil("the grid reload", () -> main.seekList.size() == 6);
        assertArrayEquals(new String[0], new File(AppSettings.filesDir).list((dir, name) -> name.contains("custom")));
    }

    @Test
    public void stockBackgroundAndEntryZeroAreNotDeleted() throws Exception {
        new File(AppSettings.filesDir).mkdirs();
        Files.copy(new File("stubs/content/video_l/bg_video_mobile_1.mp4").toPath(), new File(AppSettings.filesDir + "bg_video_mobile_1.mp4").toPath());
        // A stock entry is refused with a toast, and its file stays.
        longPress(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(main.getString(R.string.strcannot_delete_cached_video), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(AppSettings.filesDir + "bg_video_mobile_1.mp4").exists());

        // After the reset, getLatestDialog returns null unless a new dialog appears, so entry 0 is
        // seen to return false and show nothing.
        ShadowDialog.reset();
        assertFalse(main.gridView.getOnItemLongClickListener().onItemLongClick(main.gridView, null, 0, 0));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
