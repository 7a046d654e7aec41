/*
 * Singleton that creates, loads and removes ChatLog objects, keeping each in a weak cache and
 * mirroring changes to a ChatLogPersistence that exists only while a user is logged in. Most
 * operations first call ensurePersistence, which opens the store lazily and returns false when no
 * user is logged in, so those calls give null or do nothing. Logs newly entering the cache get an
 * Added event and the factory's watch info as a dependent; removals undo both and send Removed.
 * Opening or closing the store empties the cache, sending Cleared when it held logs.
 */
package com.telvilix.mhsdk.session;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.NotifiableSet;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

class MHChatLogFactory extends MHWatch4ChatLogFactory.WatchableChatLogFactory {

    private static MHChatLogFactory instance = new MHChatLogFactory();

    static MHChatLogFactory getInstance() {
        return instance;
    }

    private MHChatLogFactory() {
    }

    @Nullable
    private ChatLogPersistence persistence;

    /**
     * The factory synchronizes on this object to group reads and changes, which is the same
     * monitor its synchronized methods use.
     */
    @NotifiableSet
    private final ChatLogSetWeakRef allCachedLogs = new ChatLogSetWeakRef();

    void openPersistence() {
        // Already open, or no logged-in user: nothing changes, so ensurePersistence then reports
        // whether a store exists.
        if (persistence != null) return;
        if (!MHCore.getInstance().getLoginService().isLoggedIn()) return;
        persistence = ChatLogPersistence.create(this);
        // Logs cached before this store was opened are dropped.
        clearCachedLogs();
    }

    private void closePersistence() {
        if (persistence == null) return;
        clearCachedLogs();
        persistence = null;
    }

    private void clearCachedLogs() {
        if (allCachedLogs.size() == 0) return;
        Set<ChatLog> removedLogs;
        // Reading and clearing happen under one lock so no log is added between them; dependents
        // are removed and the event sent after the lock is released.
        synchronized (allCachedLogs) {
            removedLogs = allCachedLogs.getAllLogs();
            allCachedLogs.clear();
        }
        for (ChatLog log : removedLogs) {
            log.getWatchInfo().removeDependent(getWatchInfo());
        }
        notifyEvent(new MHWatch4ChatLogFactory.CachedLogs.Cleared());
    }

    private boolean ensurePersistence() {
        openPersistence();
        return persistence != null;
    }

    void shutdown() {
        MxLog.warn();
        closePersistence();
    }

    ChatLog findCachedLog(long logId) {
        return allCachedLogs.getLog(logId);
    }

    @NonNull
    Set<ChatLog> getCachedLogs(MHISession session) {
        if (session == null)
            return allCachedLogs.getAllLogs();
        return allCachedLogs.getLogs(session);
    }

    /**
     * 创建一个日志并加入缓存。
     *
     * @param chatId    聊天记录ID（数据库主键），没有就填-1，这时会自动从数据库中取到。
     * @param session   必须
     * @param timestamp 时间戳
     * @param from      可以不填null。
     * @param type      内容类型
     * @param status    内容状态
     * @return 新建或已缓存的日志；持久化不可用时为null
     */
    ChatLog createLog(int chatId, MHISession session, long timestamp, MHIContact from, int type, int status, SundryUtil.IGenericCallback1<ChatLog> beforeChatLogPutted) {
        if (!ensurePersistence())
            return null;
        assert persistence != null;

        // obtain ID first.
        if (chatId < 0) {
            // A negative chatId is replaced by the value from persistence.checkVersion() before
            // the cache lookup below.
            chatId = persistence.checkVersion();
        }
        // Off the service thread this only logs a warning; creation still proceeds.
        if (! ThreadUtil.isServiceThread()) {
            MxLog.warn(chatId);
        }

        ChatLog chatLog;
        synchronized (allCachedLogs) {
            // Lookup and add share one lock, so two callers with the same id get one instance; an
            // existing log is returned without running beforeChatLogPutted or sending events.
            chatLog = allCachedLogs.getLog(chatId);
            if (chatLog != null) {
                MxLog.warn("exists id:", chatId);
                return chatLog;
            }

            // create object and add watch chain
            GregorianCalendar time = SundryUtil.newCalendar(timestamp);
            chatLog = new ChatLog(chatId, session, time, from, type, status);
            // Runs inside the lock before addLog, so findCachedLog cannot return this log until
            // the callback has finished.
            if (beforeChatLogPutted != null)
                beforeChatLogPutted.onResult(chatLog);

            allCachedLogs.addLog(chatLog);
        }
        notifyEvent(new MHWatch4ChatLogFactory.CachedLogs.Added(chatLog));

        // The session is cast to MHSession; its watch info becomes a dependent alongside the
        // factory's, and the session then records the log.
        chatLog.getWatchInfo().addDependent(((MHSession) session).getWatchInfo());
        chatLog.getWatchInfo().addDependent(getWatchInfo());

        ((MHSession) session).addChatLog(chatLog);

        return chatLog;
    }

    @Nullable
    ChatLog loadLog(long logId, boolean loadIfNotInCache) {
        if (! ensurePersistence()) return null;
        assert persistence != null;

        // Ids must be positive, matching the check in ChatLogSetWeakRef.addLog.
        if (logId <= 0) {
            MxLog.warn("invalid id:", logId);
            return null;
        }

        // A cached instance is returned even when loadIfNotInCache is false; with false and
        // nothing cached, the result is null after a warning.
        ChatLog chatLog = allCachedLogs.getLog(logId);
        if (chatLog != null) {
            return chatLog;
        }

        if (loadIfNotInCache) {
            chatLog = persistence.loadLog(logId);
        }

        if (chatLog != null) {
            boolean newAdded;
            synchronized (allCachedLogs) {
                newAdded = allCachedLogs.addLog(chatLog);
            }
            // addLog returns false only when this same instance is already cached, so events and
            // dependents are not added twice.
            if (newAdded) {
                notifyEvent(new MHWatch4ChatLogFactory.CachedLogs.Added(chatLog));
                chatLog.getWatchInfo().addDependent(getWatchInfo());
            }
            return chatLog;
        } else {
            MxLog.warn("invalid id:", logId);
            return null;
        }
    }

    /**
     * 删除一条ChatLog，先从缓存中删除，然后再删除数据库中的。
     *
     * @param log Log to be deleted
     */
    void removeLog(ChatLog log) {
        MxLog.debug(log);
        if (! ensurePersistence()) return;
        assert persistence != null;

        // The log is detached from watches and announced as removed first, then dropped from the
        // cache, deleted from the store, and finally removed from its session.
        log.getWatchInfo().removeDependent(getWatchInfo());
        notifyEvent(new MHWatch4ChatLogFactory.CachedLogs.Removed(log));

        synchronized (allCachedLogs) {
            allCachedLogs.removeLog(log);
        }
        persistence.deleteLog(log);

        MHSession session = (MHSession)log.getSession();
        session.removeChatLog(log);
    }

    void removeSessionLogs(MHISession session) {
        if (! ensurePersistence()) return;
        assert persistence != null;

        Set<ChatLog> removedLogs;
        // Reading the session's logs and dropping them share one lock; the Removed events are sent
        // after it is released, one per log still reachable.
        synchronized (allCachedLogs) {
            removedLogs = allCachedLogs.getLogs(session);
            allCachedLogs.removeSession(session);
        }
        for (ChatLog log : removedLogs) {
            log.getWatchInfo().removeDependent(getWatchInfo());
            notifyEvent(new MHWatch4ChatLogFactory.CachedLogs.Removed(log));
        }
        persistence.deleteSessionLogs(session);
        ((MHSession)session).clearChatLogs();
    }

    /**
     * Updates the status of the session's stored logs from 11 to 12.
     */
    void clearSessionLogs(MHISession session)
    {
        if (! ensurePersistence()) return;
        assert persistence != null;

        persistence.updateStatus(session, 11, 12);
    }


    Cursor queryLogs(int ChatLogId, String query)
    {
        if (! ensurePersistence()) return null;
        assert persistence != null;
        return persistence.queryByColumn(ChatLogId,query);
    }

    @Nullable
    List<ChatLog> loadLogs(MHISession session, Calendar calendar, long logId, int direction) {
        if (! ensurePersistence()) return null;
        assert persistence != null;
        // No outer lock here: each addLog call locks on its own, and only instances newly entering
        // the cache get events and dependents.
        List<ChatLog> chatLogs = persistence.queryLogs(session, calendar, logId, direction);
        if (chatLogs != null) {
            for (ChatLog chatLog : chatLogs) {
                boolean newAdded;
                newAdded = allCachedLogs.addLog(chatLog);

                if (newAdded) {
                    notifyEvent(new MHWatch4ChatLogFactory.CachedLogs.Added(chatLog));
                    chatLog.getWatchInfo().addDependent(getWatchInfo());
                }
            }
        }
        return chatLogs;
    }
}
