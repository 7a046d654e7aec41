/*
 * Request for the mhlawcounseling add path, sending lawUID, lawfirmuuid and orgUUID under those
 * JSON keys. All three fields are final and set once by the constructor, which also passes the
 * callback to the superclass.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestAddAdvisoryHistoryRecordNew extends RequestRecord {

    @SerializedName("lawUID")
    private final String  lawUID;
    @SerializedName("lawfirmuuid")
    private final String lawfirmuuid;

    @SerializedName("orgUUID")
    private final String  orgUUID;
    @Override
    public String getName() {
        return "mhlawcounseling.add.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhlawcounseling/add/profile";
    }

    RequestAddAdvisoryHistoryRecordNew( String lawUID,String lawfirmuuid, String orgUUID,ICallback callback) {
        super(callback);
        this.lawUID = lawUID;
        this.lawfirmuuid = lawfirmuuid;
        this.orgUUID = orgUUID;
    }

    /**
     * Returns true only when lawUID and lawfirmuuid are both non-empty; orgUUID is not checked, so
     * it may be empty or null.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(lawUID)&&!StringUtil.isEmpty(lawfirmuuid)&&!StringUtil.isEmpty(lawUID);
    }
}
