/*
 * Compares only getName, so parent folders are ignored and equal names tie at 0; the stored mode
 * never changes the order, and String.compareTo orders by UTF-16 code units.
 */
package app.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name. The gallery's names carry a millisecond timestamp of equal length, so name
 * order is age order; GalleryVideo walks the sorted array backwards to list the newest first.
 */
public final class FileNameComparator implements Comparator<File> {
    public final int mode;

    public FileNameComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(File first, File second) {
        return first.getName().compareTo(second.getName());
    }
}
