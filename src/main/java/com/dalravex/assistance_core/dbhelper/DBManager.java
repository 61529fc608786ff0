/*
 * Gives the app one shared object for reading and writing its local SQLite tables through ORMLite
 * DAOs, which it gets from DataBaseHelper by entity class. getDbManager builds it once, and the
 * constructor first runs ImportDB, which copies the bundled database file into place if it is
 * absent, before asking DataBaseHelper for its instance. Each query method fetches the DAO for one
 * entity class and builds a where clause, usually filtered by gateway_uuid. Each one catches
 * SQLException, so callers get an empty list, null, 0 or -1 instead of an exception. getSpacesList
 * with a flag calls getSpaceDevicesEntity once per space, and getScenesOutList feeds a scene
 * lookup into an output lookup.
 */
package com.dalravex.assistance_core.dbhelper;

import android.content.ContentValues;
import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalravex.assistance.GlobalVariable;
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
import com.dalravex.assistance_core.utils.HaidUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBManager {
    /**
     * Declared volatile so the double-checked lock in getDbManager never hands another thread a
     * reference to a half-built manager.
     */
    private static volatile DBManager dbManager;
    private ImportDB mImportDB;
    private DataBaseHelper mDataBaseHelper;

    @SuppressWarnings("unused")
    private static String TAG = DBManager.class.getSimpleName();

    /**
     * DBManager初始化
     */
    @SuppressWarnings("rawtypes")
    private DBManager(Context context) {
        // ImportDB's constructor copies the database file from assets when it is missing, so this
        // runs first and the file exists by the time DataBaseHelper.getInstance receives the
        // importer.
        mImportDB = new ImportDB(context);
        mDataBaseHelper = DataBaseHelper.getInstance(context, mImportDB);
    }


    /**
     * 获取数据库管理器单例
     *
     * @return dbManager 数据库管理器
     */
    public static DBManager getDbManager(Context context) {
        // The check outside the lock keeps the usual call lock-free, and the second check inside
        // the lock stops two threads that both saw null from each building a manager. Only the
        // context of the first call that builds the manager is used; later contexts are ignored.
        if (dbManager == null) {
            synchronized (DBManager.class) {
                if (dbManager == null) {
                    dbManager = new DBManager(context);
                }
            }
        }
        return dbManager;
    }


    /**
     * 获取所有数据
     *
     * @return list 返回数据集合
     */
    @SuppressWarnings("rawtypes")
    public List getList(Class clazz) {
        // Starts as an empty list, so a missing DAO or a SQLException yields an empty list rather
        // than null.
        List list = new ArrayList();
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(clazz);
        try {
            if (dao != null) {
                // queryForAll loads every row of the table for clazz with no filter, so the result
                // grows with the table.
                list = dao.queryForAll();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取指定网关的所有场景
     *
     * @return list 返回场景集合
     */
    @SuppressWarnings({"rawtypes", "unused"})
    public List<ScenesEntity> getSenceList(String gateway_uuid) {
        List<ScenesEntity> list = new ArrayList<ScenesEntity>();
        Dao dao = mDataBaseHelper.getDaos(ScenesEntity.class);
        try {
            if (dao != null) {
                // Only scenes whose gateway_uuid equals the argument are returned, and an unknown
                // gateway gives an empty list.
                list = dao.queryBuilder().where().eq("gateway_uuid", gateway_uuid).query();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取指定网关的所有区域
     *
     * @return list 返回bean集合
     */
    public List getSpacesList(String gateway_uuid) {
        List list = new ArrayList();
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(SpacesEntity.class);
        try {
            if (dao != null) {
                list = dao.queryBuilder().where().eq("gateway_uuid", gateway_uuid).query();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return list;
    }


    /**
     * 获取指定网关的所有区域(过滤区域下没有设备的区域)
     *
     * @return list 返回bean集合
     */
    public List getSpacesList(String gateway_uuid, boolean flag) {
        List list = new ArrayList();
        List temp = new ArrayList();
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(SpacesEntity.class);
        try {
            if (dao != null) {
                // If this query throws, temp stays empty, so with flag set the result holds only
                // the placeholder entry.
                temp = dao.queryBuilder().where().eq("gateway_uuid", gateway_uuid).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // 如果是快捷键
        if (flag) {
            // 我的收藏占位用
            SpacesEntity spacesEntity = new SpacesEntity();
            // The placeholder is added before any real space, so when flag is true it is always
            // element 0. Its name and uuid are both GlobalVariable.ShortcutId, and it is never
            // written to the database.
            spacesEntity.setSort(-1);
            spacesEntity.setName(GlobalVariable.ShortcutId);
            spacesEntity.setUuid(GlobalVariable.ShortcutId);
            spacesEntity.setLabel("我的收藏");
            spacesEntity.setIcon("");
            spacesEntity.setSpatial_group("");
            spacesEntity.setGateway_uuid(gateway_uuid);
            list.add(spacesEntity);
        }
        // Each space costs one extra device query. A space is kept only if getSpaceDevicesEntity
        // finds at least one device whose spatial_name equals the space's name in this gateway.
        // For example, spaces A with 2 devices, B with 0 and C with 1, with flag true, give
        // [placeholder, A, C].
        for (int i = 0; i < temp.size(); i++) {
            SpacesEntity entity = (SpacesEntity) temp.get(i);
            int count = getSpaceDevicesEntity(entity.getName(), gateway_uuid).size();
            if (count > 0) {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * 获取指定handler的所有样式
     *
     * @return list 返回bean集合
     */
    public List getIconList(String handle_name) {
        List list = new ArrayList();
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(IconStyleEntity.class);
        try {
            if (dao != null) {
                // The handler_name column is matched against the handle_name argument.
                list = dao.queryBuilder().where().eq("handler_name", handle_name).query();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return list;
    }

    /**
     * 添加数据
     */
    @SuppressWarnings("rawtypes")
    public void addEntity(Class clazz, Object object) {
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(clazz);
        try {
            if (dao != null) {
                // create inserts a new row. Any SQLException is only printed, and the caller is
                // not told that nothing was stored.
                dao.create(object);
            }
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    /**
     * 删除指定表中所有数据
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
	public void deletAllEntityData(Class clazz) {
        Dao dao = mDataBaseHelper.getDaos(clazz);
        try {
            if (dao != null) {
                // The builder has no where clause, so delete removes every row in the table for
                // clazz.
                DeleteBuilder delete = dao.deleteBuilder();
                delete.prepare();  //准备语句
                delete.delete();   //执行删除
            }
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    /**
     * 获取指定场景
     */
    public Object getSingleScenesEntity(String scenes_uuid, String gateway_uuid) {
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(ScenesEntity.class);
        try {
            if (dao != null) {
                // queryForFirst returns the first matching row, or null when none matches. Null is
                // also returned when the DAO is missing or the query fails, so callers cannot tell
                // these cases apart.
                return dao.queryBuilder().where().eq("scenes_uuid", scenes_uuid).and()
                        .eq("gateway_uuid", gateway_uuid).queryForFirst();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取指定设备
     */

    public Object getSingleDevicesEntity(String inside_id, String gateway_uuid) {
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(DevicesEntity.class);
        try {
            if (dao != null) {
                // Same pattern as getSingleScenesEntity, keyed by inside_id within one gateway.
                return dao.queryBuilder().where().eq("inside_id", inside_id).and()
                        .eq("gateway_uuid", gateway_uuid).queryForFirst();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the same query as getDevice, but the gateway comes first and the device uuid second,
     * the reverse of getDevice's argument order.
     */
    public Object getSingleDevicesEntityById(String gatewayUuid, String uuid) {
        Dao dao = mDataBaseHelper.getDaos(DevicesEntity.class);
        try {
            if (dao != null) {
                return dao.queryBuilder().where().eq("uuid", uuid).and()
                        .eq("gateway_uuid", gatewayUuid).queryForFirst();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取指定设备
     */
    public List getDeviceByHaid(String gateway_uuid) {
        List list = new ArrayList();
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(DevicesEntity.class);
        try {
            if (dao != null) {
                // haid is fixed to HaidUtil.SECURITY, so this gives the same result as
                // getDeviceByHaid(HaidUtil.SECURITY, gateway_uuid).
                return dao.queryBuilder().where().eq("haid", HaidUtil.SECURITY).and()
                        .eq("gateway_uuid", gateway_uuid).query();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取指定设备
     */
    public List getDeviceByHaid(String haid, String gateway_uuid) {
        List list = new ArrayList();
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(DevicesEntity.class);
        try {
            if (dao != null) {
                return dao.queryBuilder().where().eq("haid", haid).and()
                        .eq("gateway_uuid", gateway_uuid).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取指定设备
     */
    public DevicesEntity getDevice(String uuid, String gateway_uuid) {
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(DevicesEntity.class);
        try {
            if (dao != null) {
            	// The cast returns null when no device with this uuid exists in the gateway.
            	return (DevicesEntity)dao.queryBuilder().where().eq("uuid", uuid).and()
                        .eq("gateway_uuid", gateway_uuid).queryForFirst();
            }
        } catch (SQLException e) {


            e.printStackTrace();
        }
        return null;
    }

    public Object getSingleDevicesEntity(String haid, String gateway_uuid, String inside_id) {
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(DevicesEntity.class);
        try {
            if (dao != null) {
                // The narrowest device lookup: haid, gateway_uuid and inside_id must all match.
                return dao.queryBuilder().where().eq("haid", haid).and()
                        .eq("gateway_uuid", gateway_uuid).and().eq("inside_id", inside_id).queryForFirst();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return null;
    }

    public Object getSingleDevicesEntity(String inside_id) {
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(DevicesEntity.class);
        try {
            if (dao != null) {
                // Not limited to one gateway. If several gateways hold the same inside_id, the
                // first row the database returns is used.
                return dao.queryBuilder().where().eq("inside_id", inside_id).queryForFirst();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    public List getEntityList(Class clazz, ContentValues values) {
        List list = new ArrayList();
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(clazz);
        try {
            if (dao != null) {
                QueryBuilder queryBuilder = dao.queryBuilder();
                Where wheres = queryBuilder.where();
                int num = 0;
                // The first key opens the clause and every later key is joined with AND. For
                // example, {haid: h, gateway_uuid: g} queries haid = h AND gateway_uuid = g.
                for (String key : values.keySet()) {
                    if (num == 0) {
                        wheres = wheres.eq(key, values.get(key));
                    } else {
                        wheres = wheres.and().eq(key, values.get(key));
                    }
                    num++;
                }
                return wheres.query();
            }
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return list;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public int update(Class clazz, ContentValues whereValues, ContentValues updateValues) {
        // -1 is the result on SQLException. Otherwise num first counts where pairs and then takes
        // the row count returned by update().
        int num = -1;
    	Dao dao = mDataBaseHelper.getDaos(clazz);
        UpdateBuilder builder = null;
        try {
        	builder = dao.updateBuilder();
			Where<?, ?> where = builder.where();
			num = 0;
			for (String key : whereValues.keySet())
			{
				if (num == 0) {
					where = where.eq(key, whereValues.get(key));
				} else {
					where = where.and().eq(key, whereValues.get(key));
				}
				num++;
			}

			// Each entry becomes one SET column = value, applied to every row matching all the
			// where pairs. For example, where {gateway_uuid: g} with update {name: x} renames
			// every row of gateway g.
			for (String key : updateValues.keySet()) {
				builder.updateColumnValue(key, updateValues.get(key));
			}
            num = builder.update();
        } catch (SQLException e) {
           return -1;
        }
        return num;
    }

    /**
     * 获取指定区域下的所有设备
     *
     * @param spatial_name 区域name
     * @param gateway_uuid 网关编号
     * @return list 返回设备集合
     */
    @SuppressWarnings("rawtypes")
    public List getSpaceDevicesEntity(String spatial_name, String gateway_uuid) {
        List list = new ArrayList();
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(DevicesEntity.class);
        try {
            if (dao != null) {
                // Devices are matched on spatial_name, the space's name rather than its uuid.
                // getSpacesList relies on this count to drop empty spaces.
                return dao.queryBuilder().where().eq("spatial_name", spatial_name).and()
                        .eq("gateway_uuid", gateway_uuid).query();
            }
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取haid包含0800的所有设备
     *
     * @return list 返回设备集合
     */
    public List getEncodeDevices(String gateway_uuid) {
        List list = new ArrayList();
        Dao dao = mDataBaseHelper.getDaos(DevicesEntity.class);
        try {
            if (dao != null) {
                // With % on both sides, LIKE finds the text at any position in haid, and the
                // gateway filter still applies.
                return dao.queryBuilder().where().like("haid", "%0800%").and()
                        .eq("gateway_uuid", gateway_uuid).query();
            }
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return list;
    }

    public Object getDevicesTemplate(String haid, String subtype) {
        Dao dao = mDataBaseHelper.getDaos(DevicesTemplateEntity.class);
        try {
            if (dao != null) {
                // Template lookup is not scoped to a gateway; it pairs haid with subtype only.
                return dao.queryBuilder().where().eq("haid", haid).and()
                        .eq("subtype", subtype).queryForFirst();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取指定区域
     */
    public Object getSpace(String name, String gateway_uuid) {
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(SpacesEntity.class);
        try {
            if (dao != null) {
                // Spaces are found by name, the same value that devices store in spatial_name.
                return dao.queryBuilder().where().eq("name", name).and()
                        .eq("gateway_uuid", gateway_uuid).queryForFirst();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取第一个数据
     *
     * @return 返回第一条数据
     */
    @SuppressWarnings("rawtypes")
    public Object getFirstEntity(Class clazz) {
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(clazz);
        try {
            if (dao != null) {
                // The builder has no where or order clause, so which row counts as first is left
                // to the database.
                return dao.queryBuilder().queryForFirst();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取指定网关的所有快捷键
     */
    public List getShortcutScenesList(String gatewayUuid) {
        List list = new ArrayList();
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(ShortcutScenesEntity.class);
        try {
            if (dao != null) {
                // Only shortcut scenes of the given gateway are returned, and an empty list is
                // returned on error.
                list = dao.queryBuilder().where().eq("gateway_uuid", gatewayUuid).query();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取指定场景下的所有执行结果
     */
    public List getScenesOutList(String gatewayUuid, String scenesUuid) {
        List list = new ArrayList();
        // Two DAOs take part: the scene DAO resolves scenesUuid, and the output DAO supplies the
        // returned list.
        Dao scenesDao = mDataBaseHelper.getDaos(ScenesEntity.class);
        Dao dao = mDataBaseHelper.getDaos(ScenesOutputEntity.class);
        try {
            if (dao != null) {
                // This takes two steps. The scene row is found by scenes_uuid, then outputs are
                // matched on that row's getUuid() value, not on the scenesUuid argument. Without
                // the row the list stays empty.
                ScenesEntity scenesEntity = (ScenesEntity) scenesDao.queryBuilder().where().eq("scenes_uuid", scenesUuid).and().
                        eq("gateway_uuid", gatewayUuid).queryForFirst();
                if (scenesEntity != null) list = dao.queryBuilder().where().eq("scenes_uuid", scenesEntity.getUuid()).and().
                        eq("gateway_uuid", gatewayUuid).query();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取指定网关的所有快捷键
     */
    public List getShortcutDevicesList(String gatewayUuid) {
        List list = new ArrayList();
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(ShortcutDevicesEntity.class);
        try {
            if (dao != null) {
                // Only device shortcuts of the given gateway are returned, and an empty list is
                // returned on error.
                list = dao.queryBuilder().where().eq("gateway_uuid", gatewayUuid).query();
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }
        return list;
    }

    /**
     * 删除指定表中属于指定网关的数据
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
	public void deleteData(Class clazz, String gateWay_uuid) {
        @SuppressWarnings("unchecked")
        Dao dao = mDataBaseHelper.getDaos(clazz);
        try {

            if (dao != null) {
                DeleteBuilder delete = dao.deleteBuilder();
                // The where clause set on the builder limits delete() to rows with this
                // gateway_uuid, so rows of other gateways stay.
                delete.where().eq("gateway_uuid", gateWay_uuid).prepare();  //准备语句
                delete.delete();   //执行删除
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
	public void deleteShortcut(Class clazz, String uuidColumn, String uuid, String gateway_uuid) {
        // uuidColumn is a column name passed in by the caller, so the same method deletes from
        // tables whose key columns have different names.
        Dao dao = mDataBaseHelper.getDaos(clazz);
        try {
            if (dao != null) {
                DeleteBuilder delete = dao.deleteBuilder();
                // The row whose uuidColumn holds uuid goes, in addition to the gateway filter.
                delete.where().eq(uuidColumn, uuid).and().eq("gateway_uuid", gateway_uuid).prepare();  //准备语句
                delete.delete();   //执行删除
            }
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    public List getDeviceExtParamsList(String gateway_uuid, String uuid) {
        Dao dao = mDataBaseHelper.getDaos(DevicesExtParamEntity.class);
        try {
            if (dao != null) {
                // Unlike most list getters here, this returns null instead of an empty list when
                // the DAO is missing or the query fails, so callers need a null check.
                return dao.queryBuilder().where().eq("gateway_uuid", gateway_uuid).and()
                        .eq("devices_uuid", uuid).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List getWaterParams(String gateway_uuid, String uuid) {
        Dao dao = mDataBaseHelper.getDaos(DevicesExtParamEntity.class);
        try {
            if (dao != null) {
                // Same filter as getDeviceExtParamsList, but only parameters whose ext_key is
                // "line" are kept. It also returns null on failure.
                return dao.queryBuilder().where().eq("gateway_uuid", gateway_uuid).and()
                        .eq("devices_uuid", uuid).and().eq("ext_key", "line").query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除用户
     */
    public int deleteUser(String username) {
        Dao dao = mDataBaseHelper.getDaos(UserEntity.class);
        int result = 0;
        if (dao != null) {
            DeleteBuilder builder = dao.deleteBuilder();
            try {
                Where where = builder.where();
                where.eq("username", username);
                // delete returns the number of rows removed. It is 0 when no user matched, when
                // the DAO is missing, or when the query failed.
                result = builder.delete();
            } catch (SQLException e1) {
                e1.printStackTrace();
                return result;
            }
        }
        return result;
    }

    /**
     * 查询用户
     */
    public UserEntity queryUser(String username) {
        Dao dao = mDataBaseHelper.getDaos(UserEntity.class);
        UserEntity user = null;
        if (dao != null) {
            try {
                // Stays null when no user has this username or when the query fails.
                user = (UserEntity) dao.queryBuilder().where().eq("username", username).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
                return user;
            }
        }
        return user;
    }

    /**
     * 查询网关
     */
    public GatewayEntity queryGateway(String gatewayUuid) {
        Dao dao = mDataBaseHelper.getDaos(GatewayEntity.class);
        GatewayEntity gateway;
        if (dao != null) {
            try {
                // The result is null in three cases: no DAO, a SQLException, or no row with this
                // gateway_uuid.
                gateway = (GatewayEntity) dao.queryBuilder().where().eq("gateway_uuid", gatewayUuid).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
        return gateway;
    }

    public List queryUserGateways(String username) {
        Dao dao = mDataBaseHelper.getDaos(UserGateways.class);
        if (dao != null) {
            try {
                // The link table is matched on user_username. Null, not an empty list, is returned
                // when the DAO is missing or the query fails.
                return dao.queryBuilder().where().eq("user_username", username).query();
            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public int deleteUserGateways(String username) {
        Dao dao = mDataBaseHelper.getDaos(UserGateways.class);
        int result = 0;
        if (dao != null) {
            DeleteBuilder builder = dao.deleteBuilder();
            try {
                Where where = builder.where();
                where.eq("user_username", username);
                // Returns the count of link rows removed for this user, or 0 when none matched or
                // the query failed.
                result = builder.delete();
            } catch (SQLException e1) {
                e1.printStackTrace();
                return result;
            }
        }
        return result;
    }

    public List getAirEnergyDevices(String gateway_uuid) {
        List list = new ArrayList();
        Dao dao = mDataBaseHelper.getDaos(DevicesEntity.class);
        try {
            if (dao != null) {
                // The pattern has no % or _, so LIKE matches only a haid equal to this text, with
                // SQLite ignoring ASCII letter case.
                return dao.queryBuilder().where().like("haid", "01090342").and()
                        .eq("gateway_uuid", gateway_uuid).query();
            }
        } catch (SQLException e) {

            e.printStackTrace();
        }
        return list;
    }

}
