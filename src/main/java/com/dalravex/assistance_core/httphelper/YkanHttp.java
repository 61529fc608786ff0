/*
 * Infrared code-library calls that share LoginHttp.post for transport but parse replies with
 * fastjson. List calls return the "rs" array. Model calls return typed beans. Every method turns a
 * missing body or a parse error into null.
 */
package com.dalravex.assistance_core.httphelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dalravex.assistance_core.utils.LogUtil;
import com.dalravex.assistance_core.yaokanbean.RemoteDetailsBean;
import com.dalravex.assistance_core.yaokanbean.RemoteMatchedBean;

/**
 * 红外码库接口，阻塞调用(只在工作线程里用)：同 LoginHttp 的地址与方式；网络不通或应答不对时返回 null
 */
public class YkanHttp {

    private static YkanHttp instance;

    public static synchronized YkanHttp getInstance() {
        if (instance == null) {
            instance = new YkanHttp();
        }
        return instance;
    }

    /** 设备类型：[{"tid":..,"name":..}] */
    public JSONArray getDeviceType() {
        // Sends no form fields, only the method name.
        return array(LoginHttp.post("getDeviceType"));
    }

    /** 某类型的品牌：[{"bid":..,"name":..}] */
    public JSONArray getBrandsByType(int tid) {
        // Numbers are sent as decimal text, for example tid 7 becomes "7".
        return array(LoginHttp.post("getBrandsByType", "tid", String.valueOf(tid)));
    }

    /** 品牌与类型匹配到的型号；没有型号时返回 null */
    public RemoteMatchedBean getModelRemoteMatched(int bid, int tid, String v, int zip, int page) {
        // All numeric arguments are converted to text. A null v is sent as "".
        RemoteMatchedBean bean = parse(LoginHttp.post("getModelRemoteMatched", "bid", String.valueOf(bid),
                "tid", String.valueOf(tid), "v", v, "zip", String.valueOf(zip), "page", String.valueOf(page)),
                RemoteMatchedBean.class);
        // A reply that parses but has no rs list counts as no match, the same as no reply.
        return bean == null || bean.getRs() == null ? null : bean;
    }

    /** 一个型号的编码 */
    public RemoteDetailsBean getRemoteDetails(String rid, int zip) {
        // Unlike getModelRemoteMatched, a reply with no data still returns a bean.
        return parse(LoginHttp.post("getRemoteDetails", "rid", rid, "zip", String.valueOf(zip)), RemoteDetailsBean.class);
    }

    private static JSONArray array(String body) {
        try {
            // Returns null when the reply lacks an "rs" key. A body that is not a JSON object
            // throws and is caught below.
            return body == null ? null : JSON.parseObject(body).getJSONArray("rs");
        } catch (RuntimeException e) {
            LogUtil.e("YkanHttp", "answer: " + e);
            return null;
        }
    }

    private static <T> T parse(String body, Class<T> clazz) {
        try {
            // Uses fastjson, so the beans are filled through their setters.
            return body == null ? null : JSON.parseObject(body, clazz);
        } catch (RuntimeException e) {
            LogUtil.e("YkanHttp", "answer: " + e);
            return null;
        }
    }
}
