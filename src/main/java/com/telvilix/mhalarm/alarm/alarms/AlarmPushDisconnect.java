/*
 * Alarm of type 0 whose key is a serial number and whose general part holds a description and a
 * timestamp. Its constructor sets only the type, so keys and general start as null and the state
 * is left for initGenerateOrRestore.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;

public class AlarmPushDisconnect extends BaseAlarm {
    Keys keys;
    General general;

    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    @Override
    public JsonBean getGeneralBean() {
        return general;
    }

    public Keys getKeys() {
        return keys;
    }

    @Override
    public String toString() {
        return "Alarm-push," + type + ",type=" + generateOrRestore;
    }

    protected AlarmPushDisconnect() {
        super(0);
    }


    private class Keys extends JsonBean {
        @SerializedName("sn")
        String sn;
    }

    class General extends JsonBean {
        @SerializedName("descprition")
        String descprition;
        @SerializedName("ts")
        String ts;
    }
}
