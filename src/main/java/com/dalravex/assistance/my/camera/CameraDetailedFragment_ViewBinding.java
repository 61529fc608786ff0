/*
 * Wires the views of an inflated CameraDetailedFragment layout into the fragment and clears them
 * again. The constructor looks up each required view in source, casts it, stores it in a field of
 * target, and gives the delete button, the scan-code text and the save button a debouncing click
 * listener that forwards to target.onClick. The three clickable views are also kept in fields here
 * so that unbind can detach their listeners; unbind must come after the constructor and may run
 * only once.
 */
package com.dalravex.assistance.my.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalravex.assistance.R;

public class CameraDetailedFragment_ViewBinding implements Unbinder {
  private CameraDetailedFragment target;

  private View view2131296449;

  private View view2131296562;

  private View view2131296986;

  @UiThread
  public CameraDetailedFragment_ViewBinding(final CameraDetailedFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source; the description string names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.deleteBtn, "field 'deleteBtn' and method 'onClick'");
    target.deleteBtn = Utils.castView(view, R.id.deleteBtn, "field 'deleteBtn'", Button.class);
    view2131296449 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.deviceIDEditT = Utils.findRequiredViewAsType(source, R.id.devicesID, "field 'deviceIDEditT'", EditText.class);
    target.nameEditT = Utils.findRequiredViewAsType(source, R.id.nameEidtT, "field 'nameEditT'", EditText.class);
    target.securityCodeEdit = Utils.findRequiredViewAsType(source, R.id.et_security_code, "field 'securityCodeEdit'", EditText.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.font_scan_code, "field 'tvScanCode' and method 'onClick'");
    target.tvScanCode = Utils.castView(view, R.id.font_scan_code, "field 'tvScanCode'", TextView.class);
    view2131296562 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The save button has no field in target, so it is kept only here, for its listener.
    view = Utils.findRequiredView(source, R.id.saveBtn, "method 'onClick'");
    view2131296986 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraDetailedFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteBtn = null;
    target.deviceIDEditT = null;
    target.nameEditT = null;
    target.securityCodeEdit = null;
    target.spinner = null;
    target.tvScanCode = null;

    // Removing the listeners stops the detached views from calling back into the fragment.
    view2131296449.setOnClickListener(null);
    view2131296449 = null;
    view2131296562.setOnClickListener(null);
    view2131296562 = null;
    view2131296986.setOnClickListener(null);
    view2131296986 = null;
  }
}
