/*
 * Binds ControlFragment's annotated view fields: the constructor looks up each id in the inflated
 * source view and assigns it, failing if a view is missing or of the wrong type. unbind sets the
 * same fields back to null.
 */
package com.dalravex.assistance.control;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalravex.assistance.R;

public class ControlFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; null marks the bindings as cleared.
   */
  private ControlFragment target;

  @UiThread
  public ControlFragment_ViewBinding(ControlFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleTextV = Utils.findRequiredViewAsType(source, com.dalravex.assistance.sgai.R.id.titleTextV, "field 'titleTextV'", TextView.class);
    target.label_settingBtn = Utils.findRequiredViewAsType(source, R.id.label_settingBtn, "field 'label_settingBtn'", TextView.class);
    target.label_back_btn = Utils.findRequiredViewAsType(source, R.id.label_back_btn, "field 'label_back_btn'", TextView.class);
    // viewTop is a plain View, so no type check or cast is needed.
    target.viewTop = Utils.findRequiredView(source, R.id.viewTop, "field 'viewTop'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ControlFragment target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleTextV = null;
    target.label_settingBtn = null;
    target.label_back_btn = null;
    target.viewTop = null;
  }
}
