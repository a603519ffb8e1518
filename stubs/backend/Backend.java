// Stand-in for the app's REST backend: an in-memory HTTP server on 127.0.0.1, seeded from seed.json.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes "Controller/action" (the path after /komodita-api/jsonresult/) to the actions that each
 * controller class registers with {@link #on}. An action returns a JSONObject (sent as JSON), a
 * byte[] (sent as an image) or null (404). Actions run one at a time on the shared {@link Db}.
 * HTTP/1.1 is read here by hand, one request per connection: the app puts raw JSON ('{', '}') in
 * query strings, which the JDK's own HTTP server refuses with 400 before any handler runs.
 */
public class Backend {

    public interface Action {
        Object run(Req r, Db db) throws Exception;
    }

    private static final String PREFIX = "/komodita-api/jsonresult/";
    private final Map<String, Action> routes = new HashMap<>();
    private final Db db;
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    private Backend(int port) throws Exception {
        db = Db.load();
        UserManagement.register(this);
        Comboitem.register(this);
        Store.register(this);
        Product.register(this);
        LocationCombo.register(this);
        Purchaseorder.register(this);
        Transactionhistory.register(this);
        Pricelist.register(this);
        Alert.register(this);
        Broadcast.register(this);
        Pertanian.register(this);
        Message.register(this);
        Notification.register(this);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /** Starts a backend on 127.0.0.1; port 0 takes a free port. */
    public static Backend start(int port) throws Exception {
        return new Backend(port);
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    void on(String path, Action action) {
        routes.put(path, action);
    }

    static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("data", message);
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line[0].isEmpty()) return;
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int n = 0, k; n < body.length && (k = in.read(body, n, body.length - n)) > 0; ) n += k;
            String target = line.length > 1 ? line[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            respond(s.getOutputStream(), path, new Req(q < 0 ? null : target.substring(q + 1), headers.get("content-type"), body));
        } catch (IOException | RuntimeException e) {
            System.err.println("backend: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private void respond(OutputStream os, String path, Req r) throws IOException {
        Action action = path.startsWith(PREFIX) ? routes.get(path.substring(PREFIX.length())) : null;
        Object out;
        try {
            synchronized (db) {
                out = action == null ? null : action.run(r, db);
            }
        } catch (Exception e) {
            System.err.println("backend " + path + ": " + e);
            out = "{\"success\":false,\"data\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] body;
        String type = "application/json; charset=utf-8", status = "200 OK";
        if (out instanceof byte[]) {
            body = (byte[]) out;
            type = body.length > 0 && (body[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg";
        } else {
            body = String.valueOf(out == null ? "{\"success\":false,\"data\":\"Tidak ditemukan\"}" : out).getBytes(StandardCharsets.UTF_8);
            status = out == null ? "404 Not Found" : status;
        }
        os.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nPragma: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        os.write(body);
        os.flush();
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend on http://127.0.0.1:" + b.port());
        Thread.currentThread().join();
    }
}
