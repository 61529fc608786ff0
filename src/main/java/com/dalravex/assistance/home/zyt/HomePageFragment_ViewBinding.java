/*
 * Binds HomePageFragment's annotated fields to views in a layout. The constructor looks up each id
 * in source, checks the view's type and assigns it, then wires iv_message to the fragment's
 * onClick. unbind nulls every field and removes that click listener, and it can run only once.
 */
package com.dalravex.assistance.home.zyt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.widget.recyclerviewindicator.CircleIPageIndicator;

public class HomePageFragment_ViewBinding implements Unbinder {
    private HomePageFragment target;

    /**
     * Kept so that unbind can remove the click listener set on it.
     */
    private View ivMessageClickView;

    @UiThread
    public HomePageFragment_ViewBinding(final HomePageFragment target, View source) {
        this.target = target;

        // Each required lookup throws IllegalStateException if the id is absent from source or the
        // view has a different type.
        target.tvPM = Utils.findRequiredViewAsType(source, R.id.tv_pm, "field 'tvPM'", TextView.class);
        target.tvTemperature = Utils.findRequiredViewAsType(source, com.dalravex.assistance.sgai.R.id.tv_temperature, "field 'tvTemperature'", TextView.class);
        target.tvWet = Utils.findRequiredViewAsType(source, R.id.tv_wet, "field 'tvWet'", TextView.class);
        target.tvSunshine = Utils.findRequiredViewAsType(source, R.id.tv_sunshine, "field 'tvSunshine'", TextView.class);
        target.tvTOVC = Utils.findRequiredViewAsType(source, R.id.tv_TOVC, "field 'tvTOVC'", TextView.class);
        target.tvHCHO = Utils.findRequiredViewAsType(source, R.id.tv_HCHO, "field 'tvHCHO'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_message, "field 'ivMessage' and method 'onClick'");
        target.ivMessage = Utils.castView(view, R.id.iv_message, "field 'ivMessage'", ImageView.class);
        ivMessageClickView = view;
        // The debouncing listener drops further clicks until the main thread runs its re-enable
        // post, so a fast double tap opens the message list once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.imgNotice = Utils.findRequiredViewAsType(source, R.id.notice, "field 'imgNotice'", ImageView.class);
        target.rvScene = Utils.findRequiredViewAsType(source, R.id.rv_scene, "field 'rvScene'", RecyclerView.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIPageIndicator.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        HomePageFragment target = this.target;
        // target doubles as the bound flag, so a second unbind throws instead of clearing the
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPM = null;
        target.tvTemperature = null;
        target.tvWet = null;
        target.tvSunshine = null;
        target.tvTOVC = null;
        target.tvHCHO = null;
        target.ivMessage = null;
        target.imgNotice = null;
        target.rvScene = null;
        target.indicator = null;

        ivMessageClickView.setOnClickListener(null);
        ivMessageClickView = null;
    }
}
