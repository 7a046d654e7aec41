/*
 * Request that sends a control action to one device, under mhlab.exam.device.command. The action
 * string holds an ExamDevicStatus wire value. Target names the device, conference, activity and
 * candidate. The reply data carries back an action string.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.EnumMapUtil;
import com.telvilix.mhsdk.util.StringUtil;

//指定设备控制
public class RequestLabExamDeviceCommand  extends RequestLab {
    @Override
    public String getName() {
        return "mhlab.exam.device.command";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/device/command";
    }

    /**
     * Only action is checked, so a null target still passes.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(action);

    }

    /**
     * 操作类型 详见:{@link ExamDevicStatus}
     */
    @SerializedName("action")
    private String action;

    /**
     * Serialised as a nested JSON object under the key target.
     */
    @SerializedName("target")
    private Target target ;


    public static class Target {
        /**
         * 大屏mac
         */
        @SerializedName("slave_id")
        public String slave_id;

        /**
         * 考生CN
         */
        @SerializedName("dn")
        public String dn;

        /**
         * 主讲会场
         */
        @SerializedName("conf_id")
        public String conf_id;

        /**
         * 活动动态ID
         */
        @SerializedName("activity_id")
        public String activity_id;

        /**
         * 候考号
         */
        @SerializedName("number")
        public String number;

        /**
         * 证件号
         */
        @SerializedName("name")
        public String name;


    }
    /**
     * Same seven wire values as LabDeviceStatus.ReadyStyle, in a different order. Each constant
     * registers itself and its string with EnumMapUtil when the enum initialises.
     */
    public enum ExamDevicStatus {
        READY("ready"), //准备 录制检查
        RESET("reset"),//重置
        START("start"), //开始
        STOP("stop"),  //停止
        PREPARING("preparing"), //测试完成中
        INCONF("inconf"),
        EXITCONF("exitconf");

        ExamDevicStatus(String v) {
            EnumMapUtil.register(this, v);
        }
    }
    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public Data data;
        /**
         * Holds the action string returned by the server, documented as a
         * LabDeviceStatus.ReadyStyle value.
         */
        public static class Data{

            /**
             * 操作类型 详见:{@link LabDeviceStatus.ReadyStyle}
             */
            @SerializedName("action")
            public String action;
        }
    }
}
