/*
 * Process-wide ORMLite helper for the database file named by ImportDB.DB_NAME, created once by
 * getInstance. When SQLite reports a new file or an older version, onCreate and onUpgrade run the
 * same step: they create each class in TABLES whose table is missing and leave existing tables and
 * rows alone. getDaos then hands out one cached Dao per entity class behind a synchronized
 * accessor.
 */
package com.dalravex.assistance_core.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.dbbean.DevicesExtParamEntity;
import com.dalravex.assistance_core.dbbean.DevicesTemplateEntity;
import com.dalravex.assistance_core.dbbean.GatewayEntity;
import com.dalravex.assistance_core.dbbean.IconStyleEntity;
import com.dalravex.assistance_core.dbbean.ScenesEntity;
import com.dalravex.assistance_core.dbbean.ScenesOutputEntity;
import com.dalravex.assistance_core.dbbean.ShortcutDevicesEntity;
import com.dalravex.assistance_core.dbbean.ShortcutScenesEntity;
import com.dalravex.assistance_core.dbbean.SpacesEntity;
import com.dalravex.assistance_core.dbbean.UserEntity;
import com.dalravex.assistance_core.dbbean.UserGateways;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * ORMLite 数据库帮助类，打开 ImportDB 拷贝的 zyt.db。
 * DATABASE_VERSION 与 zyt.db 的 user_version 相同，拷贝来的库不再建表。
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this makes SQLite call onUpgrade on older files. That only adds missing tables and
     * changes no existing columns.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Every entity whose table the helper may create. A new entity needs an entry here before its
     * table can appear in an existing file.
     */
    private static final Class[] TABLES = {DevicesEntity.class, DevicesExtParamEntity.class,
            DevicesTemplateEntity.class, GatewayEntity.class, IconStyleEntity.class, ScenesEntity.class,
            ScenesOutputEntity.class, ShortcutDevicesEntity.class, ShortcutScenesEntity.class,
            SpacesEntity.class, UserEntity.class, UserGateways.class};

    /**
     * Guarded by the class lock taken in getInstance.
     */
    private static DataBaseHelper instance;
    /**
     * Lazily filled cache, only read and written inside the synchronized getDaos.
     */
    private final Map<Class, Dao> daos = new HashMap<>();

    private DataBaseHelper(Context context) {
        super(context, ImportDB.DB_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DataBaseHelper getInstance(Context context, ImportDB importDB) {
        if (instance == null) {
            // Keeps the application context, so the lasting singleton holds no Activity.
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A new file takes the same create-if-missing path as an upgrade from version 0, so both
        // cases share one table list.
        onUpgrade(database, connectionSource, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class table : TABLES) {
                // Tables already present are not altered, including those in a copied file.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // A failure ends the loop at that table, so later classes in TABLES are not created in
            // this pass. The database still opens.
            e.printStackTrace();
        }
    }

    /**
     * 每个表的 Dao，出错时返回 null
     */
    public synchronized Dao getDaos(Class clazz) {
        // A hit returns the Dao cached by an earlier call, so each class has one Dao instance per
        // helper.
        Dao dao = daos.get(clazz);
        if (dao == null) {
            try {
                dao = getDao(clazz);
                daos.put(clazz, dao);
            } catch (SQLException e) {
                // Nothing is cached on failure, so the caller gets null now and the next call
                // tries getDao again.
                e.printStackTrace();
            }
        }
        return dao;
    }
}
