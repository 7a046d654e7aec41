/*
 * Subclasses RequestGet and overrides only the name, full URL, path and authorization flag;
 * everything else is the base class's behaviour.
 */
package com.telvilix.mhsdk.common;

import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestGet;

/**
 * Checks that the network reaches a server: a plain GET whose answer is taken as text. A null
 * url asks the PGM host's root; no authorization is sent.
 */
class RequestConnectTestInternet extends RequestGet {

    private final String url;

    RequestConnectTestInternet(String url, ICallback callback) {
        super(callback);
        this.url = url;
    }

    @Override
    public String getName() {
        return "connect.test_internet";
    }

    @Override
    public String getFullUrl() {
        // Returned as given, with no check, so whichever host the caller passes is probed.
        return url;
    }

    @Override
    public String getUrlPath() {
        // The root path, used together with the host when no full url applies.
        return "/";
    }

    @Override
    public boolean requireAuthorization() {
        return false;
    }
}
