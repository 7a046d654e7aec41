/*
 * Stores ChatLog records in table TBL_CHAT_LOG on top of MHPersistence. Writes are driven by
 * watchers: a log added to the factory, or any log event touching a DB column, is saved with
 * insertOrUpdate keyed on id. Reads go through buildLog, which asks the factory to create the log.
 * The log is kept in pendingLogs while cursor values are bound into it, so those writes are not
 * saved back. The static write and read methods convert single columns, such as the timestamp in
 * seconds, the sender id as NULL and the content as serialized bytes. onReady seeds lastId from
 * the largest stored id, and checkVersion hands out the next one.
 */
package com.telvilix.mhsdk.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.util.DbUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

class ChatLogPersistence extends MHPersistence {

    private static final String TABLE_CHAT_LOG = "TBL_CHAT_LOG";


    /**
     * Column descriptor for the table, used to build rows, create the table and bind cursors into
     * logs.
     */
    private static final DbColumn4ChatLog columns = new DbColumn4ChatLog(TABLE_CHAT_LOG);

    static ChatLogPersistence create(MHChatLogFactory factory) {
        return new ChatLogPersistence(factory);
    }
    private ChatLogPersistence(MHChatLogFactory factory) {
        // Database name "chat_log", schema version 1.
        super("chat_log", 1);
        this.factory = factory;
        // The factory is assigned just above, so both watchers can be registered on it here;
        // saving starts as soon as this object exists.
        this.factory.addFactoryWatcher(factoryWatcher, MHThreadModeEnum.POSTING, 0L);
        this.factory.addLogWatcher(chatLogWatcher, MHThreadModeEnum.POSTING, 0L);
    }


    private final MHChatLogFactory factory;

    private final MHWatch4ChatLogFactory.ChatLogFactoryWatcher factoryWatcher =
            new MHWatch4ChatLogFactory.SimpleChatLogFactoryWatcher() {

        @Override
        public void onLogAdded(MHChatLogFactory factory, MHWatch4ChatLogFactory.CachedLogs.Added added) {
            // New logs are written with insertOrUpdate, keyed on id, like later changes.
            saveLog((ChatLog) added.item);
        }
    };

    private final MHWatch4ChatLog.ChatLogWatcher chatLogWatcher =
            new MHWatch4ChatLog.SimpleChatLogWatcher() {
        @Override
        public boolean shouldSkip(MHIChatLog log, WatchEvent event) {
            // Saves only for events on persisted columns, and returns true for every event either
            // way.
            if (columns.isDbColumnEvent(event))
                saveLog((ChatLog) log);
            return true;
        }
    };

    private void saveLog(ChatLog log) {
        // Logs still being bound from a cursor are in pendingLogs, so the field writes made while
        // loading a row do not write that row back.
        if ((null != log) && !pendingLogs.contains(log))
            insertOrUpdate(TABLE_CHAT_LOG, columns.toContentValues(log), Column.equalsCondition(DbColumn4ChatLog.ID, log.getId()));
    }

    void deleteLog(ChatLog log) {
        delete(TABLE_CHAT_LOG, Column.equalsCondition(DbColumn4ChatLog.ID, log.getId()));
    }

    void deleteSessionLogs(MHISession session) {
        delete(TABLE_CHAT_LOG, Column.equalsCondition(DbColumn4ChatLog.SESSION_ID, session.getId()));
    }

    /**
     * Moves every row of the session whose status equals from to the status to, for example 11 to
     * 12. Only table rows change here, not ChatLog objects.
     */
    void updateStatus(MHISession session, int from, int to) {
        Column.WhereCondition condition = Column.allOf(
                new Column[] {
                        DbColumn4ChatLog.SESSION_ID,
                        DbColumn4ChatLog.STATUS
                },
                new Object[] {
                        session.getId(),
                        from
                }
        );
        ContentValues values = new ContentValues();
        DbColumn4ChatLog.STATUS.writeValue(values, to);
        update(TABLE_CHAT_LOG, values, condition);
    }

    /**
     * columnIndex 0 to 3 selects EX0 to EX3, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    Cursor queryByColumn(int columnIndex, String key) {
        Column column = new Column[] {
                DbColumn4ChatLog.EX0,
                DbColumn4ChatLog.EX1,
                DbColumn4ChatLog.EX2,
                DbColumn4ChatLog.EX3
        }[columnIndex];
        Column.WhereCondition condition = Column.equalsCondition(column, key);
        return query(TABLE_CHAT_LOG, null, condition.clause, condition.args, null, null, null, null);
    }

    public static void writeSessionId(DbColumn4ChatLog.DbColumn_session_id column, ContentValues values, ChatLog log) {
        column.writeValue(values, log.getSession().getId());
    }

    public static void writeTimestamp(DbColumn4ChatLog.DbColumn_timestamp column, ContentValues values, ChatLog log) {
        // Stored in whole seconds, so 12,345 ms is written as 12 and the milliseconds are lost.
        column.writeValue(values, log.getTimestamp().getTimeInMillis() / 1000L);
    }

    public static void writeSenderId(DbColumn4ChatLog.DbColumn_sender_id column, ContentValues values, ChatLog log) {
        // The -1 sentinel for a missing sender becomes SQL NULL.
        column.writeValue(values, (log.getSenderId() == -1L) ? null : log.getSenderId());
    }

    public static void writeContent(DbColumn4ChatLog.DbColumn_content column, ContentValues values, ChatLog log) {
        column.writeValue(values, log.serializeContent());
    }

    public static void readContent(DbColumn4ChatLog.DbColumn_content column, Cursor cursor, ChatLog log) {
        // The blob is deserialized using the log's current type, which createLog already received
        // from the TYPE column.
        log.setContentBytes(((Column.Blob) column.read(cursor)).data);
    }

    private void createIndexes(List<String> indexes) {}

    @Override
    protected void onCreate() {
        // The session_id column definition gets the clause from DbUtil.cascadeReferenceClause
        // pointing at the session table's id column.
        Column.ColumnHook columnHookSessionId = new Column.ColumnHook(DbColumn4ChatLog.SESSION_ID) {
            @Override
            public String applyHook(String clause) {
                return clause + DbUtil.cascadeReferenceClause(SessionUtil.getTableName(), SessionUtil.getIdColumnName());
            }
        };
        // The sender_id column gets DbUtil.referenceClause pointing at the contact table's id
        // column.
        Column.ColumnHook columnHookSenderId = new Column.ColumnHook(DbColumn4ChatLog.SENDER_ID) {
            @Override
            public String applyHook(String clause) {
                return clause + DbUtil.referenceClause(ContactUtil.contactTableName(), ContactUtil.contactIdColumn());
            }
        };
        List<String> indexes = columns.createTable(this, columnHookSessionId, columnHookSenderId);
        if (indexes != null) createIndexes(indexes);

        // Indexes the session, sender and timestamp columns; queryLogs filters on session and
        // sorts by timestamp.
        setIndexed(TABLE_CHAT_LOG, DbColumn4ChatLog.SESSION_ID, false);
        setIndexed(TABLE_CHAT_LOG, DbColumn4ChatLog.SENDER_ID, false);
        setIndexed(TABLE_CHAT_LOG, DbColumn4ChatLog.TIMESTAMP, false);
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {}

    @Override
    protected void onReady() {
        super.onReady();

        columns.init(this);

        // lastId starts at the largest stored id so ids from checkVersion continue after it.
        lastId = queryInt(TABLE_CHAT_LOG, "max(" + DbColumn4ChatLog.ID + ")", 1);
    }


    /**
     * Logs currently being filled from a cursor; saveLog ignores them.
     */
    private final HashSet<ChatLog> pendingLogs = new HashSet<>();

    private ChatLog buildLog(MHISession session, final Cursor cursor, boolean checkCache) {
        ChatLog log = null;

        int id = (Integer) DbColumn4ChatLog.ID.read(cursor);
        do {
            // A non-positive id yields null.
            if (id <= 0)
                break;

            if (checkCache) {
                // A cached log is returned as it is, and the cursor row is not bound into it.
                log = factory.findCachedLog(id);
                if (log != null)
                    break;
            }

            int sid = (Integer) DbColumn4ChatLog.SESSION_ID.read(cursor);
            long uid = (Long) DbColumn4ChatLog.SENDER_ID.read(cursor);

            if (session == null)
                session = MHCore.getInstance().getSessionService().getSession(sid);
            MHIContact sender = MHCore.getInstance().getContactService().findContact(uid, 0L);

            // The stored seconds are scaled back to milliseconds.
            log = factory.createLog(
                    id,
                    session,
                    ((Long) DbColumn4ChatLog.TIMESTAMP.read(cursor)) * 1000L,
                    sender,
                    (Integer) DbColumn4ChatLog.TYPE.read(cursor),
                    (Integer) DbColumn4ChatLog.STATUS.read(cursor),
                    new SundryUtil.IGenericCallback1<ChatLog>() {
                        @Override
                        public void onResult(ChatLog arg1) {
                            // The log is added before bindCursor so the column writes it triggers
                            // are not saved by saveLog.
                            pendingLogs.add(arg1);
                            columns.bindCursor(cursor, arg1);
                        }
                    }
            );
            // Removed after creation so later changes to the log are saved again.
            pendingLogs.remove(log);
        } while (false);
        return log;
    }

    @Nullable
    ArrayList<ChatLog> queryLogs(MHISession session, Calendar lastCal, long lastLogId, int maxCount) {
        ArrayList<ChatLog> result = null;
        if (session == null) {
            MxLog.error(new Object[] { "session is null in retrieveChatLogFromDb" });
        }
        else {
            String where = String.format("%s = ?",
                    DbColumn4ChatLog.SESSION_ID);
            ArrayList<String> args = new ArrayList<>();
            args.add(Integer.toString(session.getId()));
            if (lastCal != null) {
                where += String.format(" AND %s <= ?", DbColumn4ChatLog.TIMESTAMP);
                args.add(Long.toString(lastCal.getTimeInMillis() / 1000L));
            }
            if (lastLogId > 0L) {
                where += String.format(" AND %s < ?", DbColumn4ChatLog.ID);
                args.add(Long.toString(lastLogId));
            }
            Cursor cursor = query(
                    TABLE_CHAT_LOG,
                    null,
                    where,
                    args.toArray(new String[0]),
                    null,
                    null,
                    DbColumn4ChatLog.TIMESTAMP + " desc, " + DbColumn4ChatLog.ID + " desc",
                    maxCount
            );
            result = new ArrayList<>();
            while (cursor.moveToNext())
                result.add(buildLog(null, cursor, true));
            cursor.close();
        }
        return result;
    }

    private int lastId;

    int checkVersion() {
        // Pre-increments, so with lastId 41 this returns 42 and leaves lastId at 42.
        return ++lastId;
    }

    ChatLog loadLog(long id) {
        ChatLog log = null;
        // Ids of zero or below are rejected before any query.
        if (id <= 0L) {
            MxLog.warn(new Object[] { "invalid id, return null", id });
            return log;
        }
        Column.WhereCondition condition = Column.equalsCondition(DbColumn4ChatLog.ID, id);
        Cursor cursor = query(TABLE_CHAT_LOG, null, condition.clause, condition.args, null, null, null, null);
        if (cursor == null) {
            MxLog.warn(new Object[] { "invalid cursor, return null", id });
            return log;
        }
        try {
            if (cursor.moveToNext())
                log = buildLog(null, cursor, false);
        } finally {
            cursor.close();
        }
        return log;
    }
}
