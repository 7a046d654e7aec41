/*
 * Request for master-side flow actions, under mhlab.exam.master.command. It holds an action string
 * and a target carrying the activity id. ExamMasterStatus lists start and stop as the master's
 * wire values, and the reply type declares no fields.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.EnumMapUtil;
import com.telvilix.mhsdk.util.StringUtil;

//主控部分流程管理操作
public class RequestLabExamMasterCommand extends RequestLab {

    @Override
    public String getName() {
        return "mhlab.exam.master.command";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/master/command";
    }

    /**
     * Only action must be non-empty; target is not checked.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(action);

    }

    /**
     * 操作类型
     */
    @SerializedName("action")
    private String action;

    @SerializedName("target")
    private Target target ;


    public static class Target{
        /**
         * 活动动态ID
         */
        @SerializedName("activity_id")
        public String activity_id;
    }
    /**
     * Each constant registers itself with its string in EnumMapUtil when the enum initialises.
     */
    public enum ExamMasterStatus {
        START("start"),//  准备录制 或者“开始考试”
        STOP("stop");  //   本次联考结束

        ExamMasterStatus(String v) {
            EnumMapUtil.register(this, v);
        }
    }

    public static class SuccessRsp  {
    }
}
