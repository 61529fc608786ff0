/*
 * Connects BindCameraFragment's three view fields to a view tree and sends clicks on the next
 * button and the scan text to the fragment's onClick, then undoes this on unbind. The constructor
 * looks up each view by id and fails with a message naming the field if the view is missing or of
 * the wrong type. unbind may run only once: it nulls the fragment's fields and removes both
 * listeners, and a second call throws.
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

public class BindCameraFragment_ViewBinding implements Unbinder {
  private BindCameraFragment target;

  /**
   * The next button view is kept so unbind can remove its listener.
   */
  private View view2131296869;

  /**
   * The scan text view is kept for the same reason.
   */
  private View view2131296562;

  @UiThread
  public BindCameraFragment_ViewBinding(final BindCameraFragment target, View source) {
    this.target = target;

    View view;
    target.etSn = Utils.findRequiredViewAsType(source, R.id.devicesID, "field 'etSn'", EditText.class);
    view = Utils.findRequiredView(source, R.id.next_bt, "field 'btNext' and method 'onClick'");
    target.btNext = Utils.castView(view, R.id.next_bt, "field 'btNext'", Button.class);
    view2131296869 = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.font_scan_code, "field 'tvScanCode' and method 'onClick'");
    target.tvScanCode = Utils.castView(view, R.id.font_scan_code, "field 'tvScanCode'", TextView.class);
    view2131296562 = view;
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
    BindCameraFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call throws.
    this.target = null;

    target.etSn = null;
    target.btNext = null;
    target.tvScanCode = null;

    view2131296869.setOnClickListener(null);
    view2131296869 = null;
    view2131296562.setOnClickListener(null);
    view2131296562 = null;
  }
}
