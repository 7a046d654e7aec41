/*
 * Memory alarm keyed by the device serial number alone; its general part records a fixed
 * description, the creation time, the total and used sizes and the usage rate. The
 * generate/restore state is left to subclasses. Because equality rests on the key bean, readings
 * within one type that differ only in sizes, rate or time compare equal.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public abstract class MemoryAlarm extends BaseAlarm {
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

    public MemoryAlarm(int type, double totalMemorySize, double usedMemorySize, double usedRate) {
        super(type);
        keys.sn = MHAppRuntimeInfo.getTvName();
        general.description = "menory使用情况";
        general.ts = String.valueOf(System.currentTimeMillis());
        general.totalmemorySize = totalMemorySize;
        general.usedmemorySize = usedMemorySize;
        // The rate is taken as passed in, not computed from the two sizes.
        general.memoryUsedRate = usedRate;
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
        @SerializedName("totalmemorySize")
        double totalmemorySize;
        @SerializedName("usedmemorySize")
        double usedmemorySize;
        @SerializedName("memoryUsedRate")
        double memoryUsedRate;
    }
}
