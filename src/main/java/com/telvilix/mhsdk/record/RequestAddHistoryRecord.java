/*
 * Request that adds a legal-aid counseling record through the same add path as
 * RequestAddAdvisoryHistoryRecordNew. Besides lawUID and lawfirmuuid it sends orgdes, locationdn,
 * locationdes and consulttype. All fields are final and fixed by the constructor along with the
 * callback.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * 添加律助的历史查询记录
 *
 */

class RequestAddHistoryRecord extends RequestRecord {

    @SerializedName("lawUID")
    private final String  lawUID;
    @SerializedName("lawfirmuuid")
    private final String  lawfirmuuid;
    /**
     * Serialized under the lowercase key "orguuid" despite the field name, so its JSON key differs
     * from the "orgUUID" key of RequestAddAdvisoryHistoryRecordNew.
     */
    @SerializedName("orguuid")
    private final String orgUUID;
    @SerializedName("orgdes")
    private final String orgdes;
    @SerializedName("locationdn")
    private final String locationdn;
    @SerializedName("locationdes")
    private final String locationdes;
    @SerializedName("consulttype")
    private final String consulttype;

    @Override
    public String getName() {
        return "mhlawcounseling.add.profile";
    }

    @Override
    public String getUrlPath() {
        return "/mhlawcounseling/add/profile";
    }

    RequestAddHistoryRecord( String lawUID,String lawfirmuuid, String orgUUID,String orgdes,String locationdn,String locationdes,String consulttype,ICallback callback) {
        super(callback);
        this.lawUID = lawUID;
        this.lawfirmuuid = lawfirmuuid;
        this.orgUUID = orgUUID;
        this.orgdes = orgdes;
        this.locationdn = locationdn;
        this.locationdes = locationdes;
        this.consulttype = consulttype;

    }

    /**
     * True only when lawUID, lawfirmuuid and consulttype are all non-empty; orgUUID, orgdes,
     * locationdn and locationdes are not checked.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(lawUID)&&!StringUtil.isEmpty(lawfirmuuid)&&!StringUtil.isEmpty(lawUID)&&!StringUtil.isEmpty(consulttype);
    }
}
