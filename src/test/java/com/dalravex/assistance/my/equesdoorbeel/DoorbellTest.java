/*
 * Drives the 智能猫眼 screens under MainActivity's 我的 tab with Robolectric and checks them against
 * what a doorbell service reached over TCP reports. The @Before method starts the doorbell side,
 * signs in and waits until DoorbellHttp has a session; tests then open the doorbell list, add a
 * doorbell by drawing a QR code that the helpers decode with ZXing and send back as a doorbell
 * scan, and edit or delete rows. Each socket helper writes one JSON line and reads one reply line,
 * and waitFor and idle run the main looper so answers handled on other threads reach the screens.
 */
package com.dalravex.assistance.my.equesdoorbeel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.baseactivity.MainActivity;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 智能猫眼 in the 我的 tab, through the app's screens against the cloud and doorbell stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellTest {

    private MainActivity main;

    /**
     * The doorbell side is started before sign-in and before the activity, and the wait ensures
     * the doorbell account is signed in before any test begins.
     */
    @Before
    public void openMain() throws Exception {
        StandIns.startDoorbell();
        StandIns.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> doorbellHttp().equesIsLogin());
    }

    @Test
    public void mainScreenSignsTheDoorbellAccountIn() throws Exception {
        // After logout the service refuses scans with "no session"; a newly built main screen must
        // sign in again before the scan is accepted with "ok".
        doorbellHttp().equesUserLogOut();
        waitFor(() -> "no session".equals(doorbellScans("EQ0000000090", gwID())));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> doorbellHttp().equesIsLogin());
        assertEquals("ok", doorbellScans("EQ0000000090", gwID()));
    }

    @Test
    public void logoutSignsTheDoorbellAccountOut() throws Exception {
        // Read before logout, so the scan below uses the gateway id that was signed in.
        String gwID = gwID();
        AppContext.getInstance().logout(main);
        // The app side reports no session at once, while the service side is polled until it
        // refuses the scan.
        assertFalse(doorbellHttp().equesIsLogin());
        waitFor(() -> "no session".equals(doorbellScans("EQ0000000091", gwID)));
    }

    @Test
    public void opensTheGatewaysDoorbells() throws Exception {
        openDoorbells();
        // The gateway starts with one doorbell row, labelled 智能猫眼.
        assertEquals("[智能猫眼]", doorbells().toString());
        ((ListView) main.findViewById(R.id.lv_doorbell)).performItemClick(null, 0, 0);
        idle();
        assertTrue(top() instanceof DoorbellDetailedFragment);
        assertEquals("修改智能猫眼", text(com.dalravex.assistance.sgai.R.id.titleTextV));
        assertEquals(View.VISIBLE, main.findViewById(R.id.deleteBtn).getVisibility());
        assertEquals("门厅", ((Spinner) main.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals("入户门锁", ((Spinner) main.findViewById(R.id.spinner_Lock)).getSelectedItem());
    }

    @Test
    public void addRefusesAnEmptyPasswordThenTheDoorbellAsksAndDetailsOpen() throws Exception {
        openDoorbells();
        click(R.id.bt_add_doorbell);
        assertTrue(top() instanceof DoorbellAddFragment);
        type(R.id.ssid, "home-wifi");
        click(R.id.get_code);
        // With an empty password no QR code is drawn, only a toast.
        assertEquals("无线网络和者密码不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) main.findViewById(R.id.code_image)).getDrawable());
        type(R.id.password, "secret/1");
        click(R.id.get_code);
        // The QR text is JSON carrying the Wi-Fi name, the password and the gateway id as uid.
        JSONObject qr = new JSONObject(readQrCode());
        assertEquals("home-wifi", qr.getString("ssid"));
        assertEquals("secret/1", qr.getString("pwd"));
        assertEquals(gwID(), qr.getString("uid"));

        // Another account binds this doorbell first, so although the service answers ok, the app
        // shows 设备已与用户绑定 and stays on the add screen.
        bindToAnotherAccount("EQ0000000094");
        assertEquals("ok", doorbellScans("EQ0000000094", qr.toString()));
        waitFor(() -> "设备已与用户绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top() instanceof DoorbellAddFragment);

        // A doorbell not bound elsewhere is accepted and opens the details screen in add mode,
        // with no delete button.
        assertEquals("ok", doorbellScans("EQ0000000092", qr.toString()));
        waitFor(() -> top() instanceof DoorbellDetailedFragment);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("添加智能猫眼", text(com.dalravex.assistance.sgai.R.id.titleTextV));
        assertEquals("添加", text(R.id.saveBtn));
        assertEquals(View.GONE, main.findViewById(R.id.deleteBtn).getVisibility());
    }

    @Test
    public void aClosedAddScreenNoLongerAnswersTheDoorbell() throws Exception {
        openDoorbells();
        click(R.id.bt_add_doorbell);
        main.getSupportFragmentManager().popBackStackImmediate();
        // Idling 1 s lets the fade-out finish and the add fragment be destroyed before the
        // doorbell scans.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // faded out and destroyed
        assertEquals("ok", doorbellScans("EQ0000000095", gwID()));
        // 40 rounds of idling with 25 ms sleeps give the scan's answer about 1 s to arrive; the
        // list screen must stay on top.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(top() instanceof DoorbellSettingFragment);
    }

    @Test
    public void savedInASpaceWithALabelThenEditedThenDeleted() throws Exception {
        openDoorbells();
        click(R.id.bt_add_doorbell);
        type(R.id.password, "secret");
        type(R.id.ssid, "home-wifi");
        click(R.id.get_code);
        doorbellScans("EQ0000000093", readQrCode());
        waitFor(() -> top() instanceof DoorbellDetailedFragment);
        type(R.id.nameEidtT, "阳台猫眼");
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(4);
        ((Spinner) main.findViewById(R.id.spinner_Lock)).setSelection(1);
        click(R.id.saveBtn);
        waitFor(() -> top() instanceof DoorbellSettingFragment && doorbells().contains("阳台猫眼"));
        // Looks the saved device up in the local database by the gateway id and the id the
        // doorbell scanned with.
        DevicesEntity saved = (DevicesEntity) AppContext.getDBManager().getSingleDevicesEntity("01090457", gwID(), "EQ0000000093");
        assertEquals("space_balcony", saved.getSpatial_name());
        assertEquals("lock_door", saved.getExtfield());

        openRow("阳台猫眼");
        // Reopening shows the stored space again as 阳台.
        assertEquals("阳台", ((Spinner) main.findViewById(R.id.spinner)).getSelectedItem());
        type(R.id.nameEidtT, "门口猫眼");
        click(R.id.saveBtn);
        waitFor(() -> top() instanceof DoorbellSettingFragment && doorbells().contains("门口猫眼"));
        assertFalse(doorbells().contains("阳台猫眼"));

        openRow("门口猫眼");
        click(R.id.deleteBtn);
        waitFor(() -> top() instanceof DoorbellSettingFragment && !doorbells().contains("门口猫眼"));
        assertEquals("[智能猫眼]", doorbells().toString());
    }

    // ---- helpers ----

    private static DoorbellHttp doorbellHttp() {
        return DoorbellHttp.getInstance(AppContext.getInstance());
    }

    private static String gwID() {
        return AppContext.getZytInfo().getGwID();
    }

    /** A doorbell that has read the QR text (or only an account's id) asks the service to be added. */
    private static String doorbellScans(String bid, String qrOrAccount) throws Exception {
        // QR text beginning with '{' is sent as is; anything else is wrapped as {"uid": value}.
        String qr = qrOrAccount.startsWith("{") ? qrOrAccount : new JSONObject().put("uid", qrOrAccount).toString();
        try (Socket socket = new Socket(StandIns.setting("doorbell.host"), Integer.parseInt(StandIns.setting("doorbell.port")))) {
            // println with autoflush sends the request as one line; the reply is read as one line
            // before the socket closes.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            out.println(new JSONObject().put("method", "scan").put("bid", bid).put("qr", qr));
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
    }

    /** Another account's session takes the doorbell. */
    private static void bindToAnotherAccount(String bid) throws Exception {
        try (Socket socket = new Socket(StandIns.setting("doorbell.host"), Integer.parseInt(StandIns.setting("doorbell.port")))) {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out.println("{\"method\":\"login\",\"uid\":\"GW_OTHER\"}");
            in.readLine();
            doorbellScans(bid, "GW_OTHER");
            out.println(new JSONObject().put("method", "ack_addbdy").put("reqid", new JSONObject(in.readLine()).getString("reqid")).put("allow", 1));
            assertEquals(4000, new JSONObject(in.readLine()).getInt("code"));
        }
    }

    private String readQrCode() throws Exception {
        // Throws if the image has no bitmap drawable, and QRCodeReader throws if no code can be
        // found, so a missing or unreadable code fails the test.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.code_image)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private void openDoorbells() {
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menuContents);
        // The last menu child is taken to be the 我的 tab.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        idle();
        ListView list = (ListView) main.findViewById(R.id.lv_mine);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks every row labelled 智能猫眼, not just the first.
            if ("智能猫眼".equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        idle();
        assertTrue(top() instanceof DoorbellSettingFragment);
    }

    private void openRow(String label) {
        // The row position equals the label's index in doorbells().
        int row = doorbells().indexOf(label);
        ((ListView) main.findViewById(R.id.lv_doorbell)).performItemClick(null, row, row);
        idle();
        assertTrue(top() instanceof DoorbellDetailedFragment);
    }

    private List<String> doorbells() {
        ListView list = (ListView) main.findViewById(R.id.lv_doorbell);
        List<String> labels = new ArrayList<>();
        // Each adapter item is taken to be the row's label string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add((String) list.getAdapter().getItem(i));
        return labels;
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
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (worker threads and the stand-ins answer meanwhile). */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 400; i++) {
            idle();
            if (cond.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
