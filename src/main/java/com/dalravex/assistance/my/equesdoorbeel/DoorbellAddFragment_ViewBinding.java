/*
 * Connects DoorbellAddFragment's annotated fields and its get_code click handler to views in the
 * inflated layout, and undoes that on unbind; ButterKnife.bind in the fragment returns an instance
 * of it.
 */
package com.dalravex.assistance.my.equesdoorbeel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalravex.assistance.R;

public class DoorbellAddFragment_ViewBinding implements Unbinder {
  private DoorbellAddFragment target;

  /**
   * Keeps the get_code view so unbind can remove its click listener.
   */
  private View view2131296580;

  @UiThread
  public DoorbellAddFragment_ViewBinding(final DoorbellAddFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the ID is absent or the view has another type, so a layout
    // mismatch shows up at bind time.
    target.ssid = Utils.findRequiredViewAsType(source, R.id.ssid, "field 'ssid'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.get_code, "field 'getCode' and method 'onViewClicked'");
    target.getCode = Utils.castView(view, R.id.get_code, "field 'getCode'", Button.class);
    view2131296580 = view;
    // Clicks pass through ButterKnife's debouncing listener before reaching onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.codeImage = Utils.findRequiredViewAsType(source, R.id.code_image, "field 'codeImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DoorbellAddFragment target = this.target;
    // A second unbind fails fast; clearing target first marks this binding as used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ssid = null;
    target.password = null;
    target.getCode = null;
    target.codeImage = null;

    view2131296580.setOnClickListener(null);
    view2131296580 = null;
  }
}
