/*
 * One chat session, identified by an int id, that belongs either to a group or to a contact; the
 * constructor enforces this by dropping the contact whenever a group is given. The id, contact and
 * group never change, while recentLogId, draft and unread are watched fields changed through
 * WatchableSession's setters. MHChatLogFactory reports each log through addChatLog, which advances
 * recentLogId and counts unread logs. removeChatLog and clearChatLogs announce removals and
 * clearing to session watchers.
 */
package com.telvilix.mhsdk.session;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.DbColumn;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.MHWatchableObject;
import com.telvilix.mhsdk.watch.NotifiableField;

import java.util.Locale;

/**
 * A chat session: either p2p with one contact, or the session of a group. Its chat logs are made
 * by MHChatLogFactory, which adds them here; the session's watch info is a dependent of each log,
 * so session watchers also see the logs' events.
 */
class MHSession extends MHWatch4Session.WatchableSession implements MHISession {

    @DbColumn
    private final int id;
    @DbColumn
    private final MHIContact contact;
    @DbColumn
    private final MHIGroup group;

    // Read and written by WatchableSession through reflection, under these exact names.
    @DbColumn
    @NotifiableField
    private long recentLogId = 0L;
    @DbColumn
    @NotifiableField
    private String draft;
    @DbColumn
    @NotifiableField
    private int unread = 0;

    MHSession(int id, @Nullable MHIContact contact, @Nullable MHIGroup group) {
        this.id = id;
        // The group wins: MHSession(5, c, g) keeps contact null, so isP2p is false and
        // getContactId returns 0.
        this.contact = (group == null) ? contact : null;
        this.group = group;
    }

    @Override
    public int hashCode() {
        // The hash is the id alone, so it does not change when draft, unread or the recent log
        // change.
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // Delegates to the superclass; this class adds nothing to equality.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Prints the group id for a group session and the contact id otherwise. For example, a p2p
        // session 7 with contact 1234 prints MHSession@7(1234).
        return String.format(Locale.getDefault(), "MHSession@%d(%s)", id, isGroup() ? getKey() : getContactId());
    }

    @Override
    public void watchContact(MHWatch4Contact.ContactWatcherCombined watcher, MHThreadModeEnum threadMode, long timeOutInSecond) {
        // A null contact fails instanceof, so it registers nothing, just like a contact that is
        // not watchable.
        if (contact instanceof MHWatchableObject) {
            ((MHWatchableObject) contact).getWatchInfo().watch(watcher, threadMode, timeOutInSecond);
        }
    }

    @Override
    public void watchGroup(MHWatch4Group.GroupWatcherCombined watcher, MHThreadModeEnum threadMode, long timeOutInSecond) {
        // Same rule as watchContact: a null or non-watchable group registers no watcher.
        if (group instanceof MHWatchableObject) {
            ((MHWatchableObject) group).getWatchInfo().watch(watcher, threadMode, timeOutInSecond);
        }
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * The group id for a group session; empty for a p2p session.
     */
    @NonNull
    @Override
    public String getKey() {
        String groupId = getGroupId();
        return groupId == null ? "" : groupId;
    }

    @Override
    public boolean isGroup() {
        return group != null;
    }

    @Override
    public String getName() {
        if (group != null)
            return group.getName();
        // With no group and no contact, no nickname is looked up.
        return contact == null ? "" : contact.getNickname();
    }

    @Override
    public boolean isConferenceAllowed() {
        // A dismissed group blocks conferences; a session without a group allows them only while
        // its contact is set.
        if (group != null)
            return !group.isDismissed();
        return contact != null;
    }

    @Override
    public MHIContact getContact() {
        return contact;
    }

    @Override
    public MHIGroup getGroup() {
        return group;
    }

    @Override
    public long getContactId() {
        // 0, not -1, stands for "no contact" here.
        return contact == null ? 0L : contact.getId();
    }

    @Override
    public String getGroupId() {
        return group == null ? null : group.getId();
    }

    /**
     * With true, the chat history of the session is cleared and the session stays; with false,
     * the session is closed: it is removed together with its chat logs.
     */
    @Override
    public void clearLogsOrDelete(boolean keepSession) {
        // Logs the session together with the chosen branch.
        MxLog.info2(this, keepSession);
        if (keepSession) {
            MHChatLogService.getInstance().clearSessionLogs(this);
        } else {
            MHSessionService.getInstance().deleteSession(this);
        }
    }

    /**
     * True for a p2p session (one with a contact).
     */
    @Override
    public boolean isP2p() {
        // Both fields are checked, so a session with neither a contact nor a group is neither p2p
        // nor a group.
        return group == null && contact != null;
    }

    @Override
    public String getDraft() {
        return draft;
    }

    @Override
    public void setDraft(String draft) {
        // WatchableSession's setDraft writes the draft field and publishes DRAFT when it changes.
        super.setDraft(draft);
    }

    @Nullable
    @Override
    public MHIChatLog getRecentLog() {
        // 0 means there is no recent log; only a positive id is looked up in MHChatLogService.
        long logId = getRecentLogId();
        return logId > 0L ? MHChatLogService.getInstance().getLog(logId) : null;
    }

    @Override
    public boolean isPinned() {
        // Pinning is not supported here; every session reports itself as unpinned.
        return false;
    }

    @Override
    public void clearUnread() {
        setUnread(0);
    }

    /**
     * Called by MHChatLogFactory for every log made for this session, whether new or loaded from
     * the database. A log newer than the recent one becomes the recent log, and when it was
     * received and not stored as read (status 12, its chat on screen) it counts as unread.
     */
    void addChatLog(ChatLog log) {
        // Only a log newer than the current recent one counts. With recentLogId 40 and unread 2, a
        // received log 41 whose status is not 12 sets recentLogId to 41 and unread to 3, while a
        // loaded log 39 changes neither.
        if (log.getId() > getRecentLogId()) {
            setRecentLogId(log.getId());
            if (log.isReceived() && log.getStatus() != 12)
                setUnread(getUnreadCount() + 1);
        }
        // Every log is announced, even one older than the recent log, so watchers also see loaded
        // history.
        notifyEvent(new MHWatch4Session.CHAT_LOG.Added(log));
    }

    void removeChatLog(ChatLog log) {
        // Unhooks this session from the log's watch info before announcing the removal, so the
        // removed log's later events no longer reach session watchers.
        log.getWatchInfo().removeDependent(getWatchInfo());
        notifyEvent(new MHWatch4Session.CHAT_LOG.Removed(log));
    }

    void clearChatLogs() {
        // unread is reset before the events fire, so watchers reacting to Cleared already see 0.
        // recentLogId keeps its value, and both the collection event and CHAT_LOG_CLEARED are
        // sent.
        setUnread(0);
        notifyEvent(new MHWatch4Session.CHAT_LOG.Cleared());
        notifyEvent(new MHWatch4Session.CHAT_LOG_CLEARED());
    }
}
