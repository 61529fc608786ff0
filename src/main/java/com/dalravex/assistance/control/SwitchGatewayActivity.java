/*
 * Hosts the gateway-switching screen by placing SwitchGatewayFragment in the switch_gateway_layout
 * container when the activity is created. The back key simply finishes the activity and consumes
 * the event, so the base class never sees it.
 */
package com.dalravex.assistance.control;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.baseactivity.BaseActivity;

public class SwitchGatewayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_gateway);

        Fragment switchGatewayFragment = Fragment.instantiate(this, SwitchGatewayFragment.class.getName());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace clears anything already in the container, so only one fragment shows there.
        transaction.replace(R.id.switch_gateway_layout, switchGatewayFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the whole activity, and returning true stops further handling of the
            // key.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
