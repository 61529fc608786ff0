/*
 * Screen that binds a wall switch to this device. addView loads the current gateway's switches and
 * lists their labels in the same order; a tap sends the bind request for the switch tapped. The
 * bind reply broadcasts "dalravex.device.bind.action" with the caller's position, then closes the
 * activity. The screen is never read and opens full screen.
 */
package com.dalravex.assistance.control.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance_core.dbbean.DevicesEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * "绑定开关": lists the switches of the current gateway; the chosen one is bound to this light
 * through the gateway (HA_CMDID_DEV_BIND, HA_ATTRID_DEV_ID = the switch's name).
 */
public class BindSwitchFragment extends AbstractEqtFragment implements AdapterView.OnItemClickListener {

    /** haid of a wall switch */
    static final String SWITCH = "01040101";
    /**
     * Same order as the labels in the list, so a row position picks the switch.
     */
    private List<DevicesEntity> switches;

    @Override
    public boolean isRead() {
        return false;
    }

    @Override
    public boolean isSingle() {
        return true;
    }

    @Override
    public int showType() {
        return 2;
    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup container) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_bind_switch, container, false);
        // An empty result simply shows an empty list.
        switches = AppContext.getDBManager().getDeviceByHaid(SWITCH, AppContext.getZytInfo().getGwID());
        List<String> labels = new ArrayList<>();
        for (DevicesEntity d : switches) labels.add(d.getLabel());
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(this);
        titleTextV.setText("绑定开关");
        showBackBtn(true);
        container.addView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        ControlXML xc = pm.getAttrEditable();
        xc.setCmdId(HA_CMDID_E.HA_CMDID_DEV_BIND);
        xc.setEqName(getDevicesEntity().getName());
        // The chosen switch's name goes as the device id of the bind.
        xc.setValue(HA_ATTRID_E.HA_ATTRID_DEV_ID, switches.get(position).getName());
        action(pm);
    }

    @Override
    public void updateUI(ProtocolMessage pm) {
        // Other replies for the same device, matched only by eqName, are ignored here.
        if (pm.getAttr().getCmdId() != HA_CMDID_E.HA_CMDID_DEV_BIND) return;
        Bundle bundle = new Bundle();
        // The position comes from the arguments DevicesControlsActivity fills from its intent, 0
        // when the intent has none.
        bundle.putInt("position", getArguments().getInt("position"));
        Intent intent = new Intent("dalravex.device.bind.action");
        intent.putExtra("bundle", bundle);
        activity.sendBroadcast(intent);
        ToastUtil.showMessage(activity, "绑定成功");
        // Only success closes the screen; an error reply keeps it open, with the default error
        // toast.
        activity.finish();
    }
}
