/*
 * Wraps a fastjson-parsed cloud reply into a success flag, a message and the parsed object. parse
 * is package-private and used by the HTTP helpers in this package.
 */
package com.dalravex.assistance_core.httphelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 云端应答：{"result":"1","msg":"..."} ，result 为 "1" 即成功，mData 为整个应答
 */
public class HttpMessageEntity {
    /**
     * True only when the reply parsed and its result is the string "1".
     */
    public boolean mSuccess;
    public String mMessage = "";
    /**
     * Null for an unparseable or empty body.
     */
    public JSONObject mData;

    /** 没有应答(网络不通)时为 null */
    static HttpMessageEntity parse(String body) {
        // A missing body means the request failed, which callers see as a null entity, not a
        // failed one.
        if (body == null) {
            return null;
        }
        HttpMessageEntity entity = new HttpMessageEntity();
        try {
            // An empty body gives null here, not an exception. That case falls through to mSuccess
            // false with mMessage "".
            entity.mData = JSON.parseObject(body);
        } catch (RuntimeException e) {
            // Non-JSON text still returns an entity, with mSuccess false and mData null.
            entity.mMessage = "应答无法解析";
            return entity;
        }
        // A numeric result 1 also passes, because getString turns it into "1".
        entity.mSuccess = entity.mData != null && "1".equals(entity.mData.getString("result"));
        if (entity.mData != null && entity.mData.getString("msg") != null) {
            entity.mMessage = entity.mData.getString("msg");
        }
        return entity;
    }
}
