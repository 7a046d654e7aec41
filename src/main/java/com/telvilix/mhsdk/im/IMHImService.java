package com.telvilix.mhsdk.im;

/**
 * The IM side of the SDK: the IM account of the logged-in user and the chat logs received through
 * IM.
 */
public interface IMHImService {
    /**
     * Stores the IM account (user id and password); nulls clear it.
     */
    void saveCredentials(String username, String password);

    /**
     * The stored IM account: {user id, password}; entries are null when nothing is stored.
     */
    String[] loadCredentials();

    /**
     * Whether a chat log already carries this IM message id (ex0), so a repeated message can be
     * dropped.
     */
    boolean hasLogs(long targetId);
}
