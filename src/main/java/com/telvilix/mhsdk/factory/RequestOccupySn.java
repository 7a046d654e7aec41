/*
 * Tells the factory service to mark a serial number as taken, sending sn and hwver as JSON to the
 * occupysn path.
 */
package com.telvilix.mhsdk.factory;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * sn管理：占用SN
 */
public class RequestOccupySn extends RequestByJson {
    
    @SerializedName("sn")
    private String sn;

    @SerializedName("hwver")
    private String hwver;

    public static class SuccessRsp {

        @SerializedName("ret")
        public int ret;

        @SerializedName("msg")
        public String msg;

        /**
         * Reuses RequestGetSn's Data, so the reply for an occupied serial is read with the same
         * fields as a fetched one.
         */
        @SerializedName("data")
        public RequestGetSn.SuccessRsp.Data data;

    }

    @Override
    public String getUrlPath() {
        return "/mhueais/occupysn";
    }

    @Override
    public String getFullUrl() {
        return "http://factory.example:/mhueais/occupysn";
    }

    protected RequestOccupySn() {
        super(null);
    }
}
