/*
 * Request for the mhnotarycounseling add path that carries lawUID, groupID and remark. It has the
 * same shape as RequestAddAdvisoryHistoryRecord under a different name and path.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 公证处公证咨询添加记录
 */
class RequestAddNotaryAdvisoryHistoryRecord extends RequestRecord {
    @SerializedName("lawUID")
    private String  lawUID;
    @SerializedName("groupID")
    private String  groupID;

    @SerializedName("remark")
    private String  remark;

    @Override
    public String getName() {
        return "mhnotarycounseling.add.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhnotarycounseling/add/profile";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(lawUID);
    }

    /**
     * Takes no arguments and passes null as the callback, so the request has no result handler.
     */
    protected RequestAddNotaryAdvisoryHistoryRecord() {
        super(null);
    }
}
