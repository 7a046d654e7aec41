/*
 * Builds and sends one synchronous POST that reports a single alarm or event, choosing the name
 * and URL path from whether the object is an alarm. The constructor copies the type code, key
 * bean, general bean and generate/restore state into Gson-serialised fields, together with device
 * details, and makeThisAsJson turns this object into the request JSON. On success the response
 * goes to the object's own operation callback and the executor's wait time is reset. On failure
 * the error is forwarded, the object is handed to the alarm cache and the wait time is increased.
 */
package com.telvilix.mhalarm.alarm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhalarm.AlarmExcutor;
import com.telvilix.mhalarm.utils.AlarmCacheHelper;
import com.telvilix.mhalarm.utils.ResourceHelper;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

public class ReportApi extends RequestByJson {
    /**
     * Transient, so Gson leaves it out when this object is serialised into the body.
     */
    private final transient BaseAlarmOrEvent event;

    @SerializedName("alarmID")
    final String alarmId;

    @SerializedName("eventID")
    final String eventId;

    @SerializedName("keys")
    final List<JsonBean> keys;

    @SerializedName("general")
    final List<JsonBean> general;

    /**
     * Only alarms set it; events leave it null.
     */
    @SerializedName("type")
    BaseAlarm.GenerateOrRestore type = null;

    @SerializedName("deviceID")
    String deviceID;

    @SerializedName("deviceType")
    String deviceType;

    @SerializedName("osVersion")
    String osVersion;

    @SerializedName("version")
    String version;


    public ReportApi(@NonNull BaseAlarmOrEvent event) {
        super(null);
        this.event = event;
        if (this.event instanceof BaseAlarm) {
            BaseAlarm baseAlarm = (BaseAlarm) event;
            // The numeric type is sent as text, e.g. 453 becomes "453". It goes in alarmID for
            // alarms and in eventID for events, and the other field stays null.
            alarmId = String.valueOf(event.getType());
            eventId = null;
            type = baseAlarm.getGenerateOrRestore();
            general = new ArrayList<>();
            // A one-element list, which holds null if the subclass returns no general bean.
            general.add(baseAlarm.getGeneralBean());
        } else {
            alarmId = null;
            eventId = String.valueOf(event.getType());
            general = null;
        }

        keys = new ArrayList<>();
        // Both alarms and events send their key bean as a one-element list, null included.
        keys.add(event.getKeyBean());

        deviceID = MHAppRuntimeInfo.getTvName();
        deviceType = MHConstants.isTv() ? "STB" : "ANDROID";
        osVersion = ResourceHelper.getInstance().getSdkVersion() + "";
        version = ResourceHelper.getInstance().getVersionName();
    }


    @Override
    public String getName() {
        return (event instanceof BaseAlarm) ? "dm.alarm" : "dm.event";
    }

    @Override
    public String getUrlPath() {
        return (event instanceof BaseAlarm) ? "/dm/alarm" : "/dm/event";
    }

    @Override
    public RequestBody getBody() {
        JsonObject jsonObject = new JsonObject();
        // Sends no body at all when makeParams returns false; validate here always accepts.
        if (makeParams(jsonObject)) {
            return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
        } else {
            return null;
        }
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public boolean isSync() {
        return true;
    }

    @Override
    public ICallback getCallback() {
        return callback;
    }

    private ICallback callback = new HttpJsonObjectCallback(true) {
        @Override
        public void onSuccess(JsonObject response) {
            MHOperationCallback<JsonObject, JsonObject> operationCallback = event.getOperationCallback();
            if(operationCallback!=null){
                operationCallback.onSuccess(response);
            }
            // Success resets the executor's wait time, while failure below increases it after
            // caching the object.
            AlarmExcutor.getInstance().resetWaitTime();
        }

        @Override
        public void onFailure(int code, @Nullable JsonObject errorData) {
            MHOperationCallback<JsonObject, JsonObject> operationCallback = event.getOperationCallback();
            if(operationCallback!=null) operationCallback.onFailure(code,errorData);
            AlarmCacheHelper.getInstance().addEvent(event);
            AlarmExcutor.getInstance().increaseWaitTime();

        }
    };

    @Override
    protected boolean validate() {
        return true;
    }

    @Override
    protected void makeThisAsJson(JsonObject jsonObject) {
        // Serialises every non-transient field under its SerializedName key, then copies the
        // result into the outgoing object through GsonUtil.replaceAll.
        JsonObject thisObject = (JsonObject) GSON.toJsonTree(this);
        GsonUtil.replaceAll(jsonObject, thisObject);
    }
}
