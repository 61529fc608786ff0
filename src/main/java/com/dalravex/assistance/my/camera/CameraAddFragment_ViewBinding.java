/*
 * Connects CameraAddFragment to its layout. The constructor looks up each view by ID, fills the
 * fragment's view fields and routes clicks on the four action views to the fragment's onClick;
 * unbind undoes all of it. The fields are null until the constructor has run, and unbind may run
 * only once.
 */
package com.dalravex.assistance.my.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalravex.assistance.R;

public class CameraAddFragment_ViewBinding implements Unbinder {
  private CameraAddFragment target;

  private View btn1View;
  private View btn2View;
  private View getTokenView;
  private View fontScanCodeView;

  @UiThread
  public CameraAddFragment_ViewBinding(final CameraAddFragment target, View source) {
    this.target = target;

    View view;
    target.devicesID = Utils.findRequiredViewAsType(source, R.id.devicesID, "field 'devicesID'", EditText.class);
    target.ssid = Utils.findRequiredViewAsType(source, R.id.ssid, "field 'ssid'", EditText.class);
    target.wifiPassword = Utils.findRequiredViewAsType(source, R.id.wifi_password, "field 'wifiPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn1, "method 'onClick'");
    btn1View = view;
    // The debouncing listener ignores further clicks until the main thread has finished the
    // current one, so a quick double tap starts one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn2, "method 'onClick'");
    btn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.getToken, "method 'onClick'");
    getTokenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.font_scan_code, "method 'onClick'");
    fontScanCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.list_tv = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.font_userName, "field 'list_tv'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.font_password, "field 'list_tv'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.font_wifi_password, "field 'list_tv'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.font_scan_code, "field 'list_tv'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraAddFragment target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's handler and checkOnline test devicesID for null to drop results that arrive
    // after this point.
    target.devicesID = null;
    target.ssid = null;
    target.wifiPassword = null;
    target.list_tv = null;

    btn1View.setOnClickListener(null);
    btn1View = null;
    btn2View.setOnClickListener(null);
    btn2View = null;
    getTokenView.setOnClickListener(null);
    getTokenView = null;
    fontScanCodeView.setOnClickListener(null);
    fontScanCodeView = null;
  }
}
