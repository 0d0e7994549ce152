// Stand-in for the FFmpeg library's executor: runs Debian's /usr/bin/ffmpeg as a child process.
package ffmpeg;

import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Runs one ffmpeg command at a time and reports its output and exit code on the main thread. */
public final class CommandExecutor {
    private static Process running;
    private static Process cancelled;

    private CommandExecutor() {
    }

    /** Runs "ffmpeg -nostdin -y" with the shell-split command; statistics is accepted and unused. */
    public static void executeAsync(String command, FfmpegFinishListener finish,
            FfmpegProgressListener progress, Object statistics) {
        Handler main = new Handler(Looper.getMainLooper());
        List<String> args = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-y"));
        args.addAll(split(command));
        Process process;
        synchronized (CommandExecutor.class) {
            try {
                process = running = new ProcessBuilder(args).redirectErrorStream(true).start();
            } catch (IOException e) {
                FfmpegResult result = new FfmpegResult(new FfmpegReturnCode(1));
                main.post(() -> finish.onComplete(result));
                return;
            }
        }
        new Thread(() -> {
            int code;
            try {
                Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder line = new StringBuilder();
                for (int c, previous = -1; (c = in.read()) != -1 || line.length() > 0; previous = c) {
                    if (c != -1 && c != '\r' && c != '\n') {
                        line.append((char) c);
                    } else if (c != '\n' || previous != '\r') {
                        FfmpegOutputLine out = new FfmpegOutputLine(line.toString());
                        main.post(() -> progress.onProgress(out));
                        line.setLength(0);
                    }
                }
                code = process.waitFor();
            } catch (IOException | InterruptedException e) {
                code = 1;
            }
            synchronized (CommandExecutor.class) {
                code = cancelled == process ? 255 : code;
                running = running == process ? null : running;
            }
            FfmpegResult result = new FfmpegResult(new FfmpegReturnCode(code));
            main.post(() -> finish.onComplete(result));
        }, "ffmpeg").start();
    }

    /** Kills the running command, which then reports return code 255; does nothing when idle. */
    public static synchronized void cancel() {
        if (running != null) {
            cancelled = running;
            running.destroy();
        }
    }

    /** Splits like a POSIX shell: whitespace separates, single and double quotes group and vanish. */
    static List<String> split(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder arg = null;
        char quote = 0;
        for (char c : command.toCharArray()) {
            if (quote != 0 && c == quote) {
                quote = 0;
            } else if (quote == 0 && (c == '\'' || c == '"')) {
                quote = c;
                arg = arg == null ? new StringBuilder() : arg;
            } else if (quote == 0 && Character.isWhitespace(c)) {
                if (arg != null) {
                    args.add(arg.toString());
                }
                arg = null;
            } else {
                arg = (arg == null ? new StringBuilder() : arg).append(c);
            }
        }
        if (arg != null) {
            args.add(arg.toString());
        }
        return args;
    }
}
