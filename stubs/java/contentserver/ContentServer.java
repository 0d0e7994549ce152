// Stand-in for the app's content server: serves a local folder over HTTP on 127.0.0.1.
package contentserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Serves files and plain-text folder listings from a root folder. It reads requests itself rather
 * than through com.sun.net.httpserver, because the JDK's URL client sends non-ASCII paths as raw
 * UTF-8 bytes and that server rejects such request lines with 400 before any handler runs.
 */
public final class ContentServer {
    private final File root;
    private final ServerSocket socket;

    private ContentServer(File root, ServerSocket socket) {
        this.root = root;
        this.socket = socket;
    }

    /** Starts serving root on 127.0.0.1 at port, or at any free port when port is 0. */
    public static ContentServer start(File root, int port) throws IOException {
        ContentServer server = new ContentServer(root,
                new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
        Thread accept = new Thread(server::acceptLoop, "content-server");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /** Base URL ending in a slash, such as "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** Stops accepting connections. */
    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    /** Serves args[0] (default stubs/content) at port args[1] (default 8080) until killed. */
    public static void main(String[] args) throws Exception {
        ContentServer server = start(new File(args.length > 0 ? args[0] : "stubs/content"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread worker = new Thread(() -> serve(client), "content-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // Closed by stop(), or a failed accept; the loop condition decides.
            }
        }
    }

    /** Answers one request, then closes the connection. */
    private void serve(Socket client) {
        try (client; InputStream in = client.getInputStream();
                OutputStream out = client.getOutputStream()) {
            client.setSoTimeout(10000);
            String request = readLine(in);
            while (!readLine(in).isEmpty()) {
                // Headers are not needed.
            }
            int first = request.indexOf(' ');
            int last = request.lastIndexOf(' ');
            String method = first < 0 ? "" : request.substring(0, first);
            if (last <= first || !method.equals("GET")) {
                respond(out, "400 Bad Request", "text/plain", new byte[0]);
                return;
            }
            File file = resolve(request.substring(first + 1, last).split("[?#]", 2)[0]);
            if (file == null || !file.exists()) {
                respond(out, "404 Not Found", "text/plain", new byte[0]);
            } else if (file.isDirectory()) {
                StringBuilder list = new StringBuilder();
                File[] children = file.listFiles();
                Arrays.sort(children, (a, b) -> a.getName().compareTo(b.getName()));
                for (File child : children) {
                    list.append(child.getName()).append(child.isDirectory() ? "/\n" : "\n");
                }
                respond(out, "200 OK", "text/plain; charset=utf-8",
                        list.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                respond(out, "200 OK", contentType(file.getName()), Files.readAllBytes(file.toPath()));
            }
        } catch (IOException e) {
            // The client went away or sent garbage; nothing to report.
        }
    }

    /** Maps a request path to a file under root, or null when it tries to leave root. */
    private File resolve(String rawPath) {
        // The request line was read byte for byte as ISO-8859-1: percent-decode to bytes, then UTF-8.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < rawPath.length(); i++) {
            char c = rawPath.charAt(i);
            int high = i + 2 < rawPath.length() ? Character.digit(rawPath.charAt(i + 1), 16) : -1;
            int low = i + 2 < rawPath.length() ? Character.digit(rawPath.charAt(i + 2), 16) : -1;
            if (c == '%' && high >= 0 && low >= 0) {
                bytes.write(high * 16 + low);
                i += 2;
            } else {
                bytes.write(c);
            }
        }
        File file = root;
        for (String part : bytes.toString(StandardCharsets.UTF_8).split("/+")) {
            if (part.equals("..")) {
                return null;
            } else if (!part.isEmpty() && !part.equals(".")) {
                file = new File(file, part);
            }
        }
        return file;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static void respond(OutputStream out, String status, String type, byte[] content) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + content.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(content);
        out.flush();
    }

    /** Reads one CRLF- or LF-terminated line, one char per byte. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1 || line.length() > 16384) {
                throw new IOException("incomplete request");
            }
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }
}
