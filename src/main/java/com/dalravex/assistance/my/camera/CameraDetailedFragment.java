/*
 * Adds, renames, deletes or unbinds a camera identified by its SN through a chain of background
 * HTTP calls whose results all return to one Handler. Each worker method runs one blocking request
 * on a new thread and posts the result under a message code, and handleMessage picks the next step
 * from that code and the result. In add mode the chain is check bind, bind, rename, save camera
 * user, save equipment. In edit mode it is rename then save equipment, and delete is unbind by
 * token, remove equipment and refresh config, then unbind by SN. When add mode is saved with a
 * name equal to the configured unbind password, the chain is look up the user by SN, fetch that
 * user's token, unbind by token, then unbind by SN.
 */
package com.dalravex.assistance.my.camera;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.PropertiesUtil;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.commom.util.TypefaceUtil;
import com.dalravex.assistance.commom.widget.ProgressBarDialog;
import com.dalravex.assistance.login.ScanActivityCapture;
import com.dalravex.assistance_core.camerabean.CheckDeviceBindOrNotBean;
import com.dalravex.assistance_core.camerabean.UserBindBean;
import com.dalravex.assistance_core.camerabean.UserTokenBean;
import com.dalravex.assistance_core.dbbean.SpacesEntity;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance_core.httpbaen.CameraUserInfoBean;
import com.dalravex.assistance_core.httpbaen.ConfigEntity;
import com.dalravex.assistance_core.httpbaen.ResultBean;
import com.dalravex.assistance_core.httphelper.CameraHttp;
import com.dalravex.assistance_core.httphelper.DevicesHttp;
import com.dalravex.assistance_core.httphelper.HttpMessageEntity;
import com.dalravex.assistance_core.httphelper.LoginHttp;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.ZytCore;
import com.dalravex.assistance_core.utils.UUIDUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraDetailedFragment extends BaseTitleFragment {

    @BindView(R.id.spinner)
    Spinner spinner;
    @BindView(R.id.devicesID)
    EditText deviceIDEditT;
    @BindView(R.id.nameEidtT)
    EditText nameEditT;
    @BindView(R.id.et_security_code)
    EditText securityCodeEdit;
    @BindView(R.id.deleteBtn)
    Button deleteBtn;
    @BindView(R.id.font_scan_code)
    TextView tvScanCode;

    /**
     * SN passed in the arguments; it only seeds the SN field, and later steps read the field
     * instead.
     */
    private String devicesId;
    /**
     * Initial text of the name field; it falls back to a fixed default when the argument is
     * absent.
     */
    private String label;
    /**
     * Defaults to true when the argument is missing. It selects the add or edit layout and also
     * picks branches in the MODIFY_DEVICE and UNBIND_BY_SN results.
     */
    private boolean isAdd;
    /**
     * Space name sent as "spatialname" by saveEquipment; it starts from the arguments and is
     * replaced whenever the spinner selection changes.
     */
    private String spacesName;
    /**
     * Parallel to mSpacesLabelItems: the spinner shows labels, and the same position here gives
     * the name that is stored.
     */
    private String[] mSpacesNameItems = null;
    private String[] mSpacesLabelItems = null;

    private int spaceIndex;
    private Unbinder unbinder;
    /**
     * Message codes: each worker posts its result under exactly one of these, and the handler
     * switches on them to choose the next step.
     */
    private static final int CHECK_DEVICE_BIND = 1;
    private static final int BIND_DEVICE = 2;
    private static final int MODIFY_DEVICE = 3;
    private static final int ADD_DEVICE = 4;
    private static final int DELETE_DEVICE = 5;
    private static final int SAVE_DEVICE = 6;
    private static final int UNBIND_DEVICE = 7;
    private static final int SAVE_CAMERA_USER = 8;
    private static final int GET_CAMERA_USER = 9;
    private static final int GAT_TOKEN = 10;
    private static final int UNBIND_BY_SN = 11;
    private ZytCore mZytCore;
    private List<SpacesEntity> list;
    /**
     * Existing equipment record name from the arguments, empty by default. saveEquipment sends it
     * only when it is non-empty, and deleteDevice removes the equipment by this value rather than
     * by SN.
     */
    private String name;
    private DBManager dbManager;
    private ProgressBarDialog progress;
    /**
     * Compared with the name field. Equality turns an add-mode save into the unbind chain and
     * makes a successful unbind-by-token go straight to unBinding instead of deleteDevice.
     */
    private String cameraUnbindPassword;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The core object supplies the database, gateway info and camera manager that the workers
        // use later.
        mZytCore = AssistanceManager.getmAssistanceManager().getmZytCore();

        dbManager = mZytCore.getmDBManager();
        list = dbManager.getSpacesList(mZytCore.getmZytInfo().getGwID());

        // Both arrays are filled from the same list index, so position i in the spinner maps to
        // label i and name i.
        mSpacesNameItems = new String[list.size()];
        mSpacesLabelItems = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            mSpacesLabelItems[i] = list.get(i).getLabel();
            mSpacesNameItems[i] = list.get(i).getName();
        }

        Bundle argument = getArguments();
        if (argument != null) {
            devicesId = argument.getString("devicesID");
            name = argument.getString("name","");
            label = argument.getString("label","摄像头");
            isAdd = argument.getBoolean("isAdd", true);
            spacesName = argument.getString("spatialName", "1");
            // The stored space name is turned into a spinner position. For example, names
            // {"1","2"} with spatialName "2" give index 1, and an unknown name gives -1, which is
            // reset to the first entry.
            spaceIndex = Arrays.asList(mSpacesNameItems).indexOf(spacesName);
            if (spaceIndex == -1) {
                spaceIndex = 0;
            }
        }
        progress = new ProgressBarDialog(getActivity(), R.style.DialogStyle);
        PropertiesUtil propertiesUtil = PropertiesUtil.getInstance(getActivity());
        // Loaded once here, so the unbind-password comparisons in onClick and in the handler use
        // the same value.
        cameraUnbindPassword = propertiesUtil.getProperty("cameraUnbindPassword");

    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup container) {
        // Binding here fills the @BindView fields. The Unbinder kept here is released in
        // onDestroyView, which sets those fields back to null.
        View view = inflater.inflate(R.layout.fragment_camera_detailed, container);
        unbinder = ButterKnife.bind(this, view);
        tvScanCode.setTypeface(TypefaceUtil.getFontTypeface());
        showBackBtn(true);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Add mode hides delete. Edit mode locks the SN, hides the scan control and fills the
        // security code with a single space; the edit save path (modifyDeviceName, then
        // saveEquipment) never reads that field.
        if (isAdd) {
            deleteBtn.setVisibility(View.GONE);
            titleTextV.setText("添加摄像头");
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
            titleTextV.setText("修改摄像头");
            deviceIDEditT.setEnabled(false);
            securityCodeEdit.setText(" ");
            securityCodeEdit.setEnabled(false);
            tvScanCode.setVisibility(View.INVISIBLE);
        }
        deviceIDEditT.setText(devicesId);
        nameEditT.setText(label);

        // The adapter shows labels, but selection is translated back to a name through the
        // parallel array.
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                mSpacesLabelItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //设置下拉列表的风格
        spinner.setAdapter(adapter);
        // The initial selection is applied before the listener is attached.
        spinner.setSelection(spaceIndex);

        //spinner选择监听事件
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps spacesName in step with the choice so that saveEquipment sends the
                // selected space's name.
                spacesName = mSpacesNameItems[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @OnClick({R.id.saveBtn, R.id.font_scan_code, R.id.deleteBtn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveBtn:
                // Both SN and name must be non-empty before any request starts; otherwise only a
                // toast is shown and no dialog appears.
                if (!TextUtils.isEmpty(deviceIDEditT.getText().toString()) && !TextUtils.isEmpty(nameEditT.getText().toString())) {
                    progress.show();
                    if (!isAdd) {
                        modifyDeviceName();
                    } else {
                        // In add mode the name field doubles as a switch: the configured unbind
                        // password starts the unbind chain instead of adding the camera.
                        if (!nameEditT.getText().toString().equals(cameraUnbindPassword)) {
                            //添加摄像头
                            checkDeviceBindOrNot();
                        } else {
                            //解除绑定摄像头
                            getCameraUserBySN();
                        }
                    }
                } else {
                    ToastUtil.showMessage(getActivity(),"SN码或名称不能为空！");
                }
                break;
            case R.id.font_scan_code:
                scanCode();
                break;
            case R.id.deleteBtn:
                // Delete begins by unbinding with the camera manager's own token. A successful
                // reply then continues to deleteDevice in the UNBIND_DEVICE handler.
                unBindDevice(deviceIDEditT.getText().toString(),mZytCore.getmCameraManager().getToken());
                progress.show();
                break;
        }

    }

    @Override
    public void back() {
        // Returns quietly when the fragment is no longer attached and has no manager.
        if (getFragmentManager() == null) {
            return;
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound views are null, which is what the handler's early return tests for.
        unbinder.unbind();
    }

    private void scanCode() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ScanActivityCapture.class);
        // The result returns to onActivityResult under SCAN_QR_CODE.
        startActivityForResult(intent, SCAN_QR_CODE);
    }

    public static final int SCAN_QR_CODE = 12;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_QR_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The scanned text is expected to be a JSON object. optString gives "" when it
                    // has no "SN" key.
                    String qrCode = data.getStringExtra("code");
                    String sn = "";
                    try {
                        JSONObject jsonObject = new JSONObject(qrCode);
                        sn = jsonObject.optString("SN");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showMessage(getActivity(), "二维码格式不正确");
                    }

                    // On a parse failure sn is still "", so the SN field is cleared as well as the
                    // toast being shown.
                    deviceIDEditT.setText(sn);
                }
            }
        }
    }


    /**
     * Shared by delete (camera manager token) and by the unbind chain (token fetched for the
     * camera's owner). Unlike some workers, it posts without an isRemoving check and relies on the
     * handler's null-view check.
     */
    private void unBindDevice(final String sNCode, final String userToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserBindBean userBindBean = CameraHttp.getInstance().unBindDevice(sNCode,userToken);
                Message message = handler.obtainMessage();
                message.what = UNBIND_DEVICE;
                message.obj = userBindBean;
                handler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Last step of both delete and unbind; it uses the app user's token, not a camera token, and
     * reports under UNBIND_BY_SN.
     */
    private void unBinding(final String sNCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CameraUserInfoBean userInfoBean = LoginHttp.getInstance().unBinding(sNCode, AppContext.getZytInfo().getUserToken());
                Message message = handler.obtainMessage();
                message.what = UNBIND_BY_SN;
                message.obj = userInfoBean;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Removes the equipment record by name and, only on success, downloads the gateway config and
     * writes it locally before reporting.
     */
    private void deleteDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpMessageEntity msgEntity = DevicesHttp.getInstance()
                        .removeEquipment(name);
                // A null reply and a reply with mSuccess false are treated the same way: both post
                // result "0".
                if (msgEntity != null && msgEntity.mSuccess) {
                    String webData = DevicesHttp.getInstance().downloadConfig(mZytCore
                            .getmZytInfo().getClientID());
                    ConfigEntity configEntity = new ConfigEntity();
                    configEntity.init(webData, mZytCore.getmZytInfo().getGwID());
                    configEntity.writeData();

                    // The outcome is wrapped as "1" or "0" so the handler can tell success from
                    // failure with one string test.
                    ResultBean resultBean = new ResultBean();
                    resultBean.setResult("1");

                    Message message = handler.obtainMessage();
                    message.what = DELETE_DEVICE;
                    message.obj = resultBean;
                    handler.sendMessage(message);
                } else {
                    ResultBean resultBean = new ResultBean();
                    resultBean.setResult("0");

                    Message message = handler.obtainMessage();
                    message.what = DELETE_DEVICE;
                    message.obj = resultBean;
                    handler.sendMessage(message);
                }
            }
        }).start();

    }


    private void bindDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The security code and SN are read from the fields on the worker thread when the
                // request is made.
                UserBindBean userBindBean = CameraHttp.getInstance().bindDevice(securityCodeEdit.getText().toString(), deviceIDEditT.getText().toString(), mZytCore.getmCameraManager().getToken());
                // If the fragment is being removed, no message is posted and the add chain stops
                // here.
                if (isRemoving()) {
                    return;
                }
                Message message = handler.obtainMessage();
                message.what = BIND_DEVICE;
                message.obj = userBindBean;
                handler.sendMessage(message);
            }
        }).start();
    }


    private void checkDeviceBindOrNot() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The result decides whether bindDevice runs; it is sent only when the SN is not
                // bound yet.
                CheckDeviceBindOrNotBean checkBean = CameraHttp.getInstance().checkDeviceBindOrNot(deviceIDEditT.
                        getText().toString(), mZytCore.getmCameraManager().getToken());
                if (isRemoving()) {
                    return;
                }
                Message message = handler.obtainMessage();
                message.what = CHECK_DEVICE_BIND;
                message.obj = checkBean;
                handler.sendMessage(message);
            }
        }).start();
    }


    private void modifyDeviceName() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Called after a successful bind in add mode, and directly in edit mode; the first
                // argument is always an empty string here.
                UserBindBean userBindBean = CameraHttp.getInstance().modifyDeviceName("", deviceIDEditT.getText().toString(),
                        nameEditT.getText().toString(), mZytCore.getmCameraManager().getToken());
                if (isRemoving()) {
                    return;
                }
                Message message = handler.obtainMessage();
                message.what = MODIFY_DEVICE;
                message.obj = userBindBean;
                handler.sendMessage(message);
            }
        }).start();
    }
    private void getCameraUserBySN() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looks up the camera's user by SN; the handler uses its phone number to get that
                // user's token.
                CameraUserInfoBean userInfoBean = LoginHttp.getInstance().getCameraUserBySN(deviceIDEditT.getText().toString(), AppContext.getZytInfo().getUserToken());
                Message message = handler.obtainMessage();
                message.what = GET_CAMERA_USER;
                message.obj = userInfoBean;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void getUserToken(final String phoneNum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token obtained for this phone number is later passed to unBindDevice in
                // place of the camera manager's token.
                UserTokenBean userTokenBean = CameraHttp.getInstance().getUserToken(phoneNum);
                Message message = handler.obtainMessage();
                message.what = GAT_TOKEN;
                message.obj = userTokenBean;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void saveCameraUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Records the SN against the camera manager's phone number and this gateway; a
                // result of "1" lets saveEquipment run.
                CameraUserInfoBean userInfoBean = LoginHttp.getInstance().saveCameraUser(deviceIDEditT.getText().toString(), mZytCore.getmCameraManager().getPhoneNumber(), mZytCore.getmZytInfo().getGwID(), AppContext.getZytInfo().getUserToken());
                Message message = handler.obtainMessage();
                message.what = SAVE_CAMERA_USER;
                message.obj = userInfoBean;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void saveEquipment() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fixed values in the map are sent unchanged; only label, spatialname,
                // equipmentid and, when present, name come from the screen or the arguments.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("haid", "01090456");
                params.put("customicon", "equiment_security_camermac");
                // The label is encoded before being sent, while the SN and space name go as plain
                // text.
                params.put("label", UUIDUtil.getUTF8Encode(nameEditT.getText().toString()));
                params.put("controlequipmentname", "56");
                params.put("typename", "2");
                params.put("checked", "off");
                params.put("spatialname", spacesName);
                params.put("equipmentid", deviceIDEditT.getText().toString());

                // Sending "name" only when non-empty means edit mode updates the existing record
                // and add mode (empty default) creates one.
                if (name.length() != 0) {
                    params.put("name", name);
                }

                // An empty string is treated as failure both here and in the SAVE_DEVICE handler.
                String webData = DevicesHttp.getInstance().saveEquipment(params);

                if (webData.length() != 0) {
                    //刷新配置文件,WebData获取失败则不刷新配置
                    String configJson = DevicesHttp.getInstance().downloadConfig(mZytCore
                            .getmZytInfo().getClientID());
                    ConfigEntity configEntity = new ConfigEntity();
                    configEntity.init(configJson, mZytCore.getmZytInfo().getGwID());
                    configEntity.writeData();
                }
                // The config may already have been written by this point even if the result is
                // then dropped.
                if (isRemoving()) {
                    return;
                }
                Message message = handler.obtainMessage();
                message.what = SAVE_DEVICE;
                message.obj = webData;
                handler.sendMessage(message);
            }
        }).start();
    }
    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that created the fragment, and each case either starts the next worker or ends the chain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The view is gone (the screen was left): the result is dropped.
            if (deviceIDEditT == null) return;
            switch (msg.what) {
                // A null bean means the request produced nothing and is reported as a network
                // error. Code "0" means the check succeeded, and the bind flags decide what
                // happens next.
                case CHECK_DEVICE_BIND:
                    CheckDeviceBindOrNotBean checkOrNotBean = (CheckDeviceBindOrNotBean) msg.obj;
                    if (checkOrNotBean != null) {
                        Log.e("test",new Gson().toJson(checkOrNotBean));
                        if (checkOrNotBean.getResult().getCode().equals("0")) {
                            // Only an unbound camera goes on to bindDevice. Bound to this user and
                            // bound to someone else both stop the chain with their own toasts.
                            if (checkOrNotBean.getResult().getData().isBind() == false) {
                                //摄像机没有被绑定
                                bindDevice();
                            } else if (checkOrNotBean.getResult().getData().isBind() && checkOrNotBean.getResult().getData().isMine()) {
                                Toast.makeText(CameraDetailedFragment.this.getActivity(), "已经被自己绑定", Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                            } else {
                                Toast.makeText(CameraDetailedFragment.this.getActivity(), "已经被他人绑定", Toast.LENGTH_SHORT).show();
                                progress.dismiss();

                            }
                        } else {
                            // A non-zero code stops the chain and shows the server's message.
                            Toast.makeText(CameraDetailedFragment.this.getActivity(), checkOrNotBean.getResult().getMsg(), Toast.LENGTH_SHORT).show();
                            progress.dismiss();

                        }
                    } else {
                        progress.dismiss();
                        ToastUtil.showMessage(getActivity(), "网络连接错误");
                    }
                    break;
                // A successful bind continues to the rename step with the name typed by the user.
                case BIND_DEVICE:
                    UserBindBean bindBean = (UserBindBean) msg.obj;
                    if (bindBean != null) {
                        if (bindBean.getResult().getCode().equals("0")) {
                            //绑定成功，更新名字
                            Log.e("test", "bindDevice==" + bindBean.getResult().getMsg());
                            modifyDeviceName();
                        } else {
                            progress.dismiss();
                            ToastUtil.showMessage(CameraDetailedFragment.this.getActivity(), bindBean.getResult().getMsg());
                            Log.e("test", "bindDevice==" + bindBean.getResult().getMsg());
                        }
                    } else {
                        progress.dismiss();
                        ToastUtil.showMessage(getActivity(), "网络连接错误");
                    }
                    break;
                case MODIFY_DEVICE:
                    //绑定设备，并修改名称
                    UserBindBean modifyBean = (UserBindBean) msg.obj;
                    if (modifyBean != null) {
                        if (modifyBean.getResult().getCode().equals("0")) {
                            Log.e("test", "modifyDeviceName==" + modifyBean.getResult().getMsg());
                            // The same rename reply feeds two chains: add mode still has to record
                            // the camera user, while edit mode goes straight to saving the
                            // equipment.
                            if (isAdd) {
                                //添加摄像头到网关
                                saveCameraUser();
                            } else {
                                //修改摄像头绑定（添加记录）
                                saveEquipment();
                            }
                        } else {
                            progress.dismiss();
                            Log.e("test", "modifyDeviceName==" + modifyBean.getResult().getMsg());
                        }
                    } else {
                        progress.dismiss();
                    }
                    break;
                // The dialog is dismissed before unBinding starts, so the last unbind step runs
                // without a progress dialog.
                case DELETE_DEVICE: //删除配置信息
                    progress.dismiss();
                    ResultBean resultBean = (ResultBean) msg.obj;
                    if (resultBean != null) {
                        String result = resultBean.getResult();
                        if ("1".equals(result)) {
                            unBinding(deviceIDEditT.getText().toString());
                        } else {
                            ToastUtil.showMessage("删除配置信息失败");
                        }
                    } else {
                        ToastUtil.showMessage("删除配置信息失败");
                    }
                    break;
                case SAVE_DEVICE:
                    // A non-empty reply means the record and the refreshed config were saved.
                    String webData = (String) msg.obj;
                    if (webData.length() != 0) {
                        //配置文件和数据库保存成功则返回
                        Log.e("test", "添加设备成功");
                        // Flag 0 pops entries above the LeChangeCameraSettingFragment entry but
                        // keeps that entry, returning the user to it.
                        getFragmentManager().popBackStack(LeChangeCameraSettingFragment.class.getName(), 0);
                    } else {
                        ToastUtil.showMessage("配置文件保存失败");
                    }
                    progress.dismiss();
                    break;
                case SAVE_CAMERA_USER:
                    CameraUserInfoBean cameraUserInfoBean = (CameraUserInfoBean) msg.obj;
                    // Only result "1" continues to saveEquipment; a null bean or any other result
                    // ends the add chain.
                    if (cameraUserInfoBean != null && cameraUserInfoBean.getResult().equals("1")) {
                        //修改摄像头绑定（添加记录）
                        saveEquipment();
                    } else {
                        progress.dismiss();
                        ToastUtil.showMessage(getActivity(), "修改数据失败！");
                    }
                    break;
                case GET_CAMERA_USER:
                    CameraUserInfoBean userInfo = (CameraUserInfoBean) msg.obj;
                    // On result "1" the owner's phone number is taken from the extra data and used
                    // to fetch their token.
                    if (userInfo != null && userInfo.getResult().equals("1")) {
                        //获取token
                        String phoneNum = userInfo.getExtData().getPhoneNum();
                        getUserToken(phoneNum);
                    } else {
                        // The failure toast is shown only while the dialog is still up, so a chain
                        // that has already ended does not report again.
                        if (progress.isShowing()) {
                            progress.dismiss();
                            ToastUtil.showMessage(getActivity(), "没有查询到摄像头用户");
                        }
                    }

                    break;
                case GAT_TOKEN:
                    UserTokenBean userToken = (UserTokenBean) msg.obj;
                    if (userToken != null && userToken.getResult().getCode().equals("0")) {
                        // Unbinds with the owner's fetched token instead of the camera manager's
                        // token used by the delete button.
                        unBindDevice(deviceIDEditT.getText().toString(), userToken.getResult().getData().getUserToken());
                    } else {
                        if (progress.isShowing()) {
                            progress.dismiss();
                            ToastUtil.showMessage(getActivity(), "查询token失败");
                        }
                    }
                    break;
                case UNBIND_DEVICE:
                    UserBindBean bean = (UserBindBean) msg.obj;
                    if (bean != null && bean.getResult().getCode().equals("0")) {
                        // The name field tells the two callers apart: the unbind password means
                        // the unbind chain, where only the SN binding is removed; otherwise it is
                        // a delete, and the equipment record goes too.
                        if (nameEditT.getText().toString().equals(cameraUnbindPassword)) {
                            //解除绑定
                            unBinding(deviceIDEditT.getText().toString());
                        } else {
                            deleteDevice();
                        }
                    } else {
                        progress.dismiss();
                        // The failure message also depends on which chain was running.
                        if (nameEditT.getText().toString().equals(cameraUnbindPassword)) {
                            ToastUtil.showMessage(getActivity(),"解绑设备与用户不匹配");
                        } else {
                            ToastUtil.showMessage(getActivity(), "获取用户绑定信息失败");
                        }
                    }
                    break;
                case UNBIND_BY_SN:
                    CameraUserInfoBean userInfoBean = (CameraUserInfoBean) msg.obj;
                    Log.e("Stone", "handleMessage(CameraDetailedFragment.java:508)-->>"+userInfoBean);
                    // In edit mode this ends a delete, and success leaves the screen. In add mode
                    // it ends an unbind that stays on screen, and only a toast reports the
                    // outcome.
                    if(!isAdd){
                        if (userInfoBean != null && userInfoBean.getResult().equals("1")) {
                            Log.e("Stone", "handleMessage(CameraDetailedFragment.java:511)-->>删除数据成功");
                            // No dismiss is needed on the delete path, because DELETE_DEVICE
                            // already closed the dialog.
                            getFragmentManager().popBackStack(LeChangeCameraSettingFragment.class.getName(), 0);
                        }else {
                            ToastUtil.showMessage(getActivity(), "删除摄像头失败");
                            progress.dismiss();
                        }
                    }else {
                        if (userInfoBean != null && userInfoBean.getResult().equals("1")) {
                            ToastUtil.showMessage(getActivity(),"解除绑定成功");
                        }else{
                            ToastUtil.showMessage(getActivity(),"解除绑定失败");
                        }
                        progress.dismiss();
                    }


                    break;
            }
        }
    };

}
