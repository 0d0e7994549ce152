/*
 * Holds an entry's title and path; PlayerRunnable sets playing on the item it starts.
 */
package app.ui;

public final class AudioItem {
    public final String title;
    public final String path;
    public boolean playing;

    public AudioItem(String titleVar, String pathVar) {
        title = titleVar;
        path = pathVar;
    }
}
