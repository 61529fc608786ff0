/*
 * Lists the current gateway's doorbells by label, opens the detail screen for a tapped item, and
 * opens the add screen from the button. Both screens replace the content of fl_content_mine and go
 * on the back stack. The list is read from the database in onViewCreated, so it is rebuilt each
 * time the view is created again, such as after popping back from those screens.
 */
package com.dalravex.assistance.my.equesdoorbeel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.UIHelper;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.manager.ZytCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能猫眼：当前网关的猫眼(haid 01090457)，点一项修改，添加；从详情页返回时重新读取
 */
public class DoorbellSettingFragment extends BaseTitleFragment {

    private ListView lvDoorbell;

    @Override
    public void addView(LayoutInflater inflater, ViewGroup container) {
        // The layout must supply lv_doorbell and bt_add_doorbell, or the findViewById results here
        // are null and the calls that follow throw.
        View view = inflater.inflate(R.layout.fragment_doorbell_setting, container);
        lvDoorbell = (ListView) view.findViewById(R.id.lv_doorbell);
        view.findViewById(R.id.bt_add_doorbell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add screen with no arguments and pushes it on the back stack so Back
                // returns here.
                UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, DoorbellAddFragment.class.getName(), null);
            }
        });
        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextV.setText("智能猫眼");
        ZytCore zytCore = AppContext.getZytCore();
        // Gets the devices with this haid on the current gateway ID; the list is final because the
        // click listener below indexes into it.
        final List<DevicesEntity> doorbells = zytCore.getmDBManager().getDeviceByHaid("01090457", zytCore.getmZytInfo().getGwID());
        List<String> labels = new ArrayList<>();
        // Labels are built in the same order as doorbells, so a list position maps straight back
        // to its entity.
        for (DevicesEntity doorbell : doorbells) {
            labels.add(doorbell.getLabel());
        }
        lvDoorbell.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        lvDoorbell.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                DevicesEntity doorbell = doorbells.get(position);
                Bundle bundle = new Bundle();
                // The detail screen receives the device number, name and label as strings, plus
                // the whole entity as a Parcelable through DevicesEntity.writeToParcel.
                bundle.putString("devicesID", doorbell.getInside_id());
                bundle.putString("name", doorbell.getName());
                bundle.putString("label", doorbell.getLabel());
                bundle.putBoolean("isAdd", false);
                bundle.putParcelable("devices", doorbell);
                UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, DoorbellDetailedFragment.class.getName(), bundle);
            }
        });
    }

    @Override
    public void back() {
        // Pops one back-stack entry; skipped when the fragment has no fragment manager, such as
        // after it is detached.
        if (getFragmentManager() != null)
            getFragmentManager().popBackStack();
    }
}
