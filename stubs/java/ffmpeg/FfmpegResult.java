// Stand-in for the FFmpeg library's result: what a finished command reports.
package ffmpeg;

/** Outcome of an ffmpeg command. */
public final class FfmpegResult {
    public final FfmpegReturnCode returnCode;

    public FfmpegResult(FfmpegReturnCode returnCode) {
        this.returnCode = returnCode;
    }
}
