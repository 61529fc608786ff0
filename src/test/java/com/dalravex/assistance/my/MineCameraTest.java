/*
 * Walks the Mine tab of MainActivity and its camera screens against the StandIns cloud, driving
 * views by id and checking which fragment sits in the fl_content_mine container. Before each test,
 * the setup signs in, builds MainActivity through an ActivityController and opens the tab.
 * Requests answer on worker threads, so waitFor alternates main-looper idling with short sleeps
 * until a toast, a fragment or a value shows up. The CameraManager's phone number and token decide
 * which add screen opens, and the helpers set them directly or through CameraHttp. cloudUrl swaps
 * the cloud address to force failures, while tapAndLeave and pair recreate the activity or hold
 * back the looper to test answers that arrive late.
 */
package com.dalravex.assistance.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalravex.assistance.R;
import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.baseactivity.MainActivity;
import com.dalravex.assistance.commom.util.AppStatusManager;
import com.dalravex.assistance.commom.util.PropertiesUtil;
import com.dalravex.assistance.login.LoginActivity;
import com.dalravex.assistance.login.ScanActivityCapture;
import com.dalravex.assistance.my.camera.BindCameraFragment;
import com.dalravex.assistance.my.camera.BindPhoneFragment;
import com.dalravex.assistance.my.camera.CameraAddFragment;
import com.dalravex.assistance.my.camera.CameraDetailedFragment;
import com.dalravex.assistance.my.camera.CameraListFragment;
import com.dalravex.assistance.my.camera.LeChangeCameraSettingFragment;
import com.dalravex.assistance.my.camera.ScanCaptureFragment;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.dbbean.SpacesEntity;
import com.dalravex.assistance_core.httphelper.CameraHttp;
import com.dalravex.assistance_core.manager.CameraManager;
import com.dalravex.assistance_core.manager.WorkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/** 我的 tab and camera management, through the app's screens against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineCameraTest {

    /**
     * The controller is kept for the lifecycle calls. main is reassigned whenever the activity is
     * recreated, so every helper reads views from the current instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMine() throws Exception {
        StandIns.signIn();
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menuContents);
        // Clicks the last entry of the bottom menu, which these tests use as the Mine tab.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        idle();
    }

    @Test
    public void opensCamerasFromMineAndBackGoesBackAScreen() throws Exception {
        clickMine("摄像头");
        // The camera entry opens LeChangeCameraSettingFragment and hides the Mine list while it
        // shows.
        assertTrue(top() instanceof LeChangeCameraSettingFragment);
        ListView list = (ListView) main.findViewById(R.id.lv_camera);
        assertEquals("客厅摄像头", list.getAdapter().getItem(0));
        assertEquals(View.GONE, main.findViewById(R.id.lv_mine).getVisibility());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // One back press pops the camera screen, leaving the container empty and the Mine list
        // visible again.
        assertEquals(null, top());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lv_mine).getVisibility());
    }

    @Test
    public void bindsAnUnknownPhoneWithTheSmsCode() throws Exception {
        // With no camera phone number or token, the add button opens BindPhoneFragment, as
        // asserted below.
        camera().setPhoneNumber("");
        camera().setToken("");
        clickMine("摄像头");
        click(R.id.bt_add_camera);
        assertTrue(top() instanceof BindPhoneFragment);
        type(R.id.phone_num, "13600136000");
        click(R.id.next_bt);
        waitFor(() -> main.findViewById(R.id.ll_get_code).getVisibility() == View.VISIBLE);
        assertEquals("需要输入验证码", ShadowToast.getTextOfLatestToast());
        click(R.id.get_code);
        // smsCode returns null until the code is logged, so waitFor keeps polling.
        String code = waitFor(() -> smsCode("13600136000"));
        // After going to the background and back, the get-code button shows its initial label
        // again.
        leaveAndReturn();
        assertEquals("获取验证码", text(R.id.get_code));
        // The typed code always differs from the real one. A real "111111" gets "222222", and
        // anything else gets "111111", so the check must fail.
        type(R.id.input_code, code.equals("111111") ? "222222" : "111111");
        click(R.id.next_bt);
        waitFor(() -> "验证失败！".equals(ShadowToast.getTextOfLatestToast()));
        // A failed check must also close the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(R.id.input_code, code);
        click(R.id.next_bt);
        waitFor(() -> top() instanceof ScanCaptureFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("13600136000", camera().getPhoneNumber());
        // The stored token must match the one CameraHttp returns for the same phone.
        assertEquals(CameraHttp.getInstance().getUserToken("13600136000").getResult().getData().getUserToken(), camera().getToken());
    }

    @Test
    public void addsACameraBySn() throws Exception {
        // With a phone number and a valid token set, the add button opens BindCameraFragment
        // instead of the phone-binding screen.
        useAccount("13900139000");
        clickMine("摄像头");
        click(R.id.bt_add_camera);
        assertTrue(top() instanceof BindCameraFragment);
        // An empty SN is refused with a toast, before any request is made.
        click(R.id.next_bt);
        assertEquals("SN码不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.devicesID, "5K01234PAZ00099");
        click(R.id.next_bt);
        waitFor(() -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(R.id.devicesID, "5K01234PAZ00003");
        click(R.id.next_bt);
        waitFor(() -> top() instanceof CameraDetailedFragment);
        // Back returns to the SN screen, which is reused for a second SN that leads to Wi-Fi
        // pairing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
        type(R.id.devicesID, "5K01234PAZ00004");
        click(R.id.next_bt);
        waitFor(() -> top() instanceof CameraAddFragment);
        type(R.id.wifi_password, "wifi-secret");
        click(R.id.btn1);
        waitFor(() -> top() instanceof CameraDetailedFragment);
        assertEquals("5K01234PAZ00004", text(R.id.devicesID));
    }

    @Test
    public void savesRenamesAndDeletesACamera() throws Exception {
        useAccount("13900139000");
        clickMine("摄像头");
        click(R.id.bt_add_camera);
        type(R.id.devicesID, "5K01234PAZ00006");
        click(R.id.next_bt);
        waitFor(() -> top() instanceof CameraDetailedFragment);
        type(R.id.nameEidtT, "阳台摄像头");
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(1);
        click(R.id.saveBtn);
        waitFor(() -> top() instanceof LeChangeCameraSettingFragment);
        // The list index is reused as an index into the devices for this haid and gateway. This
        // assumes both lists are in the same order.
        int row = cameras().indexOf("阳台摄像头");
        String gw = AppContext.getZytInfo().getGwID();
        DevicesEntity saved = (DevicesEntity) AppContext.getDBManager().getDeviceByHaid("01090456", gw).get(row);
        // Spinner position 1 should store the name of the space at index 1.
        assertEquals(((SpacesEntity) AppContext.getDBManager().getSpacesList(gw).get(1)).getName(), saved.getSpatial_name());
        ListView list = (ListView) main.findViewById(R.id.lv_camera);
        // Clicking an existing row opens its details in edit mode, where the delete button is
        // visible.
        list.performItemClick(null, row, row);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.deleteBtn).getVisibility());
        type(R.id.nameEidtT, "阳台监控");
        click(R.id.saveBtn);
        waitFor(() -> top() instanceof LeChangeCameraSettingFragment && cameras().contains("阳台监控"));
        row = cameras().indexOf("阳台监控");
        ((ListView) main.findViewById(R.id.lv_camera)).performItemClick(null, row, row);
        idle();
        click(R.id.deleteBtn);
        waitFor(() -> top() instanceof LeChangeCameraSettingFragment && !cameras().contains("阳台监控"));

        // a camera bound to another user: the unbind password as name unbinds it
        click(R.id.bt_add_camera);
        type(R.id.devicesID, "5K01234PAZ00005");
        click(R.id.next_bt);
        waitFor(() -> top() instanceof CameraDetailedFragment);
        // Saving a camera bound to another user first gives the already-bound toast. The name
        // field is then used as the unbind password.
        click(R.id.saveBtn);
        waitFor(() -> "已经被他人绑定".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.nameEidtT, "unbind#camera");
        click(R.id.saveBtn);
        waitFor(() -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // The bind state is checked directly through CameraHttp with the current token.
        assertTrue(!CameraHttp.getInstance().checkDeviceBindOrNot("5K01234PAZ00005", camera().getToken()).getResult().getData().isBind());
    }

    @Test
    public void registersAnotherCameraUser() throws Exception {
        useAccount("13900139000");
        clickMine("摄像头");
        click(R.id.bt_camera_user);
        assertTrue(top() instanceof CameraListFragment);
        click(R.id.bt_register_user);
        type(R.id.userNameEditT, "13500135000");
        click(R.id.getBtn);
        String code = waitFor(() -> smsCode("13500135000"));
        // The label of the get-code button must reset after the background round trip, as in the
        // phone-binding test.
        leaveAndReturn();
        assertEquals("获取验证码", text(R.id.getBtn));
        type(R.id.editText, code);
        click(R.id.okBtn);
        // A completed registration returns to the user list and switches the camera account to the
        // new number.
        waitFor(() -> top() instanceof CameraListFragment);
        assertEquals("13500135000", camera().getPhoneNumber());
        assertEquals("摄像头账号：13500135000", text(R.id.tv_camera_phone));
    }

    @Test
    public void scansACodeIntoTheSnField() throws Exception {
        useAccount("13900139000");
        clickMine("摄像头");
        click(R.id.bt_add_camera);
        click(R.id.font_scan_code);
        // The scanner returns JSON carrying an SN, which fills the SN field.
        scan("{\"SN\":\"5K01234PAZ00003\"}");
        assertEquals("5K01234PAZ00003", text(R.id.devicesID));
        click(R.id.font_scan_code);
        // A code that is not in the camera format leaves the SN field empty.
        scan("not a camera code");
        assertEquals("", text(R.id.devicesID));
        type(R.id.devicesID, "5K01234PAZ00003");
        click(R.id.next_bt);
        waitFor(() -> top() instanceof CameraDetailedFragment);
        // Scanning on the details screen also replaces the SN shown there.
        click(R.id.font_scan_code);
        scan("{\"SN\":\"5K01234PAZ00004\"}");
        assertEquals("5K01234PAZ00004", text(R.id.devicesID));
    }

    @Test
    public void failedAnswersCloseTheProgress() throws Exception {
        useAccount("13900139000");
        // The original address is saved so every finally block can restore it for later tests.
        String url = PropertiesUtil.getInstance(main).getProperty("cloud.url");
        clickMine("摄像头");
        click(R.id.bt_add_camera);
        enterSn("5K01234PAZ00003", CameraDetailedFragment.class);
        // Points cloud requests at a loopback port. The save then ends in the network-error toast
        // that the wait expects.
        cloudUrl("http://127.0.0.1:1");
        try {
            click(R.id.saveBtn);
            waitFor(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            cloudUrl(url);
        }
        // Even a network failure must close the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();

        // Wi-Fi pairing left while the online check is out: its answer starts nothing
        enterSn("5K01234PAZ00007", CameraAddFragment.class);
        type(R.id.wifi_password, "wifi-secret");
        // The activity is recreated while the online check is pending. The answer that comes
        // afterwards must start no screen and crash nothing.
        tapAndLeave(R.id.btn1);
        clickMine("摄像头");
        click(R.id.bt_add_camera);
        enterSn("5K01234PAZ00007", CameraAddFragment.class);
        // paired, then the poll is refused
        pair(() -> { camera().setToken("stale"); return null; });
        waitFor(() -> "token无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // paired, then no poll is answered: retried 2 s apart without blocking the screen, then given up
        useAccount("13900139000");
        type(R.id.devicesID, "5K01234PAZ00008");
        // start is set only after pair returns, so the timing covers the retry loop alone.
        long start = 0;
        try {
            pair(() -> cloudUrl("http://127.0.0.1:1"));
            start = System.currentTimeMillis();
            // Each round advances the looper's clock by 2 s, to release the next retry. The short
            // real sleep lets the failing request return. The loop stops when the dialog closes.
            for (int i = 0; i < 400 && ShadowDialog.getLatestDialog().isShowing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                Thread.sleep(25);
            }
        } finally {
            cloudUrl(url);
        }
        // Staying under 20 s of real time shows that the retries follow the looper's clock instead
        // of blocking on real delays.
        assertTrue(System.currentTimeMillis() - start < 20000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersAfterLeavingAScreenAreDropped() throws Exception {
        useAccount("13900139000");
        clickMine("摄像头");
        click(R.id.bt_add_camera);
        enterSn("5K01234PAZ00001", CameraDetailedFragment.class);
        type(R.id.nameEidtT, "unbind#camera");
        // Each tapAndLeave covers one request in flight while the screen is recreated: unbinding
        // on save, the SN check, the user registration and the phone check.
        tapAndLeave(R.id.saveBtn);
        clickMine("摄像头");
        click(R.id.bt_add_camera);
        type(R.id.devicesID, "5K01234PAZ00003");
        tapAndLeave(R.id.next_bt);
        clickMine("摄像头");
        click(R.id.bt_camera_user);
        click(R.id.bt_register_user);
        type(R.id.userNameEditT, "13300133000");
        click(R.id.getBtn);
        type(R.id.editText, waitFor(() -> smsCode("13300133000")));
        tapAndLeave(R.id.okBtn);
        // Clearing the token makes the add button lead to phone binding again.
        camera().setToken("");
        clickMine("摄像头");
        click(R.id.bt_add_camera);
        type(R.id.phone_num, "13900139000");
        tapAndLeave(R.id.next_bt);
    }

    @Test
    public void logsOut() throws Exception {
        clickMine("退出登录");
        // Logging out starts LoginActivity within clickMine's idle, so no wait is needed before
        // reading the intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", WorkConfig.getValuesString(main, WorkConfig.USER_NAME));
        assertTrue(main.isFinishing());
    }

    // ---- helpers ----

    /** The app goes to the background and comes back. */
    private void leaveAndReturn() {
        // Runs a full background and foreground cycle on the same activity instance.
        controller.pause().stop().restart().resume();
        idle();
    }

    /** Taps a button, and the phone is turned (the screen made anew) before the answer comes, which then must crash nothing. */
    private void tapAndLeave(int id) throws Exception {
        main.findViewById(id).performClick();
        // recreate gives a new activity instance, so main must be replaced.
        main = controller.recreate().get();
        // About 40 rounds of idling plus 25 ms sleeps give the pending answer time to arrive and
        // be handled.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
        // A crash during the late answer would show up as a log entry under the CrashHandler tag.
        assertEquals(0, ShadowLog.getLogsForTag("CrashHandler").size());
    }

    /** Types an SN on the add screen and goes on to the screen it leads to. */
    private void enterSn(String sn, Class<?> next) throws Exception {
        type(R.id.devicesID, sn);
        click(R.id.next_bt);
        waitFor(() -> next.isInstance(top()));
    }

    /** Pairs the camera of the add screen; the screen hears of the pairing only after spoil ran. */
    private void pair(Callable<?> spoil) throws Exception {
        String sn = text(R.id.devicesID);
        // The log count before the click lets the loop below spot the first new
        // skipToTargetFragment entry.
        int started = ShadowLog.getLogsForTag("skipToTargetFragment").size();
        type(R.id.wifi_password, "wifi-secret");
        main.findViewById(R.id.btn1).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time, and stops as soon as the log entry appears,
        // before later queued tasks run. The loop gives up after 4000 rounds.
        for (int i = 0; i < 4000 && ShadowLog.getLogsForTag("skipToTargetFragment").size() == started; i++) {
            if (looper.isIdle()) Thread.sleep(5);
            else looper.runOneTask();
        }
        // Polls CameraHttp from the test thread until the cloud reports the SN online ("1"), for
        // at most 400 × 25 ms.
        for (int i = 0; i < 400 && !"1".equals(CameraHttp.getInstance().deviceOnline(sn, camera().getToken()).getResult().getData().getOnLine()); i++) {
            Thread.sleep(25);
        }
        // spoil runs while the screen's follow-up work is still queued on the looper.
        spoil.call();
    }

    /** Points the app's cloud requests at url; gives the address they had. */
    private static Object cloudUrl(String url) {
        // Reads the private properties field of the PropertiesUtil singleton by reflection, so
        // changes reach the app's later requests.
        Properties properties = ReflectionHelpers.getField(PropertiesUtil.getInstance(null), "properties");
        // Properties.setProperty returns the previous value. The Object return type also lets the
        // call serve as a Callable body in pair.
        return properties.setProperty("cloud.url", url);
    }

    private void scan(String code) {
        // Expects the scan click to have started ScanActivityCapture for a result.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivityCapture.class.getName(), request.intent.getComponent().getClassName());
        // The system property carries the code the scanner activity hands back.
        System.setProperty("scan.code", code);
        // The scanner is only created. Its result code and intent are then passed to main as the
        // result of its request.
        Activity scanner = Robolectric.buildActivity(ScanActivityCapture.class, request.intent).create().get();
        shadowOf(main).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    private static CameraManager camera() {
        return AppContext.getZytCore().getmCameraManager();
    }

    /**
     * Fetches a real token for the phone, so the cloud accepts later camera requests.
     */
    private static void useAccount(String phone) {
        camera().setPhoneNumber(phone);
        camera().setToken(CameraHttp.getInstance().getUserToken(phone).getResult().getData().getUserToken());
    }

    private static String smsCode(String phone) throws Exception {
        String code = null;
        // The last matching line wins. For a line "CloudStandIn SMS 13600136000 4821", the code is
        // "4821". With no match the method returns null.
        for (String line : Files.readAllLines(Paths.get("target/CloudStandIn.log"))) {
            if (line.startsWith("CloudStandIn SMS " + phone + " ")) code = line.substring(line.lastIndexOf(' ') + 1);
        }
        return code;
    }

    private List<String> cameras() {
        ListView list = (ListView) main.findViewById(R.id.lv_camera);
        List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add((String) list.getAdapter().getItem(i));
        return labels;
    }

    private void clickMine(String label) {
        ListView list = (ListView) main.findViewById(R.id.lv_mine);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row whose label equals the given one is clicked.
            if (label.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        idle();
    }

    /**
     * Returns the fragment now in the Mine container, or null when the container is empty.
     */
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
        return ((android.widget.TextView) main.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond gives true or a value (worker threads answer meanwhile). */
    private static <T> T waitFor(Callable<T> cond) throws Exception {
        // Waits up to 400 rounds of idling plus 25 ms sleeps, about 10 s, then fails.
        for (int i = 0; i < 400; i++) {
            idle();
            T v = cond.call();
            // A non-null value other than false ends the wait, so conditions may return a Boolean
            // or a found value such as a code.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
