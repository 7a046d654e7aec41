/*
 * Asks how many of the chosen members of a conference are online. confId goes into
 * /conf/{id}/filters/online, member ids and user ids are serialized as mids and uids, and a
 * success reply is parsed into SuccessRsp.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;

/**
 * 获取多个与会者在线状态
 *
 */
class RequestCountOfInConf extends RequestConf {
    private final transient String confId;
    @SerializedName("mids")
    private final Collection<Integer> memberIdSet;
    @SerializedName("uids")
    private final Collection<String> userIdSet;


    RequestCountOfInConf(String confId, Collection<Integer> memberIdSet, Collection<String> userIdSet, CallbackX<SuccessRsp, Types.Ignored> callbackX) {
        super(callbackX);
        this.confId = confId;
        this.memberIdSet = memberIdSet;
        this.userIdSet = userIdSet;
    }

    @Override
    public String getName() {
        return "conf.count_inconf";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/filters/online";
    }

    @Override
    protected boolean validate() {
        // Needs a non-empty confId and at least one non-empty id collection. For example, mids [3]
        // with uids null passes, while both collections null or empty fails.
        return !StringUtil.isEmpty(confId)
                && (   (null != memberIdSet && memberIdSet.size() > 0)
                    || (null != userIdSet   && userIdSet.size()   > 0) );
    }

    /**
     * The reply body: count takes the server's cnt value and stays 0 if that key is absent.
     */
    public static class SuccessRsp {
        @SerializedName("cnt")
        public int count;
    }
}
