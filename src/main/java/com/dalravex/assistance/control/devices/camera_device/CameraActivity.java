package com.dalravex.assistance.control.devices.camera_device;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalravex.assistance.home.sgai.camera.MediaPlayOnlineFragment;

/**
 * What a camera tile opens (no extras): the live view of the current gateway's cameras, in the
 * player of the 监控 tab.
 */
public class CameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MediaPlayOnlineFragment()).commit();
        }
    }
}
