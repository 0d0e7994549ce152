/*
 * Holds one int, fixed by the constructor, as a public final field, with no other state or
 * behaviour.
 */
package app.animation;

/**
 * Statistics callback handed to the ffmpeg call by ShareClickListener. Nothing reads statistics, so
 * it only carries the caller's number.
 */
public final class OptionsHolder {
    public final int mode;

    public OptionsHolder(int mode) {
        this.mode = mode;
    }
}
