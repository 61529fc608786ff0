/*
 * Hosts the login screen: it sets the layout and places a LoginFragment in its container without
 * animation, and the activity adds nothing else.
 */
package com.dalravex.assistance.login;

import android.os.Bundle;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.baseactivity.BaseActivity;
import com.dalravex.assistance.commom.util.UIHelper;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        UIHelper.replaceFragmentNoAnim(this, R.id.fLayout_login,
                LoginFragment.class.getName(), null);
    }
}
