/*
 * Describes a synchronous plain-HTTP JSON POST to /collector/box/mac that reports a device's
 * serial number, user ID, name, MAC and IP. The five fields carry Gson @SerializedName keys equal
 * to their names, so those are the JSON keys when Gson serializes the request.
 */
package com.telvilix.device;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * 上行设备Mac消息。
 */
public class RequestUploadDevicesInfo extends RequestByJson {
    public RequestUploadDevicesInfo(String deviceSN, String deviceUserID, String deviceName, String deviceMac, String deviceIP, ICallback callback) {
        super(callback);
        this.deviceSN = deviceSN;
        this.deviceUserID = deviceUserID;
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        this.deviceIP = deviceIP;
    }

    @Override
    protected boolean validate() {
        // Accepts every instance, including one whose fields are all null, so no field value is
        // rejected here.
        return true;
    }

    @Override
    public String getUrlPath() {
        return "/collector/box/mac";
    }

    @Override
    public String getName() {
        return "collector.box.mac";
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @SerializedName("deviceSN")
    private String deviceSN;

    @SerializedName("deviceUserID")
    private String deviceUserID;

    @SerializedName("deviceName")
    private String deviceName;

    @SerializedName("deviceMac")
    private String deviceMac;

    @SerializedName("deviceIP")
    private String deviceIP;

    @Override
    public Boolean requireHttps() {
        return false;
    }

    @Override
    public boolean isSync() {
        return true;
    }
}
