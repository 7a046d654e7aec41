/*
 * Describes a POST to a fixed schedule path that changes a schedule's meeting time. The schid and
 * meetingtime fields are the Gson-named values of the request, and validate rejects the request
 * unless both are set.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.util.StringUtil;

//修改会议时间
class RequestModMeetingTime extends RequestConf {

    @SerializedName("schid")
    private final String schid;

    @SerializedName("meetingtime")
    private final long  meetingtime;


    RequestModMeetingTime(String schid, long meetingtime, ICallback callback) {
        super(callback);
        this.schid = schid;
        this.meetingtime = meetingtime;
    }

    @Override
    public String getName() {
        return "mhschedule.mod.schedule";
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getUrlPath() {
        return "/mhschedule/mod/schedule";
    }

    /**
     * Both checks must pass, so an empty or null schid, or a meetingtime of 0 or below, makes
     * validate return false.
     */
    @Override
    public boolean validate() {
        return !StringUtil.isEmpty(schid) && meetingtime > 0;
    }


}
