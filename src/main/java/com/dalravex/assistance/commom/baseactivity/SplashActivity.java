/*
 * Launch screen. It marks the app status as normal, picks a background from the application type
 * and authorities, and binds push messaging with the client ID. It then fades the layout in over 2
 * s. When the fade ends, auto login runs on a new thread and opens MainActivity or LoginActivity,
 * and the splash finishes itself.
 */
package com.dalravex.assistance.commom.baseactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.util.AppStatusManager;
import com.dalravex.assistance.login.LoginActivity;
import com.dalravex.assistance.login.LoginUtil;

/**
 * 介绍：启动页
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so BaseActivity's killed-app check sees a normal status and
        // does not redirect back to this same activity.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        View frameLayout=findViewById(R.id.splash_layout);
        // These are separate ifs, so when several match, the last background set wins.
        if (GlobalVariable.applicationType==GlobalVariable.officeZytType){
            frameLayout.setBackgroundResource(R.mipmap.office_splash);
        }
        if (GlobalVariable.applicationType==GlobalVariable.communityZytType){
            if (GlobalVariable.authorities.equals(GlobalVariable.authoritiesCommunity))
                findViewById(R.id.splash_img).setVisibility(View.VISIBLE);
            if (GlobalVariable.authorities.equals(GlobalVariable.authoritiesSgai))
                frameLayout.setBackgroundResource(R.mipmap.sgai_splash);
            if (GlobalVariable.authorities.equals(GlobalVariable.authoritiesShz))
                frameLayout.setBackgroundResource(R.mipmap.shz_splash);
            if (GlobalVariable.authorities.equals(GlobalVariable.authoritiesZyt))
                frameLayout.setBackgroundResource(R.mipmap.asia_splash);
        }
        AppContext.getZytCore().getmMessageManager().bindPushMessage(AppContext.getZytCore().getmZytInfo().getClientID());
        // Fades from 30% to full opacity over 2000 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(2000);
        frameLayout.startAnimation(alphaAnimation);
        // The listener is attached in the same main-thread pass as startAnimation, before any
        // frame runs, so onAnimationEnd is still delivered.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                login();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * 登录
     */
    private void login() {
        // autoLogin runs on a new thread rather than the main thread. Its boolean result picks the
        // target activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (LoginUtil.getInstance().autoLogin(SplashActivity.this)) {
                    Log.e("TEST","SplashActivity login MainActivity");
                    skipToTarget(MainActivity.class);
                } else {
                    Log.e("TEST","SplashActivity login LoginActivity");
                    skipToTarget(LoginActivity.class);
                }
            }
        }).start();
    }

    /**
     * 启动目标Activity
     */
    private void skipToTarget(final Class<?> targetActivity) {
        Intent intent = new Intent(SplashActivity.this, targetActivity);
        startActivity(intent);
        // Finishing means back from the target screen does not return to the splash.
        finish();
    }
}
