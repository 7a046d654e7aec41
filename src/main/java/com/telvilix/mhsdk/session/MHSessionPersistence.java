package com.telvilix.mhsdk.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.telvilix.mhsdk.watch.WatchEventCollection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Mirrors the sessions to TBL_SESSION: a session is written when the factory adds it and again
 * when one of its column fields changes, and its row is deleted when the factory removes it.
 */
class MHSessionPersistence extends MHPersistence {

    private static final String TABLE_SESSION = SessionUtil.getTableName();

    private static final DbColumn4MHSession columns = new DbColumn4MHSession(TABLE_SESSION);

    private final MHSessionFactory factory;

    /**
     * Sessions being filled from a cursor; their setters must not write them back.
     */
    private final HashSet<MHSession> loadingSessions = new HashSet<>();

    private int lastId;

    static MHSessionPersistence create(MHSessionFactory factory) {
        return new MHSessionPersistence(factory);
    }

    private MHSessionPersistence(MHSessionFactory factory) {
        super("session", 1);
        this.factory = factory;
        this.factory.addFactoryWatcherOnThread(factoryWatcher, MHThreadModeEnum.POSTING, 0L);
        this.factory.addSessionWatcherOnThread(sessionWatcher, MHThreadModeEnum.POSTING, 0L);
    }

    private final MHWatch4SessionFactory.SessionFactoryWatcher factoryWatcher =
            new MHWatch4SessionFactory.SimpleSessionFactoryWatcher() {
        @Override
        public void onAdded(@NonNull MHISessionFactory target, @NonNull MHWatch4SessionFactory.CachedSessions.Added event) {
            // Sessions read from the table are not written back.
            if (event.cause != WatchEventCollection.Cause.LOAD)
                saveSession((MHSession) event.item);
        }

        @Override
        public void onRemoved(@NonNull MHISessionFactory target, @NonNull MHWatch4SessionFactory.CachedSessions.Removed event) {
            deleteSession((MHSession) event.item);
        }
    };

    private final MHWatch4Session.SessionWatcher sessionWatcher = new MHWatch4Session.SimpleSessionWatcher() {
        @Override
        public boolean shouldSkip(@NonNull MHISession session, @NonNull WatchEvent event) {
            if (columns.matchesEvent(event))
                saveSession((MHSession) session);
            return true;
        }
    };

    /**
     * Stops mirroring the factory; called when the user logs out.
     */
    void release() {
        factoryWatcher.removeAll();
        sessionWatcher.removeAll();
    }

    private void saveSession(MHSession session) {
        if (session == null || loadingSessions.contains(session))
            return;
        insertOrUpdate(TABLE_SESSION, columns.toContentValues(session),
                Column.equalsCondition(DbColumn4MHSession.idColumn, session.getId()));
    }

    private void deleteSession(MHSession session) {
        if (session == null)
            return;
        delete(TABLE_SESSION, Column.equalsCondition(DbColumn4MHSession.idColumn, session.getId()));
    }

    @Override
    protected void onCreate() {
        columns.query(this);
    }

    @Override
    protected void onUpgrade(int versionSaved, int version) {
    }

    @Override
    protected void onReady() {
        super.onReady();
        lastId = queryInt(TABLE_SESSION, "max(" + DbColumn4MHSession.idColumn + ")", 0);
    }

    /**
     * Hands out the next session id.
     */
    int nextId() {
        return ++lastId;
    }

    /**
     * Reads every stored session. Rows whose contact or group can no longer be found are skipped.
     */
    List<MHSession> loadSessions() {
        List<MHSession> result = new ArrayList<>();
        Cursor cursor = query(TABLE_SESSION, null, (String) null, null, null, null, null, null);
        if (cursor == null)
            return result;
        try {
            while (cursor.moveToNext()) {
                Integer id = DbColumn4MHSession.idColumn.read(cursor);
                String groupId = DbColumn4MHSession.groupIdColumn.read(cursor);
                Long contactId = DbColumn4MHSession.contactIdColumn.read(cursor);
                Long recentLog = DbColumn4MHSession.recentLogColumn.read(cursor);
                if (id == null || id <= 0)
                    continue;

                MHIGroup group = null;
                MHIContact contact = null;
                if (!StringUtil.isEmpty(groupId)) {
                    group = GroupUtil.getGroupById(groupId);
                } else if (contactId != null && contactId > 0L) {
                    contact = MHCore.getInstance().getContactService().findContact(contactId);
                }
                if (group == null && contact == null) {
                    MxLog.warn("session without target", id, groupId, contactId);
                    continue;
                }

                MHSession session = new MHSession(id, contact, group);
                loadingSessions.add(session);
                try {
                    DbColumn4MHSession.draftColumn.bindCursor(cursor, session);
                    Integer unread = DbColumn4MHSession.unreadColumn.read(cursor);
                    session.setUnread(unread == null ? 0 : unread);
                    session.setRecentLogId(recentLog == null ? 0L : recentLog);
                } finally {
                    loadingSessions.remove(session);
                }
                result.add(session);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    static void putRecentLog(Column.TypeLong<MHSession> column, ContentValues values, MHSession session) {
        column.writeLong(values, session.getRecentLogId());
    }

    static void putGroupId(Column.TypeString<MHSession> column, ContentValues values, MHSession session) {
        column.writeString(values, session.getGroupId());
    }

    static void putContactId(Column.TypeLong<MHSession> column, ContentValues values, MHSession session) {
        column.writeLong(values, session.isGroup() ? null : session.getContactId());
    }
}
