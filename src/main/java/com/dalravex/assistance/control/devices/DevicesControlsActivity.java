package com.dalravex.assistance.control.devices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.dalravex.assistance.R;
import com.dalravex.assistance_core.dbbean.DevicesEntity;

/**
 * Shows one device screen full size: the one ControlUtil holds, or with the "device" extra the
 * "绑定开关" screen of that light. Back closes it.
 */
public class DevicesControlsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_controls);
        if (savedInstanceState != null) return;
        AbstractEqtFragment fragment;
        DevicesEntity device = getIntent().getParcelableExtra("device");
        if (device != null) {
            fragment = new BindSwitchFragment();
            fragment.setDevicesEntity(device);
            fragment.getArguments().putInt("position", getIntent().getIntExtra("position", 0));
        } else {
            AbstractEqtFragment tile = ControlUtil.getInstance().getAbstractEqtFragment();
            if (tile == null) {
                finish();
                return;
            }
            // A fresh instance each time: the tile keeps its own, which may have been shown before.
            fragment = (AbstractEqtFragment) Fragment.instantiate(this, tile.getClass().getName());
            fragment.setDevicesEntity(tile.getDevicesEntity());
        }
        Log.e("DevicesControls", "show " + fragment.getClass().getSimpleName());
        getSupportFragmentManager().beginTransaction().add(R.id.fl_devices_controls, fragment).commit();
    }
}
