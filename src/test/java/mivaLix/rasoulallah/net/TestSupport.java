/*
 * Shared helpers for the tests. They keep one lazily started content server in a static field and
 * reset the app's static AppSettings to first-start values. A wait helper drives Robolectric's
 * main looper while real threads do their work. The ffprobe and ffmpeg wrappers create media files
 * and hand their real duration and size to Robolectric's media shadows. lengthless puts a relay in
 * front of the same server that strips Content-Length, so the client must read until the
 * connection closes.
 */
package mivaLix.rasoulallah.net;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.ui.AppSettings;
import contentserver.ContentServer;

/** Shared by the tests: the content server stand-in, fresh app state, waiting, and media facts. */
final class TestSupport {
    /**
     * Started by the first reset and reused by every later test. StartTest's class teardown stops
     * it and sets it back to null, so a later reset starts a new one.
     */
    static ContentServer server;

    private TestSupport() {
    }

    /** Starts the content server once, and resets the app's static state to a first start's. */
    static void reset() throws Exception {
        if (server == null) {
            // Port 0 takes any free port; baseUrl reads back the port that was actually bound.
            server = ContentServer.start(new File("stubs/content"), 0);
        }
        // Set again on every reset because a test may point baseUrl elsewhere, such as at a closed
        // port.
        AppSettings.baseUrl = server.baseUrl();
        // Robolectric gives each test a new external storage folder.
        AppSettings.storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Both folders end in a slash, so callers append a file name directly; for example,
        // filesDir + "bg_video_mobile_2.mp4" is a file inside files/.
        AppSettings.filesDir = AppSettings.storageRoot + AppSettings.folderName + "/files/";
        AppSettings.videosDir = AppSettings.storageRoot + AppSettings.folderName + "/videos/";
        AppSettings.reciters = new String[0];
        AppSettings.categories = new String[0];
        AppSettings.languageIndex = 0;
        AppSettings.categoryIndex = 0;
        AppSettings.selectedIndex = 0;
        AppSettings.language = "ar";
        AppSettings.defaultLanguage = "ar";
        AppSettings.query = "";
        AppSettings.pendingText = "";
        AppSettings.selectedFilter = "";
        AppSettings.lastPlayed = null;
        AppSettings.player = null;
        // The file the storage-permission test expects the video view to play once permission is
        // granted.
        AppSettings.currentFile = "bg_video_mobile_1.mp4";
        // FileProvider keeps the roots it found first; each test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Reads FileProvider's private static sCache field by reflection. Clearing it drops roots
        // cached from an earlier test's storage folder before picked() builds a URI.
        roots.setAccessible(true);
        ((Map) roots.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, letting background work go on meanwhile. */
    static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The wait gives up after 60 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Moves the main looper's clock on by 50 ms and runs the tasks that fall due,
            // including results that background threads have posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // A real sleep lets network or process threads make progress between turns of the main
            // looper.
            Thread.sleep(20);
        }
        Assert.fail("timed out waiting for " + what);
    }

    /** What ffprobe reads from a file or URL: duration (ms), width, height. */
    static String[] probe(String source) throws Exception {
        // ffprobe prints one key=value line per entry, and the default=nw=1 writer drops the
        // section wrappers. stderr is merged in, but its lines match none of the prefixes below.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=width,height,codec_type",
                "-of", "default=nw=1", source).redirectErrorStream(true).start();
        String duration = null, width = null, height = null, streams = "";
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line; (line = in.readLine()) != null; ) {
            // A line without '=' gives indexOf -1, so value becomes the whole line.
            String value = line.substring(line.indexOf('=') + 1);
            // Seconds are turned into rounded milliseconds; for example, "2.000000" becomes
            // "2000". N/A leaves duration null.
            if (line.startsWith("duration=") && !value.equals("N/A")) duration = "" + Math.round(Double.parseDouble(value) * 1000);
            if (line.startsWith("width=")) width = value;
            if (line.startsWith("height=")) height = value;
            // Keeps the first letter of each stream's type, so one video and one audio stream give
            // "va".
            if (line.startsWith("codec_type=")) streams += value.charAt(0);
        }
        p.waitFor();
        // The order is duration in ms, width, height and the stream letters; the first three stay
        // null when ffprobe printed nothing for them.
        return new String[]{duration, width, height, streams};
    }

    /** Gives Robolectric's media shadows what ffprobe reads from the real file or URL: the host's part. */
    static String[] registerMedia(String source) throws Exception {
        return registerMedia(source, source);
    }

    /**
     * dataSource is the string the app will hand to the media classes, and probed is where ffprobe
     * can read the same media. This lets, for example, a content URI be registered with facts read
     * from a file path.
     */
    static String[] registerMedia(String dataSource, String probed) throws Exception {
        String[] facts = probe(probed);
        // Without a duration nothing is registered; the caller can tell by facts[0] being null.
        if (facts[0] == null) {
            return facts;
        }
        // The shadows look media up by this DataSource, so the URI must equal the one the app
        // sets, or the app gets no metadata.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(dataSource));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, facts[0]);
        if (facts[1] != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, facts[1]);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, facts[2]);
        }
        // The registered duration comes from ffprobe, and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(Integer.parseInt(facts[0]), 0));
        return facts;
    }

    /** A content URI for a file on external storage, as a picker hands it back. */
    static Uri picked(File file) {
        // The authority must match the provider the app declares. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured roots.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "mivaLix.rasoulallah.net.fileprovider", file);
    }

    /** Makes a small test file with ffmpeg from a lavfi source. */
    static File make(File file, String... args) throws Exception {
        file.getParentFile().mkdirs();
        // The command needs 5 slots besides args: ffmpeg, -v, error, -y and the output path. For
        // example, 6 args give 11 entries, with args at indices 4 to 9 and the output last.
        String[] command = new String[args.length + 5];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(args, 0, command, 4, args.length);
        command[command.length - 1] = file.getAbsolutePath();
        // inheritIO shows ffmpeg's errors in the test output; any non-zero exit fails the test.
        Assert.assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return file;
    }

    /** The content server's answers as a server gives them that sends no length: the body ends with the connection. */
    static String lengthless() throws IOException {
        // Listens on loopback only, at any free port, with a backlog of 50.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                // Each client gets its own upstream connection to the content server, and both
                // sockets close at the end of every pass.
                try (Socket client = socket.accept(); Socket upstream = new Socket("127.0.0.1", new URL(server.baseUrl()).getPort())) {
                    InputStream in = client.getInputStream();
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    // Reads the request head byte by byte until the blank line. Only the head is
                    // forwarded, which is enough for a GET.
                    while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                        int b = in.read();
                        if (b < 0) {
                            // Any IOException, whether from one connection or from accept, ends
                            // the loop and with it the thread.
                            throw new IOException("request cut short");
                        }
                        head.write(b);
                    }
                    upstream.getOutputStream().write(head.toByteArray());
                    // readAllBytes returns because the content server closes each connection after
                    // its answer.
                    String answer = new String(upstream.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
                    // Removes the first Content-Length header in the exact form the content server
                    // writes, leaving the connection's end as the only end of the body.
                    client.getOutputStream().write(answer.replaceFirst("\r\nContent-Length: \\d+", "").getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    return;
                }
            }
        }, "lengthless-server");
        // As a daemon thread it does not keep the JVM alive. Its listening socket is never closed.
        accept.setDaemon(true);
        accept.start();
        // Ends in a slash like ContentServer.baseUrl, so it can be used as AppSettings.baseUrl.
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }
}
