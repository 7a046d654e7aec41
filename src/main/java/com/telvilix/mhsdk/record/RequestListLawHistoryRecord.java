/*
 * Builds a paged search over universal-law entries, filtered by a set of type strings, on the
 * mhuniversallaw search path. The paging values and the type set are fixed at construction and
 * carry the SerializedName keys used when Gson writes them as JSON. validate requires non-empty
 * paging strings and at least one type.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

class RequestListLawHistoryRecord extends RequestRecord{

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
     * 查询的法律法规类型
     */
    @SerializedName("types")
    private final Set<String> types;


    /**
     * The Set is kept as the same reference, not copied, so changes the caller makes to it after
     * construction show up in this request.
     */
    RequestListLawHistoryRecord(String pageindex, String cnt, String pagecnt, Set<String> types, ICallback callback) {
        super(callback);

        this.pageindex = pageindex;
        this.cnt = cnt;
        this.pagecnt = pagecnt;
        this.types = types;
    }

    @Override
    public String getName() {
        return "mhuniversallaw.page.search.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhuniversallaw/page/search/profile";
    }

    @Override
    protected boolean validate() {
        // types != null is tested before types.size(), so short-circuiting avoids a
        // NullPointerException; an empty set fails just as a null one does.
        return !StringUtil.isEmpty(cnt) && !StringUtil.isEmpty(pagecnt) && !StringUtil.isEmpty(pageindex) &&
                types != null && types.size() > 0;
    }
}
