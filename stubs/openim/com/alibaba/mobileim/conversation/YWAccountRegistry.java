// Stand-in for the IM SDK (Alibaba OpenIM): the IM server's part, in memory and process-wide.
// It knows which core is logged in for each account and the members of each tribe, and hands a
// sent message to the receiving accounts' conversation services. Not an SDK type: YWIMCore and
// the conversation classes use it, and a host (the stand-in server or a test) may enter tribe
// members through setTribeMembers and the store that serves sent files through setFileStore.
package com.alibaba.mobileim.conversation;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class YWAccountRegistry {

    /** user id => the conversation service of the core logged in as that account */
    private static final Map<String, YWConversationService> loggedIn = new HashMap<>();

    /** tribe id => member user ids */
    private static final Map<Long, Set<String>> tribeMembers = new HashMap<>();

    /** Message ids start from the clock, so ids of an earlier run of the process are not met again. */
    private static final AtomicLong lastMsgId = new AtomicLong(System.currentTimeMillis() * 1000);

    private static Handler mainHandler;

    /** Keeps a sent file's bytes where every account can fetch them; returns their http URL. */
    public interface FileStore {
        String put(byte[] data);
    }

    private static volatile FileStore fileStore;

    public static void setFileStore(FileStore store) {
        fileStore = store;
    }

    /** The URL the receivers fetch the file at path from: the file store's, file:// without one. */
    static String upload(String path) {
        FileStore store = fileStore;
        try {
            return store == null ? "file://" + path : store.put(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException e) {
            return "file://" + path;
        }
    }

    /**
     * The core of service is logged in as userId; a core logged in as that account before is
     * no longer (it gets no more pushes).
     */
    public static synchronized void login(String userId, YWConversationService service) {
        Iterator<Map.Entry<String, YWConversationService>> it = loggedIn.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == service) it.remove();
        }
        service.userId = userId;
        loggedIn.put(userId, service);
    }

    public static synchronized void logout(YWConversationService service) {
        if (loggedIn.get(service.userId) == service) {
            loggedIn.remove(service.userId);
        }
    }

    public static synchronized boolean isLoggedIn(YWConversationService service) {
        return loggedIn.get(service.userId) == service;
    }

    /** Makes the accounts userIds members of tribe tribeId, besides those who opened it. */
    public static synchronized void setTribeMembers(long tribeId, Collection<String> userIds) {
        members(tribeId).addAll(userIds);
    }

    static synchronized void joinTribe(long tribeId, String userId) {
        members(tribeId).add(userId);
    }

    private static Set<String> members(long tribeId) {
        Set<String> members = tribeMembers.get(tribeId);
        if (members == null) {
            members = new HashSet<>();
            tribeMembers.put(tribeId, members);
        }
        return members;
    }

    static long nextMsgId() {
        return lastMsgId.incrementAndGet();
    }

    /**
     * Hands message, sent by authorUserId in conversation, to the receivers that are logged in:
     * the peer of a P2P conversation, every other member of a tribe.
     */
    static void deliver(String authorUserId, YWConversation conversation, YWMessage message) {
        if (conversation.getConversationType() == YWConversationType.P2P) {
            String peer = ((YWP2PConversationBody) conversation.getConversationBody()).getContact().getUserId();
            YWConversationService receiver;
            synchronized (YWAccountRegistry.class) {
                receiver = peer.equals(authorUserId) ? null : loggedIn.get(peer);
            }
            if (receiver != null) receiver.receiveP2P(authorUserId, message);
        } else {
            long tribeId = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId();
            List<YWConversationService> receivers = new ArrayList<>();
            synchronized (YWAccountRegistry.class) {
                for (String member : members(tribeId)) {
                    YWConversationService receiver = loggedIn.get(member);
                    if (!member.equals(authorUserId) && receiver != null) receivers.add(receiver);
                }
            }
            for (YWConversationService receiver : receivers) {
                receiver.receiveTribe(tribeId, message);
            }
        }
    }

    /** Runs r on the main thread, later: the stand-in calls every callback and listener so. */
    public static void post(Runnable r) {
        synchronized (YWAccountRegistry.class) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }
}
