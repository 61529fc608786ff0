// Stand-in for the app's cloud service (a server that can't be had): a plain local replacement that
// lets the app run. Single-file program: java stubs/server/CloudStandIn.java [apiPort]
// API (port 18080, the app's cloud.url setting): POST form parameters to /<method>, JSON answers.
// The hosts the app names itself (help.example, service.example: port 80; heatpump-cloud.example:
// https 443) point here through the JVM's hosts file (stubs/hosts); their pages go into WEB.
// Data: stubs/data/cloud-account.properties (the one account), stubs/data/cloud-home.txt (its
// gateways and their configuration: one record a line, "kind<TAB>key=value<TAB>...").
// stubs/data/cloud-sensors.txt: the gateways' sensor readings (getSensorData).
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
        API.put("setWaterLine", CloudStandIn::setWaterLine);
        HEATPUMP.put("HeatPump/GetMonitorDetail", CloudStandIn::pumpDetail);
        HEATPUMP.put("HeatPump/SendCmd", CloudStandIn::pumpCmd);
        API.put("getSensorData", CloudStandIn::getSensorData);
        serveTls(443, HEATPUMP);

        serve(args.length > 0 ? Integer.parseInt(args[0]) : 18080, API, true);
        if (!WEB.isEmpty()) serve(80, WEB, false);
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

    static final String[] SENSOR_ATTRS = {"HA_ATTRID_PM25", "HA_ATTRID_CUR_LIGHT", "HA_ATTRID_AIR_FORMALDEHYDE",
            "HA_ATTRID_CUR_TEMP", "HA_ATTRID_AIR_QUALITY", "HA_ATTRID_HUMIDITY"};

    /** Home sensor panel: per attribute the mean of the gateway's readings in cloud-sensors.txt
     * ("gateway, sensor, attribute, value" a line), "" when it has none; result 0 unless signed in. */
    static String getSensorData(Map<String, String> p) throws IOException {
        if (!TOKEN_USER.containsKey(p.getOrDefault("token", ""))) return "{\"result\":0,\"msg\":\"未登录\"}";
        StringBuilder sb = new StringBuilder("{\"result\":1,\"extdata\":{");
        for (String attr : SENSOR_ATTRS) {
            java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
            int n = 0;
            for (String line : Files.readAllLines(DATA.resolve("cloud-sensors.txt"))) {
                String[] f = line.split("\t");
                if (f.length == 4 && f[0].equals(p.get("gwID")) && f[2].equals(attr)) {
                    sum = sum.add(new java.math.BigDecimal(f[3]));
                    n++;
                }
            }
            String mean = n == 0 ? "" : sum.divide(java.math.BigDecimal.valueOf(n), 2, java.math.RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString();
            sb.append(attr.equals(SENSOR_ATTRS[0]) ? "" : ",").append(str(attr)).append(':').append(str(mean));
        }
        return sb.append("}}").toString();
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

    // ---- heating branches (ext records "line" of a device) and the heat pump (https host)

    /** Branch change of a heating device: action add, modify (the branch named lineName) or delete. */
    static synchronized String setWaterLine(Map<String, String> p) {
        Map<String, String> found = null;
        for (Map<String, String> r : records("ext", p.getOrDefault("gwID", ""))) {
            if (r.get("devices_uuid").equals(p.get("devices_uuid")) && "line".equals(r.get("ext_key"))
                    && (p.get("action").equals("add") ? r.get("ext_value").equals(p.get("line"))
                    : r.get("ext_line_name").equals(p.get("lineName")))) found = r;
        }
        switch (p.getOrDefault("action", "")) {
            case "add":
                if (found != null) return "{\"result\":\"0\",\"msg\":\"该分路已存在\"}";
                found = new LinkedHashMap<>();
                found.put("kind", "ext");
                found.put("uuid", UUID.randomUUID().toString());
                found.put("devices_uuid", p.get("devices_uuid"));
                found.put("ext_key", "line");
                found.put("ext_line_name", "分路" + p.get("line"));
                found.put("gateway_uuid", p.get("gwID"));
                HOME.add(found);
            case "modify":
                if (found == null) break;
                found.put("ext_value", p.get("line"));
                found.put("ext_line_spatialname", p.get("spatialname"));
                return "{\"result\":\"1\"}";
            case "delete":
                if (found != null && HOME.remove(found)) return "{\"result\":\"1\"}";
        }
        return "{\"result\":\"0\",\"msg\":\"没有该分路\"}";
    }

    /** Heat-pump API (https://heatpump-cloud.example/HeatPump/...). */
    static final Map<String, Handler> HEATPUMP = new LinkedHashMap<>();
    /** State of each heat pump by SID: powerOnOff, mode ("0" heat, "1" cool), the two set temperatures. */
    static final Map<String, Map<String, String>> PUMPS = new ConcurrentHashMap<>();

    static Map<String, String> pump(String sid) {
        for (Map<String, String> r : HOME) {
            if (r.get("kind").equals("device") && "01090342".equals(r.get("haid")) && r.get("inside_id").equals(sid)) {
                return PUMPS.computeIfAbsent(sid, k -> new LinkedHashMap<>(Map.of("powerOnOff", "1", "mode", "0",
                        "setColdTemperature", "26", "setHeatTemperature", "45", "envTemperature", "235")));
            }
        }
        return null;
    }

    static String pumpDetail(Map<String, String> p) {
        Map<String, String> s = pump(p.getOrDefault("sid", ""));
        if (s == null) return "{\"result\":\"0\",\"msg\":\"设备不存在\"}";
        synchronized (s) {
            return "{\"result\":\"1\",\"data\":" + json(List.of(s)).replaceAll("^\\[|\\]$", "") + "}";
        }
    }

    /** cmd 769 power, 9171 mode, 8227 heating / 8228 cooling set temperature; a unit that is off takes only power. */
    static String pumpCmd(Map<String, String> p) {
        Map<String, String> s = pump(p.getOrDefault("sid", ""));
        String key = Map.of("769", "powerOnOff", "9171", "mode", "8227", "setHeatTemperature", "8228", "setColdTemperature")
                .get(p.getOrDefault("cmd", ""));
        if (s == null || key == null) return "{\"result\":\"0\",\"msg\":\"命令无效\"}";
        synchronized (s) {
            if ("0".equals(s.get("powerOnOff")) && !key.equals("powerOnOff")) return "{\"result\":\"0\",\"msg\":\"设备已关机\"}";
            s.put(key, p.getOrDefault("value", ""));
        }
        return "{\"result\":\"1\"}";
    }

    /** https on the port with the key stubs/data/heatpump-cloud.p12 (made once with keytool for
     * CN=heatpump-cloud.example); the app's JVM trusts it through stubs/data/heatpump-cloud-trust.p12. */
    static void serveTls(int port, Map<String, Handler> routes) throws Exception {
        Path key = DATA.resolve("heatpump-cloud.p12");
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(key)) { ks.load(in, "changeit".toCharArray()); }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        com.sun.net.httpserver.HttpsServer server;
        try {
            server = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            System.out.println("CloudStandIn: port " + port + " not free (" + e.getMessage() + ")");
            return;
        }
        server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl));
        server.createContext("/", ex -> handle(ex, routes, true));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }
}
