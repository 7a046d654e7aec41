/*
 * Maps ChatLog objects to rows of one table and back. One static instance of each column class is
 * shared by every DbColumn4ChatLog; instances differ only in tableName. getColumns builds the
 * ordered column list that every operation hands to Column's helpers: createOrUpdateTable for the
 * schema, toContentValues for writes, readAll for reads, and matchesEvent to decide whether a
 * watch event touched a stored field. On reading, the bindCursor methods here fill only content
 * and ex0..ex3; the other columns' bindCursor bodies are empty.
 */
package com.telvilix.mhsdk.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.LinkedList;
import java.util.List;

/**
 * The columns of TBL_CHAT_LOG: id, session_id, sender_id, timestamp (seconds), type, status,
 * content (the serialized ChatContent) and ex0..ex3. Each column is bound to the ChatLog event
 * whose firing means the row must be written again.
 */
public class DbColumn4ChatLog {

    /**
     * These column singletons are built once at class load. Each constructor looks up its watch
     * event types in MHWatch4ChatLog.eventTypesByField, keyed by the ChatLog field name.
     */
    static final DbColumn_id ID = new DbColumn_id();
    static final DbColumn_session_id SESSION_ID = new DbColumn_session_id();
    static final DbColumn_sender_id SENDER_ID = new DbColumn_sender_id();
    static final DbColumn_timestamp TIMESTAMP = new DbColumn_timestamp();
    static final DbColumn_type TYPE = new DbColumn_type();
    static final DbColumn_status STATUS = new DbColumn_status();
    static final DbColumn_content CONTENT = new DbColumn_content();
    static final DbColumn_ex EX0 = new DbColumn_ex(0);
    static final DbColumn_ex EX1 = new DbColumn_ex(1);
    static final DbColumn_ex EX2 = new DbColumn_ex(2);
    static final DbColumn_ex EX3 = new DbColumn_ex(3);

    /**
     * This is the same object as ID, not an extra column; getColumns lists ID only once.
     */
    static final DbColumn_id idColumn = ID;

    /**
     * Name of the table this instance reads and writes; the shared column objects carry no table
     * of their own.
     */
    private final String tableName;

    public DbColumn4ChatLog(String tableName) {
        this.tableName = tableName;
    }

    /**
     * A new list on every call, id first.
     */
    List<Column<?, ChatLog>> getColumns() {
        // A fresh LinkedList is built on each call, so callers may change the result without
        // affecting other calls. The order here is the order every Column helper receives.
        List<Column<?, ChatLog>> columns = new LinkedList<>();
        columns.add(ID);
        columns.add(SESSION_ID);
        columns.add(SENDER_ID);
        columns.add(TIMESTAMP);
        columns.add(TYPE);
        columns.add(STATUS);
        columns.add(CONTENT);
        columns.add(EX0);
        columns.add(EX1);
        columns.add(EX2);
        columns.add(EX3);
        return columns;
    }

    /**
     * Creates the table, or adds the missing columns to an existing one; returns what
     * Column.createOrUpdateTable returns.
     */
    List<String> createTable(MHPersistence persistence, Column.ColumnHook... columnHooks) {
        // columnHooks pass through unchanged; init makes the same call with no hooks and ignores
        // the result.
        return Column.createOrUpdateTable(persistence, tableName, getColumns(), columnHooks);
    }

    /**
     * Run each time the module is opened: adds columns that an older table lacks.
     */
    void init(MHPersistence persistence) {
        // The list returned by createOrUpdateTable is dropped; only the schema change matters
        // here.
        Column.createOrUpdateTable(persistence, tableName, getColumns());
    }

    boolean isDbColumnEvent(WatchEvent event) {
        // Tests the event against all eleven columns at once, rebuilding the column list on each
        // call.
        return Column.matchesEvent(event, getColumns());
    }

    ContentValues toContentValues(ChatLog log) {
        // Each column puts its own value into a single ContentValues, the id column included.
        return Column.toContentValues(log, getColumns());
    }

    void bindCursor(Cursor cursor, ChatLog log) {
        Column.readAll(cursor, log, getColumns());
    }

    static class DbColumn_id extends Column.TypeInteger<ChatLog> {
        DbColumn_id() {
            // The key is the ChatLog field name, which here matches the column name; session_id
            // and sender_id below use "session" and "sender" instead.
            super("id", true, MHWatch4ChatLog.eventTypesByField.get("id"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, ChatLog object) {
            // The long id is narrowed to int, so an id of 2147483648 is stored as -2147483648.
            values.put(getName(), (int) object.getId());
        }

        @Override
        public void bindCursor(Cursor cursor, ChatLog object) {
        }
    }

    static class DbColumn_session_id extends Column.TypeInteger<ChatLog> {
        DbColumn_session_id() {
            // Events are looked up under the ChatLog field "session", not under the column name
            // session_id.
            super("session_id", false, MHWatch4ChatLog.eventTypesByField.get("session"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, ChatLog object) {
            // Delegates to ChatLogPersistence.writeSessionId with this column. The int overload
            // below puts a plain session id under this column's name.
            ChatLogPersistence.writeSessionId(this, values, object);
        }

        public void writeValue(@NonNull ContentValues values, int sessionId) {
            values.put(getName(), sessionId);
        }

        @Override
        public void bindCursor(Cursor cursor, ChatLog object) {
        }
    }

    static class DbColumn_sender_id extends Column.TypeLong<ChatLog> {
        DbColumn_sender_id() {
            // Events are looked up under the ChatLog field "sender".
            super("sender_id", false, MHWatch4ChatLog.eventTypesByField.get("sender"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, ChatLog object) {
            // Delegates to ChatLogPersistence.writeSenderId. The Long overload accepts null, which
            // ContentValues stores as SQL NULL.
            ChatLogPersistence.writeSenderId(this, values, object);
        }

        public void writeValue(@NonNull ContentValues values, Long senderId) {
            values.put(getName(), senderId);
        }

        @Override
        public void bindCursor(Cursor cursor, ChatLog object) {
        }
    }

    static class DbColumn_timestamp extends Column.TypeLong<ChatLog> {
        DbColumn_timestamp() {
            super("timestamp", false, MHWatch4ChatLog.eventTypesByField.get("timestamp"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, ChatLog object) {
            // ChatLogPersistence.writeTimestamp produces the stored value; the long overload puts
            // the given seconds value as is.
            ChatLogPersistence.writeTimestamp(this, values, object);
        }

        public void writeValue(@NonNull ContentValues values, long seconds) {
            values.put(getName(), seconds);
        }

        @Override
        public void bindCursor(Cursor cursor, ChatLog object) {
        }
    }

    static class DbColumn_type extends Column.TypeInteger<ChatLog> {
        DbColumn_type() {
            super("type", false, MHWatch4ChatLog.eventTypesByField.get("type"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, ChatLog object) {
            // type and status are written directly from ChatLog's getters, with no persistence
            // helper.
            values.put(getName(), object.getType());
        }

        @Override
        public void bindCursor(Cursor cursor, ChatLog object) {
        }
    }

    static class DbColumn_status extends Column.TypeInteger<ChatLog> {
        DbColumn_status() {
            super("status", false, MHWatch4ChatLog.eventTypesByField.get("status"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, ChatLog object) {
            values.put(getName(), object.getStatus());
        }

        /**
         * Lets callers write a status value without a ChatLog object, under this column's name.
         */
        public void writeValue(@NonNull ContentValues values, int status) {
            values.put(getName(), status);
        }

        @Override
        public void bindCursor(Cursor cursor, ChatLog object) {
        }
    }

    static class DbColumn_content extends Column.TypeBlob<ChatLog> {
        DbColumn_content() {
            super("content", false, MHWatch4ChatLog.eventTypesByField.get("content"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, ChatLog object) {
            ChatLogPersistence.writeContent(this, values, object);
        }

        public void writeValue(@NonNull ContentValues values, byte[] bytes) {
            // writeBytes is TypeBlob's own writer, so the byte array goes in as given.
            writeBytes(values, bytes);
        }

        @Override
        public void bindCursor(Cursor cursor, ChatLog object) {
            // content is one of the few columns read back; ChatLogPersistence.readContent turns
            // the stored blob into the log's content.
            ChatLogPersistence.readContent(this, cursor, object);
        }
    }

    /**
     * ex0..ex3: four free long values of a log, -1 when unset.
     */
    static class DbColumn_ex extends Column.TypeLong<ChatLog> {
        /**
         * Selects which of ex0..ex3 this column handles (0 to 3); the index also forms the column
         * name and the event key.
         */
        private final int index;

        DbColumn_ex(int index) {
            // For index 2, this yields column "ex2" and event key "ex2".
            super("ex" + index, false, MHWatch4ChatLog.eventTypesByField.get("ex" + index));
            this.index = index;
        }

        @Override
        public void writeValue(@NonNull ContentValues values, ChatLog object) {
            // Writes getExtra(index) as is, so an unset extra is stored as its current value
            // rather than as NULL.
            values.put(getName(), object.getExtra(index));
        }

        @Override
        public void bindCursor(Cursor cursor, ChatLog object) {
            // readLong is given -1 as its default, which matches the unset value of an extra.
            object.setExtra(index, readLong(cursor, -1L));
        }
    }
}
