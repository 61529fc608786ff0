/*
 * Connects BindPhoneFragment's five view fields to a view tree and sends clicks on the code button
 * and the next button to the fragment's onClick, then undoes this on unbind. Each lookup fails
 * with a message naming the field if the view is missing or of the wrong type. The next button is
 * looked up only to attach its listener, so no fragment field holds it. unbind may run only once:
 * it nulls the five fields and clears both listeners, and a second call throws.
 */
package com.dalravex.assistance.my.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalravex.assistance.R;

public class BindPhoneFragment_ViewBinding implements Unbinder {
  private BindPhoneFragment target;

  /**
   * The code button view is kept so unbind can remove its listener.
   */
  private View view2131296580;

  /**
   * The next button view is kept only for unbind, because the fragment has no field for it.
   */
  private View view2131296869;

  @UiThread
  public BindPhoneFragment_ViewBinding(final BindPhoneFragment target, View source) {
    this.target = target;

    View view;
    target.font_userName = Utils.findRequiredViewAsType(source, R.id.font_userName, "field 'font_userName'", TextView.class);
    target.etPhoneNum = Utils.findRequiredViewAsType(source, R.id.phone_num, "field 'etPhoneNum'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.input_code, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.get_code, "field 'btGetCode' and method 'onClick'");
    target.btGetCode = Utils.castView(view, R.id.get_code, "field 'btGetCode'", Button.class);
    view2131296580 = view;
    // The debouncing listener lets a fast double tap reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llGetCode = Utils.findRequiredViewAsType(source, R.id.ll_get_code, "field 'llGetCode'", LinearLayout.class);
    // This lookup binds only the click method, so its error message names the method and not a
    // field.
    view = Utils.findRequiredView(source, R.id.next_bt, "method 'onClick'");
    view2131296869 = view;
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
    BindPhoneFragment target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.font_userName = null;
    target.etPhoneNum = null;
    target.etCode = null;
    target.btGetCode = null;
    target.llGetCode = null;

    // Listeners are removed so the views no longer call into the fragment after unbinding.
    view2131296580.setOnClickListener(null);
    view2131296580 = null;
    view2131296869.setOnClickListener(null);
    view2131296869 = null;
  }
}
