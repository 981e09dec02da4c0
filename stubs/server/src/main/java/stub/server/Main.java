// Stand-in for the hospital server: API on 4431, uploaded files on 3389, legacy index.php URLs on 80.
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Starts the three listeners. Ports and paths come from args (--api-port=, --file-port=, --legacy-port=,
 * --seed=, --upload-dir=) or the system properties server.apiPort, server.filePort, server.legacyPort,
 * server.seed, server.uploadDir. A port of 0 leaves that listener off.
 */
public class Main {

    static File uploadDir;
    static Api api;
    static int filePort;
    /** The host name the request being answered was sent to. */
    static final ThreadLocal<String> host = new ThreadLocal<>();

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new LinkedHashMap<>();
        for (String a : args) {
            if (a.startsWith("--") && a.contains("=")) opt.put(a.substring(2, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        }
        int apiPort = Integer.parseInt(pick(opt, "api-port", "server.apiPort", "4431"));
        filePort = Integer.parseInt(pick(opt, "file-port", "server.filePort", "3389"));
        int legacyPort = Integer.parseInt(pick(opt, "legacy-port", "server.legacyPort", "80"));
        File seed = new File(pick(opt, "seed", "server.seed", defaultSeed()));
        uploadDir = new File(pick(opt, "upload-dir", "server.uploadDir", new File(seed.getAbsoluteFile().getParentFile(), "target/upload").getPath()));
        uploadDir.mkdirs();
        api = new Api(new Store(seed), uploadDir);
        // The app file the version info names: a stand-in, no APK (the app installs only one signed like itself).
        File app = new File(uploadDir, "app/" + Store.str(api.store.settings.getAsJsonObject("version"), "appUrl"));
        app.getParentFile().mkdirs();
        if (!app.exists()) Files.write(app.toPath(), "stand-in, not an APK".getBytes(StandardCharsets.UTF_8));
        start(apiPort, "api");
        start(filePort, "files");
        start(legacyPort, "legacy");
        System.out.println("hospital server stand-in ready (api " + apiPort + ", files " + filePort + ", legacy " + legacyPort + ")");
    }

    static String pick(Map<String, String> opt, String arg, String prop, String def) {
        return opt.containsKey(arg) ? opt.get(arg) : System.getProperty(prop, def);
    }

    static String defaultSeed() {
        File f = new File("seed.json");
        return f.exists() ? f.getPath() : "stubs/server/seed.json";
    }

    static void start(int port, final String role) throws IOException {
        if (port <= 0) return;
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            System.err.println("cannot listen on " + port + " (" + role + "): " + e.getMessage());
            return;
        }
        server.createContext("/", ex -> {
            try {
                handle(ex, role);
            } catch (Throwable t) {
                t.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
    }

    static void handle(HttpExchange ex, String role) throws Exception {
        String path = ex.getRequestURI().getRawPath();
        host.set(String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", ""));
        if (path.startsWith("/upload/")) {
            File f = new File(uploadDir, URLDecoder.decode(path.substring("/upload/".length()), "UTF-8"));
            if (f.getCanonicalPath().startsWith(uploadDir.getCanonicalPath()) && f.isFile()) {
                send(ex, 200, Files.probeContentType(f.toPath()) == null ? "application/octet-stream" : Files.probeContentType(f.toPath()), Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, File> files = new LinkedHashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        if (ctype != null && ctype.startsWith("multipart/form-data")) {
            parseMultipart(body, ctype, params, files);
        } else if (body.length > 0 && (ctype == null || ctype.contains("x-www-form-urlencoded"))) {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
        System.out.println(ex.getRequestMethod() + " " + role + " " + path + " " + params.keySet());
        if (path.startsWith("/Imgive/") && path.endsWith(".html")) {
            send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + api.store.str("guideTitle") + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.endsWith("articalApi_articalUI.action")) {
            send(ex, 200, "text/html; charset=utf-8", api.articleHtml(params.get("id")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Api.Reply r;
        if (path.endsWith("index.php")) {
            r = api.legacy(params, files);
        } else if (path.endsWith(".action")) {
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".action".length());
            r = api.call(name, params, files);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject status = new JsonObject();
        status.addProperty("code", r.code);
        status.addProperty("msg", r.msg);
        JsonObject result = new JsonObject();
        result.add("data", r.data);
        result.add("status", status);
        JsonObject root = new JsonObject();
        root.add("result", result);
        send(ex, 200, "application/json; charset=utf-8", root.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    static void parseQuery(String q, Map<String, String> out) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            out.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // raw text that is not valid percent-encoding (the app does not encode some values)
        }
    }

    /** Text parts go to params; file parts are saved under uploadDir/tmp and listed in files. */
    static void parseMultipart(byte[] body, String ctype, Map<String, String> params, Map<String, File> files) throws IOException {
        String boundary = ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2;
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null && !filename.isEmpty()) {
                File dir = new File(uploadDir, "tmp");
                dir.mkdirs();
                File f = new File(dir, System.nanoTime() + "_" + new File(filename).getName());
                Files.write(f.toPath(), java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd)));
                files.put(name, f);
            } else if (name != null) {
                params.put(name, new String(body, dataStart, Math.max(0, dataEnd - dataStart), StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
