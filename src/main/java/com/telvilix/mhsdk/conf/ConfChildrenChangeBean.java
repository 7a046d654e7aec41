/*
 * Gson mapping for a change to a conference's children: a version, the conference id, and each
 * child's uid with its RTP IP and port.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfChildrenChangeBean {
    /**
     * Stays -1 when the v key is missing, since Gson keeps field initialisers when it builds the
     * object through the default constructor.
     */
    @SerializedName("v")
    Long version = -1L;
    @SerializedName("id")
    String confid = null;
    @SerializedName("children")
    List<ConfChildren> childrenList;

    public Long getVersion() {
        return version;
    }

    public String getConfid() {
        return confid;
    }

    public List<ConfChildren> getChildrenList() {
        return childrenList;
    }

    public static class ConfChildren {

        @SerializedName("uid")
        String uid;
        @SerializedName("rtpIP")
        public String rtpIP;
        @SerializedName("rtpPort")
        public String rtpPort;
    }
}
