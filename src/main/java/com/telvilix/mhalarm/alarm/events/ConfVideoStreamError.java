/*
 * Packages one conference video stream error as an event of type 10001. The constructor copies the
 * device name from MHAppRuntimeInfo into Keys, along with the caller's conference ID, error code,
 * mid, local flag and label. uid comes from the current user's ID through MHCore's contact
 * service. getKeyBean returns that bean.
 */
package com.telvilix.mhalarm.alarm.events;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseEvent;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

/**
 * 会议视频流错误事件数据结构
 */
public class ConfVideoStreamError extends BaseEvent {

    @SerializedName("keys")
    final Keys keys = new Keys();

    public ConfVideoStreamError(String confID, int errorCode, int mid, boolean local, int label) {
        super(10001);
        keys.sn = MHAppRuntimeInfo.getTvName();
        keys.confID = confID;
        // uid is a long in this bean, while the voice delay alarm keys hold uid as a String.
        keys.uid = MHCore.getInstance().getContactService().getMyId();
        keys.errorCode = errorCode;
        keys.local = local;
        keys.mid = mid;
        keys.label = label;
    }

    @Override
    public JsonBean getKeyBean() {
        return keys;
    }

    private class Keys extends JsonBean {
        @SerializedName("sn")
        String sn;
        @SerializedName("confID")
        String confID;
        @SerializedName("uid")
        long uid;
        @SerializedName("mid")
        int mid;
        @SerializedName("label")
        int label;
        @SerializedName("errorCode")
        int errorCode;
        @SerializedName("local")
        boolean local;//false为远程，true为本地
    }
}
