/*
 * Request a device uses to find the exam activity in a conference, sent with conf_id alone. The
 * reply data maps straight into a LabExamBean.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

//设备扫描获取存在的活动
public class RequestLabFindActivity extends RequestLab {
    @Override
    public String getName() {
        return "mhlab.exam.device.find.activity";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/device/find/activity";
    }

    /**
     * Rejected only when conf_id is empty.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(conf_id);
    }


    /**
     * 主讲会场
     */
    @SerializedName("conf_id")
    private String conf_id;


    public static class SuccessRsp  {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public LabExamBean data;

    }


}
