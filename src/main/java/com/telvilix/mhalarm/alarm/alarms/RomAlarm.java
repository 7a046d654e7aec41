/*
 * Holds one ROM storage usage reading as an alarm. The constructor records the device name from
 * MHAppRuntimeInfo as sn, a fixed description, the current time, and the total, used and rate
 * values. getKeyBean and getGeneralBean hand the Keys and General beans to the BaseAlarm
 * superclass. Subclasses decide between generate and restore from general.romUsedRate.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public abstract class RomAlarm extends BaseAlarm {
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
        @SerializedName("romTotal")
        double romTotal;
        @SerializedName("romUsed")
        double romUsed;
        @SerializedName("romUsedRate")
        double romUsedRate;
    }

    final Keys keys = new Keys();
    final General general = new General();

    public RomAlarm(int type, double romTotal, double romUsed, double romUsedRate) {
        super(type);
        keys.sn = MHAppRuntimeInfo.getTvName();
        general.description = "Rom存储使用情况";
        // Epoch milliseconds kept as a decimal string. It is taken once at construction and never
        // refreshed.
        general.ts = String.valueOf(System.currentTimeMillis());
        general.romTotal = romTotal;
        general.romUsed = romUsed;
        general.romUsedRate = romUsedRate;
    }

    public Keys getKeys() {
        return keys;
    }

    @Override
    public JsonBean getGeneralBean() {
        return general;
    }
}
