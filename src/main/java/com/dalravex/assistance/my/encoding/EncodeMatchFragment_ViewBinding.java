/*
 * Connects EncodeMatchFragment's annotated fields to the views of its layout and sends clicks on
 * the match, save, previous and next buttons to its onClick. The constructor looks up each view in
 * the given source and fails if one is missing or of the wrong type, keeping the four clickable
 * views. unbind clears the fragment's fields, detaches those listeners and may run only once.
 */
package com.dalravex.assistance.my.encoding;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalravex.assistance.R;

public class EncodeMatchFragment_ViewBinding implements Unbinder {
  private EncodeMatchFragment target;

  /**
   * Kept only so unbind can remove the listener set on this view; the same holds for the three
   * view fields below.
   */
  private View view2131296366;

  private View view2131296373;

  private View view2131296616;

  private View view2131296615;

  @UiThread
  public EncodeMatchFragment_ViewBinding(final EncodeMatchFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when an id is absent from the layout; the text passed in names the
    // field for that error message.
    target.tvDevice = Utils.findRequiredViewAsType(source, R.id.tv_device, "field 'tvDevice'", TextView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.tvWarn = Utils.findRequiredViewAsType(source, R.id.tv_warn, "field 'tvWarn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_match, "field 'btnMatch' and method 'onClick'");
    target.btnMatch = Utils.castView(view, R.id.btn_match, "field 'btnMatch'", Button.class);
    view2131296366 = view;
    // Before passing a click on to onClick, the debouncing listener ignores a click that follows
    // too closely on another.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.dalravex.assistance.sgai.R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, com.dalravex.assistance.sgai.R.id.btn_save, "field 'btnSave'", Button.class);
    view2131296373 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_previous, "field 'ibPrevious' and method 'onClick'");
    target.ibPrevious = Utils.castView(view, R.id.ib_previous, "field 'ibPrevious'", ImageButton.class);
    view2131296616 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_next, "field 'ibNext' and method 'onClick'");
    target.ibNext = Utils.castView(view, R.id.ib_next, "field 'ibNext'", ImageButton.class);
    view2131296615 = view;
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
    EncodeMatchFragment target = this.target;
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDevice = null;
    target.tvNum = null;
    target.tvWarn = null;
    target.btnMatch = null;
    target.btnSave = null;
    target.ibPrevious = null;
    target.ibNext = null;

    // Each listener is detached and its view released, so the buttons no longer refer to the
    // fragment.
    view2131296366.setOnClickListener(null);
    view2131296366 = null;
    view2131296373.setOnClickListener(null);
    view2131296373 = null;
    view2131296616.setOnClickListener(null);
    view2131296616 = null;
    view2131296615.setOnClickListener(null);
    view2131296615 = null;
  }
}
