/*
 * Follows the same column-mapping pattern for MHDeviceInfo, with four shared static columns for
 * the admin id, users, serial number and model, followed by this instance's extraColumns. Each
 * operation passes the list from getColumns to a Column helper for table SQL, watch-event
 * matching, conversion to ContentValues, or loading from a cursor. Column names carry a "box"
 * prefix, while the watch field keys taken from MHWatch4DeviceInfo.fieldClasses do not.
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

public class DbColumn4MHDeviceInfo {
    /**
     * Per-instance additions, appended after the four built-in columns each time getColumns runs.
     */
    final List<Column<?, MHDeviceInfo>> extraColumns = new LinkedList<>();

    static DbColumn_boxAdmin adminColumn = new DbColumn_boxAdmin();

    static DbColumn_boxUsers usersColumn = new DbColumn_boxUsers();

    static DbColumn_boxSN snColumn = new DbColumn_boxSN();

    static DbColumn_boxModel modelColumn = new DbColumn_boxModel();

    private final String tableName;

    public DbColumn4MHDeviceInfo(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Returns a new list each call, with the order adminColumn, usersColumn, snColumn, modelColumn
     * and then the extras.
     */
    List<Column<?, MHDeviceInfo>> getColumns() {
        List<Column<?, MHDeviceInfo>> columns = new LinkedList<>();

        columns.add(adminColumn);
        columns.add(usersColumn);
        columns.add(snColumn);
        columns.add(modelColumn);
        columns.addAll(extraColumns);
        return columns;
    }

    /**
     * Uses the table name fixed at construction, and hands the hooks unchanged to
     * Column.createOrUpdateTable.
     */
    List<String> buildSqlStatements(MHPersistence persistence, Column.ColumnHook... extraColumnHooks) {
        List<String> sqlStatements = Column.createOrUpdateTable(persistence, tableName, getColumns(),
                extraColumnHooks);
        return sqlStatements;
    }

    boolean matchesEvent(WatchEvent event) {
        return Column.matchesEvent(event, getColumns());
    }

    ContentValues toContentValues(MHDeviceInfo device) {
        return Column.toContentValues(device, getColumns());
    }

    void loadFromCursor(Cursor cursor, MHDeviceInfo device) {
        Column.readAll(cursor, device, getColumns());
    }

    /**
     * Stores the admin id as a long; when the cursor gives no value, readLong falls back to -1.
     */
    static class DbColumn_boxAdmin extends Column.TypeLong<MHDeviceInfo> {

        DbColumn_boxAdmin() {
            super("boxAdmin", false, MHWatch4DeviceInfo.fieldClasses.get("adminId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHDeviceInfo deviceInfo) {
            entries.put(this.getName(), deviceInfo.getAdminId());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHDeviceInfo deviceInfo) {
            deviceInfo.setAdminId(readLong(cursor, -1l));
        }
    }

    /**
     * Both writing and reading go through MHContactPersistence, so the text form of the users
     * value in this column is defined there; changing one side without the other would break
     * round-tripping.
     */
    static class DbColumn_boxUsers extends Column.TypeString<MHDeviceInfo> {

        DbColumn_boxUsers() {
            super("boxUsers", false, MHWatch4DeviceInfo.fieldClasses.get("users"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHDeviceInfo deviceInfo) {
            MHContactPersistence.writeBoxUsers(this, entries, deviceInfo);
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHDeviceInfo deviceInfo) {
            MHContactPersistence.readBoxUsers(this, cursor, deviceInfo);
        }
    }

    /**
     * Holds the device serial number as plain text, with a null fallback when the cursor has no
     * value.
     */
    static class DbColumn_boxSN extends Column.TypeString<MHDeviceInfo> {
        DbColumn_boxSN() {
            super("boxSN", false, MHWatch4DeviceInfo.fieldClasses.get("sn"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHDeviceInfo deviceInfo) {
            entries.put(this.getName(), deviceInfo.getSn());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHDeviceInfo deviceInfo) {
            deviceInfo.setSn(readString(cursor, null));
        }
    }

    static class DbColumn_boxModel extends Column.TypeString<MHDeviceInfo> {
        DbColumn_boxModel() {
            super("boxModel", false, MHWatch4DeviceInfo.fieldClasses.get("model"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHDeviceInfo deviceInfo) {
            entries.put(this.getName(), deviceInfo.getModel());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHDeviceInfo deviceInfo) {
            deviceInfo.setModel(readString(cursor, null));
        }
    }
}
