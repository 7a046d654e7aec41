/*
 * Asks the server to modify one contact user by id, carrying the changes as a raw JSON object
 * under "user", with the request named contact.user.mod and sent to /contact/user/mod.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestModifyUser extends RequestContact
{
    /* package */ RequestModifyUser(String uid, JsonObject userInfo, ICallback callback)
    {
        super(callback);
        this.uid = uid;
        this.userInfo = userInfo;
    }

    @Override
    public String getName()
    {
        return "contact.user.mod";
    }

    @Override
    public String getUrlPath()
    {
        return "/contact/user/mod";
    }

    @Override
    protected boolean validate()
    {
        // Both the id and the JSON object are required, but an empty JsonObject still passes
        // because only null is rejected.
        return !StringUtil.isEmpty(uid) && userInfo!=null;
    }

    @SerializedName("id")
    private final String     uid;

    @SerializedName("user")
    private final JsonObject userInfo;
}
