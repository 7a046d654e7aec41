/*
 * CPU alarm keyed only by the device serial number; its general part carries a fixed description,
 * the creation time and the usage rate. It sets no generate/restore state, and subclasses derive
 * it from the rate against their thresholds.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public abstract class CpuAlarm extends BaseAlarm {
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

    public CpuAlarm(int type, double cpuUsedRate) {
        super(type);
        keys.sn = MHAppRuntimeInfo.getTvName();
        general.description = "cpu使用情况";
        general.ts = String.valueOf(System.currentTimeMillis());
        // The rate lives only in the general bean, so alarms of one type compare equal whatever
        // their rates.
        general.cpuUsedRate = cpuUsedRate;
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
        @SerializedName("cpuUsedRate")
        double cpuUsedRate;
    }
}
