/*
 * Describes an invalid stream event. Its Keys bean holds the invalid uid and mid, the own mid and
 * uid, the conference ID, a timestamp and an invalid level. getKeyBean returns the keys field
 * through getKeys.
 */
package com.telvilix.mhalarm.alarm.events;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseEvent;
import com.telvilix.mhalarm.alarm.JsonBean;

/**
 * 流无效时的事件类
 */
public class InvalidStreamEvent extends BaseEvent{

    private class Keys extends JsonBean{
        @SerializedName("invalidUid")
        private long invalidUid;

        @SerializedName("mid")
        private int mid;

        @SerializedName("invalidMid")
        private int invalidMid;

        @SerializedName("confid")
        private String confid;

        @SerializedName("uid")
        private String uid;

        @SerializedName("ts")
        private String ts;

        @SerializedName("invalidLevel")
        private int invalidLevel;
    }

    Keys keys;


    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    /**
     * Produces "Event-InvalidStream," followed by the type.
     */
    @Override
    public String toString() {
        return "Event-InvalidStream," + type;
    }

    public Keys getKeys() {
        return keys;
    }

    /**
     * The constructor is protected, so only subclasses or code in this package can build the
     * event. It passes type 0 to the superclass.
     */
    protected InvalidStreamEvent(){
        super(0);
    }



}
