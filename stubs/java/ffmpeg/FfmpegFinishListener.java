// Stand-in for the FFmpeg library's completion callback: receives the command's result.
package ffmpeg;

/** Called on the main thread once an ffmpeg command has ended. */
public interface FfmpegFinishListener {
    void onComplete(FfmpegResult result);
}
