/*
 * Starts location tracing for a group. It sends the reporting interval and the stop-after time,
 * both as strings, together with the group id.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

public class RequestGroupStartTrace extends RequestGroup {

    @SerializedName("groupid")
    private final String groupid;
    /**
     * The Java names differ from the keys: interval is sent as "loc_interval" and duration as
     * "loc_stopafter".
     */
    @SerializedName("loc_interval")
    private final String interval;
    @SerializedName("loc_stopafter")
    private final String duration;

    RequestGroupStartTrace(String groupid, String interval, String duration, ICallback callback) {
        super(callback);
        this.groupid = groupid;
        this.interval = interval;
        this.duration = duration;
    }

    @Override
    public String getName() {
        return "pgm.group.location.start";
    }

    @Override
    public String getUrlPath() {
        return "/cooper/open/cooper";
    }

    @Override
    protected boolean validate() {
        // All three values must be non-empty. They are never parsed as numbers, so a string such
        // as "abc" still passes.
        return !StringUtil.isEmpty(groupid) && !StringUtil.isEmpty(interval) && !StringUtil.isEmpty(duration);
    }
}
