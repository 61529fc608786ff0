/*
 * Drives a screen for adding or editing one air-energy device on the current gateway. onCreate
 * loads the gateway's spaces and reads the arguments, and onViewCreated fills the form and the
 * space spinner from them. To add, the SID is first bound through a remote POST, and only on
 * success does saveEquipment store the device and refresh the local config on a worker thread.
 * Editing skips the bind and calls saveEquipment directly, while delete unbinds first and then
 * runs deleteDevice. Worker threads report back through the handler, which closes the shared
 * progress dialog and returns to the list screen on success.
 */
package com.dalravex.assistance.my.airenergy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.okhttp.Request;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.OkHttpClientManager;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.commom.widget.ProgressBarDialog;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.dbbean.SpacesEntity;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance_core.httpbaen.ConfigEntity;
import com.dalravex.assistance_core.httphelper.DevicesHttp;
import com.dalravex.assistance_core.httphelper.HttpMessageEntity;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.ZytCore;
import com.dalravex.assistance_core.utils.UUIDUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AirEnergyDetailedFragment extends BaseTitleFragment {

    /**
     * Message codes the worker threads send to handler: SAVE_DEVICE carries the save result string
     * in obj, and DELETE_DEVICE carries the outcome in arg1.
     */
    private static final int SAVE_DEVICE = 1;
    private static final int DELETE_DEVICE = 2;

    /**
     * Parallel arrays with the same index as list: the labels are shown in the spinner and the
     * name at the chosen position becomes spacesName.
     */
    private String[] mSpacesNameItems = null;
    private String[] mSpacesLabelItems = null;

    @BindView(R.id.deleteBtn)
    Button deleteBtn;
    @BindView(R.id.saveBtn)
    Button saveBtn;
    @BindView(R.id.devicesID)
    EditText deviceIDEditT;
    @BindView(R.id.nameEidtT)
    EditText nameEditT;
    @BindView(R.id.spinner)
    Spinner spinner;
    private Unbinder unbinder;

    private ZytCore mZytCore;
    private DBManager dbManager;
    private String gwid;
    private List<SpacesEntity> list;
    private String deviceId; //上个fragment中传递过来的sid
    private String name;
    private String label; //空气能
    /**
     * True while adding a new device, false while editing the device passed in the arguments.
     */
    private boolean isAdd;
    /**
     * Set only by the spinner listener and sent as "spatialname"; it stays null until the spinner
     * reports a selection.
     */
    private String spacesName;

    private ProgressBarDialog progress;
    /**
     * Only read in edit mode; it stays null when adding or when no device was passed.
     */
    private DevicesEntity device;

    /**
     * Built with the no-argument Handler while the fragment is created, so handleMessage runs on
     * that thread and may touch views and the dialog that the worker threads cannot.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_DEVICE:
                    progress.dismiss();
                    String str = (String) msg.obj;
                    // An empty result means the save failed. The dialog is closed either way, but
                    // the screen stays open.
                    // getFragmentManager() is null once the user has left this screen.
                    if (str.length() != 0 && getFragmentManager() != null) {
                        Log.e("test", "添加设备成功");
                        // Popping by name with flag 0 removes the entries above the list fragment
                        // and leaves the list on top.
                        getFragmentManager().popBackStack(AirEnergyListFragment.class.getName(), 0);
                    }
                    break;
                case DELETE_DEVICE:
                    progress.dismiss();
                    // arg1 is 0 when the equipment could not be removed.
                    if (msg.arg1 == 0) {
                        ToastUtil.showMessage(getActivity(), "删除空气能失败");
                        break;
                    }
                    ToastUtil.showMessage(getActivity(),"删除成功");
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack(AirEnergyListFragment.class.getName(), 0);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Core objects come from the shared manager, and the spaces list is loaded for this
        // gateway's id only.
        mZytCore = AssistanceManager.getmAssistanceManager().getmZytCore();
        dbManager = mZytCore.getmDBManager();
        gwid = mZytCore.getmZytInfo().getGwID();
        list = dbManager.getSpacesList(gwid);

        progress=new ProgressBarDialog(getActivity(),R.style.DialogStyle);

        // The arrays are sized from the list, so a gateway with no spaces gives an empty spinner.
        mSpacesNameItems = new String[list.size()];
        mSpacesLabelItems = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            mSpacesLabelItems[i] = list.get(i).getLabel();
            mSpacesNameItems[i] = list.get(i).getName();
        }

        // Add mode takes devicesID, name and label from the arguments with defaults. Edit mode
        // overrides all three from the parcelled device when one is present.
        Bundle bundle = getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("devicesID");
            name = bundle.getString("name", "");
            label = bundle.getString("label", "空气能");
            isAdd = bundle.getBoolean("isAdd", true);

            if (!isAdd) {
                device = bundle.getParcelable("device");
                if (device != null) {
                    deviceId = device.getInside_id();
                    label = device.getLabel();
                    name = device.getName();
                }
            }
        }
    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup view) {
        View root = inflater.inflate(R.layout.fragment_air_energy_detailed, view);
        // The returned unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, root);
        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isAdd) {
            deleteBtn.setVisibility(View.GONE);
            titleTextV.setText("添加空气能");
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
            titleTextV.setText("修改空气能");
            // The SID cannot be changed while editing.
            deviceIDEditT.setEnabled(false);
        }

        deviceIDEditT.setText(deviceId);
        // The name field shows label, not name; saveEquipment sends this text as "label".
        nameEditT.setText(label);

        // The spinner shows labels, and a selected position maps to the same index in
        // mSpacesNameItems.
        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mSpacesLabelItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spacesName = mSpacesNameItems[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if(isAdd) {
            saveBtn.setText("添加");
            titleTextV.setText("添加空气能");
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
            saveBtn.setText("保存");
            titleTextV.setText("修改空气能");
            // Edit mode reads the space of the device parsed in onCreate; without one, none is known.
            String spatial_name = device != null ? device.getSpatial_name() : null;
            // indexOf compares against space names, and a null or unknown name gives -1, which
            // falls back to the first space. With names {A, B}, "B" selects 1 and "C" selects 0.
            int index = Arrays.asList(mSpacesNameItems).indexOf(spatial_name);
            if (index == -1) {
                index = 0;
            }
            spinner.setSelection(index, true);
        }
    }

    @OnClick({R.id.saveBtn, R.id.deleteBtn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveBtn: {
                // Both the SID and the name must be non-empty before anything is sent.
                if (TextUtils.isEmpty(deviceIDEditT.getText().toString())
                        || TextUtils.isEmpty(nameEditT.getText().toString())) {
                    ToastUtil.showMessage(getActivity(), "SID码或名称不能为空！");
                } else {
                    if (isAdd) { //添加设备
                        // Adding binds the typed SID remotely first, and saveEquipment runs only
                        // after that succeeds.
                        detailAirEngry(gwid, deviceIDEditT.getText().toString(), true);
                    } else {//修改设备
                        progress.show();
                        saveEquipment();
                    }
                }
            }
            break;
            case R.id.deleteBtn: //删除设备
                // Delete uses deviceId from the arguments, not the text field.
                if (gwid == null || deviceId == null) {
                    ToastUtil.showMessage(getActivity(), "无法获取到网关id或者设备id");
                } else {
                    detailAirEngry(gwid, deviceId, false);
                }
                break;
        }
    }


    /**
     * bind true binds the SID (SetHeatPump) and false unbinds it. The dialog stays open on success
     * until the handler closes it after the follow-up step.
     */
    private void detailAirEngry(String gwid, String sid, final boolean bind) {
        progress.setProgressName("加载中...");
        // Both requests send the same two form fields, gwid and sid.
        OkHttpClientManager.Param param[] = new OkHttpClientManager.Param[]{
                new OkHttpClientManager.Param("gwid", gwid),
                new OkHttpClientManager.Param("sid", sid)};
        String url = null;
        if (bind) {
            url = "http://service.example/HeatPump/SetHeatPump";
        } else {
            url = "http://service.example/HeatPump/UnbundlingHeatpump";
        }
        progress.show();
        // A result of "1" counts as success. On success the dialog stays open for saveEquipment or
        // deleteDevice, and every other path closes it here.
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<AirLoginBean>() {
            @Override
            public void onError(Request request, Exception e) {
                progress.dismiss();
                ToastUtil.showMessage(getActivity(), "操作失败！");
            }

            @Override
            public void onResponse(AirLoginBean response) {
                if (response != null) {
                    if (bind) {
                        if ("1".equals(response.getResult())) {
                            saveEquipment(); //保存到服务器
                        } else {
                            progress.dismiss();
                            String msg = response.getMsg();
                            // A server message is shown when present, and an empty one falls back
                            // to the generic failure text.
                            if ("".equals(msg)) {
                                ToastUtil.showMessage(getActivity(),"添加空气能失败");
                            } else {
                                ToastUtil.showMessage(getActivity(), msg);
                            }
                        }
                    } else {
                        if ("1".equals(response.getResult())) {
                            Log.e("Stone", "onResponse(AirEnergyDetailedFragment.java:258)-->>" + response.getMsg());
                            deleteDevice();
                        } else {
                            progress.dismiss();
                            ToastUtil.showMessage(getActivity(), "删除空气能失败");
                        }
                    }
                } else {
                    progress.dismiss();
                    ToastUtil.showMessage(getActivity(), "操作失败！");
                }
            }
        }, param);
    }

    private void saveEquipment() {
        // The save and config refresh run on a new thread, and the outcome goes to handler as
        // SAVE_DEVICE with the result string.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("haid", "01090342");
                params.put("customicon", "0000E60E");
                // Only the label is encoded through UUIDUtil; the fixed values and the spinner's
                // space name are sent unchanged.
                params.put("label", UUIDUtil.getUTF8Encode(nameEditT.getText().toString()));
                params.put("controlequipmentname", "56");
                params.put("typename", "2");
                params.put("checked", "off");
                params.put("spatialname", spacesName);
                params.put("equipmentid", deviceIDEditT.getText().toString());

                // The "name" key is added only when a name was passed in, such as for an existing
                // device.
                if (name.length() != 0) {
                    params.put("name", name);
                }

                String result = DevicesHttp.getInstance().saveEquipment(params);
                // A non-empty result means the save succeeded. The config is then downloaded for
                // this client id and written for the gateway so local data matches the server.
                if (result.length() != 0) {
                    String str = DevicesHttp.getInstance().downloadConfig(mZytCore.getmZytInfo().getClientID());
                    ConfigEntity config = new ConfigEntity();
                    config.init(str, mZytCore.getmZytInfo().getGwID());
                    config.writeData();
                }
                // No message is posted while the fragment is being removed.
                if (!isRemoving()) {
                    Message msg = handler.obtainMessage();
                    msg.what = SAVE_DEVICE;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });
        th.start();
    }

    private void deleteDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Removal is keyed by name, not by SID.
                HttpMessageEntity result = DevicesHttp.getInstance().removeEquipment(name);
                //down config
                if (result != null && result.mSuccess) {
                    String str = DevicesHttp.getInstance().downloadConfig(mZytCore.getmZytInfo().getClientID());
                    ConfigEntity config = new ConfigEntity();
                    config.init(str, mZytCore.getmZytInfo().getGwID());
                    config.writeData();
                }
                // DELETE_DEVICE carries arg1 1 after removal and config refresh, 0 when removal failed.
                handler.obtainMessage(DELETE_DEVICE, result != null && result.mSuccess ? 1 : 0, 0).sendToTarget();
            }
        }).start();
    }

    @Override
    public void back() {
        // Pops only the top entry, whereas a successful save or delete pops back to the list
        // fragment.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and listeners; a second unbind throws.
        unbinder.unbind();
    }
}
