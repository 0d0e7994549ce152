/*
 * Holds process-wide static state that the UI listeners and adapters read and write: the selected
 * language, category and file, the single MediaPlayer in use, and the storage paths. It also
 * offers helpers for mm:ss formatting and for removing a fixed set of marks from text.
 */
package app.ui;

import android.media.MediaPlayer;
import android.os.Environment;

import java.util.Locale;

public abstract class AppSettings {
    public static final String textColor = "white";
    public static final String[] languageLabels = { "عربي", "English" };
    public static final String[] languageCodes = { "ar", "en" };
    public static final String videoFolder = "video_l/";
    public static String lastPlayed;
    public static String selectedFilter = "";
    public static String[] categories = {};
    public static String[] reciters = {};
    public static int categoryIndex = 0;
    /**
     * languageIndex indexes reciters in the list and click code, so reciters, which starts empty,
     * must be filled before any row is drawn or clicked.
     */
    public static int languageIndex = 0;
    public static String language = "ar";
    public static String defaultLanguage = "ar";
    public static MediaPlayer player;
    public static String currentFile = "bg_video_mobile_1.mp4";
    public static int selectedIndex = 0;
    public static String pendingText = "";
    public static String query = "";
    public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String folderName = "/mivaLix";
    /**
     * filesDir and videosDir are built once at class load from storageRoot and folderName, so
     * assigning either of those later leaves them unchanged.
     */
    public static String filesDir = AppSettings.storageRoot + AppSettings.folderName + "/files/";
    public static String videosDir = AppSettings.storageRoot + AppSettings.folderName + "/videos/";
    /**
     * The content server. A setting: the start command and the tests point it at the stand-in.
     */
    public static String baseUrl = "https://files.example/app/";
    public static final String[] videoFiles = {
            "bg_video_mobile_1.mp4",
            "bg_video_mobile_2.mp4",
            "bg_video_mobile_3.mp4",
            "bg_video_mobile_4.mp4",
            "bg_video_mobile_5.mp4"
    };

    // Seconds to mm:ss, hours are dropped
    public static String formatTime(float seconds) {
        // 3725 s gives withinHour = 125, so minutes are 2 and seconds 5, and the result is "02:05".
        int withinHour = (int) (seconds % 3600.0f);
        // The int casts drop fractions, and Locale.ENGLISH keeps the digits ASCII. For example,
        // 59.9 s gives withinHour 59, minutes 0 and seconds 59, so the result is "00:59".
        return String.format(Locale.ENGLISH, "%02d:%02d", withinHour / 60, ((int) seconds) % 60);
    }

    /**
     * Each replace works on the previous result and removes every occurrence of its code point; a
     * null str throws NullPointerException.
     */
    public static String stripDiacritics(String str) {
        return str
                .replace("\u0650", "")
                .replace("\u0652", "")
                .replace("\u0650\u064E", "")
                .replace("\u0651", "")
                .replace("\u064F", "")
                .replace("\u064B", "")
                .replace("\u064C", "")
                .replace("\u064D", "")
                .replace("\u064B", "")
                .replace("\u064E", "");
    }
}
