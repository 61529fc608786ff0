/*
 * Drives a split air conditioner screen made of a power switch, three summary labels, and a list
 * with mode, fan speed and set-temperature rows. On start it sends a device read request. Protocol
 * messages passed to updateUI are turned from attribute strings into display labels, which refresh
 * the switch, the labels and the list. Picking a value or toggling the switch builds a control
 * request through ctrlCmd, which tags it with the device name and the line held in apart. Display
 * labels come from string-array resources, and the values sent come from parallel arrays of
 * protocol strings, matched by index.
 */
package com.dalravex.assistance.control.devices;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.R;
import com.dalravex.assistance_core.dbbean.DevicesExtParamEntity;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DaikinAirConditioningFragment extends AbstractEqtFragment implements CompoundButton.OnCheckedChangeListener, LvAdapterDaikinAir.OnSettingClickListener {

    private static final String TAG = "DaikinAirConditioning";
    /**
     * Extension parameters for this gateway and device pair, loaded in onCreate; only queryValue
     * reads them.
     */
    private List<DevicesExtParamEntity> extList;

    private ListView listView;
    private List<SettingData> settingList;
    private SwitchCompat switchBt;
    private TextView tvTemp,tvFan,tvMode;
    /**
     * Line sent as HA_ATTRID_LINE with every request. It starts as "1", but onCreate replaces it
     * with the device's extfield; if that is null, ctrlCmd returns without sending.
     */
    private String apart="1";

    /**
     * Protocol strings for the mode row, indexed like settingModes: picker index i sends
     * modeAttr[i], and an incoming mode found at index i displays settingModes.get(i).
     */
    private String[] modeAttr={zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_AUTO), zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_VENTILATE)
            , zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_REFRIGERATE), zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_HEATING)};
    /**
     * Fan speed protocol strings, paired by index with settingWinds in the same way modeAttr pairs
     * with settingModes.
     */
    private String[] fanAttr={zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_AUTO), zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_LOW), zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_MIDDLE), zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_HIGHT)};
    /**
     * Set points sent to the device: picker index 0 sends "16", index 4 sends "20", index 16 sends
     * "32", and any index past 16 yields "" so no command goes out.
     */
    private String[] tempAttr={"16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31","32"};
    /**
     * Index 0 is sent when the switch turns on, index 1 when it turns off.
     */
    private String[] onOff={ zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_ON),zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_OFF)};

    @Override
    public boolean isSingle() {
        return false;
    }

    @Override
    public int showType() {
        return 2;
    }

    @Override
    public boolean isRead() {
        return false;
    }

    private LvAdapterDaikinAir adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The label lists must exist before onViewCreated and updateUI index into them.
        initSettingValue();

        String deviceuuid = getDevicesEntity().getUuid();
        String gatewayuuid = getDevicesEntity().getGateway_uuid();
        apart=getDevicesEntity().getExtfield();
        extList = AssistanceManager.getmAssistanceManager().getmZytCore().getmDBManager().getDeviceExtParamsList(gatewayuuid, deviceuuid);
    }

    /**
     * Display labels loaded by initSettingValue. Positions line up with modeAttr, fanAttr and
     * tempAttr by index, so reordering a resource array without its protocol array changes what is
     * sent.
     */
    private List<String> settingModes, settingWinds, settingTemps;

      @Override
    public void addView(LayoutInflater inflater, ViewGroup rootView) {
        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.equipment_daikin_air, rootView, false);
        titleTextV.setText(getDevicesEntity().getLabel());
        showBackBtn(true);
        rootView.addView(mainView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initItemData also stores this list in the settingList field, so the local here and the
        // field are the same list that updateUI and the picker later edit.
        List<SettingData> settingList = initItemData();
        adapter = new LvAdapterDaikinAir(getActivity(), settingList);
        adapter.setOnSettingClickListener(this);
        listView.setAdapter(adapter);
        // Rows are 0 mode, 1 fan, 2 temperature; the labels show these placeholders until updateUI
        // receives values.
        tvMode.setText(settingList.get(0).getSettingValue());
        tvFan.setText(settingList.get(1).getSettingValue());
        tvTemp.setText(settingList.get(2).getSettingValue());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests fresh state each time the fragment starts.
        read();
    }

    /**
     * The row order built here fixes the positions used by onSetting, showPickerView, updateUI and
     * the valueOf helpers.
     */
    private List<SettingData> initItemData() {
        settingList = new ArrayList<>();
        List<String> names = new ArrayList<>();
        names.add("模式");
        names.add("风速");
        names.add("温度设置");
        List<String> values = new ArrayList<>();
        values.add("制冷");
        values.add("自动");
        values.add("20");

        for (int i = 0; i < 3; i++) {
            SettingData sd = new SettingData();
            sd.setSettingName(names.get(i));
            sd.setSettingValue(values.get(i));
            settingList.add(sd);
        }
        return settingList;
    }

    private void initView(View view) {
        switchBt = (SwitchCompat) view.findViewById(R.id.on_off);
        tvTemp = (TextView) view.findViewById(R.id.temp);
        tvMode = (TextView) view.findViewById(R.id.mode);
        tvFan = (TextView) view.findViewById(R.id.fan);
        listView = (ListView) view.findViewById(R.id.lv_daikin);
        switchBt.setOnCheckedChangeListener(this);
    }

    @Override
    public void updateUI(ProtocolMessage pm) {
        super.updateUI(pm);
        if(pm==null) return;
        ControlXML attr=pm.getAttr();
        if(attr!=null){
            Log.i("actionXML",attr.toXml());
            String valueMode=attr.getValue(HA_ATTRID_E.HA_ATTRID_AIR_MODE);
            if(valueMode!=null){
                // Finds the protocol string's index in modeAttr; a value equal to modeAttr[2]
                // shows settingModes.get(2), and an unknown string gives -1 and leaves the row
                // unchanged.
                int pageM=new ArrayList<>(Arrays.asList(modeAttr)).indexOf(valueMode);
                if(pageM>=0) {
                    settingList.get(0).setSettingValue(settingModes.get(pageM));
                    tvMode.setText(settingModes.get(pageM));
                }
            }

            String valueFan=attr.getValue(HA_ATTRID_E.HA_ATTRID_FAN_SPEED);
            if(valueFan!=null){
                // Same index lookup for fan speed, against fanAttr and settingWinds.
                int pageF=new ArrayList<>(Arrays.asList(fanAttr)).indexOf(valueFan);
                if(pageF>=0) {
                    settingList.get(1).setSettingValue(settingWinds.get(pageF));
                    tvFan.setText(settingWinds.get(pageF));
                }
            }

            String setTemp=attr.getValue(HA_ATTRID_E.HA_ATTRID_SET_TEMP);
            if(setTemp!=null){
                // The set point only updates the list row, with a ℃ suffix; the top temperature
                // label shows the current temperature instead.
                settingList.get(2).setSettingValue(setTemp+"℃");
            }

            String curTemp=attr.getValue(HA_ATTRID_E.HA_ATTRID_CUR_TEMP);
            if(curTemp!=null){
                tvTemp.setText(curTemp);
            }

            String onOffState=attr.getValue(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS);
            if(onOffState!=null){
                // Any status other than the ON attribute unchecks the switch. setChecked does not
                // press the view, so onCheckedChanged sends no command back for it.
                if(zyt.str2ha_attr(onOffState)==HA_ATTR_E.HA_ATTR_ON) switchBt.setChecked(true);
                else switchBt.setChecked(false);
            }
            // Pushes the edited rows to the adapter once, after all attributes are applied.
            adapter.setList(settingList);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a touch sends a power command; programmatic changes from updateUI are ignored here.
        if (buttonView.isPressed()) {
            controlSwitch(isChecked);
        }
    }

    @Override
    public void onSetting(int position, List<SettingData> list) {
        switch (position) {
            case 0://模式
                showPickerView(settingModes, list, position);
                break;
            case 1://风速
                showPickerView(settingWinds, list, position);
                break;
            case 2:
                showPickerView(settingTemps, list, position);
        }
    }

    @Override
    public void read() {
        // The read request carries only the line, the read command id and the equipment name;
        // updateUI reads the same attribute ids from incoming messages.
        ProtocolMessage pm=new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        ControlXML xc=pm.getAttrEditable();
        xc.setValue(HA_ATTRID_E.HA_ATTRID_LINE,apart);
        xc.setCmdId(HA_CMDID_E.HA_CMDID_DEV_READ);
        xc.setEqName(getDevicesEntity().getName());
        LogUtil.e("setEqName",getDevicesEntity().getName());
        action(pm);
    }

    private void initSettingValue() {
        String[] modes = getResources().getStringArray(R.array.setting_mode);
        String[] winds = getResources().getStringArray(R.array.setting_wind);
        String[] temps = getResources().getStringArray(R.array.setting_temperature);
        settingModes = new ArrayList<>();
        settingWinds = new ArrayList<>();
        settingTemps = new ArrayList<>();
        settingModes.addAll(Arrays.asList(modes));
        settingWinds.addAll(Arrays.asList(winds));
        settingTemps.addAll(Arrays.asList(temps));
    }

    /**
     * Opens a single-column picker over a row's label list. On selection it rewrites the row,
     * mirrors mode and fan into the top labels, and sends the command with the protocol string at
     * the same index. Tapping outside does not dismiss it.
     */
    private void showPickerView(final List<String> options1Items, final List<SettingData> setting, final int position) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1);
                setting.get(position).setSettingValue(tx);
                adapter.setList(setting);//更新列表

                // Temperature has no case because the top temperature label shows the current
                // reading, not the set point.
                switch (position){//更新上面控制框
                    case 0:
                        tvMode.setText(tx);
                        break;
                    case 1:
                        tvFan.setText(tx);
                        break;
                }

                Log.e(TAG,"onOptionsSelect(DaikinAirConditioningFragment.java:202)-->>控制指令："+valueOfAttr(position,options1));
                // For example, position 1 with options1 3 sends HA_CMDID_DEV_FAN_SPEED,
                // HA_ATTRID_FAN_SPEED and fanAttr[3]; position 2 with options1 4 sends
                // HA_CMDID_DEV_TEMP, HA_ATTRID_SET_TEMP and "20".
                ctrlCmd(valueOfHaCmdId(position),valueOfHaAttrId(position),
                        valueOfAttr(position,options1),apart);
            }
        }).setTitleText(setting.get(position).getSettingName())
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setOutSideCancelable(false)
                .build();

        pvOptions.setPicker(options1Items);//一级选择器
        pvOptions.show();
    }

    /**控制开关
     *
     * @param isChecked
     */
    private void controlSwitch(boolean isChecked) {
        // Both states use the same command and attribute, and only the value from onOff differs.
        if(isChecked) {//开
            ctrlCmd(HA_CMDID_E.HA_CMDID_DEV_ON_OFF,HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS,onOff[0],apart);
        }else {
            ctrlCmd(HA_CMDID_E.HA_CMDID_DEV_ON_OFF,HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS,onOff[1],apart);
        }
    }

    /**发送控制指令
     *
     * @param id
     * @param attr
     * @param value
     * @param line
     */
    private void ctrlCmd(HA_CMDID_E id, HA_ATTRID_E attr, String value,String line){
        // Returns without sending when any part is missing; an out-of-range picker index reaches
        // here as "" from valueOfAttr and is dropped this way.
        if(id==null||attr==null||value.isEmpty()||line==null) return ;
        ProtocolMessage pm= new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        ControlXML xc = pm.getAttrEditable();
        xc.setCmdId(id);
        xc.setEqName(getDevicesEntity().getName());
        // Every control message carries the equipment name and line alongside the single changed
        // attribute.
        xc.setValue(HA_ATTRID_E.HA_ATTRID_LINE,line);
        xc.setValue(attr, value);
        action(pm);
    }

    /**Fragment中不同索引对应后台协议CmdId类型
     *
     * @param position
     * @return
     */
    private HA_CMDID_E valueOfHaCmdId(int position){
        // Positions outside 0 to 2 give null, which makes ctrlCmd send nothing.
        switch (position) {
            case 0:
                return HA_CMDID_E.HA_CMDID_DEV_AIR_MODE;
            case 1:
                return HA_CMDID_E.HA_CMDID_DEV_FAN_SPEED;
            case 2:
                return HA_CMDID_E.HA_CMDID_DEV_TEMP;
        }
        return null;
    }

    /**
     * Uses the same row order as valueOfHaCmdId and also returns null outside 0 to 2.
     */
    private HA_ATTRID_E valueOfHaAttrId(int position){
        //选择列表中哪个列表的位置
        switch (position) {
            case 0:
                return HA_ATTRID_E.HA_ATTRID_AIR_MODE;
            case 1:
                return HA_ATTRID_E.HA_ATTRID_FAN_SPEED;
            case 2:
                return HA_ATTRID_E.HA_ATTRID_SET_TEMP;
        }
        return null;
    }

    /**
     * Returns "" past the end of the chosen array, for example index 4 for modeAttr, which has
     * four entries, or for an unknown row.
     */
    private String valueOfAttr(int position,int value){
        switch (position) {
            case 0:
                if(modeAttr.length-1<value) return "";
                return modeAttr[value];
            case 1:
                if(fanAttr.length-1<value) return "";
                return fanAttr[value];
            case 2:
                if(tempAttr.length-1<value) return "";
                return tempAttr[value];
        }
        return "";
    }

    /**
     * Linear search for the first entry whose key equals key; returns null when the list is absent
     * or nothing matches.
     */
    private String queryValue(String key){
        if(extList==null) return null;
        for(int i=0;i< extList.size();i++){
            DevicesExtParamEntity val=extList.get(i);
            if(val.getExt_key().equals(key)){
                return val.getExt_value();
            }
        }
        return null;
    }
}
