/*
 * Request that creates an exam activity on the master, under the mhlab.exam.master.create name and
 * path. The six private fields carry Gson names that fix their JSON keys, and this class declares
 * no setters for them. The nested SuccessRsp mirrors those fields and adds the activity_id and
 * create_time from the reply.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

// 主控新增活动
public class RequestLabAddExam  extends RequestLab{

    @Override
    public String getName() {
        return "mhlab.exam.master.create";
    }

    @Override
    public String getUrlPath() {
        return "/mhlab/exam/master/create";
    }

    /**
     * Passes when at least one of master_id, dn or subject is non-empty; conf_id, duration and
     * etype are not checked. Example: with only subject set, the first two tests are false and the
     * third is true, so the result is true.
     */
    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(master_id) || !StringUtil.isEmpty(dn)  || !StringUtil.isEmpty(subject);
    }

    /**
     * 大屏mac
     */
    @SerializedName("master_id")
    private String master_id;

    /**
     * 考生CN
     */
    @SerializedName("dn")
    private String dn;

    /**
     * 主讲会场
     */
    @SerializedName("conf_id")
    private String conf_id;

    /**
     * 考试科目
     */
    @SerializedName("subject")
    private String subject;

    /**
     * 活动时长(s)
     */
    @SerializedName("duration")
    private String duration;

    /**
     * 考试模式
     */
    @SerializedName("etype")
    private String etype;


    /**
     * Reply envelope: the ret and msg status fields, plus a data object.
     */
    public static class SuccessRsp {

        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
        @SerializedName("data")
        public Data data;

        /**
         * Echoes the request fields, with duration still a string. It adds activity_id, which
         * later extend, start and command requests take as their activity id.
         */
        public static  class  Data{
            /**
             * 大屏mac
             */
            @SerializedName("master_id")
            public String master_id;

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
             * 考试科目
             */
            @SerializedName("subject")
            public String subject;

            /**
             * 活动时长(s)
             */
            @SerializedName("duration")
            public String duration;

            /**
             * 考试模式
             */
            @SerializedName("etype")
            public String etype;

            /**
             * 活动动态ID
             */
            @SerializedName("activity_id")
            public String activity_id;

            /**
             * 创建时间
             */
            @SerializedName("create_time")
            public String create_time;
        }
    }
}
