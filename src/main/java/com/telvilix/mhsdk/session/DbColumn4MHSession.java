/*
 * Describes how an MHSession maps onto a database table: six fixed columns (id, contact_id,
 * group_id, recent_log, draft, unread) followed by any extra columns. Each column knows how to
 * write its field into ContentValues and how to bind values from a Cursor. getColumns assembles
 * that list in this order on every call, and query, matchesEvent and toContentValues each pass it
 * to the static helpers in Column. Each column is also tied to the watch event types registered
 * for its session field.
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

public class DbColumn4MHSession {

    /**
     * Column objects are static and shared by every instance; only the table name and extraColumns
     * differ per table.
     */
    static DbColumn_id idColumn = new DbColumn_id();
    static DbColumn_contact_id contactIdColumn = new DbColumn_contact_id();
    static DbColumn_group_id    groupIdColumn   = new DbColumn_group_id();
    static DbColumn_recent_log  recentLogColumn = new DbColumn_recent_log();
    static DbColumn_draft       draftColumn     = new DbColumn_draft();
    static DbColumn_unread      unreadColumn    = new DbColumn_unread();
    /**
     * Appended after the six fixed columns by getColumns, in insertion order.
     */
    final List<Column<?, MHSession>> extraColumns = new LinkedList<>();
    private final String tableName;

    public DbColumn4MHSession(String tableName) {
        this.tableName = tableName;
    }

    List<Column<?, MHSession>> getColumns() {
        // A fresh list on each call, so callers can change it without touching extraColumns or the
        // shared columns.
        List<Column<?, MHSession>> columns = new LinkedList<>();
        columns.add(idColumn);
        columns.add(contactIdColumn);
        columns.add(groupIdColumn);
        columns.add(recentLogColumn);
        columns.add(draftColumn);
        columns.add(unreadColumn);
        columns.addAll(extraColumns);
        return columns;
    }

    List<String> query(MHPersistence persistence, Column.ColumnHook... columnHooks) {
        return Column.createOrUpdateTable(persistence, tableName, getColumns(), columnHooks);
    }

    boolean matchesEvent(WatchEvent event) {
        return Column.matchesEvent(event, getColumns());
    }

    ContentValues toContentValues(MHSession session) {
        return Column.toContentValues(session, getColumns());
    }

    static class DbColumn_unread extends Column.TypeInteger<MHSession> {
        DbColumn_unread() {
            // Event types are looked up in MHWatch4Session.eventTypesByField by the session field
            // name, which differs from the column name for recent_log (recentLogId), group_id
            // (groupId) and contact_id (contactId).
            super("unread", false, MHWatch4Session.eventTypesByField.get("unread"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHSession object) {
            values.put(getName(), object.getUnreadCount());
        }


        @Override
        public void bindCursor(@NonNull Cursor cursor, MHSession object) {
            // The value from readInteger is passed straight to setUnread; the draft column binds
            // its string the same way.
            object.setUnread(readInteger(cursor, null));
        }
    }

    static class DbColumn_draft extends Column.TypeString<MHSession> {
        DbColumn_draft() {
            super("draft", false, MHWatch4Session.eventTypesByField.get("draft"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHSession object) {
            values.put(getName(), object.getDraft());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHSession object) {
            object.setDraft(readString(cursor, null));
        }
    }

    static class DbColumn_recent_log extends Column.TypeLong<MHSession> {
        DbColumn_recent_log() {
            super("recent_log", false, MHWatch4Session.eventTypesByField.get("recentLogId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHSession object) {
            // Writing is delegated to MHSessionPersistence, which is handed this column along with
            // the values and the session; group_id and contact_id do the same.
            MHSessionPersistence.putRecentLog(this, values, object);
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHSession object) {
        }
    }

    static class DbColumn_group_id extends Column.TypeString<MHSession> {
        DbColumn_group_id() {
            super("group_id", false, MHWatch4Session.eventTypesByField.get("groupId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHSession object) {
            MHSessionPersistence.putGroupId(this, values, object);
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHSession object) {
        }
    }

    static class DbColumn_contact_id extends Column.TypeLong<MHSession> {
        DbColumn_contact_id() {
            super("contact_id", false, MHWatch4Session.eventTypesByField.get("contactId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHSession object) {
            MHSessionPersistence.putContactId(this, values, object);
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHSession object) {
        }
    }

    static class DbColumn_id extends Column.TypeInteger<MHSession> {
        DbColumn_id() {
            // The only column constructed with true as its second argument.
            super("id", true, MHWatch4Session.eventTypesByField.get("id"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHSession object) {
            values.put(getName(), object.getId());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHSession object) {
        }
    }


}
