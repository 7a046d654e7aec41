/*
 * Chat message content of type 3001 inviting the reader into a real-name group. It stores the
 * group id and name plus a handled flag that callers set, and picks its text by whether the
 * current user sent the message. Serialization writes version 2 with all three fields. Reading
 * also accepts version 1, which has no handled flag.
 */
package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.StringResourceUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import junit.framework.Assert;

/**
 * 邀请新成员加入团队的消息
 */
public class ChatContentGroupInviteMember extends ChatContent {
    /**
     * The handler creates an instance with empty id and name, which deserialize then overwrites.
     */
    static public final ChatContentType TYPE = new ChatContentType(3001, "GROUP_INVITE_MEMBER", new ChatContentType.ChatContentHandler() {
        @Override
        public ChatContent create(ChatContentType type) {
            return new ChatContentGroupInviteMember("", "");
        }
    });

    private String groupId;
    private String groupName;
    /**
     * Defaults to false; the display methods never read it, so it is only stored and serialized.
     */
    private boolean handled;

    // Calling this forces the class, and so TYPE, to be initialized.
    static void load() {
    }

    public ChatContentGroupInviteMember(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public boolean getHandled() {
        return this.handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    @Override
    public String getDisplayText(MHIChatLog chatLog) {
        Assert.assertEquals(chatLog.getType(), TYPE.getId());
        // The sender id is compared with the contact service's own id. The sender sees that the
        // invitation was sent, and every other reader sees the invitation itself.
        return chatLog.getSenderId() == MHCore.getInstance().getContactService().getMyId() ? "您的邀请已发送" : "邀请您加入实名团队";
    }

    @Override
    public String getDisplayDetail(MHIChatLog chatLog) {
        // Without a sender, the generic invite resource string is returned.
        MHIContact fromContact = chatLog.getSender();
        if (fromContact != null) {
            String name = groupName;
            // A blank name falls back to the group's display name, or to an empty string if the
            // group is not found.
            if (name == null || name.trim().length() == 0) {
                name = "";
                MHGroup group = MHGroupService.getInstance().getGroup(groupId);
                if (group != null) {
                    name = group.getDisplayName();
                }
            }
            if (chatLog.getSenderId() == MHCore.getInstance().getContactService().getMyId()) {
                // This trim assumes getDisplayName did not return null.
                return String.format("您发起加入%s实名团队的邀请，点击可查看详情。", name.trim());
            } else {
                return String.format("%s邀请您加入实名团队%s，点击可查看详情。", fromContact.getSortKey(), name.trim());
            }
        }
        return StringResourceUtil.getInstance().getResourceString(R.string.mx_mhapp_join_invite);
    }

    @Override
    protected void serialize(ObjectOutputStream os) throws IOException {
        os.writeByte(2);
        os.writeObject(this.groupId);
        os.writeObject(this.groupName);
        // The boolean is boxed to a Boolean when passed to writeObject, which is why deserialize
        // casts it back to Boolean.
        os.writeObject(this.handled);
    }

    @Override
    protected void deserialize(ObjectInputStream os) throws IOException, ClassNotFoundException {
        final byte ver = os.readByte();
        // Only versions above 2 are rejected. Any lower value is read as the same two strings, and
        // handled is read only when the version is above 1.
        if (ver > 2) {
            throw new IOException();
        }

        groupId = (String) os.readObject();
        groupName = (String) os.readObject();

        // version 1 data has no handled flag
        if (ver > 1) {
            handled = (Boolean) os.readObject();
        }
    }
}
