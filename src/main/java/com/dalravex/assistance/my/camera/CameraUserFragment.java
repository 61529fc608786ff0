/*
 * Reuses the camera-user screen with another title and a non-clickable account line, and passes
 * registration arguments carrying the current phone number as userName plus isUser true.
 */
package com.dalravex.assistance.my.camera;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalravex.assistance.commom.AppContext;

/**
 * 摄像头账号：显示账号，以它为默认账号注册摄像头用户，注册后回到本页
 */
public class CameraUserFragment extends CameraListFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextV.setText("摄像头账号");
        // Removing the click keeps the account line from opening this same page again.
        tvPhone.setOnClickListener(null);
    }

    @Override
    protected Bundle registerArgs() {
        Bundle bundle = new Bundle();
        bundle.putString("userName", AppContext.getZytCore().getmCameraManager().getPhoneNumber());
        bundle.putBoolean("isUser", true);
        return bundle;
    }
}
