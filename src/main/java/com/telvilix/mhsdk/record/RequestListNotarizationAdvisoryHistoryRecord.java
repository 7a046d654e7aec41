/*
 * Defines a paged query on the mhnotarycounseling consulted-profile path. It mirrors the legal
 * counseling list request but names the page position page instead of pageindex. validate needs
 * page, cnt and pagecnt to be non-empty.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 分页查询公证咨询记录
 */
class RequestListNotarizationAdvisoryHistoryRecord extends RequestRecord {


    /**
     * 请求的页码
     */
    @SerializedName("page")
    private final String page;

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
     * The first argument fills page, keyed as page, so callers coming from the other list requests
     * should not expect a pageindex key.
     */
    RequestListNotarizationAdvisoryHistoryRecord(String page, String cnt, String pagecnt, ICallback callback) {
        super(callback);

        this.page = page;
        this.cnt = cnt;
        this.pagecnt = pagecnt;
    }

    @Override
    public String getName() {
        return "mhnotarycounseling.page.query.consulted.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhnotarycounseling/page/query/consulted/profile";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(page) && !StringUtil.isEmpty(cnt) && !StringUtil.isEmpty(pagecnt);
    }
}
