/*
 * Lists the current gateway's camera devices, found in the database by a fixed haid, and routes to
 * the edit, add or camera-user page in the mine container, each with a back-stack entry. The add
 * path depends on whether the camera manager holds a token: without one the user first binds a
 * phone, and with one a camera is bound directly.
 */
package com.dalravex.assistance.my.camera;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.UIHelper;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.manager.ZytCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头：当前网关的摄像头(haid 01090456)，点一项修改，添加(没有摄像头账号时先绑定手机)，摄像头用户
 */
public class LeChangeCameraSettingFragment extends BaseTitleFragment implements View.OnClickListener {

    private ListView lvCamera;

    @Override
    public void addView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_camera_setting, container);
        lvCamera = (ListView) view.findViewById(R.id.lv_camera);
        view.findViewById(R.id.bt_add_camera).setOnClickListener(this);
        view.findViewById(R.id.bt_camera_user).setOnClickListener(this);
        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextV.setText("摄像头");
        ZytCore zytCore = AppContext.getZytCore();
        // Rebuilt each time the view is created; kept final so a tapped position maps back to the
        // same device.
        final List<DevicesEntity> cameras = zytCore.getmDBManager().getDeviceByHaid("01090456", zytCore.getmZytInfo().getGwID());
        List<String> labels = new ArrayList<>();
        for (DevicesEntity camera : cameras) {
            labels.add(camera.getLabel());
        }
        lvCamera.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        lvCamera.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                DevicesEntity camera = cameras.get(position);
                Bundle bundle = new Bundle();
                // Passes the camera's fields one by one rather than the entity, with isAdd false
                // to mark an edit.
                bundle.putString("devicesID", camera.getInside_id());
                bundle.putString("name", camera.getName());
                bundle.putString("label", camera.getLabel());
                bundle.putString("spatialName", camera.getSpatial_name());
                bundle.putBoolean("isAdd", false);
                UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, CameraDetailedFragment.class.getName(), bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The camera-user button keeps this default; only the add button changes the target.
        String next = CameraListFragment.class.getName();
        if (v.getId() == R.id.bt_add_camera) {
            // TextUtils.isEmpty treats both null and "" as no token, so either leads to phone
            // binding.
            next = TextUtils.isEmpty(AppContext.getZytCore().getmCameraManager().getToken())
                    ? BindPhoneFragment.class.getName() : BindCameraFragment.class.getName();
        }
        UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, next, null);
    }

    @Override
    public void back() {
        // Does nothing once detached, when there is no fragment manager.
        if (getFragmentManager() != null)
            getFragmentManager().popBackStack();
    }
}
