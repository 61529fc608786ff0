/*
 * Tests adding, editing and deleting heat pumps in the air-energy screens of the Mine tab. These
 * run against the StandIns cloud and a heat-pump service reached over plain HTTP. Before each test
 * the setup signs in and records the gateway id. The helpers bind a pump on the service, save it
 * through DevicesHttp and write the downloaded configuration into the local database, then reopen
 * MainActivity and navigate to the list. After each test, every pump except HP0000000001 is
 * removed from both the service and the configuration.
 */
package com.dalravex.assistance.my.airenergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.baseactivity.MainActivity;
import com.dalravex.assistance.commom.util.AppStatusManager;
import com.dalravex.assistance.commom.util.UIHelper;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.httpbaen.ConfigEntity;
import com.dalravex.assistance_core.httphelper.DevicesHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** 我的 → 空气能: add, edit and delete a heat pump against the cloud stand-in (service.example through stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public class AirEnergyTest {

    /**
     * openList assigns controller and main. Tests that never call it leave them null.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * This gateway id scopes the service calls and the local air-energy device queries.
     */
    private String gw;

    @Before
    public void signIn() throws Exception {
        StandIns.signIn();
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        gw = AppContext.getZytInfo().getGwID();
    }

    /** The stand-in's home is shared by the JVM's tests: what a test added goes again. */
    @After
    public void removeAddedPumps() throws Exception {
        // Reads pumps from the local database, so only pumps written into it are cleaned up.
        for (Object o : AppContext.getDBManager().getAirEnergyDevices(gw)) {
            DevicesEntity d = (DevicesEntity) o;
            // HP0000000001 is the pump the shared home starts with. openList expects it in every
            // list.
            if (!"HP0000000001".equals(d.getInside_id())) {
                // Each pump is unbound on the heat-pump service and removed from the configuration
                // by name, so its SID can be added again.
                service("UnbundlingHeatpump", d.getInside_id());
                DevicesHttp.getInstance().removeEquipment(d.getName());
            }
        }
    }

    @Test
    public void addsAHeatPump() throws Exception {
        openList();
        click(R.id.bt_add_air_energy);
        assertTrue(top() instanceof AirEnergyDetailedFragment);
        assertEquals("添加空气能", text(R.id.titleTextV));
        assertEquals(View.GONE, main.findViewById(R.id.deleteBtn).getVisibility());
        click(R.id.saveBtn);
        // Empty SID and name fields are refused with a toast before any request.
        assertEquals("SID码或名称不能为空！", ShadowToast.getTextOfLatestToast());
        type(R.id.devicesID, "HP0000000001");
        type(R.id.nameEidtT, "卫生间热水器");
        click(R.id.saveBtn);
        // HP0000000001 is already bound, so the save is refused.
        waitFor(() -> "该空气能已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.devicesID, "HP0000000010");
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(2);
        click(R.id.saveBtn);
        waitFor(() -> top() instanceof AirEnergyListFragment);
        assertTrue(rows().contains("卫生间热水器  HP0000000010"));
        assertEquals("space_study", pump("HP0000000010").getSpatial_name());
    }

    @Test
    public void editsAHeatPump() throws Exception {
        openAdded("HP0000000020", "书房热水器");
        assertEquals("修改空气能", text(R.id.titleTextV));
        // In edit mode the SID field is disabled, and the spinner starts at the pump's stored
        // space.
        assertFalse(main.findViewById(R.id.devicesID).isEnabled());
        assertEquals("书房", ((Spinner) main.findViewById(R.id.spinner)).getSelectedItem());
        type(R.id.nameEidtT, "客厅热水器");
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(0);
        click(R.id.saveBtn);
        waitFor(() -> top() instanceof AirEnergyListFragment);
        assertTrue(rows().contains("客厅热水器  HP0000000020"));
        // Spinner position 0 maps to space_living.
        assertEquals("space_living", pump("HP0000000020").getSpatial_name());
    }

    @Test
    public void deletesAHeatPump() throws Exception {
        openAdded("HP0000000030", "储物间热水器");
        click(R.id.deleteBtn);
        waitFor(() -> top() instanceof AirEnergyListFragment);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(rows().contains("储物间热水器  HP0000000030"));
        assertNull(pump("HP0000000030"));
        // the SID is free again on the heat-pump service; deleting it twice is refused there
        assertEquals("{\"result\":\"0\",\"msg\":\"未绑定\"}", service("UnbundlingHeatpump", "HP0000000030"));
    }

    @Test
    public void editOpensWithoutADeviceInItsArguments() throws Exception {
        openList();
        Bundle args = new Bundle();
        // Only the add flag and the SID are passed. The detail screen must fill itself from the
        // SID alone.
        args.putBoolean("isAdd", false);
        args.putString("devicesID", "HP0000000001");
        UIHelper.replaceFragmentToBack(main, R.id.fl_content_mine, AirEnergyDetailedFragment.class.getName(), args);
        idle();
        assertEquals("修改空气能", text(R.id.titleTextV));
        assertEquals("HP0000000001", text(R.id.devicesID));
    }

    @Test
    public void deleteOfAPumpAlreadyRemovedFromTheConfigurationSaysItFailed() throws Exception {
        openAdded("HP0000000040", "阁楼热水器");
        // Removing the pump from the configuration first makes the app's own delete fail.
        DevicesHttp.getInstance().removeEquipment(pump("HP0000000040").getName());  // from another phone
        click(R.id.deleteBtn);
        waitFor(() -> "删除空气能失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // On failure the progress dialog closes and the details screen stays on top.
        assertTrue(top() instanceof AirEnergyDetailedFragment);
    }

    @Test
    public void leavingWhileTheDeleteRuns() throws Exception {
        openAdded("HP0000000050", "车库热水器");
        click(R.id.deleteBtn);
        // The activity is destroyed while the delete runs. The delete must still finish: it shows
        // its toast and the pump leaves the database.
        controller.pause().stop().destroy();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(pump("HP0000000050"));
    }

    /** Adds a heat pump as below and opens its details from the list. */
    private void openAdded(String sid, String label) throws Exception {
        addPump(sid, label);
        openList();
        pick(label + "  " + sid);
    }

    /** A heat pump bound and saved in the study, as the add screen leaves it. */
    private void addPump(String sid, String label) throws Exception {
        // The order matters: the SID is bound on the service (answer "1"), then saved as
        // equipment, then the configuration is downloaded and written locally so the list can show
        // it.
        assertEquals("{\"result\":\"1\",\"msg\":\"\"}", service("SetHeatPump", sid));
        HashMap<String, Object> p = new HashMap<>();
        p.put("haid", "01090342");
        p.put("label", label);
        p.put("equipmentid", sid);
        p.put("spatialname", "space_study");
        // A non-empty answer from saveEquipment is taken as success.
        assertFalse(DevicesHttp.getInstance().saveEquipment(p).isEmpty());
        ConfigEntity config = new ConfigEntity();
        // ConfigEntity turns the downloaded configuration for this client into local records under
        // the gateway, and writeData stores them.
        config.init(DevicesHttp.getInstance().downloadConfig(AppContext.getZytInfo().getClientID()), gw);
        config.writeData();
    }

    private String service(String method, String sid) throws Exception {
        // The method and SID go in the path and query string. The whole answer body is returned as
        // UTF-8 text.
        HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/HeatPump/" + method
                + "?gwid=" + gw + "&sid=" + sid).openConnection();
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private DevicesEntity pump(String sid) {
        // Looks the pump up by SID in the local database, and returns null when it is absent.
        for (Object o : AppContext.getDBManager().getAirEnergyDevices(gw)) {
            if (sid.equals(((DevicesEntity) o).getInside_id())) return (DevicesEntity) o;
        }
        return null;
    }

    private void openList() {
        // A fresh MainActivity each time, so the list reloads from the database.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menuContents);
        // The last bottom-menu entry opens the Mine tab, where the air-energy row is clicked.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        idle();
        ListView mine = (ListView) main.findViewById(R.id.lv_mine);
        for (int i = 0; i < mine.getAdapter().getCount(); i++) {
            if ("空气能".equals(mine.getAdapter().getItem(i))) mine.performItemClick(null, i, i);
        }
        idle();
        assertTrue(top() instanceof AirEnergyListFragment);
        assertEquals("空气能", text(R.id.titleTextV));
        assertTrue(rows().contains("空气能热水器  HP0000000001"));
    }

    private List<Object> rows() {
        ListView list = (ListView) main.findViewById(R.id.lv_air_energy);
        List<Object> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i));
        return rows;
    }

    private void pick(String row) {
        ListView list = (ListView) main.findViewById(R.id.lv_air_energy);
        // Rows read "label  SID", with two spaces. Their position in rows() picks the row to open.
        list.performItemClick(null, rows().indexOf(row), 0);
        idle();
        assertTrue(top() instanceof AirEnergyDetailedFragment);
    }

    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_content_mine);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String s) {
        ((EditText) main.findViewById(id)).setText(s);
    }

    private String text(int id) {
        // Looks the view up inside the top fragment's view, so a view with the same id elsewhere
        // in the activity isn't picked.
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls like MineCameraTest's waitFor: up to 400 rounds of idling plus 25 ms sleeps, ending on
     * any non-null value other than false.
     */
    private static <T> T waitFor(Callable<T> cond) throws Exception {
        for (int i = 0; i < 400; i++) {
            idle();
            T v = cond.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
