/*
 * Creates or edits the record for a doorbell device. A name field, a room spinner and a door-lock
 * spinner feed the save, and a delete button removes the device. Network calls run on plain
 * threads that post results to handler under a what code, and the handler chains the steps. In add
 * mode the doorbell is first sent through LoginHttp and saveEquipment runs only on result "1"; in
 * edit mode saveEquipment runs directly. Deletion removes the equipment, refreshes the config,
 * unbinds through LoginHttp and finally deletes through doorbellHttp. A successful save or delete
 * returns to the DoorbellSettingFragment back stack entry.
 */
package com.dalravex.assistance.my.equesdoorbeel;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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

import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.commom.widget.ProgressBarDialog;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.dbbean.SpacesEntity;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance_core.httpbaen.ConfigEntity;
import com.dalravex.assistance_core.httpbaen.ResultBean;
import com.dalravex.assistance_core.httphelper.DevicesHttp;
import com.dalravex.assistance_core.httphelper.HttpMessageEntity;
import com.dalravex.assistance_core.httphelper.LoginHttp;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.ZytCore;
import com.dalravex.assistance_core.utils.HaidUtil;
import com.dalravex.assistance_core.utils.UUIDUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DoorbellDetailedFragment extends BaseTitleFragment implements DoorbellHttp.ListenerDoorbell {
    /**
     * Message codes for handler; they only need to be unique within this class, since each
     * fragment has its own handler.
     */
    private final static int HANDLER_WAHT_MSGRESP = 1;
    private final static int SAVE_DEVICE = 0;
    private final static int DELETE_DEVICE = 2;
    public static final int SAVE_CAT_EYE = 3;
    public static final int UNBIND_CAT_EYE = 4;
    @BindView(R.id.nameEidtT)
    EditText nameEditT;
    @BindView(R.id.deleteBtn)
    Button deleteBtn;
    @BindView(R.id.saveBtn)
    Button saveBtn;
    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.spinner_Lock)
    Spinner spinnerLock;
    private Unbinder unbinder;
    private String devicesId;
    private DoorbellHttp doorbellHttp;
    private String name;
    private List<SpacesEntity> list;
    /**
     * Parallel to mSpacesLabelItems: index i of both comes from the same SpacesEntity, labels are
     * shown in the room spinner and names are what gets saved.
     */
    private String[] mSpacesNameItems = null;
    private String[] mSpacesLabelItems = null;
    /**
     * Set by the room spinner listener and sent as spatialname; null until the spinner reports a
     * selection.
     */
    private String spacesName;//房间名
    private boolean isAdd;//是添加还是更改
    private DevicesEntity devicesEntity;
    private String label;
    private ProgressBarDialog progress;
    /**
     * Name of the chosen door lock from extfields, sent as extfield; empty means no lock.
     */
    private String extfield = "";// 绑定的门锁
    private boolean isSpinnerFirst = true;// spinner第一次加载
    /**
     * Blocks a second save request while one runs; reset only when a save fails.
     */
    private boolean saving;
    private DBManager dbManager;
    private ZytCore mZytCore;
    /**
     * 门锁名
     */
    private List<String> doorNames;
    /**
     * 数据库的门锁数据
     */
    private List<DevicesEntity> doorLocks;
    /**
     * Parallel to doorNames: position 0 is always the placeholder with an empty value, and each
     * later position holds the name of the lock whose label sits at the same index.
     */
    private List<String> extfields;

    /**
     * Runs on the Looper of the constructing thread; each case takes one worker result, so dialog,
     * toast and navigation work after a request all happen here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_DEVICE:
                    String xml = (String) msg.obj;
                    if (xml.length() != 0) {
                        Log.e("Stone", "handleMessage(DoorbellDetailedFragment.java:87)-->>保存设备到配置文件成功");
                        // Pops everything above the DoorbellSettingFragment entry; with flags 0
                        // that entry itself stays on the stack.
                        getFragmentManager().popBackStack(DoorbellSettingFragment.class.getName(),0);
                    } else {
                        ToastUtil.showMessage(getActivity(), "保存配置文件失败");
                        // Clearing saving here re-enables the save button for a retry.
                        saving = false;
                    }
                    progress.dismiss();
                    break;
                case HANDLER_WAHT_MSGRESP:
                    JSONObject object = (JSONObject) msg.obj;
                    String method = object.optString("method");
                    if (method.equals("setnick")) {
                    } else if (method.equals("rmbdy_result")) {
                    }
                    break;
                case DELETE_DEVICE:
                    // Second deletion step: the equipment is already removed and the config
                    // rewritten, so now the doorbell is unbound with the user's token.
                    unbindDoorbellInfo(devicesId, AppContext.getZytInfo().getUserToken());
                    break;
                case SAVE_CAT_EYE:
                    ResultBean save = (ResultBean) msg.obj;
                    // Only the result string "1" counts as success; a null bean or any other value
                    // ends the save with the dialog closed.
                    if (save != null && "1".equals(save.getResult())) {
                        // The dialog stays visible and saving stays true across this step; the
                        // SAVE_DEVICE case closes the dialog.
                        saveEquipment();
                    } else {
                        progress.dismiss();
                        saving = false;
                        ToastUtil.showMessage("保存失败，请重试");
                    }
                    break;
                case UNBIND_CAT_EYE:
                    // Last deletion step: deletes the device through doorbellHttp, then returns to
                    // the settings entry.
                    doorbellHttp.equesDelDevice(devicesId);
                    progress.dismiss();
                    getFragmentManager().popBackStack(DoorbellSettingFragment.class.getName(),0);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doorbellHttp = DoorbellHttp.getInstance(getActivity());
        doorbellHttp.setListenerDoorbell(this);
        mZytCore = AssistanceManager.getmAssistanceManager().getmZytCore();
        dbManager = mZytCore.getmDBManager();
        list = dbManager.getSpacesList(mZytCore.getmZytInfo().getGwID());
        // Both arrays get one slot per room of the current gateway, filled in list order so a
        // spinner position maps straight to a room name.
        mSpacesNameItems = new String[list.size()];
        mSpacesLabelItems = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            mSpacesLabelItems[i] = list.get(i).getLabel();
            mSpacesNameItems[i] = list.get(i).getName();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            devicesId = bundle.getString("devicesID");
            name = bundle.getString("name", "");
            label = bundle.getString("label", "智能猫眼");
            isAdd = bundle.getBoolean("isAdd", true);
            if (!isAdd) {
                // Read only in edit mode; the preselection in onViewCreated uses it and is skipped
                // when it is null.
                devicesEntity = (DevicesEntity) bundle.get("devices");
            }
        }
        progress = new ProgressBarDialog(getActivity(), R.style.DialogStyle);

        // 门锁数据
        ContentValues contentValues = new ContentValues();
        contentValues.put("gateway_uuid", AppContext.getZytInfo().getGwID());
        contentValues.put("haid", HaidUtil.DOOR_LOCK); // 门锁
        doorLocks = dbManager.getEntityList(DevicesEntity.class, contentValues);
        doorNames = new ArrayList<>();
        extfields = new ArrayList<>();
        // Example: two locks A and B give doorNames placeholder, A's label, B's label and
        // extfields "", A's name, B's name; with no locks only the placeholder and "" remain, so
        // position 0 always means no lock.
        if (doorLocks.size() > 0) {
            doorNames.clear();
            doorNames.add("不绑定门锁");
            extfields.add("");
            for (int i = 0; i < doorLocks.size(); i++) {
                doorNames.add(doorLocks.get(i).getLabel());
                extfields.add(doorLocks.get(i).getName());
            }

        } else {
            doorNames.clear();
            doorNames.add("无门锁可绑定");
            extfields.add("");
        }

    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup viewGroup) {
        View rootView = inflater.inflate(R.layout.fragment_doorbell_detailed, viewGroup);
        unbinder = ButterKnife.bind(this, rootView);
        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text in this field, not label, is what saveEquipment sends as the device label.
        nameEditT.setText(label);
        //房间spinner
        ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mSpacesLabelItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the shown label's position back to the room name at the same index.
                spacesName = mSpacesNameItems[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 门锁
        ArrayAdapter lockAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, doorNames);
        lockAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLock.setAdapter(lockAdapter);
        spinnerLock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 yields "", so choosing the placeholder clears any lock binding.
                extfield = extfields.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (isAdd) {//添加
            saveBtn.setText("添加");
            titleTextV.setText("添加智能猫眼");
        } else {//修改
            deleteBtn.setVisibility(View.VISIBLE);
            saveBtn.setText("保存");
            titleTextV.setText("修改智能猫眼");
            if (devicesEntity != null) {
                //房间
                String spaceNam = devicesEntity.getSpatial_name();
                // The stored room is looked up among names, not labels; an unknown room gives -1
                // and falls back to the first room.
                int spaceIndex = Arrays.asList(mSpacesNameItems).indexOf(spaceNam);
                spaceIndex = spaceIndex == -1 ? 0 : spaceIndex;
                spinner.setSelection(spaceIndex, true);
                //门锁
                if (!"".equals(devicesEntity.getExtfield())) {
                    int lockIndex = extfields.indexOf(devicesEntity.getExtfield());
                    lockIndex = lockIndex == -1 ? 0 : lockIndex;
                    spinnerLock.setSelection(lockIndex, true);
                }
            }
        }

    }

    @Override
    public void back() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // doorbellHttp outlives this screen: it goes back to the activity that listened before.
        doorbellHttp.setListenerDoorbell(getActivity() instanceof DoorbellHttp.ListenerDoorbell ? (DoorbellHttp.ListenerDoorbell) getActivity() : null);
    }


    @OnClick({R.id.saveBtn, R.id.deleteBtn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.saveBtn:
                // A tap while a save is running does nothing.
                if (!saving) {
                    saving = true;
                    progress.show();
                    if (!isAdd) {
                        //修改设备
                        saveEquipment();
                    } else {
                        //添加猫眼
                        saveDoorbellInfo(devicesId, mZytCore.getmZytInfo().getUserName(),
                                mZytCore.getmZytInfo().getGwID(), name, label, "1",
                                AppContext.getZytInfo().getUserToken());
                    }
                }

                break;
            case R.id.deleteBtn:
                progress.show();
                deleteDevice();
                break;
        }
    }


    private void saveEquipment() {

        // Runs off the main thread; the result reaches handler as SAVE_DEVICE unless the fragment
        // is being removed, in which case no message is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> parmas = new HashMap<String, Object>();
                parmas.put("haid", "01090457");
                parmas.put("customicon", "equiment_security_camermac");
                parmas.put("label", UUIDUtil.getUTF8Encode(nameEditT.getText().toString()));
                parmas.put("controlequipmentname", "56");
                parmas.put("typename", "2");
                parmas.put("checked", "off");
                parmas.put("spatialname", spacesName);
                parmas.put("equipmentid", devicesId);
                parmas.put("extfield", extfield);
                // Devices coming from DoorbellAddFragment carry an empty name, so name is left out
                // of the request; an edited device sends its existing name.
                if (name.length() != 0) {
                    parmas.put("name", name);
                }
                String xml = DevicesHttp.getInstance().saveEquipment(parmas);
                // An empty response means the save failed: the config is not refreshed and the
                // handler shows the failure.
                if (xml.length() != 0) {
                    String config = DevicesHttp.getInstance().downloadConfig(mZytCore.getmZytInfo().getClientID());
                    ConfigEntity configEntity = new ConfigEntity();
                    // The downloaded config is parsed for the current gateway and written out
                    // through ConfigEntity.
                    configEntity.init(config, mZytCore.getmZytInfo().getGwID());
                    configEntity.writeData();
                }

                if (!isRemoving()) {
                    Message msg = handler.obtainMessage();
                    msg.what = SAVE_DEVICE;  //标志消息的标志
                    msg.obj = xml;  //消息的存放
                    handler.sendMessage(msg);
                }

            }
        }).start();

    }

    private void deleteDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The equipment is removed by name, not by devicesId, and the config is refreshed
                // before the unbind step is triggered.
                HttpMessageEntity httpMssageEntity = DevicesHttp.getInstance().removeEquipment(name);
                if (httpMssageEntity != null && httpMssageEntity.mSuccess) {
                    String config = DevicesHttp.getInstance().downloadConfig(mZytCore.getmZytInfo().getClientID());
                    ConfigEntity configEntity = new ConfigEntity();
                    configEntity.init(config, mZytCore.getmZytInfo().getGwID());
                    configEntity.writeData();
                    handler.sendEmptyMessage(DELETE_DEVICE);
                } else {
                    ToastUtil.showMessage(getActivity(), "删除配置文件失败");
                    progress.dismiss();
                }
            }
        }).start();

    }

    @Override
    public void onDisconnect(int cause) {
    }

    @Override
    public void onPingPong(int timeout) {
    }

    @Override
    public void onMeaasgeResponse(JSONObject msg) {
        Message message = new Message();
        message.obj = msg;
        message.what = HANDLER_WAHT_MSGRESP;
        handler.sendMessage(message);
        Log.e("Stone", "onMeaasgeResponse(DoorbellAddFragment.java:149)-->>" + msg.toString());
    }


    /**
     * Calls LoginHttp.saveDoorbellInfo on a worker thread and posts the ResultBean, possibly null,
     * as SAVE_CAT_EYE; the handler treats null as failure. Nothing is posted while the fragment is
     * being removed.
     */
    private void saveDoorbellInfo(final String devicesId, final String phone, final String gwid, final String name, final String label, final String send, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultBean resultBean = LoginHttp.getInstance().saveDoorbellInfo(devicesId, phone, gwid, name, label, send, token);
                if (!isRemoving()) {
                    Message msg = handler.obtainMessage();
                    msg.what = SAVE_CAT_EYE;
                    msg.obj = resultBean;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Calls LoginHttp.unbindDoorbellInfo on a worker thread and posts the result as
     * UNBIND_CAT_EYE; nothing is posted while the fragment is being removed.
     */
    private void unbindDoorbellInfo(final String deviceId, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResultBean resultBean = LoginHttp.getInstance().unbindDoorbellInfo(deviceId, token);
                if (!isRemoving()) {
                    Message msg = handler.obtainMessage();
                    msg.what = UNBIND_CAT_EYE;
                    msg.obj = resultBean;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
}
