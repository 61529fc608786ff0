package com.lechange.opensdk.api.bean;

/**
 * Stand-in for the LeChange open SDK's DeviceOnline bean (vendor SDK no registry serves):
 * only the response shape the app reads, data.onLine ("1" = online).
 */
public class DeviceOnline {

    public static class Response {
        public ResponseData data = new ResponseData();
    }

    public static class ResponseData {
        public String onLine;
    }
}
