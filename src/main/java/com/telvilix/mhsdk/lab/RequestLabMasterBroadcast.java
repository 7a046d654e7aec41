/*
 * Request that broadcasts the master's activity state: master id, subject, conference id, mode,
 * event, integer duration and activity id. The event string holds an ExamMasterBroadcastStatus
 * value, and the reply type declares no fields.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.EnumMapUtil;

//主控活动状态广播
public class RequestLabMasterBroadcast extends RequestLab{

    @Override
    public String getName() {
        return "mhlab.exam.master.broadcast";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/master/broadcast";
    }

    /**
     * Always true, so this check never rejects the request, even with every field null.
     */
    @Override
    protected boolean validate() {
        return true;
    }


    /**
     * 大屏mac
     */
    @SerializedName("master_id")
    private String master_id;

    /**
     * 考试科目
     */
    @SerializedName("subject")
    private String subject;

    /**
     * 活动ID
     */
    @SerializedName("conf_id")
    private String conf_id;

    /**
     * 考试模式
     */
    @SerializedName("etype")
    private String etype;

    /**
     * 事件 详见:{@link ExamMasterBroadcastStatus}
     */
    @SerializedName("event")
    private String event;

    /**
     * 活动时长(s)
     */
    @SerializedName("duration")
    private int duration;

    /**
     * 活动动态ID
     */
    @SerializedName("activity_id")
    private String activity_id;

    /**
     * The same create, start and stop values as LabExamStartingBean.ExamStartingStatus. Each
     * constant registers itself with EnumMapUtil on initialisation.
     */
    public enum ExamMasterBroadcastStatus {
        CREATE("create"), //广播活动
        START("start"), //开始录制
        STOP("stop");//   本次联考结束

        ExamMasterBroadcastStatus(String v) {
            EnumMapUtil.register(this, v);
        }
    }

    public static class SuccessRsp {
    }
}
