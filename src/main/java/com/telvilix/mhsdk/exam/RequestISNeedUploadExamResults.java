/*
 * Describes a synchronous JSON POST over plain HTTP to the exam profile endpoint on the current
 * server host. It carries a user id and the enable_exam and enable_upload flags under those Gson
 * key names. It shares its URL and name with RequestIsNeedDownExamInfos; only the second flag
 * differs.
 */
package com.telvilix.mhsdk.exam;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

public class RequestISNeedUploadExamResults extends RequestByJson {
    @SerializedName("uid")
    private long uid;

    @SerializedName("enable_exam")
    private boolean enableExam;

    @SerializedName("enable_upload")
    private boolean enableUpload;

    @Override
    public String getFullUrl() {
        // Host and port are read again on every call, so for example host h with port 8080 gives
        // h:8080/mhexamines/page/display/profile.
        return MHServerHosts.getCurrentHost().getSocketHost()
                + ":"
                + MHServerHosts.getCurrentHost().getHttpPort()
                + "/mhexamines/page/display/profile";
    }

    @Override
    public String getUrlPath() {
        return null;
    }

    @Override
    public Boolean requireHttps() {
        return false;
    }

    @Override
    public String getName() {
        return "mhexamines.page.display.profile";
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    protected boolean validate() {
        return true;
    }

    @Override
    public boolean isSync() {
        return true;
    }

    protected RequestISNeedUploadExamResults() {
        super(null);
    }
}
