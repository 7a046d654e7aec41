/*
 * Looks up specific members of a conference by member ids, sent as mids, and user ids, sent as
 * uids, to /conf/{id}/members.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Collection;

/**
 * 获取与会者通过id查询
 *
 */
class RequestMembersById extends RequestConf {

    /**
     * Transient, so the id stays out of the body and appears only in the path.
     */
    private final transient String confId;

    @SerializedName("mids")
    private final Collection<Integer> memberIdSet;
    @SerializedName("uids")
    private final Collection<String> userIdSet;

    RequestMembersById(String confId, Collection<Integer> memberIdSet, Collection<String> userIdSet, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.memberIdSet = memberIdSet;
        this.userIdSet = userIdSet;

    }

    @Override
    public String getName() {
        return "pgm.conf.queryMembers";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members";
    }

    @Override
    protected boolean validate() {
        // Needs a non-empty confId and at least one non-empty id collection. For example, empty
        // mids with uids ["u1"] passes, while two null collections fail.
        return !StringUtil.isEmpty(confId)
                && (   (null != memberIdSet && memberIdSet.size() > 0)
                    || (null != userIdSet   && userIdSet.size()   > 0) );
    }
}
