/*
 * Changes a group's confauth value. The JSON body is filled by hand in makeParams instead of
 * through annotated fields.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.network.http.ICallback;

public class RequestModConfauth extends RequestGroup{

    /**
     * These fields have no SerializedName; their keys are written only in makeParams.
     */
    private final String groupId;
    private final String confAuth;


    public RequestModConfauth(String groupId, String confAuth, ICallback callback) {
        super(callback);
        this.groupId = groupId;
        this.confAuth = confAuth;
    }

    @Override
    public String getName() {
        return "group.mod.confauth";
    }

    @Override
    public String getUrlPath() {
        return "/group/mod/confauth";
    }

    @Override
    protected boolean makeParams(JsonObject json) {
        // If either value is null, nothing is added and false is returned. An empty string still
        // passes.
        if (groupId == null || confAuth == null) {
            return false;
        }

        // The keys are written as lower-case "groupid" and "confauth", unlike the Java field
        // names.
        json.addProperty("groupid", groupId);
        json.addProperty("confauth", confAuth);

        return true;
    }

}
