// Stand-in for the app's cloud service (a server that can't be had): a plain local replacement that
// lets the app run. Single-file program: java stubs/server/CloudStandIn.java [apiPort]
// API (port 18080, the app's cloud.url setting): POST form parameters to /<method>, JSON answers.
// The hosts the app names itself (help.example, service.example: port 80; heatpump-cloud.example:
// https 443) point here through the JVM's hosts file (stubs/hosts); their pages go into WEB.
// Data: stubs/data/cloud-account.properties (the one account), stubs/data/cloud-home.txt (its
// gateways and their configuration: one record a line, "kind<TAB>key=value<TAB>...").
// stubs/data/cloud-sensors.txt: the gateways' sensor readings (getSensorData).
// stubs/data/cloud-cameras.txt (the camera cloud's users and cameras; a camera the Wi-Fi pairing reaches comes online).
// stubs/data/ir-codes.txt (the infrared code library: device types, brands, models, key codes).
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
        loadCameras();
        API.put("login", CloudStandIn::login);
        API.put("downloadConfig", CloudStandIn::downloadConfig);
        API.put("liveStream", CloudStandIn::liveStream);
        API.put("setWaterLine", CloudStandIn::setWaterLine);
        HEATPUMP.put("HeatPump/GetMonitorDetail", CloudStandIn::pumpDetail);
        HEATPUMP.put("HeatPump/SendCmd", CloudStandIn::pumpCmd);
        API.put("getSensorData", CloudStandIn::getSensorData);
        API.put("saveDoorbellInfo", CloudStandIn::saveDoorbellInfo);
        API.put("unbindDoorbellInfo", CloudStandIn::unbindDoorbellInfo);
        serveTls(443, HEATPUMP);
        IR.addAll(read("ir-codes.txt"));
        for (String m : new String[]{"getDeviceType", "getBrandsByType", "getModelRemoteMatched", "getRemoteDetails",
                "getEncoding", "saveEncoding", "getEcodeUuid"}) API.put(m, p -> ir(m, p));
        WEB.put("/", CloudStandIn::page);
        WEB.put("/HeatPump/SetHeatPump", CloudStandIn::bindPump);
        WEB.put("/HeatPump/UnbundlingHeatpump", CloudStandIn::unbindPump);

        serve(args.length > 0 ? Integer.parseInt(args[0]) : 18080, API, true);
        serve(80, WEB, false);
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

    /** Adds a device to the client's gateway, or changes the one named "name". Empty answer: refused. */
    static synchronized String saveEquipment(Map<String, String> p) throws Exception {
        String gw = CLIENT_GATEWAY.get(p.getOrDefault("clientID", ""));
        if (gw == null) return "";
        Map<String, String> rec = null;
        for (Map<String, String> r : records("device", gw)) {
            if (r.get("name").equals(p.get("name"))) rec = r;
        }
        if (rec == null) {
            if (p.containsKey("name")) return "";
            rec = new LinkedHashMap<>();
            String uuid = UUID.randomUUID().toString().replace("-", "");
            rec.put("kind", "device");
            rec.put("uuid", uuid);
            rec.put("name", "dev_" + uuid.substring(0, 8));
            rec.put("subtype", "");
            rec.put("gateway_uuid", gw);
            HOME.add(rec);
        }
        rec.put("label", URLDecoder.decode(p.getOrDefault("label", ""), StandardCharsets.UTF_8));
        rec.put("haid", p.getOrDefault("haid", ""));
        rec.put("inside_id", p.getOrDefault("equipmentid", ""));
        rec.put("spatial_name", p.getOrDefault("spatialname", ""));
        rec.put("custom_icon", p.getOrDefault("customicon", ""));
        rec.put("extfield", p.getOrDefault("extfield", ""));
        return "{\"result\":\"1\",\"name\":" + str(rec.get("name")) + "}";
    }

    static synchronized String removeEquipment(Map<String, String> p) {
        String gw = CLIENT_GATEWAY.get(p.getOrDefault("clientID", ""));
        for (Map<String, String> r : records("device", gw == null ? "" : gw)) {
            if (r.get("name").equals(p.get("name"))) {
                HOME.remove(r);
                return "{\"result\":\"1\"}";
            }
        }
        return "{\"result\":\"0\",\"msg\":\"设备不存在\"}";
    }

    // ---- camera cloud (CameraHttp, LoginHttp's camera calls) and the cameras themselves ----
    // Data: stubs/data/cloud-cameras.txt ("user <phone>" registered camera users, "camera <SN> <online 0/1> [owner phone]").
    static final Map<String, String> CAMERA_USER_TOKEN = new ConcurrentHashMap<>();
    static final Map<String, String> SMS_CODE = new ConcurrentHashMap<>();
    /** Cameras by SN: online ("0"/"1"), owner (phone, "" when not bound), name. */
    static final Map<String, Map<String, String>> CAMERAS = new ConcurrentHashMap<>();
    /** The app's own record of each camera's user (saveCameraUser) and each gateway's (setCameraUser). */
    static final Map<String, String> SN_CAMERA_USER = new ConcurrentHashMap<>();
    static final Map<String, String> GATEWAY_CAMERA_USER = new ConcurrentHashMap<>();

    /** The camera cloud's users and cameras; also the API that saves and removes device entries. */
    static void loadCameras() throws IOException {
        for (String line : Files.readAllLines(DATA.resolve("cloud-cameras.txt"))) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("user")) CAMERA_USER_TOKEN.put(f[1], UUID.randomUUID().toString());
            if (!f[0].equals("camera")) continue;
            Map<String, String> c = new ConcurrentHashMap<>();
            c.put("online", f[2]);
            c.put("owner", f.length > 3 ? f[3] : "");
            c.put("name", f[1]);
            CAMERAS.put(f[1], c);
            if (f.length > 3) SN_CAMERA_USER.put(f[1], f[3]);
        }
        API.put("saveEquipment", CloudStandIn::saveEquipment);
        API.put("removeEquipment", CloudStandIn::removeEquipment);
        API.put("userBindSms", CloudStandIn::userBindSms);
        API.put("userBind", CloudStandIn::userBind);
        API.put("getUserToken", CloudStandIn::getUserToken);
        API.put("deviceOnline", CloudStandIn::deviceOnline);
        API.put("checkDeviceBindOrNot", CloudStandIn::checkDeviceBindOrNot);
        API.put("bindDevice", CloudStandIn::bindDevice);
        API.put("unBindDevice", CloudStandIn::unBindDevice);
        API.put("modifyDeviceName", CloudStandIn::modifyDeviceName);
        API.put("cameraWifiConfig", CloudStandIn::cameraWifiConfig);
        API.put("setCameraUser", CloudStandIn::setCameraUser);
        API.put("saveCameraUser", CloudStandIn::saveCameraUser);
        API.put("getCameraUserBySN", CloudStandIn::getCameraUserBySN);
        API.put("unBinding", CloudStandIn::unBinding);
    }

    static boolean signedIn(Map<String, String> p) {
        return TOKEN_USER.containsKey(p.getOrDefault("token", ""));
    }

    static String setCameraUser(Map<String, String> p) {
        if (!signedIn(p)) return "{\"result\":0}";
        GATEWAY_CAMERA_USER.put(p.getOrDefault("gwID", ""), p.getOrDefault("phone", ""));
        return "{\"result\":1}";
    }

    static String saveCameraUser(Map<String, String> p) {
        if (!signedIn(p)) return "{\"result\":\"0\"}";
        SN_CAMERA_USER.put(p.getOrDefault("sn", ""), p.getOrDefault("phone", ""));
        return "{\"result\":\"1\"}";
    }

    static String getCameraUserBySN(Map<String, String> p) {
        String phone = SN_CAMERA_USER.get(p.getOrDefault("sn", ""));
        if (!signedIn(p) || phone == null) return "{\"result\":\"0\"}";
        return "{\"result\":\"1\",\"extData\":{\"phoneNum\":" + str(phone) + "}}";
    }

    static String unBinding(Map<String, String> p) {
        return signedIn(p) && SN_CAMERA_USER.remove(p.getOrDefault("sn", "")) != null ? "{\"result\":\"1\"}" : "{\"result\":\"0\"}";
    }

    static String camera(String code, String msg, String data) {
        return "{\"result\":{\"code\":" + str(code) + ",\"msg\":" + str(msg) + (data == null ? "" : ",\"data\":" + data) + "}}";
    }

    /** The SMS the camera cloud would send: printed (the log of this program). */
    static String userBindSms(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) return camera("TK1001", "手机号码格式不正确", null);
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        SMS_CODE.put(phone, code);
        System.out.println("CloudStandIn SMS " + phone + " " + code);
        return camera("0", "操作成功", null);
    }

    static String userBind(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!p.getOrDefault("smsCode", "").equals(SMS_CODE.get(phone))) return camera("TK1002", "验证码错误", null);
        SMS_CODE.remove(phone);
        CAMERA_USER_TOKEN.putIfAbsent(phone, UUID.randomUUID().toString());
        return camera("0", "操作成功", null);
    }

    static String getUserToken(Map<String, String> p) {
        String token = CAMERA_USER_TOKEN.get(p.getOrDefault("phone", ""));
        return token == null ? camera("TK1004", "用户未注册", null) : camera("0", "操作成功", "{\"userToken\":" + str(token) + "}");
    }

    /** Phone of a camera user token, null when unknown. */
    static String cameraUser(Map<String, String> p) {
        for (Map.Entry<String, String> e : CAMERA_USER_TOKEN.entrySet()) {
            if (e.getValue().equals(p.get("userToken"))) return e.getKey();
        }
        return null;
    }

    static String deviceOnline(Map<String, String> p) {
        Map<String, String> c = CAMERAS.get(p.getOrDefault("deviceId", ""));
        if (cameraUser(p) == null) return camera("TK1003", "token无效", null);
        if (c == null) return camera("DV1001", "设备不存在", null);
        return camera("0", "操作成功", "{\"onLine\":" + str(c.get("online")) + "}");
    }

    static String checkDeviceBindOrNot(Map<String, String> p) {
        Map<String, String> c = CAMERAS.get(p.getOrDefault("deviceId", ""));
        String user = cameraUser(p);
        if (user == null) return camera("TK1003", "token无效", null);
        if (c == null) return camera("DV1001", "设备不存在", null);
        return camera("0", "操作成功", "{\"isBind\":" + !c.get("owner").isEmpty() + ",\"isMine\":" + c.get("owner").equals(user) + "}");
    }

    static String bindDevice(Map<String, String> p) {
        Map<String, String> c = CAMERAS.get(p.getOrDefault("deviceId", ""));
        String user = cameraUser(p);
        if (user == null) return camera("TK1003", "token无效", null);
        if (c == null) return camera("DV1001", "设备不存在", null);
        if (!c.get("owner").isEmpty()) return camera("DV1002", "设备已被绑定", null);
        c.put("owner", user);
        return camera("0", "操作成功", null);
    }

    /** Unbind, rename: only the owner may. */
    static Map<String, String> owned(Map<String, String> p) {
        Map<String, String> c = CAMERAS.get(p.getOrDefault("deviceId", ""));
        String user = cameraUser(p);
        return c != null && user != null && c.get("owner").equals(user) ? c : null;
    }

    static String unBindDevice(Map<String, String> p) {
        Map<String, String> c = owned(p);
        if (c == null) return camera("DV1003", "设备不属于该用户", null);
        c.put("owner", "");
        return camera("0", "操作成功", null);
    }

    static String modifyDeviceName(Map<String, String> p) {
        Map<String, String> c = owned(p);
        if (c == null) return camera("DV1003", "设备不属于该用户", null);
        c.put("name", p.getOrDefault("name", ""));
        return camera("0", "操作成功", null);
    }

    /** A camera that hears the Wi-Fi pairing joins the network and comes online; unknown SN: 404. */
    static String cameraWifiConfig(Map<String, String> p) {
        Map<String, String> c = CAMERAS.get(p.getOrDefault("deviceId", ""));
        if (c == null || p.getOrDefault("password", "").isEmpty()) return null;
        c.put("online", "1");
        return "{\"result\":\"1\"}";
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

    /** Records of the infrared code library; the code sets saveEncoding keeps, by model name. */
    static final List<Map<String, String>> IR = new ArrayList<>();
    static final Map<String, String> ENCODINGS = new ConcurrentHashMap<>();

    static List<Map<String, String>> read(String file) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            Map<String, String> rec = new LinkedHashMap<>();
            rec.put("kind", f[0]);
            for (int i = 1; i < f.length; i++) rec.put(f[i].substring(0, f[i].indexOf('=')), f[i].substring(f[i].indexOf('=') + 1));
            list.add(rec);
        }
        return list;
    }

    /** The code library's methods and the cloud's own store of code sets. */
    static String ir(String method, Map<String, String> p) {
        switch (method) {
            case "getEncoding":
                return ENCODINGS.getOrDefault(p.getOrDefault("modelName", ""), "{\"result\":0}");
            case "saveEncoding":
                ENCODINGS.put(p.getOrDefault("modelName", ""), p.getOrDefault("cmdStr", ""));
                return "{\"result\":\"1\"}";
            case "getEcodeUuid":
                System.out.println("CloudStandIn: no codes for the remote of device " + p.get("uuid"));
                return "{\"result\":\"1\"}";
        }
        String kind = method.equals("getDeviceType") ? "type" : method.equals("getBrandsByType") ? "brand" : "model";
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : IR) {
            if (r.get("kind").equals(kind) && (p.get("tid") == null || p.get("tid").equals(r.get("tid")))
                    && (p.get("bid") == null || p.get("bid").equals(r.get("bid")))
                    && (p.get("rid") == null || p.get("rid").equals(r.get("rid")))) found.add(r);
        }
        if (!method.equals("getRemoteDetails")) {
            // a brand marked rs=empty answers an empty model list, any other without models code 10001
            if (found.isEmpty() && kind.equals("model") && IR.stream().noneMatch(r -> "empty".equals(r.get("rs")) && r.get("bid").equals(p.get("bid"))))
                return "{\"code\":10001,\"error\":\"没有匹配的型号\"}";
            List<Map<String, String>> rs = new ArrayList<>();
            for (Map<String, String> r : found) {
                Map<String, String> row = new LinkedHashMap<>();
                for (String k : new String[]{"tid", "bid", "name", "rid", "rmodel", "be_rmodel"}) if (r.containsKey(k)) row.put(k, r.get(k));
                rs.add(row);
            }
            return "{\"rs\":" + json(rs) + "}";
        }
        StringBuilder codes = new StringBuilder();
        if (!found.isEmpty()) {
            for (Map.Entry<String, String> e : found.get(0).entrySet()) {
                if (e.getKey().matches("kind|rid|tid|bid|rmodel|be_rmodel")) continue;
                codes.append(codes.length() == 0 ? "{" : ",").append(str(e.getKey())).append(":{\"src\":").append(str(e.getValue())).append('}');
            }
        }
        if (codes.length() == 0) return "{\"code\":10004,\"error\":\"该型号没有编码\"}";
        return "{\"rid\":" + str(p.get("rid")) + ",\"rc_command\":" + str(codes.append('}').toString()) + "}";
    }

    // ---- doorbells the app binds to the account (LoginHttp.saveDoorbellInfo / unbindDoorbellInfo), kept in memory ----
    static final Map<String, String> DOORBELL_GATEWAY = new ConcurrentHashMap<>();

    static String saveDoorbellInfo(Map<String, String> p) {
        if (!signedIn(p) || p.getOrDefault("bid", "").isEmpty()) return "{\"result\":\"0\"}";
        DOORBELL_GATEWAY.put(p.get("bid"), p.getOrDefault("gwID", ""));
        return "{\"result\":\"1\"}";
    }

    static String unbindDoorbellInfo(Map<String, String> p) {
        boolean bound = signedIn(p) && DOORBELL_GATEWAY.remove(p.getOrDefault("bid", "")) != null;
        return "{\"result\":\"" + (bound ? 1 : 0) + "\"}";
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
