/*
 * Registers a phone account as a camera user in three network steps: request an SMS code, submit
 * the code to bind, then add the camera user to the gateway and fetch a user token. Each step runs
 * its blocking HTTP call on a new thread and posts the result to handler as message 1, 2 or 3. The
 * handler updates the UI, stores the phone number and token in the camera manager, and on a
 * successful bind starts the next step. isRun and timer together lock the code button for 60
 * seconds after a request, and the arguments bundle supplies a prefilled user name and decides
 * which screen to return to.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.commom.util.TypefaceUtil;
import com.dalravex.assistance_core.camerabean.UserBindBean;
import com.dalravex.assistance_core.camerabean.UserTokenBean;
import com.dalravex.assistance_core.httpbaen.CameraUserBean;
import com.dalravex.assistance_core.httphelper.CameraHttp;
import com.dalravex.assistance_core.httphelper.LoginHttp;
import com.dalravex.assistance_core.manager.AssistanceManager;

public class CameraRegisterUserFragment extends BaseTitleFragment{

    private Unbinder unbinder;

    @BindView(R.id.font_userName)
    TextView font_userName;
    @BindView(R.id.userNameEditT)
    EditText userNameEditT;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.getBtn)
    Button getBtn;

    /**
     * True while the countdown runs; further taps on the code button send nothing until onFinish
     * resets it.
     */
    private boolean isRun = false;
    private Bundle bundle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for onStart and for the return screen chosen after a token arrives; null when the
        // fragment was created without arguments.
        bundle = getArguments();
    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup rootView) {
        View view = inflater.inflate(R.layout.fragment_camera_register_user, rootView);
        unbinder = ButterKnife.bind(this,view);

        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTextV.setText("注册摄像头用户");
        font_userName.setTypeface(TypefaceUtil.getFontTypeface());
    }

    @Override
    public void onStart() {
        super.onStart();

        if (bundle == null) return;

        // The empty default means an absent key leaves the field as it is.
        String userName=bundle.getString("userName","");
        if (!userName.isEmpty()){
            userNameEditT.setText(userName);
        }
    }

    @OnClick({R.id.getBtn,R.id.okBtn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getBtn://获取短信
                if (TextUtils.isEmpty(userNameEditT.getText().toString())) {
                    Toast.makeText(getActivity(), "登录账号不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The timer starts before the request so the button shows the countdown at once,
                // even if the request later fails.
                if (!isRun) {
                    isRun = true;
                    timer.start();
                    getIdentifyingCode();
                }
                break;
            case R.id.okBtn://提交
                if (TextUtils.isEmpty(userNameEditT.getText().toString()) || TextUtils.isEmpty(editText.getText().toString())) {
                    Toast.makeText(getActivity(), "登录账号/验证码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the account and code are checked here; the bind result arrives later as
                // message 2.
                userBind();
             default:
                 break;
        }
    }

    @Override
    public void back() {
        // getFragmentManager is null once the fragment is detached, so back then does nothing.
        if (getFragmentManager()!=null){
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the bound views; later handler messages see userNameEditT as null.
        unbinder.unbind();
    }

    /**
     * Counts down 60 seconds with a tick each second.
     */
    public CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // With 59000 ms left the label reads 59 followed by the retry text; the integer
            // division drops any partial second.
            int secondsLeft = (int) millisUntilFinished / 1000;
            getBtn.setText(secondsLeft + "后重试");
        }

        @Override
        public void onFinish() {
            getBtn.setText("获取验证码");
            // Clearing isRun lets onClick request a code again; onStop also calls this directly.
            isRun = false;
        }
    };

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view is gone (the screen was left): the result is dropped.
            if (userNameEditT == null) return;
            // Message 1 only reports problems: a null result or any code other than "0" shows a
            // toast, with the server's own message shown for TK1001.
            if (msg.what==1){
                UserBindBean userBindBean = (UserBindBean) msg.obj;
                Log.e("Alder","handleMessage(CameraRegisterUserFragment.java:194)-->>"+String.valueOf(userBindBean));
                if(userBindBean == null){
                    ToastUtil.showMessage(getActivity(),"获取验证码失败！");
                }else if(userBindBean.getResult().getCode().equals("TK1001")){
                    ToastUtil.showMessageLong(getActivity(),userBindBean.getResult().getMsg());
                }else if(!userBindBean.getResult().getCode().equals("0")){
                    ToastUtil.showMessage(getActivity(),"获取验证码失败！");
                }
            }

            if (msg.what==2){
                UserBindBean userBindBean = (UserBindBean) msg.obj;
                if (userBindBean!=null){

                    // Code "0" means the binding succeeded; the trimmed account is saved as the
                    // camera phone number before the token step starts.
                    if (userBindBean.getResult().getCode().equals("0")){
                        AssistanceManager.getmAssistanceManager().getmZytCore()
                                .getmCameraManager().setPhoneNumber(userNameEditT.getText().toString().trim());

                        getToken();
                    }else{
                        Toast.makeText(getActivity(),"验证失败！",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(),"验证失败！",Toast.LENGTH_SHORT).show();
                }
            }
            if (msg.what==3){
                UserTokenBean userTokenBean = (UserTokenBean) msg.obj;
                if (userTokenBean!=null){
                    // On success the token is stored and the countdown stopped before leaving the
                    // screen.
                    if (userTokenBean.getResult().getCode().equals("0")){

                        AssistanceManager.getmAssistanceManager().getmZytCore()
                                .getmCameraManager().setToken(userTokenBean.getResult().getData().getUserToken());

                        timer.cancel();

                        // With arguments, the stack returns to CameraUserFragment only when isUser
                        // is true; without arguments it returns to CameraListFragment.
                        // popBackStack with flag 0 pops the entries above the named one and leaves
                        // that one on top.
                        if (bundle!=null){
                            boolean isUser=bundle.getBoolean("isUser",false);
                            if (isUser){
                                getFragmentManager().popBackStack(CameraUserFragment.class.getName(),0);
                            }
                        }else{
                            getFragmentManager().popBackStack(CameraListFragment.class.getName(),0);
                        }
                        

                    }else{
                        ToastUtil.showMessage(getActivity(),userTokenBean.getResult().getMsg());
                    }

                }
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getIdentifyingCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserBindBean userBindBean = CameraHttp.getInstance().userBindSms(userNameEditT.getText().toString());
                // No message is sent once the fragment is being removed; a result posted after the
                // views are unbound is dropped by the check in handler.
                if (!isRemoving()){
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = userBindBean;
                    handler.sendMessage(message);
                }

            }
        }).start();
    }

    /**
     * 用户注册摄像头
     */
    private void userBind(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The account and the typed code are sent together; the outcome, null included,
                // goes to handler as message 2.
                UserBindBean userBindBean = CameraHttp.getInstance().userBind(userNameEditT.getText().toString(), editText.getText().toString());
                if (!isRemoving()){
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    message.obj = userBindBean;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }
    
    
    private void getToken(){
        // Read here: the view may be gone by the time the requests return.
        final String userName = userNameEditT.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The camera user is first added for the gateway id with the app's login token;
                // only a result of 1 leads to the token request.
                CameraUserBean addBean=LoginHttp.getInstance().setCameraUser(
                        AssistanceManager.getmAssistanceManager().getmZytCore().getmZytInfo().getGwID(),
                        userName, AppContext.getZytInfo().getUserToken()
                );
                
                // userTokenBean stays null when adding fails, and message 3 then does nothing
                // because handler skips a null token result.
                UserTokenBean userTokenBean = null;
                if (addBean!=null && addBean.getResult()==1){
                    userTokenBean = CameraHttp.getInstance().getUserToken(userName); 
                }

                if (!isRemoving()){
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.obj = userTokenBean;
                    handler.sendMessage(message);
                }
            }
        }).start();
        
    }

    @Override
    public void onStop() {
        super.onStop();
        // The countdown stops when the fragment stops, and the button is reset so a new code can
        // be requested on return.
        timer.cancel();
        // Calling onFinish by hand is what resets the label and isRun, since cancel alone does not
        // call it.
        timer.onFinish();
        Log.e("test","onStop");
    }

    @Override
    public void onDestroy() {
        Log.e("test","onDestroy");
        super.onDestroy();
    }
}
