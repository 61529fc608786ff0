/*
 * ORMLite row for table shortcut_scenes that records one favourite scene of one gateway. It has
 * only fields and accessors.
 */
package com.dalravex.assistance_core.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 收藏的情景，scenes_uuid 为 ScenesEntity 的 scenes_uuid
 */
@DatabaseTable(tableName = "shortcut_scenes")
public class ShortcutScenesEntity {

    /**
     * Key of this favourite row. No ORMLite id field is declared.
     */
    @DatabaseField(columnName = "uuid")
    private String uuid;
    /**
     * Gateway the favourite belongs to, stored as a plain string and not as a foreign object.
     */
    @DatabaseField(columnName = "gateway_uuid")
    private String gateway_uuid;
    @DatabaseField(columnName = "scenes_uuid")
    private String scenes_uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGateway_uuid() {
        return gateway_uuid;
    }

    public void setGateway_uuid(String gateway_uuid) {
        this.gateway_uuid = gateway_uuid;
    }

    public String getScenes_uuid() {
        return scenes_uuid;
    }

    public void setScenes_uuid(String scenes_uuid) {
        this.scenes_uuid = scenes_uuid;
    }
}
