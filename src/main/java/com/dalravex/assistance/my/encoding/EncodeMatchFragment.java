/*
 * Walks the user through the infrared remote models listed for the brand and device type in the
 * fragment arguments, sending one test code per model so the user can see which remote works.
 * initData loads the model list, and match moves cur_position to a model. The four-argument decode
 * then fetches that model's code set on a new thread, from the app's own server first and the code
 * library second. The handler drops replies for models already stepped past, keeps the codes in
 * map_cmd and the bundle, and actionMessage sends one code. Save hands the bundle to the next
 * setup fragment.
 */
package com.dalravex.assistance.my.encoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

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
import com.dalravex.assistance.commom.util.ThreadPoolUtil;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.commom.util.UIHelper;
import com.dalravex.assistance.commom.widget.ProgressBarDialog;
import com.dalravex.assistance_core.httpbaen.CodeBean;
import com.dalravex.assistance_core.httphelper.LoginHttp;
import com.dalravex.assistance_core.httphelper.YkanHttp;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.utils.LogUtil;
import com.dalravex.assistance_core.yaokanbean.RemoteDetailsBean;
import com.dalravex.assistance_core.yaokanbean.RemoteMatchedBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncodeMatchFragment extends BaseTitleFragment {

    @BindView(R.id.tv_device)
    TextView tvDevice;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_warn)
    TextView tvWarn;
    @BindView(R.id.btn_match)
    Button btnMatch;
    @BindView(com.dalravex.assistance.sgai.R.id.btn_save)
    Button btnSave;
    @BindView(R.id.ib_previous)
    ImageButton ibPrevious;
    @BindView(R.id.ib_next)
    ImageButton ibNext;
    /**
     * The fragment arguments: read for brand_id, type_id, type_name, brand_name and uuid, and
     * written with the chosen codes and model so save can hand this same bundle to the next
     * fragment.
     */
    private Bundle bundle;
    private ThreadPoolUtil.ThreadPoolProxy threadPoolProxy;
    private ProgressBarDialog progress;
    /**
     * -1 means no model has been stepped to yet, so the first forward step lands on 0.
     */
    private int cur_position = -1;//当前的position
    private Unbinder unbinder;
    /**
     * Guards match against re-entry; it is cleared again before match returns, including on the
     * empty-list exit.
     */
    private boolean matchLoading;//是否正在加载
    /**
     * Set only when the current model's code set arrives (GET_ENCODE or SKIP_TARGET); save is refused
     * until then.
     */
    private boolean match;//是否匹配过
    /**
     * While true the runnable keeps reposting itself, the previous and next buttons are disabled
     * and save is refused.
     */
    private boolean auto;//是否正在自动匹配

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pool used only for the model list request; each code fetch starts its own thread
        // instead.
        threadPoolProxy = ThreadPoolUtil.getDownloadPool();
        progress = new ProgressBarDialog(getActivity(), R.style.DialogStyle);
        // The user cannot dismiss the dialog; the handler dismisses it on every message it
        // receives.
        progress.setCancelable(false);
        bundle = getArguments();
    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup rootContent) {
        View view = inflater.inflate(R.layout.encode_match_fragment, rootContent);
        unbinder = ButterKnife.bind(this, view);
        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextV.setText("逐个匹配");
    }

    @Override
    public void onStart() {
        super.onStart();
        // initData runs on every onStart, so coming back to this fragment reloads the model list
        // while cur_position keeps its old value.
        initData();
    }

    /**
     * 获取型号数据
     */
    private void initData() {
        progress.show();
        threadPoolProxy.execute(new Runnable() {
            @Override
            public void run() {
                // The result may be null; it goes to the handler as GET_DEVICE_MODEL either way.
                RemoteMatchedBean modelRemoteMatched = YkanHttp.getInstance().getModelRemoteMatched(bundle.getInt("brand_id"), bundle.getInt("type_id"), "", 2, 0);
                Message message = handler.obtainMessage();
                message.what = GET_DEVICE_MODEL;
                message.obj = modelRemoteMatched;
                handler.sendMessage(message);
            }
        });
    }

    private static final int GET_DEVICE_MODEL = 0;
    private static final int GET_ENCODE = 1;
    private static final int SKIP_TARGET = 2;
    private static final int FAIL_ENCODE = 3;
    /**
     * Replies from the worker threads arrive here one at a time; the progress dialog is dismissed
     * first, whatever the message type.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progress.dismiss();
            switch (msg.what) {
                case GET_DEVICE_MODEL://获取当前型号数据成功
                    RemoteMatchedBean remoteMatchedBean = (RemoteMatchedBean) msg.obj;
                    if (remoteMatchedBean == null) {
                        ToastUtil.showMessage(getActivity(), "未找到支持的型号");
                        // With no result the fragment leaves at once, so the user never sees an
                        // empty matching screen.
                        getFragmentManager().popBackStack();
                        return;
                    }
                    list_device_model = remoteMatchedBean.getRs();
                    if (list_device_model == null || list_device_model.size() == 0) {
                        // An empty list leaves the screen unchanged; match then refuses to step.
                        return;
                    }
                    // Auto stepping is offered only when there is more than one model to cycle
                    // through.
                    if (list_device_model.size() > 1) {
                        btnMatch.setVisibility(View.VISIBLE);
                    }else {
                        btnMatch.setVisibility(View.INVISIBLE);
                    }
                    tvDevice.setText(bundle.getString("type_name") + "_" + bundle.getString("brand_name"));
                    break;
                case GET_ENCODE://自方服务器获取数据成功
                    // arg1 is the model the codes were fetched for; those of a model stepped past are dropped.
                    if (msg.arg1 != cur_position) {
                        break;
                    }
                    // Only from this point on does save accept the press.
                    match = true;
                    // Own-server codes arrive already parsed; decode(null) copies them into the
                    // bundle and picks the code to test.
                    map_cmd = (Map<String, CodeBean>) msg.obj;
                    String cmd = decode(null);
                    actionMessage(HA_CMDID_E.HA_CMDID_DEV_INFRARED_CMD, cmd);
                    break;
                case SKIP_TARGET://红外编码库获取数据成功
                    if (msg.arg1 != cur_position) {
                        break;
                    }
                    match = true;
                    // Library codes arrive as one JSON string, which decode parses into a fresh
                    // map_cmd before picking the test code.
                    String cmdStr = msg.obj.toString();
                    String testCode = decode(cmdStr);
                    actionMessage(HA_CMDID_E.HA_CMDID_DEV_INFRARED_CMD, testCode);
                    break;
                case FAIL_ENCODE://获取遥控器编码失败
                    // Auto mode is stopped before leaving, so the runnable does not keep stepping.
                    stopRunnable();
                    // With flag 0, every state above the EncodeSettingFragment entry is popped and
                    // that entry stays showing.
                    getFragmentManager().popBackStack(EncodeSettingFragment.class.getName(), 0);
                    break;
            }
        }
    };
    private String cur_cmdStr;
    /**
     * Each run steps forward one model, then schedules itself again 4000 ms later; only
     * stopRunnable ends the cycle.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            match(false);
            handler.postDelayed(this, 4000);
        }
    };

    /**
     * Does nothing unless auto mode is on, so back and onDestroyView can call it unconditionally;
     * it restores the step buttons and the button text.
     */
    private void stopRunnable() {
        if (!auto) {
            return;
        }
        handler.removeCallbacks(runnable);
        auto = false;
        ibNext.setEnabled(true);
        ibPrevious.setEnabled(true);
        btnMatch.setText("自动");
    }

    private Map<String, CodeBean> map_cmd;

    //指令编码
    private String decode(String cmdStr) {
        if (cmdStr != null) {
            map_cmd = new HashMap<>();
            bundle.putString("cmdStr", cmdStr);
            bundle.remove("cmd");
            Map<String, Object> map = JSON.parseObject(cmdStr);
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Each value is turned into text and parsed again as one CodeBean under its key; a
                // "power" entry, for example, becomes map_cmd.get("power").
                CodeBean codeBean = JSON.parseObject(entry.getValue() + "", CodeBean.class);
                map_cmd.put(entry.getKey(), codeBean);
            }
        } else {
            if (map_cmd != null) {
                SerializableMap serializableMap = new SerializableMap();
                serializableMap.setMap(map_cmd);
                bundle.putSerializable("cmd", serializableMap);
                bundle.remove("cmdStr");
            }
        }
        String s = "";
        switch (bundle.getInt("type_id")) {
            case 3:
            case 5:
            case 4:
            case 9:
                break;
            case 2:
            case 1:
                s = queryValue("power");
                break;
            case 7:
                s = queryValue("on");
                break;
            case 10:
                s = queryValue("power");
                break;
        }
        return s;
    }

    private String queryValue(String key) {
        // Returns the key's src code, or "" when there is no map yet or no such key.
        if (map_cmd != null && map_cmd.get(key) != null) {
            return map_cmd.get(key).getSrc();
        }
        return "";
    }

    /**
     * Models for this brand and type, set by the GET_DEVICE_MODEL reply; null until then.
     */
    private List<RemoteMatchedBean.RemoteMatched> list_device_model;

    /**
     * 开始匹配
     */
    private void match(boolean right) {
        if (matchLoading) {
            return;
        }
        matchLoading = true;
        // Nothing to step through before the list comes or when it is empty.
        if (list_device_model == null || list_device_model.size() == 0) {
            matchLoading = false;
            return;
        }
        if (right) {
            cur_position--;
        } else {
            cur_position++;
        }
        if (cur_position < 0) {
            cur_position = list_device_model.size() - 1;
        }
        if (cur_position > list_device_model.size() - 1) {
            cur_position = 0;
        }
        Log.e("EncodeMatchFragment", "当前的position:" + cur_position);
        RemoteMatchedBean.RemoteMatched remoteMatched = list_device_model.get(cur_position);
        tvNum.setText("(" + (cur_position + 1) + "/" + list_device_model.size() + ")");
        tvDevice.setText(bundle.getString("type_name") + "_" + bundle.getString("brand_name") + "_" + remoteMatched.getRmodel());
        decode(bundle.getString("type_name"), bundle.getString("brand_name"), remoteMatched.getBe_rmodel(), remoteMatched.getRid());
        matchLoading = false;
    }

    //匹配红外编码
    private void decode(String type_name, String brand_name, String model_rmodel, String model_id) {
        // cur_position is copied now so the reply names the model it was fetched for, even if the
        // user steps on while the thread runs.
        final int position = cur_position;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String modelName = type_name + "_" + brand_name + "_" + model_rmodel;
                // A null map means the own server has no codes under this model name, so the
                // library is asked by model id instead.
                Map<String, CodeBean> encodingMap = getEncoding(modelName);//从自方服务器获取数据
                if (encodingMap != null) {
                    Log.e("EncodeModelFragment", "EncodeMatchFragment:从自己服务器获取到编码");
                    Message msg = handler.obtainMessage();
                    msg.what = GET_ENCODE;
                    msg.arg1 = position;
                    msg.obj = encodingMap;
                    handler.sendMessage(msg);
                } else {
                    //从红外编库获取编码
                    RemoteDetailsBean rcDetails = YkanHttp.getInstance().getRemoteDetails(model_id, 0);
                    if (rcDetails == null) {
                        ToastUtil.showMessage(getActivity(), "获取遥控器编码失败");
                        Message msg = handler.obtainMessage();
                        msg.what = FAIL_ENCODE;
                        handler.sendMessage(msg);
                        progress.dismiss();
                        return;
                    }
                    // A response code of 10004 also counts as failure; getEcodeUuid is called with
                    // the uuid from the arguments before the fragment backs out.
                    if (10004 == rcDetails.getCode()) {
                        ToastUtil.showMessage(getActivity(), "获取遥控器编码失败");
                        Log.e("EncodeModelFragment", rcDetails.getError());
                        Log.e("EncodeModelFragment", "传入的uuid：" + bundle.getString("uuid"));
                        LoginHttp.getInstance().getEcodeUuid(bundle.getString("uuid"), AppContext.getZytInfo().getUserToken());
                        Message msg = handler.obtainMessage();
                        msg.what = FAIL_ENCODE;
                        handler.sendMessage(msg);
                        progress.dismiss();
                        return;
                    }
                    String rc_command = rcDetails.getRc_command();
                    LogUtil.e("rc_command", rc_command);
                    Log.e("EncodeModelFragment", "EncodeMatchFragment:从红外编码库服务器获取到编码");
                    //同步红外编码到自方服务器
                    saveCmdStr(modelName, rc_command);
                    Message msg = handler.obtainMessage();
                    msg.what = SKIP_TARGET;
                    msg.arg1 = position;
                    msg.obj = rc_command;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Sends the test code to the device; empty data, as returned for unlisted types or missing
     * keys, sends nothing. The payload is ext_code followed by the code, with code_type and
     * sub_type taken from map_cmd. For a custom code type the prefix is dropped and the device id
     * is set empty.
     */
    private void actionMessage(HA_CMDID_E ha_cmdid_e, String data) {
        if (data.isEmpty()) {
            return;
        }
        ProtocolMessage request = new ProtocolMessage(MSG_TYPE_E.MSG_REQUEST);
        ControlXML xml = request.getAttrEditable();
        xml.setCmdId(ha_cmdid_e);
        xml.setEqName("0");
        String ext_code = queryValue("ext_code");
        if (zyt.str2ha_attr(queryValue("code_type")) == HA_ATTR_E.HA_ATTRID_INFRARED_CODE_CUSTOM) {
            ext_code = "";
            xml.setValue(HA_ATTRID_E.HA_ATTRID_DEV_ID, "");
        }
        xml.setValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CMD, ext_code + data);
        xml.setCmdId(HA_CMDID_E.HA_CMDID_AIRBOX_CTRL);
        xml.setValue(HA_ATTRID_E.HA_ATTRID_INFRARED_CODE_TYPE, queryValue("code_type"));
        xml.setValue(HA_ATTRID_E.HA_ATTRID_INFRARED_SUB_TYPE, queryValue("sub_type"));
        LogUtil.e("actionMessage", "发送消息：" + request.toXml());
        AssistanceManager.getmAssistanceManager().getmZytCore().getmMessageManager().sendMessage(request);
    }

    @OnClick({R.id.btn_match, com.dalravex.assistance.sgai.R.id.btn_save, R.id.ib_previous, R.id.ib_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_match:
                autoMatch();
                break;
            case com.dalravex.assistance.sgai.R.id.btn_save:
                // Save needs a received code set, no auto run and a non-empty list, checked in
                // that order.
                if (!match) {
                    ToastUtil.showMessage(getActivity(), "请先进行匹配");
                    return;
                }
                if (auto == true) {
                    ToastUtil.showMessageLong(getActivity(), "请先停止自动匹配");
                    return;
                }
                if (list_device_model == null||list_device_model.size()==0) {
                    return;
                }
                Log.e("EncodeMatchFragment", "保存前position:" + cur_position);
                // The model at cur_position is recorded in the bundle for the fragment opened
                // next.
                bundle.putString("model_rmodel", list_device_model.get(cur_position).getRmodel());
                bundle.putString("model_rid", list_device_model.get(cur_position).getRid());
                Log.e("EncodeMatchFragment", "保存时position:" + cur_position);
                switch (bundle.getInt("type_id")) {
                    // Types 3, 4, 5 and 9 record the model but open nothing.
                    case 3:
                    case 5:
                    case 4:
                    case 9:
                        break;
                    case 2:
                        UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, EncodeTVFragment.class.getName(), bundle);
                        break;
                    case 1:
                        // Both fragments get the same bundle, EncodeTVboxFragment first and then
                        // EncodeTVFragment; type 10 does the same.
                        UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, EncodeTVboxFragment.class.getName(), bundle);
                        UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, EncodeTVFragment.class.getName(), bundle);
                        break;
                    case 7:
                        UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, EncodeAirFragment.class.getName(), bundle);
                        break;
                    case 10:
                        UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, EncodeTVboxFragment.class.getName(), bundle);
                        UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, EncodeTVFragment.class.getName(), bundle);
                        break;
                }
                break;
            case R.id.ib_previous://上一个
                match(true);
                break;
            case R.id.ib_next://下一个
                match(false);
                break;

        }
    }

    /**
     * 将红外编码同步到自方服务器
     *
     * @param modelName 品牌型号名称
     * @param cmdStr    编码
     */
    private void saveCmdStr(String modelName, String cmdStr) {
        Log.e("EncodeMatchFragment", "正在保存到自己的服务器");
        LoginHttp.getInstance().saveEncoding(modelName, cmdStr, AppContext.getZytInfo().getUserToken());
    }

    private void autoMatch() {
        if (auto == false) {
            // The first step comes 2000 ms after the press, then every 4000 ms through the
            // runnable; manual stepping is blocked meanwhile.
            handler.postDelayed(runnable, 2000);//首次自动匹配前的延迟
            auto = true;
            ibNext.setEnabled(false);
            ibPrevious.setEnabled(false);
            btnMatch.setText("停止");
        } else {
            stopRunnable();
        }
    }

    @Override
    public void back() {
        // Auto mode is stopped first, so no pending step runs after the fragment leaves.
        stopRunnable();
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reposting runnable is stopped before the views it touches are unbound.
        stopRunnable();
        unbinder.unbind();
    }
}
