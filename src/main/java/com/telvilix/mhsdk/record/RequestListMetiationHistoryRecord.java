/*
 * Defines a paged query on the mhmediation bemediation path for one user. It carries a user id
 * plus three paging strings and passes the callback to RequestRecord. getName and getUrlPath name
 * the endpoint, and validate requires all four strings to be non-empty.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestListMetiationHistoryRecord extends RequestRecord{

    /**
     * 当前人id
     */
    @SerializedName("userID")
    private final String userID;

    /**
     * 查询的分页index
     */
    @SerializedName("pageindex")
    private final String pageindex;

    /**
     * 查询的记录数
     */
    @SerializedName("cnt")
    private final String cnt;

    /**
     * 请求的页码
     */
    @SerializedName("pagecnt")
    private final String pagecnt;


    /**
     * Arguments are stored in the order userID, pageindex, cnt, pagecnt; swapping two of them at a
     * call site still compiles, since all share the String type.
     */
    RequestListMetiationHistoryRecord(String userID, String pageindex, String cnt, String pagecnt, ICallback callback) {
        super(callback);

        this.userID = userID;
        this.pageindex = pageindex;
        this.cnt = cnt;
        this.pagecnt = pagecnt;
    }

    @Override
    public String getName() {
        return "mhmediation.page.query.bemediation";
    }

    @Override
    public String getUrlPath() {
        return "/mhmediation/page/query/bemediation";
    }

    @Override
    protected boolean validate() {
        // Unlike the single-record mediation request, userID is mandatory here, so a request
        // without a user id fails this check.
        return !StringUtil.isEmpty(userID) && !StringUtil.isEmpty(pageindex) && !StringUtil.isEmpty(cnt) && !StringUtil.isEmpty(pagecnt);
    }
}
