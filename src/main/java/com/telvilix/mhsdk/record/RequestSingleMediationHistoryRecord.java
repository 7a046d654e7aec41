/*
 * Requests one mediation record on the mhmediation bemediation path, keyed by opNumber and
 * carrying the user id alongside it.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestSingleMediationHistoryRecord extends RequestRecord{

    /**
     * 当前人id
     */
    @SerializedName("userID")
    private final String userID;

    /**
     * 流水号
     */
    @SerializedName("opNumber")
    private final String opNumber;


    /**
     * userID is stored with its own SerializedName key, but validate never looks at it.
     */
    RequestSingleMediationHistoryRecord(String userID, String opNumber, ICallback callback) {
        super(callback);

        this.userID = userID;
        this.opNumber = opNumber;
    }

    @Override
    public String getName() {
        return "mhmediation.query.bemediation";
    }

    @Override
    public String getUrlPath() {
        return "/mhmediation/query/bemediation";
    }

    @Override
    protected boolean validate() {
        // Only opNumber decides validity; a null or empty userID still passes this check.
        return !StringUtil.isEmpty(opNumber);
    }
}
