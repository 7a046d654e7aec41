/*
 * Sends a join for an existing conference to /conf/{id}/members/join, carrying uid, name, mbrType
 * and vs, with the same create-or-join reply types as conference creation.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

class RequestJoinConf extends RequestConf {
    @SerializedName("uid")
    private final long uid;
    @SerializedName("name")
    private final String name;
    @SerializedName("mbrType")
    private final String mbrType;
    @SerializedName("vs")
    private final int videoStatus;
    private final transient String confId;

    /**
     * Public, but the class itself is package-private, so only code in this package can name it.
     */
    public RequestJoinConf(String confId, long uid, String name, String mbrType, int videoStatus, CallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> callbackX) {
        super(callbackX);
        this.confId = confId;
        this.uid = uid;
        this.name = name;
        this.mbrType = mbrType;
        this.videoStatus = videoStatus;
    }


    @Override
    public String getName() {
        return "pgm.conf.join";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + confId + "/members/join";
    }

    @Override
    protected boolean validate() {
        // Besides needing a non-empty confId, only a negative uid fails: uid 0 passes and uid -1
        // is rejected. name and mbrType are not checked.
        return !StringUtil.isEmpty(confId) && uid >= 0;
    }
}
