/*
 * Blocking HTTP layer shared by all cloud helpers in this package. post builds the URL from the
 * cloud.url setting and the method name, form-encodes name/value pairs, and returns the body text,
 * or null on a non-2xx status or IOException. parse and the typed methods map that text into beans
 * with Gson or fastjson, and turn parse failures into null. Each call can block for up to the 5 s
 * connect and 10 s read timeouts set on the shared client.
 */
package com.dalravex.assistance_core.httphelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dalravex.assistance.commom.AppContext;
import com.dalravex.assistance.commom.util.PropertiesUtil;
import com.dalravex.assistance_core.httpbaen.CameraUserBean;
import com.dalravex.assistance_core.httpbaen.CameraUserInfoBean;
import com.dalravex.assistance_core.httpbaen.CodeBean;
import com.dalravex.assistance_core.httpbaen.HomeSensorDataEntity;
import com.dalravex.assistance_core.httpbaen.ResultBean;
import com.dalravex.assistance_core.utils.LogUtil;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 云端账号与服务接口，阻塞调用(只在工作线程里用)：POST 到 cloud.url 设置的地址 + "/" + 方法名，
 * 表单参数，JSON 应答；网络不通时返回 null
 */
public class LoginHttp {

    private static LoginHttp instance;
    /**
     * One OkHttp client for the whole process, so all helpers share its connection pool and
     * timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient();

    static {
        // Set once in the static block, before any request can use the client.
        client.setConnectTimeout(5, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);
    }

    public static synchronized LoginHttp getInstance() {
        if (instance == null) {
            instance = new LoginHttp();
        }
        return instance;
    }

    /** 登录：成功时 mData 带 token、gwID(本次进入的网关，gwID 为空或不是该用户的则为第一个)和 gateways */
    public HttpMessageEntity login(String userName, String password, String gwID, String clientID) {
        // A null gwID is sent as "", which the server handles as described above.
        return HttpMessageEntity.parse(post("login", "userName", userName, "password", password,
                "gwID", gwID, "clientID", clientID));
    }

    /** 云端保存的红外码；没有时返回 null */
    public Map<String, CodeBean> getEncoding(String modelName, String token) {
        // A null body makes fastjson return null, so that case ends as null at the check below.
        String body = post("getEncoding", "modelName", modelName, "token", token);
        try {
            JSONObject json = JSON.parseObject(body);
            // A successful reply has no result key: every top-level key is a code name. A result
            // key therefore means an error or empty reply. Example: {"power":{"src":"..."}} maps
            // to one entry, while {"result":"0"} gives null.
            if (json == null || json.containsKey("result")) {
                return null;
            }
            // Parses the body a second time with a TypeReference, so each value becomes a CodeBean
            // and not a JSONObject.
            return JSON.parseObject(body, new TypeReference<Map<String, CodeBean>>() {});
        } catch (RuntimeException e) {
            LogUtil.e("LoginHttp", "getEncoding: " + e);
            return null;
        }
    }

    /** 把红外码库取到的编码(JSON 文本)存到云端，以后 getEncoding(modelName) 可取回 */
    public String saveEncoding(String modelName, String cmdStr, String token) {
        return post("saveEncoding", "modelName", modelName, "cmdStr", cmdStr, "token", token);
    }

    /** 报告码库没有编码的设备 */
    public String getEcodeUuid(String uuid, String token) {
        return post("getEcodeUuid", "uuid", uuid, "token", token);
    }

    /** 首页传感器数据：result 为 1 时 extdata 为各属性的数值；网络不通或应答不对时返回 null */
    public HomeSensorDataEntity getSensorData(String gwID, String second, String token) {
        // The second argument goes out as the form field "second".
        String body = post("getSensorData", "gwID", gwID, "second", second, "token", token);
        try {
            // Uses fastjson, so HomeSensorDataEntity is filled through its setters. A null body
            // returns null without an exception.
            return JSON.parseObject(body, HomeSensorDataEntity.class);
        } catch (RuntimeException e) {
            LogUtil.e("LoginHttp", "getSensorData: " + e);
            return null;
        }
    }

    /** 设置网关的摄像头用户 */
    public CameraUserBean setCameraUser(String gwID, String phone, String token) {
        // Uses Gson through parse, unlike getSensorData above.
        return parse(post("setCameraUser", "gwID", gwID, "phone", phone, "token", token), CameraUserBean.class);
    }

    /** 摄像头(SN)的用户 */
    public CameraUserInfoBean getCameraUserBySN(String sn, String token) {
        return parse(post("getCameraUserBySN", "sn", sn, "token", token), CameraUserInfoBean.class);
    }

    /** 记下摄像头(SN)的用户和网关 */
    public CameraUserInfoBean saveCameraUser(String sn, String phone, String gwID, String token) {
        return parse(post("saveCameraUser", "sn", sn, "phone", phone, "gwID", gwID, "token", token), CameraUserInfoBean.class);
    }

    /** 去掉摄像头(SN)的用户记录 */
    public CameraUserInfoBean unBinding(String sn, String token) {
        return parse(post("unBinding", "sn", sn, "token", token), CameraUserInfoBean.class);
    }

    /** 猫眼(bid)绑定到账号和网关 */
    public ResultBean saveDoorbellInfo(String bid, String phone, String gwID, String name, String label, String send, String token) {
        return parse(post("saveDoorbellInfo", "bid", bid, "phone", phone, "gwID", gwID, "name", name,
                "label", label, "send", send, "token", token), ResultBean.class);
    }

    /** 猫眼(bid)与账号解绑 */
    public ResultBean unbindDoorbellInfo(String bid, String token) {
        return parse(post("unbindDoorbellInfo", "bid", bid, "token", token), ResultBean.class);
    }

    /** JSON 应答转成 type；没有应答或无法解析时为 null */
    static <T> T parse(String body, Class<T> type) {
        try {
            // A null body short-circuits to null. A body that is not JSON, or does not fit the
            // type, throws and is logged below.
            return body == null ? null : new Gson().fromJson(body, type);
        } catch (RuntimeException e) {
            LogUtil.e("LoginHttp", type.getSimpleName() + ": " + e);
            return null;
        }
    }

    /** params 为参数名、值交替；null 值按 "" 发送 */
    static String post(String method, String... params) {
        // cloud.url is read for every call, so a change to that property applies to the next
        // request. If the property is missing, the URL starts with "null/".
        String url = PropertiesUtil.getInstance(AppContext.getInstance()).getProperty("cloud.url") + "/" + method;
        FormEncodingBuilder form = new FormEncodingBuilder();
        // Walks pairs, stepping by two. A trailing name with no value is skipped: with three
        // params, only the first pair is sent.
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.add(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        try {
            // execute blocks the calling thread until the response arrives or a timeout hits.
            Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
            // Non-2xx replies are logged with their status, and the body is discarded.
            if (!response.isSuccessful()) {
                LogUtil.e("LoginHttp", url + " -> " + response.code());
                return null;
            }
            // string() reads the whole body into memory and closes it.
            return response.body().string();
        } catch (IOException e) {
            LogUtil.e("LoginHttp", url + " -> " + e);
            return null;
        }
    }
}
