/*
 * JSON request for device-management configuration. BossRequestUtil fills its seven device fields,
 * the request goes to "/dmconfig/parameter" without authorization, and the JsonObject result is
 * delivered to the given callback.
 */
package com.telvilix.mhsdk.boss;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestDmConfig extends RequestByJson {
    @SerializedName("sn")
    private final String sn;
    /**
     * This key is "Version" with a capital V, unlike the other keys.
     */
    @SerializedName("Version")
    private final String version;
    @SerializedName("deviceType")
    private final String deviceType;
    @SerializedName("osVersion")
    private final String osVersion;
    @SerializedName("deviceModel")
    private final String deviceModel;
    @SerializedName("sdkVersion")
    private final String sdkVersion;
    @SerializedName("hardwareVersion")
    private final String hardwareVersion;

    /**
     * Package-private, so these requests are built through BossRequestUtil in this package.
     */
    RequestDmConfig(String sn, String version, String deviceType, String osVersion, String deviceModel,
                    String sdkVersion, String hardwareVersion, CallbackX<JsonObject, ?> callback) {
        super(callback);
        this.sn = sn;
        this.version = version;
        this.deviceType = deviceType;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.sdkVersion = sdkVersion;
        this.hardwareVersion = hardwareVersion;
    }


    @Override
    public String getName() {
        return "dm.config";
    }

    @Override
    public String getUrlPath() {
        return "/dmconfig/parameter";
    }

    @Override
    protected boolean validate() {
        // Returns false when sn, the logged-in user read by BossRequestUtil, is empty.
        return !StringUtil.isEmpty(sn);
    }

    @Override
    public boolean requireAuthorization() {
        return false;
    }
}
