/*
 * Checks the helpers that the export depends on: time formatting and diacritic stripping, finding
 * the largest text size that fits, writing the ffmpeg concat lists, and turning ffmpeg's time=
 * output into dialog progress. The concat test sets the frame length, platform and sound length on
 * the activity by hand, then reads the written audio.txt and repeat.txt back from the files
 * folder.
 */
package mivaLix.rasoulallah.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import app.ui.AppSettings;
import app.ui.ProcessCallbackHandler;
import app.ui.TrackItem;
import ffmpeg.FfmpegOutputLine;

/** The rules the jobs rest on: times, text fitting, the concat lists and ffmpeg's progress. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void timesAndNames() {
        // 3725 s is 62 min 5 s and shows as 02:05, so hours are not shown; 65.9 s shows as 01:05,
        // with the fraction dropped.
        assertEquals("02:05", AppSettings.formatTime(3725f));
        assertEquals("01:05", AppSettings.formatTime(65.9f));
        assertEquals("الصبر", AppSettings.stripDiacritics("الصَّبر"));
        assertEquals("song.mp3", main.getFileName(Uri.parse("file:///x/y/song.mp3")));
    }

    @Test
    public void fittedTextIsTheLargestThatFits() throws Exception {
        Paint paint = new Paint();
        // The returned size must fit inside 370 by 45, and the next whole size up must not.
        float size = MainActivity.fitTextSize("Patience", paint, 370, 45);
        Rect bounds = new Rect();
        paint.setTextSize(size);
        paint.getTextBounds("Patience", 0, 8, bounds);
        assertTrue(bounds.width() < 370 && bounds.height() < 45);
        paint.setTextSize(size + 1);
        paint.getTextBounds("Patience", 0, 8, bounds);
        assertTrue(bounds.width() >= 370 || bounds.height() >= 45);
        assertEquals(0f, MainActivity.fitTextSize(null, paint, 370, 45), 0f);
        // A title such as "-Part" leaves no text before the dash: fitting it ends, at 0.
        float[] empty = {-1f};
        // Run on a daemon thread with a 10 s join, so a fit that never returned would leave -1 and
        // fail the check rather than hang the run.
        Thread fit = new Thread(() -> empty[0] = MainActivity.fitTextSize("", new Paint(), 370, 45));
        fit.setDaemon(true);
        fit.start();
        fit.join(10000);
        assertEquals(0f, empty[0], 0f);
    }

    String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(AppSettings.filesDir + name).toPath()));
    }

    @Test
    public void concatListsCoverTheAudio() throws Exception {
        new File(AppSettings.filesDir).mkdirs();
        main.frameRateMs = 10999;
        main.platform = "youtube";
        // Gives processAudio.mp3 a reported length of 61000 ms, which the unmarked audio list
        // writes as outpoint 61.0.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(main, Uri.parse(AppSettings.filesDir + "processAudio.mp3")),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "61000");
        main.writeConcatFiles(new String[]{"x.mp3"}, AppSettings.filesDir + "audio.txt", AppSettings.filesDir + "image.txt");
        assertEquals("file 'processAudio.mp3'\noutpoint 61.0\n", read("audio.txt"));
        // With 10999 ms per clip, a 61 s sound makes an 8 line repeat list of youtube clips.
        assertEquals(8, read("repeat.txt").split("\n").length);
        assertTrue(read("repeat.txt").startsWith("file 'bg_video_youtube_1.mp4'\n"));

        main.platform = "mobile";
        main.trackItems.add(new TrackItem("start", 12.5f));
        main.trackItems.add(new TrackItem("end", 47f));
        main.bottomPanel.setVisibility(View.GONE);
        // With two marks and the bottom panel hidden, the list cuts from 12.5 to 47, and
        // totalDuration becomes (47 - 12.5) × 1000 = 34500 ms, for which the repeat list has 5
        // lines.
        main.writeConcatFiles(new String[]{"audiomp.mp3"}, AppSettings.filesDir + "audio.txt", AppSettings.filesDir + "image.txt");
        assertEquals("file 'audiomp.mp3'\ninpoint 12.5\noutpoint 47.0\n", read("audio.txt"));
        assertEquals(34500, main.totalDuration, 0.1);
        assertEquals(5, read("repeat.txt").split("\n").length);
        assertTrue(read("repeat.txt").startsWith("file 'bg_video_mobile_1.mp4'\n"));
    }

    @Test
    public void progressFollowsFfmpegsTime() {
        main.totalDuration = 180000;
        main.progressDialog.setMax(100);
        ProcessCallbackHandler handler = new ProcessCallbackHandler(main);
        // time=00:01:30.50 is 90500 ms out of 180000, which is 50.3%, stored as 50.
        handler.onProgress(new FfmpegOutputLine("frame=1 time=00:01:30.50 bitrate=1k"));
        assertEquals(50, main.progressDialog.getProgress());
        handler.onProgress(new FfmpegOutputLine("size=1kB other line"));
        assertEquals(50, main.progressDialog.getProgress());
        // A time of N/A sets progress to 1, while a line with no time field leaves it unchanged.
        handler.onProgress(new FfmpegOutputLine("time=N/A bitrate=N/A"));
        assertEquals(1, main.progressDialog.getProgress());
    }
}
