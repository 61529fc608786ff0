// Doorbell stand-in: a plain stand-in for the cat-eye (doorbell) service and the doorbells themselves
// (devices), for runs and tests. Run: java stubs/server/DoorbellStandIn.java [port]  (18070, 127.0.0.1)
//
// Wire: TCP, UTF-8, one flat JSON object a line. The app (DoorbellHttp) sends
//   {"method":"login","uid":gwID}            -> {"method":"login_result","code":4000} (4001: empty uid)
//   {"method":"ack_addbdy","reqid":..,"allow":1} -> {"method":"on_addbdy_result","code":4000}
//                                                 (4407: the doorbell is bound to another account)
//   {"method":"rmbdy","bid":..}               -> {"method":"rmbdy_result","code":4000} (4404: not yours)
//   {"method":"logout"}
// A doorbell that has read the app's QR code ({"ssid":..,"pwd":..,"uid":..}) says so on any connection:
//   {"method":"scan","bid":..,"qr":"<the QR text>"} -> "ok", and the account's session gets
//   {"method":"on_addbdy_req","bid":..,"reqid":..}; "no session" when that account is not signed in.
// Bindings (bid -> account) are kept in memory.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

public class DoorbellStandIn {
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\":(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))");
    static final Map<String, PrintWriter> sessions = new ConcurrentHashMap<>();
    static final Map<String, String> owners = new ConcurrentHashMap<>();
    static final Map<String, String[]> requests = new ConcurrentHashMap<>();
    static final AtomicInteger nextReq = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18070;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("DoorbellStandIn listening on 127.0.0.1:" + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        String uid = null;
        PrintWriter out = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("<- " + line);
                Map<String, String> msg = parse(line);
                String method = String.valueOf(msg.get("method"));
                if (method.equals("login")) {
                    String id = msg.getOrDefault("uid", "");
                    if (id.isEmpty()) {
                        out.println(result("login_result", 4001));
                        continue;
                    }
                    uid = id;
                    sessions.put(uid, out);
                    out.println(result("login_result", 4000));
                } else if (method.equals("logout")) {
                    break;
                } else if (method.equals("scan")) {
                    String bid = msg.get("bid");
                    String account = parse(msg.getOrDefault("qr", "")).get("uid");
                    PrintWriter session = account == null ? null : sessions.get(account);
                    if (session == null) {
                        out.println("no session");
                        continue;
                    }
                    String reqid = "req" + nextReq.incrementAndGet();
                    requests.put(reqid, new String[]{bid, account});
                    session.println("{\"method\":\"on_addbdy_req\",\"bid\":\"" + bid + "\",\"reqid\":\"" + reqid + "\"}");
                    out.println("ok");
                } else if (method.equals("ack_addbdy")) {
                    String[] req = requests.remove(String.valueOf(msg.get("reqid")));
                    if (req == null || !"1".equals(msg.get("allow"))) {
                        continue;
                    }
                    String owner = owners.putIfAbsent(req[0], req[1]);
                    out.println(result("on_addbdy_result", owner == null || owner.equals(req[1]) ? 4000 : 4407));
                } else if (method.equals("rmbdy")) {
                    boolean mine = uid != null && owners.remove(String.valueOf(msg.get("bid")), uid);
                    out.println(result("rmbdy_result", mine ? 4000 : 4404));
                }
            }
        } catch (IOException e) {
            System.out.println("connection: " + e);
        }
        if (uid != null) {
            sessions.remove(uid, out);
        }
    }

    static String result(String method, int code) {
        return "{\"method\":\"" + method + "\",\"code\":" + code + "}";
    }

    /** Fields of a flat JSON object, strings unescaped, numbers as text. */
    static Map<String, String> parse(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            fields.put(m.group(1), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
        }
        return fields;
    }
}
