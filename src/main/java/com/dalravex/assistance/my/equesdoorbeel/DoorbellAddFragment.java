/*
 * Runs the pairing screen for a doorbell device. The user enters Wi-Fi SSID and password, and a QR
 * code built from those and the gateway ID is shown. After that, replies from doorbellHttp arrive
 * in onMeaasgeResponse and are posted to mHandler, which handles them in order: on_addbdy_req
 * supplies the device and request IDs and is accepted at once, then on_addbdy_result reports the
 * outcome. On success the screen is replaced by DoorbellDetailedFragment in add mode for the new
 * device.
 */
package com.dalravex.assistance.my.equesdoorbeel;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.commom.util.UIHelper;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.mobile.MobilePhoneNetworkManager;

import org.json.JSONObject;

public class DoorbellAddFragment extends BaseTitleFragment implements DoorbellHttp.ListenerDoorbell {
    @BindView(R.id.ssid)
    EditText ssid;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.get_code)
    Button getCode;
    @BindView(R.id.code_image)
    ImageView codeImage;
    private Unbinder unbinder;
    private DoorbellHttp doorbellHttp;
    private int addBdyCode = 4004;
    /**
     * Set from the bid field of on_addbdy_req and passed on as devicesID, so it is still null if a
     * success result arrives before any request.
     */
    private String equId;//绑定的猫眼ID
    private String reqId;//请求ID
    private final static int HANDLER_WAHT_MSGRESP = 0;
    /**
     * Built with the no-argument constructor, so it dispatches on the Looper of the thread that
     * created the fragment; toasts and fragment changes happen there rather than on the thread
     * that delivers the callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_WAHT_MSGRESP:
                    JSONObject object = (JSONObject) msg.obj;
                    String method = object.optString("method");
                    // optString yields an empty string for a missing key, so a reply without
                    // method matches no branch instead of throwing.
                    if (method.equals("on_addbdy_req")) {
                        addBdyCode=4000;
                        equId = object.optString("bid");
                        Log.e("Stone", "handleMessage(DoorbellAddFragment.java:72)-->>设备ID：" + equId);
                        reqId = object.optString("reqid");
                        Log.e("Stone", "handleMessage(DoorbellAddFragment.java:74)-->>请求ID：" + reqId);
                        // Accepts the bind request using the request ID just read; the outcome
                        // comes later as a separate on_addbdy_result message.
                        doorbellHttp.equesAckAddResponse(reqId, 1);//同意
                    }else if (method.equals("on_addbdy_result")){

                        // optInt gives 0 when code is absent, which falls to the generic failure
                        // toast; 4000 opens the detail screen and 4407 tells the user the device
                        // is already bound.
                        int code=object.optInt("code");
                        if (code==4000){
                            // DoorbellDetailedFragment reads these keys in onCreate; an empty name
                            // and isAdd true make it save the device as a new one.
                            Bundle bundle = new Bundle();
                            bundle.putString("devicesID", equId);
                            bundle.putString("name", "");
                            bundle.putBoolean("isAdd", true);
                            ToastUtil.showMessage(getActivity(), "绑定成功");
                            UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine,
                                    DoorbellDetailedFragment.class.getName(), bundle);
                        }else if (code==4407){
                            ToastUtil.showMessage(getActivity(),"设备已与用户绑定");
                        }else {
                            ToastUtil.showMessage(getActivity(), "绑定设备失败");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doorbellHttp = DoorbellHttp.getInstance(getActivity());
        // This fragment receives the onDisconnect, onPingPong and onMeaasgeResponse callbacks from
        // doorbellHttp until onDestroy.
        doorbellHttp.setListenerDoorbell(this);


    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView=inflater.inflate(R.layout.fragment_doorbell_add,viewGroup);
        unbinder= ButterKnife.bind(this,rootView);
        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextV.setText("设备绑定");
        // Prefills the SSID from the phone's current network; the field stays editable.
        ssid.setText(MobilePhoneNetworkManager.getCurrentSSID(getActivity()));

    }


    @Override
    public void back() {
        // getFragmentManager returns null once the fragment is detached, and then back does
        // nothing.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // doorbellHttp outlives this screen: it goes back to the activity that listened before, and
        // messages not yet handled are dropped.
        doorbellHttp.setListenerDoorbell(getActivity() instanceof DoorbellHttp.ListenerDoorbell ? (DoorbellHttp.ListenerDoorbell) getActivity() : null);
        mHandler.removeCallbacksAndMessages(null);
    }

    @OnClick(R.id.get_code)
    public void onViewClicked(View view) {
        String ssid_s = ssid.getText().toString();
        String password_s = password.getText().toString();
        // Only zero-length input is rejected; a field holding just spaces passes.
        if (!password_s.isEmpty() && !ssid_s.isEmpty()) {
            String gwID = AssistanceManager.getmAssistanceManager().getmZytCore().getmZytInfo().getGwID();
            // On a null bitmap only a toast is shown and any earlier QR image stays in place.
            Bitmap codeBitmap = doorbellHttp.equesCreateQrcode(gwID, ssid_s, password_s);
            if (codeBitmap != null) {
                codeImage.setImageBitmap(codeBitmap);
            } else {
                ToastUtil.showMessage(getActivity(), "生成二维码失败！");
            }
        } else {
            ToastUtil.showMessage(getActivity(), "无线网络和者密码不能为空！");
        }

    }

    @Override
    public void onDisconnect(int cause) {
        Log.e("Stone", "onDisconnect(DoorbellAddFragment.java:149)-->>" + cause);
    }

    @Override
    public void onPingPong(int timeout) {
        Log.e("Stone", "onPingPong(DoorbellAddFragment.java:154)-->>" + timeout);
    }

    @Override
    public void onMeaasgeResponse(JSONObject msg) {
        // Wraps the reply for mHandler instead of touching views or fragments from the callback's
        // thread.
        Message message = new Message();
        message.obj = msg;
        message.what = HANDLER_WAHT_MSGRESP;
        mHandler.sendMessage(message);
        Log.e("Stone", "onMeaasgeResponse(DoorbellAddFragment.java:149)-->>" + msg.toString());
    }
}
