/*
 * Shows one page of devices as a grid and keeps each cell's status current. onCreate registers a
 * broadcast receiver and the security listener, then builds the icon, label and status lists on a
 * worker thread. It posts LOAD_VIEW to the UI handler, and handleMessages then fills the adapter.
 * Later status broadcasts reach handleMessages as messages whose what equals this page's position,
 * and they change one cell each. A click controls the device or opens a screen, depending on its
 * show type. A long click offers a favorite option plus a lock or bind option, depending on the
 * device type. onDestroy undoes the registrations made in onCreate.
 */
package com.dalravex.assistance.control;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.dalravex.assistance.BuildConfig;
import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.adapter.RecyclerGridViewAdapter;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.control.devices.ControlUtil;
import com.dalravex.assistance.control.devices.DevicesControlsActivity;
import com.dalravex.assistance.control.devices.camera_device.CameraActivity;
import com.dalravex.assistance.security.SecurityControlManager;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.dbbean.ShortcutDevicesEntity;
import com.dalravex.assistance_core.utils.HaidUtil;
import com.dalravex.assistance_core.utils.LogUtil;
import com.dalravex.assistance_core.utils.UUIDUtil;

import java.util.ArrayList;
import java.util.List;

public class SpaceControlListFragment extends AbstractControlFragment implements RecyclerGridViewAdapter.OnRecyclerItemClickListener {
    private static String TAG=SpaceControlListFragment.class.getSimpleName();
    /**
     * Index i of icons, labels and devices_status is the device at index i of the show list, so
     * every position taken from the adapter indexes all four.
     */
    private List<String> icons = new ArrayList<String>();
    private List<String> labels = new ArrayList<String>();
    private List<String> devices_status = new ArrayList<String>();
    private RecyclerView recyclerView;
    private RecyclerGridViewAdapter recyclerGridViewAdapter;
    /**
     * Its listener is registered in onCreate and removed in onDestroy, and refresh asks it for an
     * IAS read.
     */
    private SecurityControlManager mSecurityControlManager;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        register();
        mSecurityControlManager=new SecurityControlManager(getActivity());
        mSecurityControlManager.registerLister();
        // The lists are built off the UI thread, and the adapter is filled only on the UI thread
        // once the LOAD_VIEW message arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"LOAD_VIEW 加载数据");
                init();
                Message message = mUIHander.obtainMessage();
                message.what=LOAD_VIEW;
                // arg1 carries this page's position, and handleMessages drops a LOAD_VIEW whose
                // arg1 is a different position.
                message.arg1=getPosition();
                mUIHander.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void addView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.gridview, viewGroup, false);
        int item_count = 4;
        String orientation = "landscape";
        if (orientation.equalsIgnoreCase(BuildConfig.FLAVOR)) {
            item_count = 5;
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.gridView_only);
        // Four columns (five in the landscape flavor), scrolling vertically.
        GridLayoutManager m=new GridLayoutManager(activity, item_count,GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(m);
        // The adapter starts empty and gets its data only from the LOAD_VIEW branch of
        // handleMessages, which checks it for null because the load may finish before this view
        // exists.
        recyclerGridViewAdapter = new RecyclerGridViewAdapter(getContext());
        recyclerView.setAdapter(recyclerGridViewAdapter);
        recyclerGridViewAdapter.setOnRecyclerItemClickListener(this);
        // The layout is inflated with attachToRoot false and then added here, so it is attached
        // exactly once.
        viewGroup.addView(view);
    }

    @Override
    public void refresh() {
        //读取全部
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The full status read runs on its own thread so the pull-to-refresh callback does
                // not block the UI.
                readAllDevicesStatus();
            }
        }).start();
        //停止刷新
        mPtrFrame.setRefreshing(false);
       // An IAS read is also sent through the security manager, with an invalid attribute id and
       // an empty payload.
       mSecurityControlManager.sendMsg(HA_CMDID_E.HA_CMDID_IAS_READ, HA_ATTRID_E.HA_ATTRID_INVALID,"");
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }


    /**
     * Rebuilds three parallel lists whose index i matches the show list. Status updates and click
     * handlers index all of them with the same position, so the order must stay the same. Holds
     * the lock handleMessages holds, so a status update waits for the lists to be whole.
     */
    private synchronized void init() {
        icons.clear();
        labels.clear();
        devices_status.clear();
        // The show list must be filled before the loop copies its fields.
        initShowDevicesList();
            for (int i=0;i<getShowDevicesList().size();i++){
                icons.add(getShowDevicesList().get(i).getCustom_icon());
                LogUtil.e("init icon",icons.get(i));
                labels.add(getShowDevicesList().get(i).getLabel());
                devices_status.add(getShowDevicesList().get(i).getDecicesState());
            }

    }

    /**
     * Toggles a state: close gives open, open gives close, and any other value, null included,
     * gives close. For example, an unknown "x" returns close. The constants are on the left, so a
     * null state does not throw.
     */
    private String changeStatus(String state) {
        String status;
        if (GlobalVariable.Devices_close.equals(state)) {
            status = GlobalVariable.Devices_open;
        } else if (GlobalVariable.Devices_open.equals(state)) {
            status = GlobalVariable.Devices_close;
        } else {
            status = GlobalVariable.Devices_close;
        }
        return status;
    }
    /**
     * Saves a favorite shortcut for a device on its gateway, with a fresh UUID and is_sensor
     * false. It then broadcasts the add action so listeners can reload. Duplicates are not checked
     * here; onItemLongClick does that before calling.
     */
    private  void addData(String devices_uuid,String gateway_uuid){
        ShortcutDevicesEntity shortcutBean=new ShortcutDevicesEntity();
        shortcutBean.setUuid(UUIDUtil.getUUID());
        shortcutBean.setDevices_uuid(devices_uuid);
        shortcutBean.setIs_sensor(false);
        shortcutBean.setGateway_uuid(gateway_uuid);
        getmDBManager().addEntity(ShortcutDevicesEntity.class, shortcutBean);
        Intent intent = new Intent();
        intent.setAction("dalravex.assistance.control.add");
        getActivity().sendBroadcast(intent);
        LogUtil.e("addData",shortcutBean.toString());
    }
    /**
     * The three actions here are the cases handled in receiver, and onDestroy unregisters the same
     * receiver.
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        //设备状态改变
        filter.addAction("dalravex.devices.read.control.notify");
        //设备绑定通知
        filter.addAction("dalravex.device.bind.action");
        //读取全部
        filter.addAction("dalravex.devices.readall");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    protected synchronized void handleMessages(Message msg) {
        super.handleMessages(msg);
        if(msg.what==LOAD_VIEW){
            if(msg.arg1==getPosition()){
                Log.e(TAG,"LOAD_VIEW 加载界面");
                if(recyclerGridViewAdapter!=null){
                    recyclerGridViewAdapter.setData(icons,labels,devices_status);
                }
            }
        }else if(msg.what==getPosition()){
            Log.e(TAG,"===数据更新==="+getPosition());
            Bundle bundle = (Bundle) msg.obj;
            String deviceUuid=bundle.getString("devices_uuid");
            // The map goes from device uuid to index in the show list, so updates for devices not
            // shown on this page are ignored.
            if (getShowDevicesMap().containsKey(deviceUuid)) {
                int position = getShowDevicesMap().get(deviceUuid);
                Devices device = getShowDevicesList().get(position);
                String btype = bundle.getString("btype");
                String bname = bundle.getString("bname");
                // The bound type and name are replaced only when both are present in the bundle.
                if (btype != null && bname != null) {
                    DevicesEntity deviceEntity = device.getAbstractEqtFragment().getDevicesEntity();
                    deviceEntity.setBtype(btype);
                    deviceEntity.setBname(bname);
                    device.getAbstractEqtFragment().setDevicesEntity(deviceEntity);
                }
                // The new status goes into the device object and into devices_status at the same
                // index, and then only that cell is redrawn.
                device.setDecicesState(bundle.getString("status"));
                getShowDevicesList().set(position, device);
                devices_status.set(position, bundle.getString("status"));
                recyclerGridViewAdapter.updateStatus(position);
                // An optional message in the bundle is shown as a toast.
                if (!TextUtils.isEmpty(bundle.getString("msg"))) {
                   ToastUtil.showMessage(bundle.getString("msg"));
                }
            }
        }


    }


    /**
     * Each action carries its data in a Bundle extra named "bundle", and a broadcast without one
     * is ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "dalravex.device.bind.action":
                    Bundle bundle_bind = intent.getBundleExtra("bundle");
                    if (bundle_bind == null) {
                        return;
                    }
                    // Bundle.getInt returns 0 when the key is absent, so a bind broadcast without
                    // a position reloads page 0.
                    int bind_position = bundle_bind.getInt("position");
                    if (bind_position == getPosition()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                readAllDevicesStatus();
                            }
                        }).start();

                    }
                    break;
                case "dalravex.devices.read.control.notify":
                    Bundle bundle = intent.getBundleExtra("bundle");
                    if (bundle == null) {
                        return;
                    }
                    // A notify is forwarded only when currentView was last set to this page by a
                    // readall broadcast.
                    if (currentView == getPosition()) {
                        Log.e(TAG,"接收到设备跟新通知="+getPosition());
                        Message msg=mUIHander.obtainMessage();
                        msg.what=getPosition();
                        msg.obj=bundle;
                        mUIHander.sendMessage(msg);

                    }
                    break;
                case "dalravex.devices.readall":
                    Bundle bundle_read = intent.getBundleExtra("bundle");
                    if (bundle_read == null) {
                        return;
                    }
                    int position = bundle_read.getInt("position");
                    if (position == getPosition()) {
                        // This page becomes the current view, which lets later notify broadcasts
                        // through to handleMessages.
                        currentView = getPosition();
                        if (isLoad) {
                            Log.e(TAG,"读取数据="+getPosition());
                            // isLoad is cleared before the read starts, so repeated readall
                            // broadcasts for this page skip the read while it stays false.
                            isLoad = false;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    readAllDevicesStatus();
                                }
                            }).start();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // The show list, the receiver and the security listener are all released before
        // super.onDestroy.
        removeShowDevicesList();
        getActivity().unregisterReceiver(receiver);
        mSecurityControlManager.removeLister();
        super.onDestroy();
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
            // Clicks past the end of the show list are ignored.
            if(position<getShowDevicesList().size()){
                Devices devices =getShowDevicesList().get(position);
                // Show type 1 toggles in place from the current state, 2 opens the controls
                // screen, and 3 opens the camera screen; other values do nothing.
                if(devices.getShowType()==1){
                    devices.getAbstractEqtFragment().control(devices.getDecicesState());
                }else if(devices.getShowType()==2){
                    // The fragment is handed over through the ControlUtil singleton, not through
                    // the Intent.
                    ControlUtil.getInstance().setAbstractEqtFragment(devices.getAbstractEqtFragment());
                    Intent intent= new Intent(getActivity(),DevicesControlsActivity.class);
                    getActivity().startActivity(intent);
                }else if(devices.getShowType()==3){
                    Intent intent= new Intent(getActivity(),CameraActivity.class);
                    getActivity().startActivity(intent);
                }
            }
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, View view, int position) {
            if(position<getShowDevicesList().size()){
                Devices devices =getShowDevicesList().get(position);
                String haid=devices.getHaid();
                // The favorite option is always first, so which 0 means favorite in every dialog.
                String items[]={"收藏【"+labels.get(position)+"】"};
                // A security device whose model is not X727F gets a lock option when the gateway
                // version is 5.9 or later. For example, "5.10" gives 5 and 10, which passes, "6.0"
                // passes on the major number alone, and "5.8" fails.
                if (haid.equals(HaidUtil.SECURITY)) {
                    String model=devices.getSubtype();
                    if (!model.equals("X727F")) {
                        String con[]=AppContext.getZytInfo().getGwVersion().split("\\.");
                        // 网关版本 5.9 及以上支持锁定
                        if(Integer.parseInt(con[0])>5||(Integer.parseInt(con[0])==5&&Integer.parseInt(con[1])>=9)){
                            String status=devices.getDecicesState();

                            // If the device is already in either locked state, the second option
                            // unlocks; otherwise it locks the current state.
                            if(status.equals(GlobalVariable.Devices_lock_open)||status.equals(GlobalVariable.Devices_lock_close)){
                                items=new String[]{"收藏【"+labels.get(position)+"】","解锁【"+labels.get(position)+"】状态"};
                            }else {
                                items=new String[]{"收藏【"+labels.get(position)+"】","锁定【"+labels.get(position)+"】当前状态"};
                            }
                        }
                    }
                }else if (haid.equals(HaidUtil.LIGHT)){
                    items=new String[]{"收藏【"+labels.get(position)+"】","绑定开关"};
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which==0){
                            String inside_id = devices.getInside_id();
                            String devices_uuid = devices.getUuid();
                            LogUtil.e("device_uuid",inside_id);
                            String gateway_uuid = devices.getGateway_uuid();

                            List<ShortcutDevicesEntity> shortcutlist = getmDBManager().getList(ShortcutDevicesEntity.class);
                            int listSize = shortcutlist.size();
                            // The device counts as already saved only when both the device uuid
                            // and the gateway uuid match a stored shortcut; in that case a toast
                            // is shown and nothing is added.
                            if (listSize != 0) {

                                boolean bing = false;
                                for (int i = 0; i < listSize; i++) {
                                    ShortcutDevicesEntity shortcutDevicesEntity = shortcutlist.get(i);
                                    if (shortcutDevicesEntity.getDevices_uuid().equals(devices_uuid)
                                            && shortcutDevicesEntity.getGateway_uuid().equals(gateway_uuid)) {
                                        Toast.makeText(getActivity(), "设备已收藏", Toast.LENGTH_SHORT).show();
                                        bing = true;
                                        break;
                                    }
                                }
                                if (!bing) {
                                    addData(devices_uuid, gateway_uuid);
                                }
                            } else {
                                addData(devices_uuid, gateway_uuid);
                            }

                        }
                        // A second option exists only for light devices and for security devices
                        // that passed the version check.
                        if(which==1){
                            if (haid.equals(HaidUtil.SECURITY)) {
                                devices.getAbstractEqtFragment().controlLock(devices.getDecicesState());
                            }else if(haid.equals(HaidUtil.LIGHT)){
                                Intent intent = new Intent(getActivity(), DevicesControlsActivity.class);
                                // Unlike the click path, this passes the page position and the
                                // device entity as Intent extras.
                                intent.putExtra("position", getPosition());
                                intent.putExtra("device", devices.getAbstractEqtFragment().getDevicesEntity());
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        // The long click is always consumed, even when the position is out of range.
        return true;
    }
}
