/*
 * Wires the four tap areas of ProjectionLightFragment. Each view is found in the layout, cast,
 * stored into the fragment's field, and given a click listener that forwards to the fragment's
 * onClick. unbind reverses this: it clears the fragment's fields and removes the listeners so the
 * views stop referencing the fragment.
 */
package com.dalravex.assistance.control.devices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalravex.assistance.R;

public class ProjectionLightFragment_ViewBinding implements Unbinder {
  private ProjectionLightFragment target;

  /**
   * Views kept here as well, so unbind can still remove their listeners after the fragment's
   * fields are nulled.
   */
  private View deviceOnOffRlView;
  private View lightOpenOrCloseView;
  private View lightPlusRlView;
  private View lightMinusRlView;

  @UiThread
  public ProjectionLightFragment_ViewBinding(final ProjectionLightFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout; the string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.device_on_off_rl, "field 'deviceOpenOrClose' and method 'onClick'");
    target.deviceOpenOrClose = Utils.castView(view, R.id.device_on_off_rl, "field 'deviceOpenOrClose'", RelativeLayout.class);
    deviceOnOffRlView = view;
    // The debouncing listener ignores rapid repeat taps and passes the view to onClick, which
    // switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lightOpenOrClose, "field 'lightOpenOrClose' and method 'onClick'");
    target.lightOpenOrClose = Utils.castView(view, R.id.lightOpenOrClose, "field 'lightOpenOrClose'", ImageView.class);
    lightOpenOrCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.light_plus_rl, "field 'lightPlus' and method 'onClick'");
    target.lightPlus = Utils.castView(view, R.id.light_plus_rl, "field 'lightPlus'", RelativeLayout.class);
    lightPlusRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.light_minus_rl, "field 'lightMinus' and method 'onClick'");
    target.lightMinus = Utils.castView(view, R.id.light_minus_rl, "field 'lightMinus'", RelativeLayout.class);
    lightMinusRlView = view;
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
    ProjectionLightFragment target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceOpenOrClose = null;
    target.lightOpenOrClose = null;
    target.lightPlus = null;
    target.lightMinus = null;

    // Removing each listener drops the anonymous listener's reference to the fragment.
    deviceOnOffRlView.setOnClickListener(null);
    deviceOnOffRlView = null;
    lightOpenOrCloseView.setOnClickListener(null);
    lightOpenOrCloseView = null;
    lightPlusRlView.setOnClickListener(null);
    lightPlusRlView = null;
    lightMinusRlView.setOnClickListener(null);
    lightMinusRlView = null;
  }
}
