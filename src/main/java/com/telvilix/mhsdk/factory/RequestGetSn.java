/*
 * Asks the factory service for a serial number, sending only the hardware version under hwver. The
 * reply is read into SuccessRsp, whose nested Data carries the assigned serial and its network
 * settings. RequestOccupySn reuses the same Data type for its own reply.
 */
package com.telvilix.mhsdk.factory;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * sn管理：获取一个SN
 */
public class RequestGetSn extends RequestByJson {

    @SerializedName("hwver")
    private String hwver;

    public static class SuccessRsp {

        @SerializedName("ret")
        public int ret;

        @SerializedName("msg")
        public String msg;

        @SerializedName("data")
        public Data data;

        public static class Data {
            @SerializedName("id")
            public String id;

            @SerializedName("sn")
            public String sn;

            @SerializedName("versionid")
            public String versionid;

            @SerializedName("hwversion")
            public String hwversion;

            @SerializedName("ip")
            public String ip;

            @SerializedName("mask")
            public String mask;

            @SerializedName("gateway")
            public String gateway;

            /**
             * Every Data field, including available, is kept as a String, so callers parse or
             * compare the text themselves.
             */
            @SerializedName("available")
            public String available;
        }
    }

    @Override
    public String getUrlPath() {
        return "/mhueais/getsn";
    }

    @Override
    public String getFullUrl() {
        // This URL carries the same path as getUrlPath().
        return "http://factory.example/mhueais/getsn";
    }

    protected RequestGetSn() {
        super(null);
    }
}
