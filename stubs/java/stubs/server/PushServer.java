// Stand-in for the app's push server (not reachable here): a plain TCP server on 127.0.0.1
// speaking PushProxy's protocol, one UTF-8 JSON text line per frame. It hands out push accounts
// (id, token, private key; the backend's getMerchantAppPushAccount answers them), checks each
// login (command 1: token = HmacSHA256(account token, private key) as hex), records the state
// reports (command 3), answers heartbeats ("0x16" -> "0x18") and pushes messages and push lists
// to a logged-in client. drop() closes a client's connection as a failing server would.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PushServer {
    /** A push account as the backend hands it out. */
    public static class Account {
        public final String id, token, privateKey;

        Account(String id, String token, String privateKey) {
            this.id = id;
            this.token = token;
            this.privateKey = privateKey;
        }
    }

    private final ServerSocket server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Socket> clients = new HashMap<>();
    private final Map<String, Integer> logins = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private int rId = 1;

    public PushServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "push-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The account of a phone number, made on first request. */
    public synchronized Account account(String phone) {
        Account a = accounts.get(phone);
        if (a == null) {
            a = new Account("dev" + (accounts.size() + 1), UUID.randomUUID().toString(), UUID.randomUUID().toString());
            accounts.put(phone, a);
        }
        return a;
    }

    /** Sends a push message (command 2) to the logged-in client; false when it is not connected. */
    public boolean push(String accountId, String messageId, String tagsStr, String action) {
        JsonObject msg = new JsonObject();
        msg.addProperty("rId", nextRId());
        msg.addProperty("command", 2);
        msg.add("param", param(messageId, tagsStr, action));
        return send(accountId, msg.toString());
    }

    /** Sends a push list (a response with code 1 and data.pushList). */
    public boolean pushList(String accountId, String tagsStr, String... messageIds) {
        JsonArray list = new JsonArray();
        for (String id : messageIds) list.add(param(id, tagsStr, "{}"));
        JsonObject data = new JsonObject();
        data.add("pushList", list);
        JsonObject msg = new JsonObject();
        msg.addProperty("rId", nextRId());
        msg.addProperty("code", 1);
        msg.add("data", data);
        return send(accountId, msg.toString());
    }

    /** Closes the client's connection. */
    public void drop(String accountId) {
        Socket s;
        synchronized (this) {
            s = clients.remove(accountId);
        }
        close(s);
    }

    /** Waits until the account has logged in `count` times in all; false on timeout. */
    public synchronized boolean awaitLogins(String accountId, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (logins(accountId) < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return logins(accountId) >= count;
    }

    /** Waits until the account's connection is gone; false on timeout. */
    public synchronized boolean awaitDisconnected(String accountId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (clients.containsKey(accountId) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return !clients.containsKey(accountId);
    }

    /** Waits for `count` state reports in all and returns those received. */
    public synchronized List<JsonObject> awaitReports(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (reports.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return new ArrayList<>(reports);
    }

    public void stop() {
        close(server);
        List<Socket> open;
        synchronized (this) {
            open = new ArrayList<>(clients.values());
            clients.clear();
        }
        for (Socket s : open) close(s);
    }

    private synchronized int logins(String accountId) {
        Integer n = logins.get(accountId);
        return n == null ? 0 : n;
    }

    private synchronized int nextRId() {
        return rId++;
    }

    private JsonObject param(String id, String tagsStr, String action) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("tagsStr", tagsStr);
        p.addProperty("readTime", (String) null);
        p.addProperty("executeTime", (String) null);
        p.addProperty("action", action);
        return p;
    }

    private boolean send(String accountId, String line) {
        Socket s;
        synchronized (this) {
            s = clients.get(accountId);
        }
        if (s == null) return false;
        try {
            OutputStream out = s.getOutputStream();
            synchronized (s) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "push-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        String id = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.equals("0x16")) {
                    synchronized (s) {
                        s.getOutputStream().write("0x18\n".getBytes(StandardCharsets.UTF_8));
                    }
                    continue;
                }
                if (!line.startsWith("{")) continue;
                JsonObject req = new JsonParser().parse(line).getAsJsonObject();
                int command = req.has("command") ? req.get("command").getAsInt() : 0;
                JsonObject param = req.has("param") && req.get("param").isJsonObject() ? req.getAsJsonObject("param") : new JsonObject();
                if (command == 1) {
                    id = login(s, param);
                    if (id == null) break;
                } else if (command == 3 && id != null) {
                    synchronized (this) {
                        reports.add(param);
                        notifyAll();
                    }
                }
            }
        } catch (Exception e) {
            // the connection ends
        } finally {
            synchronized (this) {
                if (id != null && clients.get(id) == s) clients.remove(id);
                notifyAll();
            }
            close(s);
        }
    }

    private synchronized String login(Socket s, JsonObject param) {
        String id = param.has("id") ? param.get("id").getAsString() : null;
        String token = param.has("token") ? param.get("token").getAsString() : null;
        for (Account a : accounts.values()) {
            if (a.id.equals(id) && hmac(a.token, a.privateKey).equals(token)) {
                clients.put(id, s);
                logins.put(id, logins(id) + 1);
                notifyAll();
                return id;
            }
        }
        return null;
    }

    private static String hmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
