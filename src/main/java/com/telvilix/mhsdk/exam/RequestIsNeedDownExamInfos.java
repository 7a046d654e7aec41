/*
 * Describes a synchronous JSON POST over plain HTTP to the same exam profile endpoint and name as
 * RequestISNeedUploadExamResults. It carries the user id with the enable_exam and enable_download
 * flags instead of the upload flag.
 */
package com.telvilix.mhsdk.exam;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

public class RequestIsNeedDownExamInfos extends RequestByJson {

    @SerializedName("uid")
    private long uid;

    @SerializedName("enable_exam")
    private boolean enableExam;

    @SerializedName("enable_download")
    private boolean enableDownload;

    @Override
    public String getFullUrl() {
        // Built fresh on each call from the current host's socket host and HTTP port, so the URL
        // follows whichever host is current at that moment.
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

    protected RequestIsNeedDownExamInfos() {
        super(null);
    }
}
