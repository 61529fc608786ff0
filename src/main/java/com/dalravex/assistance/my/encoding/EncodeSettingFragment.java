/*
 * Walks the user through picking an infrared remote: a device of the current gateway, then a
 * device type in a dialog, then a brand, and finally opens EncodeMatchFragment with all three
 * choices. Type and brand lists are fetched on a worker thread and handed back through the handler
 * by message kind. The brands field decides what shows: null means the device list and anything
 * else the brand list, and back steps from brands to devices before leaving the page.
 */
package com.dalravex.assistance.my.encoding;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseTitleFragment;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.commom.util.UIHelper;
import com.dalravex.assistance.commom.widget.sortlistview.SortView;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.httphelper.YkanHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 红外遥控：当前网关的红外设备；选一个设备，再选设备类型和品牌，进入逐个匹配
 */
public class EncodeSettingFragment extends BaseTitleFragment {

    /**
     * Request kinds, sent as Message.what so the handler knows which list arrived.
     */
    private static final int GET_TYPES = 0;
    private static final int GET_BRANDS = 1;

    private ListView lvDevices;
    private SortView sortBrand;
    private List<DevicesEntity> devices;
    private DevicesEntity device;//选中的设备
    private JSONObject type;//选中的类型
    private JSONArray brands;//选中类型的品牌，null 时显示设备列表

    @Override
    public void addView(LayoutInflater inflater, ViewGroup rootContent) {
        View view = inflater.inflate(R.layout.encode_setting_fragment, rootContent);
        lvDevices = (ListView) view.findViewById(R.id.lv_encode_devices);
        sortBrand = (SortView) view.findViewById(R.id.sort_brand);
        showBackBtn(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        devices = AppContext.getDBManager().getEncodeDevices(AppContext.getZytInfo().getGwID());
        List<String> labels = new ArrayList<>();
        for (DevicesEntity d : devices) {
            labels.add(d.getLabel());
        }
        lvDevices.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                device = devices.get(position);
                // The tid argument is ignored when fetching types, so 0 carries no meaning here.
                load(GET_TYPES, 0);
            }
        });
        sortBrand.setOnItemClickListener(new SortView.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                openMatch(brands.getJSONObject(position));
            }
        });
        // Restores whichever list was showing when the view is rebuilt, because brands outlives
        // the view.
        showBrands(brands);
    }

    /** 工作线程取类型或某类型的品牌 */
    private void load(final int what, final int tid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the JSONArray, which may be null, goes back as
                // msg.obj.
                JSONArray rs = what == GET_TYPES ? YkanHttp.getInstance().getDeviceType() : YkanHttp.getInstance().getBrandsByType(tid);
                handler.obtainMessage(what, rs).sendToTarget();
            }
        }).start();
    }

    /**
     * The handler uses the looper of the thread that creates the fragment, so the UI work in
     * handleMessage happens on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final JSONArray rs = (JSONArray) msg.obj;
            // A null list or a detached fragment ends this step with a toast; the device chosen so
            // far stays set.
            if (rs == null || getActivity() == null) {
                ToastUtil.showMessage(getActivity(), "获取数据失败");
                return;
            }
            if (msg.what == GET_BRANDS) {
                showBrands(rs);
                return;
            }
            // Type names are listed in reply order, so the dialog index picks the matching object,
            // whose tid then fetches its brands.
            String[] names = new String[rs.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = rs.getJSONObject(i).getString("name");
            }
            new AlertDialog.Builder(getActivity()).setTitle("选择设备类型")
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            type = rs.getJSONObject(which);
                            load(GET_BRANDS, type.getIntValue("tid"));
                        }
                    }).show();
        }
    };

    /** brands 为 null 时显示设备列表，否则显示品牌列表 */
    private void showBrands(JSONArray rs) {
        brands = rs;
        // Exactly one of the two lists is visible at a time, and the title follows it.
        lvDevices.setVisibility(rs == null ? View.VISIBLE : View.GONE);
        sortBrand.setVisibility(rs == null ? View.GONE : View.VISIBLE);
        titleTextV.setText(rs == null ? "红外遥控" : "选择品牌");
        if (rs != null) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < rs.size(); i++) {
                names.add(rs.getJSONObject(i).getString("name"));
            }
            sortBrand.updateData(names);
        }
    }

    /**
     * Relies on the device and type stored by earlier steps; the brand list shows only after both
     * were set.
     */
    private void openMatch(JSONObject brand) {
        Bundle bundle = new Bundle();
        bundle.putInt("brand_id", brand.getIntValue("bid"));
        bundle.putInt("type_id", type.getIntValue("tid"));
        bundle.putString("type_name", type.getString("name"));
        bundle.putString("brand_name", brand.getString("name"));
        bundle.putString("uuid", device.getUuid());
        UIHelper.replaceFragmentToBack(getActivity(), R.id.fl_content_mine, EncodeMatchFragment.class.getName(), bundle);
    }

    @Override
    public void back() {
        // From the brand list, back returns to the device list instead of popping the page.
        if (brands != null) {
            showBrands(null);
        } else if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
