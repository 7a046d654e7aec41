/*
 * Gson-mapped exam-start event holding mode, subject, conference, master and activity ids, an
 * event string and an integer duration. The event string holds one of the ExamStartingStatus wire
 * values. Only the conference id is exposed.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.EnumMapUtil;

public class LabExamStartingBean {


    /**
     * 考试模式
     */
    @SerializedName("etype")
    String etype;

    /**
     * 科目
     */
    @SerializedName("subject")
    String subject;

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
     * 主控动态id
     */
    @SerializedName("activity_id")
    String activity_id;

    /**
     * Event values create, start and stop, the same three as
     * RequestLabMasterBroadcast.ExamMasterBroadcastStatus. Each constant registers itself with its
     * wire string in EnumMapUtil at class initialisation.
     */
    public enum ExamStartingStatus {
        CREATE("create"), //广播活动
        START("start"), //开始录制
        STOP("stop");//   本次联考结束

        ExamStartingStatus(String v) {
            EnumMapUtil.register(this, v);
        }
    }


    /**
     * 事件状态 详见:{@link ExamStartingStatus}
     */
    @SerializedName("event")
    String event;

    /**
     * 时长
     */
    @SerializedName("duration")
    int duration;

    public String getConfId() {
        return conf_id;
    }
}
