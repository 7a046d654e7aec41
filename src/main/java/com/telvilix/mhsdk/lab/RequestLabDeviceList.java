/*
 * Request for the devices attached to a master, sent with a single dn. The reply splits the
 * devices into recorder_devices and other_devices, two lists of the same Device shape.
 * MHLabInfoModel keeps two lists of this same Device type.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

//主控设备列表
public class RequestLabDeviceList extends RequestLab {
    @Override
    public String getUrlPath() {
        return "/mhlab/exam/device/list";
    }

    @Override
    public String getName() {
        return "mhlab.exam/device.list";
    }

    /**
     * A non-empty dn is the only requirement.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(dn);
    }

    /**
     * 大屏mac
     */
    @SerializedName("dn")
    private String dn;


    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        /**
         * The JSON key data binds to the field labDevices, so the Java name differs from the wire
         * name; renaming the field is safe only while the annotation stays.
         */
        @SerializedName("data")
        public LabDevices labDevices;

        public static class LabDevices {
            @SerializedName("recorder_devices")
            public List<Device> recorder_devices;

            @SerializedName("other_devices")
            public List<Device> other_devices;
        }

        /**
         * One device entry. x and y are ints and default to 0 when absent; every other field is a
         * string that stays null when missing.
         */
        public static class Device {
            @SerializedName("terminalType")
            public String terminalType;
            @SerializedName("uuid")
            public String uuid;
            @SerializedName("nickName")
            public String nickName;
            @SerializedName("y")
            public int y;
            @SerializedName("x")
            public int x;
            @SerializedName("serialNumber")
            public String serialNumber;
            @SerializedName("dn")
            public String dn;
            @SerializedName("type")
            public String type;
            @SerializedName("parentDisplayName")
            public String parentDisplayName;
            @SerializedName("uid")
            public String uid;
            @SerializedName("displayDn")
            public String displayDn;
            @SerializedName("cn")
            public String cn;
            @SerializedName("ms")
            public String ms;
        }
    }
}
