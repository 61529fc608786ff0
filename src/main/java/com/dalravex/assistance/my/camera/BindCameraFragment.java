/*
 * Lets the user type or scan a camera serial number, asks the camera service on a background
 * thread whether that device is online, and opens the next screen based on the answer. A tap on
 * the next button stores the field text in sn and calls deviceOnline, which shows the progress
 * dialog and sends the result to mHandler on the main thread as a CHECK_DEVICE_ONLINE message. The
 * handler reads sn again to open CameraDetailedFragment in add mode for an online device, or
 * CameraAddFragment otherwise. A tap on the scan text starts ScanActivityCapture, and
 * onActivityResult only fills the field; the user still presses next.
 */
package com.dalravex.assistance.my.camera;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.commom.util.TypefaceUtil;
import com.dalravex.assistance.commom.util.UIHelper;
import com.dalravex.assistance.commom.widget.ProgressBarDialog;
import com.dalravex.assistance.login.ScanActivityCapture;
import com.dalravex.assistance_core.camerabean.DeviceOnlineBean;
import com.dalravex.assistance_core.httphelper.CameraHttp;
import com.dalravex.assistance_core.manager.CameraManager;
import com.dalravex.assistance_core.manager.ZytCore;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCameraFragment extends BaseTitleFragment {
    @BindView(R.id.devicesID)
    EditText etSn;
    @BindView(R.id.next_bt)
    Button btNext;
    @BindView(R.id.font_scan_code)
    TextView tvScanCode;


    private Unbinder unbinder;
    private ProgressBarDialog progress;

    private CameraHttp cameraHttp;
    private CameraManager cameraManager;
    private ZytCore mZytCore;
    private String sn;


    /**
     * The progress dialog is created once per fragment instance and shared by deviceOnline, which
     * shows it, and mHandler, which dismisses it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mZytCore = AppContext.getZytCore();
        cameraHttp = CameraHttp.getInstance();
        progress = new ProgressBarDialog(getActivity(),R.style.DialogStyle);
    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup content) {
        View view = inflater.inflate(R.layout.fragment_camera_bind, content);
        unbinder = ButterKnife.bind(this, view);
        tvScanCode.setTypeface(TypefaceUtil.getFontTypeface());
        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextV.setText("添加摄像头");
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls etSn, which is what mHandler tests to drop results that arrive after the
        // view is gone.
        super.onDestroyView();
        //解绑
        unbinder.unbind();
    }

    @Override
    public void back() {
        // getFragmentManager returns null once the fragment is detached, so back does nothing
        // then.
        if (getFragmentManager() != null)
            getFragmentManager().popBackStack();
    }


    @OnClick({R.id.next_bt, R.id.font_scan_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_bt:
                // The serial number is kept in a field because mHandler passes it on later. It is
                // not trimmed, so a field holding only spaces passes the empty check.
                sn = etSn.getText().toString();
                if (sn.isEmpty()) {
                    ToastUtil.showMessage(getActivity(),"SN码不能为空");
                    return;
                }
                // The online check uses the token held by the camera manager.
                deviceOnline(sn, mZytCore.getmCameraManager().getToken());
                break;
            case R.id.font_scan_code:
                scanCode();
                break;
        }
    }

    private void scanCode() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ScanActivityCapture.class);
        // The request code must match the SCAN_QR_CODE test in onActivityResult, or the scanned
        // value is ignored.
        startActivityForResult(intent, SCAN_QR_CODE);
    }

    /**
     * Message code that deviceOnline uses and mHandler switches on.
     */
    public static final int CHECK_DEVICE_ONLINE = 0x02;
    public static final int SCAN_QR_CODE = 0x01;


    private void deviceOnline(final String deviceId, final String token) {
        progress.show();
        // The network call runs off the main thread. Its result, null included, is always posted
        // to mHandler, because the views may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("Stone", "run(CameraAddFragment.java:166)-->>" + "检测摄像头是否在线");
                DeviceOnlineBean bean = cameraHttp.deviceOnline(deviceId, token);
                Message msg = mHandler.obtainMessage();
                msg.what = CHECK_DEVICE_ONLINE;
                msg.obj = bean;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * A Handler built with no looper argument uses the looper of the creating thread, here the
     * main thread, so handleMessage may update the UI.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view is gone (the screen was left): the result is dropped.
            if (etSn == null) return;
            if (msg.what == CHECK_DEVICE_ONLINE) {
                DeviceOnlineBean bean = (DeviceOnlineBean) msg.obj;
                // A null bean is treated as a network error: the dialog closes and nothing is
                // opened.
                if (bean == null) {
                    progress.dismiss();
                    ToastUtil.showMessage(getActivity(),"网络连接错误");
                    return;
                }
                // Any result code other than "0" shows the service's own message and stops.
                if (!"0".equals(bean.getResult().getCode())) {
                    progress.dismiss();
                    ToastUtil.showMessage(getActivity(),bean.getResult().getMsg());
                    return;
                }
                // Only an online value of exactly "1" counts as online. Any other value, null
                // included, leads to CameraAddFragment, which gets the serial number but no name
                // or add flag.
                if ("1".equals(bean.getResult().getData().getOnLine())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("devicesID", sn);
                    bundle.putString("name", "");
                    bundle.putBoolean("isAdd", true);
                    UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, CameraDetailedFragment.class.getName(), bundle);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("devicesID", sn);
                    UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, CameraAddFragment.class.getName(), bundle);
                }
                // The dialog is dismissed after either screen has been opened.
                progress.dismiss();
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码回调
        if (requestCode == SCAN_QR_CODE) {
            // A cancelled scan or a result with no data leaves the field as it was.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String json = data.getStringExtra("code");
                String sn = "";
                try {
                    // The scanned text must be a JSON object with an "SN" key. For example
                    // {"SN":"ABC123"} puts ABC123 in the field, and optString gives "" when the
                    // key is missing.
                    sn = new JSONObject(json).optString("SN");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(getActivity(),"二维码格式不正确");
                }
                // This runs after a parse failure too, so a bad code clears the field as well as
                // showing the toast.
                etSn.setText(sn);
            }
        }
    }


}
