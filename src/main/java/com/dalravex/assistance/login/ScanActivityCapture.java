/*
 * Activity with no screen of its own: it reads one code in onCreate, returns it as the "code"
 * extra with RESULT_OK or cancels when none is read, and finishes at once.
 */
package com.dalravex.assistance.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standin.PhoneCamera;

/**
 * 扫描二维码：识别到的内容以 "code" 返回(RESULT_OK)，没有识别到则取消
 */
public class ScanActivityCapture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = PhoneCamera.readCode();
        if (code != null) {
            setResult(RESULT_OK, new Intent().putExtra("code", code));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
