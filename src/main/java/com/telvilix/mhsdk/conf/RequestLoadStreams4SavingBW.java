/*
 * Adds layout and rtp body fields and its own name, and appends /savingbw to the parent's URL
 * path, so it goes to a different endpoint than the LAN variant.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.List;
import java.util.Set;

/**
 * 省带宽获取码流 (eGov conferences): the stream selection of RequestLoadStreams, sent with the
 * layout (its type and the members present) and the local RTP address. The answer
 * (ConfParentMssBean) tells the cascade schema and the labels the server chose.
 */
class RequestLoadStreams4SavingBW extends RequestLoadStreams {

    @SerializedName("layout")
    private final MssLayout layout;
    @SerializedName("rtp")
    private final RtpInfo rtpInfo;

    RequestLoadStreams4SavingBW(String confId, int mssIndex, int version, Set<RequestLoadStreams.Description> descriptions, MssLayout layout, RtpInfo rtpInfo, ICallback callback) {
        super(confId, mssIndex, version, descriptions, callback);
        this.layout = layout;
        this.rtpInfo = rtpInfo;
    }

    @Override
    public String getName() {
        return "pgm.conf.mss.saving_bw";
    }

    @Override
    public String getUrlPath() {
        // Built from the parent's path, so any change there moves this endpoint too.
        return super.getUrlPath() + "/savingbw";
    }

    static class MssLayout {
        /**
         * The layout type as a string, sent exactly as given.
         */
        @SerializedName("type")
        String type;
        @SerializedName("members")
        List<MssMembers> members;
    }

    /**
     * One member of the layout; uid is a long here, whereas RequestLoadStreams4Lan.Description
     * holds it as a String.
     */
    static class MssMembers {
        @SerializedName("mid")
        int mid;
        @SerializedName("uid")
        long uid;
    }
}
