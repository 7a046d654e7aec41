/*
 * Fetches short summaries for several group ids in one call. The ids are sent under "groups". The
 * "groups" list in the reply is read into GroupBean entries, which carry name, owner, type, invite
 * and share data, and member and invitee totals.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class RequestGroupsBrief extends RequestGroup {
    /**
     * Any Collection is accepted, so a List that repeats an id sends every repeat.
     */
    @SerializedName("groups")
    private final Collection<String> groups;

    RequestGroupsBrief(Collection<String> groups, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groups = groups;
    }

    @Override
    public String getName() {
        return "pgm.groups.brief";
    }

    @Override
    public String getUrlPath() {
        return "/group/list/brief";
    }

    @Override
    protected boolean validate() {
        // An empty collection fails this check, so at least one id is needed.
        return groups.size() > 0;
    }

    public static class SuccessRsp {
        @SerializedName("groups")
        @Nullable
        List<GroupBean> groups;

        static class GroupBean {
            @SerializedName("tp_chatid")
            String tpChatid;

            @SerializedName("name")
            String name;

            @SerializedName("owner")
            long owner;

            @SerializedName("grouptype")
            String groupType;

            @SerializedName("invite")
            String invite;

            @SerializedName("groupid")
            String groupid;

            @SerializedName("mainclassroom")
            String mainclassroom;

            @SerializedName("scheduleTag")
            long scheduleTag;

            /**
             * Java names do not always match the keys: membersCount is read from "members_total"
             * and inviteesCount from "invitees_total".
             */
            @SerializedName("members_total")
            int membersCount;

            @SerializedName("mainlecturer")
            String mainlecturer;

            @SerializedName("open_id")
            String openId;

            @SerializedName("invitees_total")
            int inviteesCount;

            @SerializedName("share_id")
            String shareId;
        }
    }
}
