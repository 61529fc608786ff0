/*
 * Controls an infrared projection light through four tap areas: device power, light power,
 * brighter and dimmer. Each tap maps to a command key. The key's stored infrared code is looked up
 * in the device's extension parameters, loaded in onCreate, and sent as an infrared command
 * request with the code type and sub type from the same list. View fields are bound in addView and
 * released in onDestroyView.
 */
package com.dalravex.assistance.control.devices;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.dalravex.assistance.R;
import com.dalravex.assistance_core.dbbean.DevicesExtParamEntity;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.utils.LogUtil;

import java.util.List;

public class ProjectionLightFragment extends AbstractEqtFragment {
    @BindView(R.id.device_on_off_rl)
    RelativeLayout deviceOpenOrClose;
    @BindView(R.id.lightOpenOrClose)
    ImageView lightOpenOrClose;
    @BindView(R.id.light_plus_rl)
    RelativeLayout lightPlus;
    @BindView(R.id.light_minus_rl)
    RelativeLayout lightMinus;
    /**
     * Key and value pairs loaded once in onCreate; every queryValue lookup reads this snapshot, so
     * entries added later are not seen until the fragment is created again.
     */
    private List<DevicesExtParamEntity> extList;

    private Unbinder unbinder;
    private DBManager mDBManager;

    @Override
    public boolean isSingle() {
        return true;
    }

    @Override
    public int showType() {
        return 2;
    }

    @Override
    public boolean isRead() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDBManager = AssistanceManager.getmAssistanceManager().getmZytCore().getmDBManager();
        String deviceuuid = getDevicesEntity().getUuid();
        String gatewayuuid = getDevicesEntity().getGateway_uuid();
        extList = mDBManager.getDeviceExtParamsList(gatewayuuid, deviceuuid);
    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup rootView) {
        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.fragment_infrared_proj_light, rootView, false);
        // Binds the four views on the inflated layout; the Unbinder is kept so onDestroyView can
        // drop those view references.
        unbinder = ButterKnife.bind(this, mainView);
        showBackBtn(true);
        rootView.addView(mainView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextV.setText(getDevicesEntity().getLabel());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.device_on_off_rl, R.id.lightOpenOrClose, R.id.light_plus_rl, R.id.light_minus_rl})
    public void onClick(View view) {

        // Each id maps to an extension-parameter key; the key itself is never sent, only the value
        // stored under it.
        switch (view.getId()) {
            case R.id.device_on_off_rl:
                action("command_device_onoff");
                break;
            case R.id.lightOpenOrClose:
                action("command_light_onoff");
                break;
            case R.id.light_plus_rl:
                action("command_light_plus");
                break;
            case R.id.light_minus_rl:
                action("command_light_minus");
                break;
        }
    }

    /**
     * Builds one infrared request with extfield as the device id and the command, code type and
     * sub type taken from extension parameters. Tapping light_plus_rl, for example, sends the
     * value stored under command_light_plus.
     */
    public void action(String key) {
        ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        ControlXML xpm = pm.getAttrEditable();

        xpm.setCmdId(HA_CMDID_E.HA_CMDID_DEV_INFRARED_CMD);
        xpm.setEqName(getDevicesEntity().getName());

        String devId = getDevicesEntity().getExtfield();
        LogUtil.e("extfield", devId + "extfield");
        xpm.setValue(HA_ATTRID_E.HA_ATTRID_DEV_ID, devId);
        xpm.setValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD, queryValue(key));
        xpm.setValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CODE_TYPE, queryValue("code_type"));
        xpm.setValue(HA_ATTRID_E.HA_ATTRID_INFRARED_SUB_TYPE, queryValue("sub_type"));

        LogUtil.e("AbstractEqtFragment", "extfield=" + devId + "--发送消息：" + pm.toXml());
        action(pm);
    }

    /**
     * Returns the first matching value, or "" when no entry has the key, so a missing code is
     * still sent as an empty attribute.
     */
    private String queryValue(String key) {
        for (int i = 0; i < extList.size(); i++) {
            DevicesExtParamEntity val = extList.get(i);
            if (val.getExt_key().equals(key)) {
                return val.getExt_value();
            }
        }
        return "";
    }
}
