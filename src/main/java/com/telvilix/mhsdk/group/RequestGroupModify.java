/*
 * Modifies a group's name, owner, main classroom and main lecturer, keyed by group id.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestGroupModify extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    @SerializedName("name")
    private final String name;
    @SerializedName("owner")
    private final String owner;
    @SerializedName("mainclassroom")
    private final String mainclassroom;
    @SerializedName("mainlecturer")
    private final String mainlecturer;

    /**
     * Any of name, owner, mainclassroom and mainlecturer may be null; they are stored as given and
     * not checked here.
     */
    RequestGroupModify(
            String groupid,
            String name,
            String owner,
            String mainclassroom,
            String mainlecturer,
            ICallback callback
    ) {
        super(callback);
        this.groupid = groupid;
        this.name = name;
        this.owner = owner;
        this.mainclassroom = mainclassroom;
        this.mainlecturer = mainlecturer;
    }

    @Override
    public String getName() {
        return "group.modify";
    }

    @Override
    public String getUrlPath() {
        return "/group/mod/group";
    }

    @Override
    protected boolean validate() {
        // Only the group id is required; the other fields pass validation whatever they hold.
        return !StringUtil.isEmpty(groupid);
    }
}
