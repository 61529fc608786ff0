/*
 * Binds AirEnergyDetailedFragment's view fields from the inflated root and sends clicks on the
 * delete and save buttons to its onClick; unbind undoes both. It must run on the UI thread.
 */
package com.dalravex.assistance.my.airenergy;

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

public class AirEnergyDetailedFragment_ViewBinding implements Unbinder {
  private AirEnergyDetailedFragment target;

  private View deleteBtnView;
  private View saveBtnView;

  @UiThread
  public AirEnergyDetailedFragment_ViewBinding(final AirEnergyDetailedFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error raised when the id is missing or the view has
    // the wrong type.
    view = Utils.findRequiredView(source, R.id.deleteBtn, "field 'deleteBtn' and method 'onClick'");
    target.deleteBtn = Utils.castView(view, R.id.deleteBtn, "field 'deleteBtn'", Button.class);
    deleteBtnView = view;
    // DebouncingOnClickListener drops taps that come too quickly after an earlier click before
    // passing one to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveBtn, "field 'saveBtn' and method 'onClick'");
    target.saveBtn = Utils.castView(view, R.id.saveBtn, "field 'saveBtn'", Button.class);
    saveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.deviceIDEditT = Utils.findRequiredViewAsType(source, R.id.devicesID, "field 'deviceIDEditT'", EditText.class);
    target.nameEditT = Utils.findRequiredViewAsType(source, R.id.nameEidtT, "field 'nameEditT'", EditText.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared first, so any later unbind finds null and throws.
    AirEnergyDetailedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteBtn = null;
    target.saveBtn = null;
    target.deviceIDEditT = null;
    target.nameEditT = null;
    target.spinner = null;

    // Listeners are removed so the buttons no longer keep a reference to the fragment.
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
  }
}
