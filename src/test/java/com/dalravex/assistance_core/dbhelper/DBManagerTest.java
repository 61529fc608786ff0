/*
 * Tests DBManager against zyt.db, which ImportDB copies into the app's databases folder, on a
 * plain Application. setUp resets the static singletons of DataBaseHelper, DBManager and FontUtil
 * through reflection before getting DBManager, and tearDown does the same reset afterwards. The
 * helpers insert device and space rows for gateway GW. The tests then check that each query
 * filters by gateway and by its other keys. They also cover shortcut rows being added and deleted,
 * and updates through ContentValues.
 */
package com.dalravex.assistance_core.dbhelper;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.dbbean.ScenesEntity;
import com.dalravex.assistance_core.dbbean.ScenesOutputEntity;
import com.dalravex.assistance_core.dbbean.ShortcutDevicesEntity;
import com.dalravex.assistance_core.dbbean.ShortcutScenesEntity;
import com.dalravex.assistance_core.dbbean.SpacesEntity;
import com.dalravex.assistance_core.utils.FontUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * zyt.db 的拷贝和 DBManager 的查询
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBManagerTest {

    /**
     * Every row the tests add belongs to this gateway, unless a test passes "other-gw" to check
     * filtering.
     */
    private static final String GW = "gw-test";
    private Application app;
    private DBManager db;

    @Before
    public void setUp() {
        // The reset also runs before each test, in case another test class left the singletons
        // set.
        tearDown();
        app = RuntimeEnvironment.getApplication();
        db = DBManager.getDbManager(app);
    }

    /** 单例留在同一 JVM 的下一个测试里，每个测试从新拷贝的 zyt.db 开始 */
    @After
    public void tearDown() {
        DataBaseHelper helper = ReflectionHelpers.getStaticField(DataBaseHelper.class, "instance");
        if (helper != null) {
            // The helper is closed before the reference is dropped, so its open database is not
            // left behind.
            helper.close();
        }
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DBManager.class, "dbManager", null);
        ReflectionHelpers.setStaticField(FontUtil.class, "instance", null);
    }

    @Test
    public void firstStartCopiesZytDbIntoDatabasesFolder() {
        File file = app.getDatabasePath(ImportDB.DB_NAME);
        assertTrue(file.exists());
        List icons = db.getIconList("menu");
        assertFalse(icons.isEmpty());
        // The shipped database already holds menu icons but no spaces for this gateway.
        assertTrue(db.getSpacesList(GW).isEmpty());
    }

    @Test
    public void aFailedCopyIsMadeAgainOnTheNextStart() {
        // The singletons are cleared and the copy is deleted, so the next getDbManager must copy
        // again.
        tearDown();
        app.getDatabasePath(ImportDB.DB_NAME).delete();
        // The instance is created only for its constructor's effect. Its loadFile leaves an empty
        // file and then fails the way a full disk would.
        new ImportDB(app) {
            @Override
            public void loadFile(Context context, File file) throws IOException {
                new FileOutputStream(file).close();
                throw new IOException("No space left on device");
            }
        };
        db = DBManager.getDbManager(app);
        // Menu icons are found, so the failed attempt did not leave getDbManager working on the
        // empty file.
        assertFalse(db.getIconList("menu").isEmpty());
    }

    /**
     * The other fields are built from the uuid. For example "d1" gives inside_id "in-d1", name
     * "dev-d1" and label "设备d1".
     */
    private void addDevice(String uuid, String space, String haid) {
        DevicesEntity device = new DevicesEntity();
        device.setUuid(uuid);
        device.setGateway_uuid(GW);
        device.setInside_id("in-" + uuid);
        device.setName("dev-" + uuid);
        device.setLabel("设备" + uuid);
        device.setHaid(haid);
        device.setSpatial_name(space);
        db.addEntity(DevicesEntity.class, device);
    }

    /**
     * The uuid becomes "u-" + name and the label "区域" + name, so "s2" gives label "区域s2".
     */
    private void addSpace(String name, String gateway) {
        SpacesEntity space = new SpacesEntity();
        space.setUuid("u-" + name);
        space.setName(name);
        space.setLabel("区域" + name);
        space.setGateway_uuid(gateway);
        db.addEntity(SpacesEntity.class, space);
    }

    @Test
    public void spacesOfGatewayWithFavouritesFirstAndWithoutEmptySpaces() {
        addSpace("s1", GW);
        addSpace("s2", GW);
        addSpace("s3", "other-gw");
        addDevice("d1", "s1", "01040201");
        addDevice("d3", "s3", "01040201");

        // With true, the result is the favourites entry plus s1. s2 has no devices and s3 belongs
        // to another gateway, so the size is 2.
        List spaces = db.getSpacesList(GW, true);
        assertEquals(2, spaces.size());
        SpacesEntity first = (SpacesEntity) spaces.get(0);
        assertEquals(GlobalVariable.ShortcutId, first.getName());
        assertEquals("我的收藏", first.getLabel());
        assertEquals("s1", ((SpacesEntity) spaces.get(1)).getName());
        // Without the flag there is no favourites entry and s2 is kept although it is empty,
        // giving s1 and s2.
        assertEquals(2, db.getSpacesList(GW).size());
        assertEquals("区域s2", ((SpacesEntity) db.getSpace("s2", GW)).getLabel());
    }

    @Test
    public void devicesByUuidInsideIdHaidAndSpace() {
        addDevice("d1", "s1", "01040201");
        addDevice("d2", "s1", "01090342");

        assertEquals("dev-d1", db.getDevice("d1", GW).getName());
        // A device uuid is found only together with its own gateway.
        assertNull(db.getDevice("d1", "other-gw"));
        assertEquals("d2", ((DevicesEntity) db.getSingleDevicesEntity("in-d2", GW)).getUuid());
        // Only one of the two haids counts as an air-energy device.
        assertEquals(1, db.getAirEnergyDevices(GW).size());
        assertEquals(2, db.getSpaceDevicesEntity("s1", GW).size());
        ContentValues where = new ContentValues();
        where.put("gateway_uuid", GW);
        where.put("haid", "01040201");
        // The ContentValues act as equality conditions, and only d1 matches both columns.
        assertEquals(1, db.getEntityList(DevicesEntity.class, where).size());
    }

    @Test
    public void scenesAndTheirOutputDevices() {
        ScenesEntity scene = new ScenesEntity();
        scene.setUuid("row-1");
        // The scene's row uuid ("row-1") differs from its scenes_uuid ("7"). The output row links
        // to the row uuid, while getScenesOutList is queried by scenes_uuid, so the query must map
        // one to the other.
        scene.setScenes_uuid("7");
        scene.setGateway_uuid(GW);
        scene.setIcon("scene_home");
        scene.setLabel("回家");
        db.addEntity(ScenesEntity.class, scene);
        ScenesOutputEntity output = new ScenesOutputEntity();
        output.setScenes_uuid("row-1");
        output.setGateway_uuid(GW);
        output.setDevices_uuid("d1");
        db.addEntity(ScenesOutputEntity.class, output);

        List<ScenesEntity> scenes = db.getSenceList(GW);
        assertEquals(1, scenes.size());
        assertEquals("回家", scenes.get(0).getLabel());
        List outputs = db.getScenesOutList(GW, "7");
        assertEquals("d1", ((ScenesOutputEntity) outputs.get(0)).getDevices_uuid());
        assertTrue(db.getScenesOutList(GW, "8").isEmpty());  // no such scene
    }

    @Test
    public void favouritesAddedAndDeleted() {
        ShortcutScenesEntity scene = new ShortcutScenesEntity();
        scene.setUuid("f1");
        scene.setScenes_uuid("7");
        scene.setGateway_uuid(GW);
        db.addEntity(ShortcutScenesEntity.class, scene);
        for (String uuid : new String[]{"d1", "d2"}) {
            ShortcutDevicesEntity device = new ShortcutDevicesEntity();
            device.setUuid("f-" + uuid);
            device.setDevices_uuid(uuid);
            device.setIs_sensor(true);
            device.setGateway_uuid(GW);
            db.addEntity(ShortcutDevicesEntity.class, device);
        }
        assertEquals(1, db.getShortcutScenesList(GW).size());
        assertEquals(2, db.getShortcutDevicesList(GW).size());

        // Deletes by the named column and value within the gateway; the other device row stays.
        db.deleteShortcut(ShortcutDevicesEntity.class, "devices_uuid", "d1", GW);
        db.deleteShortcut(ShortcutScenesEntity.class, "scenes_uuid", "7", GW);
        List left = db.getShortcutDevicesList(GW);
        assertEquals(1, left.size());
        assertEquals("d2", ((ShortcutDevicesEntity) left.get(0)).getDevices_uuid());
        // The is_sensor flag survives the write and the read.
        assertTrue(((ShortcutDevicesEntity) left.get(0)).isIs_sensor());
        assertTrue(db.getShortcutScenesList(GW).isEmpty());
    }

    @Test
    public void updateByContentValues() {
        addDevice("d1", "s1", "01040201");
        addDevice("d2", "s1", "01040201");
        ContentValues where = new ContentValues();
        where.put("uuid", "d1");
        where.put("gateway_uuid", GW);
        ContentValues set = new ContentValues();
        set.put("label", "客厅灯");

        // update returns the number of rows changed. d2 shares the haid and gateway but not the
        // uuid, so it keeps its label.
        assertEquals(1, db.update(DevicesEntity.class, where, set));
        assertEquals("客厅灯", db.getDevice("d1", GW).getLabel());
        assertEquals("设备d2", db.getDevice("d2", GW).getLabel());
    }
}
