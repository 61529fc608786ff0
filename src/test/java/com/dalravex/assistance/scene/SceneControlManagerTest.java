package com.dalravex.assistance.scene;

import android.app.Activity;
import android.os.Looper;

import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance_core.manager.MessageManager;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scene activation of the signed-in demo home through MessageManager and the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneControlManagerTest {
    private SceneControlManager manager;

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
        manager = new SceneControlManager(Robolectric.buildActivity(Activity.class).setup().get());
        // The manager only hears the gateway's replies once registered, so this must come before
        // any sendMsg.
        manager.registerListener();
    }

    @After
    public void tearDown() throws Exception {
        manager.removeListener();
        AppContext.getZytCore().getmMessageManager().stopRemote();
        // Resets the silent flag that silentGatewayTimesOut sets, so later tests get a gateway
        // that answers again.
        StandIns.gatewaySilent(false);
    }

    /** Runs the work posted to the main thread until a toast shows or the time is up. */
    private String toastWithin(long millis) throws InterruptedException {
        // The deadline is measured from the call, so the wait is at most about millis plus one 50
        // ms step.
        long end = System.currentTimeMillis() + millis;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // A toast is posted to the main looper from another thread, so it only shows after the
            // looper is idled here. If no toast comes in time the method returns null and the
            // caller's assertEquals fails.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void activatingASceneSendsItsCommandsAndShowsSuccess() throws Exception {
        // scene "1" (回家) drives the light d01 (off before the scene) and the curtain d04 (stop)
        manager.sendMsg(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE, HA_ATTRID_E.HA_ATTRID_UUID, "1");
        assertEquals("控制情景成功!", toastWithin(GlobalVariable.ReadTaskWaitTime));

        final BlockingQueue<String> states = new LinkedBlockingQueue<>();
        // Records the on/off status attribute of each DEV_READ reply. The blocking queue lets the
        // test thread wait for a reply that is delivered on another thread.
        IMessageSendListener read = message -> states.add(message.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS));
        MessageManager.register(String.valueOf(HA_CMDID_E.HA_CMDID_DEV_READ), read);
        ProtocolMessage request = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        request.getAttrEditable().setCmdId(HA_CMDID_E.HA_CMDID_DEV_READ);
        request.getAttrEditable().setEqName("curtain_living");
        AppContext.getZytCore().getmMessageManager().sendMessage(request);
        // Waits up to 10 s. A null from a timeout fails the assertion the same way as a wrong
        // state does.
        assertEquals("stop", states.poll(10, TimeUnit.SECONDS));
        // The registry is static, so the listener is removed here or it would still receive
        // replies in later tests.
        MessageManager.remove(String.valueOf(HA_CMDID_E.HA_CMDID_DEV_READ), read);
    }

    @Test
    public void aReplyBeforeTheWorkerWaitsEndsTheCommand() throws Exception {
        // the worker is held at its log line until the gateway's reply has been handed out
        final CountDownLatch replied = new CountDownLatch(1);
        // Counts down on the first SCENE_ACTIVE reply that MessageManager hands out.
        IMessageSendListener after = message -> replied.countDown();
        MessageManager.register(String.valueOf(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE), after);
        PrintStream log = ShadowLog.stream;
        // Replaces Robolectric's log output with a stream that discards text. A line containing
        // "sceneCMD" blocks the logging thread for up to 5 s, until the reply has been dispatched.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                try {
                    if (line.contains("sceneCMD")) replied.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        };
        try {
            manager.sendMsg(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE, HA_ATTRID_E.HA_ATTRID_UUID, "1");
            assertEquals("控制情景成功!", toastWithin(GlobalVariable.ReadTaskWaitTime));
            // Polls isTask for at most 50 × 20 ms = 1 s, so the worker has time to notice the
            // reply it already missed.
            for (int i = 0; i < 50 && manager.isTask(); i++) Thread.sleep(20);
            assertFalse(manager.isTask());  // a new command is taken at once
        } finally {
            // Restored in finally so a failed assertion does not leave later tests logging into
            // the blocking stream.
            ShadowLog.stream = log;
            MessageManager.remove(String.valueOf(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE), after);
        }
    }

    @Test
    public void silentGatewayTimesOut() throws Exception {
        StandIns.gatewaySilent(true);
        // The start time is taken before sending, so the elapsed time below covers the whole wait
        // for the reply.
        long start = System.currentTimeMillis();
        manager.sendMsg(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE, HA_ATTRID_E.HA_ATTRID_UUID, "1");
        // The toast wait gets 5000 ms beyond ReadTaskWaitTime so the timeout toast has room to
        // appear after the manager gives up.
        assertEquals("控制情景超时!", toastWithin(GlobalVariable.ReadTaskWaitTime + 5000));
        assertTrue(System.currentTimeMillis() - start >= GlobalVariable.ReadTaskWaitTime);
    }
}
