/*
 * Sends a serial number and hardware version as JSON keys sn and hwver to the factory host's
 * reusesn path; SuccessRsp maps the reply's ret code and msg text.
 */
package com.telvilix.mhsdk.factory;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * sn管理：擦除重置指定SN
 */
public class RequestEraseSn extends RequestByJson {

    @SerializedName("sn")
    private String sn;

    @SerializedName("hwver")
    private String hwver;

    public class SuccessRsp {

        @SerializedName("ret")
        public int ret;

        @SerializedName("msg")
        public String msg;

    }

    @Override
    public String getUrlPath() {
        return "/mhueais/reusesn";
    }

    @Override
    public String getFullUrl() {
        return "http://factory.example:/mhueais/reusesn";
    }

    protected RequestEraseSn() {
        super(null);
    }
}
