/*
 * Lists the air-energy devices of the current gateway, read from the database whenever the view is
 * created, and opens AirEnergyDetailedFragment in the mine container for adding or editing. The
 * add button sends isAdd true with an empty ID and name; a row sends isAdd false with the whole
 * device as a parcelable. Back pops one back-stack entry.
 */
package com.dalravex.assistance.my.airenergy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.UIHelper;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.ZytCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 空气能：当前网关的空气能设备，添加，点一项修改或删除(AirEnergyDetailedFragment 保存后回到这里)
 */
public class AirEnergyListFragment extends BaseTitleFragment {

    private ListView lvAirEnergy;

    @Override
    public void addView(LayoutInflater inflater, ViewGroup container) {
        // Inflating with a root and no attach flag attaches the layout to the container and
        // returns the container, which findViewById then searches.
        View view = inflater.inflate(R.layout.fragment_air_energy_list, container);
        lvAirEnergy = (ListView) view.findViewById(R.id.lv_air_energy);
        view.findViewById(R.id.bt_add_air_energy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAdd", true);
                bundle.putString("devicesID", "");
                bundle.putString("name", "");
                open(bundle);
            }
        });
        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextV.setText("空气能");
        ZytCore zytCore = AssistanceManager.getmAssistanceManager().getmZytCore();
        // Kept final so the click listener maps a row position back to the same device its label
        // was built from.
        final List<DevicesEntity> devices = zytCore.getmDBManager().getAirEnergyDevices(zytCore.getmZytInfo().getGwID());
        List<String> labels = new ArrayList<>();
        for (DevicesEntity device : devices) {
            // Row text is the label, two spaces, then the inside ID, e.g. "Heat pump  3".
            labels.add(device.getLabel() + "  " + device.getInside_id());
        }
        lvAirEnergy.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        lvAirEnergy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAdd", false);
                bundle.putParcelable("device", devices.get(position));
                open(bundle);
            }
        });
    }

    private void open(Bundle bundle) {
        UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, AirEnergyDetailedFragment.class.getName(), bundle);
    }

    @Override
    public void back() {
        // getFragmentManager is null once the fragment is detached, so back then does nothing.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
