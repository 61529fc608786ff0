/*
 * Base of each appliances page: it wraps the subclass content in a SwipeRefreshLayout whose pull
 * calls refresh(), rebuilds the page's device tiles and favourite scenes from the current
 * gateway's database, and reads tile states on a worker thread. Pages share the static currentView
 * and isFirst set by the pager, so only the first LOAD_VIEW message from the shown page, while
 * isFirst holds, broadcasts the initial "dalravex.devices.readall". initShowDevicesList publishes
 * a list and readAllDevicesStatus reads it; they meet on this object's monitor through
 * isDevicesLoaded and wait/notifyAll.
 */
package com.dalravex.assistance.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.commom.basefragment.BaseFragment;
import com.dalravex.assistance.control.devices.AbstractEqtFragment;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.dbbean.ScenesEntity;
import com.dalravex.assistance_core.dbbean.ShortcutDevicesEntity;
import com.dalravex.assistance_core.dbbean.ShortcutScenesEntity;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.ZytCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电器页基类：参数 "position"(页序号)、"space"(区域 name，我的收藏为 GlobalVariable.ShortcutId)。
 * 页内容放在下拉刷新框 mPtrFrame 中。
 */
public abstract class AbstractControlFragment extends BaseFragment {
    /** 当前显示的页，设备状态广播只由这一页处理 */
    public static int currentView = 0;
    /** ControlFragment 新建后第一页还没读过状态 */
    public static boolean isFirst = true;
    /** 页序号不会是负数 */
    protected static final int LOAD_VIEW = -1;

    protected boolean isLoad = true;
    protected SwipeRefreshLayout mPtrFrame;
    /**
     * Runs handleMessages on the main thread for anything posted here, so subclasses can post
     * LOAD_VIEW with arg1 set to their page position.
     */
    protected Handler mUIHander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMessages(msg);
        }
    };

    /**
     * showDevicesMap maps a device uuid to its index in showDevicesList; the two are replaced
     * together, under the monitor.
     */
    private List<Devices> showDevicesList = new ArrayList<>();
    private Map<String, Integer> showDevicesMap = new HashMap<>();
    private List<ScenesEntity> scenesList = new ArrayList<>();
    /**
     * Set when a list is first published; readAllDevicesStatus waits for it.
     */
    private boolean isDevicesLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The refresh layout is the page root; subclasses put their content into it through
        // addView.
        mPtrFrame = new SwipeRefreshLayout(getContext());
        mPtrFrame.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        addView(inflater, mPtrFrame);
        return mPtrFrame;
    }

    public abstract void addView(LayoutInflater inflater, ViewGroup container);

    public abstract void refresh();

    /**
     * The pager reports visibility through this hint, and it is turned into the onVisible and
     * onInvisible hooks.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    /**
     * 第一页没有翻页事件：它的列表加载好后由它自己发出读取全部的广播。
     */
    protected void handleMessages(Message msg) {
        // Needs all four: a LOAD_VIEW message, sent for this page, before any page has fired since
        // the pager was built, while this page is shown. Clearing isFirst first stops a later
        // LOAD_VIEW from broadcasting again; page changes send their own readall from the pager.
        if (msg.what == LOAD_VIEW && msg.arg1 == getPosition() && isFirst && currentView == getPosition()) {
            isFirst = false;
            Bundle bundle = new Bundle();
            bundle.putInt("position", getPosition());
            Intent intent = new Intent("dalravex.devices.readall");
            intent.putExtra("bundle", bundle);
            getActivity().sendBroadcast(intent);
        }
    }

    public int getPosition() {
        // The arguments are set by the pager adapter when the page is created.
        return getArguments().getInt("position");
    }

    protected ZytCore getmZytCore() {
        return AssistanceManager.getmAssistanceManager().getmZytCore();
    }

    protected DBManager getmDBManager() {
        return getmZytCore().getmDBManager();
    }

    private String getGwID() {
        return getmZytCore().getmZytInfo().getGwID();
    }

    /**
     * 重建本页设备列表；已读到的状态按设备 uuid 保留。
     */
    protected void initShowDevicesList() {
        String gwID = getGwID();
        String space = getArguments().getString("space");
        List entities;
        // Shortcut rows hold only device uuids, so each device is looked up; a shortcut whose
        // device is no longer found is dropped.
        if (GlobalVariable.ShortcutId.equals(space)) {
            entities = new ArrayList();
            for (Object o : getmDBManager().getShortcutDevicesList(gwID)) {
                DevicesEntity entity = getmDBManager().getDevice(((ShortcutDevicesEntity) o).getDevices_uuid(), gwID);
                if (entity != null) {
                    entities.add(entity);
                }
            }
        } else {
            entities = getmDBManager().getSpaceDevicesEntity(space, gwID);
        }
        // Built in locals outside the lock, so readers see either the old list or the complete new
        // one.
        List<Devices> list = new ArrayList<>();
        Map<String, Integer> map = new HashMap<>();
        for (Object o : entities) {
            Devices devices = new Devices((DevicesEntity) o);
            // A device keeps its read state across rebuilds even if its index moves, say from 3 to
            // 0; new devices start with the default state from Devices.
            Integer old = showDevicesMap.get(devices.getUuid());
            if (old != null) {
                devices.setDecicesState(showDevicesList.get(old).getDecicesState());
            }
            // The index is stored before the add, so it equals the device's slot; with a duplicate
            // uuid both stay in the list but the map points to the later one.
            map.put(devices.getUuid(), list.size());
            list.add(devices);
        }
        // Swaps both collections under the monitor and wakes any reader waiting for the first
        // load.
        synchronized (this) {
            removeShowDevicesList();
            showDevicesList = list;
            showDevicesMap = map;
            isDevicesLoaded = true;
            notifyAll();
        }
    }

    protected List<Devices> getShowDevicesList() {
        return showDevicesList;
    }

    protected Map<String, Integer> getShowDevicesMap() {
        return showDevicesMap;
    }

    /**
     * 格子控制器在没有待回的应答时自己取下监听，这里只清空列表。
     */
    protected synchronized void removeShowDevicesList() {
        showDevicesList = new ArrayList<>();
        showDevicesMap = new HashMap<>();
    }

    /**
     * 在工作线程调用：逐个读取可读设备的状态，应答以 "dalravex.devices.read.control.notify" 广播回来。
     */
    protected void readAllDevicesStatus() {
        List<Devices> list;
        synchronized (this) {
            // Waits at most ReadTaskWaitTime; if nothing was published by then the current list is
            // still empty and nothing is read. An interrupt ends the read.
            if (!isDevicesLoaded) {
                try {
                    wait(GlobalVariable.ReadTaskWaitTime);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Copied under the lock, so a rebuild during the loop cannot change what is iterated.
            list = new ArrayList<>(showDevicesList);
        }
        for (Devices devices : list) {
            AbstractEqtFragment fragment = devices.getAbstractEqtFragment();
            // Tiles with no controller, or whose controller reports isRead() false, are skipped;
            // reads are spaced 100 ms apart.
            if (fragment != null && fragment.isRead()) {
                fragment.read();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    protected void initScenesList() {
        String gwID = getGwID();
        List<ScenesEntity> list = new ArrayList<>();
        // As with devices, favourite scenes that no longer exist are skipped.
        for (Object o : getmDBManager().getShortcutScenesList(gwID)) {
            ScenesEntity entity = (ScenesEntity) getmDBManager().getSingleScenesEntity(((ShortcutScenesEntity) o).getScenes_uuid(), gwID);
            if (entity != null) {
                list.add(entity);
            }
        }
        scenesList = list;
    }

    protected List<ScenesEntity> getScenesList() {
        return scenesList;
    }
}
