/*
 * ORMLite link row pairing a username with a gateway uuid, one row per pair. Nothing in this class
 * keeps the same pair from being stored twice.
 */
package com.dalravex.assistance_core.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户的网关
 */
@DatabaseTable(tableName = "user_gateways")
public class UserGateways {

    /**
     * Username stored as a plain string, with no foreign-key mapping to UserEntity declared.
     */
    @DatabaseField(columnName = "user_username")
    private String user_username;
    @DatabaseField(columnName = "gateway_uuid")
    private String gateway_uuid;

    public String getUser_username() {
        return user_username;
    }

    public void setUser_username(String user_username) {
        this.user_username = user_username;
    }

    public String getGateway_uuid() {
        return gateway_uuid;
    }

    public void setGateway_uuid(String gateway_uuid) {
        this.gateway_uuid = gateway_uuid;
    }
}
