// Stand-in for the app's PHP back end (m.php?do=..., also a.php and index.php), which can't be had
// here: a small HTTP server on the JDK's com.sun.net.httpserver that answers each call the app makes
// with JSON {status, msg, data} in the shape the calling code parses. State lives in memory (Store)
// for the server's life. Each area of calls is one class (StartCalls, AccountCalls, ...) that
// registers its handlers by "do" name and "view" sub-action. Also serves uploaded files and the
// seeded placeholder images and pages by URL.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    public static final int DEFAULT_PORT = 8900;

    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final HttpServer server;
    private final Store store;
    private ExecutorService executor;
    private final AtomicInteger started = new AtomicInteger();
    private final AtomicInteger finished = new AtomicInteger();

    private BackendServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        StartCalls.install(this);
        AccountCalls.install(this);
        HomeCalls.install(this);
        TaskCalls.install(this);
        ShopCalls.install(this);
        ResumeCalls.install(this);
        JobCalls.install(this);
        CaseCalls.install(this);
        MessageCalls.install(this);
    }

    /** Starts a server with fresh state on the port (0 = any free port) and returns it. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        BackendServer s = new BackendServer(http, new Store("http://localhost:" + http.getAddress().getPort() + "/"));
        s.server.createContext("/", exchange -> s.serve(exchange));
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.start();
        Store.log("started on " + s.store.base);
        return s;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Registers a handler for m.php?do=doName&view=view (doName "index.php?do=x" or "a.php?do=x" for
     * those scripts). A null view is the handler for every view of that do that has no handler of
     * its own (and for calls that send no view).
     */
    public void on(String doName, String view, Handler handler) {
        handlers.put(doName + "|" + (view == null ? "*" : view), handler);
    }

    /** How many requests have come in so far, and how many of them are still being answered. */
    public int requests() {
        return started.get();
    }

    public int inFlight() {
        return started.get() - finished.get();
    }

    private void serve(HttpExchange ex) throws IOException {
        started.incrementAndGet();
        try {
            answer(ex);
        } finally {
            finished.incrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/m.php") || path.equals("/a.php") || path.equals("/index.php")) {
                reply = api(ex, path.equals("/m.php") ? "" : path.substring(1) + "?do=");
            } else {
                reply = store.file(path.substring(1));
                if (reply == null) {
                    reply = new Reply(404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(0, "服务器内部错误", "");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Response-Server", "stub-backend");
        ex.sendResponseHeaders(reply.code, reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply api(HttpExchange ex, String script) throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        Map<String, Multipart.Part> files = new HashMap<String, Multipart.Part>();
        if ("POST".equals(ex.getRequestMethod())) {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(type, body, params, files);
            } else {
                parseForm(new String(body, "UTF-8"), params);
            }
        }
        String doName = script + (params.containsKey("do") ? params.get("do") : "");
        String view = params.containsKey("view") ? params.get("view") : "";
        Handler h = handlers.get(doName + "|" + view);
        if (h == null) {
            h = handlers.get(doName + "|*");
        }
        if (h == null) {
            return Reply.json(0, "未知接口 do=" + doName + " view=" + view, "");
        }
        Call call = new Call(store, params, files);
        synchronized (store) {
            try {
                return h.handle(call);
            } catch (Call.Failure f) {
                return f.reply;
            }
        }
    }

    static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
