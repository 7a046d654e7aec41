/*
 * Changes a conference's video source by sending the videoSource string to the ginfo path built
 * from the transient conference id.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

class RequestSetVideoSource extends RequestConf {

    private final transient String conferenceId;

    @SerializedName("videoSource")
    private final String           videoSource;

    RequestSetVideoSource(String conferenceId, String videoSource, CallbackX<?, ?> callback) {
        super(callback);
        this.conferenceId = conferenceId;
        this.videoSource = videoSource;
    }

    @Override
    public String getName() {
        return "conf.video_source";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + conferenceId + "/ginfo";
    }

    /**
     * Only the id is checked, so a null or empty videoSource still passes.
     */
    @Override
    protected boolean validate() {
        if (StringUtil.isEmpty(conferenceId)) return false;
        return true;
    }

}
