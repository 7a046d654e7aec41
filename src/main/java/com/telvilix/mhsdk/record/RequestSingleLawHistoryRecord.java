/*
 * Requests one universal-law entry by opNumber. It is the single-record counterpart of the paged
 * search, sharing the mhuniversallaw prefix but with no type filter.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestSingleLawHistoryRecord extends RequestRecord{

    /**
     * 流水号
     */
    @SerializedName("opNumber")
    private final String opNumber;


    RequestSingleLawHistoryRecord(String opNumber, ICallback callback) {
        super(callback);

        this.opNumber = opNumber;
    }

    @Override
    public String getName() {
        return "mhuniversallaw.search.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhuniversallaw/search/profile";
    }

    @Override
    protected boolean validate() {
        // No type set is needed here, so a non-empty opNumber alone passes.
        return !StringUtil.isEmpty(opNumber);
    }
}
