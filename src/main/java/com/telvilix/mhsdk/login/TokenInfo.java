/*
 * Holds a token pair read from JSON. Gson fills the fields from the keys token and refresh_token,
 * and the getters return them unchanged.
 */
package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;

public class TokenInfo {
    @SerializedName(value = "token")
    private String token;
    @SerializedName(value = "refresh_token")
    private String refresh_token;

    @Override
    public String toString() {
        return "loginToken:" + token + " refresh_token" + refresh_token;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }
}
