/*
 * Paged legal-aid search made as agent. agentUID identifies the user, lawaidStatus is sent as
 * given, and page, cnt and pagecnt carry the paging values, all as strings. It shares its name and
 * path with the applicant and approver searches, which differ in which UID key they send.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 所有法务咨询 服务端的律师
 *
 */

class RequestAgentAllLawHelpHistoryRecord extends RequestRecord {
    @SerializedName("agentUID")
    private final String  agentUID;
    @SerializedName("lawaidStatus")
    private final String lawaidStatus;
    @SerializedName("page")
    private final String page;
    @SerializedName("cnt")
    private final String cnt;
    @SerializedName("pagecnt")
    private final String pagecnt;
    @Override
    public String getName() {
        return "mhlawaid.page.search.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhlawaid/page/search/profile";
    }

    RequestAgentAllLawHelpHistoryRecord( String agentUID,  String lawaidStatus,  String page, String cnt, String pagecnt, ICallback callback) {
        super(callback);
        this.agentUID = agentUID;
        this.lawaidStatus = lawaidStatus;
        this.page = page;
        this.cnt = cnt;
        this.pagecnt = pagecnt;
    }

    /**
     * lawaidStatus is not required, so a null or empty status still passes. The UID and the three
     * paging values must all be non-empty.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(agentUID)&&!StringUtil.isEmpty(page)&&!StringUtil.isEmpty(cnt)&&!StringUtil.isEmpty(pagecnt);
    }
}
