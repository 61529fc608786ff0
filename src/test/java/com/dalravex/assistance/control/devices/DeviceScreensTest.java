/*
 * Robolectric tests that open device control screens the way a tile does, drive them with taps,
 * switch changes, picker dialogs and touches, and check what the screens and the gateway report
 * back. open stores a DevicesEntity in an AbstractEqtFragment, hands that fragment to ControlUtil
 * and then builds DevicesControlsActivity, recording each screen in the static opened list so
 * closeScreens can tear it down after every test. Work that finishes on other threads, such as
 * gateway replies, HTTP calls and broadcasts, is awaited by polling helpers that run the main
 * looper between checks, so its results reach the views before the asserts. The tests cover the
 * Daikin air conditioner, heating, projection light and heat-pump screens, failure and timeout
 * toasts, and heating branch editing allowed on Wi-Fi but refused on mobile data. A last test
 * covers the broadcasts sent by tile controllers and by the switch-binding screen.
 */
package com.dalravex.assistance.control.devices;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.R;
import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.util.AppStatusManager;
import com.dalravex.assistance.commom.util.OkHttpClientManager;
import com.dalravex.assistance.control.devices.heating.HeatingFragment;
import com.dalravex.assistance.control.devices.heating.HeatingPlantAddActivity;
import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.manager.MessageManager;
import com.dalravex.assistance_core.utils.HaidUtil;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;
import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.ProtocolMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device screens opened as a tile opens them (ControlUtil + DevicesControlsActivity), on the demo home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class DeviceScreensTest {

    /**
     * Haids of the devices the tests open; device() looks each one up under the gateway ID of the
     * signed-in session.
     */
    static final String DAIKIN = "01040601", HEATING = "01040701", PROJECTION = "01080001", HEAT_PUMP = "01090342";

    @Before
    public void signIn() throws Exception {
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        StandIns.signIn();
    }

    /** Screens a test opened: closed after it, as a user leaves them, so they stop listening. */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // work already posted runs first: ButterKnife's click debounce ends only by a posted task
        shadowOf(Looper.getMainLooper()).idle();
        // Each screen goes through pause, stop and destroy, the order Android uses when a user
        // leaves a screen.
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        // The list is static and shared by every test, so it is emptied here; otherwise the next
        // test would destroy these screens a second time.
        opened.clear();
    }

    static DevicesEntity device(String haid) {
        // Takes the first device the database returns for this haid under the current gateway ID,
        // cast to DevicesEntity.
        return (DevicesEntity) AppContext.getDBManager().getDeviceByHaid(haid, AppContext.getZytInfo().getGwID()).get(0);
    }

    /** What a show-type-2 tile does; returns the screen shown. */
    static Activity open(String haid, AbstractEqtFragment tile) {
        tile.setDevicesEntity(device(haid));
        // ControlUtil gets the tile before the activity is built, because setup() takes the
        // activity through create, start and resume in this same call.
        ControlUtil.getInstance().setAbstractEqtFragment(tile);
        ActivityController<DevicesControlsActivity> screen = Robolectric.buildActivity(DevicesControlsActivity.class).setup();
        // Recorded so closeScreens tears it down when the test ends.
        opened.add(screen);
        return screen.get();
    }

    /**
     * Polls at most 100 times, and each round runs main-looper tasks due within 20 ms of scheduler
     * time, then sleeps 50 ms of real time so worker threads can post. The most this waits is
     * about 5 s of real time and 2 s of looper time, after which the last call is asserted and
     * fails the test if still false.
     */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    static String text(Activity a, int id) {
        // The cast means id must name a TextView or one of its subclasses.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Turns the wheel of the latest picker dialog to index and confirms. */
    static void pick(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog window's content frame holds its whole view tree, and find returns the first
        // NumberPicker in it.
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        NumberPicker wheel = find(root, NumberPicker.class);
        // setValue turns the wheel without calling its value-change listener, so only the confirm
        // click below passes the index on.
        wheel.setValue(index);
        // Buttons are found by their exact label among the touchable views, and the loop does not
        // stop at a match, so every button with this label is clicked.
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        }
    }

    /**
     * Depth-first search in which a view is checked before its children and children in index
     * order, so the first match in layout order wins; returns null when nothing matches.
     */
    static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void eachScreenOpensFromItsTile() {
        // Each call adds another open screen, so all four stay open together until closeScreens.
        assertEquals("客厅空调", text(open(DAIKIN, new DaikinAirConditioningFragment()), R.id.titleTextV));
        assertEquals("地暖", text(open(HEATING, new HeatingFragment()), R.id.titleTextV));
        assertEquals("投影灯", text(open(PROJECTION, new ProjectionLightFragment()), R.id.titleTextV));
        assertEquals("空气能热水器", text(open(HEAT_PUMP, new AirEnergyViewFragment()), R.id.titleTextV));
    }

    @Test
    public void daikinPowerModeFanAndTemperatureGoRoundTheGateway() throws Exception {
        final Activity a = open(DAIKIN, new DaikinAirConditioningFragment());
        final SwitchCompat power = (SwitchCompat) a.findViewById(R.id.on_off);
        // Waits until the first read reply has been drawn before any change, so no reply from that
        // read can overwrite the changes made below.
        until(() -> text(a, R.id.temp).equals("24.0"));
        // The switch is pressed first so that the checked change counts as a user's touch, as the
        // heating test does for its switches.
        power.setPressed(true);
        power.setChecked(!power.isChecked());
        ListView rows = (ListView) a.findViewById(R.id.lv_daikin);
        // Rows 0, 1 and 2 each open a picker dialog, and each pick turns the wheel and confirms;
        // the check below reads mode, fan and row 2's temperature value.
        rows.getChildAt(0).performClick();
        pick(2);
        rows.getChildAt(1).performClick();
        pick(3);
        rows.getChildAt(2).performClick();
        pick(8);
        // Runs the work the confirms posted so the commands go out before a second screen opens.
        shadowOf(Looper.getMainLooper()).idle();

        // A new screen reads the device again, so matching values show that the changes reached
        // the gateway and came back, not just that the first screen drew them.
        final Activity again = open(DAIKIN, new DaikinAirConditioningFragment());
        final ListView list = (ListView) again.findViewById(R.id.lv_daikin);
        // power still refers to the first screen's switch, and the new screen's switch must match
        // its final checked state.
        until(() -> text(again, R.id.mode).equals("制冷") && text(again, R.id.fan).equals("高")
                && ((SettingData) list.getAdapter().getItem(2)).getSettingValue().equals("24℃")
                && ((SwitchCompat) again.findViewById(R.id.on_off)).isChecked() == power.isChecked());
    }

    @Test
    public void projectionLightKeyReachesTheGatewayAsAnInfraredCommand() throws Exception {
        // A one-element array lets the lambda store the message even though locals it captures
        // must be effectively final.
        final ProtocolMessage[] reply = new ProtocolMessage[1];
        IMessageSendListener listener = m -> reply[0] = m;
        // The listener is registered before the click so the message for this command ID cannot
        // arrive unheard.
        MessageManager.register(String.valueOf(HA_CMDID_E.HA_CMDID_DEV_INFRARED_CMD), listener);
        open(PROJECTION, new ProjectionLightFragment()).findViewById(R.id.lightOpenOrClose).performClick();
        until(() -> reply[0] != null);
        // Removed once the message is in, so later traffic with the same command ID does not write
        // into this array.
        MessageManager.remove(String.valueOf(HA_CMDID_E.HA_CMDID_DEV_INFRARED_CMD), listener);
        ControlXML sent = reply[0].getAttr();
        assertEquals("projection_study", sent.getEqName());
        assertEquals("IR01", sent.getValue(HA_ATTRID_E.HA_ATTRID_DEV_ID));
        assertEquals("01FE58A7", sent.getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD));
        assertEquals("7", sent.getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CODE_TYPE));
        assertEquals("1", sent.getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_SUB_TYPE));
    }

    /** Taps view once (0: none), sees the screen show it, then again after a refresh from the heat-pump service. */
    static void tapAndConfirm(final Activity a, final int view, final Callable<Boolean> shown) throws Exception {
        httpDone(); // no earlier reply redraws the screen after the tap
        if (view != 0) a.findViewById(view).performClick();
        // Checked straight after the click, before any HTTP reply, so the screen must show the
        // change at once.
        assertTrue(shown.call());
        httpDone();
        // Per the helper's doc, this click brings a refresh from the heat-pump service, and
        // httpDone waits for it and its redraw.
        a.findViewById(R.id.label_settingBtn).performClick();
        httpDone();
        // The second check passes only if the refreshed state agrees with what the tap showed.
        assertTrue(shown.call());
    }

    /** Waits until the app's HTTP calls have ended and their replies have been handled. */
    static void httpDone() throws Exception {
        // The app's OkHttp client sits in the private static field client of OkHttpClientManager
        // and is read by reflection; its dispatcher counts calls that are running and calls that
        // are queued.
        Dispatcher calls = ((OkHttpClient) ReflectionHelpers.getStaticField(OkHttpClientManager.class, "client")).getDispatcher();
        // A sum of zero means every request has ended, and the idle afterward runs the reply
        // handlers those requests posted to the main looper.
        until(() -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity a, int id) {
        // Only VISIBLE counts, so both INVISIBLE and GONE give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void heatPumpPowerModeAndTemperatureChangeAndShow() throws Exception {
        final Activity a = open(HEAT_PUMP, new AirEnergyViewFragment());
        until(() -> text(a, R.id.show_env_tep).equals("室内温度：23.5℃"));
        // Lets the HTTP calls started on opening finish, so a late reply cannot redraw the screen
        // in the middle of later checks.
        httpDone();
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        fm.beginTransaction().detach(fm.findFragmentById(R.id.fl_devices_controls)).commitNow(); // view gone, screen kept
        // commitNow runs each transaction at once, so the view has been destroyed and rebuilt
        // before the wait below starts.
        fm.beginTransaction().attach(fm.findFragmentById(R.id.fl_devices_controls)).commitNow();
        until(() -> text(a, R.id.show_env_tep).equals("室内温度：23.5℃")); // the new view shows the state
        // The device may start either on or off, and one tap brings it online so the first mode
        // check starts from a known state.
        if (!shown(a, R.id.status_online)) a.findViewById(R.id.deviceOpenOrClose).performClick();
        tapAndConfirm(a, R.id.hot_mode, () -> shown(a, R.id.status_online) && text(a, R.id.center).equals("45"));
        // Powering off shows the offline mark and a set point of 0, and the next tap must bring
        // the online mark back.
        tapAndConfirm(a, R.id.deviceOpenOrClose, () -> shown(a, R.id.status_offline) && text(a, R.id.center).equals("0"));
        tapAndConfirm(a, R.id.deviceOpenOrClose, () -> shown(a, R.id.status_online));
        tapAndConfirm(a, R.id.cold_mode, () -> text(a, R.id.center).equals("26"));
        View dial = a.findViewById(R.id.dial_progress);
        // A single ACTION_UP at 90% of the dial's width and height lands near its bottom right, in
        // the view's own coordinates, and the next check expects the cold set point to move from
        // 26 to 27.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dial.getWidth() * 0.9f, dial.getHeight() * 0.9f, 0));
        // view 0 skips the tap, so the touch above is the change that must show and then survive
        // the refresh.
        tapAndConfirm(a, 0, () -> text(a, R.id.center).equals("27"));
        // The same touch at 10% of the width lands near the bottom left, and the mode taps after
        // it must still give 45 and 26.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dial.getWidth() * 0.1f, dial.getHeight() * 0.9f, 0));
        tapAndConfirm(a, R.id.hot_mode, () -> text(a, R.id.center).equals("45"));
        tapAndConfirm(a, R.id.cold_mode, () -> text(a, R.id.center).equals("26"));
    }

    @Test
    public void failedRepliesShowTheError() throws Exception {
        final Activity a = open(HEAT_PUMP, new AirEnergyViewFragment());
        until(() -> text(a, R.id.show_env_tep).equals("室内温度：23.5℃"));
        // Makes sure the heat pump is off before the cold-mode tap, whatever state the test found
        // it in.
        if (shown(a, R.id.status_online)) tapAndConfirm(a, R.id.deviceOpenOrClose, () -> shown(a, R.id.status_offline));
        // Per the wait that follows, a mode tap while the pump is off ends in the failure toast.
        a.findViewById(R.id.cold_mode).performClick();
        until(() -> "发送数据失败".equals(ShadowToast.getTextOfLatestToast()));
        tapAndConfirm(a, R.id.deviceOpenOrClose, () -> shown(a, R.id.status_online));

        // While the gateway is silent the new Daikin screen gets no reply, and 6 s of looper time
        // lets its timeout toast appear.
        StandIns.gatewaySilent(true);
        try {
            open(DAIKIN, new DaikinAirConditioningFragment());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals("控制超时", ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when the assert fails, so later tests get a gateway that answers.
            StandIns.gatewaySilent(false);
        }
    }

    static RecyclerView rows(Activity a) {
        return (RecyclerView) a.findViewById(R.id.rv_apart);
    }

    static View row(Activity a, int i) {
        // This returns null for positions that are not laid out, and an empty TextView is then
        // returned instead, so findViewById by callers gives null rather than throwing.
        RecyclerView.ViewHolder holder = rows(a).findViewHolderForAdapterPosition(i);
        return holder == null ? new TextView(a) : holder.itemView;
    }

    static String text(Activity a, int row, int id) {
        View v = row(a, row).findViewById(id);
        // A missing view reads as an empty string, so polling conditions keep waiting instead of
        // failing.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** Heating screen after its read chain reached every branch. */
    static Activity heating(final int branches) throws Exception {
        final Activity a = open(HEATING, new HeatingFragment());
        // Waits until each of the first branches rows is laid out with its tv_online view GONE and
        // the adapter holds exactly branches items; a row not yet laid out makes online null and
        // the wait goes on.
        until(() -> {
            for (int i = 0; i < branches; i++) {
                View online = row(a, i).findViewById(R.id.tv_online);
                if (online == null || online.getVisibility() != View.GONE) return false;
            }
            return rows(a).getAdapter().getItemCount() == branches;
        });
        return a;
    }

    @Test
    public void heatingReadChainReachesEveryBranch() throws Exception {
        Activity a = heating(3);
        assertEquals("客厅—1", text(a, 0, R.id.tv_apart));
        // The last branch's switch must be enabled once the read chain has reached it.
        assertTrue(row(a, 2).findViewById(R.id.sw_on_off).isEnabled());
    }

    @Test
    public void heatingMasterSwitchAndTemperatureReachEveryBranch() throws Exception {
        final Activity a = heating(3);
        SwitchCompat master = (SwitchCompat) a.findViewById(R.id.sw_on_off);
        // Turning the switch off and then on while pressed makes the final on change go out as a
        // touch even if the switch was already on.
        master.setPressed(true);
        master.setChecked(false);
        master.setChecked(true);
        master.setPressed(false); // the touch ends: later changes from replies send nothing
        // The last branch row showing on means the master command reached every branch.
        until(() -> ((SwitchCompat) row(a, 2).findViewById(R.id.sw_on_off)).isChecked());
        // The temperature tap opens a popup picker, and the test expects value 18 of np_picker to
        // show as 28.0℃ on each branch and on the master.
        a.findViewById(R.id.tv_temperature).performClick();
        View picker = popup();
        ((NumberPicker) picker.findViewById(R.id.np_picker)).setValue(18);
        picker.findViewById(R.id.tv_picker_ok).performClick();
        until(() -> text(a, 0, R.id.tv_set_temperature).equals("28.0℃")
                && text(a, 2, R.id.tv_set_temperature).equals("28.0℃"));
        assertEquals("28.0℃", text(a, R.id.tv_temperature));

        SwitchCompat one = (SwitchCompat) row(a, 1).findViewById(R.id.sw_on_off); // a branch switched off
        // Only the change made between press and release counts as a touch, so the replies that
        // follow send nothing further.
        one.setPressed(true);
        one.setChecked(false);
        one.setPressed(false);
        until(() -> !((SwitchCompat) row(a, 1).findViewById(R.id.sw_on_off)).isChecked()
                && text(a, 1, R.id.tv_temperature).equals("——℃") && text(a, 1, R.id.tv_set_temperature).equals("——℃"));
        // The other branches keep their set temperature when one branch is switched off.
        assertEquals("28.0℃", text(a, 0, R.id.tv_set_temperature));
    }

    static View popup() {
        // Returns the content of the popup window the application showed most recently, so the
        // caller must have just opened one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager then reports a connected active network of this
        // ConnectivityManager.TYPE_* value, which decides whether heating edits are allowed.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Saves the add/edit screen the heating screen opened with number, hands its result back. */
    static void save(Activity a, String number) throws Exception {
        // Takes the next intent started for a result from the queue, so each add or edit screen
        // that was started must be saved once.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Built from the intent the heating screen sent, so the add screen sees the same extras.
        final Activity add = Robolectric.buildActivity(HeatingPlantAddActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.et_apart)).setText(number);
        // rl_space opens a popup picker, and confirming keeps the entry it currently shows.
        add.findViewById(R.id.rl_space).performClick();
        popup().findViewById(R.id.tv_picker_ok).performClick();
        add.findViewById(R.id.btn_save).performClick();
        // The save finishes asynchronously, so the test waits for the screen to call finish before
        // it reads the toast.
        until(add::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Robolectric passes no result back on its own, so receiveResult delivers the add screen's
        // result code, together with the original intent, to the heating screen.
        shadowOf(a).receiveResult(intent, shadowOf(add).getResultCode(), null);
    }

    @Test
    public void heatingBranchIsAddedEditedAndDeletedOnTheLocalNetwork() throws Exception {
        // Wi-Fi counts as the local network, so the edit button is accepted.
        network(ConnectivityManager.TYPE_WIFI);
        final Activity a = heating(3);
        a.findViewById(R.id.label_settingBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button's label changes once edit mode is on.
        assertEquals("完成", text(a, R.id.label_settingBtn));
        // Position 3 is the row after the three branches and holds iv_add.
        row(a, 3).findViewById(R.id.iv_add).performClick();
        save(a, "4");
        // In edit mode an add row follows the branches, so 3 branches make 4 items, adding one
        // makes 5, and deleting one brings the count back to 4.
        until(() -> rows(a).getAdapter().getItemCount() == 5 && text(a, 3, R.id.tv_apart).endsWith("—4"));
        // A tap on a branch row in edit mode opens the same add/edit screen for that branch.
        row(a, 3).performClick();
        save(a, "5");
        until(() -> text(a, 3, R.id.tv_apart).endsWith("—5"));
        // The delete asks first, and the alert's positive button below confirms it.
        row(a, 3).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> rows(a).getAdapter().getItemCount() == 4);
        DevicesEntity d = device(HEATING);
        // The added branch was deleted again, so the database is back to the three water params of
        // the original branches.
        assertEquals(3, AppContext.getDBManager().getWaterParams(d.getGateway_uuid(), d.getUuid()).size());
    }

    @Test
    public void heatingEditIsRefusedOffTheLocalNetwork() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        Activity a = heating(3);
        a.findViewById(R.id.label_settingBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Mobile data is not the local network, so the edit request shows the refusal toast and
        // the button keeps its edit label.
        assertEquals("请在内网下编辑", ShadowToast.getTextOfLatestToast());
        assertEquals("编辑", text(a, R.id.label_settingBtn));
    }

    @Test
    public void tileControllersReportNewStatesAndTheBindScreenBindsASwitch() throws Exception {
        // Collects the bundle of every broadcast for both actions, in the order the broadcasts
        // arrive.
        final List<Bundle> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter("dalravex.devices.read.control.notify");
        filter.addAction("dalravex.device.bind.action");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getBundleExtra("bundle"));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        AbstractEqtFragment light = new OnOffEqtFragment(), sensor = new SecurityEqtFragment();
        light.setDevicesEntity(device(HaidUtil.LIGHT));
        // Each control call must yield exactly one broadcast before the next one, so got.get(i)
        // lines up with the i-th call.
        light.control(GlobalVariable.Devices_close);
        until(() -> got.size() == 1);
        assertEquals(GlobalVariable.Devices_open, got.get(0).getString("status"));
        sensor.setDevicesEntity(device(HaidUtil.SECURITY));
        sensor.controlLock(GlobalVariable.Devices_close);
        until(() -> got.size() == 2);
        assertEquals(GlobalVariable.Devices_lock_close, got.get(1).getString("status"));
        sensor.controlLock(GlobalVariable.Devices_lock_close);
        until(() -> got.size() == 3);
        assertEquals(GlobalVariable.Devices_close, got.get(2).getString("status"));

        // Opened with position and device extras, DevicesControlsActivity shows the switch-binding
        // screen (checked by the title) instead of a tile's control screen.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), DevicesControlsActivity.class)
                .putExtra("position", 2).putExtra("device", device(HaidUtil.LIGHT));
        Activity a = Robolectric.buildActivity(DevicesControlsActivity.class, bind).setup().get();
        assertEquals("绑定开关", text(a, R.id.titleTextV));
        ListView switches = (ListView) a.findViewById(R.id.lv_switch);
        assertEquals("客厅开关", switches.getAdapter().getItem(0));
        // performItemClick runs the list's item-click listener for row 0, as a tap would.
        switches.performItemClick(switches.getChildAt(0), 0, 0);
        until(a::isFinishing);
        // The bind broadcast is the fourth bundle and carries the position given in the intent.
        assertEquals(2, got.get(3).getInt("position"));
    }
}
