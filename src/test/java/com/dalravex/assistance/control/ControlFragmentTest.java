/*
 * Exercises the 电器 tab of MainActivity against a signed-in gateway. Each test signs in through
 * StandIns, opens the tab, and drives its pages of device tiles with clicks, long-press menus and
 * broadcasts. The helpers page, tiles, tile and waitUntil advance Robolectric's main looper while
 * gateway replies arrive on real threads, polling until a condition holds; state reads a device's
 * state from the page's list. The database and MessageManager's static listeners persist from one
 * test to the next. So tests clear the rows they depend on, and the @After method waits for tile
 * reads that are still pending.
 */
package com.dalravex.assistance.control;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.R;
import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.baseactivity.MainActivity;
import com.dalravex.assistance.commom.util.AppStatusManager;
import com.dalravex.assistance.control.devices.AbstractEqtFragment;
import com.dalravex.assistance.control.devices.DevicesControlsActivity;
import com.dalravex.assistance.control.devices.camera_device.CameraActivity;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.dbbean.ShortcutDevicesEntity;
import com.dalravex.assistance_core.dbbean.ShortcutScenesEntity;
import com.dalravex.assistance_core.manager.MessageManager;
import com.dalravex.assistance_core.manager.WorkConfig;
import com.dalravex.assistance_core.utils.FontUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.dalravex.assistance.home.zyt.HomePageFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlFragmentTest {

    /**
     * Kept so that switchToTheSecondGateway can run the activity through a stop and restart.
     */
    private ActivityController<MainActivity> controller;
    private AppCompatActivity main;

    @Before
    public void openControlTab() throws Exception {
        // The login runs again before every test; the server processes start only on the first
        // call in the JVM.
        StandIns.signIn();
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL); // 已经过启动页
        // setup() creates, starts and resumes MainActivity, so its tabs exist before tab() selects
        // 电器.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        tab(main, "电器");
    }

    /** The tiles' reads still under way end first: a reply handled after this test would run in the next one's start. */
    @After
    public void awaitTheTilesReplies() throws Exception {
        // MessageManager's static listeners map is read by reflection; its registrations survive
        // from one test to the next.
        Map<String, List<?>> listeners = ReflectionHelpers.getStaticField(MessageManager.class, "listeners");
        // The loop ends after three quiet rounds in a row, or after at most 100 rounds of 150 ms
        // sleeps, about 15 s.
        for (int quiet = 0, i = 0; quiet < 3 && i < 100; i++) {
            Thread.sleep(150);
            idle();
            boolean waiting = false;
            for (List<?> l : listeners.values()) {
                // A tile fragment that is still registered as a listener but no longer added to an
                // activity counts as a reply still pending.
                for (Object o : l) waiting |= o instanceof AbstractEqtFragment && !((AbstractEqtFragment) o).isAdded();
            }
            // Any pending listener resets the quiet count to zero.
            quiet = waiting ? 0 : quiet + 1;
        }
    }

    private static void idle() {
        // idleFor moves the paused main looper's clock 100 ms ahead and runs everything that falls
        // due, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // The loop polls up to 80 times, each with 50 ms of real sleep and 100 ms of looper time,
        // so it gives up after about 4 s of real time. The final assert checks once more, so a
        // timeout fails the test.
        for (int i = 0; i < 80 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }

    /** Shows page n of the tab (tapping its label) and returns it once its tiles are there. */
    private AbstractControlFragment page(final int n) throws Exception {
        ViewGroup strip = main.findViewById(R.id.space_strip);
        // The label at index n of the strip selects pager page n, which is then matched by
        // getPosition below.
        strip.getChildAt(n).performClick();
        ViewPager pager = main.findViewById(R.id.control_pager);
        // One simulated second runs the work posted for the page change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // the frames that end the page's scroll
        pager.computeScroll();
        idle();
        // The pager's pages are child fragments of ControlFragmentContent, which is found using
        // its class name as the tag.
        Fragment content = main.getSupportFragmentManager().findFragmentByTag(ControlFragmentContent.class.getName());
        for (Fragment f : content.getChildFragmentManager().getFragments()) {
            final AbstractControlFragment page = (AbstractControlFragment) f;
            if (page.getPosition() == n) {
                // A page is ready once its adapter holds every device in its list. Pages other
                // than 0 must also have tile views laid out; page 0 may have no devices at all.
                waitUntil(() -> tiles(page).getAdapter().getItemCount() == page.getShowDevicesList().size()
                        && (n == 0 || tiles(page).getChildCount() > 0));
                return page;
            }
        }
        throw new AssertionError("no page " + n);
    }

    private static RecyclerView tiles(AbstractControlFragment page) {
        // Page 0 keeps its devices in gridView_short_equipments, and every other page uses
        // gridView_only.
        return page.getView().findViewById(page.getPosition() == 0 ? R.id.gridView_short_equipments : R.id.gridView_only);
    }

    private static View tile(RecyclerView grid, int i) {
        // Measuring and laying out at 1080x1920 makes the RecyclerView bind its holders. A tile
        // outside that area has no holder, so itemView would throw.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int indexOf(AbstractControlFragment page, String label) {
        for (int i = 0; i < page.getShowDevicesList().size(); i++) {
            // Labels must match exactly and the first match wins. A missing label fails the test
            // with the label as the message.
            if (page.getShowDevicesList().get(i).getLabel().equals(label)) return i;
        }
        throw new AssertionError(label);
    }

    private static String state(AbstractControlFragment page, String label) {
        // The state comes from the page's device list, not from the tile's view.
        return page.getShowDevicesList().get(indexOf(page, label)).getDecicesState();
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the type in child order, or null if
        // none matches.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Long-presses a tile and picks item `which` of the menu; returns the menu's items. */
    private static CharSequence[] longPress(AbstractControlFragment page, RecyclerView grid, int i, int which) {
        tile(grid, i).performLongClick();
        // The long click shows an AlertDialog, and the latest dialog Robolectric recorded is taken
        // as the menu.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        ListView list = dialog.getListView();
        // performItemClick needs a row view, so one is made from the adapter for position which;
        // which also serves as the row id.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        // The item's handler may post work, so the looper is idled before the caller checks the
        // results.
        idle();
        return items;
    }

    @Test
    public void tapTogglesAnOnOffDeviceAndTheTileShowsIt() throws Exception {
        final AbstractControlFragment living = page(1);
        final int light = indexOf(living, "客厅主灯");
        // Waits until the light's state differs from GlobalVariable.Devices_default, so that the
        // toggle below starts from a received value.
        waitUntil(() -> !GlobalVariable.Devices_default.equals(state(living, "客厅主灯")));
        page(5); // a far page, then back: the tiles are still there
        page(1);
        final String before = state(living, "客厅主灯");
        // The expected state is the opposite of before: open becomes close, and anything else
        // becomes open.
        final String after = GlobalVariable.Devices_open.equals(before) ? GlobalVariable.Devices_close : GlobalVariable.Devices_open;
        tile(tiles(living), light).performClick();
        waitUntil(() -> after.equals(state(living, "客厅主灯")));
        TextView status = tile(tiles(living), light).findViewById(R.id.statusView);
        // The status text must be the glyph of the devices icon named after the new state,
        // converted through getIcon.
        assertEquals(FontUtil.getInstance(main).getIcon(FontUtil.getInstance(main).getDevicesIcon(after).getNews_image()), status.getText().toString());
    }

    @Test
    public void fullScreenDeviceAndCameraOpenTheirScreens() throws Exception {
        AbstractControlFragment living = page(1);
        tile(tiles(living), indexOf(living, "客厅空调")).performClick();
        // getNextStartedActivity removes the recorded intent, so each assertion sees the intent
        // from its own click.
        assertEquals(DevicesControlsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tile(tiles(living), indexOf(living, "客厅摄像头")).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressFavouritesBindsAndLocks() throws Exception {
        AbstractControlFragment living = page(1);
        int light = indexOf(living, "客厅主灯");
        // The count is taken first because favourites from earlier tests remain in the database.
        int favourites = AppContext.getDBManager().getShortcutDevicesList(AppContext.getZytInfo().getGwID()).size();
        // Item 0 adds the favourite, and the returned menu has 绑定开关 as item 1.
        assertEquals("绑定开关", longPress(living, tiles(living), light, 0)[1]);
        assertEquals(favourites + 1, AppContext.getDBManager().getShortcutDevicesList(AppContext.getZytInfo().getGwID()).size());
        // Adding the same device a second time is answered with the 设备已收藏 toast.
        longPress(living, tiles(living), light, 0);
        assertEquals("设备已收藏", ShadowToast.getTextOfLatestToast());
        longPress(living, tiles(living), light, 1);
        Intent bind = shadowOf(main).getNextStartedActivity();
        assertEquals(DevicesControlsActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(1, bind.getIntExtra("position", -1));

        assertEquals(1, longPress(living, tiles(living), indexOf(living, "客厅人体感应"), 0).length); // X727F: no lock
        final AbstractControlFragment hall = page(4);
        waitUntil(() -> !GlobalVariable.Devices_default.equals(state(hall, "入户门磁")));
        // On a door sensor whose state has been read, item 1 locks the current state, and then the
        // state contains lock. The same item then reads 解锁 and unlocks.
        assertEquals("锁定【入户门磁】当前状态", longPress(hall, tiles(hall), indexOf(hall, "入户门磁"), 1)[1]);
        waitUntil(() -> state(hall, "入户门磁").contains("lock"));
        assertEquals("解锁【入户门磁】状态", longPress(hall, tiles(hall), indexOf(hall, "入户门磁"), 1)[1]);
        waitUntil(() -> !state(hall, "入户门磁").contains("lock"));
    }

    @Test
    public void pullToRefreshReadsTheStatesAgain() throws Exception {
        final AbstractControlFragment living = page(1);
        waitUntil(() -> !GlobalVariable.Devices_default.equals(state(living, "客厅灯带")));
        final String read = state(living, "客厅灯带");
        // The state is reset to the default by hand, so only a fresh read by refresh() can restore
        // the earlier value.
        living.getShowDevicesList().get(indexOf(living, "客厅灯带")).setDecicesState(GlobalVariable.Devices_default);
        living.refresh();
        waitUntil(() -> read.equals(state(living, "客厅灯带")));
    }

    @Test
    public void favouritesPageListsActivatesAndRemoves() throws Exception {
        String gw = AppContext.getZytInfo().getGwID();
        AppContext.getDBManager().deleteData(ShortcutScenesEntity.class, gw); // the database outlives a test
        AppContext.getDBManager().deleteData(ShortcutDevicesEntity.class, gw);
        ShortcutScenesEntity scene = new ShortcutScenesEntity();
        scene.setUuid("f1");
        scene.setScenes_uuid("1");
        scene.setGateway_uuid(gw);
        AppContext.getDBManager().addEntity(ShortcutScenesEntity.class, scene);
        tab(main, "情景"); // as a favourite made on 情景: 我的收藏 reads it when the tab comes back
        tab(main, "电器");
        ShortcutDevicesEntity device = new ShortcutDevicesEntity();
        device.setUuid("f2");
        device.setDevices_uuid("d02");
        device.setGateway_uuid(gw);
        // The device favourite is added after the tab switch, so the page picks it up only through
        // the broadcast below.
        AppContext.getDBManager().addEntity(ShortcutDevicesEntity.class, device);
        AbstractControlFragment favourites = page(0);
        main.sendBroadcast(new Intent("dalravex.assistance.control.add")); // as a space page does
        idle();
        // The assertion ties device uuid d02 to the label 客厅灯带.
        assertEquals("客厅灯带", favourites.getShowDevicesList().get(0).getLabel());
        RecyclerView scenes = favourites.getView().findViewById(R.id.gridView_short_scenes);
        // Tiles 0 and 1 are the arm and disarm tiles used in armAndDisarmShowInTheTitle, so the
        // added favourite scene is tile 2.
        assertEquals(3, scenes.getAdapter().getItemCount());
        tile(scenes, 2).performClick();
        waitUntil(() -> "控制情景成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Item 0 of a favourite scene's menu removes it, which drops the count to 2.
        assertEquals("取消【回家】收藏", longPress(favourites, scenes, 2, 0)[0]);
        assertEquals(2, scenes.getAdapter().getItemCount());
        // Item 0 on the device tile removes the favourite from both the page's list and the
        // database.
        longPress(favourites, tiles(favourites), 0, 0);
        assertEquals(0, favourites.getShowDevicesList().size());
        assertEquals(0, AppContext.getDBManager().getShortcutDevicesList(gw).size());
    }

    @Test
    public void armAndDisarmShowInTheTitle() throws Exception {
        AbstractControlFragment favourites = page(0);
        final TextView label = main.findViewById(R.id.label_settingBtn);
        RecyclerView scenes = favourites.getView().findViewById(R.id.gridView_short_scenes);
        tile(scenes, 0).performClick();
        // Tile 0 arms and tile 1 disarms, and the title label follows each reply.
        waitUntil(() -> "布防".equals(label.getText().toString()));
        tile(scenes, 1).performClick();
        waitUntil(() -> "未布防".equals(label.getText().toString()));

        FragmentManager fm = main.getSupportFragmentManager();
        Fragment control = fm.findFragmentById(R.id.contents);
        fm.beginTransaction().detach(control).commitNow(); // its view gone, the tab kept (as on a back stack)
        // While the view is detached, the arm reply still arrives and is shown as the 布防成功! toast.
        tile(scenes, 0).performClick();
        waitUntil(() -> "布防成功!".equals(ShadowToast.getTextOfLatestToast()));
        fm.beginTransaction().attach(control).commitNow();
        // Attaching again builds a new view, so the label is looked up again; it must show the
        // armed state reached while detached.
        final TextView again = main.findViewById(R.id.label_settingBtn);
        waitUntil(() -> "布防".equals(again.getText().toString()));
        tile(scenes, 1).performClick();
        waitUntil(() -> "未布防".equals(again.getText().toString()));
    }

    @Test
    public void switchToTheSecondGateway() throws Exception {
        // The back label starts the gateway chooser. Robolectric only records the intent, so the
        // chooser is built from it by hand.
        main.findViewById(R.id.label_back_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final AppCompatActivity chooser = Robolectric.buildActivity(SwitchGatewayActivity.class, intent).setup().get();
        ListView list = find(chooser.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getCount());
        // Two gateways are listed, and the current one is checked at position 0.
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The chooser finishes once the switch to position 1 is done.
        waitUntil(chooser::isFinishing);
        assertEquals("GW00A002", AppContext.getZytInfo().getGwID());
        // The new gateway id is held both in the session and in WorkConfig's preferences.
        assertEquals("GW00A002", WorkConfig.getValuesString(chooser, WorkConfig.GW_ID));
        // After a stop and restart cycle, the strip must show the second gateway's spaces: 3
        // labels, with 办公区 second.
        controller.pause().stop().restart().start().resume();
        idle();
        ViewGroup strip = main.findViewById(R.id.space_strip);
        assertEquals(3, strip.getChildCount());
        assertEquals("办公区", ((TextView) strip.getChildAt(1)).getText().toString());
        AppContext.getDBManager().deleteData(DevicesEntity.class, "GW00A002"); // the database outlives a test
    }
}
