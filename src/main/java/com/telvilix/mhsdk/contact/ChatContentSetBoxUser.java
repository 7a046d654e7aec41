/*
 * A chat message content that records an invitation to become the user of a box. The static TYPE
 * registers type id 4001 with a handler that makes a placeholder instance, which deserialize then
 * fills. ensureLoaded lets callers force class initialization and with it the registration of
 * TYPE. Only userId and userName go through serialize and deserialize. The display methods build
 * text from string resources, the stored fields and the chat log's sender.
 */
package com.telvilix.mhsdk.contact;

import com.telvilix.mhsdk.R;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.StringResourceUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import junit.framework.Assert;

public class ChatContentSetBoxUser extends ChatContent {
    /**
     * The handler's instance has userId -1 and empty strings; these are placeholders for
     * deserialize to overwrite.
     */
    private static ChatContentType.ChatContentHandler HANDLER =
            new ChatContentType.ChatContentHandler() {
        @Override
        public ChatContent create(ChatContentType type) {
            return new ChatContentSetBoxUser(-1, "", "");
        }
    };
    public static final ChatContentType TYPE =
            new ChatContentType(4001, "SET_BOX_USER", HANDLER);
    /**
     * Calling any static member starts class initialization, and that constructs and registers
     * TYPE.
     */
    static void ensureLoaded() {
        // call this to triger the initialization of TYPE
    }

    private long userId;
    private String userName;
    private String inviterName;

    ChatContentSetBoxUser(long userId, String userName, String inviterName) {
        this.userId = userId;
        this.userName = userName;
        this.inviterName = inviterName;
    }

    public long getUserId() {return userId;}

    public String getUserName() {return userName;}

    @Override
    protected void serialize(ObjectOutputStream dataOutput) throws IOException {
        // The version byte is written first. deserialize accepts only version 1 and throws
        // IOException for any other, so a format change needs a new version and a new case.
        dataOutput.writeByte(1); // version
        dataOutput.writeLong(userId);
        dataOutput.writeObject(userName);
    }

    @Override
    protected void deserialize(ObjectInputStream dataInput) throws IOException, ClassNotFoundException {
        // Reads follow exactly the order of serialize: version byte, then long, then object.
        switch (dataInput.readByte()) {
            case 1:
                userId = dataInput.readLong();
                userName = (String) dataInput.readObject();
                return;
            default:
                throw new IOException();
        }
    }

    @Override
    public String getDisplayText(MHIChatLog chatLog) {
        // Fails with a JUnit assertion error when the log's type is not this content's id, 4001.
        Assert.assertEquals(chatLog.getType(), TYPE.getId());
        StringResourceUtil srUtil = StringResourceUtil.getInstance();
        String text =srUtil.getResourceString(R.string.mx_mhapp_invite_become_box_user);
        // The inviter name is appended after a full-width colon only when it is non-null and
        // non-empty.
        if(inviterName != null && inviterName.length() > 0) {
            text += "：" + inviterName;
        }
        return text;
    }

    @Override
    public String getDisplayDetail(MHIChatLog chatLog) {
        // When the log has a sender, the detail fills two %s slots: the sender's sort key and the
        // invited user's name. Without a sender it is a fixed resource string.
        if (chatLog.getSender() != null) {
            String toUserName = this.userName;
            // A blank stored name falls back to the sort key of the contact found by userId. If no
            // contact is found, the name is an empty string.
            if(toUserName == null || toUserName.trim().length() == 0) {
                toUserName = "";
                MHIContact contact = MHContactFactory.getInstance().getContact(userId);
                if (contact != null) {
                    toUserName = contact.getSortKey();
                }
            }
            return String.format("%s\u9080\u8bf7\u60a8\u6210\u4e3a%s\u4f7f\u7528\u4eba\uff0c\u70b9\u51fb\u53ef\u67e5\u770b\u8be6\u60c5\u3002",
                    chatLog.getSender().getSortKey(), toUserName.trim());
        }else {
            StringResourceUtil srUtil = StringResourceUtil.getInstance();
            String formatBox =srUtil.getResourceString(R.string.mx_mhapp_box_user_invite);
            return formatBox;
        }
    }
}
