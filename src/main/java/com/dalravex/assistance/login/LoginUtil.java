/*
 * Signs a user in to the cloud and prepares the app for one gateway. login sends the credentials
 * with the client ID. On success it rewrites the user's gateway list in the database, fills the
 * shared session info with name, token, gateway ID and version, and saves the credentials for
 * later autoLogin calls. It then points the message manager at the gateway, starts its remote link
 * and push binding, and stores the downloaded gateway config. autoLogin replays the saved values
 * through login.
 */
package com.dalravex.assistance.login;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalravex.assistance_core.dbbean.GatewayEntity;
import com.dalravex.assistance_core.dbbean.UserEntity;
import com.dalravex.assistance_core.dbbean.UserGateways;
import com.dalravex.assistance_core.dbhelper.DBManager;
import com.dalravex.assistance_core.httpbaen.ConfigEntity;
import com.dalravex.assistance_core.httphelper.DevicesHttp;
import com.dalravex.assistance_core.httphelper.HttpMessageEntity;
import com.dalravex.assistance_core.httphelper.LoginHttp;
import com.dalravex.assistance_core.manager.AssistanceManager;
import com.dalravex.assistance_core.manager.MessageManager;
import com.dalravex.assistance_core.manager.WorkConfig;
import com.dalravex.assistance_core.manager.ZytCore;
import com.dalravex.assistance_core.manager.ZytInfo;

/**
 * 登录：登录云端，进入网关(会话信息、网关连接、网关配置写入数据库)，保存登录信息
 */
public class LoginUtil {

    /**
     * Single shared instance, created on the first getInstance call; the method is synchronized so
     * two threads cannot each create one.
     */
    private static LoginUtil instance;

    public static synchronized LoginUtil getInstance() {
        if (instance == null) {
            instance = new LoginUtil();
        }
        return instance;
    }

    /**
     * 用保存的用户名、密码和网关登录，在工作线程里调用；没有保存或登录失败返回 false
     */
    public boolean autoLogin(Context context) {
        String userName = WorkConfig.getValuesString(context, WorkConfig.USER_NAME);
        String password = WorkConfig.getValuesString(context, WorkConfig.USER_PASSWORD);
        if (userName.isEmpty() || password.isEmpty()) {
            return false;
        }
        // An empty saved gateway ID is passed on unchanged; only a null result from login counts
        // as success.
        return login(context, userName, password, WorkConfig.getValuesString(context, WorkConfig.GW_ID)) == null;
    }

    /**
     * 登录并进入网关 gwID(为空时进入该用户的第一个网关)，在工作线程里调用；成功返回 null，失败返回提示
     */
    public String login(Context context, String userName, String password, String gwID) {
        ZytCore core = AssistanceManager.getmAssistanceManager().getmZytCore();
        ZytInfo info = core.getmZytInfo();
        HttpMessageEntity result = LoginHttp.getInstance().login(userName, password, gwID, info.getClientID());
        // Null means no reply was obtained; a reply with mSuccess false returns the server's own
        // message unchanged.
        if (result == null) {
            return "网络连接失败";
        }
        if (!result.mSuccess) {
            return result.mMessage;
        }
        JSONObject data = result.mData;
        // The server's gateway replaces the argument, which is how the chosen gateway becomes
        // known when none was requested.
        gwID = data.getString("gwID");
        // Stays "0.0" when the entered gateway is missing from the returned list.
        String version = "0.0";
        // 用户和网关留在数据库里，供切换网关使用
        DBManager db = core.getmDBManager();
        db.deleteUser(userName);
        UserEntity user = new UserEntity();
        user.setUsername(userName);
        db.addEntity(UserEntity.class, user);
        db.deleteUserGateways(userName);
        JSONArray gateways = data.getJSONArray("gateways");
        for (int i = 0; i < gateways.size(); i++) {
            JSONObject g = gateways.getJSONObject(i);
            GatewayEntity gateway = new GatewayEntity();
            gateway.setGateway_uuid(g.getString("gateway_uuid"));
            gateway.setLabel(g.getString("label"));
            gateway.setGw_version(g.getString("version"));
            // Each gateway row is deleted by UUID and added again, so a known gateway is replaced,
            // not duplicated; its user link is added fresh because all links were cleared above.
            db.deleteData(GatewayEntity.class, gateway.getGateway_uuid());
            db.addEntity(GatewayEntity.class, gateway);
            UserGateways userGateway = new UserGateways();
            userGateway.setUser_username(userName);
            userGateway.setGateway_uuid(gateway.getGateway_uuid());
            db.addEntity(UserGateways.class, userGateway);
            if (gateway.getGateway_uuid().equals(gwID)) {
                version = gateway.getGw_version();
            }
        }
        info.setUserName(userName);
        info.setUserToken(data.getString("token"));
        info.setGwID(gwID);
        info.setGwVersion(version);
        // Saved only after a successful reply, so autoLogin replays the last working set.
        WorkConfig.setValuesString(context, WorkConfig.USER_NAME, userName);
        WorkConfig.setValuesString(context, WorkConfig.USER_PASSWORD, password);
        WorkConfig.setValuesString(context, WorkConfig.GW_ID, gwID);

        MessageManager messageManager = core.getmMessageManager();
        messageManager.setGatewayID(gwID);
        messageManager.startRemote();
        messageManager.bindPushMessage(info.getClientID());
        // 配置下载失败时保留数据库里上次的配置
        ConfigEntity config = new ConfigEntity();
        config.init(DevicesHttp.getInstance().downloadConfig(info.getClientID()), gwID);
        config.writeData();
        return null;
    }
}
