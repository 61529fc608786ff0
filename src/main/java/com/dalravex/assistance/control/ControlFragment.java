/*
 * Hosts the appliance-control screen: onCreate registers a local broadcast receiver, creates a
 * SecurityControlManager and places ControlFragmentContent into R.id.fl_content. The view is a
 * toolbar with a gateway-switch button, which opens SwitchGatewayActivity, and a security-status
 * button whose label is replaced by the "ext" value of each
 * "dalravex.security.read.control.notify" broadcast. Each onStart sends a status read request, and
 * it reloads the content first when the static isSwitch flag is true. onDestroy removes the
 * content fragment, resets static state in AbstractControlFragment, and unregisters the receiver
 * and the manager's listener.
 */
package com.dalravex.assistance.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.ProductFlavorData;
import com.dalravex.assistance.commom.basefragment.BaseFragment;
import com.dalravex.assistance.security.SecurityControlManager;

/**
 * 电器控制
 */
public class ControlFragment extends BaseFragment {
    private static String TAG = "ControlFragment";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(com.dalravex.assistance.sgai.R.id.titleTextV)
    TextView titleTextV;
    @BindView(R.id.label_back_btn)
    TextView label_back_btn;
    @BindView(R.id.label_settingBtn)
    TextView label_settingBtn;
    @BindView(R.id.viewTop)
    View viewTop;

    /**
     * Set true once the view is inflated; onDestroy only removes the content fragment and resets
     * AbstractControlFragment when it is true, then clears it.
     */
    private boolean isLoaded;

    private Unbinder unbinder;
    private SecurityControlManager mSecurityControlManager;
    /**
     * Public and static, so any code can ask for a content reload; onStart checks it and sets it
     * back to false, giving one reload per request.
     */
    public static boolean isSwitch = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, before any onStart, so the receiver is already in place when the first
        // status read is sent.
        register();
        mSecurityControlManager = new SecurityControlManager(getActivity());
        mSecurityControlManager.registerLister();
        // Uses the activity's fragment manager, not a child manager, with the class name as tag;
        // onDestroy looks the fragment up by that same tag.
        loadFragment(R.id.fl_content, ControlFragmentContent.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ctrl_office, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Clearing the toolbar's own title keeps the action bar from showing a title beside
        // titleTextV.
        toolbar.setTitle("");
        activity.setSupportActionBar(toolbar);
        isLoaded = true;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires viewTop's parent to be a LinearLayout; the spacer is sized to the
        // status bar height from BaseFragment.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        viewTop.setLayoutParams(layoutParams);
        titleTextV.setText("电器");
        label_settingBtn.setVisibility(View.VISIBLE);
        // Initial label, later overwritten by the receiver with the status text from each
        // broadcast.
        label_settingBtn.setText("未布防");

        // The click listener is attached only for this product flavor; otherwise the button shows
        // the status but does nothing.
        if (ProductFlavorData.authorities.equals(GlobalVariable.authoritiesCommunity)) {
            label_settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The command is chosen from the current label text: an exact match (after
                    // trim) sends IAS_NORMAL, and any other text, including whatever a broadcast
                    // wrote, sends IAS_CANCEL.
                    if (label_settingBtn.getText().toString().trim().equals("未布防")) {
                        mSecurityControlManager.sendMsg(HA_CMDID_E.HA_CMDID_IAS_SET,
                                HA_ATTRID_E.HA_ATTRID_IAS_STATUS,
                                zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_IAS_NORMAL));
                    } else {
                        mSecurityControlManager.sendMsg(HA_CMDID_E.HA_CMDID_IAS_SET,
                                HA_ATTRID_E.HA_ATTRID_IAS_STATUS,
                                zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_IAS_CANCEL));
                    }
                }

            });
        }
        label_back_btn.setVisibility(View.VISIBLE);
        label_back_btn.setText("切换网关");
        label_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "网关切换");
                switchGateway();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("test", "ControlFragment onStart");
        if (isSwitch) {
            loadFragment(R.id.fl_content, ControlFragmentContent.class.getName());
            isSwitch = false;
        }
        // Sent on every start, with an invalid attribute id and an empty value, so the label is
        // refreshed after the view has been recreated.
        mSecurityControlManager.sendMsg(HA_CMDID_E.HA_CMDID_IAS_READ, HA_ATTRID_E.HA_ATTRID_INVALID, "");
    }

    private void switchGateway() {
        Intent intent = new Intent(getActivity(), SwitchGatewayActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * replace removes whatever fragment is already in the container, so repeated loads do not
     * stack copies of the content.
     */
    private void loadFragment(int resId, String fragmentName) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = Fragment.instantiate(activity, fragmentName);
        transaction.replace(resId, fragment, fragmentName);
        transaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // 注册
    private void register() {
        // 只有注册了 receiver 对应的 action 的事件时，receiver 才能收到对应的事件
        // 本地广播：别的应用发不进来
        IntentFilter filter = new IntentFilter();
        filter.addAction("dalravex.security.read.control.notify");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    // 设置监听
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "dalravex.security.read.control.notify":
                    String ext = intent.getStringExtra("ext");
                    // 视图已销毁时不写，视图重建后 onStart 会再读取
                    if (ext != null && !ext.isEmpty() && label_settingBtn != null) {
                        label_settingBtn.setText(ext);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets the bound views to null, which is why the receiver checks label_settingBtn
        // before writing to it.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG,"onDestroy");
        if (isLoaded) {
            // These static fields outlive this instance, so they are reset here to isFirst true
            // and currentView 0 for the next control screen.
            AbstractControlFragment.isFirst = true;
            AbstractControlFragment.currentView = 0;

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(ControlFragmentContent.class.getName());
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            // commitAllowingStateLoss is used because onDestroy can run after the activity has
            // saved its state, where commit() would throw.
            transaction.commitAllowingStateLoss();
            isLoaded = false;
        }
        // Pairs with register() and registerLister() in onCreate; without this the receiver and
        // listener would stay attached after the fragment is gone.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        mSecurityControlManager.removeLister();
        super.onDestroy();
    }
}
