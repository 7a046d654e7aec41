/*
 * Request a device sends after scanning, to look up a waiting candidate, under
 * mhlab.exam.device.check. It sends the slave id, waiting number, conference id and mode. The
 * reply's data returns the number, a name and an integer candidate id.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

//设备扫描获取候考以及身份信息
public class RequestLabDeviceCheck extends RequestLab {


    /**
     * 大屏mac
     */
    @SerializedName("slave_id")
    private String slave_id;

    /**
     * 候考号
     */
    @SerializedName("number")
    private String number;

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


    @Override
    public String getName() {
        return "mhlab.exam.device.check";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/device/check";
    }

    /**
     * True when any one of the four fields is non-empty; the only case rejected is all four empty.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(slave_id) ||!StringUtil.isEmpty(number)||!StringUtil.isEmpty(conf_id) ||!StringUtil.isEmpty(etype);
    }

    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public Data data;

        public static class Data {

            @SerializedName("number")
            public String number;

            @SerializedName("name")
            public String name;

            /**
             * Integer, so a reply without candidate_id leaves it at 0.
             */
            @SerializedName("candidate_id")
            public int candidate_id;

        }
    }
}
