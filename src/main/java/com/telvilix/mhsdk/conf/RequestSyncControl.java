/*
 * Sends a conference's layout and control settings by copying each constructor argument into one
 * ControlInfo that is serialized under controlInfo. The conference id lives in that same object
 * and supplies the ginfo URL path, so the class has no separate id field.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

public class RequestSyncControl extends RequestConf {

    @SerializedName("controlInfo")
    ControlInfo controlInfo = new ControlInfo();

    public RequestSyncControl(String conferenceID, String conferenceControl, String layoutType,
                              Boolean showSmallVideoInPiPLayout, Integer poll, List<String> memberList, List<String> locks, ICallback callback) {
        super(callback);
        controlInfo.controller = conferenceControl;
        controlInfo.layoutType = layoutType;
        controlInfo.poll = poll;
        controlInfo.memberList = memberList;
        controlInfo.showSmallsInPip = showSmallVideoInPiPLayout;
        controlInfo.locks = locks;
        controlInfo.id = conferenceID;
    }

    @Override
    public String getName() {
        return "pgm.conf.synclayout";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + controlInfo.id + "/ginfo";
    }

    /**
     * An empty id fails here; the other settings, several of which are boxed and may be null, are
     * not checked.
     */
    @Override
    protected boolean validate() {
        if (StringUtil.isEmpty(controlInfo.id)) return false;
        return true;
    }

}
