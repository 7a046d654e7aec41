/*
 * Gson-mapped record of one device's state in a conference: slave id, conference id, a status
 * string and two more text fields. The status string carries one of the ReadyStyle wire values.
 * Only the two ids have getters, and toString prints all five fields.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.EnumMapUtil;

public class LabDeviceStatus {

    @SerializedName("slave_id")
    private String slave_id;

    /**
     * 会议号
     */
    @SerializedName("conf_id")
    private String conf_id;

    /**
     * 设备状态 详见:{@link ReadyStyle}
     */
    @SerializedName("status")
    private String status;

    @SerializedName("number")
    private String number; //候考号

    @SerializedName("name")
    private String name; //学号



    /**
     * Wire values a device status can take. Each constant passes itself and its lowercase string
     * to EnumMapUtil.register when the enum class initialises, so every constant is registered
     * before any one is used.
     */
    public enum ReadyStyle {
        PREPARING("preparing"), //测试完成,准备中
        READY("ready"),// 准备下发活动
        RESET("reset"),//准备下一场考试
        START("start"), //已经下发活动
        STOP("stop"),  //活动已经结束
        INCONF("inconf"), //设备启动接入
        EXITCONF("exitconf"); //设备离开，退出接入

        ReadyStyle(String v) {
            EnumMapUtil.register(this, v);
        }
    }


    public String getSlaveId() {
        return slave_id;
    }

    public String getConfId() {
        return conf_id;
    }

    /**
     * The conf_id field is labelled confid in this output, unlike its JSON name.
     */
    @Override
    public String toString() {
        return "LabDeviceStatus{" +
                "slave_id='" + slave_id + '\'' +
                ", confid='" + conf_id + '\'' +
                ", status='" + status + '\'' +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
