/*
 * Describes an unauthorized JSON request to /mhauth/login whose @SerializedName fields are type,
 * master, front, username and appkey, with master and front each holding sn and token. The
 * constructor passes a null callback to RequestByJson. SuccessRsp is the empty response type that
 * AutoGetAccountCallback is typed with.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.RequestByJson;

public class RequestAutoGetAccount extends RequestByJson {

    static class SuccessRsp {

    }

    @SerializedName("type")
    private String type;

    @SerializedName("master")
    private Master master;

    @SerializedName("front")
    private Front front;

    @SerializedName("username")
    private String userName;

    @SerializedName("appkey")
    private String appKey;

    static class Master {
        @SerializedName("sn")
        String sn;
        @SerializedName("token")
        String token;

    }

    static class Front {
        @SerializedName("sn")
        String sn;
        @SerializedName("token")
        String token;

    }

    @Override
    public String getName() {
        return "auto.getAccount.mhauth.login";
    }

    @Override
    public boolean requireAuthorization() {
        return false;
    }


    @Override
    public String getUrlPath() {
        return "/mhauth/login";
    }

    protected RequestAutoGetAccount() {
        super(null);
    }
}
