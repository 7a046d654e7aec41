/*
 * Asks the security host for a verification code through a JSON POST that requires authorization
 * and does not accept gzip. The body holds phoneNumber and an appkey taken from
 * MHConstants.getVersion().
 */
package com.telvilix.mhsdk.login;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.RequestByJson;

class RequestVerificationCode extends RequestByJson {
    private String phoneNumber;

    @Override
    public String getName() {
        return "/mhuser/fetch/verCode";
    }

    @Override
    public HostType getHostType() {
        return HostType.SECURITY;
    }

    @Override
    public String getUrlPath() {
        return "/mhuser/fetch/verCode";
    }

    @Override
    public boolean requireAuthorization() {
        return true;
    }

    @Override
    public boolean acceptGzip() {
        return false;
    }

    @Override
    public boolean makeParams(JsonObject json) {
        if (phoneNumber == null)
            return false;
        json.addProperty("phoneNumber", phoneNumber);
        json.addProperty("appkey", MHConstants.getVersion());
        return true;
    }

    /**
     * Because the callback is null, isSync is false and getSuccessResponseClass returns null. Any
     * response therefore ends up with null data.
     */
    protected RequestVerificationCode() {
        super(null);
    }
}
