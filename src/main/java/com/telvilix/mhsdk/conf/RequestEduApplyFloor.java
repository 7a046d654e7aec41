/*
 * Sends the applyFloor flag for a conference by PUT to /conf/{id}/aff/edu; applyFloor is the only
 * serialized field.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;

/**
 * 举手系列接口
 */

public class RequestEduApplyFloor extends RequestConf {
    @SerializedName("applyFloor")
    private final boolean applyFloor;

    /**
     * Transient, so the id appears only in the path and not in the JSON.
     */
    private final transient String id;

    /**
     * @param id         会议ID
     * @param applyFloor 是否申请发言
     */
    RequestEduApplyFloor(String id, boolean applyFloor, ICallback callback) {
        super(callback);
        this.id = id;
        this.applyFloor = applyFloor;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        // PUT replaces whatever method the base class would otherwise use.
        return IRequestAPI.Method.PUT;
    }

    @Override
    public String getName() {
        return "pgm.conf.apply";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + id + "/aff/edu";
    }

    @Override
    protected boolean validate() {
        // No field is checked, so a null id still passes.
        return true;
    }
}
