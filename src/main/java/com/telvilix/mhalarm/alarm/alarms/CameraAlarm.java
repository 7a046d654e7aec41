/*
 * Camera alarm keyed by this device's serial number; its general part records a fixed description,
 * the creation time and the camera flag. The state is fixed at construction: a normal camera gives
 * RESTORE, otherwise GENERATE.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public abstract class CameraAlarm extends BaseAlarm {
    /**
     * The key holds only the serial number, so camera alarms of one type on one device differ only
     * by state.
     */
    final Keys keys = new Keys();
    final General general = new General();

    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    public Keys getKeys() {
        return keys;
    }

    @Override
    public JsonBean getGeneralBean() {
        return general;
    }

    public CameraAlarm(int type,boolean isCameraNormal) {
        super(type);
        keys.sn = MHAppRuntimeInfo.getTvName();
        general.description = "摄像头使用情况";
        general.ts = String.valueOf(System.currentTimeMillis());
        general.isCameraNormal = isCameraNormal;
        generateOrRestore = isCameraNormal? BaseAlarm.GenerateOrRestore.RESTORE : GenerateOrRestore.GENERATE;
    }


    class Keys extends JsonBean {
        @SerializedName("sn")
        private String sn;
    }

    class General extends JsonBean {
        @SerializedName("description")
        String description;
        @SerializedName("ts")
        String ts;
        @SerializedName("isCameraNormal")
        boolean isCameraNormal;
    }
}
