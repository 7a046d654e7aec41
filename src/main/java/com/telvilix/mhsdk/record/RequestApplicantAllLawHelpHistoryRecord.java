/*
 * Paged legal-aid search made as applicant. It uses the same name, path and paging fields as the
 * agent search, but the user's id goes out under the key applicantUID. All fields are final and
 * fixed by the constructor.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 所有法务咨询 申请人
 *
 */

class RequestApplicantAllLawHelpHistoryRecord extends RequestRecord {
    @SerializedName("applicantUID")
    private final String  applicantUID;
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

    RequestApplicantAllLawHelpHistoryRecord( String applicantUID,  String lawaidStatus,  String page, String cnt, String pagecnt, ICallback callback) {
        super(callback);
        this.applicantUID = applicantUID;
        this.lawaidStatus = lawaidStatus;
        this.page = page;
        this.cnt = cnt;
        this.pagecnt = pagecnt;
    }

    /**
     * Requires applicantUID, page, cnt and pagecnt to be non-empty, while lawaidStatus may be
     * empty. The values RecordRequestUtil passes, the current id with "1", "20" and "5", all meet
     * this rule.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(applicantUID)&&!StringUtil.isEmpty(page)&&!StringUtil.isEmpty(cnt)&&!StringUtil.isEmpty(pagecnt);
    }
}
