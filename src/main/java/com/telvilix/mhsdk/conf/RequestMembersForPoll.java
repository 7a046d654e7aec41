/*
 * Fetches a rotation batch of members from /conf/{id}/rotation. seq and cnt are sent with the
 * version v and the filters and locks collections. The reply extends the paged-range reply with
 * nextseq.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;

class RequestMembersForPoll extends RequestConf {

    @SerializedName("v")
    private final int ver;
    @SerializedName("seq")
    private final int seq;
    @SerializedName("cnt")
    private final int cnt;
    @SerializedName("filters")
    private final Collection<String> filters;
    @SerializedName("locks")
    private final Collection<String> locks;

    private final transient String confId;

    RequestMembersForPoll(String confId, int ver, int seq, int cnt, Collection<String> filters, Collection<String> locks, CallbackX<SuccessRsp, ?> callbackX) {
        super(callbackX);
        this.confId = confId;
        this.ver = ver;
        this.seq = seq;
        this.cnt = cnt;
        this.filters = filters;
        this.locks = locks;
    }

    @Override
    public String getName() {
        return "conf.members.poll";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/rotation";
    }

    /**
     * Declared public, wider than the protected validate overrides in other requests here. Only
     * confId is checked, so a zero or negative cnt still passes.
     */
    @Override
    public boolean validate() {
        return !StringUtil.isEmpty(confId);
    }

    /**
     * Inherits v, total and members from RequestMembersInRange.SuccessRsp, so both replies parse
     * members through the same MembersBean.
     */
    static class SuccessRsp extends RequestMembersInRange.SuccessRsp {
        @SerializedName("nextseq")
        int nextseq;
    }
}
