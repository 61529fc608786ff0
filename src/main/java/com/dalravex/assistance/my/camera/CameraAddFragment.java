/*
 * Adds a camera to the network from a form holding a device ID, a Wi‑Fi name and a Wi‑Fi password.
 * Network calls run on plain background threads and post their beans to one main-thread handler,
 * which chains the steps: an online check, then a bind check, then Wi‑Fi pairing through the
 * config SDK, then polling until the device reports online, and finally the camera detail page.
 * The token button stores a token in the shared camera manager, and the online and bind checks
 * read it from there. Pairing is bounded by a 60 s timeout runnable and by a retry budget that
 * both polling branches share.
 */
package com.dalravex.assistance.my.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.lechange.opensdk.api.bean.DeviceOnline;
import com.lechange.opensdk.configwifi.LCOpenSDK_ConfigWifi;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.commom.util.TypefaceUtil;
import com.dalravex.assistance.commom.util.UIHelper;
import com.dalravex.assistance.commom.widget.ProgressBarDialog;
import com.dalravex.assistance.control.devices.camera_device.CameraUtil;
import com.dalravex.assistance.login.ScanActivityCapture;
import com.dalravex.assistance_core.camerabean.CheckDeviceBindOrNotBean;
import com.dalravex.assistance_core.camerabean.DeviceOnlineBean;
import com.dalravex.assistance_core.camerabean.UserTokenBean;
import com.dalravex.assistance_core.httphelper.CameraHttp;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.CameraManager;
import com.dalravex.assistance_core.mobile.MobilePhoneNetworkManager;
import com.dalravex.assistance_core.utils.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraAddFragment extends BaseTitleFragment {

    /**
     * Delay before progressRun gives up on pairing: 60 * 1000 ms = 60 s. stopConfig removes it, so
     * it fires only if nothing has stopped pairing first.
     */
    private static final int PROGRESS_TIMEOUT_TIME = 60 * 1000;
    @BindView(R.id.devicesID)
    EditText devicesID;
    @BindView(R.id.ssid)
    EditText ssid;
    @BindView(R.id.wifi_password)
    EditText wifiPassword;
    @BindViews({R.id.font_userName, R.id.font_password, R.id.font_wifi_password,R.id.font_scan_code})
    List<TextView> list_tv;
    /**
     * Request code for the scanner activity, matched again in onActivityResult.
     */
    public static final int SCAN_QR_CODE = 1;
    /**
     * What-codes for the shared handler: 0 to 2 carry background-thread results and 0x10 to 0x12
     * drive polling. They must stay distinct from 1000, because the pairing SDK posts to the same
     * handler and that case is read as its success message.
     */
    private final int CHECK_DEVICE_ONLINE = 0;
    private final int GAT_TOKEN = 1;
    private final int CHECK_DEVICE_BIND = 2;
    private final int startPolling = 0x10;
    private final int successOnline = 0x11;
    private final int asynWaitOnlineTimeOut = 0x12;
    /**
     * Stays true until checkOnline first sees the device online. After that, the 1000 case and
     * checkOnline's callback both return at once, so a late pairing or polling result cannot rerun
     * the success path.
     */
    private boolean isOffline = true;
    /**
     * Chooses how checkOnline reacts. In query, the start value, an online or failed result also
     * stops SDK pairing. After the SDK's success message it is wifipair, and pairing is already
     * stopped. In wired, an offline reply is reported without a retry.
     */
    private ConfigStatus mConfigStatus = ConfigStatus.query;//配对方式
    /**
     * Polling retry budget: 25 retries, each 2 s after the last, so about 50 s of waiting. It is
     * reset to 25 when it runs out and set to 0 in onDestroy.
     */
    private int time = 25;
    private Gson gson = new Gson();
    /**
     * Taken from the form on every click; the bind check, pairing and detail page read these
     * copies rather than the fields.
     */
    private String deviceId ="";
    private String wifi_password ="";
    private ProgressBarDialog progress;
    private Unbinder unbinder;
    private CameraManager cameraManager;
    private CameraHttp cameraHttp;
    /**
     * Device ID passed in the arguments under "devicesID"; onViewCreated puts it in the form.
     */
    private String sn;
    private Bundle bundle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up in onCreate, before the view exists. Worker threads and handlers use these
        // objects, and the dialog is shown by onClick and dismissed by whichever handler step ends
        // the flow.
        cameraManager = AssistanceManager.getmAssistanceManager().getmZytCore().getmCameraManager();
        progress = new ProgressBarDialog(getActivity(), R.style.DialogStyle);
        cameraHttp=CameraHttp.getInstance();
        bundle = getArguments();
        if (bundle != null) {
            // With arguments but no such key, the field starts empty; without arguments sn stays
            // null.
            sn = bundle.getString("devicesID", "");
        }

    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_camera_add, container);
        // The unbinder is released in onDestroyView. Its unbind nulls the bound fields, and the
        // handler's devicesID check relies on that.
        unbinder = ButterKnife.bind(this, rootView);
        showBackBtn(true);
        //设置字体样式
        ButterKnife.apply(list_tv, setter_typeface, TypefaceUtil.getFontTypeface());

    }

    /**
     * Applies one typeface to each TextView in list_tv; static because it holds no fragment state.
     */
    private static ButterKnife.Setter<TextView, Typeface> setter_typeface = new ButterKnife.Setter<TextView, Typeface>() {
        @Override
        public void set(@NonNull TextView view, Typeface value, int index) {
            view.setTypeface(value);
        }
    };

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills in the phone's current Wi‑Fi name, so pairing sends that SSID unless the user
        // edits it.
        ssid.setText(MobilePhoneNetworkManager.getCurrentSSID(getActivity()));
        titleTextV.setText("摄像头入网");
        devicesID.setText(sn);
    }

    /**
     * Both text fields are read before the switch, so every button, scan included, refreshes
     * deviceId and wifi_password. getToken and btn1 show the progress dialog after starting their
     * thread, and only the handler hides it. btn2 skips all checks and only asks for confirmation
     * before opening the detail page.
     */
    @OnClick({R.id.btn1, R.id.btn2,R.id.getToken,R.id.font_scan_code})
    public void onClick(View view) {
        deviceId = devicesID.getText().toString();
        wifi_password = wifiPassword.getText().toString();
        switch (view.getId()) {
            case R.id.getToken:
                getUserToken();
                progress.show();
                break;
            case R.id.btn1:
                if (deviceId.isEmpty() || wifi_password.isEmpty()) {
                    ToastUtil.showMessage(getActivity(), "设备号和WiFi密码不能为空!");
                    return;
                }
                // Starts the chain of online check, bind check and pairing. The Wi‑Fi password is
                // required here because pairing sends it.
                deviceOnline(deviceId,cameraManager.getToken());
                progress.show();
                break;
            case R.id.btn2:
                if (deviceId.isEmpty()) {
                    ToastUtil.showMessage(getActivity(), "设备号不能为空!");
                    return;
                }
                addDevices(false);
                break;
            case R.id.font_scan_code:
                scanCode();
                break;
        }
    }


    @Override
    public void back() {
        // Returns to the previous screen; does nothing when no fragment manager is attached.
        if (getFragmentManager() != null) getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * 检测设备是否在线
     * @param sn
     */
    private void deviceOnline(final String sn,final String userToken){
        // Queries the online state off the main thread and hands the bean to the handler as
        // CHECK_DEVICE_ONLINE; the handler treats a null bean as a network error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("Stone", "run(CameraAddFragment.java:166)-->>检测摄像头是否在线");
                DeviceOnlineBean deviceOnlineBean = cameraHttp.deviceOnline(sn,userToken);
                Message message = handler.obtainMessage();
                message.what = CHECK_DEVICE_ONLINE;
                message.obj=deviceOnlineBean;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void getUserToken(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserTokenBean userTokenBean = cameraHttp.getUserToken(cameraManager.getPhoneNumber());
                // Skips the post while the fragment is being removed; the handler also drops
                // results once the view is unbound.
                if (isRemoving())return;
                Message message = handler.obtainMessage();
                message.what=GAT_TOKEN;
                message.obj=userTokenBean;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 查询设备绑定情况
     */
    private void checkBindOrNot(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("Stone", "run(CameraAddFragment.java:196)-->>检测设备是否被绑定");
                // deviceId is read when the thread runs, that is, the value taken by the last
                // click.
                CheckDeviceBindOrNotBean checkDeviceBindOrNotBean  =
                        CameraHttp.getInstance().checkDeviceBindOrNot(deviceId,cameraManager.getToken());
                if (isRemoving())return;
                Message message=handler.obtainMessage();
                message.what=CHECK_DEVICE_BIND;
                message.obj=checkDeviceBindOrNotBean;
                handler.sendMessage(message);
            }
        }).start();
    }


    /**
     * 设备配网
     * @param wireless
     */
    private void addDevices(final boolean wireless) {
        // wireless only picks the dialog text. Confirming opens the detail page for deviceId.
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        if (wireless){
            builder.setMessage("等待“设备入网成功”提示，点击确定进入绑定设备！");
        }else {
            builder.setMessage("给摄像头接入有线网络，等待“设备入网成功”提示，点击确定进入绑定设备！");
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the detail page before the dialog closes; enterDetailed passes isAdd true.
                enterDetailed();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();

    }

    /**
     * Starts Wi‑Fi pairing and two timers on the shared handler. progressRun aborts after 60 s
     * unless stopConfig removed it first. progressPoll starts online polling after 10 s even if
     * the SDK never reports success. The SDK is given the handler, so its messages, including
     * 1000, come back through handleMessage.
     */
    private void skipToTargetFragment() {
        LogUtil.e("skipToTargetFragment","skipToTargetFragment");
        Log.e("Stone", "skipToTargetFragment(CameraAddFragment.java:350)-->>开启无线配对");
        handler.postDelayed(progressRun, PROGRESS_TIMEOUT_TIME);
        handler.postDelayed(progressPoll, 10 * 1000);
        LCOpenSDK_ConfigWifi.configWifiStart(deviceId,
                ssid.getText().toString(),
                wifi_password,
                MobilePhoneNetworkManager.getWifiCapabilities(getActivity()), handler);
    }

    /**
     * Timeout path: shows the failure, hides the dialog and stops pairing through stopConfig,
     * which also removes this runnable.
     */
    private Runnable progressRun = new Runnable() {
        @Override
        public void run() {
            ToastUtil.showMessage(getActivity(), "超时配置失败");
            progress.dismiss();
            stopConfig();
        }
    };
    /**
     * Posted once by skipToTargetFragment. The 1000 case removes it when the SDK reports success
     * first, because that case starts polling itself.
     */
    private Runnable progressPoll = new Runnable() {
        @Override
        public void run() {
            handler.obtainMessage(startPolling).sendToTarget();
        }
    };

    /**
     * Opens the detail page with this device ID, an empty name and isAdd true. It is reached from
     * the confirmation dialog and from successOnline.
     */
    private void enterDetailed(){
        Bundle args = new Bundle();
        args.putString("devicesID", deviceId);
        args.putString("name", "");
        args.putBoolean("isAdd",true);
        UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, CameraDetailedFragment.class.getName(), args);
    }

    /**
     * Bound to the thread that builds the fragment, the main thread in normal use, so each case
     * here may touch views. Worker threads, the SDK and the polling retries all send to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view is gone (the screen was left): the result is dropped.
            if (devicesID == null) return;
            switch (msg.what) {
                case CHECK_DEVICE_ONLINE:
                    DeviceOnlineBean deviceOnlineBean = (DeviceOnlineBean) msg.obj;
                    LogUtil.e("deviceOnlineBean","=" +gson.toJson(deviceOnlineBean));
                    Log.e("Stone", "handleMessage(CameraAddFragment.java:215)-->>设备在线类deviceOnlineBean=" +gson.toJson(deviceOnlineBean));
                    if (deviceOnlineBean==null){
                        progress.dismiss();
                        ToastUtil.showMessage(getActivity(),"网络连接错误");
                    }else {
                        // Code "0" means the call succeeded. Then onLine "1" means the device is
                        // already on the network and pairing is skipped; any other value moves on
                        // to the bind check with the dialog still shown.
                        if ("0".equals(deviceOnlineBean.getResult().getCode())){
                            if ("1".equals(deviceOnlineBean.getResult().getData().getOnLine())){
                                progress.dismiss();
                                ToastUtil.showMessage(getActivity(),"设备已经入网");
                            }else {
                                checkBindOrNot();
                            }
                        }else {
                            progress.dismiss();
                            ToastUtil.showMessage(getActivity(),deviceOnlineBean.getResult().getMsg());
                        }
                    }
                    break;
                case GAT_TOKEN:
                    UserTokenBean userTokenBean = (UserTokenBean) msg.obj;
                    // A null bean shows no message; the dialog is hidden in every case.
                    if (userTokenBean != null) {
                        Log.e("test", new Gson().toJson(userTokenBean));
                        if (userTokenBean.getResult().getCode().equals("0")) {
                            // Stored in the camera manager, where the online and bind checks read
                            // it.
                            cameraManager.setToken(userTokenBean.getResult().getData().getUserToken());
                            ToastUtil.showMessage(getActivity(), "获取Token成功");
                        } else {
                            ToastUtil.showMessage(getActivity(), userTokenBean.getResult().getMsg());
                        }
                    }
                    progress.dismiss();
                    break;
                case CHECK_DEVICE_BIND:
                    CheckDeviceBindOrNotBean checkDeviceBindOrNotBean= (CheckDeviceBindOrNotBean) msg.obj;
                    Log.e("Stone", "handleMessage(CameraAddFragment.java:237)-->>收到设备绑定情况：");
                    if (checkDeviceBindOrNotBean==null){
                        progress.dismiss();
                        ToastUtil.showMessage(getActivity(),"网络连接错误");
                    }else {
                        Log.e("Stone", "handleMessage(CameraAddFragment.java:244)-->>CheckDeviceBindOrNotBean"+ gson.toJson(checkDeviceBindOrNotBean));
                        if (checkDeviceBindOrNotBean.getResult().getCode().equals("0")){
                            // A bound device, whether bound by this user or another, ends the
                            // flow; only an unbound device goes on to pairing.
                            if (checkDeviceBindOrNotBean.getResult().getData().isBind()){
                                if (checkDeviceBindOrNotBean.getResult().getData().isMine()){
                                    ToastUtil.showMessage(getActivity(),"已经被自己绑定");
                                }else {
                                    ToastUtil.showMessage(getActivity(),"已经被他人绑定");
                                }
                                progress.dismiss();
                            }else {
                                Log.e("Stone", "handleMessage(CameraAddFragment.java:251)-->>摄像头没有被绑定");
                                skipToTargetFragment();
                            }
                        }else {
                            ToastUtil.showMessage(getActivity(),checkDeviceBindOrNotBean.getResult().getMsg());
                            progress.dismiss();
                        }
                    }
                    break;
                // wifi pairing succeeded (message sent by the config SDK)
                case 1000:
                    // Ignored once polling has already seen the device online. Otherwise pairing
                    // is stopped, which also cancels the timeout, the pending 10 s poll is
                    // dropped, and polling starts at once in wifipair mode.
                    if (isOffline) {
                        Log.e("Stone", "handleMessage(CameraAddFragment.java:291)-->>无线配对...成功");
                        mConfigStatus = ConfigStatus.wifipair;
                        ToastUtil.showMessage(getActivity(),"无线配对成功");
                        stopConfig();
                        handler.removeCallbacks(progressPoll);
                        Log.e("Stone", "handleMessage(CameraAddFragment.java:295)-->>removeCallbacks");
                        checkOnline();
                    }
                    break;

                // Sent by progressPoll and by each retry scheduled in checkOnline's callback.
                case startPolling:
                    Log.e("Stone", "handleMessage(CameraAddFragment.java:299)-->>startPolling");
                    checkOnline();
                    break;
                case successOnline:
                    ToastUtil.showMessage(getActivity(),"入网成功！");
                    progress.dismiss();
                    enterDetailed();
                    break;
                case asynWaitOnlineTimeOut:
                    break;
            }
        }
    };

    /**
     * Cancels the 60 s timeout and stops SDK pairing. Called on timeout, on the SDK success
     * message, on polling outcomes in query mode and from onDestroy. progressPoll and queued
     * startPolling messages stay in place.
     */
    private void stopConfig() {
        Log.e("Stone", "stopConfig(CameraAddFragment.java:387)-->>关闭无线配对");
        handler.removeCallbacks(progressRun);
        LCOpenSDK_ConfigWifi.configWifiStop();
    }

    /**
     * Reads the ID from the form field, not from deviceId, and gives each call a new callback
     * handler that either schedules another startPolling or ends the flow. Returning here once the
     * view is unbound ends the retry loop.
     */
    private void checkOnline() {
        if (devicesID == null) {
            return;
        }
        CameraUtil.getInstance().checkOnline(devicesID.getText().toString(), new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Late replies from earlier polls are ignored after success.
                if (!isOffline) {
                    return;
                }

                CameraUtil.RetObject obj = (CameraUtil.RetObject) msg.obj;

                switch (msg.what) {
                    case -1000:
                        // When the budget runs out here, polling stops with the error shown, and
                        // the budget is restored as for an offline device.
                        if (time > 0) {
                            Log.e("Stone", "handleMessage(CameraAddFragment.java:451)-->>code:-1000"
                                    + "..... try again checkOnline");
                            // The budget is shared with the offline branch below. Starting at 25,
                            // a mix of -1000 and offline replies can reschedule 25 polls in all;
                            // the reply after that finds time 0 and ends the flow.
                            time--;
                            // Retries are spaced 2 s apart by a delayed message; the main thread
                            // runs this handler and must not sleep.
                            handler.sendMessageDelayed(handler.obtainMessage(startPolling), 2000);
                        } else {
                            time = 25;
                            progress.dismiss();
                            ToastUtil.showMessage(getActivity(), obj.mMsg);
                        }
                        break;
                    case 0:
                        //在线
                        if (((DeviceOnline.Response) obj.resp).data.onLine.equals("1")) {
                            switch (mConfigStatus) {
                                case wired:
                                    Log.d("Stone", "有线配对....");
                                    break;
                                case query:
                                    Log.d("Stoen", "轮询....");
                                    stopConfig();
                                    break;
                            }
                            // Cleared before successOnline is posted, so later callbacks and a
                            // late SDK success message return early.
                            isOffline = false;
                            handler.obtainMessage(successOnline).sendToTarget();
                        }
                        //没在线
                        else {
                            // In wired mode an offline reply is reported without a retry.
                            if (mConfigStatus == ConfigStatus.wired) {
                                ToastUtil.showMessage(getActivity(),  "设备不在线");
                            } else {
                                if (time > 0) {
                                    Log.e("Stone", "handleMessage(CameraAddFragment.java:433)-->>offline....."
                                            + " try again checkOnline");
                                    Log.e("Stone", "handleMessage(CameraAddFragment.java:444)-->>次数：" + time);
                                    time--;
                                    handler.sendMessageDelayed(handler.obtainMessage(startPolling), 2000);
                                } else {
                                    time = 25;
                                    progress.dismiss();
                                    ToastUtil.showMessage(getActivity(), "设备不在线");
                                }
                            }

                        }
                        break;
                    default:
                        // Any other code ends the flow with the callback's message. In query mode
                        // pairing is stopped too; in wifipair mode the 1000 case already stopped
                        // it.
                        switch (mConfigStatus) {
                            case wired:
                                Log.e("Stone", "handleMessage(CameraAddFragment.java:465)-->>有线配对失败....");
                                break;
                            case query:
                                Log.e("Stone", "handleMessage(CameraAddFragment.java:468)-->>轮询失败....");
                                stopConfig();
                                break;
                        }
                        progress.dismiss();
                        ToastUtil.showMessage(getActivity(), obj.mMsg);
                        break;
                }
            }
        });
    }

    /**
     * 扫码
     */
    private void scanCode() {
        // The scanner's result comes back in onActivityResult under SCAN_QR_CODE.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ScanActivityCapture.class);
        startActivityForResult(intent, SCAN_QR_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_QR_CODE:
                if (Activity.RESULT_OK == resultCode && data != null) {
                    // The scanned text is parsed as a JSON object, and optString gives its "SN"
                    // value, or an empty string if the key is absent. For example, {"SN":"X1"}
                    // fills in X1. On a parse error a toast is shown and the field is set to an
                    // empty ID.
                    String contents = data.getStringExtra("code");
                    JSONObject jsonObject;
                    String sn="";
                    try {
                        jsonObject = new JSONObject(contents);
                         sn = jsonObject.optString("SN");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showMessage(getActivity(), "二维码格式不正确");
                    }
                    devicesID.setText(sn);
                    return;
                }
                // A cancelled scan or missing data leaves the field unchanged.
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With time at 0, a reply still in flight cannot schedule another retry; stopConfig
        // cancels the timeout and stops the SDK.
        time=0;
        stopConfig();
    }

    /**
     * Modes read by checkOnline; see mConfigStatus for how each one behaves.
     */
    private enum ConfigStatus {
        query,
        wifipair,
        wired
    }

}
