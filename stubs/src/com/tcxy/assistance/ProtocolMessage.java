// Stand-in for the native gateway protocol library com.tcxy.assistance (no registry serves it):
// one gateway message (type, error text, attribute block), written as single-line XML by toXml()
// and read back from that text by fromXml().
package com.tcxy.assistance;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProtocolMessage {
    private static final Pattern TAG = Pattern.compile("<(msg|ctrl|attr)\\b([^>]*)>");
    private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private MSG_TYPE_E type;
    private String error = "";
    private final ControlXML attr = new ControlXML();

    public ProtocolMessage(MSG_TYPE_E type) {
        this.type = type;
    }

    public MSG_TYPE_E getType() {
        return type;
    }

    public ControlXML getAttr() {
        return attr;
    }

    public ControlXML getAttrEditable() {
        return attr;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /** One line: <msg type=".." error=".."><ctrl .../></msg> */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<msg");
        attr(sb, "type", type == null ? "" : type.name());
        attr(sb, "error", error == null ? "" : error);
        return sb.append('>').append(attr.toXml()).append("</msg>").toString();
    }

    /** Reads a line written by toXml(); unknown names are left out, null when it is no message. */
    public static ProtocolMessage fromXml(String xml) {
        if (xml == null) {
            return null;
        }
        ProtocolMessage message = null;
        Matcher tag = TAG.matcher(xml);
        while (tag.find()) {
            Matcher m = ATTR.matcher(tag.group(2));
            String attrId = null, attrValue = null;
            while (m.find()) {
                String name = m.group(1), value = unescape(m.group(2));
                if (tag.group(1).equals("msg")) {
                    if (name.equals("type")) {
                        message = new ProtocolMessage(enumOf(MSG_TYPE_E.class, value));
                    } else if (message != null && name.equals("error")) {
                        message.error = value;
                    }
                } else if (message == null) {
                    return null;
                } else if (name.equals("cmdId")) {
                    message.attr.setCmdId(enumOf(HA_CMDID_E.class, value));
                } else if (name.equals("eqName")) {
                    message.attr.setEqName(value);
                } else if (name.equals("id")) {
                    attrId = value;
                } else if (name.equals("value")) {
                    attrValue = value;
                }
            }
            if (message != null && attrId != null) {
                message.attr.setValue(enumOf(HA_ATTRID_E.class, attrId), attrValue);
            }
        }
        return message;
    }

    private static <T extends Enum<T>> T enumOf(Class<T> type, String name) {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static void attr(StringBuilder sb, String name, String value) {
        sb.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;").replace("\n", "&#10;").replace("\r", "&#13;")).append('"');
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#10;", "\n")
                .replace("&#13;", "\r").replace("&amp;", "&");
    }
}
