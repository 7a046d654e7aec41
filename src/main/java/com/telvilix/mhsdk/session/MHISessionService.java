package com.telvilix.mhsdk.session;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHGroup;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.List;

/**
 * The sessions of the logged-in user: one per contact (p2p) and one per group.
 */
public interface MHISessionService extends MHWatch4SessionService.MHISessionServiceWatchable {

    /**
     * The p2p session with the contact, created when it does not exist yet. Null for a null
     * contact or when nobody is logged in.
     */
    MHISession getSession(MHIContact contact);

    /**
     * The session of the group, created when it does not exist yet. Null for a null group or when
     * nobody is logged in.
     */
    MHISession getSession(MHIGroup group);

    /**
     * The session with this id, or null.
     */
    MHISession getSession(int sessionId);

    /**
     * The existing session of the group, or null; no session is created.
     */
    @Nullable
    MHISession findSessionByGroup(MHIGroup group);

    /**
     * All sessions, the most recent first (the rows of the session list).
     */
    List<MHISession> getSessions();

    /**
     * Removes the session and its chat logs.
     */
    void deleteSession(MHISession session);

    /**
     * Makes sure the group has a session (creating it when needed), then calls back.
     */
    void openGroupSession(MHGroup group, @Nullable MHOperationCallback.SimpleCallback callback);

    /**
     * Brings the group's session up to date with the group; with create, a missing session is
     * created, otherwise only an existing one is touched.
     */
    void updateGroupSession(MHGroup group, boolean create, @Nullable MHOperationCallback.SimpleCallback callback);
}
