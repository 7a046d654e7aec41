/*
 * Requests a single legal aid record by opNumber from the mhlawaid search path; getName and
 * getUrlPath use the same segments, with dots in the name and slashes in the path.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestSingleLawHelpHistoryRecord extends RequestRecord{

    /**
     * 流水号
     */
    @SerializedName("opNumber")
    private final String opNumber;


    RequestSingleLawHelpHistoryRecord(String opNumber, ICallback callback) {
        super(callback);

        this.opNumber = opNumber;
    }

    @Override
    public String getName() {
        return "mhlawaid.search.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhlawaid/search/profile";
    }

    @Override
    protected boolean validate() {
        // Since opNumber is the sole field, it is the only thing that can make the request
        // invalid.
        return !StringUtil.isEmpty(opNumber);
    }
}
