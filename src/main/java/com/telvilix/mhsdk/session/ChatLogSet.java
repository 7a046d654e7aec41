/*
 * Declares a map from each ChatLog to a ChatLogKeys holder, which has no members, and a
 * LongSparseArray from long keys to logs.
 */
package com.telvilix.mhsdk.session;

import android.support.v4.util.LongSparseArray;

import java.util.HashMap;

class ChatLogSet {
    private class ChatLogKeys {
    }

    private final HashMap<ChatLog, ChatLogKeys> logKeys = new HashMap<>();
    private final LongSparseArray<ChatLog> keysById = new LongSparseArray<>();

}
