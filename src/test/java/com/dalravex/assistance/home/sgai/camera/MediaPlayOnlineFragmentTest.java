/*
 * Robolectric tests of the camera screen, opened either as a tab of MainActivity or as
 * CameraActivity on its own. Each test signs in and may first rewrite camera rows in the device
 * database through changeCamera, then opens the screen and polls the first child of play_view for
 * the text the player reports. That text comes from a worker thread and is posted through the main
 * looper. The tests cover playing the first camera, switching cameras from the settings popup,
 * replaying after the fragment's view is rebuilt, hiding the menu when only one camera is left,
 * keeping the background when none is left, and reporting a refused camera.
 */
package com.dalravex.assistance.home.sgai.camera;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.baseactivity.MainActivity;
import com.dalravex.assistance.commom.util.AppStatusManager;
import com.dalravex.assistance.control.devices.camera_device.CameraActivity;
import com.dalravex.assistance_core.dbbean.DevicesEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dalravex.assistance.home.zyt.HomePageFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayOnlineFragmentTest {

    @Before
    public void signIn() throws Exception {
        StandIns.signIn();
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
    }

    /** Waits for the player's answer (it comes from a worker thread through the main looper). */
    private static String playing(FragmentActivity activity, String prefix) throws InterruptedException {
        // Before this idle the tab's view may not exist yet, and findViewById would return null.
        shadowOf(Looper.getMainLooper()).idle(); // a tab chosen in the menu shows after its transaction
        ViewGroup playView = (ViewGroup) activity.findViewById(R.id.play_view);
        // At most 200 rounds of 50 ms sleep, about 10 s of real time, before the AssertionError.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The player is the first child of play_view, and its own first child is a TextView
            // with the status text; waiting for prefix keeps an older text from ending the wait.
            if (playView.getChildCount() > 0) {
                TextView picture = (TextView) ((ViewGroup) playView.getChildAt(0)).getChildAt(0);
                if (picture.getText().toString().startsWith(prefix)) return picture.getText().toString();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + prefix);
    }

    private static String title(FragmentActivity activity) {
        return ((TextView) activity.findViewById(R.id.titleTextV)).getText().toString();
    }

    private static void changeCamera(String name, String column, String value) {
        ContentValues where = new ContentValues();
        where.put("name", name);
        ContentValues update = new ContentValues();
        update.put(column, value);
        // Sets the column on every DevicesEntity row whose name matches; the tests call this
        // before opening the screen so it loads the altered rows.
        AppContext.getDBManager().update(DevicesEntity.class, where, update);
    }

    @Test
    public void tabPlaysFirstCameraAndMenuSwitchesToSecond() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tab(main, "监控");
        assertTrue(playing(main, "直播 ").contains("5K01234PAZ00001"));
        assertEquals("客厅摄像头", title(main));
        assertEquals(View.GONE, main.findViewById(R.id.bg_image_layout).getVisibility());

        // The settings icon opens a popup whose rows are camera names in list order, so row 1 is
        // the second camera.
        main.findViewById(R.id.icon_settiing).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        assertEquals("门口摄像头", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        assertTrue(playing(main, "直播 ").contains("5K01234PAZ00002"));
        assertEquals("门口摄像头", title(main));
    }

    @Test
    public void aNewViewPlaysTheChosenCameraAgain() throws Exception {
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        playing(activity, "直播 ");
        // The second camera is chosen before the view is rebuilt, so the rebuilt view must keep
        // that choice and not go back to the first camera.
        activity.findViewById(R.id.icon_settiing).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(1).performClick();
        playing(activity, "直播 ");
        // the view is destroyed and made again while the fragment stays, as on a back stack
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment camera = manager.findFragmentById(android.R.id.content);
        // commitNow runs the detach and the attach at once, and the fragment keeps its state while
        // its view is destroyed and made again.
        manager.beginTransaction().detach(camera).commitNow();
        manager.beginTransaction().attach(camera).commitNow();
        assertTrue(playing(activity, "直播 ").contains("5K01234PAZ00002"));
        assertEquals("门口摄像头", title(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.bg_image_layout).getVisibility());
    }

    @Test
    public void oneCameraHidesTheMenuIcon() throws Exception {
        // With the hall camera's haid changed, one camera is left for the screen to play.
        changeCamera("camera_hall", "haid", "01090000");
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        assertTrue(playing(activity, "直播 ").contains("5K01234PAZ00001"));
        assertEquals(View.GONE, activity.findViewById(R.id.icon_settiing).getVisibility());
    }

    @Test
    public void noCameraKeepsTheBackground() {
        changeCamera("camera_hall", "haid", "01090000");
        changeCamera("camera_living", "haid", "01090000");
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        // Nothing is played, so one idle is enough before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bg_image_layout).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.play_view)).getChildCount());
        assertEquals("", title(activity));
    }

    @Test
    public void refusedCameraReportsTheFailure() throws Exception {
        // The rewritten inside_id is the ID the failure text must name.
        changeCamera("camera_hall", "inside_id", "5K0UNKNOWN");
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        playing(activity, "直播 ");
        View toolbar = activity.findViewById(R.id.toolbar);
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.play_view)).getChildAt(0);
        player.getChildAt(0).performClick(); // hides the controls and the toolbar
        assertEquals(View.GONE, toolbar.getVisibility());
        activity.findViewById(R.id.icon_settiing).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(1).performClick();
        // Choosing the second camera, the one whose inside_id was changed, ends in a failure text
        // naming that ID, and the toolbar that the click hid is shown again.
        assertTrue(playing(activity, "加载失败 ").contains("5K0UNKNOWN"));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }
}
