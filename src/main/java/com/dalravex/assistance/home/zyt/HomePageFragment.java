/*
 * Home dashboard that shows the current gateway's scenes as a paged grid and polls cloud sensor
 * readings. Tapping a scene sends a scene-activate command through SceneControlManager. Polling
 * loops between initData and mHandler: initData starts one background fetch, guarded by isTask,
 * and the fetch posts its result as GET_SENSOR_DATA. The handler then clears isTask, schedules
 * message 2 after time ms and fills the text views, and message 2 calls initData again. onPause
 * and onStop drop pending messages, and onStart starts a fetch. An alarmMessage broadcast of type
 * 2 shows the unread notice dot.
 */
package com.dalravex.assistance.home.zyt;

import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.dalravex.assistance.BuildConfig;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.basefragment.BaseFragment;
import com.dalravex.assistance.commom.widget.recyclerviewindicator.CircleIPageIndicator;
import com.dalravex.assistance.commom.widget.recyclerviewindicator.GridPagerSnapHelper;
import com.dalravex.assistance.commom.widget.recyclerviewindicator.GridPagerUtils;
import com.dalravex.assistance.libzxing.DisplayUtil;
import com.dalravex.assistance.scene.SceneControlManager;
import com.dalravex.assistance_core.dbbean.ScenesEntity;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance_core.httpbaen.HomeSensorDataEntity;
import com.dalravex.assistance_core.httphelper.LoginHttp;
import com.dalravex.assistance_core.manager.AssistanceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HomePageFragment extends BaseFragment {
    /**
     * The what code of a fetch result; the poll tick uses 2.
     */
    private static int GET_SENSOR_DATA = 1;
    @BindView(R.id.indicator)
    CircleIPageIndicator indicator;
    @BindView(R.id.rv_scene)
    RecyclerView rvScene;
    private List<ScenesEntity> datas;
    private int recyclerRow;
    private int recyclerCol;
    /**
     * 2 rows by 3 columns gives 6 scenes per page; the landscape flavor uses 1 by 5.
     */
    private final int DEFAULT_RECYCLER_ROW = 2;
    private final int DEFAULT_RECYCLER_COL = 3;
    @BindView(R.id.iv_message)
    ImageView ivMessage;
    @BindView(R.id.tv_pm)
    TextView tvPM;
    @BindView(com.dalravex.assistance.sgai.R.id.tv_temperature)
    TextView tvTemperature;
    @BindView(R.id.tv_wet)
    TextView tvWet;
    @BindView(R.id.tv_sunshine)
    TextView tvSunshine;
    @BindView(R.id.tv_TOVC)
    TextView tvTOVC;
    @BindView(R.id.tv_HCHO)
    TextView tvHCHO;
    private SceneControlManager sceneControlManager;
    /**
     * True from the start of a fetch until the handler takes its result on the main thread; while
     * it is true, initData starts no second thread.
     */
    private boolean isTask=false;
    private BroadcastReceiver broadcastReceiver;
    @BindView(R.id.notice)
    ImageView imgNotice;
    private AppContext appContext;
    private Unbinder unbinder;
    /**
     * 10,000 ms between handling one result and starting the next fetch, so a slow request
     * stretches the period.
     */
    private int time=1000*10;
    /**
     * Created with the fragment, so it runs on the looper of the thread that built it; the fetch
     * thread posts here so that views are touched only on that thread.
     */
    protected Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what==GET_SENSOR_DATA){
                isTask=false;
                // The next poll is set here, on the main thread, and only while started, so a
                // fetch that ends after onStop starts no polling in the background; onStart polls again.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) sendEmptyMessageDelayed(2,time);
                HomeSensorDataEntity bean= (HomeSensorDataEntity) msg.obj;
                // A null bean or a result other than 1 leaves every reading as it was, while the
                // next poll is still scheduled if the fragment is started.
                if (bean!=null&&bean.getResult()==1){
                    HashMap<String,Object> hashMap= bean.getExtdata();
                    // Each extdata value is read as a String; keys other than the six handled
                    // below are skipped.
                    Iterator iter = hashMap.keySet().iterator();
                    while (iter.hasNext()) {
                        String rKey = (String) iter.next();
                        String rVal = (String)hashMap.get(rKey);
                        Log.e("test","rKey---"+rKey+"--rVal--"+rVal);
                        switch (rKey){
                            case "HA_ATTRID_PM25":
                                //PM值
                                setData(tvPM,rVal,rKey);
                                break;
                            case "HA_ATTRID_CUR_LIGHT":
                                //当前光照
                                setData(tvSunshine,rVal,rKey);
                                break;
                            case "HA_ATTRID_AIR_FORMALDEHYDE":
                                //甲醛
                                setData(tvHCHO,rVal,rKey);
                                break;
                            case "HA_ATTRID_CUR_TEMP":
                                //当前温度
                                setData(tvTemperature,rVal,rKey);
                                break;
                            case "HA_ATTRID_AIR_QUALITY":
                                //TOVC
                                setData(tvTOVC,rVal,rKey);
                                break;
                            case "HA_ATTRID_HUMIDITY":
                                    //湿度
                                setData(tvWet,rVal,rKey);
                                break;
                        }
                    }
                }
            }
            // The delayed message posted above triggers the next fetch. Polling continues until
            // the handler is cleared in onPause or onStop.
            if (msg.what==2){
                initData();//轮询
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scenes are read only here, for the current gateway, so the grid shows the list as it was
        // when the fragment was created.
        datas =  DBManager.getDbManager(activity).getSenceList(AssistanceManager.getmAssistanceManager().getmZytCore().getmZytInfo().getGwID());
        sceneControlManager = new SceneControlManager(getActivity());
        // Registered for the fragment's whole life and removed in onDestroy.
        sceneControlManager.registerListener();
        appContext = AppContext.getInstance();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page_sgai, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (appContext.isRead()){
            imgNotice.setVisibility(View.GONE);
        }else{
            imgNotice.setVisibility(View.VISIBLE);
        }
        // The grid is built on layout, not here, and rebuilt whenever the bounds change. rvScene
        // is null once onDestroyView has unbound the views while this listener stays on the view,
        // so the check stops a rebuild then.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //这里重新计算RecyclerView的排列方式
                if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
                    if (rvScene == null) return;
                    initRecycler();
                }
            }
        });
    }

    private void initRecycler() {

        rvScene.setHasFixedSize(true);
        recyclerRow = DEFAULT_RECYCLER_ROW;
        recyclerCol = DEFAULT_RECYCLER_COL;
        if ("landscape".equalsIgnoreCase(BuildConfig.FLAVOR)){
            recyclerRow=1;
            recyclerCol=5;
        }
        // The span count is the number of rows because the grid scrolls horizontally; paging comes
        // from the snap helper below.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, recyclerRow, GridLayoutManager.HORIZONTAL, false);
        rvScene.setLayoutManager(mLayoutManager);
        // Attaching a SnapHelper to a RecyclerView that already has a fling listener throws, so
        // the helper is added only on the first build and keeps the row and column counts it was
        // given then.
        if (rvScene.getOnFlingListener() == null) {
            GridPagerSnapHelper snap = new GridPagerSnapHelper();
            snap.setRow(recyclerRow);
            snap.setColumn(recyclerCol);
            snap.attachToRecyclerView(rvScene);
        }
        // datas keeps the database order, so each rebuild arranges it afresh. Click positions
        // below index the same list the adapter shows.
        final List<ScenesEntity> pageDatas = GridPagerUtils.transformAndFillEmptyData(datas, recyclerRow, recyclerCol);
        SceneAdapter sceneAdapter = new SceneAdapter(activity, pageDatas, recyclerCol);
        sceneAdapter.setItemListener(new SceneAdapter.OnRecyclerItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                sceneControlManager.sendMsg(HA_CMDID_E.HA_CMDID_SCENE_ACTIVE, HA_ATTRID_E.HA_ATTRID_UUID
                        , pageDatas.get(position).getScenes_uuid());
            }
        });

        rvScene.setAdapter(sceneAdapter);
        indicator.setRecyclerView(rvScene);
        indicator.setPageColumn(recyclerCol);
        indicator.setFillColor(Color.parseColor("#e0387ef5"));
        // 4 dp converted to pixels for the current screen density.
        indicator.setRadius(DisplayUtil.dip2px(getActivity(), 4f));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the first fetch at once; later ones come from message 2.
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is built on each resume and unregistered in onPause, so registrations
        // stay paired.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String receiverType = null;
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    receiverType = bundle.getString("type", "");
                    String title = bundle.getString("tittle", "");
                    String content = bundle.getString("content", "");
                }
                // Only type 2 marks messages unread and shows the dot; a missing bundle or any
                // other type changes nothing.
                if ("2".equals(receiverType)) {
                    appContext.setRead(false);
                    imgNotice.setVisibility(View.VISIBLE);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("alarmMessage");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending poll tick; a fetch that is already running still posts its result.
        mHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void initData(){
        // While a fetch is in flight a call here does nothing, so an onStart during a fetch does
        // not start a second thread.
        if (!isTask){
            isTask=true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //获取云端
                    HomeSensorDataEntity bean= LoginHttp.getInstance().getSensorData(AssistanceManager.getmAssistanceManager()
                            .getmZytCore().getmZytInfo().getGwID(),"", AppContext.getZytInfo().getUserToken());
                    // The network call runs off the main thread. The result is posted only while
                    // isTask holds and the fragment is not being removed.
                    if (!isRemoving()&&isTask){
                        Message message=mHandler.obtainMessage();
                        message.what=GET_SENSOR_DATA;
                        message.obj=bean;
                        mHandler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    @OnClick({R.id.iv_message})
    public void onClick(View view) {
        if (view.getId() == R.id.iv_message) {
            // Opening the list marks messages read and hides the dot until the next alarm
            // broadcast.
            appContext.setRead(true);
            imgNotice.setVisibility(View.GONE);
            Intent intent = new Intent(activity, MessageListActivity.class);
            intent.putExtra("fragment", "sgailist");
            startActivity(intent);
        }
    }
    /**
     * Writes one reading into its view. PM is shown as sent, temperature gets a degree sign ("23"
     * becomes "23°") and humidity a percent sign, while light, formaldehyde and air quality become
     * a level word. An empty value shows "--", and a null view is skipped.
     */
    private void setData(TextView ap, String rVal,String type) {
        if(ap == null){
            return;
        }
        if (!rVal.isEmpty()) {
            switch (type){
                case "HA_ATTRID_PM25":
                    //PM值
                    ap.setText(rVal);
                    break;
                case "HA_ATTRID_CUR_LIGHT":
                    //当前光照
                    double curLight = 0;
                    // A value that does not parse counts as 0, which shows the lowest light level;
                    // formaldehyde and air quality fall back the same way.
                    try {
                        curLight = Double.parseDouble(rVal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ap.setText(getLightLevel(curLight));
                    break;
                case "HA_ATTRID_AIR_FORMALDEHYDE":
                    //甲醛
                    double  HCHOLevel = 0;
                    try {
                        HCHOLevel = Double.parseDouble(rVal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ap.setText(getHCHOLevel(HCHOLevel));
                    break;
                case "HA_ATTRID_CUR_TEMP":
                    //当前温度
                    ap.setText(rVal + "°");
                    break;
                case "HA_ATTRID_AIR_QUALITY":
                    //TOVC
                    double  tovcLevel = 0;
                    try {
                        tovcLevel = Double.parseDouble(rVal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ap.setText(getTovcLevel(tovcLevel));
                    break;
                case "HA_ATTRID_HUMIDITY":
                    //湿度
                    ap.setText(rVal + "% ");
                    break;
            }
        } else {
            ap.setText("--");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops polling while the fragment is not visible; onStart resumes it.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views; the layout listener checks rvScene for this.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sceneControlManager.removeListener();
    }

    /**
     * 甲醛浓度等级
     * <0.1：轻度
     * 0.1-0.5：中度
     * 0.5-0.6：重度
     * >0.6：极度
     */
   private String getHCHOLevel(double value){
        // Each bound belongs to the higher band: 0.1 gives the second level, 0.5 the third and 0.6
        // the fourth. For example, 0.55 returns the third level, and negative values return the
        // first.
        if (value<0.1){
            return"轻度";
        }else if (value<0.5){
            return"中度";
        }else   if (value<0.6){
            return"重度";
        }else {
            return "极度";
        }
    }
    /**
     * 状态    光照
     * 暗   <=1675
     * 偏暗   1675-1900
     * 亮    >=1900
     */
    private String getLightLevel(double value){
        // 1675 itself is in the darkest band, while 1900 is already in the bright one; for
        // example, 1800 gives the middle level.
        if (value<=1675){
            return "暗";
        }else if (value<1900){
            return "偏暗";
        }
        return "亮";
    }

    /**
     * TOVC范围	评价
     * <0.5	低
     * 0.5到0.7	中
     * >0.7	高
     */
    private String getTovcLevel(double value){
        // 0.5 falls in the middle band and 0.7 in the high one; for example, 0.3 returns the low
        // level.
        if (value<0.5){
            return "低";
        }else if (value<0.7){
            return"中";
        }
        return "高";
    }
}
