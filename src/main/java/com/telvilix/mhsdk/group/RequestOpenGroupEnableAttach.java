/*
 * Turns attaching to an open group on or off, choosing the path from a transient flag. The id and
 * password are set on the object after it is built.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.util.StringUtil;

class RequestOpenGroupEnableAttach extends RequestGroup {

    @SerializedName("id")
    public String groupid;

    @SerializedName("password")
    public String password;

    // selects the enable or disable endpoint; not serialized
    private transient boolean enabled = true;

    @Override
    public String getName() {
        return "group.enable_attach";
    }

    @Override
    public String getUrlPath() {
        // With enabled true this returns "/group/enable/attach"; with false it returns
        // "/group/disable/attach".
        return enabled ? "/group/enable/attach" : "/group/disable/attach";
    }

    @Override
    protected boolean validate() {
        return !StringUtil.isEmpty(groupid);
    }

    /**
     * A null callback goes to the base class, because this class has no constructor that takes
     * one.
     */
    protected RequestOpenGroupEnableAttach() {
        super(null);
    }
}
