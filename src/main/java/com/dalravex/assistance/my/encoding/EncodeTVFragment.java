/*
 * Turns a stored infrared code table into a grid of key buttons and sends the chosen key's code
 * through the gateway. onCreate fills the table from the arguments, and onViewCreated builds one
 * button per key, skipping three metadata entries. send combines that metadata with the key's code
 * into a control request for the message manager. Subclasses only change the title.
 */
package com.dalravex.assistance.my.encoding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance_core.httpbaen.CodeBean;
import com.dalravex.assistance_core.utils.LogUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 电视遥控：匹配时保存的码表("cmd" 或 "cmdStr")每个键一个按钮，按下经网关发出红外码
 */
public class EncodeTVFragment extends BaseTitleFragment {

    /**
     * A TreeMap keeps keys sorted, so buttons appear in the string order of key names rather than
     * the order received.
     */
    private final Map<String, CodeBean> codes = new TreeMap<>();
    private TextView tvModel;
    private GridLayout glKeys;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // "cmd" wins over "cmdStr"; with neither, the table stays empty and no buttons appear.
        SerializableMap cmd = (SerializableMap) bundle.getSerializable("cmd");
        if (cmd != null) {
            codes.putAll(cmd.getMap());
        } else if (bundle.getString("cmdStr") != null) {
            for (Map.Entry<String, Object> entry : JSON.parseObject(bundle.getString("cmdStr")).entrySet()) {
                // Each JSON value is turned back into text and parsed again as a CodeBean.
                codes.put(entry.getKey(), JSON.parseObject(entry.getValue() + "", CodeBean.class));
            }
        }
    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup rootContent) {
        View view = inflater.inflate(R.layout.encode_remote_fragment, rootContent);
        tvModel = (TextView) view.findViewById(R.id.tv_remote_model);
        glKeys = (GridLayout) view.findViewById(R.id.gl_remote_keys);
        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextV.setText(title());
        Bundle bundle = getArguments();
        // Shows type, brand and model joined by underscores, e.g. "TV_BrandA_M1".
        tvModel.setText(bundle.getString("type_name") + "_" + bundle.getString("brand_name") + "_" + bundle.getString("model_rmodel"));
        for (final String key : codes.keySet()) {
            // These entries describe the code table itself and are read by send rather than shown
            // as keys.
            if (key.equals("ext_code") || key.equals("code_type") || key.equals("sub_type")) {
                continue;
            }
            Button button = new Button(getActivity());
            button.setText(key);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(key);
                }
            });
            glKeys.addView(button);
        }
    }

    protected String title() {
        return "电视遥控";
    }

    private String queryValue(String key) {
        // A missing key gives an empty string, so absent metadata adds nothing to the request.
        return codes.get(key) == null ? "" : codes.get(key).getSrc();
    }

    /** 同逐个匹配的测试键：ext_code + 码，自定义码型不带 ext_code */
    private void send(String key) {
        ProtocolMessage request = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        ControlXML xml = request.getAttrEditable();
        xml.setCmdId(HA_CMDID_E.HA_CMDID_AIRBOX_CTRL);
        xml.setEqName("0");
        String ext_code = queryValue("ext_code");
        // For the custom code type the prefix is dropped and the device ID attribute is sent
        // empty. Otherwise the command is ext_code followed by the key's code, e.g. "A1" + "0F"
        // gives "A10F".
        if (zyt.str2ha_attr(queryValue("code_type")) == HA_ATTR_E.HA_ATTRID_INFRARED_CODE_CUSTOM) {
            ext_code = "";
            xml.setValue(HA_ATTRID_E.HA_ATTRID_DEV_ID, "");
        }
        xml.setValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD, ext_code + queryValue(key));
        xml.setValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CODE_TYPE, queryValue("code_type"));
        xml.setValue(HA_ATTRID_E.HA_ATTRID_INFRARED_SUB_TYPE, queryValue("sub_type"));
        LogUtil.e("EncodeTVFragment", "发送消息：" + request.toXml());
        AppContext.getZytCore().getmMessageManager().sendMessage(request);
    }

    @Override
    public void back() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
