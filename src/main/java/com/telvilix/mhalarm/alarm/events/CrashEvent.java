/*
 * Records a crash as an event. The constructor stores the current time, a fixed description,
 * whether the exception is a UI one, its type name and its stack trace in one Keys bean, which
 * getKeyBean returns. getOperationCallback supplies a callback that sets the isReported flag in
 * AlarmOrEventPreference to true on success.
 */
package com.telvilix.mhalarm.alarm.events;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.alarm.BaseEvent;
import com.telvilix.mhalarm.alarm.JsonBean;
import com.telvilix.mhalarm.utils.AlarmOrEventPreference;
import com.telvilix.mhsdk.util.MHOperationCallback;

public class CrashEvent extends BaseEvent{

    @Override
    public JsonBean getKeyBean() {
        return getKeys();
    }

    private class Keys extends JsonBean{
        @SerializedName("isUIExceptionType")
        private  boolean isUIExceptionType;

        @SerializedName("ts")
        private String ts;

        @SerializedName("description")
        private String description;

        @SerializedName("exceptionType")
        private String exceptionType;

        @SerializedName("exceptionStackTrace")
        private String exceptionStackTrace;

    }

    private final Keys keys = new Keys();

    /**
     * The constructor is package-private, so instances are created only inside this package, as
     * CrashEventGenerator does with type 777. Unlike the alarms, this event records no device name
     * sn.
     */
    CrashEvent(int type, boolean uiExceptionType, String exceptionType, String exceptionStackTrace){
        super(type);
        keys.ts = String.valueOf(System.currentTimeMillis());
        keys.description = "这是一个crash事件描述";
        keys.isUIExceptionType = uiExceptionType;
        keys.exceptionType = exceptionType;
        keys.exceptionStackTrace = exceptionStackTrace;
    }

    public Keys getKeys() {
        return keys;
    }


    /**
     * Each event instance gets its own callback. onFailure leaves the preference unchanged.
     */
    private MHOperationCallback<JsonObject, JsonObject> callback = new MHOperationCallback<JsonObject, JsonObject>() {
        @Override
        public void onSuccess(JsonObject jsonObject) {
            AlarmOrEventPreference.getInstance().isReported.setValue(true);
        }

        @Override
        public void onFailure(int i, JsonObject jsonObject) {

        }
    };

    @Override
    protected MHOperationCallback<JsonObject, JsonObject> getOperationCallback() {
        return callback;
    }
}
