/*
 * Requests a single notary counseling record by opNumber from the mhnotarycounseling
 * consulted-profile path, the one-record counterpart of the paged notarization list request.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestSingleNOtarizationAdvisoryHistoryRecord extends RequestRecord{

    /**
     * 流水号
     */
    @SerializedName("opNumber")
    private final String opNumber;


    RequestSingleNOtarizationAdvisoryHistoryRecord(String opNumber, ICallback callback) {
        super(callback);

        this.opNumber = opNumber;
    }

    @Override
    public String getName() {
        return "mhnotarycounseling.query.consulted.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhnotarycounseling/query/consulted/profile";
    }

    @Override
    protected boolean validate() {
        // A non-empty opNumber is the whole validity rule.
        return !StringUtil.isEmpty(opNumber);
    }
}
