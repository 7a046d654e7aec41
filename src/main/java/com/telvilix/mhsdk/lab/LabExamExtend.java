/*
 * Gson-mapped notice that an exam activity was extended. It carries conference, master and
 * activity ids plus an integer extension that stays 0 when absent. Only the conference id has a
 * getter.
 */
package com.telvilix.mhsdk.lab;

import com.google.gson.annotations.SerializedName;

public class LabExamExtend {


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
     * 延时时长
     */
    @SerializedName("extension")
    int extension;

    public String getConfId() {
        return conf_id;
    }
}
