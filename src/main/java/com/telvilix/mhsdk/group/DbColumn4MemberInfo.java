/*
 * Defines the five columns of a group member row and a table object that creates or upgrades a
 * member table from them. Each column class has a typed writeValue for raw values and a
 * record-based one that reads a MemberInfo. group_id's record form writes nothing, and every
 * bindCursor is empty, so no column fills a record from a cursor. The static column instances are
 * shared by all table objects. tableName and extraColumns are per instance and decide what
 * getColumns lists and which table queryKeys acts on.
 */
package com.telvilix.mhsdk.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;

import java.util.LinkedList;
import java.util.List;

/**
 * Describes the group member tables (TBL_GROUP_MEMBER, and TBL_GROUP_MEMBER_PENDING with only the
 * two key columns). A row is keyed by group id and contact id. MemberInfo is immutable and holds no
 * group id, so MHGroupPersistence writes the rows column by column through the typed writeValue
 * overloads and reads them back with read(Cursor).
 */
public class DbColumn4MemberInfo {

    static class DbColumn_group_id extends Column.TypeString<MemberInfo> {
        DbColumn_group_id() {
            super("group_id", false, null);
        }

        void writeValue(@NonNull ContentValues map, String groupId) {
            // The record overload writes nothing, so this is the only way a group id enters the
            // values.
            writeString(map, groupId);
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MemberInfo record) {
            /* MemberInfo does not know its group; the caller writes the group id */
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MemberInfo record) {
            /* MemberInfo is immutable */
        }
    }

    static class DbColumn_contact_id extends Column.TypeLong<MemberInfo> {
        DbColumn_contact_id() {
            super("contact_id", false, null);
        }

        void writeValue(@NonNull ContentValues map, Long contactId) {
            writeLong(map, contactId);
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MemberInfo record) {
            // record.contact must not be null, since the id is taken from it through getId.
            writeLong(map, record.contact.getId());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MemberInfo record) {
            /* MemberInfo is immutable */
        }
    }

    /**
     * Named nickname in the table but filled from MemberInfo.displayName, and held in the static
     * field displayNameColumn.
     */
    static class DbColumn_nickname extends Column.TypeString<MemberInfo> {
        DbColumn_nickname() {
            super("nickname", false, null);
        }

        void writeValue(@NonNull ContentValues map, String displayName) {
            writeString(map, displayName);
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MemberInfo record) {
            writeString(map, record.displayName);
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MemberInfo record) {
            /* MemberInfo is immutable */
        }
    }

    /**
     * The member's remark in the group (added as TBL_GROUP_MEMBER.remark by DB version 7).
     */
    static class DbColumn_remark extends Column.TypeString<MemberInfo> {
        /**
         * Filled from MemberInfo.alias and held in the static field aliasColumn.
         */
        DbColumn_remark() {
            super("remark", false, null);
        }

        void writeValue(@NonNull ContentValues map, String alias) {
            writeString(map, alias);
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MemberInfo record) {
            writeString(map, record.alias);
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MemberInfo record) {
            /* MemberInfo is immutable */
        }
    }

    static class DbColumn_attacher extends Column.TypeBoolean<MemberInfo> {
        DbColumn_attacher() {
            super("attacher", false, null);
        }

        void writeValue(@NonNull ContentValues map, Boolean attacher) {
            writeBoolean(map, attacher);
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MemberInfo record) {
            // Reads isAttacher() rather than a field, unlike nickname and remark.
            writeBoolean(map, record.isAttacher());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MemberInfo record) {
            /* MemberInfo is immutable */
        }
    }

    /**
     * Shared by every DbColumn4MemberInfo instance; only tableName and extraColumns differ per
     * instance.
     */
    static DbColumn_group_id groupIdColumn = new DbColumn_group_id();
    static DbColumn_contact_id contactIdColumn = new DbColumn_contact_id();
    static DbColumn_nickname displayNameColumn = new DbColumn_nickname();
    static DbColumn_remark aliasColumn = new DbColumn_remark();
    static DbColumn_attacher attacherColumn = new DbColumn_attacher();

    /**
     * The table name passed to Column.createOrUpdateTable.
     */
    private final String tableName;

    public DbColumn4MemberInfo(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Columns added here come after the fixed ones in getColumns.
     */
    final List<Column<?, MemberInfo>> extraColumns = new LinkedList<>();

    /**
     * A fresh list on every call: group id, contact id, display name, remark, attacher, then the
     * extras.
     */
    List<Column<?, MemberInfo>> getColumns() {
        List<Column<?, MemberInfo>> columns = new LinkedList<>();
        columns.add(groupIdColumn);
        columns.add(contactIdColumn);
        columns.add(displayNameColumn);
        columns.add(aliasColumn);
        columns.add(attacherColumn);
        // Extras follow in the order they were added to extraColumns, so the fixed five always
        // come first.
        columns.addAll(extraColumns);
        return columns;
    }

    /**
     * Creates the table, or adds the columns it lacks. Returns the columns it had before, or null
     * when it was just created.
     */
    List<String> queryKeys(MHPersistence persistence, Column.ColumnHook... extraColumnHooks) {
        // The hooks go through untouched. With none given, Column receives an empty array, not
        // null.
        return Column.createOrUpdateTable(persistence, tableName, getColumns(), extraColumnHooks);
    }
}
