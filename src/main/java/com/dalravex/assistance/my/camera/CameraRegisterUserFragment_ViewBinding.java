/*
 * Binds the CameraRegisterUserFragment layout: the constructor finds the user-name label, the two
 * text fields and the code button by id and stores them in target. It then gives the code button
 * and the OK button debouncing listeners that call target.onClick. Both clickable views are kept
 * here so unbind can detach their listeners after clearing the fragment's fields.
 */
package com.dalravex.assistance.my.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalravex.assistance.R;

public class CameraRegisterUserFragment_ViewBinding implements Unbinder {
  private CameraRegisterUserFragment target;

  private View view2131296578;

  private View view2131296881;

  @UiThread
  public CameraRegisterUserFragment_ViewBinding(final CameraRegisterUserFragment target,
      View source) {
    this.target = target;

    View view;
    target.font_userName = Utils.findRequiredViewAsType(source, R.id.font_userName, "field 'font_userName'", TextView.class);
    target.userNameEditT = Utils.findRequiredViewAsType(source, R.id.userNameEditT, "field 'userNameEditT'", EditText.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.getBtn, "field 'getBtn' and method 'onClick'");
    target.getBtn = Utils.castView(view, R.id.getBtn, "field 'getBtn'", Button.class);
    view2131296578 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The OK button has no field in target; only its listener is needed.
    view = Utils.findRequiredView(source, R.id.okBtn, "method 'onClick'");
    view2131296881 = view;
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
    CameraRegisterUserFragment target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, userNameEditT is null, which the fragment's handler treats as the screen being
    // gone.
    target.font_userName = null;
    target.userNameEditT = null;
    target.editText = null;
    target.getBtn = null;

    view2131296578.setOnClickListener(null);
    view2131296578 = null;
    view2131296881.setOnClickListener(null);
    view2131296881 = null;
  }
}
