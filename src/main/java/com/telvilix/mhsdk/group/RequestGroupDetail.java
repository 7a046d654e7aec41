package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Fetches a group's details by any one of group id, chat id or share id, passing membersflag
 * along. validate accepts the request when at least one of the three ids is non-empty. The reply
 * is read into SuccessRsp, which RequestGroupDetailWithoutMember reuses for its own reply.
 */
class RequestGroupDetail extends RequestGroup {
    @SerializedName("groupid") // optional
    private final String groupid;
    @SerializedName("chatid") //optional
    private final String chatid;
    @SerializedName("shareid") //optional
    private final String shareid;
    /**
     * Passed through unchecked; validate does not look at it.
     */
    @SerializedName("membersflag")
    private final String membersflag;

    RequestGroupDetail(String groupid,
                          String chatid,
                          String shareid,
                          String membersFlag,
                          CallbackX<SuccessRsp, ?> callback
    ) {
        super(callback);
        this.groupid = groupid;
        this.chatid = chatid;
        this.shareid = shareid;
        this.membersflag = membersFlag;
    }

    @Override
    public String getName() {
        return "pgm.group.detail";
    }

    @Override
    public String getUrlPath() {
        return "/group/v2/display/detail";
    }

    @Override
    protected boolean validate() {
        // Fails only when all three ids are empty: groupid "" and shareid null with chatid "c1"
        // still passes.
        return !(   StringUtil.isEmpty(groupid) &&
                    StringUtil.isEmpty(chatid) &&
                    StringUtil.isEmpty(shareid) );
    }

    static class SuccessRsp {
        /**
         * Kept at -1 when the reply lacks the key, since Gson builds the object through its
         * default constructor first, so -1 means not reported rather than zero.
         */
        @SerializedName("members_total")
        int membersCount = -1;

        @SerializedName("invitees_total")
        int inviteesCount = -1;
        @SerializedName("groupid")
        String groupid;

        @SerializedName("mainlecturer")
        String mainlecturer;

        @SerializedName("mainclassroom")
        String mainclassroom;

        @SerializedName("grouptype")
        String groupType;

        @SerializedName("vip")
        String vip;

        @SerializedName("vipname")
        String vipname;

        /**
         * Left at 0 when the reply has no scheduleTag.
         */
        @SerializedName("scheduleTag")
        long scheduleTag;

        @SerializedName("name")
        String name;


        @SerializedName("membersflag")
        String membersFlag;

        @SerializedName("invite")
        String invite;

        @SerializedName("confauth")
        String confAuth;

        /**
         * Read as a number here, while RequestCreateGroup and RequestGroupModify send owner as a
         * string.
         */
        @SerializedName("owner")
        long owner;

        @SerializedName("open_id")
        String openId;
        @SerializedName("share_id")
        String shareId;

        @SerializedName("tp_chatid")
        String tpChatid;

        @SerializedName("members")
        List<MemberInfo> members;

        /**
         * Each appending carries only an id.
         */
        @SerializedName("appendings")
        List<AppendingInfo> appendings;

        /**
         * Either of these may be absent from the reply and then stays null.
         */
        @Nullable
        @SerializedName("addservices")
        List<ValueAddedServiceBean> valueAddedServices;

        @Nullable
        @SerializedName("isRandomSort")
        String isRandomSort;

        static class AppendingInfo {

            @SerializedName("id")
            long id;
        }

        static class ValueAddedServiceBean {
            @SerializedName("type")
            String type;

            @SerializedName("loc")
            String location;
        }

        /**
         * Per-member entry in the reply; is_attacher reads false when the key is missing.
         */
        static class MemberInfo {
            @SerializedName("id")
            long id;

            @SerializedName("remark")
            String remark;

            @SerializedName("tmpnickname")
            String tmpnickname;

            @SerializedName("gnick")
            String nicknameInGroup;

            @SerializedName("type")
            String type;

            @SerializedName("is_attacher")
            boolean attacher;
        }

    }
}
