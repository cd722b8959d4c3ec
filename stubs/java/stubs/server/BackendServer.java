/*
 * Stand-in for the app's HTTP backend (the servers behind UrlConfig's hosts: app API, face import,
 * update, ...). Listens on 127.0.0.1 and answers the endpoints that classes of this package add.
 *
 *   BackendServer backend = new BackendServer(0);   // 0 = a free port (tests); 18080 = the develop hosts
 *   UrlConfig.setAppHost(backend.url());            // "http://127.0.0.1:<port>"
 *   backend.route("merchant/merchantUser/getMerchantAppPushAccount", new BackendServer.Handler() {
 *       public Object handle(BackendServer.Call call) { return data; }
 *   });
 *   backend.close();                                // after the requests being served are answered
 *
 * A route matches a path ending in "/" + route (whatever service name comes before it).
 * The handler's answer: any object = the data of a success {"code":"200","desc":"ok","data":...};
 * a Reply = its own code, desc and data; a Raw = its text as the body. A thrown exception gives
 * {"code":"500","desc":message}; an unknown path HTTP 404 {"code":"404"}.
 * Call: path, query and form (maps), json (the JSON body, else null),
 * param(name) = the value in json, form or query. calls() lists the requests received.
 * A request with a "sign" query parameter is refused with {"code":"401","desc":"invalid sign"}
 * unless sign is the digest libtalleno gives CustomInterceptor: MD5 hex of "1&k1=v1&k2=v2..." over
 * the other query parameters sorted by key.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer implements Closeable {

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    public static final class Call {
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final JsonObject json;

        Call(String path, Map<String, String> query, Map<String, String> form, JsonObject json) {
            this.path = path;
            this.query = query;
            this.form = form;
            this.json = json;
        }

        public String param(String name) {
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }
    }

    public static final class Reply {
        final String code;
        final String desc;
        final Object data;

        public Reply(String code, String desc, Object data) {
            this.code = code;
            this.desc = desc;
            this.data = data;
        }
    }

    public static final class Raw {
        final String text;

        public Raw(String text) {
            this.text = text;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Handler> routes = Collections.synchronizedMap(new LinkedHashMap<String, Handler>());
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer server;
    private final AtomicInteger serving = new AtomicInteger();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serving.incrementAndGet();
                try {
                    serve(exchange);
                } finally {
                    serving.decrementAndGet();
                }
            }
        });
        server.start();
    }

    public BackendServer route(String path, Handler handler) {
        routes.put(path.startsWith("/") ? path.substring(1) : path, handler);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    @Override
    public void close() {
        // A request cut off mid-answer would reach its caller as a network error after the close.
        for (int i = 0; i < 200 && serving.get() > 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? parse(body) : new LinkedHashMap<String, String>();
        JsonObject json = null;
        if (body.trim().startsWith("{")) {
            json = new JsonParser().parse(body).getAsJsonObject();
        }
        Call call = new Call(path, query, form, json);
        calls.add(call);

        Handler handler = null;
        synchronized (routes) {
            for (Map.Entry<String, Handler> e : routes.entrySet()) {
                if (path.equals("/" + e.getKey()) || path.endsWith("/" + e.getKey())) {
                    handler = e.getValue();
                }
            }
        }
        Object answer;
        int status = 200;
        if (query.containsKey("sign") && !query.get("sign").equals(sign(query))) {
            answer = new Reply("401", "invalid sign", null);
        } else if (handler == null) {
            status = 404;
            answer = new Reply("404", "no route " + path, null);
        } else {
            try {
                answer = handler.handle(call);
            } catch (Exception e) {
                answer = new Reply("500", String.valueOf(e.getMessage()), null);
            }
            if (!(answer instanceof Reply) && !(answer instanceof Raw)) {
                answer = new Reply("200", "ok", answer);
            }
        }
        String text;
        if (answer instanceof Raw) {
            text = ((Raw) answer).text;
        } else {
            Reply reply = (Reply) answer;
            Map<String, Object> envelope = new LinkedHashMap<String, Object>();
            envelope.put("code", reply.code);
            envelope.put("desc", reply.desc);
            envelope.put("data", reply.data);
            text = gson.toJson(envelope);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The digest libtalleno computes for CustomInterceptor (op 1). */
    static String sign(Map<String, String> query) {
        StringBuilder sb = new StringBuilder("1&");
        String sep = "";
        for (Map.Entry<String, String> e : new TreeMap<String, String>(query).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
                sep = "&";
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
