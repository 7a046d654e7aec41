/*
 * Shared base for loss-rate alarms. The constructor fills a key bean with this device's serial
 * number, the conference id, user id, mid and send direction, and a general bean with the loss
 * rate and creation time. Only the key bean decides equality, so two alarms that differ only in
 * loss rate or time compare equal. Subclasses decide the generate/restore state from the loss
 * rate.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

abstract class AlarmQos extends BaseAlarm {
    final Keys keys = new Keys();
    final General general;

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

    @Override
    public String toString() {
        return "Alarm-qos," + type + ",type=" + generateOrRestore;
    }

    AlarmQos(int type,
             String confId,
             String uid,
             int mid,
             boolean isSend,
             int loserate
            ) {
        super(type);
        keys.sn = MHAppRuntimeInfo.getTvName();
        keys.confID = confId;
        keys.uid = uid;
        // mid is stored as text, e.g. 7 becomes "7", so it serialises as a JSON string.
        keys.mid = String.valueOf(mid);
        keys.orientation = isSend;
        general = new General();
        general.loserate = loserate;
        // Creation time in epoch milliseconds as a string; it sits in the general bean, so it
        // never affects equality.
        general.ts = String.valueOf(System.currentTimeMillis());
    }

    class Keys extends JsonBean {
        @SerializedName("sn")
        String sn;
        @SerializedName("confID")
        String confID;
        @SerializedName("uid")
        String uid;
        @SerializedName("mid")
        String mid;
        @SerializedName("orientation")
        boolean orientation;
    }

    private class KeysVideo extends Keys {
        @SerializedName("vedioLevel")
        int vedioLevel;

        protected KeysVideo() {
        }
    }

    class General extends JsonBean {
        @SerializedName("loserate")
        int loserate;
        @SerializedName("ts")
        String ts;
    }
}
