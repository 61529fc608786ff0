// Stand-in for the app's cloud service (a server that can't be had): a plain local replacement that
// lets the app run. Single-file program: java stubs/server/CloudStandIn.java [apiPort]
// API (port 18080, the app's cloud.url setting): POST form parameters to /<method>, JSON answers.
// The hosts the app names itself (help.example, service.example: port 80; heatpump-cloud.example:
// https 443) point here through the JVM's hosts file (stubs/hosts); their pages go into WEB.
// Data: stubs/data/cloud-account.properties (the one account), stubs/data/cloud-home.txt (its
// gateways and their configuration: one record a line, "kind<TAB>key=value<TAB>...").
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CloudStandIn {

    interface Handler { String answer(Map<String, String> p) throws Exception; }

    static final Path DATA = Paths.get(System.getProperty("cloud.data", "stubs/data"));
    static final Properties ACCOUNT = new Properties();
    /** Records of cloud-home.txt; each has "kind" and "gateway_uuid" (the gateway line above it). */
    static final List<Map<String, String>> HOME = new ArrayList<>();
    static final Map<String, String> CLIENT_GATEWAY = new ConcurrentHashMap<>();
    static final Map<String, String> TOKEN_USER = new ConcurrentHashMap<>();
    /** API methods by name (path /<name> on the API port). */
    static final Map<String, Handler> API = new LinkedHashMap<>();
    /** Pages of the named hosts by path prefix (port 80). */
    static final Map<String, Handler> WEB = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        load();
        API.put("login", CloudStandIn::login);
        API.put("downloadConfig", CloudStandIn::downloadConfig);
        API.put("liveStream", CloudStandIn::liveStream);
        WEB.put("/", CloudStandIn::page);
        WEB.put("/HeatPump/SetHeatPump", CloudStandIn::bindPump);
        WEB.put("/HeatPump/UnbundlingHeatpump", CloudStandIn::unbindPump);

        serve(args.length > 0 ? Integer.parseInt(args[0]) : 18080, API, true);
        if (!WEB.isEmpty()) serve(80, WEB, false);
        // heatpump-cloud.example (https 443) goes the same way: an HttpsServer over handle()
        System.out.println("CloudStandIn ready");
    }

    static void serve(int port, Map<String, Handler> routes, boolean exact) throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            if (exact) throw e;
            System.out.println("CloudStandIn: port " + port + " not free (" + e.getMessage() + ")");
            return;
        }
        server.createContext("/", ex -> handle(ex, routes, exact));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    static void handle(HttpExchange ex, Map<String, Handler> routes, boolean exact) throws IOException {
        String path = ex.getRequestURI().getPath();
        Handler h = null;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            if (exact ? path.equals("/" + e.getKey()) : path.startsWith(e.getKey())) h = e.getValue();
        }
        String body = "";
        int code = 404;
        if (h != null) {
            try {
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                try (InputStream in = ex.getRequestBody()) {
                    p.putAll(form(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
                if (!exact) p.put("path", path);
                body = h.answer(p);
                code = body == null ? 404 : 200;
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
            }
        }
        System.out.println("CloudStandIn " + ex.getRequestMethod() + " " + path + " -> " + code);
        byte[] out = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", exact ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static Map<String, String> form(String s) {
        Map<String, String> p = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    static void load() throws IOException {
        try (Reader r = Files.newBufferedReader(DATA.resolve("cloud-account.properties"))) {
            ACCOUNT.load(r);
        }
        String gateway = "";
        for (String line : Files.readAllLines(DATA.resolve("cloud-home.txt"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            Map<String, String> rec = new LinkedHashMap<>();
            rec.put("kind", f[0]);
            for (int i = 1; i < f.length; i++) {
                int eq = f[i].indexOf('=');
                rec.put(f[i].substring(0, eq), f[i].substring(eq + 1));
            }
            if (f[0].equals("gateway")) gateway = rec.get("gateway_uuid");
            rec.put("gateway_uuid", gateway);
            HOME.add(rec);
        }
    }

    /** Records of one kind on one gateway. */
    static List<Map<String, String>> records(String kind, String gateway) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : HOME) {
            if (r.get("kind").equals(kind) && r.get("gateway_uuid").equals(gateway)) list.add(r);
        }
        return list;
    }

    /** Sign-in: only the account of cloud-account.properties. Binds the client to the gateway asked
     * for (the account's first gateway when none or an unknown one is asked). */
    static String login(Map<String, String> p) {
        String user = ACCOUNT.getProperty("userName");
        if (!user.equals(p.get("userName")) || !ACCOUNT.getProperty("password").equals(p.get("password"))) {
            return "{\"result\":\"0\",\"msg\":\"用户名或密码错误\"}";
        }
        List<Map<String, String>> gateways = new ArrayList<>();
        String gw = null;
        for (Map<String, String> r : HOME) {
            if (!r.get("kind").equals("gateway")) continue;
            gateways.add(r);
            if (gw == null || r.get("gateway_uuid").equals(p.get("gwID"))) gw = r.get("gateway_uuid");
        }
        CLIENT_GATEWAY.put(p.getOrDefault("clientID", ""), gw);
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKEN_USER.put(token, user);
        return "{\"result\":\"1\",\"msg\":\"登录成功\",\"token\":" + str(token) + ",\"gwID\":" + str(gw)
                + ",\"gateways\":" + json(gateways) + "}";
    }

    /** Camera service (a device's, a plain stand-in): the stream address of a camera of the demo
     * home (haid 01090456) by its device id; any other id is refused. */
    static String liveStream(Map<String, String> p) {
        String id = p.getOrDefault("deviceId", "");
        for (Map<String, String> r : HOME) {
            if ("01090456".equals(r.get("haid")) && id.equals(r.get("inside_id"))) {
                return "{\"result\":{\"code\":\"0\",\"msg\":\"操作成功\",\"data\":{\"url\":"
                        + str("rtsp://camera.stand-in/live/" + id) + "}}}";
            }
        }
        return "{\"result\":{\"code\":\"DV1002\",\"msg\":\"设备不存在\"}}";
    }

    /** The whole configuration of the gateway the client signed in to. */
    static String downloadConfig(Map<String, String> p) {
        String gw = CLIENT_GATEWAY.get(p.getOrDefault("clientID", ""));
        if (gw == null) return "{\"result\":\"0\",\"msg\":\"未登录\"}";
        return "{\"result\":\"1\",\"gwID\":" + str(gw)
                + ",\"spaces\":" + json(records("space", gw))
                + ",\"devices\":" + json(records("device", gw))
                + ",\"ext_params\":" + json(records("ext", gw))
                + ",\"scenes\":" + json(records("scene", gw))
                + ",\"scenes_outputs\":" + json(records("output", gw)) + "}";
    }

    static String json(List<Map<String, String>> list) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> r : list) {
            if (sb.length() > 1) sb.append(',');
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, String> e : r.entrySet()) {
                if (e.getKey().equals("kind")) continue;
                if (!first) sb.append(',');
                sb.append(str(e.getKey())).append(':').append(str(e.getValue()));
                first = false;
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    // ---- pages of the named hosts (stubs/data/pages/<path>) and the heat-pump binding (http://service.example)

    static String page(Map<String, String> p) throws IOException {
        Path file = DATA.resolve("pages").resolve(p.get("path").substring(1)).normalize();
        return file.startsWith(DATA.resolve("pages")) && Files.isRegularFile(file) ? Files.readString(file) : null;
    }

    /** Gateway each heat pump (SID) is bound to; the demo home's own heat pumps are bound from the start. */
    static Map<String, String> pumpGateway;

    static synchronized Map<String, String> pumpGateway() {
        if (pumpGateway == null) {
            pumpGateway = new ConcurrentHashMap<>();
            for (Map<String, String> r : HOME) {
                if (r.get("kind").equals("device") && "01090342".equals(r.get("haid"))) pumpGateway.put(r.get("inside_id"), r.get("gateway_uuid"));
            }
        }
        return pumpGateway;
    }

    static String bindPump(Map<String, String> p) {
        String sid = p.getOrDefault("sid", ""), gw = p.getOrDefault("gwid", "");
        if (sid.isEmpty() || gw.isEmpty()) return "{\"result\":\"0\",\"msg\":\"\"}";
        String bound = pumpGateway().putIfAbsent(sid, gw);
        return bound == null ? "{\"result\":\"1\",\"msg\":\"\"}" : "{\"result\":\"0\",\"msg\":\"该空气能已被绑定\"}";
    }

    static String unbindPump(Map<String, String> p) {
        return pumpGateway().remove(p.getOrDefault("sid", ""), p.getOrDefault("gwid", ""))
                ? "{\"result\":\"1\",\"msg\":\"已解绑\"}" : "{\"result\":\"0\",\"msg\":\"未绑定\"}";
    }
}
