/*
 * Request that starts monitoring an activity on the master, under mhlab.exam.master.start. It
 * carries master, activity and conference ids, and its reply type declares no fields.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

// 主控开始监控
public class RequestLabStartExam extends RequestLab{

    @Override
    public String getName() {
        return "mhlab.exam.master.start";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/master/start";
    }

    /**
     * True when any one of the three ids is non-empty; the only failing case is all three empty.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(activity_id) || !StringUtil.isEmpty(master_id)
                || !StringUtil.isEmpty(conf_id);
    }

    /**
     * 大屏mac
     */
    @SerializedName("master_id")
    private String master_id;

    /**
     * 活动动态ID
     */
    @SerializedName("activity_id")
    private String activity_id;

    /**
     * 主讲会场
     */
    @SerializedName("conf_id")
    private String conf_id;


    public static class SuccessRsp {
    }
}
