/*
 * Stores one int, fixed at construction, in a public final field and has no behaviour.
 */
package callbacks;

/**
 * Statistics callback handed to the ffmpeg call by MainActivity. Nothing reads statistics, so it
 * only carries the caller's number.
 */
public final class CommandCallback {
    public final int mode;

    public CommandCallback(int mode) {
        this.mode = mode;
    }
}
