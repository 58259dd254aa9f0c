/*
 * Stand-in for the DCON cloud server, which commands the controllers in the field and can't be
 * had here. It holds the controllers and their users in memory, seeded from stubs/seed.properties,
 * answers the app's requests from that state (http.php and share_num.php over HTTP on 80 and HTTPS
 * on 443, live records over a TLS WebSocket on 9008, all on 127.0.0.1), applies the commands it is sent
 * and acknowledges them. The app reaches it through the hosts file stubs/hosts. It prints the OTP
 * it would have sent by SMS.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudServer {
    static final Path STUBS = Paths.get(System.getProperty("standin.dir", "stubs"));

    final Map<String, Unit> units = new LinkedHashMap<>();
    /** Login number to the push token the app registered for it. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The last OTP sent to each login number. */
    public final Map<String, String> otps = new ConcurrentHashMap<>();
    /** Command acknowledgements by random number: 0 applied, 2 refused. */
    final Map<String, Integer> acks = new ConcurrentHashMap<>();
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    final Shares shares = new Shares(this);
    final Random random = new Random();
    public String appVersion = "1.0";
    public String appUpdate = "0";
    List<String> news = new ArrayList<>();

    private HttpServer http;
    private HttpsServer https;
    private Sockets sockets;
    private ScheduledExecutorService pusher;

    /** Runs the server on 127.0.0.1 ports 80, 443 and 9008 until the process is stopped. */
    public static void main(String[] args) throws Exception {
        CloudServer server = new CloudServer();
        server.start(80, 443, 9008);
        System.out.println("Stand-in cloud server on 127.0.0.1: http 80, https 443, wss 9008");
    }

    public CloudServer() throws IOException {
        load(STUBS.resolve("seed.properties"));
    }

    // ---- state ----

    /** Back to the seed, with no screen watching over the WebSocket. */
    public void reset() throws IOException {
        if (sockets != null) {
            for (WebSocket conn : sockets.getConnections()) {
                conn.close();
            }
        }
        load(STUBS.resolve("seed.properties"));
    }

    synchronized void load(Path seed) throws IOException {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(Files.newInputStream(seed), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        units.clear();
        tokens.clear();
        otps.clear();
        acks.clear();
        received.clear();
        shares.clear();
        appVersion = p.getProperty("app_version", "1.0");
        appUpdate = p.getProperty("app_update", "0");
        news = list(p.getProperty("news", "Welcome to DCON"));
        for (String id : list(p.getProperty("units", ""))) {
            Unit u = new Unit(id);
            u.name = p.getProperty(id + ".name", id);
            u.motor = Integer.parseInt(p.getProperty(id + ".motor", "0"));
            u.mode = p.getProperty(id + ".mode", "0-0");
            u.running = Integer.parseInt(p.getProperty(id + ".running", "1"));
            u.hoursSinceUpdate = Integer.parseInt(p.getProperty(id + ".hours_since_update", "0"));
            u.flowMeter = p.getProperty(id + ".flow_meter", "1");
            u.sta1 = ("DCON,S-" + id + ",1-0," + p.getProperty(id + ".sta1", p.getProperty("default.sta1"))).split(",");
            List<String> admins = list(p.getProperty(id + ".admins", ""));
            for (int i = 0; i < admins.size(); i++) {
                u.admins[i] = admins.get(i);
            }
            for (String node : list(p.getProperty(id + ".nodes", ""))) {
                u.nodes.add(new ArrayList<>(Arrays.asList(node.split(","))));
            }
            for (String address : list(p.getProperty(id + ".addresses", ""))) {
                u.addresses.put(Integer.parseInt(address.split(",")[0]), address);
            }
            for (int mode = 1; mode <= 3; mode++) {
                for (String t : list(p.getProperty(id + ".timers." + mode, ""))) {
                    String[] f = t.split(",");
                    u.putTimer(mode, Integer.parseInt(f[0]), f[1], f[2], f[3], f[4], f[5]);
                }
            }
            for (String filter : list(p.getProperty(id + ".filters", ""))) {
                u.filters.put(Integer.parseInt(filter.split(",")[1].substring(1)), filter);
            }
            String[] sim = p.getProperty(id + ".sim", "-").split("-", 2);
            u.netType = sim[0];
            u.simNumber = sim[1];
            for (String timer : list(p.getProperty(id + ".stored_timers", ""))) {
                u.storedTimers.put(Integer.parseInt(timer.split("-")[0]), timer);
            }
            u.flowDays.addAll(list(p.getProperty(id + ".flow", "")));
            u.motorDays.addAll(list(p.getProperty(id + ".motor_hours", "")));
            u.nodeHealth.addAll(list(p.getProperty(id + ".node_health", "")));
            u.runs.addAll(list(p.getProperty(id + ".runs", "")));
            for (String v : list(p.getProperty(id + ".valve_minutes", ""))) {
                u.valveMinutes.put(v.split("!")[0], Integer.parseInt(v.split("!")[1]));
            }
            units.put(id, u);
        }
    }

    static List<String> list(String value) {
        List<String> items = new ArrayList<>();
        for (String item : value.split(";")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    public synchronized Unit unit(String id) {
        return units.get(id);
    }

    /** The role of a login number on a unit: "A1".."A9", "A0", or null when it is no admin. */
    String role(Unit u, String mobile) {
        for (int i = 0; i < 10; i++) {
            if (!mobile.isEmpty() && u.admins[i].endsWith(mobile)) {
                return "A" + (i + 1) % 10;
            }
        }
        return null;
    }

    boolean known(String mobile) {
        for (Unit u : units.values()) {
            if (role(u, mobile) != null) {
                return true;
            }
        }
        return shares.sharedTo(mobile).size() > 0;
    }

    // ---- requests ----

    /** Answers a query "action=...&..." to http.php as if the app had sent it. */
    public String request(String query) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return handle("/http.php", q);
    }

    /** The requests received with the given action, oldest first. */
    public List<Map<String, String>> received(String action) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (received) {
            for (Map<String, String> q : received) {
                if (action.equals(q.get("action"))) {
                    found.add(q);
                }
            }
        }
        return found;
    }

    /** Answers one request: the path (http.php, share_num.php) and its decoded query. */
    public synchronized String handle(String path, Map<String, String> q) {
        Map<String, String> logged = new LinkedHashMap<>(q);
        logged.put("path", path);
        received.add(logged);
        if (path.contains("share_num")) {
            return shares.handle(q);
        }
        String action = q.getOrDefault("action", "");
        String id = q.containsKey("unit_id") ? q.get("unit_id") : q.containsKey("serial_no") ? q.get("serial_no") : q.get("device");
        Unit u = id == null ? null : units.get(id);
        switch (action) {
            case "dummy":
            case "notification":
                if (q.containsKey("app_token")) {
                    tokens.put(q.get("login_mobile"), q.get("app_token"));
                }
                return "ok";
            case "delete_server_key":
                tokens.remove(q.getOrDefault("login_mobile", ""));
                return "ok";
            case "dash":
                return dash(q.getOrDefault("mobile", ""), "0".equals(q.get("otp")));
            case "check_token":
                String token = tokens.get(q.getOrDefault("login_mobile", ""));
                boolean valid = token == null || token.equals(q.get("app_token"));
                return "check_token@" + valid + "," + appVersion;
            case "showTB":
                return shares.table(q.getOrDefault("phno", ""));
            default:
                if (u == null) {
                    return "invalid_unit";
                }
                return Replies.unit(this, u, action, q);
        }
    }

    private String dash(String mobile, boolean askOtp) {
        if (!known(mobile)) {
            return askOtp ? "invalid_number" : "home@no_data";
        }
        if (askOtp) {
            String otp = String.format("%06d", random.nextInt(1000000));
            otps.put(mobile, otp);
            System.out.println("OTP for " + mobile + ": " + otp);
            return "otp@" + otp;
        }
        StringBuilder reply = new StringBuilder("home");
        for (Unit u : units.values()) {
            String role = role(u, mobile);
            Shares.Share share = shares.active(u.id, mobile);
            if (role != null) {
                reply.append("@").append(u.home(role, false));
            } else if (share != null) {
                reply.append("@").append(u.home("s", share.auth.equals("View")));
            }
        }
        return reply.append("@").append(String.join(",", news)).append(",").append(appUpdate).toString();
    }

    // ---- transport ----

    public void start(int httpPort, int httpsPort, int wsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::exchange);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::exchange);
        https.start();
        sockets = new Sockets(new InetSocketAddress("127.0.0.1", wsPort));
        sockets.setReuseAddr(true);
        sockets.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls()));
        sockets.start();
        pusher = Executors.newSingleThreadScheduledExecutor();
        pusher.scheduleAtFixedRate(this::pushLive, 5, 5, TimeUnit.SECONDS);
    }

    public void stop() throws Exception {
        pusher.shutdownNow();
        http.stop(0);
        https.stop(0);
        sockets.stop(1000);
    }

    private static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(STUBS.resolve("server.p12").toFile())) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, new SecureRandom());
        return context;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        q.put("scheme", exchange instanceof HttpsExchange ? "https" : "http");
        String reply;
        try {
            reply = handle(exchange.getRequestURI().getPath(), q);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = "error";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends a controller's live record to the app screens watching it. */
    void push(Unit u, String... records) {
        if (sockets != null) {
            sockets.push(u.id, records);
        }
    }

    private synchronized void pushLive() {
        for (Unit u : units.values()) {
            push(u, u.live());
        }
    }

    /** The WebSocket: a first message gives the screen its socket id, "<socket id>-<unit>-DCON[-ad]" registers it. */
    private final class Sockets extends WebSocketServer {
        private final Map<WebSocket, String> watching = new ConcurrentHashMap<>();

        Sockets(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.send("S" + Integer.toHexString(0x1000 + random.nextInt(0xefff)));
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            String[] parts = message.split("-");
            Unit u;
            synchronized (CloudServer.this) {
                u = parts.length >= 3 ? units.get(parts[1]) : null;
                if (u == null) {
                    return;
                }
                watching.put(conn, u.id);
                // The first live record after a connect only updates the readings, so it goes twice.
                // The status page shows nothing until the settings record is in, so it comes last.
                for (String record : new String[]{u.live(), u.live(), u.machine(), u.users(), u.version(), u.timerList(), u.settings()}) {
                    conn.send(record);
                }
            }
        }

        void push(String id, String... records) {
            for (Map.Entry<WebSocket, String> e : watching.entrySet()) {
                if (e.getValue().equals(id) && e.getKey().isOpen()) {
                    for (String record : records) {
                        e.getKey().send(record);
                    }
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            watching.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn != null) {
                watching.remove(conn);
            }
        }

        @Override
        public void onStart() {
        }
    }
}
