/*
 * Describes a paged query on the mhlawcounseling consulted-profile path. The constructor stores
 * three paging strings and hands the callback to RequestRecord, while validate accepts the request
 * only when StringUtil.isEmpty flags none of them.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestListAdvisoryHistoryRecord extends RequestRecord{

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
     * Package-private, so only classes in this package can build the request; the paging values
     * stay strings rather than numbers.
     */
    RequestListAdvisoryHistoryRecord(String pageindex, String cnt, String pagecnt, ICallback callback) {
        super(callback);

        this.pageindex = pageindex;
        this.cnt = cnt;
        this.pagecnt = pagecnt;
    }

    @Override
    public String getName() {
        return "mhlawcounseling.page.query.consulted.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhlawcounseling/page/query/consulted/profile";
    }

    @Override
    protected boolean validate() {
        // The && chain stops at the first field that StringUtil.isEmpty flags, so later fields are
        // not checked once one fails.
        return !StringUtil.isEmpty(pageindex) && !StringUtil.isEmpty(cnt) && !StringUtil.isEmpty(pagecnt);
    }
}
