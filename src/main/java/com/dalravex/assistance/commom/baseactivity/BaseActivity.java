/*
 * Base for the app's activities, adding three behaviours on top of AppCompatActivity. In onCreate
 * it forces landscape in the landscape build flavor, and when AppStatusManager reports the app was
 * killed it starts SplashActivity and finishes. Back pops the fragment back stack if it has
 * entries; otherwise it runs press-twice-to-exit. The first press sets isExit and posts a reset
 * 3000 ms later through exitHandler, and a second press inside that window shuts down messaging
 * and finishes.
 */
package com.dalravex.assistance.commom.baseactivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.dalravex.assistance.BuildConfig;
import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseFragment;
import com.dalravex.assistance.commom.interf.BackHandlerInterf;
import com.dalravex.assistance.commom.util.AppStatusManager;
import com.dalravex.assistance.commom.util.ToastUtil;

public abstract class BaseActivity extends AppCompatActivity implements BackHandlerInterf{

    private boolean isExit = false;
    protected BaseFragment baseFragment;//真正处理返回键的Fragment

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("landscape".equalsIgnoreCase(BuildConfig.FLAVOR)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        }
        // Runs after super.onCreate. finish() does not return from this method, so a subclass's
        // onCreate still continues after the redirect.
        if (AppStatusManager.getInstance().checkAppIsKilled()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and never reaches super.onKeyDown. A screen opened onto
        // the back stack (the 我的 tab's) goes back a screen first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    return true;
                }
                exitAPP();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitAPP() {
        // This branch is a second back press within 3 s of the first. It clears the flag that
        // MainActivity.onCreate sets, resets the message manager's gateway ID and calls stopRemote
        // before finishing.
        if (isExit) {
            GlobalVariable.isEnter=false;
            AppContext.getZytCore().getmMessageManager().setGatewayID("");
            AppContext.getZytCore().getmMessageManager().stopRemote();
            finish();
        } else {
            isExit = true;
            ToastUtil.showMessage(BaseActivity.this, "再按一次退出");
            exitHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Runs on the main looper, the same thread as onKeyDown, so isExit is only read and written
     * there. Message 0 is the delayed reset posted by exitAPP.
     */
    private Handler exitHandler =new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0)
                isExit=false;
        }
    };

    /**
     * 设置当前选中的Fragment
     */
    @Override
    public void setSelectedBack(BaseFragment baseFragment) {
        this.baseFragment=baseFragment;
    }

    /**
     *获得状态栏高度
     */
    protected int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimen by name. A missing resource gives id 0, and the method then
        // returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


}
