/*
 * Logs in with a phone number and password and opens MainActivity on success. The user name field
 * is prefilled from the saved USER_NAME setting. A tap checks both fields, disables the button and
 * runs LoginUtil.login on a new thread with the saved gateway id, then returns to the UI thread
 * with the outcome.
 */
package com.dalravex.assistance.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.baseactivity.MainActivity;
import com.dalravex.assistance.commom.basefragment.BaseFragment;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance_core.manager.WorkConfig;

/**
 * 登录页：手机号、密码，登录成功进入主界面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText userEditT, passwordEditT;
    private Button loginBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        userEditT = (EditText) view.findViewById(R.id.et_login_user);
        passwordEditT = (EditText) view.findViewById(R.id.et_login_password);
        loginBtn = (Button) view.findViewById(R.id.btn_login);
        userEditT.setText(WorkConfig.getValuesString(activity, WorkConfig.USER_NAME));
        loginBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the user name is trimmed. The password is sent as typed, so spaces in it count.
        final String userName = userEditT.getText().toString().trim();
        final String password = passwordEditT.getText().toString();
        if (userName.isEmpty()) {
            ToastUtil.showMessage(activity, "请输入手机号");
            return;
        }
        if (password.isEmpty()) {
            ToastUtil.showMessage(activity, "请输入密码");
            return;
        }
        // The button is disabled so that repeated taps can't start a second login while one runs,
        // and it is enabled again only after an error.
        loginBtn.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String error = LoginUtil.getInstance().login(activity, userName, password,
                        WorkConfig.getValuesString(activity, WorkConfig.GW_ID));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null result is an error message to show. Null means success, after
                        // which the host activity is finished so that back does not return to
                        // login.
                        if (error != null) {
                            ToastUtil.showMessage(activity, error);
                            loginBtn.setEnabled(true);
                            return;
                        }
                        startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                    }
                });
            }
        }).start();
    }
}
