/*
 * Gson-mapped media layout message with a version, a layout, per-member level, label and selected
 * entries, and an RTP address; member ids, the selected value and the port arrive as strings here.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfMssBean {
    @SerializedName("v")
    Long version = -1L;

    /**
     * The layout key is read with a capital L, unlike the lowercase "layout" in the sibling beans.
     */
    @SerializedName("Layout")
    ConfMssLayout layout;

    @SerializedName("mss")
    List<MemberMss> mss;

    @SerializedName("rtpInfo")
    RtpInfo rtpInfo;

    public Long getVersion() {
        return version;
    }

    public ConfMssLayout getLayout() {
        return layout;
    }

    public List<MemberMss> getMss() {
        return mss;
    }

    public RtpInfo getRtpInfo() {
        return rtpInfo;
    }

    static class ConfMssLayout {

        // Mss 布局
        @SerializedName("members")
        List<LayoutMember> members;

        @SerializedName("type")
        String type;
    }

    static class LayoutMember {
        @SerializedName("uid")
        String uid;

        @SerializedName("mid")
        String mid;
    }

    static class MemberMss {
        @SerializedName("level")
        int level;
        @SerializedName("label")
        int label;
        @SerializedName("selected")
        String selected;
    }

    static class RtpInfo{
        @SerializedName("rtpIP")
        String rtpIP;

        @SerializedName("rtpPort")
        String rtpPort;
    }
}
