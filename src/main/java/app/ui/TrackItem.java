/*
 * Holds a title and a time in seconds that PositionClickListener overwrites.
 */
package app.ui;

public final class TrackItem {
    public final String title;
    public float duration;

    public TrackItem(String titleVar, float durationVar) {
        title = titleVar;
        duration = durationVar;
    }
}
