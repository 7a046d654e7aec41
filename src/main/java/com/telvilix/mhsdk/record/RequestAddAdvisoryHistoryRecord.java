/*
 * Request for the mhlawcounseling add path that carries lawUID, groupID and remark. Its
 * constructor takes no arguments and passes null as the callback, and validate needs a non-empty
 * lawUID.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

class RequestAddAdvisoryHistoryRecord extends RequestRecord {

    @SerializedName("lawUID")
    private String  lawUID;
    @SerializedName("groupID")
    private String  groupID;

    @SerializedName("remark")
    private String  remark;
    @Override
    public String getName() {
        return "mhlawcounseling.add.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhlawcounseling/add/profile";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(lawUID);
    }

    protected RequestAddAdvisoryHistoryRecord() {
        super(null);
    }
}
