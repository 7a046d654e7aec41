/*
 * Sends on or off status changes for one or more devices and receives which devices succeeded and
 * which failed. It builds its own HTTP body: getBody serializes the ControlInfo collection as a
 * bare JSON array, and makeParams is disabled. The reply splits results into a success list and a
 * failure list, with a code for each failed device.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.Collection;
import java.util.List;

import okhttp3.RequestBody;

import org.jetbrains.annotations.Nullable;

//    控制设备上下课（包括下整点课）
class RequestDeviceControl extends RequestContact {
    /**
     * This field has no SerializedName because the collection itself becomes the whole body.
     */
    private final Collection<ControlInfo> controlInfos;

    RequestDeviceControl(Collection<ControlInfo> controlInfos, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.controlInfos = controlInfos;
    }

    @Override
    public String getName() {
        return "device.control";
    }

    @Override
    public String getUrlPath() {
        return "/contact/control/device";
    }

    @Override
    public RequestBody getBody() {
        // A null or empty collection yields no body at all rather than an empty array.
        if (controlInfos == null || controlInfos.size() <= 0)
            return null;
        // The collection becomes the top-level JSON array, for example
        // [{"deviceid":"d1","dcstatus":"001"}].
        return RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(controlInfos));
    }

    @Override
    public boolean makeParams(JsonObject object) {
        // Parameters are never built as object properties for this request, and any call throws.
        throw new UnsupportedOperationException();
    }

    static class ControlInfo {
        @SerializedName("deviceid")
        private final String deviceId;

        //        上打开(参数001)/下关闭(参数002)
        @SerializedName("dcstatus")
        private final String dcStatus;

        /**
         * Both values are stored exactly as given and are not checked here.
         */
        ControlInfo(String deviceId, String dcStatus) {
            this.deviceId = deviceId;
            this.dcStatus = dcStatus;
        }

    }

    public static class SuccessRsp {
        //        成功的设备
        @SerializedName("success")
        @Nullable
        public List<SuccessInfo> successList;
        //        失败的信息
        @SerializedName("fail")
        @Nullable
        public List<FailedInfo> failedList;

        public class SuccessInfo {
            @SerializedName("deviceid")
            public String deviceId;
        }

        /**
         * failedCode is a String, so compare codes as text.
         */
        public class FailedInfo {
            @SerializedName("deviceid")
            public String deviceId;
            //1001没有管理员权限  1002设备不在线
            @SerializedName("failcode")
            public String failedCode;
        }
    }
}
