// Stand-in for the native gateway protocol library com.tcxy.assistance (no registry serves it):
// the attribute block of a message: command id, target device name and attribute values.
package com.tcxy.assistance;

import java.util.EnumMap;
import java.util.Map;

public class ControlXML {
    private HA_CMDID_E cmdId;
    private String eqName;
    private final Map<HA_ATTRID_E, String> values = new EnumMap<>(HA_ATTRID_E.class);

    public HA_CMDID_E getCmdId() {
        return cmdId;
    }

    public void setCmdId(HA_CMDID_E cmdId) {
        this.cmdId = cmdId;
    }

    public String getEqName() {
        return eqName;
    }

    public void setEqName(String eqName) {
        this.eqName = eqName;
    }

    /** HA_ATTRID_INVALID means "no attribute" and is not kept; a null value takes the attribute out. */
    public void setValue(HA_ATTRID_E id, String value) {
        if (id == null || id == HA_ATTRID_E.HA_ATTRID_INVALID) {
            return;
        }
        if (value == null) {
            values.remove(id);
        } else {
            values.put(id, value);
        }
    }

    public String getValue(HA_ATTRID_E id) {
        return values.get(id);
    }

    /** One line: <ctrl cmdId=".." eqName=".."><attr id=".." value=".."/>...</ctrl> */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<ctrl");
        if (cmdId != null) {
            ProtocolMessage.attr(sb, "cmdId", cmdId.name());
        }
        if (eqName != null) {
            ProtocolMessage.attr(sb, "eqName", eqName);
        }
        sb.append('>');
        for (Map.Entry<HA_ATTRID_E, String> e : values.entrySet()) {
            sb.append("<attr");
            ProtocolMessage.attr(sb, "id", e.getKey().name());
            ProtocolMessage.attr(sb, "value", e.getValue());
            sb.append("/>");
        }
        return sb.append("</ctrl>").toString();
    }
}
