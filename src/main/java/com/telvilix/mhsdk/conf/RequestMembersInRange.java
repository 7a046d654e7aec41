/*
 * Requests one page of conference members from /conf/{id}/members/page. The caller's member id,
 * version, page, cnt, pagecnt, filters and locks are all serialized; only confId is transient and
 * goes into the path. The reply holds a version, a total and a list of MembersBean, and the
 * rotation request's reply extends it.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;
import java.util.List;

/**
 * 获取与会者分页
 *
 */
class RequestMembersInRange extends RequestConf {

    private final transient String confId;
    /**
     * Typed as String here, while member ids in the reply's MembersBean are Integer.
     */
    @SerializedName("mid")
    private final String myMemberId;
    @SerializedName("v")
    private final int ver;
    @SerializedName("page")
    private final int page;
    @SerializedName("cnt")
    private final int cnt;
    @SerializedName("pagecnt")
    private final int pagecnt;
    @SerializedName("filters")
    private final Collection<String> filters;
    @SerializedName("locks")
    private final Collection<String> locks;

    /**
     * The constructor takes ver before myMemberId, the reverse of the field order, so positional
     * callers must follow this signature.
     */
    RequestMembersInRange(String confId, int ver, String myMemberId, int page, int cnt, int pagecnt,
                          Collection<String> filters, Collection<String> locks, CallbackX<SuccessRsp, Types.Ignored> callbackX) {
        super(callbackX);
        this.confId = confId;
        this.myMemberId = myMemberId;
        this.ver = ver;
        this.page = page;
        this.cnt = cnt;
        this.pagecnt = pagecnt;
        this.filters = filters;
        this.locks = locks;
    }

    @Override
    public String getName() {
        return "conf.members.range";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/page";
    }

    @Override
    public boolean validate() {
        // Only confId is checked; page, cnt and pagecnt are sent as given, including zero or
        // negative values.
        return !StringUtil.isEmpty(confId);
    }



    static class SuccessRsp {

        @SerializedName("v")
        int v;
        /**
         * Starts at -1, so a reply without total keeps -1 as a marker, because Gson leaves the
         * field initializer in place when the key is absent.
         */
        @SerializedName("total")
        int total = -1;
        @SerializedName("members")
        List<MembersBean> members;

        /**
         * The boxed fields stay null when the server leaves out their keys; role is a plain int
         * and becomes 0.
         */
        static class MembersBean {
            @SerializedName("mid")
            Integer memberId;
            @SerializedName("ol")
            Boolean online;
            @SerializedName("mute")
            Boolean mute;
            /**
             * The Java name unmuteTime is read from the key tft.
             */
            @SerializedName("tft")
            Long unmuteTime;
            @SerializedName("name")
            String name;
            @SerializedName("vs")
            Integer videoStatus;
            @SerializedName("role")
            int role;
            @SerializedName("uid")
            String userId;
            @SerializedName("mbrType")
            String mbrType;
            /**
             * This per-member v is separate from the page-level v in SuccessRsp.
             */
            @SerializedName("v")
            Integer version;
            @SerializedName("cause")
            String cause;
        }
    }
}
