/*
 * Drives the infrared-remote screens of MainActivity's last menu tab under Robolectric, from the
 * device list through the type dialog and the brand list to the match screen and the remotes
 * opened after saving. A static listener registered for "HA_CMDID_AIRBOX_CTRL" queues the
 * ControlXML of every report in `sent`, so the click helpers can block until a code has gone out
 * and take exactly that one. The helpers build on each other: brands opens the dialog and waits
 * for the brand list, match filters the list and picks a brand, and click presses a button and
 * returns the next queued code. Every wait polls while running the main looper, so work finished
 * on other threads reaches the views.
 */
package com.dalravex.assistance.my.encoding;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.commom.baseactivity.MainActivity;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.util.AppStatusManager;
import com.dalravex.assistance.commom.widget.sortlistview.SortModel;
import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance_core.httphelper.LoginHttp;
import com.dalravex.assistance_core.manager.MessageManager;
import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.ProtocolMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** 红外遥控：选设备、类型、品牌，逐个匹配，测试键，保存，三种遥控器 */
@RunWith(RobolectricTestRunner.class)
public class EncodeTest {

    private static final BlockingQueue<ControlXML> sent = new LinkedBlockingQueue<>();
    /**
     * Keeps only the attribute part of each report; the queue is unbounded, so add never blocks
     * the thread delivering the report.
     */
    private static final IMessageSendListener gateway = new IMessageSendListener() {
        @Override
        public void OnReportReceived(ProtocolMessage message) {
            sent.add(message.getAttr());
        }
    };
    private MainActivity activity;

    /**
     * Sign-in, listener registration and the app status are all in place before setupActivity, so
     * the activity is created with them already set.
     */
    @Before
    public void openInfraredRemotes() throws Exception {
        StandIns.signIn();
        MessageManager.register("HA_CMDID_AIRBOX_CTRL", gateway);
        sent.clear();
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.menuContents);
        // The last child of the menu bar is taken to be the 我的 tab, so a change in menu order
        // changes which tab opens.
        menu.getChildAt(menu.getChildCount() - 1).performClick();  // 我的
        // Runs the tab switch so the tab's fragment and lv_mine exist before the list is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        clickItem((AdapterView<?>) activity.findViewById(R.id.lv_mine), "红外遥控");
        waitFor(() -> top() instanceof EncodeSettingFragment);
    }

    /**
     * Runs pending main-looper tasks before each check and sleeps 100 ms after a miss; 100 tries
     * give about 10 s of sleeping before the test fails. An exception thrown by the condition ends
     * the wait at once.
     */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("waited 10 s");
    }

    /**
     * Every view lookup goes through the fragment currently in fl_content_mine, so lookups follow
     * screen changes.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content_mine);
    }

    /**
     * The cast is unchecked: the caller's target type decides, and a wrong type fails only where
     * the result is used. getView() is null until the fragment has a view.
     */
    private <T extends View> T view(int id) {
        return (T) top().getView().findViewById(id);
    }

    /**
     * SortModel rows are compared by getData(), other rows by the item itself; the first match is
     * clicked with a null view and an id equal to its position, and no match fails the test.
     */
    private static void clickItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (text.equals(item instanceof SortModel ? ((SortModel) item).getData() : item)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no item " + text);
    }

    /** 客厅电视 → 类型 → 品牌列表 */
    private AdapterView<?> brands(String type) throws Exception {
        clickItem(view(R.id.lv_encode_devices), "客厅电视");
        // getLatestDialog may still be null or an older dialog, so the wait checks both the type
        // and that it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        clickItem(dialog.getListView(), type);
        // The brand list counts as loaded once sort_brand becomes visible.
        waitFor(() -> view(R.id.sort_brand).getVisibility() == View.VISIBLE);
        return view(R.id.lv_content);
    }

    /** 品牌列表中按文字搜索并选中，进入逐个匹配 */
    private void match(String type, String brand) throws Exception {
        AdapterView<?> list = brands(type);
        ((TextView) view(R.id.et_clear)).setText(brand);
        clickItem(list, brand);
        // Ends either when the match screen shows a device name or when any toast appears, so a
        // brand without models, which shows a toast and returns to the list, also gets past this
        // wait.
        waitFor(() -> top() instanceof EncodeMatchFragment && !((TextView) view(R.id.tv_device)).getText().toString().isEmpty()
                || ShadowToast.getLatestToast() != null);
    }

    /** 点一下并等网关收到红外码 */
    private ControlXML click(View button) throws Exception {
        // Finishes earlier UI work first, so the click acts on the current screen.
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        waitFor(() -> !sent.isEmpty());
        // waitFor has made the queue non-empty, so take returns the oldest code at once and
        // removes it.
        return sent.take();
    }

    /**
     * Keys are found by their button label; every child of gl_remote_keys is cast to Button, and a
     * missing label throws AssertionError.
     */
    private ControlXML click(String key) throws Exception {
        ViewGroup keys = view(R.id.gl_remote_keys);
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (((Button) keys.getChildAt(i)).getText().toString().equals(key)) {
                return click(keys.getChildAt(i));
            }
        }
        throw new AssertionError("no key " + key);
    }

    @Test
    public void pickTypeAndBrandByLetterAndByText() throws Exception {
        assertEquals(2, ((AdapterView<?>) view(R.id.lv_encode_devices)).getCount());
        AdapterView<?> list = brands("电视");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            names.append(((SortModel) list.getItemAtPosition(i)).getData()).append(' ');
        }
        assertEquals("创维 海信 索尼 TCL 夏普 长虹 ", names.toString());

        View bar = view(R.id.sort_bar);
        // The bar is split into six letter slots; 2.5/6 of its height lies in the third slot (from
        // 2/6 to 3/6), which in the order C H S T X Z is S.
        float y = bar.getHeight() * 2.5f / 6;  // C H S T X Z(长)
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        TextView letter = view(R.id.tv_dialog);
        assertEquals("S", letter.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Touching S selects the first S brand, 索尼, at index 2 of the list checked above.
        assertEquals(2, list.getSelectedItemPosition());  // 索尼
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
        // Lifting the finger hides the letter overlay.
        assertEquals(View.GONE, letter.getVisibility());

        ((TextView) view(R.id.et_clear)).setText("海");
        // Only 海信 contains 海, so the filter leaves one row.
        assertEquals(1, list.getCount());
        clickItem(list, "海信");
        waitFor(() -> top() instanceof EncodeMatchFragment);
        Bundle args = top().getArguments();
        assertEquals(11, args.getInt("brand_id"));
        assertEquals(2, args.getInt("type_id"));
        assertEquals("电视", args.getString("type_name"));
        assertEquals("海信", args.getString("brand_name"));
        assertEquals("d11", args.getString("uuid"));
    }

    @Test
    public void aSecondTypeShowsOnlyItsBrands() throws Exception {
        brands("电视");
        // Goes back to the device list so a second type can be picked from a fresh dialog.
        view(R.id.font_back_btn).performClick();  // back to the devices
        // The set-top-box list must show its own 2 brands, not the TV brands.
        assertEquals(2, brands("机顶盒").getCount());
    }

    @Test
    public void matchFirstAndNextModelsAndTestKey() throws Exception {
        match("电视", "海信");
        assertEquals("电视_海信", ((TextView) view(R.id.tv_device)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.btn_match).getVisibility());
        ControlXML key = click(view(R.id.ib_next));
        // The counter shows the current model over the brand's model count.
        assertEquals("(1/3)", ((TextView) view(R.id.tv_num)).getText().toString());
        assertEquals("电视_海信_CN-31601", ((TextView) view(R.id.tv_device)).getText().toString());
        assertEquals("00BF0DF2", key.getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD));
        assertEquals("nec", key.getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CODE_TYPE));
        assertEquals("0", key.getEqName());
        assertEquals("00BF12ED", click(view(R.id.ib_next)).getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD));
        assertEquals("(2/3)", ((TextView) view(R.id.tv_num)).getText().toString());
        // 第一个型号已存到云端：这次从云端取，码表只放在 "cmd"
        assertEquals("00BF0DF2", click(view(R.id.ib_previous)).getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD));
        assertTrue(top().getArguments().get("cmd") instanceof SerializableMap);
        assertNull(top().getArguments().get("cmdStr"));

        // 自动匹配中按返回键：离开后不再切换型号
        view(R.id.btn_match).performClick();
        assertEquals("停止", ((TextView) view(R.id.btn_match)).getText().toString());
        // Pressed while auto-matching runs; idling 10 s below fires any delayed step already
        // posted, and the screen must still be the setting fragment afterwards.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(top() instanceof EncodeSettingFragment);
    }

    @Test
    public void saveOpensTheTvRemote() throws Exception {
        match("电视", "创维");
        view(com.dalravex.assistance.sgai.R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving before any model has been stepped to is refused with a toast.
        assertEquals("请先进行匹配", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, view(R.id.btn_match).getVisibility());
        // Stepping to the first model sends its code; only after that does save open a remote.
        click(view(R.id.ib_next));
        view(com.dalravex.assistance.sgai.R.id.btn_save).performClick();
        waitFor(() -> top() instanceof EncodeTVFragment);
        assertEquals("电视遥控", ((TextView) view(com.dalravex.assistance.sgai.R.id.titleTextV)).getText().toString());
        assertEquals("电视_创维_YK-60JB", ((TextView) view(R.id.tv_remote_model)).getText().toString());
        // The TV remote has 8 key buttons.
        assertEquals(8, ((ViewGroup) view(R.id.gl_remote_keys)).getChildCount());
        assertEquals("0E0E0AF5", click("mute").getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD));
        assertEquals("0E0E0FF0", click("vol+").getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD));
    }

    @Test
    public void tvBoxRemote() throws Exception {
        match("机顶盒", "华为");
        assertEquals("807F02FD", click(view(R.id.ib_next)).getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD));
        view(com.dalravex.assistance.sgai.R.id.btn_save).performClick();
        waitFor(() -> top() instanceof EncodeTVFragment);
        // Saving a set-top box first shows the TV remote; popping it reveals the set-top-box
        // remote beneath it on the back stack.
        activity.getSupportFragmentManager().popBackStack();
        waitFor(() -> top() instanceof EncodeTVboxFragment);
        assertEquals("机顶盒遥控", ((TextView) view(com.dalravex.assistance.sgai.R.id.titleTextV)).getText().toString());
        assertEquals("807F0CF3", click("ok").getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD));
    }

    @Test
    public void airConditionerRemote() throws Exception {
        match("空调", "格力");
        ControlXML on = click(view(R.id.ib_next));
        assertEquals("9A0050", on.getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD));
        // The air-conditioner code carries an empty device id.
        assertEquals("", on.getValue(HA_ATTRID_E.HA_ATTRID_DEV_ID));
        view(com.dalravex.assistance.sgai.R.id.btn_save).performClick();
        waitFor(() -> top() instanceof EncodeAirFragment);
        assertEquals("空调遥控", ((TextView) view(com.dalravex.assistance.sgai.R.id.titleTextV)).getText().toString());
        assertEquals("9A0040", click("off").getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD));
    }

    @Test
    public void brandWithAnEmptyModelListStepsNowhere() throws Exception {
        AdapterView<?> list = brands("电视");
        ((TextView) view(R.id.et_clear)).setText("夏普");
        clickItem(list, "夏普");
        // brands already showed a dialog, so getLatestDialog is not null here; the wait ends when
        // the latest dialog has closed.
        waitFor(() -> top() instanceof EncodeMatchFragment && !ShadowDialog.getLatestDialog().isShowing());
        view(R.id.ib_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no models, next shows no device and sends no code.
        assertEquals("", ((TextView) view(R.id.tv_device)).getText().toString());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void codesOfAModelSteppedPastDoNotReplaceTheShownModels() throws Exception {
        match("空调", "格力");
        // The returned code is not checked; the call only waits until it has been sent.
        click(view(R.id.ib_next));  // YB0F2, its codes now kept by the cloud
        view(R.id.ib_next).performClick();  // YAP0F: code library, then the cloud
        shadowOf(Looper.getMainLooper()).idle();
        view(R.id.ib_previous).performClick();  // YB0F2 again before YAP0F's codes come
        // Waits until the cloud holds YAP0F's codes; the sleep and idle then let that late answer
        // reach the screen before saving.
        waitFor(() -> LoginHttp.getInstance().getEncoding("空调_格力_YAP0F", AppContext.getZytInfo().getUserToken()) != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        sent.clear();
        view(com.dalravex.assistance.sgai.R.id.btn_save).performClick();
        waitFor(() -> top() instanceof EncodeAirFragment);
        // The saved remote must carry YB0F2's on code, the model shown when saving, not YAP0F's.
        assertEquals("9A0050", click("on").getValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD));
    }

    @Test
    public void brandWithoutModelAndModelWithoutCodesGoBack() throws Exception {
        match("电视", "长虹");
        // 长虹 has no model, so the match screen returns to the brand list with a toast.
        waitFor(() -> top() instanceof EncodeSettingFragment);
        assertEquals("未找到支持的型号", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.sort_brand).getVisibility());

        ((TextView) view(R.id.et_clear)).setText("海信");
        clickItem((AdapterView<?>) view(R.id.lv_content), "海信");
        waitFor(() -> top() instanceof EncodeMatchFragment && view(R.id.btn_match).getVisibility() == View.VISIBLE);
        view(R.id.ib_previous).performClick();  // 第 3 个型号没有编码
        waitFor(() -> top() instanceof EncodeSettingFragment);
        assertEquals("获取遥控器编码失败", ShadowToast.getTextOfLatestToast());
        // Neither failure sends any code to the gateway.
        assertTrue(sent.isEmpty());
    }
}
