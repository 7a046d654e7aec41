/*
 * Request that queries online status. It sends the set of user ids as "queryList" together with
 * consulttype, and ContactOnlineBean parses the reply.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.Set;

/**
 * 查询律师在线状态
 *
 */

class RequestContactOnline extends RequestRecord {

    @SerializedName("queryList")
    private final Set<String> userIdSet;
    @SerializedName("consulttype")
    private final String consulttype;

    @Override
    public String getName() {
        return "mhlawcounseling.lawyer.query" ;
    }

    @Override
    public String getUrlPath() {
        return "/mhlawcounseling/lawyer/query" ;
    }

    RequestContactOnline(String consulttype, Set<String> userIdSet, ICallback callback) {
        super(callback);
        this.consulttype = consulttype;
        this.userIdSet = userIdSet;
    }

    /**
     * Needs at least one id and does not check consulttype; being a set, the list carries each id
     * only once.
     */
    @Override
    protected boolean validate() {
        return userIdSet != null && userIdSet.size() > 0;
    }
}
