package com.dalravex.assistance_core.manager;

import android.app.Application;

import com.dalravex.assistance.StandIns;
import com.dalravex.assistance.core.IMessageSendListener;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageManagerTest {
    /**
     * Keys are the enum constants' string form, the same form register and remove are called with.
     */
    private static final String ACTIVE = String.valueOf(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE);
    private static final String RETRIEVE = String.valueOf(HA_CMDID_E.HA_CMDID_SCENE_RETRIEVE);
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private MessageManager manager;

    @Before
    public void setUp() throws Exception {
        StandIns.startGateway();
        manager = new MessageManager(RuntimeEnvironment.getApplication());
        // A non-empty gateway id; noGatewayIdSendsNothing clears it to show that sending then
        // stops.
        manager.setGatewayID("gw-test");
    }

    @After
    public void tearDown() {
        manager.stopRemote();
    }

    private IMessageSendListener listener(final String name) {
        // The expected strings end in a space, so a good reply's error renders as empty text.
        return message -> received.add(name + " " + message.getAttr().getCmdId() + " "
                + message.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_UUID) + " " + message.getError());
    }

    private void sendScene(HA_CMDID_E cmdId, String uuid) {
        ProtocolMessage message = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        message.getAttrEditable().setCmdId(cmdId);
        message.getAttrEditable().setValue(HA_ATTRID_E.HA_ATTRID_UUID, uuid);
        manager.sendMessage(message);
    }

    @Test
    public void replyReachesOnlyTheListenersOfItsKey() throws Exception {
        IMessageSendListener a = listener("a"), b = listener("b"), removed = listener("removed"), other = listener("other");
        MessageManager.register(ACTIVE, a);
        MessageManager.register(ACTIVE, b);
        MessageManager.register(ACTIVE, removed);
        MessageManager.register(RETRIEVE, other);
        MessageManager.remove(ACTIVE, removed);
        sendScene(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE, "scene-2");
        HashSet<String> got = new HashSet<>();
        // The two replies may arrive in either order, so they are compared as a set. Each poll
        // waits up to 10 s.
        got.add(received.poll(10, TimeUnit.SECONDS));
        got.add(received.poll(10, TimeUnit.SECONDS));
        assertEquals(new HashSet<>(Arrays.asList("a HA_CMDID_SCENE_ACTIVE scene-2 ", "b HA_CMDID_SCENE_ACTIVE scene-2 ")), got);
        // A third reply within 1 s would mean the removed listener or the RETRIEVE listener was
        // called.
        assertNull(received.poll(1, TimeUnit.SECONDS));
        // The registry is static, so listeners are removed here or they would receive replies in
        // later tests.
        MessageManager.remove(ACTIVE, a);
        MessageManager.remove(ACTIVE, b);
        MessageManager.remove(RETRIEVE, other);
    }

    @Test
    public void noGatewayIdSendsNothing() throws Exception {
        IMessageSendListener listener = listener("a");
        MessageManager.register(ACTIVE, listener);
        manager.setGatewayID("");
        sendScene(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE, "scene-3");
        // With an empty gateway id no reply comes within 2 s, so the request was never answered.
        assertNull(received.poll(2, TimeUnit.SECONDS));
        MessageManager.remove(ACTIVE, listener);
    }
}
