package com.telvilix.mhsdk.newtork.push;

import com.telvilix.mhsdk.login.AuthorizationInfo;

/**
 * Posted on MHCore's event bus when the push server answers an identify request.
 */
public interface MHIPushIdentifyResult {
    /**
     * The authorization the identify request carried.
     */
    AuthorizationInfo getAuthorizationInfo();

    /**
     * The server's code: 200 identified, 498/525 token expired, 412 logged in elsewhere.
     */
    int getResultCode();
}
