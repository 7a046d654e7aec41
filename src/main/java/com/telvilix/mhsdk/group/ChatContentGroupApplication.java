/*
 * Chat message content of type 3002 telling a group that a member asked to invite others into a
 * real-name group. Only the group id is stored and serialized. Display text is resolved on demand
 * by following the chat log's session to its MHGroup, then to the real-name application for that
 * id and its invitee list. A non-positive group id makes the detail show the timeout string.
 */
package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.StringResourceUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

/**
 * 加入实名团队的申请通知消息
 */
public class ChatContentGroupApplication extends ChatContent {
    /**
     * The handler builds an empty instance with groupId 0, and deserialize then reads the stored
     * id into it.
     */
    public static final ChatContentType TYPE = new ChatContentType(3002, "GROUP_INVITE_APPLICATION",
            new ChatContentType.ChatContentHandler() {
                @Override
                public ChatContent create(ChatContentType type) {
                    return new ChatContentGroupApplication();
                }
            });

    private int groupId;

    // Calling this forces the class, and so TYPE, to be initialized.
    static void load() {
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Yields null when groupId is not positive, chatLog is null, or the session has no group; the
     * cast needs the session's group to be an MHGroup.
     */
    private RealnameGroupApplication findApplication(MHIChatLog chatLog) {
        if (groupId <= 0 || chatLog == null) return null;
        RealnameGroupApplication application = null;
        MHGroup group = (MHGroup) chatLog.getSession().getGroup();
        if (group != null) {
            application = group.getRealnameApplication(groupId);
        }
        return application;
    }

    private List<RealnameGroupInviteEvent> getInviteEvents(MHIChatLog chatLog) {
        List<RealnameGroupInviteEvent> events = null;
        RealnameGroupApplication application = findApplication(chatLog);
        if (application != null) {
            events = application.getInvitees();
        }
        return events;
    }

    /**
     * Counts 0 when there is no application or it returns no invitee list.
     */
    private int countInvites(MHIChatLog chatLog) {
        List<RealnameGroupInviteEvent> inviteEventList = getInviteEvents(chatLog);
        return inviteEventList == null ? 0 : inviteEventList.size();
    }

    private ChatContentGroupApplication() {
    }

    ChatContentGroupApplication(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public String getDisplayText(MHIChatLog chatLog) {
        // junit's Assert throws if the chat log type is not 3002.
        Assert.assertEquals(chatLog.getType(), TYPE.getId());
        return "申请邀请新成员加入实名团队";
    }

    @Override
    public String getDisplayDetail(MHIChatLog chatLog) {
        if (groupId <= 0) {
            return StringResourceUtil.getInstance()
                    .getResourceString(R.string.mx_mhapp_join_group_have_timeout);
        }
        // Stays empty unless the first invitee has a contact; in that case the contact's sort key
        // is used.
        String inviterName = "";
        List<RealnameGroupInviteEvent> inviteEventList = getInviteEvents(chatLog);
        if (inviteEventList != null && inviteEventList.size() > 0) {
            RealnameGroupInviteEvent e = inviteEventList.get(0);
            if (e != null) {
                MHIContact contact = e.getContact();
                if (contact != null) {
                    inviterName = contact.getSortKey();
                }
            }
        }
        MHIContact from = chatLog.getSender();
        if (from != null) {
            MHIGroup group = chatLog.getSession().getGroup();
            if (group != null) {
                // Exactly one invitee uses the single-name text. Otherwise the text names the
                // first invitee and adds the count, so 3 invitees give 共3人, and 0 invitees also
                // take this branch with 共0人.
                if (countInvites(chatLog) == 1) {
                    return String.format("%s申请邀请%s加入实名团队%s，点击可查看详情。", from.getSortKey(), inviterName, group.getName());
                }
                return String.format(Locale.getDefault(), "%s申请邀请%s等（共%d人）加入实名团队%s，点击可查看详情。", from.getSortKey(), inviterName, countInvites(chatLog), group.getName());
            }
        }
        // Reached when the sender or the session's group is missing.
        return StringResourceUtil.getInstance().getResourceString(R.string.mx_mhapp_join_request);
    }

    @Override
    protected void serialize(ObjectOutputStream os) throws IOException {
        // Version byte 1 precedes the id, and deserialize rejects any other version, so both
        // methods must change together.
        os.writeByte(1);
        os.writeInt(groupId);
    }

    @Override
    protected void deserialize(ObjectInputStream os) throws IOException, ClassNotFoundException {
        final byte readVer = os.readByte();
        if (readVer != 1) {
            throw new IOException();
        }
        groupId = os.readInt();
    }
}
