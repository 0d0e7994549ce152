// Stand-in for the FFmpeg library's progress callback: receives each line ffmpeg prints.
package ffmpeg;

/** Called on the main thread with each output line of a running ffmpeg command. */
public interface FfmpegProgressListener {
    void onProgress(FfmpegOutputLine line);
}
