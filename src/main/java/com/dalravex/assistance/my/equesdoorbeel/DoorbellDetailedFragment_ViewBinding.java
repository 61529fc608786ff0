/*
 * Binds DoorbellDetailedFragment's views: it finds the name field, the two spinners and the save
 * and delete buttons in source and routes clicks on both buttons to the fragment's onViewClicked.
 * unbind then clears those fields and listeners so the fragment stops holding the views.
 */
package com.dalravex.assistance.my.equesdoorbeel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalravex.assistance.R;

public class DoorbellDetailedFragment_ViewBinding implements Unbinder {
  private DoorbellDetailedFragment target;

  /**
   * Kept only so unbind can take the click listener off the save button; view7f0900c1 does the
   * same for the delete button.
   */
  private View view7f0902da;

  private View view7f0900c1;

  @UiThread
  public DoorbellDetailedFragment_ViewBinding(final DoorbellDetailedFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if source has no view with that id or the view is of the wrong class, so
    // a layout mismatch fails at bind time; the id nameEidtT is used as spelt in R.
    target.nameEditT = Utils.findRequiredViewAsType(source, R.id.nameEidtT, "field 'nameEditT'", EditText.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    target.spinnerLock = Utils.findRequiredViewAsType(source, R.id.spinner_Lock, "field 'spinnerLock'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.saveBtn, "field 'saveBtn' and method 'onViewClicked'");
    target.saveBtn = Utils.castView(view, R.id.saveBtn, "field 'saveBtn'", Button.class);
    view7f0902da = view;
    // Both buttons call the same onViewClicked, which receives the clicked view and so can tell
    // them apart; the debouncing listener drops repeat clicks that come before the first one is
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.deleteBtn, "field 'deleteBtn' and method 'onViewClicked'");
    target.deleteBtn = Utils.castView(view, R.id.deleteBtn, "field 'deleteBtn'", Button.class);
    view7f0900c1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DoorbellDetailedFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEditT = null;
    target.spinner = null;
    target.spinnerLock = null;
    target.saveBtn = null;
    target.deleteBtn = null;

    view7f0902da.setOnClickListener(null);
    view7f0902da = null;
    view7f0900c1.setOnClickListener(null);
    view7f0900c1 = null;
  }
}
