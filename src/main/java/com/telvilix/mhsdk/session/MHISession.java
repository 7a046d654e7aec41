package com.telvilix.mhsdk.session;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;

public interface MHISession extends MHWatch4Session.MHISessionWatchable{
    void watchContact(MHWatch4Contact.ContactWatcherCombined watcher, MHThreadModeEnum threadMode, long timeOutInSecond);

    void watchGroup(MHWatch4Group.GroupWatcherCombined watchGroup, MHThreadModeEnum threadMode, long timeOutInSecond);

    /**
     * Written to the "id" column by DbColumn4MHSession.
     */
    int getId();

    @NonNull
    String getKey();

    boolean isGroup();

    /**
     * The name shown for the session: the group's name, or the contact's name for a p2p session.
     */
    String getName();

    /**
     * Whether a conference may be started from this session: a p2p session with a contact, or a
     * group session whose group is not deleted.
     */
    boolean isConferenceAllowed();

    MHIContact getContact();

    MHIGroup getGroup();

    long getContactId();

    String getGroupId();

    void clearLogsOrDelete(boolean keepSession);

    boolean isP2p();

    String getDraft();

    @Nullable
    MHIChatLog getRecentLog();

    /**
     * Together with getContactId and getGroupId, written through MHSessionPersistence and not read
     * back from the cursor.
     */
    long getRecentLogId();

    int getUnreadCount();

    boolean isPinned();

    void setDraft(String draft);

    /**
     * The unread count is stored in the "unread" column.
     */
    void clearUnread();
}
