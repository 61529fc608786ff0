/*
 * One-column ORMLite row for table user. No id field is declared, so queries by id cannot be used
 * on it.
 */
package com.dalravex.assistance_core.dbbean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户
 */
@DatabaseTable(tableName = "user")
public class UserEntity {

    @DatabaseField(columnName = "username")
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
