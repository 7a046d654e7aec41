/*
 * Extends RequestLoadStreams with one extra body field, rtp, and its own request name; the URL
 * path stays the parent's.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.Set;

/**
 * 局域网获取码流: the stream selection of RequestLoadStreams, sent with the local RTP address so
 * that the streams come over the LAN. Each description also names the member's user id.
 */
class RequestLoadStreams4Lan extends RequestLoadStreams {

    @SerializedName("rtp")
    private final RtpInfo rtpInfo;

    RequestLoadStreams4Lan(String confId, int mssIndex, int version, Set<RequestLoadStreams.Description> descriptions, RtpInfo rtpInfo, ICallback callback) {
        super(confId, mssIndex, version, descriptions, callback);
        this.rtpInfo = rtpInfo;
    }

    @Override
    public String getName() {
        return "pgm.conf.mss.lan";
    }

    /**
     * Only instances of this subtype that are placed in the constructor's Set carry a uid, because
     * the Set is declared with the parent's type.
     */
    static class Description extends RequestLoadStreams.Description {

        @SerializedName("uid")
        String uid;
    }
}
