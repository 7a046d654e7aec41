package com.telvilix.mhsdk.util;

import android.database.Cursor;

import java.util.Calendar;

/**
 * Cursor reads by column name and the foreign-key clauses used when tables are created.
 * A column that the cursor lacks, or a SQL NULL, reads as the given default (null for strings
 * and blobs).
 */
public class DbUtil {

    /**
     * " REFERENCES table(column)", appended to a column definition.
     */
    public static String referenceClause(String table, String column) {
        return " REFERENCES " + table + "(" + column + ")";
    }

    /**
     * The reference clause with cascading, so deleting or re-keying the referenced row also
     * deletes or updates the referring rows.
     */
    public static String cascadeReferenceClause(String table, String column) {
        return referenceClause(table, column) + " ON DELETE CASCADE ON UPDATE CASCADE";
    }

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        return cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column, int defValue) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return defValue;
        }
        return cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column, long defValue) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return defValue;
        }
        return cursor.getLong(index);
    }

    /**
     * Booleans are stored as integers (ContentValues puts true as 1), so any non-zero value reads
     * as true.
     */
    public static Boolean getBoolean(Cursor cursor, String column, Boolean defValue) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return defValue;
        }
        return cursor.getInt(index) != 0;
    }

    public static byte[] getBlob(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        return cursor.getBlob(index);
    }

    /**
     * Times are stored as Unix seconds (getTimeInMillis() / 1000), so the value is multiplied
     * back to milliseconds.
     */
    public static Calendar getCalendar(Cursor cursor, String column, Calendar defValue) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return defValue;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(cursor.getLong(index) * 1000L);
        return calendar;
    }
}
