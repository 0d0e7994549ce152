// Stand-in for the FFmpeg library's output line: one line of ffmpeg's console output.
package ffmpeg;

/** One line ffmpeg wrote, without its line terminator. */
public final class FfmpegOutputLine {
    public final String text;

    public FfmpegOutputLine(String text) {
        this.text = text;
    }
}
