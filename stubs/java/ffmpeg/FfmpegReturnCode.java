// Stand-in for the FFmpeg library's return code: the exit status of a command.
package ffmpeg;

/** Exit status of an ffmpeg command: 0 on success, 255 when cancelled. */
public final class FfmpegReturnCode {
    public final int value;

    public FfmpegReturnCode(int value) {
        this.value = value;
    }
}
