/*
 * Paged legal-aid search keyed by approverUID, sharing its name and path with the agent and
 * applicant searches. Its constructor takes no arguments and passes null as the callback.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

class RequestLawHelpHistoryRecord extends RequestRecord {

    @SerializedName("approverUID")
    private String  approverUID;
    @SerializedName("lawaidStatus")
    private String lawaidStatus;
    @SerializedName("page")
    private String page;
    @SerializedName("cnt")
    private String cnt;
    @SerializedName("pagecnt")
    private String pagecnt;

    @Override
    public String getName() {
        return "mhlawaid.page.search.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhlawaid/page/search/profile";
    }

    /**
     * Stricter than the agent and applicant searches, because lawaidStatus must be non-empty along
     * with the UID and the three paging values.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(approverUID)&&!StringUtil.isEmpty(lawaidStatus)&&!StringUtil.isEmpty(page)&&
                !StringUtil.isEmpty(cnt)&&!StringUtil.isEmpty(pagecnt);
    }

    protected RequestLawHelpHistoryRecord() {
        super(null);
    }
}
