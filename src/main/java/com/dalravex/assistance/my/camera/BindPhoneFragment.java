/*
 * Links a phone number to the camera service and stores the camera token it gets back. The first
 * press of next sends only the number to checkUserRegister; if the service returns a token, the
 * number and token go into the camera manager and ScanCaptureFragment opens. Otherwise the code
 * row appears and needRegister is set, so later presses send the number and SMS code to userBind.
 * On success the number is saved, and getToken registers it as the gateway's camera user before
 * fetching the token and moving on the same way. Each call runs on its own thread and reports to
 * handler by message code, and phoneNum and needRegister are shared between clicks and handler.
 */
package com.dalravex.assistance.my.camera;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.commom.util.TypefaceUtil;
import com.dalravex.assistance.commom.util.UIHelper;
import com.dalravex.assistance.commom.widget.ProgressBarDialog;
import com.dalravex.assistance_core.camerabean.UserBindBean;
import com.dalravex.assistance_core.camerabean.UserTokenBean;
import com.dalravex.assistance_core.httpbaen.CameraUserBean;
import com.dalravex.assistance_core.httphelper.CameraHttp;
import com.dalravex.assistance_core.httphelper.LoginHttp;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.utils.LogUtil;

/**
 * @ 绑定手机(绑定摄像头)
 */
public class BindPhoneFragment extends BaseTitleFragment {

    @BindView(R.id.phone_num)
    EditText etPhoneNum;
    @BindView(R.id.input_code)
    EditText etCode;
    @BindView(R.id.get_code)
    Button btGetCode;
    @BindView(R.id.ll_get_code)
    LinearLayout llGetCode;
    @BindView(R.id.font_userName)
    TextView font_userName;

    private ProgressBarDialog progress;
    /**
     * The number is read from the field on each press and read again by the background threads
     * when they run.
     */
    private String phoneNum;
    /**
     * This becomes true once the service gives no token for the number and is never set back to
     * false, so from then on next always needs a code.
     */
    private boolean needRegister;
    private CameraHttp cameraHttp;


    private final int GET_CODE = 0x01;      //获取验证码
    private final int BIND_CAMERA = 0x02;   //绑定摄像头，绑定手机成功，绑定摄像头成功
    /**
     * The token result from getToken uses the literal code 0x03, which lies between these values.
     */
    private final int CHECK_USER_REGISTER = 0x04;   //检测用户是否注册

    private Unbinder unbinder;

    //获取验证码 60秒
    private boolean isRun = false;  //获取验证码线程是否开启
    /**
     * This is a 60-second countdown that ticks once a second and updates the code button label.
     * isRun is true from the moment a code is requested until onFinish runs.
     */
    public CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 42500 ms left gives 42, shown as "42后重试".
            int longTime = (int) millisUntilFinished / 1000;
            btGetCode.setText(longTime + "后重试");
        }

        @Override
        public void onFinish() {
            // Resetting isRun lets the next tap request a new code. onStop also calls this
            // directly.
            btGetCode.setText("获取验证码");
            isRun = false;
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraHttp = CameraHttp.getInstance();
        progress = new ProgressBarDialog(getActivity(),R.style.DialogStyle);
    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup content) {
        View view = inflater.inflate(R.layout.fragment_bind_phone, content);
        unbinder = ButterKnife.bind(this, view);
        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextV.setText("摄像头绑定");
        font_userName.setTypeface(TypefaceUtil.getFontTypeface());
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @OnClick({R.id.get_code, R.id.next_bt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_code:
                // The empty-number toast shows even while the countdown is running.
                if (TextUtils.isEmpty(etPhoneNum.getText().toString())) {
                    Toast.makeText(getActivity(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // While the countdown runs, further taps do nothing.
                    if (!isRun) {
                        isRun = true;
                        // The code goes to the number now in the field, not the one last checked.
                        phoneNum = etPhoneNum.getText().toString();
                        // The countdown starts before the request and keeps running even if
                        // sending fails, so the user always waits the full 60 s.
                        timer.start();   // 开启60秒重发线程
                        getIdentifyingCode();  //发送信息
                    }
                }

                break;
            case R.id.next_bt:

                // The number is re-read on every press, so an edited number is used for both the
                // check and the bind.
                phoneNum = etPhoneNum.getText().toString();
                // Before the first failed token check only the number is needed. After it, both
                // the number and the code are needed.
                if (!needRegister) {
                    if (TextUtils.isEmpty(phoneNum)) {
                        Toast.makeText(getActivity(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    checkUserRegister(phoneNum);
                } else {
                    if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(etCode.getText().toString())) {
                        Toast.makeText(getActivity(), "登录账号/验证码不能为空！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    userBind();
                }
                // The dialog is shown only after a request has started. The empty-input returns
                // above skip it, and the handler branches dismiss it.
                progress.show();
                break;
        }
    }

    @Override
    public void back() {
        if (getFragmentManager() != null)
            getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    private void getIdentifyingCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // phoneNum is read when the thread runs, not when the tap happened.
                UserBindBean bean = CameraHttp.getInstance().userBindSms(phoneNum);
                // No message is posted while the fragment is being removed.
                if (!isRemoving()) {
                    Message msg = handler.obtainMessage();
                    msg.what = GET_CODE;
                    msg.obj = bean;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void userBind() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The code is taken from the field when this thread runs.
                UserBindBean bean = CameraHttp.getInstance().userBind(phoneNum, etCode.getText().toString());
                if (!isRemoving()) {
                    Message msg = handler.obtainMessage();
                    msg.what = BIND_CAMERA;
                    msg.obj = bean;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void getToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 设置账号
                 */
                CameraUserBean userBean = LoginHttp.getInstance().setCameraUser(AssistanceManager.getmAssistanceManager().getmZytCore().getmZytInfo().getGwID(),
                        phoneNum, AppContext.getZytInfo().getUserToken());

                // The bean stays null if either step fails, and the 0x03 branch then only closes
                // the dialog.
                UserTokenBean bean = null;
                /**
                 * 获取token
                 */
                if (userBean != null && userBean.getResult() == 1)
                    bean = CameraHttp.getInstance().getUserToken(phoneNum);
                if (!isRemoving()) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0x03;
                    msg.obj = bean;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }


    /**
     * Results from all four background threads land here on the main thread, told apart by
     * msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view is gone (the screen was left): the result is dropped.
            if (etPhoneNum == null) return;
            UserTokenBean tokenBean;
            switch (msg.what) {
                // The code request never shows the dialog, so no branch here dismisses it. On
                // success nothing visible changes beyond the countdown.
                case GET_CODE:

                    UserBindBean bean = (UserBindBean) msg.obj;
                    Log.e("Stone", "handleMessage(CameraRegisterUserFragment.java:194)-->>" + bean);
                    if (bean == null) {
                        ToastUtil.showMessage(getActivity(),"获取验证码失败！");
                        return;
                    }

                    // For this result code the service's own message is shown as a long toast
                    // instead of the generic failure text.
                    if (bean.getResult().getCode().equals("TK1001")) {
                        ToastUtil.showMessageLong(getActivity(),bean.getResult().getMsg());
                        return;
                    }

                    if (!bean.getResult().getCode().equals("0")) {
                        ToastUtil.showMessage(getActivity(),"获取验证码失败！");
                        return;
                    }
                    break;
                case BIND_CAMERA:
                    UserBindBean bindBean = (UserBindBean) msg.obj;
                    if (bindBean != null) {
                        if (bindBean.getResult().getCode().equals("0")) {
                            // On success the trimmed number is saved and getToken starts. The
                            // dialog stays up until its 0x03 result arrives.
                            AssistanceManager.getmAssistanceManager().getmZytCore().getmCameraManager().setPhoneNumber(phoneNum.trim());
                            getToken();
                        } else
                            Toast.makeText(getActivity(), "验证失败！", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), "验证失败！", Toast.LENGTH_SHORT).show();
                    }
                    // The dialog is closed here only on failure, so on success one dialog covers
                    // both the bind step and the token step.
                    if (bindBean == null || !bindBean.getResult().getCode().equals("0")) progress.dismiss();
                    break;

                // A null token bean closes the dialog without showing any message.
                case 0x03:
                    tokenBean = (UserTokenBean) msg.obj;

                    if (tokenBean != null) {
                        Log.e("test", new Gson().toJson(tokenBean));
                        if (tokenBean.getResult().getCode().equals("0")) {
                            AssistanceManager.getmAssistanceManager().getmZytCore().getmCameraManager().setToken(tokenBean.getResult().getData().getUserToken());
                            // The countdown stops once a token is stored. Adding goes on as for a
                            // registered phone.
                            timer.cancel();
                            UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, ScanCaptureFragment.class.getName(), null);
                        } else {
                            ToastUtil.showMessage(getActivity(),tokenBean.getResult().getMsg());
                        }
                    }
                    progress.dismiss();
                    break;
                // A code other than "0" means the number needs SMS verification. For example, an
                // unknown number shows the code row, and the next press of next goes to userBind.
                case CHECK_USER_REGISTER:
                    tokenBean = (UserTokenBean) msg.obj;
                    if (tokenBean == null) {
                        ToastUtil.showMessage(getActivity(),"网络不给力");
                        progress.dismiss();
                        return;
                    }
                    if (!tokenBean.getResult().getCode().equals("0")) {
                        ToastUtil.showMessage(getActivity(),"需要输入验证码");
                        llGetCode.setVisibility(View.VISIBLE);
                        needRegister = true;
                    } else {
                        // Here the number is saved as typed, without trimming, unlike the bind
                        // path.
                        AppContext.getZytCore().getmCameraManager().setPhoneNumber(phoneNum);
                        AssistanceManager.getmAssistanceManager().getmZytCore().getmCameraManager().setToken(tokenBean.getResult().getData().getUserToken());
                        UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, ScanCaptureFragment.class.getName(), null);
                    }
                    progress.dismiss();
                    break;
            }
        }
    };

    /**
     * The number comes in as a parameter, and the result is posted even while the fragment is
     * being removed. The handler's etPhoneNum test drops late results.
     */
    private void checkUserRegister(final String phoneNUm) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserTokenBean bean = cameraHttp.getUserToken(phoneNUm);
                LogUtil.e("checkUserRegister", String.valueOf(bean));

                Message msg = handler.obtainMessage();
                msg.what = CHECK_USER_REGISTER;
                msg.obj = bean;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The countdown is cancelled whenever the fragment stops, and the button is reset so a new
        // code can be requested on return.
        timer.cancel();
        // CountDownTimer.cancel does not call onFinish, so it is called directly to restore the
        // label and clear isRun.
        timer.onFinish();
        Log.e("test", "onStop");
    }

    @Override
    public void onDestroy() {
        Log.e("test", "onDestroy");
        super.onDestroy();
    }
}
