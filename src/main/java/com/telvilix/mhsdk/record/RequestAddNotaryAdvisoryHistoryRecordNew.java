/*
 * Request that adds a notary counseling record, sending lawUID, lawfirmuuid and orgUUID under
 * those JSON keys to the mhnotarycounseling add path. All three fields are final and fixed by the
 * constructor along with the callback.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestAddNotaryAdvisoryHistoryRecordNew extends RequestRecord {
    @SerializedName("lawUID")
    private final String  lawUID;
    @SerializedName("lawfirmuuid")
    private final String lawfirmuuid;

    @SerializedName("orgUUID")
    private final String  orgUUID;

    RequestAddNotaryAdvisoryHistoryRecordNew( String lawUID,String lawfirmuuid, String orgUUID,ICallback callback) {
        super(callback);
        this.lawUID = lawUID;
        this.lawfirmuuid = lawfirmuuid;
        this.orgUUID = orgUUID;
    }


    @Override
    public String getName() {
        return "mhnotarycounseling.add.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhnotarycounseling/add/profile";
    }

    /**
     * Only lawUID must be non-empty; lawfirmuuid and orgUUID are not checked.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(lawUID);
    }


}
