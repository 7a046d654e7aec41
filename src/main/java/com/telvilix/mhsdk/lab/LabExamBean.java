/*
 * Gson target for one exam activity, as returned in the find-activity reply: ids, subject, timing
 * and mode. The fields are package-private and have no accessors, so only code in this package
 * reads them. id, duration and status are ints, so a missing JSON value leaves them at 0.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;

public class LabExamBean {

    @SerializedName("id")
    int id;

    /**
     * 会议号
     */
    @SerializedName("conf_id")
    String conf_id;

    /**
     * 服务端主控动态id
     */
    @SerializedName("master_id")
    String master_id;

    /**
     * 考生唯一CN
     */
    @SerializedName("dn")
    String dn;

    /**
     * 考试科目
     */
    @SerializedName("subject")
    String subject;

    /**
     * 创建时间
     */
    @SerializedName("create_time")
    String create_time;

    /**
     * 时长
     */
    @SerializedName("duration")
    int duration;

    /**
     * 考试状态
     */
    @SerializedName("status")
    int status;

    /**
     * 考试模式
     */
    @SerializedName("etype")
    String etype;

    /**
     * 主控开始时间
     */
    @SerializedName("start_time")
    String start_time;

    /**
     * 主控结束时间
     */
    @SerializedName("stop_time")
    String stop_time;

    /**
     * 考试动态编号
     */
    @SerializedName("activity_id")
    String activity_id;

}
