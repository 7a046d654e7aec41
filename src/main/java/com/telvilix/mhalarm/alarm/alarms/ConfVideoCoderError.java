/*
 * Alarm of type 10000 whose key combines the device serial number, the conference id, the contact
 * service's own id and the error code, with a level in the general part. The caller chooses
 * GENERATE or RESTORE directly, so Filter suppresses only a repeat of the same state for the same
 * key.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public class ConfVideoCoderError extends BaseAlarm {
    final Keys keys = new Keys();
    final General general = new General();

    @Override
    public JsonBean getKeyBean() {
        return keys;
    }

    @Override
    public JsonBean getGeneralBean() {
        return general;
    }

    public ConfVideoCoderError(boolean isGenerate, String confId, int error, int level) {
        super(10000);
        keys.sn = MHAppRuntimeInfo.getTvName();
        keys.confid = confId;
        keys.uid = MHCore.getInstance().getContactService().getMyId();
        keys.errorCode = error;
        general.level = level;
        generateOrRestore = isGenerate ? GenerateOrRestore.GENERATE : GenerateOrRestore.RESTORE;
    }

    class Keys extends JsonBean {
        @SerializedName("sn")
        String sn;
        @SerializedName("confid")
        String confid;
        @SerializedName("uid")
        long uid;
        @SerializedName("errorCode")
        int errorCode;
    }

    class General extends JsonBean {
        @SerializedName("level")
        int level;
    }
}
