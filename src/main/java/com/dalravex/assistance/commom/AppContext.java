/*
 * Application subclass that runs process-wide setup in onCreate: crash handlers, the cloud push
 * channel, the QR-code library display options, flavor globals copied into GlobalVariable, and
 * construction of the core AssistanceManager. The static instance field is assigned first in
 * onCreate, so getDBManager and getFontUtil hand null to their factories if called before then.
 * getZytCore and getZytInfo go through AssistanceManager's static accessor, so every
 * message-manager call made here depends on that manager existing. On Lollipop and later, a
 * network callback restarts the remote connection whenever a network becomes available. logout
 * clears the stored login and gateway, stops remote monitoring, broadcasts a logout action and
 * opens the login screen.
 */
package com.dalravex.assistance.commom;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.pgyersdk.crash.PgyCrashManager;
import com.dalravex.assistance.GlobalVariable;
import com.dalravex.assistance.crashhandler.CrashHandler;
import com.dalravex.assistance.libzxing.commom.ZXingLibrary;
import com.dalravex.assistance.login.LoginActivity;
import com.dalravex.assistance.my.equesdoorbeel.DoorbellHttp;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance_core.httphelper.LoginHttp;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.WorkConfig;
import com.dalravex.assistance_core.manager.ZytCore;
import com.dalravex.assistance_core.manager.ZytInfo;
import com.dalravex.assistance_core.utils.FontUtil;

public class AppContext extends Application {
    private static AppContext instance; // 单例模式

    /**
     * Defaults to true; isRead and setRead only expose it, and nothing in this class changes it.
     */
    private boolean read=true;//推送消息

    @Override
    public void onCreate() {
        super.onCreate();
        // Inside an Application, getApplicationContext returns this same object, so the cast
        // succeeds.
        instance = (AppContext) getApplicationContext();
        CrashHandler crashHandler = CrashHandler.getInstance();// 注册crashHandler
        crashHandler.init(this);
        PgyCrashManager.register(this);//蒲公英上传异常
        // Push registration happens before the flavor values are copied and before the core
        // manager is built.
        initCloudChannel(this);
        ZXingLibrary.initDisplayOpinion(this);
        initProductFlavorData();//产品风味化 数据
        // The new object is not kept here; later calls reach it through
        // AssistanceManager.getmAssistanceManager().
        new AssistanceManager(this);

        // requestNetwork with a NetworkCallback needs API 21, so older devices get no automatic
        // reconnect.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            // A builder with no added capabilities keeps its default request, so any network that
            // satisfies it triggers the callback.
            NetworkRequest request = new NetworkRequest.Builder().build();
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onLost(Network network) {
                    // Losing a network does nothing beyond the superclass call; the remote
                    // connection is rebuilt only in onAvailable.
                    super.onLost(network);
                }

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // 网络可用时重新建立远程连接
                    getZytCore().getmMessageManager().stopRemote();
                    // The remote connection is stopped first and then started, so each call
                    // restarts it instead of opening a second one.
                    getZytCore().getmMessageManager().startRemote();
                }
            });
        }

    }

    /**
     * 获取实例
     */
    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Each call looks the core up again through the manager instead of caching it.
     */
    public static ZytCore getZytCore(){ return getAssistanceManager().getmZytCore();}
    public static DBManager getDBManager(){return DBManager.getDbManager(instance);}
    public static ZytInfo getZytInfo(){return  getZytCore().getmZytInfo();}
    public static FontUtil getFontUtil(){return FontUtil.getInstance(instance);}
    public static LoginHttp getLoginHttp(){ return LoginHttp.getInstance(); }

    public static AssistanceManager getAssistanceManager(){return AssistanceManager.getmAssistanceManager();}

    private void initProductFlavorData(){
        // Copies the compile-time flavor constants into the shared globals used by the rest of the
        // app.
        GlobalVariable.applicationType=ProductFlavorData.applicationType;
        GlobalVariable.authorities=ProductFlavorData.authorities;
    }

    /**
     * 初始化阿里云服务，应用启动进行绑定云推送的账号
     * @param applicationContext
     */
    private void initCloudChannel(Context applicationContext) {
        // Must run before getCloudPushService, which needs the push service set up.
        PushServiceFactory.init(applicationContext);
        PushServiceFactory.getCloudPushService().register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // The result is only logged; a failed registration is not retried here.
                Log.d("AppMonitorDelegate", "init cloudchannel success");
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d("AppMonitorDelegate", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * Blanking the user name, password and gateway in WorkConfig means no stored login remains
     * after this call.
     */
    public void logout(final Context context) {
        // 登出逻辑

        WorkConfig.setValuesString(context,WorkConfig.USER_NAME, "");
        WorkConfig.setValuesString(context,WorkConfig.USER_PASSWORD, "");
        WorkConfig.setValuesString(context,WorkConfig.GW_ID, "");
        GlobalVariable.isEnter=false;
        // The gateway ID is cleared before stopRemote, so the message manager has no gateway left.
        getZytCore().getmMessageManager().setGatewayID("");
        getZytCore().getmMessageManager().stopRemote();//终止实时监控设备
        // Any receiver registered for the "dalravex.logout" action is told about the logout before
        // the login screen opens.
        context.sendBroadcast(new Intent("dalravex.logout"));//发送一个logout 广播 发送函数
        Intent intent = new Intent(context, LoginActivity.class);
        // With CLEAR_TOP, if LoginActivity is already in the task, the activities above it are
        // finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        DoorbellHttp.getInstance(context).equesUserLogOut();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, lets classes from secondary dex files load
        // during onCreate.
        MultiDex.install(this);
    }

    //消息读取说明
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

}
