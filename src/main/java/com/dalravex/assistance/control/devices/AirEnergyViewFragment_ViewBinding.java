/*
 * Connects AirEnergyViewFragment's annotated fields and its onViewClicked handler to views found
 * by ID in the inflated layout, and unbind undoes all of it. Each lookup uses ButterKnife's
 * required-view helpers, which throw if an ID is missing or the view has the wrong type, so the
 * layout must contain all twelve bound views. The power, hot and cold views forward clicks through
 * DebouncingOnClickListener, which drops repeat clicks that arrive before its reset runs on the
 * main thread.
 */
package com.dalravex.assistance.control.devices;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.widget.DialProgress;

public class AirEnergyViewFragment_ViewBinding implements Unbinder {
    /**
     * Set to null in unbind, where the null value marks that unbinding has already happened.
     */
    private AirEnergyViewFragment target;

    /**
     * The three clickable views are kept only so that unbind can remove their listeners.
     */
    private View view19;

    private View view20;

    private View view21;

    @UiThread
    public AirEnergyViewFragment_ViewBinding(final AirEnergyViewFragment target, View source) {
        this.target = target;

        View view;
        // These four views are bound as fields only and get no click listener.
        target.dialProgress = Utils.findRequiredViewAsType(source, R.id.dial_progress, "field 'dialProgress'", DialProgress.class);
        target.rlColdMode = Utils.findRequiredViewAsType(source, R.id.rl_cold_mode, "field 'rlColdMode'", RelativeLayout.class);
        target.rlHotMode = Utils.findRequiredViewAsType(source, R.id.rl_hot_mode, "field 'rlHotMode'", RelativeLayout.class);
        target.deviceOnOffRl = Utils.findRequiredViewAsType(source, R.id.device_on_off_rl, "field 'deviceOnOffRl'", RelativeLayout.class);
        // The field and the click handler share one lookup, which castView then narrows to
        // ImageView.
        view = Utils.findRequiredView(source, R.id.deviceOpenOrClose, "field 'deviceOpenOrClose' and method 'onViewClicked'");
        target.deviceOpenOrClose = Utils.castView(view, R.id.deviceOpenOrClose, "field 'deviceOpenOrClose'", ImageView.class);
        view19 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.hot_mode, "field 'btHot' and method 'onViewClicked'");
        target.btHot = Utils.castView(view, R.id.hot_mode, "field 'btHot'", ImageView.class);
        view20 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cold_mode, "field 'btCold' and method 'onViewClicked'");
        target.btCold = Utils.castView(view, R.id.cold_mode, "field 'btCold'", ImageView.class);
        view21 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.offlineStatus = Utils.findRequiredViewAsType(source, R.id.status_offline, "field 'offlineStatus'", RelativeLayout.class);
        target.onlineStatus = Utils.findRequiredViewAsType(source, R.id.status_online, "field 'onlineStatus'", RelativeLayout.class);
        target.modeStatus = Utils.findRequiredViewAsType(source, R.id.show_mode, "field 'modeStatus'", ImageView.class);
        target.envTep = Utils.findRequiredViewAsType(source, R.id.show_env_tep, "field 'envTep'", TextView.class);
        target.setTep = Utils.findRequiredViewAsType(source, R.id.center, "field 'setTep'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AirEnergyViewFragment target = this.target;
        // A second call throws, so each binding can be released exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.dialProgress = null;
        target.rlColdMode = null;
        target.rlHotMode = null;
        target.deviceOnOffRl = null;
        target.deviceOpenOrClose = null;
        target.btHot = null;
        target.btCold = null;
        target.offlineStatus = null;
        target.onlineStatus = null;
        target.modeStatus = null;
        target.envTep = null;
        target.setTep = null;

        // Removing the listeners drops the references the anonymous listeners hold to the
        // fragment.
        view19.setOnClickListener(null);
        view19 = null;
        view20.setOnClickListener(null);
        view20 = null;
        view21.setOnClickListener(null);
        view21 = null;

    }
}
