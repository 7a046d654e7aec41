/*
 * Alarm of type 10002 keyed like the coder error: serial number, conference id, the contact
 * service's own id, and the warning code stored in the errorCode field. The general part carries
 * the send flag, mid and label. The caller picks GENERATE or RESTORE directly.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public class ConfVideoStreamTimeout extends BaseAlarm {
    /**
     * These SerializedName annotations apply only if this object itself is serialised; ReportApi
     * reads the beans through getKeyBean and getGeneralBean.
     */
    @SerializedName("keys")
    final Keys keys = new Keys();
    @SerializedName("general")
    final General general = new General();

    @Override
    public JsonBean getKeyBean() {
        return keys;
    }

    @Override
    public JsonBean getGeneralBean() {
        return general;
    }

    public ConfVideoStreamTimeout(boolean isGenerate, String confId, int warningCode, int mid, boolean isSend, int lableId) {
        super(10002);
        keys.sn = MHAppRuntimeInfo.getTvName();
        keys.confID = confId;
        keys.uid = MHCore.getInstance().getContactService().getMyId();
        keys.errorCode = warningCode;
        general.local = isSend;
        general.mid = mid;
        general.label = lableId;
        generateOrRestore = isGenerate ? GenerateOrRestore.GENERATE : GenerateOrRestore.RESTORE;
    }

    class Keys extends JsonBean {
        @SerializedName("sn")
        String sn;
        @SerializedName("confID")
        String confID;
        @SerializedName("uid")
        long uid;
        @SerializedName("errorCode")
        int errorCode;
    }

    class General extends JsonBean {
        @SerializedName("local")
        boolean local;
        @SerializedName("mid")
        int mid;
        @SerializedName("label")
        int label;
    }
}
