/*
 * Drives the sign-in flow under Robolectric: the splash screen, the login form and the
 * MainActivity it leads to. login() builds a fresh LoginActivity, fills the user and password
 * fields and clicks the button. next() then alternates main-looper idling with real sleeps, so
 * answers from the StandIns cloud and gateway services can post back, and returns the first
 * activity that was started. After a good sign-in the test checks what landed in WorkConfig and
 * the DBManager, then starts the splash again to see where it routes.
 */
package com.dalravex.assistance.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.baseactivity.MainActivity;
import com.dalravex.assistance.commom.baseactivity.SplashActivity;
import com.dalravex.assistance.commom.util.AppStatusManager;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance_core.manager.WorkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The activity started within 8 s, or null. */
    public static Intent next(Activity activity) throws InterruptedException {
        // 80 rounds of about 100 ms simulated plus 100 ms real time give the 8 s limit. The first
        // started intent ends the wait early.
        for (int i = 0; i < 80; i++) {
            // Advancing the looper's clock runs delayed main-thread posts. The real sleep below
            // gives worker threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static Activity login(String user, String password) {
        // The status is set before setupActivity, because that call runs create, start and resume
        // at once.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL); // 已经过启动页
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) activity.findViewById(R.id.et_login_user)).setText(user);
        ((TextView) activity.findViewById(R.id.et_login_password)).setText(password);
        // The click only starts the sign-in. Callers wait afterwards, with next() or by polling
        // the button.
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void splashOpensLoginWhenNothingIsStored() throws Exception {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        // This test starts no StandIns service and signs nothing in beforehand, and expects the
        // splash to lead to LoginActivity.
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void standInAccountOpensMainWithItsHomeAndSplashSignsInAgain() throws Exception {
        // A successful login here needs both the cloud and the gateway services. The refusal test
        // below starts only the cloud.
        StandIns.startCloud();
        StandIns.startGateway();
        Activity activity = login("13800138000", "123456");
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        String gw = AppContext.getZytInfo().getGwID();
        assertEquals(gw, WorkConfig.getValuesString(activity, WorkConfig.GW_ID));
        DBManager db = AppContext.getDBManager();
        // These counts follow the StandIns home data: 16 devices in all, 2 with this haid, 7
        // scenes, 6 spaces and 2 gateways for the user.
        assertEquals(16, db.getList(DevicesEntity.class).size());
        assertEquals(2, db.getDeviceByHaid("01090456", gw).size());
        assertEquals(7, db.getSenceList(gw).size());
        assertEquals(6, db.getSpacesList(gw, true).size());
        assertEquals("5.9.2", AppContext.getZytInfo().getGwVersion());
        assertEquals(2, db.queryUserGateways("13800138000").size());

        // With the account now stored, a fresh splash goes straight to MainActivity instead of the
        // login form.
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
        StandIns.startCloud();
        Activity activity = login("", "123456");
        // A single idle is enough here, because the empty-field toasts are read without waiting
        // for any network answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        activity = login("13800138000", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = login("13800138000", "654321");
        View button = activity.findViewById(R.id.btn_login);
        // A wrong password needs the cloud's answer. The loop treats the button becoming enabled
        // again as the end of the request, and gives up after 80 rounds.
        for (int i = 0; i < 80 && !button.isEnabled(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The refused login leaves the stored user name empty.
        assertEquals("", WorkConfig.getValuesString(activity, WorkConfig.USER_NAME));
    }
}
