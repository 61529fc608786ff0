/*
 * Runs the inherited camera-binding page but launches the code scanner once, with the result
 * coming back under the inherited SCAN_QR_CODE request code.
 */
package com.dalravex.assistance.my.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalravex.assistance.login.ScanActivityCapture;

/**
 * 绑定摄像头账号后继续添加：先扫描摄像头二维码填入 SN，其余同 BindCameraFragment
 */
public class ScanCaptureFragment extends BindCameraFragment {

    private boolean scanned;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs again when the view is recreated; the flag keeps the scanner from
        // opening a second time.
        if (!scanned) {
            scanned = true;
            startActivityForResult(new Intent(getActivity(), ScanActivityCapture.class), SCAN_QR_CODE);
        }
    }
}
