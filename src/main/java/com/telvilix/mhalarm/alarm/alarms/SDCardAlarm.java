/*
 * Holds one SD card usage reading as an alarm. The constructor records the device name from
 * MHAppRuntimeInfo as sn, a fixed description, the current time, and the total, used and rate
 * values. getKeyBean and getGeneralBean pass the Keys and General beans to the BaseAlarm
 * superclass. Subclasses compare general.sdCardUsedRate against thresholds.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public abstract class SDCardAlarm extends BaseAlarm {
    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    class Keys extends JsonBean {
        @SerializedName("sn")
        String sn;
    }

    class General extends JsonBean {
        @SerializedName("description")
        String description;
        @SerializedName("ts")
        String ts;
        @SerializedName("totalSdCardSize")
        double totalSdCardSize;
        @SerializedName("usedSdCardSize")
        double usedSdCardSize;
        @SerializedName("sdCardUsedRate")
        double sdCardUsedRate;
    }

    final Keys keys = new Keys();
    final General general = new General();

    public SDCardAlarm(int type, double totalSdCardSize, double usedSdCardSize, double sdCardUsedRate) {
        super(type);
        keys.sn = MHAppRuntimeInfo.getTvName();
        general.description = "sdCard存储使用情况";
        // Epoch milliseconds stored as a decimal string. It is taken once at construction, so an
        // instance never refreshes it.
        general.ts = String.valueOf(System.currentTimeMillis());
        general.totalSdCardSize = totalSdCardSize;
        general.usedSdCardSize = usedSdCardSize;
        general.sdCardUsedRate = sdCardUsedRate;
    }

    public Keys getKeys() {
        return keys;
    }

    @Override
    public JsonBean getGeneralBean() {
        return general;
    }

}
