/*
 * Asks /lmsfm/display for the LAN stream selectors of one conference, sending only confid in the
 * body. The reply wraps a SelectorInfo with a list of streams and a version, next to ret and msg.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 局域网流选择
 *
 */
class RequestLanStreamSelector extends RequestConf {

    /**
     * Not transient, because the path is fixed and the id must travel in the body under the
     * lowercase key confid.
     */
    @SerializedName("confid")
    private final String confid;


    RequestLanStreamSelector(String confid, CallbackX<SuccessRsp, ?> callbackX) {
        super(callbackX);
        this.confid = confid;
    }

    @Override
    public String getName() {
        return "lan_stream.selector";
    }

    @Override
    public String getUrlPath() {
        return "/lmsfm/display";
    }

    @Override
    protected boolean validate() {
        // Fails when StringUtil.isEmpty reports confid as empty.
        return !StringUtil.isEmpty(confid);
    }

    /**
     * Holds the selector list from the reply together with its v value.
     */
    static class SelectorInfo {
        @SerializedName("selector")
        public List<Selector> selectors;
        @SerializedName("v")
        public int version;


        /**
         * One stream entry: a label and level, the RTP address and port, and the owning uid.
         */
        public static class Selector {

            @SerializedName("label")
            public int label;
            @SerializedName("level")
            public int level;
            @SerializedName("rtpIP")
            public String rtpIP;
            @SerializedName("rtpPort")
            public int rtpPort;
            @SerializedName("uid")
            public long uid;
            /**
             * Boxed and marked Nullable, so a reply without selected keeps null instead of 0.
             */
            @SerializedName("selected")
            @Nullable
            public Integer selected;
        }
    }


    /**
     * data stays null if the reply has no data key; ret and msg are read from the same top-level
     * object.
     */
    public static class SuccessRsp {
        @SerializedName("data")
        public SelectorInfo data;
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
    }
}
