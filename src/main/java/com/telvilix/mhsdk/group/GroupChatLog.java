package com.telvilix.mhsdk.group;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;

import junit.framework.Assert;

/*package*/ class GroupChatLog {

    /**
     * A system-message log is always created, even when the group has no session yet.
     */
    static MHIChatLog createSysMsgLog(MHIGroup group, String str) {
        MHISession session = MHCore.getInstance().getSessionService().getSession(group);
        MHIChatLog chatLog = MHChatLogService.getInstance().createSysMsgLog(session, str);

        return chatLog;
    }

    static MHIChatLog createSysMsgLogIfNoRecentLog(MHIGroup group, String str) {
        MHISession session = MHCore.getInstance().getSessionService().getSession(group);
        // Returns null whenever the group's session already has a recent log. A log is created
        // only when the session is null or has no recent log.
        if (session != null && session.getRecentLog() != null)
            return null;
        MHIChatLog chatLog = MHChatLogService.getInstance().createSysMsgLog(session, str);

        return chatLog;
    }

    static MHIChatLog createRealnameLog(MHIGroup group, RealnameGroupApplication application) {
        // The application is checked before use. The group is checked only after group.getOwner()
        // has already run, so a null group fails there first.
        Assert.assertNotNull(application);
        MHIContact owner = group.getOwner();
        MHIContact inviter = application.getInviter();
        Assert.assertNotNull(group);
        Assert.assertNotNull(owner);
        MHISession session = null;
        int extFlags = 0;
        // Exactly one side must be the current contact, which sets the flags. The log goes into
        // the group's session, where its content finds the group and the application. The inviter
        // being the current contact takes priority, and when neither is the current contact an
        // AssertionError is thrown.
        if (inviter.isCurrentContact()) {
            session = MHCore.getInstance().getSessionService().getSession(group);
            extFlags |= 1;
        } else if (owner.isCurrentContact()) {
            session = MHCore.getInstance().getSessionService().getSession(group);
            extFlags |= 11;
        } else {
            throw new AssertionError("internal error");
        }
        ChatContentGroupApplication content = new ChatContentGroupApplication(application.getId());
        // -1 and the placeholder text are passed to createLog unchanged. The message is always
        // attributed to the inviter, whichever session is chosen.
        return MHChatLogService.getInstance().createLog(
                session, -1, inviter, content, ChatContentGroupApplication.TYPE.getId(), extFlags);
    }

    static MHIChatLog createInviteLog(MHIGroup group, MHIContact inviter, MHIContact invitee) {
        MHISession session = null;
        int extFlags = 0;
        // This follows the same rule as createRealnameLog: the side that is the current contact
        // picks the other contact's session and the flags. When neither side is, it throws.
        if (inviter.isCurrentContact()) {
            session = MHCore.getInstance().getSessionService().getSession(invitee);
            extFlags |= 1;
        } else if (invitee.isCurrentContact()) {
            session = MHCore.getInstance().getSessionService().getSession(inviter);
            extFlags |= 11;
        } else {
            throw new AssertionError("internal error");
        }
        ChatContentGroupInviteMember content = new ChatContentGroupInviteMember(group.getId(), group.getName());
        MHIChatLog log = MHChatLogService.getInstance().createLog(
                session, -1, inviter, content, ChatContentGroupInviteMember.TYPE.getId(), extFlags);
        return log;
    }

    public static void disableSession(MHIGroup group) {
        MHISession session = MHCore.getInstance().getSessionService().findSessionByGroup(group);
        // Does nothing when the group has no session.
        if (session != null)
            session.clearLogsOrDelete(false);
    }
}
