/*
 * Handles group push messages. Each nested handler parses the JSON body with the shared Gson into
 * a small notify class and looks the group up by its id. If no group comes back, the handler logs
 * a warning and returns; otherwise it changes the group's local state or writes a system line into
 * its chat log. The notify classes map short JSON keys onto fields with @SerializedName, and the
 * group-related ones extend GroupNotify to inherit its group id and name. Some handlers first
 * refresh the group's details or open its session and act only in that callback.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.List;

class PushHandler {
    /**
     * Both helpers read from the contact service reached through MHCore.
     */
    private static MHIContact getCurrentContact() {
        return MHCore.getInstance().getContactService().getCurrentContact();
    }

    private static long getCurrentUserId() {
        return MHCore.getInstance().getContactService().getMyId();
    }

    /**
     * Common payload shared by most handlers. The JSON keys are the field names themselves.
     */
    static class GroupNotify {
        @SerializedName("groupid")
        String groupid;

        @SerializedName("groupname")
        String groupname;
    }

    public static class GroupChangeHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            // A parsed change type other than the three cases below ends in
            // UnsupportedOperationException rather than being ignored.
            Notify notifyMsg = MHConstants.gson.fromJson(msgBody, Notify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            }

            switch (notifyMsg.changeType){
                // new_member and new_attacher share one path, and addMembers tells them apart by
                // the change type string.
                case "new_member":
                case "new_attacher":{
                    addMembers(group, notifyMsg);
                    break;
                }
                case "info_change":{
                    notifyGroupNameChanged(group, notifyMsg);
                    break;
                }
                default:{
                    throw new UnsupportedOperationException(notifyMsg.changeType);
                }
            }
        }


        private void addMembers(MHGroup group, Notify notify) {
            // The switch matched the exact lowercase strings, so here only "new_attacher" yields
            // true.
            boolean asAttacher = "new_attacher".equalsIgnoreCase(notify.changeType);

            if (notify.members != null) {
                // A single helper serves the whole batch. Each listed contact id is queued with an
                // empty display name and alias, and flush runs once after the loop. A body without
                // a member list adds nothing.
                final MHGroup.QueueToAddMemberHelper helper = MHGroup.QueueToAddMemberHelper.create(group,
                        -1);
                for (int i = 0; i < notify.members.size(); i++) {
                    helper.tryEnqueue(notify.members.get(i).contactId, "", "", asAttacher, true);
                }
                helper.flush();
            }
        }

        private void notifyGroupNameChanged(MHGroup group, final Notify notifyMsg) {
            // Details are refreshed first, so group.getName() in the callback is the refreshed
            // name. A system line is written only when the pushed name differs from that name and
            // the operator is not the current user. For example, if the pushed name is A, the
            // refreshed name is B and another user made the change, the line ends in B.
            MHGroupService.getInstance().refreshGroupDetail(group, false, new MHOperationCallback.SimpleCallback() {
                @Override
                public void onDone() {
                    if (!ObjectUtil.objectsEqual(notifyMsg.groupname, group.getName())
                            && notifyMsg.operatorId != getCurrentUserId()) {
                        String chatMessage = StringResourceUtil.getInstance().getResourceString(R.string.mx_group_name_change) + group.getName();
                        GroupChatLog.createSysMsgLog(group,chatMessage);
                    }
                }
            });
        }

        /**
         * JSON keys: "a" is the change type, "b" the member list and "c" the operator id. The
         * nested MemberInfo only holds a contact id and is a different class from the package's
         * MemberInfo.
         */
        static class Notify extends GroupNotify {
            @SerializedName("b")
            List<MemberInfo> members;
            /**
             * Stays -1 when the body has no "c" key.
             */
            @SerializedName("c")
            long operatorId = -1;
            @SerializedName("a")
            String changeType;

            static class MemberInfo {
                @SerializedName("a")
                long contactId = -1;
            }
        }
    }

    /**
     * Payload for meeting schedule pushes. The handlers below read only groupid and tile from it.
     */
    static class GroupScheduleNotify {
        @SerializedName("groupid")
        String groupid;
        @SerializedName("schid")
        String schid;
        @SerializedName("tile")
        String tile;
        @SerializedName("meetingdesc")
        String meetingdesc;
        @SerializedName("name")
        String name;
        @SerializedName("meetinglength")
        String meetinglength;

    }

    public static class GroupDismissHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            GroupNotify notifyMsg = MHConstants.gson.fromJson(msgBody, GroupNotify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            }
            // For the creator the session is disabled. Any other member marks the group dismissed
            // and unsaved and gets a system line in the chat log.
            if (group.isCreator()) {
                GroupChatLog.disableSession(group);
            } else {
                group.setDismissed(true);
                group.setSaved(false);
                GroupChatLog.createSysMsgLog(group,StringResourceUtil.getInstance().getResourceString(R.string.mx_group_owner_dimiss_group));
            }
        }
    }

    public static class GroupKickHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            Notify notifyMsg = MHConstants.gson.fromJson(msgBody, Notify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            }
            // The member count is lowered by one after the removal call, regardless of what that
            // call did. The group session is then updated through the session service.
            group.removeMember(MHCore.getInstance().getContactService().findContact(notifyMsg.userid, 0L));
            group.setMembersCount(group.getMemberCount() - 1);
            MHCore.getInstance().getSessionService().updateGroupSession(group, false, null);

        }

        static class Notify extends GroupNotify {
            @SerializedName("userid")
            long userid;
        }
    }


    public static class MemberApplyHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            Notify notifyMsg = MHConstants.gson.fromJson(msgBody, Notify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);
            // A push with a missing or empty member list is dropped with the same warning as an
            // unknown group.
            if (group == null
                    || notifyMsg.members == null
                    || notifyMsg.members.size() == 0) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            }
            ArrayList<RealnameGroupInviteEvent> inviteEvents = new ArrayList<>();
            // Builds one unhandled invite event per listed contact, in the order the push lists
            // them.
            for (int i = 0; i < notifyMsg.members.size(); i++) {
                long m = notifyMsg.members.get(i).contactId;
                MHIContact contact = MHCore.getInstance().getContactService().findContact(m);
                RealnameGroupInviteEvent examineEvent = new RealnameGroupInviteEvent(contact);
                examineEvent.setHandled(false);
                inviteEvents.add(examineEvent);
            }
            long id = notifyMsg.applicantId;
            MHIContact applicant = MHCore.getInstance().getContactService().findContact(id);
            // The application joins the group's applications, where the owner's screens find it.
            GroupChatLog.createRealnameLog(group, group.createRealnameApplication(applicant, inviteEvents));
        }

        static class Notify extends GroupNotify {
            /**
             * JSON keys: "a" is the applicant id and "b" the list of contacts the events are built
             * from.
             */
            @SerializedName("a")
            long applicantId;
            @SerializedName("b")
            List<MemberInfo> members;

            static class MemberInfo {
                @SerializedName("a")
                long contactId = -1;
            }
        }
    }


    public static class GroupInviteHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            Notify notify = MHConstants.gson.fromJson(msgBody, Notify.class);
            // Taken before getGroup runs, so it records only whether the group was held locally
            // before this push. Later, only a group that already existed gets its session updated.
            boolean existed = MHGroupFactory.instance.getGroupLocal(notify.groupid) != null;

            MHGroup group = MHGroupFactory.instance.getGroup(notify.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notify.groupid);
                return;
            }
            // The pushed group name replaces the local name.
            group.setName(notify.groupname);

            MHIContact me = ContactUtil.currentContact();
            // When the server member count is zero or less, the current user is added as a member
            // locally and the count goes up by one. For example, a count of 0 becomes 1.
            if (group.getServerMembersCount() <= 0 && me != null) {
                group.updateMember(me, null, null, false);
                group.setMembersCount(group.getMemberCount() + 1);
                if (existed) {
                    MHCore.getInstance().getSessionService().updateGroupSession(group, false, null);
                }
            }

            // No line is written when the current user was the inviter. The text is a fixed prefix
            // followed by the group-name resource string.
            if (notify.inviterId != getCurrentUserId()){
                GroupChatLog.createSysMsgLog(group, "您已加入"+ StringResourceUtil.getInstance().getResourceString(R.string.mx_group_name));
            }
        }

        static class Notify extends GroupNotify {
            @SerializedName("a")
            long inviterId;
        }
    }

    public static class SelfGroupAddedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            GroupNotify notifyMsg = MHConstants.gson.fromJson(msgBody, GroupNotify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            }
            // Saving is skipped for a saved group; SelfGroupRemovedHandler only unsaves a
            // saved group.
            if (!group.isSaved()) {
                group.setSaved(true);
            }
        }
    }

    public static class SelfGroupReservationAddedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            // Same steps as SelfGroupAddedHandler: the group is marked saved only if it is not
            // saved already.
            GroupNotify notifyMsg = MHConstants.gson.fromJson(msgBody, GroupNotify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            }
            if (!group.isSaved()) {
                group.setSaved(true);
            }
        }
    }

    public static class SelfGroupQuitHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            GroupNotify notifyMsg = MHConstants.gson.fromJson(msgBody, GroupNotify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            }
            // An open group keeps its session after quitting.
            if (!group.isOpenGroup()) {
                GroupChatLog.disableSession(group);
            }

        }
    }

    public static class SelfGroupRemovedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            GroupNotify notifyMsg = MHConstants.gson.fromJson(msgBody, GroupNotify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            }
            // The mirror of SelfGroupAddedHandler: only a saved group gets unsaved.
            if (group.isSaved()) {
                group.setSaved(false);
            }
        }
    }

    public static class SelfGroupCreatedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            GroupNotify notifyMsg = MHConstants.gson.fromJson(msgBody, GroupNotify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);

            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            }

            String message;
            // Realname groups get a fixed realname text instead of the string resource.
            if (group.isRealnameGroup()){
                message = "创建实名团队成功";
            }else {
                message = StringResourceUtil.getInstance().getResourceString(R.string.mx_group_create_group_success);
            }
            // Written through createSysMsgLogIfNoRecentLog, the same call the reservation reminder
            // uses. The reservation-created line and the dismiss line instead use createSysMsgLog,
            // which has no such condition.
            GroupChatLog.createSysMsgLogIfNoRecentLog(group, message);

        }
    }

    public static class TpChatIdAddedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            Notify notifyMsg = MHConstants.gson.fromJson(msgBody, Notify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            }
            // The chat id from key "a" is stored as received, with no check on it.
            group.setChatid(notifyMsg.chatId);
        }

        static class Notify extends GroupNotify {
            @SerializedName("a")
            String chatId;
        }
    }

    public static class AuthGroupInvitedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            Notify notifyMsg = MHConstants.gson.fromJson(msgBody, Notify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            }
            // The contact found from the "a" id becomes the operator of the invite log, with the
            // current contact as the other party. No line is written when that contact is unknown
            // or is the current user.
            MHIContact operator = MHCore.getInstance().getContactService().findContact(notifyMsg.invitedUserId);
            if (operator != null && !operator.isCurrentContact()) {
                GroupChatLog.createInviteLog(group,operator,PushHandler.getCurrentContact());
            }
        }

        static class Notify extends GroupNotify {
            @SerializedName("a")
            long invitedUserId;
        }
    }

    public static class GroupReservationChatHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            // Both branches end by writing the same reminder after a detail refresh. An unsaved
            // group first has its session opened, and its refresh starts only inside that
            // callback.
            final GroupScheduleNotify notifyMsg = MHConstants.gson.fromJson(msgBody, GroupScheduleNotify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            } else if (!group.isSaved()) {
                MHCore.getInstance().getSessionService().openGroupSession(group, new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onDone() {
                        super.onDone();

                        MHGroupService.getInstance().refreshGroupDetail(group, false, new MHOperationCallback.SimpleCallback() {
                            @Override
                            public void onDone() {
                                GroupChatLog.createSysMsgLogIfNoRecentLog(group,"您的预约会议将于10分钟后开启，请及时参加！");
                            }
                        });

                    }
                });
            }else {
                MHGroupService.getInstance().refreshGroupDetail(group, false, new MHOperationCallback.SimpleCallback() {
                    @Override
                    public void onDone() {
                        GroupChatLog.createSysMsgLogIfNoRecentLog(group,"您的预约会议将于10分钟后开启，请及时参加！");
                    }
                });
            }
        }
    }

    public static class GroupReservationCreateHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            final GroupScheduleNotify notifyMsg = MHConstants.gson.fromJson(msgBody, GroupScheduleNotify.class);
            MxLog.info2("groupid",notifyMsg.groupid);
            // Unlike the other handlers, this one uses getGroupLocal rather than getGroup. A group
            // not found that way is dropped with the warning.
            final MHGroup group = MHGroupFactory.instance.getGroupLocal(notifyMsg.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            } else if (!group.isSaved()) {
                MHCore.getInstance().getSessionService().openGroupSession(group, new MHOperationCallback.SimpleCallback() {
                    @Override
                    protected void onDone() {
                        super.onDone();

                        MHGroupService.getInstance().refreshGroupDetail(group, false, new MHOperationCallback.SimpleCallback() {
                            @Override
                            public void onDone() {

                                // String concatenation turns a missing tile into the text "null"
                                // inside the message.
                                GroupChatLog.createSysMsgLog(group,"会议预约:"+notifyMsg.tile+"已创建");
                            }
                        });

                    }
                });
            }else {
                MHGroupService.getInstance().refreshGroupDetail(group, false, new MHOperationCallback.SimpleCallback() {
                    @Override
                    public void onDone() {

                        GroupChatLog.createSysMsgLog(group,"会议预约:"+notifyMsg.tile+"已创建");
                    }
                });
            }
        }
    }

    public static class ConfAuthChangeHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String tag, JsonObject msgBody, String msgId) {
            final Notify notifyMsg = MHConstants.gson.fromJson(msgBody, Notify.class);
            final MHGroup group = MHGroupFactory.instance.getGroup(notifyMsg.groupid);
            if (group == null) {
                MxLog.warn("invalid group", notifyMsg.groupid);
                return;
            } else if (!group.isOpenGroup()) {
                // Only the exact value "NC" grants conference authority; any other or missing
                // authType revokes it. Open groups are left unchanged.
                group.setOpenConfAuthority("NC".equals(notifyMsg.authType));
            }
        }

        static class Notify extends GroupNotify {
            /**
             * Compared against "NC" above. A missing key leaves it null, which revokes the
             * authority.
             */
            @SerializedName("a")
            String authType;
        }
    }

}
