/*
 * Controls one device through a remote HTTP service and shows it as a full-screen dial with power,
 * heat and cold buttons. getInfoAirEnergy loads the device's power, mode, set temperatures and
 * room temperature into string fields. setOnOffStatus then redraws the dial, buttons and
 * background from those fields. Button and dial taps change the cached fields, redraw at once and
 * call setAirEnergy without waiting, so the screen shows the requested state rather than a
 * confirmed one. isRunning holds back mode and power taps until a callback arrives, and destroy
 * stops late callbacks from touching views after onDestroyView unbinds them.
 */
package com.dalravex.assistance.control.devices;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.okhttp.Request;
import com.dalravex.assistance.R;
import com.dalravex.assistance.commom.util.OkHttpClientManager;
import com.dalravex.assistance.commom.util.ToastUtil;
import com.dalravex.assistance.commom.widget.DialProgress;
import com.dalravex.assistance.my.airenergy.AirLoginBean;
import com.dalravex.assistance_core.dbbean.DevicesEntity;
import com.dalravex.assistance_core.manager.AssistanceManager;

public class AirEnergyViewFragment extends AbstractEqtFragment implements DialProgress.OnClickButtonListener, View.OnClickListener {


    /**
     * Starts true, so onViewClicked ignores taps until the first fetch or send callback arrives;
     * afterwards it is only ever set to false.
     */
    private boolean isRunning = true;
    /**
     * The set temperature shown on the dial, in whole degrees. parseInt loads it from the fetched
     * value and onClickButton moves it one step at a time, within 10 to 100 in heat mode and 0 to
     * 30 in cold mode.
     */
    private int currentTemp;
    private boolean destroy;
    private String gwid;
    /**
     * Starts as cold mode ("1") with power off ("0") until a fetch overwrites both values with the
     * server's strings.
     */
    private String mode = "1";
    private String onOff = "0";
    /**
     * These stay as the server's strings. envTemperature is in tenths of a degree, because
     * setOnOffStatus divides it by 10.
     */
    private String setHeatTep = "0";
    private String setColdTep = "0";
    private String envTemperature = "0";
    /**
     * Sent as the sid parameter in every request; it stays null when getDevicesEntity returns
     * null.
     */
    private String deviceId;
    @BindView(R.id.dial_progress)
    DialProgress dialProgress;
    @BindView(R.id.rl_cold_mode)
    RelativeLayout rlColdMode;//制冷
    @BindView(R.id.rl_hot_mode)
    RelativeLayout rlHotMode;//制热
    @BindView(R.id.device_on_off_rl)
    RelativeLayout deviceOnOffRl;

    //设备打开和关闭状态是、制冷和制热状态
    @BindView(R.id.deviceOpenOrClose)
    ImageView deviceOpenOrClose;

    @BindView(R.id.hot_mode)
    ImageView btHot;
    @BindView(R.id.cold_mode)
    ImageView btCold;

    //设备断线是提示
    @BindView(R.id.status_offline)
    RelativeLayout offlineStatus;
    @BindView(R.id.status_online)
    RelativeLayout onlineStatus;

    //显示制冷、制热状态
    @BindView(R.id.show_mode)
    ImageView modeStatus;
    //显示当前室内温度
    @BindView(R.id.show_env_tep)
    TextView envTep;
    //显示设置后的温度
    @BindView(R.id.center)
    TextView setTep;

    private Unbinder unbinder;
    private String label;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on each create and each new view (addView). It is set again in onDestroyView so
        // that late network callbacks leave the unbound views alone.
        destroy = false;
        // Read once per create and sent as the gwid parameter in every request.
        gwid = AssistanceManager.getmAssistanceManager().getmZytCore().getmZytInfo().getGwID();
        DevicesEntity devicesEntity = getDevicesEntity();
        // Used as the title when there is no DevicesEntity; otherwise the entity supplies both the
        // title and deviceId.
        label = "空气能";
        if (devicesEntity != null) {
            deviceId = devicesEntity.getInside_id();
            label = devicesEntity.getLabel();
        }
    }

    @Override
    protected boolean fullScreen() {
        return true;
    }

    @Override
    public boolean isRead() {

        return false;
    }

    @Override
    public boolean isSingle() {

        return true;
    }

    @Override
    public int showType() {

        return 2;
    }

    @Override
    public void addView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching and added to the container at the end; binding must come
        // first because every later line uses bound fields.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_air_energy, container, false);
        unbinder = ButterKnife.bind(this, view);
        destroy = false;
        // The fetch runs asynchronously, so its callback redraws after this method has finished
        // the header setup.
        getInfoAirEnergy(gwid, deviceId);
        baseLl.setBackgroundResource(R.mipmap.bg_air_energy);
        // The alpha byte is 00, so the toolbar and top strip are fully transparent and the baseLl
        // background shows through.
        toolbar.setBackgroundColor(Color.parseColor("#00387ef5"));
        viewTop.setBackgroundColor(Color.parseColor("#00387ef5"));
        label_settingBtn.setText("刷新");
        titleTextV.setText(label);
        label_settingBtn.setVisibility(View.VISIBLE);
        // The refresh button routes to onClick, which runs the same fetch again.
        label_settingBtn.setOnClickListener(this);
        showBackBtn(true);
        container.addView(view);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // dialProgress is only assigned by the binding in addView, so this relies on addView
        // having run first.
        dialProgress.setOnClickButtonListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroy = true;
        // The generated unbind throws if it is called twice, so this must run once for each bind
        // in addView.
        unbinder.unbind();
    }

    @OnClick({R.id.cold_mode, R.id.hot_mode, R.id.deviceOpenOrClose})
    public void onViewClicked(View view) {
        // Blocks mode and power taps until the first request callback has cleared isRunning.
        if (isRunning) {
            return;
        }
        switch (view.getId()) {
            case R.id.cold_mode:
                // The mode is cached and redrawn as powered on in the new mode before any reply,
                // and nothing reverts it if the send fails.
                mode = "1";
                setAirEnergy("9171", "1", gwid, deviceId);
                setOnOffStatus(false, mode);
                break;
            case R.id.hot_mode:
                mode = "0";
                setOnOffStatus(false, mode);
                setAirEnergy("9171", "0", gwid, deviceId);
                break;

            case R.id.deviceOpenOrClose:
                // A cached "0" means off, so this sends value 1 with code 769 and draws the on
                // view; onOff flips only after the send is queued.
                if ("0".equals(onOff)) {
                    setAirEnergy("769", "1", gwid, deviceId);
                    setOnOffStatus(false, mode);
                    onOff = "1";
                } else {
                    setAirEnergy("769", "0", gwid, deviceId);
                    setOnOffStatus(true, mode);
                    onOff = "0";
                }

                break;
        }
    }

    /**
     * button == 2 steps the set temperature down and button == 3 steps it up. Taps are ignored while the
     * device is off.
     */
    @Override
    public void onClickButton(int button, float value) {
        // Status 0 (heat) uses code 8227 and a dial offset of 10; status 1 (cold) uses code 8228
        // with no offset.
        int status = getStatus(onOff, mode);
        if (status == -1) return;
        switch (button) {
            case 2:
                if (status == 0) {
                    // Example: in heat mode at 10, a down tap returns and nothing is sent. At 45,
                    // it becomes 44, "44" is sent and the dial shows 34 of 90.
                    if (currentTemp == 10) {
                        currentTemp = 10;
                        return;
                    }
                    currentTemp -= 1;
                    setAirEnergy("8227", String.valueOf(currentTemp), gwid, deviceId);
                    setDialProgress(90, currentTemp, 10);
                } else {
                    // In cold mode the dial maps one to one with a maximum of 30.
                    if (currentTemp == 0) {
                        currentTemp = 0;
                        return;
                    }
                    currentTemp -= 1;
                    setAirEnergy("8228", String.valueOf(currentTemp), gwid, deviceId);
                    setDialProgress(30, currentTemp, 0);
                }
                break;
            case 3:
                if (status == 0) {
                    if (currentTemp == 100) {
                        currentTemp = 100;
                        return;
                    }
                    currentTemp += 1;
                    setAirEnergy("8227", String.valueOf(currentTemp), gwid, deviceId);
                    setDialProgress(90, currentTemp, 10);
                } else {
                    // Example: at 29 an up tap sends "30"; the next up tap returns without
                    // sending.
                    if (currentTemp == 30) {
                        currentTemp = 30;
                        return;
                    }
                    currentTemp += 1;
                    setAirEnergy("8228", String.valueOf(currentTemp), gwid, deviceId);
                    setDialProgress(30, currentTemp, 0);
                }
                break;
        }
    }

    /**
     * 获取空气能基本信息
     */
    private void getInfoAirEnergy(String gwid, String deviceId) {
        OkHttpClientManager.Param p1 = new OkHttpClientManager.Param("gwid", gwid);
        OkHttpClientManager.Param p2 = new OkHttpClientManager.Param("sid", deviceId);
        // On success this overwrites the cached state and redraws. When result is "0" the cached
        // state and the view are left untouched; taps are let through either way.
        OkHttpClientManager.postAsyn("https://heatpump-cloud.example/HeatPump/GetMonitorDetail", new OkHttpClientManager.ResultCallback<AirLoginBean>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showMessage(getActivity(), "请求数据失败");
                isRunning = false;
            }

            @Override
            public void onResponse(final AirLoginBean response) {
                // A null body is treated like a network error.
                if (response == null) {
                    ToastUtil.showMessage(getActivity(), "请求数据失败");
                    isRunning = false;
                    return;
                }
                if (response.getData() != null)
                    Log.e("AirEnergy", "onResponse(AirEnergyViewFragment.java:183)-->>" + response.getData().toString());
                String result = response.getResult();
                if ("0".equals(result)) {
                    isRunning = false;
                    return;
                }
                // If data is null and result is not "0", the previous cached fields stay and the
                // screen is still redrawn from them.
                if (response.getData() != null) {
                    onOff = response.getData().getPowerOnOff();
                    mode = response.getData().getMode();
                    setColdTep = response.getData().getSetColdTemperature();
                    setHeatTep = response.getData().getSetHeatTemperature();
                    envTemperature = response.getData().getEnvTemperature();
                }
                // Only "0" draws the off view; any other value draws the on view.
                if ("0".equals(onOff)) {
                    setOnOffStatus(true, mode);
                } else {
                    setOnOffStatus(false, mode);
                }
                isRunning = false;
            }
        }, p1, p2);

    }

    /**
     * 操作空气能
     */
    private void setAirEnergy(String cmd, String value, String gwid, String deviceId) {
        // Every command carries four parameters, and the value is always sent as a string.
        OkHttpClientManager.Param p1 = new OkHttpClientManager.Param("gwid", gwid);
        OkHttpClientManager.Param p2 = new OkHttpClientManager.Param("cmd", cmd);
        OkHttpClientManager.Param p3 = new OkHttpClientManager.Param("value", value);
        OkHttpClientManager.Param p4 = new OkHttpClientManager.Param("sid", deviceId);
        OkHttpClientManager.postAsyn("https://heatpump-cloud.example/HeatPump/SendCmd", new OkHttpClientManager.ResultCallback<AirLoginBean>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("AirEnergy", "onError(AirEnergyViewFragment.java:282)-->>e");
                ToastUtil.showMessage(getActivity(), "请求数据失败");
                isRunning = false;
            }

            @Override
            public void onResponse(AirLoginBean response) {
                if (response == null) {
                    ToastUtil.showMessage(getActivity(), "发送数据失败");
                    isRunning = false;
                    return;
                }
                String result = response.getResult();
                //result为1表示发送成功
                if (!"1".equals(result)) {
                    ToastUtil.showMessage(getActivity(), "发送数据失败");
                }
                isRunning = false;
            }
        }, p1, p2, p3, p4);

    }

    /**
     * 设置开关模式按钮的状态以及切换不同图片
     */
    private void setEnable(boolean coldEnabled, boolean hotEnabled, boolean isRelease) {
        btCold.setEnabled(coldEnabled);
        btHot.setEnabled(hotEnabled);

        // With isRelease, both buttons get their selectors whatever their enabled state; this is
        // used for the off view, where both are disabled.
        if (isRelease) {
            btCold.setBackgroundResource(R.drawable.air_cold_selector);
            btHot.setBackgroundResource(R.drawable.air_hot_selector);
        } else {
            // A disabled button shows its pressed image, which marks the active mode. In heat mode
            // the hot button is disabled and pressed while the cold button stays enabled.
            if (!coldEnabled) {
                btCold.setBackgroundResource(R.mipmap.cold_pressed);
            } else {
                btCold.setBackgroundResource(R.drawable.air_cold_selector);
            }

            if (!hotEnabled) {
                btHot.setBackgroundResource(R.mipmap.air_energy_hot_pressed);
            } else {
                btHot.setBackgroundResource(R.drawable.air_hot_selector);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.label_settingBtn:
                getInfoAirEnergy(gwid, deviceId);
                break;
        }
    }


    private int parseInt(String temp, boolean isHeat) {
        // Falls back to 10 for heat or 0 for cold. For example, an unparseable heat value gives
        // 10. It also writes currentTemp as a side effect.
        int tep = isHeat ? 10 : 0;
        try {
            tep = Integer.parseInt(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentTemp = tep;
        return tep;
    }

    /**
     * 设置温度控制的进度条
     */
    private void setDialProgress(int maxValue, int value, int needRelease) {
        dialProgress.setMaxValue(maxValue);
        // The offset is taken off the dial value only, while the centre text shows the raw
        // degrees. For example, heat at 45 shows 35 on a 90 scale and the text "45".
        if (needRelease == 0) {
            dialProgress.setValue(value);
        } else {
            dialProgress.setValue(value - needRelease);
        }
        setTep.setText(String.valueOf(value));
    }

    private int getStatus(String onOr, String mode) {
        // Power is checked first, so mode is ignored when off, and any mode other than "0" counts
        // as cold.
        if ("0".equals(onOr)) return -1;
        if ("0".equals(mode)) return 0;
        return 1;
    }

    /**
     * 按钮是否开启，设置mode为0，是制热模式，1是制冷模式
     */
    private void setOnOffStatus(boolean isOff, String mode) {
        if (destroy) return;
        if (isOff) {
            offlineStatus.setVisibility(View.VISIBLE);
            onlineStatus.setVisibility(View.GONE);
            baseLl.setBackgroundResource(R.mipmap.bg_air_energy_close);
            // The off view resets the dial to 0 of 30 and disables both mode buttons; the cached
            // set temperatures are not changed.
            setDialProgress(30, 0, 0);
            setEnable(false, false, true);
            deviceOpenOrClose.setBackgroundResource(R.drawable.air_off_selector);

        } else {
            offlineStatus.setVisibility(View.GONE);
            onlineStatus.setVisibility(View.VISIBLE);
            baseLl.setBackgroundResource(R.mipmap.bg_air_energy);
            deviceOpenOrClose.setBackgroundResource(R.mipmap.air_energy_off_pressed);
            double envTenths = 0;
            try {
                // Example: "235" gives 23.5℃. A value that fails to parse leaves 0, shown as 0.0℃.
                envTenths = Double.parseDouble(envTemperature);
            } catch (Exception e) {
                e.printStackTrace();
            }
            double envDegrees = envTenths / 10.0;

            // A mode other than "0" or "1" matches neither case, so the mode image, set text and
            // currentTemp keep their previous values and only the room temperature is updated.
            switch (mode) {
                case "0":
                    //制热模式

                    Log.e("AirEnergy", "onResponse(AirEnergyViewFragment.java:194)-->>制热模式");
                    modeStatus.setImageResource(R.mipmap.hot);
                    setTep.setText(setHeatTep);
                    // parseInt also stores the result in currentTemp, so later dial taps step from
                    // the fetched value.
                    int heatTep = parseInt(setHeatTep, true);
                    currentTemp = heatTep;
                    setDialProgress(90, heatTep, 10);
                    dialProgress.setMaxValue(90);
                    setEnable(true, false, false);
                    break;

                case "1":
                    //制冷模式
                    Log.e("AirEnergy", "onResponse(AirEnergyViewFragment.java:188)-->>制冷模式");
                    dialProgress.setMaxValue(30);
                    modeStatus.setImageResource(R.mipmap.cold);
                    setTep.setText(setColdTep);
                    int coldTep = parseInt(setColdTep, false);
                    currentTemp = coldTep;
                    Log.e("AirEnergy", "onResponse(AirEnergyViewFragment.java:246)-->>获取到的设置cold温度：" + coldTep);
                    setDialProgress(30, coldTep, 0);
                    setEnable(false, true, false);

                    break;
            }
            // Double concatenation always keeps one decimal place or more, so 20 shows as "20.0".
            envTep.setText("室内温度：" + envDegrees + "℃");
        }
    }

}
