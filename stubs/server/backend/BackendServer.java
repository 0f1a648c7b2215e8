// Stand-in for the app's backend (server replacement): an in-process HTTP server (JDK com.sun.net.httpserver)
// serving the app's routes under /index.php/<controller>/<action>, uploaded photos under
// /images/upload/user/ and /images/upload/userGroup/, and const.json under the resHost path /res/.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final String ROUTE_PREFIX = "/index.php/";
    public static final String USER_PHOTO_PATH = "/images/upload/user/";
    public static final String GROUP_PHOTO_PATH = "/images/upload/userGroup/";
    public static final String RES_PATH = "/res/";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final Api api = new Api(store);
    private final Map<String, Object[]> failures = new ConcurrentHashMap<String, Object[]>();

    /** One uploaded file part. */
    public static class FilePart {
        public final String fileName;
        public final byte[] bytes;
        FilePart(String fileName, byte[] bytes) { this.fileName = fileName; this.bytes = bytes; }
    }

    /** A parsed request: query and form/multipart fields; list keys (k[], k[0]) folded onto k. */
    public static class Request {
        private final List<String[]> raw = new ArrayList<String[]>();   // {key, value}
        public final Map<String, FilePart> files = new HashMap<String, FilePart>();
        public String serverBase;                                       // http://host:port/

        void add(String key, String value) { raw.add(new String[]{key, value}); }

        private static String base(String key) {
            int b = key.indexOf('[');
            return b > 0 && key.endsWith("]") ? key.substring(0, b) : key;
        }

        /** All values of a field, whether sent as k=v, k[]=v or k[N]=v (ordered by N). */
        public List<String> list(String key) {
            List<String[]> hits = new ArrayList<String[]>();
            for (String[] kv : raw) if (base(kv[0]).equals(key)) hits.add(kv);
            final List<String[]> order = new ArrayList<String[]>(hits);
            java.util.Collections.sort(hits, new java.util.Comparator<String[]>() {
                public int compare(String[] a, String[] b) { return Integer.compare(idx(a), idx(b)); }
                int idx(String[] kv) {
                    int b = kv[0].indexOf('[');
                    try { return Integer.parseInt(kv[0].substring(b + 1, kv[0].length() - 1)); }
                    catch (Exception e) { return 100000 + order.indexOf(kv); }
                }
            });
            List<String> r = new ArrayList<String>();
            for (String[] kv : hits) r.add(kv[1]);
            return r;
        }

        public String str(String key) {
            List<String> l = list(key);
            return l.isEmpty() ? null : l.get(0);
        }

        public boolean has(String key) { return str(key) != null; }

        public int integer(String key, int def) {
            String s = str(key);
            if (s == null) return def;
            try { return (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return def; }
        }

        /** Integer list; also splits comma-separated values. */
        public List<Integer> ints(String key) {
            List<Integer> r = new ArrayList<Integer>();
            for (String s : list(key))
                for (String p : s.split(","))
                    try { if (!p.trim().isEmpty()) r.add((int) Double.parseDouble(p.trim())); } catch (NumberFormatException ignored) { }
            return r;
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (Throwable t) {
                    t.printStackTrace();
                    sendJson(ex, Api.reply(500, "服务器异常", ""));
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** The app's BASE_URL for this server. */
    public String apiUrl() { return baseUrl() + ROUTE_PREFIX.substring(1); }

    public Store store() { return store; }

    /** Test hook: the route answers this HTTP status and raw body, as a failing network or gateway would. */
    public void fail(String route, int status, String body) { failures.put(route, new Object[] { status, body, false }); }

    /** The same for the route's next request only. */
    public void failOnce(String route, int status, String body) { failures.put(route, new Object[] { status, body, true }); }

    /** Every route served by the API again. */
    public void heal() { failures.clear(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String serverBase = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
        if (path.startsWith(ROUTE_PREFIX)) {
            Request req = parse(ex);
            req.serverBase = serverBase;
            Object[] failure = failures.get(path.substring(ROUTE_PREFIX.length()));
            if (failure != null && (Boolean) failure[2]) {
                failures.remove(path.substring(ROUTE_PREFIX.length()), failure);
            }
            if (failure != null) {
                send(ex, (Integer) failure[0], "text/plain; charset=utf-8", ((String) failure[1]).getBytes(StandardCharsets.UTF_8));
                return;
            }
            sendJson(ex, api.handle(path.substring(ROUTE_PREFIX.length()), req));
        } else if (path.startsWith(USER_PHOTO_PATH) || path.startsWith(GROUP_PHOTO_PATH)) {
            String key = path.startsWith(USER_PHOTO_PATH) ? "user/" + path.substring(USER_PHOTO_PATH.length())
                    : "userGroup/" + path.substring(GROUP_PHOTO_PATH.length());
            Store.Photo p = store.photos.get(key);
            if (p == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, p.contentType, p.bytes);
        } else if (path.equals(RES_PATH + "const.json")) {
            JsonObject c = new JsonObject();
            c.addProperty("userPhotoUrl", serverBase + USER_PHOTO_PATH.substring(1));
            c.addProperty("userGroupPhotoUrl", serverBase + GROUP_PHOTO_PATH.substring(1));
            c.addProperty("serviceText", store.serviceText);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(c).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    // ---- request parsing ----

    static Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), r);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) parseMultipart(body, type, r);
        else if (body.length > 0) parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r);
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String s, Request r) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            r.add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String type, Request r) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
            start += 2;                                                                        // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int contentStart = headEnd + 4;
            int contentEnd = next - 2;                                                         // CRLF before delimiter
            if (contentEnd < contentStart) contentEnd = contentStart;
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                byte[] content = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
                if (fileName != null) r.files.put(name, new FilePart(fileName, content));
                else r.add(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(param + "=")) return p.substring(param.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Starts the server on the port given as first argument (default 0 = free) and prints its base URL. */
    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on " + s.baseUrl() + " (routes under " + s.apiUrl() + ")");
    }
}
