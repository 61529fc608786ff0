/*
 * Camera-user screen: it shows the bound camera account and opens either the account page or the
 * registration page in the mine container. Subclasses change the registration arguments through
 * registerArgs and reuse tvPhone, which is protected for that.
 */
package com.dalravex.assistance.my.camera;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.UIHelper;

/**
 * 摄像头用户：当前摄像头账号(点它看账号)，注册摄像头用户
 */
public class CameraListFragment extends BaseTitleFragment implements View.OnClickListener {

    protected TextView tvPhone;

    @Override
    public void addView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_camera_user, container);
        tvPhone = (TextView) view.findViewById(R.id.tv_camera_phone);
        tvPhone.setOnClickListener(this);
        view.findViewById(R.id.bt_register_user).setOnClickListener(this);
        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextV.setText("摄像头用户");
        String phone = AppContext.getZytCore().getmCameraManager().getPhoneNumber();
        // An empty phone number means no camera account is bound, so a fixed notice is shown
        // instead of the account.
        tvPhone.setText(phone.isEmpty() ? "未绑定摄像头用户" : "摄像头账号：" + phone);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_register_user) {
            UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, CameraRegisterUserFragment.class.getName(), registerArgs());
        } else {
            UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, CameraUserFragment.class.getName(), null);
        }
    }

    /**
     * 注册页的参数：为 null 时注册后回到本页
     */
    protected Bundle registerArgs() {
        // Overridden by CameraUserFragment to prefill the account.
        return null;
    }

    @Override
    public void back() {
        if (getFragmentManager() != null)
            getFragmentManager().popBackStack();
    }
}
