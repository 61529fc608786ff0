/*
 * Sends zone arm, disarm or read requests to the gateway one at a time and waits for the reply.
 * registerLister subscribes this object for the IAS set and read command IDs; sendMsg marks a
 * request pending and starts a worker thread that sends while holding lockObject, then waits up to
 * ReadTaskWaitTime. OnReportReceived clears the pending flag, wakes the worker and publishes the
 * status as a local broadcast. If the worker wakes by timeout with the request still pending, it
 * shows a timeout toast; removeLister wakes any waiting worker and unsubscribes.
 */
package com.dalravex.assistance.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.MessageManager;
import com.dalravex.assistance_core.utils.LogUtil;

/**
 * 防区布防/撤防/读取，一次只发一条，网关应答后以 "dalravex.security.read.control.notify" 本地广播状态文字("ext")。
 * mContext 须是 Activity(提示在 UI 线程显示)。
 */
public class SecurityControlManager implements IMessageSendListener {
    /**
     * notifyView casts this to Activity, so any other Context makes every toast throw
     * ClassCastException.
     */
    private Context mContext;
    /**
     * True from sendMsg until a reply or the timeout; set and read on the caller, worker and
     * listener threads, hence volatile.
     */
    private volatile boolean isTask = false;
    private final Object lockObject = new Object();
    /**
     * Used as the status when a set reply carries no status attribute.
     */
    private String sendValue;

    public SecurityControlManager(Context context) {
        this.mContext = context;
    }

    /**
     * Must be called before sendMsg; without it no reply reaches OnReportReceived and every
     * request ends in a timeout toast.
     */
    public void registerLister() {
        MessageManager.register(String.valueOf(HA_CMDID_E.HA_CMDID_IAS_SET), this);
        MessageManager.register(String.valueOf(HA_CMDID_E.HA_CMDID_IAS_READ), this);
    }

    public void removeLister() {
        synchronized (lockObject) {
            // Wakes a waiting worker early, so after removal it does not sit out the full timeout;
            // the elapsed-time check then shows no toast.
            lockObject.notify();
        }
        MessageManager.remove(String.valueOf(HA_CMDID_E.HA_CMDID_IAS_SET), this);
        MessageManager.remove(String.valueOf(HA_CMDID_E.HA_CMDID_IAS_READ), this);
    }

    /**
     * HA_ATTRID_INVALID 不带值(读取)；HA_ATTRID_IAS_STATUS 带 IAS_NORMAL(布防) 或 IAS_CANCEL(撤防)。
     */
    public void sendMsg(final HA_CMDID_E cmd_id, final HA_ATTRID_E attr, final String value) {
        // A call made while a request is pending only shows a toast; it is not queued.
        if (isTask) {
            notifyView("正在发送消息!");
            return;
        }
        isTask = true;
        sendValue = value;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProtocolMessage protocolMessage = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
                ControlXML attrEditable = protocolMessage.getAttrEditable();
                attrEditable.setCmdId(cmd_id);
                // Read requests pass HA_ATTRID_INVALID and carry only the command ID, no value.
                if (attr != HA_ATTRID_E.HA_ATTRID_INVALID) {
                    attrEditable.setValue(attr, value);
                }
                LogUtil.e("securityCMD", protocolMessage.toXml());
                // 先持锁再发送，应答不会在 wait 之前丢失
                synchronized (lockObject) {
                    // wait returns the same way on notify or timeout, so the start time is kept to
                    // tell the two apart.
                    long start = System.currentTimeMillis();
                    AssistanceManager.getmAssistanceManager().getmZytCore().getmMessageManager().sendMessage(protocolMessage);
                    try {
                        lockObject.wait(GlobalVariable.ReadTaskWaitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // If the wait is 5 s and the reply comes at 1.2 s, isTask is already false and
                    // elapsed is under 5 s, so no toast; the toast needs both no reply and the
                    // full wait used up.
                    if (isTask && System.currentTimeMillis() - start >= GlobalVariable.ReadTaskWaitTime) {
                        notifyView(cmd_id == HA_CMDID_E.HA_CMDID_IAS_READ ? "读取防区超时!" : "控制防区超时!");
                    }
                    // Frees the slot even after a timeout, so the next sendMsg is accepted.
                    isTask = false;
                }
            }
        }).start();
    }

    @Override
    public void OnReportReceived(ProtocolMessage message) {
        // A reply arriving with nothing pending, such as one that comes after the timeout, is
        // ignored.
        if (!isTask) {
            return;
        }
        // Cleared before the notify, so the worker sees no pending request when it wakes and shows
        // no timeout toast.
        isTask = false;
        synchronized (lockObject) {
            lockObject.notify();
        }
        // A non-empty error is shown as a toast and nothing is broadcast.
        if (!TextUtils.isEmpty(message.getError())) {
            notifyView(message.getError());
            return;
        }
        boolean isSet = message.getAttr().getCmdId() == HA_CMDID_E.HA_CMDID_IAS_SET;
        String status = message.getAttr().getValue(HA_ATTRID_E.HA_ATTRID_IAS_STATUS);
        // Set replies without a status fall back to the value sent; read replies without one
        // return with no broadcast.
        if (TextUtils.isEmpty(status) && isSet) {
            status = sendValue;
        }
        if (TextUtils.isEmpty(status)) {
            return;
        }
        // Only the IAS_NORMAL string counts as armed; any other status, including the cancel
        // value, is broadcast as not armed.
        boolean armed = status.equals(zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_IAS_NORMAL));
        Intent intent = new Intent("dalravex.security.read.control.notify");
        intent.putExtra("ext", armed ? "布防" : "未布防");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // Only set commands get a success toast; reads only broadcast.
        if (isSet) {
            notifyView(armed ? "布防成功!" : "撤防成功!");
        }
    }

    private void notifyView(final String msg) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
