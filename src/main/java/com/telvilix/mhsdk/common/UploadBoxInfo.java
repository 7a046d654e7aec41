/*
 * Defines the JSON body sent to /dmconfig/deviceinfo/add to register a device. The body holds
 * network addresses, serial id, type and name, app and OS versions, user id, meeting state and id,
 * output gain, speaker and auto-answer flags, and a nested SecondNoInfo. Each field is written
 * under the key in its SerializedName annotation. validate() always returns true, so any mix of
 * values, nulls included, passes. The constructor hands a null callback to the JSON request base.
 */
package com.telvilix.mhsdk.common;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.RequestByJson;

public class UploadBoxInfo extends RequestByJson{

    @SerializedName("macAddress")
    private String macAddress;

    @SerializedName("ipAddress")
    private String ipAddress;

    @SerializedName("snId")
    private String snId;

    @SerializedName("deviceType")
    private String deviceType;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("osVersion")
    private String osVersion;

    @SerializedName("userId")
    private String userId;

    @SerializedName("meetingStatus")
    private boolean meetingStatus;


    @SerializedName("meetingId")
    private String  meetingId;

    @SerializedName("outputGain")
    private String  outputGain;

    @SerializedName("localSpeaker")
    private boolean localSpeaker;

    @SerializedName("autoAnswer")
    private boolean autoAnswer;

    @SerializedName("secondNoInfo")
    private SecondNoInfo secondNoInfo;

    /**
     * Serialized as its own object under secondNoInfo, so its snId and deviceName keys sit apart
     * from the top-level keys of the same names.
     */
    public static class SecondNoInfo{
        @SerializedName("snId")
        private String snId;

        @SerializedName("deviceName")
        private String deviceName;
    }
    @Override
    public String getName() {
        return "dmconfig.deviceinfo.add";
    }

    @Override
    public String getUrlPath() {
        return "/dmconfig/deviceinfo/add";
    }

    @Override
    protected boolean validate() {
        return true;
    }

    // ======================== internal ======================== //

    protected UploadBoxInfo(){
        super(null);
    }
}
