/*
 * Request that extends a running exam activity on the master, under mhlab.exam.master.extend. It
 * carries master, slave, conference and activity ids plus an integer extension. The reply's Data
 * class declares no fields, so only ret and msg carry information back.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

//延时
public class RequestLabExamExtend extends RequestLab {

    @Override
    public String getName() {
        return "mhlab.exam.master.extend";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/master/extend";
    }

    /**
     * Passes if any of the four ids is non-empty. Extension is not checked, so an extension of 0
     * passes.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(conf_id)|| !StringUtil.isEmpty(master_id)
                || !StringUtil.isEmpty(slave_id)  || !StringUtil.isEmpty(activity_id) ;
    }

    /**
     * 大屏mac
     */
    @SerializedName("master_id")
    private String master_id;

    /**
     *主控的端主控动态id
     */
    @SerializedName("slave_id")
    private String slave_id;

    /**
     * 主讲会场
     */
    @SerializedName("conf_id")
    private String conf_id;

    /**
     * 活动动态ID
     */
    @SerializedName("activity_id")
    private String activity_id;

    /**
     * 延时时长
     */
    @SerializedName("extension")
    private int extension;


    /**
     * Reply envelope with ret and msg; the empty Data object maps nothing from the data key.
     */
    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public Data data;

        public static class Data {
        }
    }

}
