/*
 * Checks MainActivity's exit rules under Robolectric. A first back press only shows the 再按一次退出
 * toast, and a second one finishes the activity and clears GlobalVariable.isEnter. A
 * dalravex.logout broadcast finishes a freshly created instance.
 */
package com.dalravex.assistance.commom.baseactivity;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.commom.util.AppStatusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void backTwiceExitsAndLogoutBroadcastCloses() {
        // As in the other tests, the app is marked as past its start screen before MainActivity is
        // created.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(GlobalVariable.isEnter);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The toast is posted to the main looper, so the looper is idled before the latest toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // No test-clock time passes between the two presses, so the second one counts as the
        // repeat.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertFalse(GlobalVariable.isEnter);

        main = Robolectric.setupActivity(MainActivity.class);
        main.sendBroadcast(new Intent("dalravex.logout"));
        // The logout receiver runs on the main looper, which must be idled before isFinishing
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
