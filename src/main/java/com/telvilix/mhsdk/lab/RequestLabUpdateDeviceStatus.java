/*
 * Request that syncs a device's status to the server, under mhlab.exam.device.notify. It sends a
 * status string, the master id and a target naming the device, conference, activity and candidate.
 * The status holds an ExamDeviceStatus value, and the reply type declares no fields.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.EnumMapUtil;
import com.telvilix.mhsdk.util.StringUtil;

//设备状态同步至服务器
public class RequestLabUpdateDeviceStatus extends RequestLab {
    @Override
    public String getName() {
        return "mhlab.exam.device.notify";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/device/notify";
    }

    /**
     * The only validate in these requests that needs two fields at once: status and master_id must
     * both be non-empty, and target is not checked. Example: status ready with an empty master_id
     * fails.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(status) && !StringUtil.isEmpty(master_id);
    }


    /**
     * 候考设备状态， 详见:{@link ExamDeviceStatus}
     */
    @SerializedName("status")
    private String status;

    /**
     * 大屏mac
     */
    @SerializedName("master_id")
    private String master_id;

    /**
     * Nested JSON object with the same six fields as RequestLabExamDeviceCommand.Target.
     */
    @SerializedName("target")
    private Target target;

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
     * Only four of the seven device values used elsewhere; preparing, inconf and exitconf are
     * absent here. Each constant registers with EnumMapUtil on initialisation.
     */
    public enum ExamDeviceStatus {
        READY("ready"), //准备 录制检查
        RESET("reset"),//重置
        START("start"), //开始
        STOP("stop");  //停止

        ExamDeviceStatus(String v) {
            EnumMapUtil.register(this, v);
        }
    }

    public static class SuccessRsp {
    }
}
