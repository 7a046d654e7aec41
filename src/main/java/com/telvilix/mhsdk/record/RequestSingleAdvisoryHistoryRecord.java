/*
 * Asks the mhlawcounseling service for one consulted record, identified by its opNumber serial
 * number.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestSingleAdvisoryHistoryRecord extends RequestRecord{

    /**
     * 流水号
     */
    @SerializedName("opNumber")
    private final String opNumber;


    /**
     * opNumber is the only request field, and validate rejects the request when StringUtil.isEmpty
     * flags it.
     */
    RequestSingleAdvisoryHistoryRecord(String opNumber, ICallback callback) {
        super(callback);

        this.opNumber = opNumber;
    }

    @Override
    public String getName() {
        return "mhlawcounseling.query.consulted.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhlawcounseling/query/consulted/profile";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(opNumber);
    }
}
