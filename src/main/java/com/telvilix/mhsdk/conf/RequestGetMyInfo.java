/*
 * Fetches the caller's own member record in a conference by POST to /conf/{id}/selfinfo. The id
 * goes only into the path, no request fields are serialized, and the reply is parsed into
 * SuccessRsp.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestGetMyInfo extends RequestConf {

    private final transient String id;

    RequestGetMyInfo(String id, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.id = id;
    }

    @Override
    public String getName() {
        return "conf.my_info";
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + id + "/selfinfo";
    }

    @Override
    protected boolean validate() {
        // An id that StringUtil.isEmpty reports as empty fails, since the path would otherwise
        // lack its conference part.
        return !StringUtil.isEmpty(id);
    }

    /**
     * The wrapper types stay null when the reply leaves out a key, so a missing value can be told
     * apart from 0 or false. role is a plain int and reads 0 when absent.
     */
    public static class SuccessRsp {

        @SerializedName("mid")
        private Integer memberId;
        @SerializedName("name")
        private String name;
        @SerializedName("ol")
        private Boolean online;
        /**
         * The Java name unmuteTime is filled from the key tft.
         */
        @SerializedName("tft")
        private Long unmuteTime;
        @SerializedName("vs")
        private Integer videoStatus;
        @SerializedName("role")
        int role;
        @SerializedName("uid")
        private String userId;
        @SerializedName("mbrType")
        private String mbrType;
        /**
         * Filled from the key v; it is kept boxed so a missing version stays null.
         */
        @SerializedName("v")
        private Integer version;


        @SerializedName("mute")
        private Boolean mute;
        @SerializedName("cause")
        private String cause;

    }
}
