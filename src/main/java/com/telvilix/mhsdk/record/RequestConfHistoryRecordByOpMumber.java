/*
 * Request that looks up conference history for one operation number, sent as "opNumber" to the
 * mhistoryconf query path.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 查询会议历史记录
 *
 */

class RequestConfHistoryRecordByOpMumber extends RequestRecord {

    /**
     * Final and set once by the constructor.
     */
    @SerializedName("opNumber")
    private final String  opNumber;

    @Override
    public String getName() {
        return "mhistoryconf.query.confhistories";
    }

    @Override
    public String getUrlPath() {
        return "/mhistoryconf/query/confhistories";
    }

    RequestConfHistoryRecordByOpMumber( String opNumber,ICallback callback) {
        super(callback);
        this.opNumber = opNumber;
    }

    /**
     * An empty or null opNumber makes this return false.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(opNumber);
    }
}
