/*
 * Shows a page of two icon grids, favourite scenes and favourite devices, and drives the gateway
 * from taps on them. onCreate builds the lists on a background thread, then posts a LOAD_VIEW
 * message so the UI handler hands them to the adapters. Broadcasts either rebuild a list or push a
 * single device's status through the same handler. Icon, label and uuid or status lists share one
 * index per tile, so each rebuild clears and refills them together. The receiver and both manager
 * listeners registered in onCreate are released in onDestroy.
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

import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_ATTR_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.zyt;
import com.dalravex.assistance.BuildConfig;
import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.ProductFlavorData;
import com.dalravex.assistance.commom.adapter.RecyclerGridViewAdapter;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.control.devices.ControlUtil;
import com.dalravex.assistance.control.devices.DevicesControlsActivity;
import com.dalravex.assistance.control.devices.camera_device.CameraActivity;
import com.dalravex.assistance.scene.SceneControlManager;
import com.dalravex.assistance.security.SecurityControlManager;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.dbbean.ScenesEntity;
import com.dalravex.assistance_core.dbbean.ShortcutDevicesEntity;
import com.dalravex.assistance_core.dbbean.ShortcutScenesEntity;
import com.dalravex.assistance_core.utils.HaidUtil;
import com.dalravex.assistance_core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ShortcutControlListFragment extends AbstractControlFragment implements RecyclerGridViewAdapter.OnRecyclerItemClickListener {

    /**
     * Both grids report taps to this fragment, and onItemClick and onItemLongClick tell them apart
     * by view id.
     */
    private RecyclerView recyclerViewShortScenes, recyclerViewShortEquipments;

    private RecyclerGridViewAdapter scenesViewAdapter, equipmentViewAdapter;

    private static String TAG = ShortcutControlListFragment.class.getSimpleName();

    private SecurityControlManager mSecurityControlManager;

    private SceneControlManager sceneControlManager;

    /**
     * Index i of scenes_icon, scenes_label and scenes_uuid describes the same scene tile, and the
     * uuid is an empty string for built-in tiles.
     */
    private List<String> scenes_icon = new ArrayList<>();

    private List<String> scenes_label = new ArrayList<>();

    private List<String> scenes_uuid = new ArrayList<>();

    /**
     * The three equipment lists are index-aligned with getShowDevicesList(), so tile i is device i
     * in clicks, long clicks and status updates.
     */
    private List<String> equipments_icon = new ArrayList<>();

    private List<String> equipments_label = new ArrayList<>();

    private List<String> equipments_status = new ArrayList<>();

    /**
     * Two built-in scene tiles, added only for the Sgai authority; they have no saved scene behind
     * them, and a tap on one sends a security command chosen by its position, 0 or 1.
     */
    List<ScenesEntity> defaultScenes = new ArrayList<ScenesEntity>() {{
        add(new ScenesEntity() {{
            setIcon("scene_bufang");
            setLabel("布防");
        }});
        add(new ScenesEntity() {{
            setIcon("scene_chefang");
            setLabel("撤防");
        }});
    }};

    /**
     * Tile counts recorded after rebuilds; onItemClick ignores positions at or beyond them.
     */
    private int scenes_size = 0;

    private int equipment_size = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is live before the load thread starts, so a rebuild broadcast may arrive
        // while init runs; the synchronized rebuilds keep the two from interleaving.
        register();

        sceneControlManager = new SceneControlManager(getActivity());
        sceneControlManager.registerListener();
        mSecurityControlManager = new SecurityControlManager(getActivity());
        mSecurityControlManager.registerLister();
        // Lists are read off the main thread, and the UI is only touched through the handler; arg1
        // carries this page's position so only the matching page accepts LOAD_VIEW.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "LOAD_VIEW 加载数据");
                init();
                Message message = mUIHander.obtainMessage();
                message.what = LOAD_VIEW;
                message.arg1 = getPosition();
                mUIHander.sendMessage(message);
            }
        }).start();
    }

    /**
     * Runs on the loader thread; the sizes are read after both rebuilds so they match the lists
     * about to be shown.
     */
    private void init() {
        refreshScenes();
        refreshEquipment();
        scenes_size = scenes_label.size();
        equipment_size = equipments_label.size();
    }

    @Override
    public void addView(LayoutInflater layoutInflater, ViewGroup mShowView) {
        // Inflated with attachToRoot false and then added by hand, so root is the inflated layout
        // rather than mShowView.
        ViewGroup root = (ViewGroup) layoutInflater.inflate(
                R.layout.fragment_short, mShowView, false);
        mShowView.addView(root);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Four columns by default and five for the landscape build flavor; each grid gets its own
        // GridLayoutManager because one layout manager can serve only one RecyclerView.
        int columnNum = 4;
        if ("landscape".equalsIgnoreCase(BuildConfig.FLAVOR)) {
            columnNum = 5;
        }
        recyclerViewShortScenes = (RecyclerView) view.findViewById(R.id.gridView_short_scenes);
        recyclerViewShortEquipments = (RecyclerView) view.findViewById(R.id.gridView_short_equipments);

        GridLayoutManager layoutManager = new GridLayoutManager(activity, columnNum, GridLayoutManager.VERTICAL, false);
        recyclerViewShortScenes.setLayoutManager(layoutManager);
        GridLayoutManager equipmentLayoutManager = new GridLayoutManager(activity, columnNum, GridLayoutManager.VERTICAL, false);
        recyclerViewShortEquipments.setLayoutManager(equipmentLayoutManager);
        // The adapters start empty; the LOAD_VIEW branch of handleMessages gives them the lists,
        // and only once recyclerViewShortEquipments is set here.
        scenesViewAdapter = new RecyclerGridViewAdapter(getContext());
        scenesViewAdapter.setViewSizeMode(RecyclerGridViewAdapter.VIEW_SIZE_MODE_VOLATILE);
        equipmentViewAdapter = new RecyclerGridViewAdapter(getContext());
        equipmentViewAdapter.setViewSizeMode(RecyclerGridViewAdapter.VIEW_SIZE_MODE_VOLATILE);
        //数据填充
        recyclerViewShortScenes.setAdapter(scenesViewAdapter);
        recyclerViewShortEquipments.setAdapter(equipmentViewAdapter);
        scenesViewAdapter.setOnRecyclerItemClickListener(this);
        equipmentViewAdapter.setOnRecyclerItemClickListener(this);

    }

    @Override
    public void refresh() {//刷新案件触发读取所有设备状态信息
        // The full device read runs on its own thread, while the pull-to-refresh spinner is
        // stopped at once rather than after the read, and a security zone read is sent alongside.
        new Thread(new Runnable() {
            @Override
            public void run() {
                readAllDevicesStatus();
            }
        }).start();

        mPtrFrame.setRefreshing(false);

        mSecurityControlManager.sendMsg(HA_CMDID_E.HA_CMDID_IAS_READ, HA_ATTRID_E.HA_ATTRID_INVALID, "");//读取防区状态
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
     * Rebuilds the scene lists from scratch. Example: Sgai with 3 saved scenes gives 5 tiles, and
     * tile 2 is saved scene 0. Synchronized, as the load thread and the receiver both rebuild them.
     */
    private synchronized void refreshScenes() {
        // All three lists are cleared together so their indexes stay aligned after the refill.
        scenes_icon.clear();
        scenes_label.clear();
        scenes_uuid.clear();
        initScenesList();
        // Built-in tiles go first, so on Sgai positions below defaultScenes.size() mean them in
        // both click handlers.
        if (ProductFlavorData.authorities.equals(GlobalVariable.authoritiesSgai)) {
            for (ScenesEntity scenesEntity : defaultScenes) {
                scenes_icon.add(scenesEntity.getIcon());
                scenes_label.add(scenesEntity.getLabel());
                scenes_uuid.add("");
            }
        }
        // With no saved scenes the list holds only the built-in tiles, or nothing off Sgai.
        if (getScenesList().size() == 0) {
            return;
        }
        for (int i = 0; i < getScenesList().size(); i++) {
            scenes_icon.add(getScenesList().get(i).getIcon());
            scenes_label.add(getScenesList().get(i).getLabel());
            scenes_uuid.add(getScenesList().get(i).getScenes_uuid());
        }
    }

    /**
     * Synchronized on the same lock as handleMessages, so a status update can't index the
     * equipment lists halfway through a rebuild.
     */
    private synchronized void refreshEquipment() {
        equipments_icon.clear();
        equipments_label.clear();
        equipments_status.clear();


        initShowDevicesList();
        // On an empty device list all three lists stay empty and the method returns before
        // touching equipment_size.
        if (getShowDevicesList().size() == 0) {
            return;
        }
        // Set here too, so callers that only run refreshEquipment, such as the control-add
        // broadcast and removing a favourite, bound clicks by the new count.
        equipment_size = getShowDevicesList().size();
        for (int i = 0; i < getShowDevicesList().size(); i++) {
            equipments_icon.add(getShowDevicesList().get(i).getCustom_icon());
            equipments_label.add(getShowDevicesList().get(i).getLabel());
            // The stored state string is what onItemClick passes to control and what
            // onItemLongClick checks for lock states.
            equipments_status.add(getShowDevicesList().get(i).getDecicesState());
        }
    }

    private void register() {
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dalravex.devices.read.control.notify");
        intentFilter.addAction("dalravex.assistance.control.add");
        intentFilter.addAction("dalravex.assistance.scene.add");
        intentFilter.addAction("dalravex.device.bind.action");
        intentFilter.addAction("dalravex.devices.readall");

        // Registered on the activity, so onDestroy must unregister it from that same activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * A receiver registered without a handler runs on the main thread, so the scene and equipment
     * rebuilds here touch the adapters directly, while full device reads go to new threads.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                // Forwarded only while currentView equals this page's position; message.what is
                // set to the position itself, which is how handleMessages recognises a device
                // update.
                case "dalravex.devices.read.control.notify": {
                    Bundle bundle = intent.getBundleExtra("bundle");
                    if (bundle == null) {
                        return;
                    }
                    if (currentView == getPosition()) {
                        Log.e(TAG, "接收到设备跟新通知=" + getPosition());
                        Message message = mUIHander.obtainMessage();
                        message.what = getPosition();
                        message.obj = bundle;
                        mUIHander.sendMessage(message);
                    }
                    break;
                }
                // scenes_size has to be updated here because refreshScenes does not set it, unlike
                // refreshEquipment.
                case "dalravex.assistance.scene.add": {
                    refreshScenes();
                    scenes_size = scenes_label.size();
                    scenesViewAdapter.notifyDataSetChanged();
                    break;
                }
                case "dalravex.assistance.control.add": {
                    refreshEquipment();
                    equipmentViewAdapter.notifyDataSetChanged();
                    break;
                }
                // Bind events carry a page position in their bundle, and only the matching page
                // re-reads all device states.
                case "dalravex.device.bind.action": {
                    Bundle bundle = intent.getBundleExtra("bundle");
                    if (bundle == null) {
                        return;
                    }
                    if (bundle.getInt("position") == getPosition()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                readAllDevicesStatus();
                            }
                        }).start();
                    }
                    break;
                }
                // A matching readall sets currentView to 0 before starting the background read.
                case "dalravex.devices.readall": {
                    Bundle bundle = intent.getBundleExtra("bundle");
                    if (bundle.getInt("position") == getPosition()) {
                        Log.e(TAG, "读取数据=" + getPosition());
                        currentView = 0;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                readAllDevicesStatus();
                            }
                        }).start();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Handles two cases. A message whose what equals the page position is a single device update;
     * LOAD_VIEW carries freshly loaded lists. Holds the lock the list rebuilds hold.
     */
    @Override
    protected synchronized void handleMessages(Message msg) {
        super.handleMessages(msg);
        // The uuid is looked up in getShowDevicesMap to get the index shared by the device list
        // and equipments_status; unknown uuids are ignored. Example: map {A:0, B:1} and uuid B
        // updates device 1 and tile 1 only.
        if (msg.what == getPosition()) {
            Bundle mBundle = (Bundle) msg.obj;
            String uuid = mBundle.getString("devices_uuid");

            if (getShowDevicesMap().containsKey(uuid)) {
                int position = getShowDevicesMap().get(uuid);
                Devices devices = getShowDevicesList().get(position);
                devices.setDecicesState(mBundle.getString("status"));

                String btype = mBundle.getString("btype");
                String bname = mBundle.getString("bname");
                // Binding info is written back to the device's entity only when both btype and
                // bname are present.
                if (btype != null && bname != null) {
                    DevicesEntity entity = devices.getAbstractEqtFragment().getDevicesEntity();
                    entity.setBtype(btype);
                    entity.setBname(bname);
                    devices.getAbstractEqtFragment().setDevicesEntity(entity);
                }

                // equipments_status is updated as well, so updateStatus redraws only this tile
                // with the new state.
                getShowDevicesList().set(position, devices);
                equipments_status.set(position, mBundle.getString("status"));
                equipmentViewAdapter.updateStatus(position);
                // An optional msg in the bundle is shown as a toast; null or empty shows nothing.
                if (!TextUtils.isEmpty(mBundle.getString("msg")))
                    ToastUtil.showMessage(getActivity(), mBundle.getString("msg"));
            }
        } else if (msg.what == LOAD_VIEW && msg.arg1 == getPosition()) {
            Log.e(TAG, "LOAD_VIEW 加载界面");
            if (recyclerViewShortEquipments != null) {
                Log.e(TAG, "handleMessages(ShortcutControlListFragment.java:418)-->>改变视图");
                scenesViewAdapter.setData(scenes_icon, scenes_label, null);
                equipmentViewAdapter.setData(equipments_icon, equipments_label, equipments_status);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases in turn what onCreate set up, before super.onDestroy runs.
        removeShowDevicesList();
        getActivity().unregisterReceiver(receiver);
        sceneControlManager.removeListener();
        mSecurityControlManager.removeLister();
        super.onDestroy();
    }

    /**
     * Maps close to open and open to close; any other value, null included, maps to close.
     */
    private String changeStatus(String status) {
        if (GlobalVariable.Devices_close.equals(status)) {
            return GlobalVariable.Devices_open;
        } else if (GlobalVariable.Devices_open.equals(status)) {
            return GlobalVariable.Devices_close;
        } else {
            return GlobalVariable.Devices_close;
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
        switch (parent.getId()) {
            case R.id.gridView_short_equipments: {
                // Positions at or beyond equipment_size do nothing.
                if (position < equipment_size) {
                    Devices devices = getShowDevicesList().get(position);
                    // showType picks the action: 1 controls in place with the current state, 2
                    // hands the device's fragment to the ControlUtil singleton and opens
                    // DevicesControlsActivity, 3 opens CameraActivity; other values do nothing.
                    if (devices.getShowType() == 1) {
                        devices.getAbstractEqtFragment().control(devices.getDecicesState());
                    } else if (devices.getShowType() == 2) {
                        ControlUtil.getInstance().setAbstractEqtFragment(devices.getAbstractEqtFragment());
                        Intent intent = new Intent(getActivity(), DevicesControlsActivity.class);
                        getActivity().startActivity(intent);
                    } else if (devices.getShowType() == 3) {
                        Intent intent = new Intent(getActivity(), CameraActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
                break;
            }
            case R.id.gridView_short_scenes: {
                // On Sgai, tile 0 sends IAS status NORMAL and tile 1 sends CANCEL, and the return
                // keeps both from being treated as saved scenes.
                if (ProductFlavorData.authorities.equals(GlobalVariable.authoritiesSgai)) {
                    if (position < defaultScenes.size()) {
                        switch (position) {
                            case 0:
                                mSecurityControlManager.sendMsg(HA_CMDID_E.HA_CMDID_IAS_SET, HA_ATTRID_E.HA_ATTRID_IAS_STATUS, zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_IAS_NORMAL));//布防
                                break;
                            case 1:
                                mSecurityControlManager.sendMsg(HA_CMDID_E.HA_CMDID_IAS_SET, HA_ATTRID_E.HA_ATTRID_IAS_STATUS, zyt.ha_attr2str(HA_ATTR_E.HA_ATTR_IAS_CANCEL));//撤防
                                break;
                        }
                        return;
                    }
                }
                // Saved scenes are activated by uuid; on Sgai with two built-in tiles, tile 3
                // reads scenes_uuid[3], the uuid of saved scene 1.
                if (position < scenes_size) {
                    String uuid = scenes_uuid.get(position);
                    sceneControlManager.sendMsg(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE, HA_ATTRID_E.HA_ATTRID_UUID, uuid);
                }
                break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, View view, int position) {
        // gateway_uuid, read below, scopes each shortcut delete to the current gateway.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //获取网关id
        String gateway_uuid = getmZytCore().getmZytInfo().getGwID();
        switch (parent.getId()) {
            case R.id.gridView_short_equipments:
                final Devices devices = getShowDevicesList().get(position);
                final String haid = devices.getHaid();
                // Every menu starts with the remove-favourite item, so which == 0 always means
                // remove.
                String[] ways = new String[]{"取消【" + equipments_label.get(position) + "】收藏"};
                if (haid.equals(HaidUtil.SECURITY)) {
                    // Security devices other than subtype X727F get a second lock or unlock item,
                    // but only on gateway version 5.9 or higher.
                    if (!devices.getSubtype().equals("X727F")) {
                        String version = AppContext.getZytInfo().getGwVersion();
                        // Example: "5.10.2" splits into 5 and 10 and passes, "5.8" fails on 8, and
                        // "6.0" passes on the major part alone.
                        String[] versions = version.split("\\.");
                        if (Integer.parseInt(versions[0]) > 5
                                || (Integer.parseInt(versions[0]) == 5 && Integer.parseInt(versions[1]) >= 9)) {//支持锁定才显示锁定接口,网关大于5.9.x支持
                            String state = devices.getDecicesState();
                            // A current lock state offers unlock, any other state offers lock;
                            // controlLock gets the current state either way.
                            if (state.equals(GlobalVariable.Devices_lock_open) || state.equals(GlobalVariable.Devices_lock_close)) {
                                ways = new String[]{"取消【" + equipments_label.get(position) + "】收藏", "解锁【" + equipments_label.get(position) + "】状态"};
                            } else {
                                ways = new String[]{"取消【" + equipments_label.get(position) + "】收藏", "锁定【" + equipments_label.get(position) + "】当前状态"};
                            }
                        }
                    }
                } else if (haid.equals(HaidUtil.LIGHT)) {
                    // Lights get a second item that opens DevicesControlsActivity with the
                    // device's entity, for switch binding.
                    ways = new String[]{"取消收藏【" + equipments_label.get(position) + "】", "绑定开关"};
                }

                builder.setItems(ways, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal deletes the shortcut row, rebuilds the lists on the UI thread,
                        // then re-reads all statuses in the background.
                        if (which == 0) {

                            String devices_uuid = devices.getUuid();
                            getmDBManager().deleteShortcut(ShortcutDevicesEntity.class, "devices_uuid", devices_uuid, gateway_uuid);
                            LogUtil.e("deleteShortcut", "devices_uuid=" + devices_uuid + "---gateway_uuid=" + gateway_uuid);

                            refreshEquipment();
                            equipmentViewAdapter.notifyDataSetChanged();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    readAllDevicesStatus();
                                }
                            }).start();
                        }
                        // Item 1 exists only for security devices that passed the version check
                        // and for lights, so the haid checks pick its action.
                        if (which == 1) {
                            if (haid.equals(HaidUtil.SECURITY)) {
                                devices.getAbstractEqtFragment().controlLock(devices.getDecicesState());
                            } else if (haid.equals(HaidUtil.LIGHT)) {
                                Intent intent = new Intent(getActivity(), DevicesControlsActivity.class);
                                intent.putExtra("device", devices.getAbstractEqtFragment().getDevicesEntity());
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                });
                break;

            case R.id.gridView_short_scenes:
                // default scenes come first in the list; they have no saved scene behind them
                int scenePosition = position;
                if (ProductFlavorData.authorities.equals(GlobalVariable.authoritiesSgai)) {
                    // Example: on Sgai a long press on tile 3 gives scenePosition 1, the second
                    // saved scene, while tiles 0 and 1 return true with no dialog.
                    scenePosition = position - defaultScenes.size();
                    if (position < defaultScenes.size())
                        return true;
                }
                // The label is read at the tile position and the entity at scenePosition, which
                // point to the same scene.
                String[] scenes = new String[]{"取消【" + scenes_label.get(position) + "】收藏"};
                final ScenesEntity scenesEntity = getScenesList().get(scenePosition);
                builder.setItems(scenes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The scene menu has one item, so any choice removes the favourite and
                        // rebuilds the scene lists.
                        String scenes_uuid = scenesEntity.getScenes_uuid();
                        getmDBManager().deleteShortcut(ShortcutScenesEntity.class, "scenes_uuid", scenes_uuid, gateway_uuid);

                        refreshScenes();
                        scenesViewAdapter.notifyDataSetChanged();
                    }
                });
                break;

        }
        // Both branches only set the dialog's items, and the built-in scene tiles have already
        // returned, so a dialog is shown on every other long press.
        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }
}
