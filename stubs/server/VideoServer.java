// Stand-in for the app's video server (getmagicalvideostatus.php), which is not reachable here:
// a small plain-JDK HTTP server on 127.0.0.1. Not part of the app.
//   java stubs/server/VideoServer.java PORT DIR      (PORT 0 = any free port)
// POST (any path, e.g. /getmagicalvideostatus.php) with form fields package, token, password:
//   {"data":{"posts":[{"file_name":"http://127.0.0.1:PORT/<package>/<name>.mp4"},...]}} listing the
//   .mp4 files in DIR/<package>/ sorted by name; a wrong password gets 403.
// GET /<path> serves DIR/<path> (e.g. <package>/thumbs/<name>.webp, <package>/Vendor_Content/<name>.mp4),
//   404 when absent, 403 for paths outside DIR.
// In-process (tests with stubs/server as a test source root): videoserver.VideoServer.start(0, dir).
package videoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class VideoServer {
    /** The password the app's three fragments post. */
    static final String PASSWORD = "YOUR_SERVER_PASSWORD";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("VideoServer on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + args[1]);
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port); stop it with server.stop(0). */
    public static HttpServer start(int port, File dir) throws IOException {
        final File root = dir.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod())) {
                    list(exchange, root);
                } else if ("GET".equals(exchange.getRequestMethod())) {
                    serve(exchange, root);
                } else {
                    send(exchange, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                }
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void list(HttpExchange exchange, File root) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (!PASSWORD.equals(form.get("password"))) {
            send(exchange, 403, "text/plain", "wrong password".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String pkg = form.getOrDefault("package", "");
        File folder = new File(root, pkg).getCanonicalFile();
        String[] names = inside(root, folder) && !pkg.isEmpty() ? folder.list((d, n) -> n.endsWith(".mp4")) : null;
        if (names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/" + pkg + "/";
        StringBuilder json = new StringBuilder("{\"data\":{\"posts\":[");
        for (int i = 0; i < names.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"file_name\":\"").append(escape(base + names[i])).append("\"}");
        }
        json.append("]}}");
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void serve(HttpExchange exchange, File root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path).getCanonicalFile();
        if (!inside(root, file)) {
            send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
        } else if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String name = file.getName();
            String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".webp") ? "image/webp" : "application/octet-stream";
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private static boolean inside(File root, File file) {
        return file.toPath().startsWith(root.toPath());
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
