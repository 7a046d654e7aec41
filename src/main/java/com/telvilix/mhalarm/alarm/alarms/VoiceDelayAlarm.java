/*
 * Holds one voice delay measurement for a conference stream as an alarm. The constructor fills
 * Keys with the device name, conference ID, uid, mid and orientation. It fills General with the
 * current time, the measured delay and maxDelay. getKeyBean and getGeneralBean pass these beans to
 * the BaseAlarm superclass. The class is package-private, so only code in this package, such as
 * the generator's subclass, can extend it.
 */
package com.telvilix.mhalarm.alarm.alarms;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseAlarm;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

abstract class VoiceDelayAlarm extends BaseAlarm {
    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    class Keys extends JsonBean {
        @SerializedName("sn")
        String sn;
        @SerializedName("confID")
        String confID;
        @SerializedName("uid")
        String uid;
        @SerializedName("mid")
        int mid;
        @SerializedName("orientation")
        boolean orientation;
    }

    class General extends JsonBean {
        @SerializedName("ts")
        String ts;
        @SerializedName("delay")
        int delay;
        @SerializedName("maxDelay")
        int maxDelay;
    }

    final Keys keys = new Keys();
    final General general = new General();

    VoiceDelayAlarm(int type, String confID, String uid, int mid, boolean orientation, int delay, int maxDelay) {
        super(type);
        keys.sn = MHAppRuntimeInfo.getTvName();
        keys.confID = confID;
        keys.uid = uid;
        keys.mid = mid;
        keys.orientation = orientation;
        general.ts = String.valueOf(System.currentTimeMillis());
        general.delay = delay;
        general.maxDelay = maxDelay;
    }

    public Keys getKeys() {
        return keys;
    }

    /**
     * Yields "Alarm-voiceDelay,", then the type, then ",type=" and the generate-or-restore state.
     */
    @Override
    public String toString() {
        return "Alarm-voiceDelay," + type + ",type=" + generateOrRestore;
    }

    @Override
    public JsonBean getGeneralBean() {
        return general;
    }

}
