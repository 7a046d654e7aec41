/*
 * Read-only view of one chat log, combined with the watchable interface so callers can observe it.
 * Id, timestamp, session and sender place the log; type, status, content and the four extras
 * describe what it holds. The two display methods render it as text for lists and detail views.
 */
package com.telvilix.mhsdk.session;

import android.support.annotation.NonNull;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.Calendar;

/**
 * One entry of a session's chat history (implemented by ChatLog).
 */
public interface MHIChatLog extends MHWatch4ChatLog.MHIChatLogWatchable {
    /**
     * The database id of the log.
     */
    long getId();

    @NonNull
    Calendar getTimestamp();

    MHISession getSession();

    /**
     * The contact who sent the log, or null for system messages.
     */
    MHIContact getSender();

    /**
     * The sender's id, or -1 when the log has no sender.
     */
    long getSenderId();

    boolean isSentByMe();

    boolean isReceived();

    /**
     * Status 11: flagged and not yet handled (12 once handled).
     */
    boolean isRevoked();

    ChatContentType getContentType();

    /**
     * The content type id (see ChatContentType).
     */
    int getType();

    int getStatus();

    ChatContent getContent();

    /**
     * One of the four extra values ex0..ex3 (index 0 to 3).
     */
    long getExtra(int index);

    /**
     * allowHtml decides whether the returned text may contain HTML markup.
     */
    String getDisplayText(boolean allowHtml);

    String getDisplayDetail();
}
