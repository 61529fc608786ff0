// Gateway stand-in: a plain stand-in for the smart-home gateway (a device), for runs and tests.
// Run: java stubs/server/GatewayStandIn.java [port]     (port 18090 by default, 127.0.0.1 only)
//
// Wire: TCP, UTF-8, one message a line, the single-line XML of com.tcxy.assistance.ProtocolMessage:
//   <msg type="MSG_REQUEST" error=""><ctrl cmdId="HA_CMDID_.." eqName=".."><attr id="HA_ATTRID_.." value=".."/>..</ctrl></msg>
// Every request is answered by one line of type MSG_RESPONSE with the same cmdId and eqName:
// - state is kept per device name (eqName) and line (HA_ATTRID_LINE, "" when absent); a command stores
//   the attributes it carries; line "255" means every line of that device (and lines read later);
// - HA_CMDID_DEV_READ and the device set commands answer the line's whole kept state (defaults: on, off,
//   auto, auto, 26.0, 24.0 for ONLINE, ON_OFF_STATUS, AIR_MODE, FAN_SPEED, SET_TEMP, CUR_TEMP); a "255"
//   command answers what it set;
// - HA_CMDID_IAS_SET arms/disarms, HA_CMDID_IAS_READ answers HA_ATTRID_IAS_STATUS (ias_cancel at first);
// - scene, infrared and any other command answer success: the request's attributes, empty error.
// Control lines (plain text on any connection, answered "ok"):
//   silent on    read requests but answer none, so that a timeout can be seen
//   silent off   answer again
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

public class GatewayStandIn {
    static final Pattern TAG = Pattern.compile("<(msg|ctrl|attr)\\b([^>]*)>");
    static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    static final String LINE = "HA_ATTRID_LINE", IAS = "HA_ATTRID_IAS_STATUS";
    static final Map<String, String> DEFAULTS = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> state = new HashMap<>();
    static volatile boolean silent;

    public static void main(String[] args) throws IOException {
        DEFAULTS.put("HA_ATTRID_ONLINE", "on");
        DEFAULTS.put("HA_ATTRID_ON_OFF_STATUS", "off");
        DEFAULTS.put("HA_ATTRID_AIR_MODE", "auto");
        DEFAULTS.put("HA_ATTRID_FAN_SPEED", "auto");
        DEFAULTS.put("HA_ATTRID_SET_TEMP", "26.0");
        DEFAULTS.put("HA_ATTRID_CUR_TEMP", "24.0");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("GatewayStandIn listening on 127.0.0.1:" + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                String reply;
                if (line.startsWith("silent ")) {
                    silent = line.trim().endsWith("on");
                    reply = "ok";
                } else if (!line.startsWith("<msg")) {
                    continue;
                } else {
                    System.out.println("<- " + line);
                    if (silent) {
                        continue;
                    }
                    reply = answer(line);
                    System.out.println("-> " + reply);
                }
                out.write(reply + "\n");
                out.flush();
            }
        } catch (IOException e) {
            System.out.println("connection closed: " + e.getMessage());
        }
    }

    static synchronized String answer(String xml) {
        String cmd = "", eq = "";
        Map<String, String> attrs = new LinkedHashMap<>();
        Matcher tag = TAG.matcher(xml);
        while (tag.find()) {
            Map<String, String> a = new HashMap<>();
            Matcher m = ATTR.matcher(tag.group(2));
            while (m.find()) {
                a.put(m.group(1), unescape(m.group(2)));
            }
            if (tag.group(1).equals("ctrl")) {
                cmd = a.getOrDefault("cmdId", "");
                eq = a.getOrDefault("eqName", "");
            } else if (tag.group(1).equals("attr") && a.containsKey("id")) {
                attrs.put(a.get("id"), a.getOrDefault("value", ""));
            }
        }
        String line = attrs.getOrDefault(LINE, "");
        boolean read = cmd.endsWith("_READ") || cmd.endsWith("_RETRIEVE");
        Map<String, String> sets = new LinkedHashMap<>(attrs);
        sets.remove(LINE);
        Map<String, String> reply = new LinkedHashMap<>(attrs);
        if (line.equals("255")) {
            for (Map.Entry<String, Map<String, String>> e : state.entrySet()) {
                if (e.getKey().startsWith(eq + "/")) {
                    e.getValue().putAll(sets);
                }
            }
            kept(eq, line).putAll(sets);
        } else {
            Map<String, String> kept = kept(eq, line);
            if (!read) {
                kept.putAll(sets);
            }
            if (cmd.startsWith("HA_CMDID_IAS_")) {
                reply.put(IAS, kept.getOrDefault(IAS, "ias_cancel"));
            } else if (cmd.matches("HA_CMDID_DEV_(READ|ON_OFF|AIR_MODE|FAN_SPEED|TEMP|LEVEL)")) {
                reply.putAll(DEFAULTS);
                reply.putAll(kept);
            }
        }
        StringBuilder sb = new StringBuilder("<msg type=\"MSG_RESPONSE\" error=\"")
                .append(cmd.isEmpty() ? "unknown command" : "").append("\"><ctrl cmdId=\"").append(escape(cmd))
                .append("\" eqName=\"").append(escape(eq)).append("\">");
        for (Map.Entry<String, String> e : reply.entrySet()) {
            sb.append("<attr id=\"").append(escape(e.getKey())).append("\" value=\"").append(escape(e.getValue())).append("\"/>");
        }
        return sb.append("</ctrl></msg>").toString();
    }

    /** A line seen for the first time starts from what "255" set on its device. */
    static Map<String, String> kept(String eq, String line) {
        Map<String, String> all = state.get(eq + "/255");
        return state.computeIfAbsent(eq + "/" + line, k -> all == null ? new LinkedHashMap<>() : new LinkedHashMap<>(all));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\n", "&#10;").replace("\r", "&#13;");
    }

    static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#10;", "\n")
                .replace("&#13;", "\r").replace("&amp;", "&");
    }
}
