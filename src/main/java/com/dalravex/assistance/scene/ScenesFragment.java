/*
 * Shows the gateway's scenes as one grid per scene group; tapping a scene activates it, and a long
 * press offers to save it as a shortcut. onCreate reads the scene list from the database, and
 * initData splits it by group into parallel icon, label and uuid lists. addView then builds, for
 * each group, an optional label and a GridView from those maps. Taps go through a
 * SceneControlManager that is registered in onCreate and removed in onDestroy. A confirmed long
 * press adds a ShortcutScenesEntity row unless one with the same scene and gateway already exists.
 */
package com.dalravex.assistance.scene;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.adapter.GridViewAdapter;
import com.dalravex.assistance.commom.baseactivity.MainActivity;
import com.dalravex.assistance.commom.basefragment.BaseRefreshFragment;
import com.dalravex.assistance_core.dbbean.ScenesEntity;
import com.dalravex.assistance_core.dbbean.ShortcutScenesEntity;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.utils.FontUtil;
import com.dalravex.assistance_core.utils.UUIDUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class    ScenesFragment extends BaseRefreshFragment {
    private MainActivity mainActivity;
    private DBManager mDBManager;
    /**
     * All scenes of the current gateway in database order; that order fixes the order of the
     * groups and of the scenes within each grid.
     */
    private List<ScenesEntity> datas;
    private Map<String, List<ScenesEntity>> map;
    private List<String> groups;
    private Map<String, List<String>> iconMap;//分组的情景图标集合
    private Map<String, List<String>> labelMap;//分组的情景标签集合
    private Map<String, List<String>> scenes_uuidMap;//分组的情景uuid集合

    /**
     * Number of distinct groups, set by classify; zero means initLayout adds nothing.
     */
    private int countGroup = 0;
    private SceneControlManager sceneControlManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        // getActivity is passed because the manager casts its context to Activity for its toasts.
        sceneControlManager =new SceneControlManager(getActivity());
        sceneControlManager.registerListener();
        fontUtil = FontUtil.getInstance(getActivity());
        //从数据库读取情景集合
        mDBManager=AssistanceManager.getmAssistanceManager().getmZytCore().getmDBManager();
        datas = mDBManager.getSenceList(AssistanceManager.getmAssistanceManager().getmZytCore().getmZytInfo().getGwID());
        // initLayout reads the maps and groups filled here, so addView depends on this having run
        // first.
        initData();
    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_scenes, null, false);
        container.addView(linearLayout);
        initLayout(linearLayout);
    }

    @Override
    public void refresh() {
        // Only stops the pull-to-refresh indicator; the scenes are not read again from the
        // database.
        mPtrFrame.setRefreshing(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextV.setText("情景");
    }

    /**
     * 添加图标布局和标签空间
     *
     * @param layout 加载布局容器
     */
    private void initLayout(ViewGroup layout) {
        if (countGroup > 0) {//有情景标签名字
            for (int index = 0; index < countGroup; index++) {//遍历所有组标签名字
                // Groups come in first-seen order, so the group of the first scene in datas is
                // shown with no label above its grid.
                if (index != 0) {//第一组不显示标签
                    String group = groups.get(index);
                    loadLabel(layout, group);
                }
                List<String> icons = iconMap.get(groups.get(index));
                List<String> labels = labelMap.get(groups.get(index));
                List<String> scenes_uuid = scenes_uuidMap.get(groups.get(index));
                List<ScenesEntity> scenesEntities=map.get(groups.get(index));
                loadGridView(layout, icons, labels, scenes_uuid,scenesEntities);
            }
        }
    }

    /**
     * 根据集合id,从控件空间中取出相应id，动态的添加图标
     *
     * @param layout           加载布局容器
     * @param iconList         图标id集合
     * @param labelList        标签id集合
     * @param scenes_uuidList  情景uuid集合
     * @param scenesEntities   情景集合
     */
    private void loadGridView(ViewGroup layout, List<String> iconList, List<String> labelList, List<String> scenes_uuidList,List<ScenesEntity> scenesEntities) {

        // A fresh copy of fragment_content is inflated for each group and the grid is removed from
        // it, because a view that still has a parent cannot be added to layout.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_content, null, false);
        GridView gridView = (GridView) view.findViewById(R.id.gridView_content);
        view.removeView(gridView);
        // len is the label count, which the click listener uses as its upper bound for positions.
        int len = labelList.size();//情景数量
        GridViewAdapter gridViewAdapter = new GridViewAdapter(getActivity(), iconList, labelList);
        gridViewAdapter.init();
        gridView.setAdapter(gridViewAdapter);
        //控制情景
        gridView.setOnItemClickListener(new ScenesOnItemClickListener(scenes_uuidList,len));
        //长按添加情景
        gridView.setOnItemLongClickListener(new ScenesOnItemLongClickListener(scenesEntities));
        layout.addView(gridView);
    }

    /**
     * 根据集合id，从控件空间中取出相应id，动态的添加标签
     *
     * @param layout 加载布局容器
     * @param name   标签名字
     */
    private void loadLabel(ViewGroup layout, String name) {
        // Same detach step as in loadGridView, here for the label TextView.
        ViewGroup view = (ViewGroup) LayoutInflater.from(mainActivity).inflate(R.layout.fragment_content, null, false);
        TextView labelView = (TextView) view.findViewById(R.id.label_content);
        view.removeView(labelView);
        labelView.setText(name);
        layout.addView(labelView);
    }

    /**
     * 从数据库获取图标集合，根据标签分类
     */
    private void initData() {
        map = classify(datas);
        //存放图标的集合
        iconMap = new HashMap<String, List<String>>();
        labelMap = new HashMap<String, List<String>>();
        scenes_uuidMap = new HashMap<String, List<String>>();
        // For each group the three lists are built in one loop, so index j in the icon, label and
        // uuid lists refers to the same scene. Example: group A with scenes s1 and s2 gives icons
        // [i1, i2], labels [l1, l2] and uuids [u1, u2].
        for (int i = 0; i < groups.size(); i++) {
            List<String> iconList = new ArrayList<String>();
            List<String> labelList = new ArrayList<String>();
            List<String> scenes_uuidList = new ArrayList<String>();
            for (int j = 0; j < map.get(groups.get(i)).size(); j++) {
                String icon = map.get(groups.get(i)).get(j).getIcon();
                String label = map.get(groups.get(i)).get(j).getLabel();
                String scenes_uuid = map.get(groups.get(i)).get(j).getScenes_uuid();
                /**
                 * 这里用字体作为图标显示
                 *
                 */
                iconList.add(fontUtil.getIcon(icon));
                labelList.add(label);
                scenes_uuidList.add(scenes_uuid);
            }
            iconMap.put(groups.get(i), iconList);
            labelMap.put(groups.get(i), labelList);
            scenes_uuidMap.put(groups.get(i), scenes_uuidList);
        }
    }

    /**
     * 分类情景
     *
     * @param list 情景集合
     */
    private Map<String, List<ScenesEntity>> classify(List<ScenesEntity> list) {
        // HashMap keeps no order, so groups records the order in which each group first appears.
        Map<String, List<ScenesEntity>> map = new HashMap<String, List<ScenesEntity>>();
        groups = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            ScenesEntity e = list.get(i);
            String group = e.getScenes_group();
            if (map.containsKey(group)) {//已包含该情景组
                // A scene equal, by ScenesEntity.equals, to one already in its group is added only
                // once.
                if (!map.get(group).contains(e)) map.get(group).add(e);//情景未加入
            } else {//新建该情景组的集合
                List<ScenesEntity> sList = new ArrayList<ScenesEntity>();
                sList.add(e);
                map.put(group, sList);
            }
            // Kept apart from map because groups must hold each group once, in first-seen order; a
            // null group name works as a key in both.
            if (!groups.contains(group)) {
                groups.add(group);
            }
        }
        countGroup = groups.size();
        return map;
    }


    /**
     * 重写情景点击事件
     */
    class ScenesOnItemClickListener implements AdapterView.OnItemClickListener {
        private List<String> list;
        private int size;
        public ScenesOnItemClickListener(List<String> list,int size) {
            this.list = list;
            this.size=size;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the scene count are ignored. Example: with 3 scenes, taps at 0
            // to 2 send HA_CMDID_SCENE_ACTIVE with that scene's uuid, and a tap at 3 does nothing.
            // While an earlier command is still pending, sendMsg shows a busy toast instead.
            if (position<size) {
                sceneControlManager.sendMsg(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE, HA_ATTRID_E.HA_ATTRID_UUID, list.get(position));
                Log.e("onItemClick", list.get(position));
            }
        }
    }


    class ScenesOnItemLongClickListener implements AdapterView.OnItemLongClickListener{
        private List<ScenesEntity> list;

        public ScenesOnItemLongClickListener(List<ScenesEntity> list) {
            this.list = list;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The entity list is in the same order as the grid's labels, so position picks the
            // scene that was pressed.
            final ScenesEntity scenesEntity = list.get(position);
            AlertDialog.Builder dialog=new AlertDialog.Builder(getActivity());
            dialog.setTitle("收藏情景");
            dialog.setMessage("是否收藏【"+scenesEntity.getLabel()+"】");
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Every stored shortcut row is loaded and scanned; a row matches only when
                    // both its scene uuid and its gateway uuid equal this scene's.
                    List<ShortcutScenesEntity> shortcutScenesList=mDBManager.getList(ShortcutScenesEntity.class);
                    int len=shortcutScenesList.size();

                    String scenes_uuid=scenesEntity.getScenes_uuid();
                    String gateway_uuid=scenesEntity.getGateway_uuid();

                    // With no rows the scan is skipped; both branches end in addData when nothing
                    // matches, and the dialog is dismissed either way.
                    if (len!=0){//数据库已有存储数据
                        boolean flag=false;
                        for (int i = 0; i < len; i++) {
                            String shortcut_scenes_uuid=shortcutScenesList.get(i).getScenes_uuid();
                            String shortcut_gateway_uuid=shortcutScenesList.get(i).getGateway_uuid();
                            if (scenes_uuid.equals(shortcut_scenes_uuid) && gateway_uuid.equals(shortcut_gateway_uuid)){//数据存在
                                flag=true;
                                Toast.makeText(getActivity(),"情景已添加",Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                break;
                            }
                        }

                        if (!flag){//数据不存在
                            addData(scenes_uuid,gateway_uuid);
                        }
                    }else {//第一次存储数据
                        addData(scenes_uuid,gateway_uuid);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
            return true;//返回true时只执行长按事件，返回false时，点击事件也会执行
        }
    }


    /**
     * Each shortcut row gets a fresh uuid of its own, apart from the scene and gateway uuids it
     * points to.
     */
    private void addData(String scenes_uuid,String gateway_uuid){
        ShortcutScenesEntity shortcutScenesEntity=new ShortcutScenesEntity();
        shortcutScenesEntity.setUuid(UUIDUtil.getUUID());
        shortcutScenesEntity.setScenes_uuid(scenes_uuid);
        shortcutScenesEntity.setGateway_uuid(gateway_uuid);
        mDBManager.addEntity(ShortcutScenesEntity.class,shortcutScenesEntity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the scene replies and wakes any worker still waiting, which then ends
        // without a timeout toast.
        sceneControlManager.removeListener();
    }
}
