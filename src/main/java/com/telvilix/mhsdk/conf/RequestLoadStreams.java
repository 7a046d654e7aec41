/*
 * Sends stream descriptions for one mss index of a conference to /conf/{id}/members/mss/{index},
 * with the set under mss and a version under v.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.Set;

/**
 * 获取码流下载地址
 *
 */
class RequestLoadStreams extends RequestConf {

    private final transient String confId;
    /**
     * Both path parts are transient, so only mss and v are serialized. For example, confId c1 with
     * mssIndex 2 gives /conf/c1/members/mss/2.
     */
    private final transient int mssIndex;
    @SerializedName("mss")
    private final Set<Description> descriptions;
    @SerializedName("v")
    private final int version;

    RequestLoadStreams(String confId, int mssIndex, int version, Set<Description> descriptions, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.mssIndex = mssIndex;
        this.version = version;
        this.descriptions = descriptions;
    }

    @Override
    public String getName() {
        return "pgm.conf.mss";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/mss/" + mssIndex;
    }

    @Override
    protected boolean validate() {
        // Only a null set fails; an empty set passes, and confId and mssIndex are not checked.
        return null != descriptions;
    }

    static class Description {

        @SerializedName("label")
        int label;
        @SerializedName("level")
        int level;
        @SerializedName("selected")
        int selected;
    }

    /**
     * rtpPort is a String here but an int in the LAN Selector class, so the two classes map the
     * same key to different Java types.
     */
    static class RtpInfo {
        @SerializedName("rtpIP")
        String rtpIP;
        @SerializedName("rtpPort")
        String rtpPort;
    }
}
