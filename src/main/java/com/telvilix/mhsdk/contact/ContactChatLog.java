/*
 * Builds chat log entries inside contact sessions. createSetBoxUserLog chooses the session and a
 * source code from which of the box and the master is the current contact, then stores a
 * ChatContentSetBoxUser. createChatLog adds a plain system message to the session with a given
 * contact.
 */
package com.telvilix.mhsdk.contact;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;

class ContactChatLog {
    /** 创建一条邀请用户成为盒子使用人的会话消息 */
    static MHIChatLog createSetBoxUserLog(MHIContact boxContact, MHIContact masterContact, MHIContact userContact, String inviterName) {
        // If the box is current, the log goes into the session with the master and gets source 1.
        // If the master is current, it goes into the session with the box and gets source 11. One
        // of the two must be current, otherwise an AssertionError is thrown.
        MHISession session;
        int source;
        if (boxContact.isCurrentContact()) {
            session = MHCore.getInstance().getSessionService().getSession(masterContact);
            source = 1;
        } else if (masterContact.isCurrentContact()) {
            session = MHCore.getInstance().getSessionService().getSession(boxContact);
            source = 11;
        } else {
            throw new AssertionError("internal error");
        }
        // The invited user's nickname becomes the content's userName. inviterName is what
        // getDisplayText appends.
        ChatContentSetBoxUser content = new ChatContentSetBoxUser(
                userContact.getId(), userContact.getNickname(), inviterName);
        // The box contact is given as the log's contact in both branches, whichever session it
        // lands in.
        return MHChatLogService.getInstance().createLog(
                session, -1, boxContact,
                content, ChatContentSetBoxUser.TYPE.getId(), source);
    }

    /** 在联系人的会话中创建一条系统消息 */
    static MHIChatLog createChatLog(MHIContact masterContact, String text) {
        // The session comes from the core session service for this contact, and the system message
        // is created in it.
        MHISession session = MHCore.getInstance().getSessionService().getSession(masterContact);
        MHIChatLog chatLog = MHChatLogService.getInstance().createSysMsgLog(session, text);
        return chatLog;
    }
}
