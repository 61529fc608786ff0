/*
 * Sends scene commands (activate, deactivate, retrieve) to the gateway and shows each outcome as a
 * toast. sendMsg starts a worker thread that sends the command and then waits on lockObject.
 * OnReportReceived is registered with MessageManager for the three scene command ids; it sets
 * isReplied and wakes that worker. If no reply comes within GlobalVariable.ReadTaskWaitTime, the
 * worker shows a timeout error. While isTask is set, new commands are refused with a busy toast.
 */
package com.dalravex.assistance.scene;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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
import com.dalravex.assistance.commom.ProductFlavorData;
import com.dalravex.assistance.core.IMessageSendListener;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.dbbean.ScenesOutputEntity;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.MessageManager;
import com.dalravex.assistance_core.utils.HaidUtil;
import com.dalravex.assistance_core.utils.LogUtil;

import java.util.List;

public class SceneControlManager implements IMessageSendListener {
    private Context mContext;
    private final String TAG = this.getClass().getName();

    public SceneControlManager(Context context) {
        // The context must be an Activity, because notifyView casts it to post toasts on the UI
        // thread.
        this.mContext = context;
    }

    public void registerListener() {
            MessageManager.register(String.valueOf(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE), this);
            MessageManager.register(String.valueOf(HA_CMDID_E.HA_CMDID_SCENE_RETRIEVE), this);
            MessageManager.register(String.valueOf(HA_CMDID_E.HA_CMDID_SCENE_DEACTIVE), this);
    }

    public void removeListener() {
        // Wakes a worker still waiting for a reply; with isReplied false and less than the wait
        // time gone, it shows no timeout toast, resets isTask and exits.
        synchronized (lockObject) {
            lockObject.notify();
        }
        MessageManager.remove(String.valueOf(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE), this);
        MessageManager.remove(String.valueOf(HA_CMDID_E.HA_CMDID_SCENE_RETRIEVE), this);
        MessageManager.remove(String.valueOf(HA_CMDID_E.HA_CMDID_SCENE_DEACTIVE), this);
    }


    /**
     * True from the start of sendMsg until the worker thread ends; while it is true, sendMsg
     * refuses new commands and OnReportReceived accepts replies.
     */
    private volatile boolean isTask = false;
    /**
     * Set under lockObject when the reply arrives, so a reply that comes before the worker waits
     * is not lost.
     */
    private boolean isReplied = false;
    private Thread mThread = null;
    private Object lockObject = new Object();



    /**
     * Returns at once: device pre-commands go out on the calling thread, and the scene command and
     * its reply wait run on a new thread. In the sgai flavor, each light among the scene's outputs
     * is first switched off and each device with the second haid matched below is sent a stop;
     * either case sets a 10 ms delay. Example: a scene with one light sends the off command, then
     * the worker sends the scene command, sleeps 10 ms and waits for the reply.
     */
    public void sendMsg(final HA_CMDID_E cmd_id, final HA_ATTRID_E attr, final String scenes_uuid) {
        LogUtil.e("sendMsg   isTask=",String.valueOf(isTask));
        if (!isTask) {
            isTask = true;
            // Cleared for each command; otherwise the previous command's flag would make this
            // command skip its wait.
            isReplied = false;
            int time = 0;
            if (ProductFlavorData.authorities.equals(GlobalVariable.authoritiesSgai)) {
                String gwID = AppContext.getZytInfo().getGwID();
                DBManager mDBManager = AppContext.getDBManager();
                List<ScenesOutputEntity> scenesOutList = mDBManager.getScenesOutList(gwID, scenes_uuid);
                for (ScenesOutputEntity scenesOut :
                        scenesOutList) {
                    // Output rows with no matching device entity give null and are skipped.
                    DevicesEntity singleDevicesEntityById = (DevicesEntity) mDBManager.getSingleDevicesEntityById(gwID, scenesOut.getDevices_uuid());
                    if (singleDevicesEntityById!=null){
                        if (singleDevicesEntityById.getHaid().equalsIgnoreCase(HaidUtil.LIGHT)) {
                            ProtocolMessage protocolMessage = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
                            ControlXML attrEditable = protocolMessage.getAttrEditable();
                            attrEditable.setEqName(singleDevicesEntityById.getName());
                            attrEditable.setCmdId(HA_CMDID_E.HA_CMDID_DEV_LEVEL);
                            attrEditable.setCmdId(HA_CMDID_E.HA_CMDID_DEV_ON_OFF);
                            attrEditable.setValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS, zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_OFF));
                            action(protocolMessage);
                            time = 10;
                        } else if(singleDevicesEntityById.getHaid().equalsIgnoreCase("01040502")){
                            ProtocolMessage protocolMessage = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
                            ControlXML attrEditable = protocolMessage.getAttrEditable();
                            attrEditable.setEqName(singleDevicesEntityById.getName());
                            attrEditable.setCmdId(HA_CMDID_E.HA_CMDID_DEV_ON_OFF);
                            attrEditable.setValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS,zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_STOP));
                            action(protocolMessage);
                            time = 10;
                        }
                    }
                }
            }
            // DelayerRunnable only carries delayTime into this anonymous subclass; its own run
            // does nothing.
            mThread = new Thread(new DelayerRunnable(time) {
                @Override
                public void run() {
                    ProtocolMessage protocolMessage = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
                    ControlXML attrEditable = protocolMessage.getAttrEditable();
                    attrEditable.setCmdId(cmd_id);
                    if (attr != HA_ATTRID_E.HA_ATTRID_INVALID) {
                        attrEditable.setValue(attr, scenes_uuid);
                    }
                    // The command is sent before the lock is taken, so a reply can come first;
                    // OnReportReceived then sets isReplied and the wait below is skipped.
                    AssistanceManager.getmAssistanceManager().getmZytCore().getmMessageManager().sendMessage(protocolMessage);
                    LogUtil.e("sceneCMD",""+protocolMessage.toXml());
                    synchronized (lockObject) {
                        long readCurrentTime = System.currentTimeMillis();
                        ProtocolMessage timeoutMessage = null;
                        try {
                            if (delayTime > 0) {
                                // The sleep runs while holding lockObject, so a reply arriving
                                // meanwhile blocks in OnReportReceived until wait releases the
                                // lock.
                                Thread.sleep(delayTime);
                            }
                            if (!isReplied) lockObject.wait(GlobalVariable.ReadTaskWaitTime);
                            // Elapsed time is measured from before the sleep. A reply that came
                            // before the wait ended is no timeout, even in its last 10 ms.
                            if (!isReplied && (System.currentTimeMillis() - readCurrentTime) >= GlobalVariable.ReadTaskWaitTime) {
                                timeoutMessage = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
                                if (cmd_id == HA_CMDID_E.HA_CMDID_SCENE_RETRIEVE) {
                                    timeoutMessage.setError("读取情景超时!");
                                } else {
                                    timeoutMessage.setError("控制情景超时!");
                                }
                            }
                        } catch (InterruptedException e) {
                            // On interrupt no timeout toast is shown, but isTask is still reset
                            // below.
                            e.printStackTrace();
                        }
                        if (timeoutMessage != null) {
                            notifyView(timeoutMessage);
                        }
                        // Only this worker clears isTask; until it does, later sendMsg calls get
                        // the busy toast.
                        isTask = false;
                    }
                }
            });
            mThread.start();
        } else {
            // Busy case: nothing is sent and the caller only gets an error toast.
            final ProtocolMessage protocolMessage = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
            protocolMessage.setError("正在发送消息!");
            notifyView(protocolMessage);
        }
    }

    @Override
    public void OnReportReceived(ProtocolMessage message) {
        LogUtil.e("OnReportReceived","OnReportReceived");
        // Replies that arrive while no command is pending are ignored, and that includes replies
        // arriving after the worker has timed out.
        if (isTask) {
            synchronized (lockObject) {
                isReplied = true;
                lockObject.notify();
            }
            // The reply itself becomes the toast: its error text if set, or else a success text
            // chosen by its command id.
            notifyView(message);
        }
    }


    private void notifyView(final ProtocolMessage report) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg;
                // A message without error text counts as success; the timeout and busy messages
                // built in sendMsg always carry error text, so they take the else branch.
                if (TextUtils.isEmpty(report.getError())) {
                    HA_CMDID_E cmdId = report.getAttr().getCmdId();
                    if (cmdId == HA_CMDID_E.HA_CMDID_SCENE_RETRIEVE) {
                        msg = "读取情景成功!";
                    } else {
                        msg = "控制情景成功!";
                    }
                } else {
                    msg = report.getError();
                }
                Toast.makeText(AppContext.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean isTask() {
        return isTask;
    }

    /**
     * Runnable线程模型，用来对情景中含有的一些列发送给网关之前做一些延时。
     */
    class DelayerRunnable implements Runnable{
        /**
         * Stays 0 when the constructor gets zero or a negative value, and the worker then skips
         * the sleep.
         */
        int delayTime;

        public DelayerRunnable(int delayTime) {
            if (delayTime > 0) {
                this.delayTime = delayTime;
            }
        }

        @Override
        public void run() {

        }
    }

    private void action(ProtocolMessage message) {
        // Sends one device message at once without waiting for a reply; the log line includes this
        // manager's toString.
        Log.e(TAG, "action(AbstractEqtFragment.java:136)-->>开始控制：" + toString());
        Log.e(TAG, "发送消息：" + message.toXml());
        AssistanceManager.getmAssistanceManager().getmZytCore().getmMessageManager().sendMessage(message);
    }



}
