/*
 * Describes the seven columns of the friendship request table and the operations on that table. It
 * creates or upgrades the table, turns a request into ContentValues, copies stored flags back into
 * a request, and tells whether a watch event touches a stored field. Every operation starts from
 * getColumns, which lists the shared static column objects, and hands that list with the table
 * name to a Column helper. All columns are written, but only pending and read are read from a
 * cursor, and both default to true when the row has no value. contact_id and timestamp are written
 * by MHFriendshipRequestPersistence, which receives the column object.
 */
package com.telvilix.mhsdk.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.LinkedList;
import java.util.List;

/**
 * Maps MHFriendshipRequest fields to the columns of the friendship request table: one row per
 * contact (contact_id is the key), the timestamp kept in seconds.
 */
class DbColumn4MHFriendshipRequest {

    /**
     * One shared instance of each column. getColumns adds these same objects, and
     * MHFriendshipRequestPersistence receives the contact_id and timestamp instances to write
     * single values.
     */
    static DbColumn_contact_id contactIdColumn = new DbColumn_contact_id();
    static DbColumn_direction directionColumn = new DbColumn_direction();
    static DbColumn_message messageColumn = new DbColumn_message();
    static DbColumn_pending pendingColumn = new DbColumn_pending();
    static DbColumn_read readColumn = new DbColumn_read();
    static DbColumn_remark remarkColumn = new DbColumn_remark();
    static DbColumn_timestamp timestampColumn = new DbColumn_timestamp();

    /**
     * The only per-instance state, so the same columns can describe a table under any name passed
     * in.
     */
    private final String tableName;

    DbColumn4MHFriendshipRequest(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Builds a new list on every call; contact_id comes first.
     */
    List<Column<?, MHFriendshipRequest>> getColumns() {
        // Each caller gets its own list, so adding to or removing from it never changes what later
        // calls return.
        List<Column<?, MHFriendshipRequest>> columns = new LinkedList<>();
        columns.add(contactIdColumn);
        columns.add(directionColumn);
        columns.add(messageColumn);
        columns.add(pendingColumn);
        columns.add(readColumn);
        columns.add(remarkColumn);
        columns.add(timestampColumn);
        return columns;
    }

    /**
     * Creates the table, or adds the columns it lacks. Returns the columns the table had before,
     * or null when it was just created.
     */
    List<String> createTable(MHPersistence persistence, Column.ColumnHook... columnHooks) {
        // Any hooks go straight to Column.createOrUpdateTable. prepare makes the same call with no
        // hooks and drops the returned list.
        return Column.createOrUpdateTable(persistence, tableName, getColumns(), columnHooks);
    }

    /**
     * Makes sure every column exists once the module is ready.
     */
    void prepare(MHPersistence persistence) {
        Column.createOrUpdateTable(persistence, tableName, getColumns());
    }

    /**
     * True when the event reports a change of a stored field (read or pending).
     */
    boolean isDbColumnEvent(WatchEvent event) {
        // Delegates to Column.matchesEvent over all seven columns. Only pending and read carry a
        // watch field class; the other columns pass null.
        return Column.matchesEvent(event, getColumns());
    }

    ContentValues toContentValues(MHFriendshipRequest request) {
        // Covers all seven columns. Of their writeValue methods, contact_id and timestamp go
        // through MHFriendshipRequestPersistence, and the other five read the request's getters
        // directly.
        return Column.toContentValues(request, getColumns());
    }

    /**
     * Copies the stored flags of the cursor's current row into the request; the other fields are
     * final and given when the request is created.
     */
    void readInto(Cursor cursor, MHFriendshipRequest request) {
        // Only pending and read have a non-empty bindCursor, so those two flags are the only
        // fields this changes.
        Column.readAll(cursor, request, getColumns());
    }

    static class DbColumn_contact_id extends Column.TypeLong<MHFriendshipRequest> {
        DbColumn_contact_id() {
            // The only column built with true as its second argument; every other column passes
            // false.
            super("contact_id", true, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHFriendshipRequest request) {
            // Hands this column object over, so MHFriendshipRequestPersistence writes the id
            // rather than this method reading it from the request.
            MHFriendshipRequestPersistence.writeContactId(this, values, request);
        }

        /**
         * Puts the id under "contact_id" without looking at any request.
         */
        public void writeValue(@NonNull ContentValues values, long contactId) {
            values.put(getName(), contactId);
        }

        /**
         * Left empty, so the id is never read back into a request.
         */
        @Override
        public void bindCursor(@NonNull Cursor cursor, MHFriendshipRequest request) {
        }
    }

    /**
     * Holds the Types.Direction constant by name.
     */
    static class DbColumn_direction extends Column.TypeString<MHFriendshipRequest> {
        DbColumn_direction() {
            super("direction", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHFriendshipRequest request) {
            // A null direction stores a null value instead of calling toString; otherwise the
            // constant's toString text is stored.
            writeValue(values, request.getDirection() == null ? null : request.getDirection().toString());
        }

        public void writeValue(@NonNull ContentValues values, String direction) {
            values.put(getName(), direction);
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHFriendshipRequest request) {
        }
    }

    static class DbColumn_message extends Column.TypeString<MHFriendshipRequest> {
        DbColumn_message() {
            super("message", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHFriendshipRequest request) {
            // Stored as given, null included.
            values.put(getName(), request.getMessage());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHFriendshipRequest request) {
        }
    }

    static class DbColumn_pending extends Column.TypeBoolean<MHFriendshipRequest> {
        DbColumn_pending() {
            // Only pending and read pass a field class from
            // MHWatch4FriendshipRequest.fieldClasses, looked up under the same name as the column.
            super("pending", false, MHWatch4FriendshipRequest.fieldClasses.get("pending"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHFriendshipRequest request) {
            writeValue(values, request.isPending());
        }

        public void writeValue(@NonNull ContentValues values, boolean pending) {
            values.put(getName(), pending);
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHFriendshipRequest request) {
            // The default passed is true, so a row with no stored value makes the request pending.
            request.setPending(readBoolean(cursor, true));
        }
    }

    static class DbColumn_read extends Column.TypeBoolean<MHFriendshipRequest> {
        DbColumn_read() {
            super("read", false, MHWatch4FriendshipRequest.fieldClasses.get("read"));
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHFriendshipRequest request) {
            writeValue(values, request.isRead());
        }

        public void writeValue(@NonNull ContentValues values, boolean read) {
            values.put(getName(), read);
        }

        /**
         * The stored flag, or the default when the row has none.
         */
        boolean readOrDefault(Cursor cursor, boolean defValue) {
            // Lets a caller choose its own default, whereas bindCursor always uses true.
            return readBoolean(cursor, defValue);
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHFriendshipRequest request) {
            // As with pending, a missing value counts as read.
            request.setRead(readBoolean(cursor, true));
        }
    }

    static class DbColumn_remark extends Column.TypeString<MHFriendshipRequest> {
        DbColumn_remark() {
            super("remark", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHFriendshipRequest request) {
            // Stored as given, null included.
            values.put(getName(), request.getRemark());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHFriendshipRequest request) {
        }
    }

    /**
     * Seconds in the table, milliseconds in memory.
     */
    static class DbColumn_timestamp extends Column.TypeLong<MHFriendshipRequest> {
        DbColumn_timestamp() {
            super("timestamp", false, null);
        }

        @Override
        public void writeValue(@NonNull ContentValues values, MHFriendshipRequest request) {
            // Delegates to MHFriendshipRequestPersistence with this column, which has the seconds
            // overload below.
            MHFriendshipRequestPersistence.writeTimestamp(this, values, request);
        }

        /**
         * Expects seconds already; it puts the number as is and converts nothing.
         */
        public void writeValue(@NonNull ContentValues values, long seconds) {
            values.put(getName(), seconds);
        }

        /**
         * Empty, so readInto never restores the timestamp from a row.
         */
        @Override
        public void bindCursor(@NonNull Cursor cursor, MHFriendshipRequest request) {
        }
    }
}
