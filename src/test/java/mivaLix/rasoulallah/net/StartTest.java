/*
 * Robolectric tests of the app's start, run against the local content server that TestSupport
 * starts once and shares across the tests. Every test first calls TestSupport.reset, so the static
 * AppSettings and the storage folders begin as on a first start. Loading that finishes off the
 * main thread is awaited with TestSupport.idleUntil, which keeps running the main looper until a
 * condition holds. After all tests of the class, the class-level teardown stops the shared server.
 * Besides the normal start, the tests cover an unreachable server and both answers to the storage
 * permission request.
 */
package mivaLix.rasoulallah.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.VideoView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import app.ui.AppSettings;
import app.ui.AudioItem;
import app.ui.ThumbnailItem;

/**
 * The start command (see README): the launcher hands over to the main screen, which loads the
 * backgrounds grid, the reciters, their categories and a category's audio items from the content
 * server stand-in; the main screen is drawn to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built: it points AppSettings.baseUrl at the running
        // server and the storage folders at this test's fresh external storage, and it clears the
        // values earlier tests left behind.
        TestSupport.reset();
    }

    @Test
    public void splashOpensMainScreenWithItsLists() throws Exception {
        // As after earlier runs: one stock background downloaded, one imported from the device.
        new File(AppSettings.filesDir).mkdirs();
        // Files.copy fails if the target already exists, which the fresh storage folder of each
        // test avoids.
        for (String name : new String[]{"bg_video_mobile_2.mp4", "bg_video_youtube_2.mp4"}) {
            Files.copy(new File("stubs/content/video_l/" + name).toPath(), new File(AppSettings.filesDir + name).toPath());
        }
        // Writes a 2-second, 540x960 purple video at 5 frames per second under the imported-file
        // name. make fails the test if ffmpeg exits non-zero, so ffmpeg must be on the PATH.
        TestSupport.make(new File(AppSettings.filesDir + "bg_video_mobile_custom_1.mp4"),
                "-f", "lavfi", "-i", "color=c=purple:s=540x960:d=2:r=5", "-pix_fmt", "yuv420p");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView intro = splash.findViewById(R.id.splash_video);
        // Completion is fired twice to check that a repeated completion starts the main screen
        // only once; the queue of started activities must then be empty once the first is taken.
        shadowOf(intro).getOnCompletionListener().onCompletion(null);
        shadowOf(intro).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Built from the splash's own intent, so the main activity receives what the splash put in
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.idleUntil("the audio items", () -> main.trackList.getAdapter() != null);
        TestSupport.idleUntil("the grid", () -> main.gridView.getAdapter() != null);

        assertArrayEquals(new String[]{"English", "عربي"}, AppSettings.reciters);
        assertEquals("عربي", main.reciterView.getText().toString());
        assertArrayEquals(new String[]{"أجور_عظيمة", "الصَّبر"}, AppSettings.categories);
        ListAdapter audio = main.trackList.getAdapter();
        assertEquals(2, audio.getCount());
        assertEquals("الحلم-الشيخ_أحمد", ((AudioItem) audio.getItem(0)).title);
        // Seven background entries are expected here, with the imported file present; the
        // server-down test, which imports nothing, expects six.
        assertEquals(7, main.seekList.size());
        assertTrue(((ThumbnailItem) main.seekList.get(2)).downloaded);
        assertEquals("bg_video_mobile_custom_1.mp4", ((ThumbnailItem) main.seekList.get(6)).fileName);

        File png = new File("target/main-screen.png");
        View root = main.getWindow().getDecorView().getRootView();
        // The bitmap takes the root view's laid-out size. createBitmap throws
        // IllegalArgumentException if either side is 0, so setup() must already have laid out the
        // window.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("content server: " + AppSettings.baseUrl);
        System.out.println("splash -> " + next.getComponent().getShortClassName());
        System.out.println("reciters: " + String.join(", ", AppSettings.reciters) + " (showing " + main.reciterView.getText() + ")");
        System.out.println("categories: " + String.join(", ", AppSettings.categories) + " (showing " + main.subtitleView.getText() + ")");
        for (int i = 0; i < audio.getCount(); i++) {
            System.out.println("audio item: " + ((AudioItem) audio.getItem(i)).title);
        }
        for (Object item : main.seekList) {
            ThumbnailItem thumbnail = (ThumbnailItem) item;
            // An entry with an empty file name prints as the device picker. An empty url prints no
            // server state; otherwise downloaded chooses between the two labels.
            System.out.println("background: " + (thumbnail.fileName.isEmpty() ? "(pick from the device)" : thumbnail.fileName)
                    + (thumbnail.url.isEmpty() ? "" : thumbnail.downloaded ? " downloaded" : " on the server"));
        }
        System.out.println("main screen drawn to " + png.getAbsolutePath());
    }

    @AfterClass
    public static void stopServer() {
        // The server is static and shared through TestSupport. Nulling it makes the next reset,
        // for instance from another test class in the same JVM, start a new server instead of
        // reusing a closed socket.
        TestSupport.server.stop();
        TestSupport.server = null;
        System.out.println("content server stopped");
    }

    @Test
    public void serverDownLeavesTheListsEmptyWithoutACrash() throws Exception {
        // Nothing is expected to listen on this loopback port, so every listing request fails. The
        // next reset restores the real server URL.
        AppSettings.baseUrl = "http://127.0.0.1:9/";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil("the grid", () -> main.gridView.getAdapter() != null);
        // Once the loading bar is gone, the failed listing has been handled; asserting earlier
        // could race the background request.
        TestSupport.idleUntil("the failed listing", () -> main.loadingBar.getVisibility() == View.GONE);
        // Reciters stay as reset left them, no track adapter is set, and the background grid still
        // fills.
        assertEquals(0, AppSettings.reciters.length);
        assertEquals(null, main.trackList.getAdapter());
        assertEquals(6, main.seekList.size());
    }

    @Test
    public void storageAnswerPlaysTheBackgroundOrAsksNoMore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() is expected to have asked for storage permission already; the result calls below
        // echo its request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        int[] answers = new int[asked.requestedPermissions.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(100, asked.requestedPermissions, answers);
        // assertSame shows that the denial made no new request: the last request is still the
        // original object.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());

        Arrays.fill(answers, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(100, asked.requestedPermissions, answers);
        // After the grant, the video view gets the current background's path. reset set
        // currentFile, so this path is filesDir followed by bg_video_mobile_1.mp4.
        assertEquals(AppSettings.filesDir + AppSettings.currentFile, shadowOf(main.videoView).getVideoURIString());
    }
}
