/*
 * Turns a downloaded gateway config into rows and replaces that gateway's data in five tables.
 * init parses the JSON once, stamps each object with the gateway id and maps it with Gson into the
 * entity class at the same index as its key. writeData then, table by table, deletes the gateway's
 * old rows and inserts the new ones. init must run before writeData, since writeData only replays
 * what init left in rows and uses the gwID it stored.
 */
package com.dalravex.assistance_core.httpbaen;

import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.dbbean.DevicesExtParamEntity;
import com.dalravex.assistance_core.dbbean.ScenesEntity;
import com.dalravex.assistance_core.dbbean.ScenesOutputEntity;
import com.dalravex.assistance_core.dbbean.SpacesEntity;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载的网关配置(DevicesHttp.downloadConfig 的 JSON：每张表一个数组，字段名即列名)，
 * writeData 把它写成该网关在数据库里的区域、设备、扩展参数、情景和情景输出
 */
public class ConfigEntity {

    /**
     * Parallel to TABLES: KEYS[i] is mapped to TABLES[i]. A new table needs entries at the same
     * index in both.
     */
    private static final String[] KEYS = {"spaces", "devices", "ext_params", "scenes", "scenes_outputs"};
    private static final Class[] TABLES = {SpacesEntity.class, DevicesEntity.class, DevicesExtParamEntity.class,
            ScenesEntity.class, ScenesOutputEntity.class};

    /**
     * Insertion-ordered, so writeData handles tables in KEYS order: spaces, then devices,
     * ext_params, scenes and scenes_outputs.
     */
    private final Map<Class, List<Object>> rows = new LinkedHashMap<>();
    /**
     * Null until init runs. writeData before init finds rows empty and does nothing.
     */
    private String gwID;

    /** 配置为空或无法解析时不留任何数据，writeData 也就不动数据库 */
    public void init(String configText, String gwID) {
        this.gwID = gwID;
        // Drops rows from an earlier init, so a failed parse cannot leave old data to be written.
        rows.clear();
        try {
            // A missing "result" key makes get return null and throws NullPointerException, which
            // the catch below treats as a bad config.
            JsonObject json = JsonParser.parseString(configText).getAsJsonObject();
            if (!"1".equals(json.get("result").getAsString())) {
                LogUtil.e("ConfigEntity", "no config: " + configText);
                return;
            }
            Gson gson = new Gson();
            for (int i = 0; i < KEYS.length; i++) {
                List<Object> list = new ArrayList<>();
                // If a key is absent, getAsJsonArray returns null and the loop throws. The whole
                // config is then discarded, not only that table.
                for (JsonElement e : json.getAsJsonArray(KEYS[i])) {
                    // Overwrites any gateway_uuid in the reply, so every row belongs to the
                    // gateway given to init.
                    e.getAsJsonObject().addProperty("gateway_uuid", gwID);
                    list.add(gson.fromJson(e, TABLES[i]));
                }
                rows.put(TABLES[i], list);
            }
        } catch (RuntimeException e) {
            LogUtil.e("ConfigEntity", "bad config: " + e);
            // Clears tables mapped before the failure. Without this, a config broken at "scenes"
            // would still replace spaces, devices and ext_params.
            rows.clear();
        }
    }

    /** 替换该网关的各表数据 */
    public void writeData() {
        DBManager db = AssistanceManager.getmAssistanceManager().getmZytCore().getmDBManager();
        for (Map.Entry<Class, List<Object>> table : rows.entrySet()) {
            // Delete comes before the inserts, so the table is replaced for this gateway, not
            // merged. An empty array still deletes the old rows.
            db.deleteData(table.getKey(), gwID);
            for (Object row : table.getValue()) {
                db.addEntity(table.getKey(), row);
            }
        }
    }
}
