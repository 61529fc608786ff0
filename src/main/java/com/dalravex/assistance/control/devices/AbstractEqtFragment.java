/*
 * Tracks outstanding requests per controller instance. Each action counts one pending reply,
 * registers the instance with MessageManager once per command id, and restarts a single shared
 * timeout. A reply for this device lowers the count and then re-arms or cancels the timeout; when
 * nothing is left pending, an instance not added to an activity drops its registrations.
 * Subclasses supply isRead, isSingle and showType and override the update and control hooks as
 * needed; notifyStatus broadcasts a state to the tiles. The count and the key set are guarded by
 * the set's monitor.
 */
package com.dalravex.assistance.control.devices;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.MessageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of every device screen, and also the controller a device tile holds without showing it.
 * action() sends through MessageManager; the replies for this device (same eqName) reach updateUI,
 * failures and timeouts (GlobalVariable.ReadTaskWaitTime) reach updateError, on the main thread.
 */
public abstract class AbstractEqtFragment extends BaseTitleFragment implements IMessageSendListener {

    protected DevicesEntity devicesEntity;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Command ids this instance is registered under; the set keeps it to one registration per id.
     */
    private final Set<String> keys = new HashSet<>();
    /**
     * Replies still expected; the one timeout covers all of them.
     */
    private int waiting;
    /**
     * Set in onDestroy; stops replies already queued from reaching the UI hooks.
     */
    private boolean destroyed;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            synchronized (keys) {
                // A timeout forgets every pending reply at once, not just one, and an unattached
                // tile controller unregisters.
                waiting = 0;
                if (!isAdded()) release();
            }
            // A made-up request carrying only an error is dispatched, so updateError shows the
            // timeout text.
            ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
            pm.setError("控制超时");
            dispatch(pm);
        }
    };

    public DevicesEntity getDevicesEntity() {
        // Filled lazily from the arguments, as when the system has re-created the fragment.
        if (devicesEntity == null && getArguments() != null) {
            devicesEntity = getArguments().getParcelable("device");
        }
        return devicesEntity;
    }

    public void setDevicesEntity(DevicesEntity devicesEntity) {
        this.devicesEntity = devicesEntity;
        // Kept in the arguments too, so a fragment the system re-creates still has its device.
        if (!isStateSaved()) {
            Bundle args = getArguments() == null ? new Bundle() : getArguments();
            args.putParcelable("device", devicesEntity);
            if (getArguments() == null) setArguments(args);
        }
    }

    public abstract boolean isRead();

    public abstract boolean isSingle();

    /**
     * 1 toggles in place, 2 opens DevicesControlsActivity, 3 opens the camera.
     */
    public abstract int showType();

    public void action(ProtocolMessage pm) {
        // The key is the command id as text: two reads share it, so the second raises waiting to 2
        // but registers nothing new.
        String key = String.valueOf(pm.getAttrEditable().getCmdId());
        synchronized (keys) {
            waiting++;
            if (keys.add(key)) MessageManager.register(key, this);
            // Every send restarts the timeout, so it fires ReadTaskWaitTime after the latest send.
            uiHandler.removeCallbacks(timeout);
            uiHandler.postDelayed(timeout, GlobalVariable.ReadTaskWaitTime);
        }
        Log.e("AbstractEqtFragment", "发送消息：" + pm.toXml());
        AssistanceManager.getmAssistanceManager().getmZytCore().getmMessageManager().sendMessage(pm);
    }

    public void read() {
        ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        ControlXML xc = pm.getAttrEditable();
        xc.setCmdId(HA_CMDID_E.HA_CMDID_DEV_READ);
        // Needs a device entity; its name is the eqName that replies are matched on.
        xc.setEqName(getDevicesEntity().getName());
        action(pm);
    }

    @Override
    public void OnReportReceived(final ProtocolMessage message) {
        // Replies for other devices are dropped before any state changes; the rest is posted to
        // the main thread.
        if (message.getAttr() == null || getDevicesEntity() == null
                || !TextUtils.equals(message.getAttr().getEqName(), devicesEntity.getName())) {
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (keys) {
                    // With 2 pending, a reply leaves 1 and re-arms the timeout; the next leaves 0,
                    // cancels it, and an unattached controller unregisters. An unexpected reply at
                    // 0 stays at 0.
                    if (waiting > 0) waiting--;
                    uiHandler.removeCallbacks(timeout);
                    if (waiting > 0) uiHandler.postDelayed(timeout, GlobalVariable.ReadTaskWaitTime);
                    // a tile's controller listens only while it waits for a reply
                    else if (!isAdded()) release();
                }
                dispatch(message);
            }
        });
    }

    /**
     * A shown screen gets replies only while its view exists; a tile controller is never added.
     */
    private void dispatch(ProtocolMessage pm) {
        // isAdded() is false for tile controllers, so they always dispatch unless destroyed.
        if (destroyed || (isAdded() && getView() == null)) return;
        // A null or empty error counts as success.
        if (TextUtils.isEmpty(pm.getError())) updateUI(pm);
        else updateError(pm);
    }

    public void updateUI(ProtocolMessage pm) {
    }

    public void updateError(ProtocolMessage pm) {
        // A null message gets the generic failure text.
        ToastUtil.showMessage(AppContext.getInstance(), pm == null ? "控制失败" : pm.getError());
    }

    public void control(String state) {
    }

    public void controlLock(String state) {
    }

    /**
     * Tells the device tiles the new state ("dalravex.devices.read.control.notify").
     */
    protected void notifyStatus(String status, String msg) {
        Bundle bundle = new Bundle();
        // Needs a device entity, since the tiles match the broadcast by this uuid.
        bundle.putString("devices_uuid", getDevicesEntity().getUuid());
        bundle.putString("status", status);
        bundle.putString("msg", msg);
        Intent intent = new Intent("dalravex.devices.read.control.notify");
        intent.putExtra("bundle", bundle);
        // Sent through the application context, so it works for a tile controller that has no
        // activity.
        AppContext.getInstance().sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Queued timeouts and reply posts are dropped before unregistering, so none runs after
        // destruction.
        uiHandler.removeCallbacksAndMessages(null);
        release();
    }

    private void release() {
        synchronized (keys) {
            for (String key : keys) MessageManager.remove(key, this);
            keys.clear();
        }
    }
}
