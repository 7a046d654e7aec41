/*
 * Typed table columns and static helpers that build SQL around them. A column knows its name, its
 * SQL type, whether it is the primary key, and which watch event type concerns it. Subclasses move
 * values between an owner object and ContentValues or a Cursor. The static helpers use column
 * lists to build CREATE TABLE and ALTER TABLE text, to add missing columns to an existing table,
 * to convert whole objects, and to build WhereCondition clauses with "?" placeholders whose args
 * match them in order.
 */
package com.telvilix.mhsdk.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.DbUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import junit.framework.Assert;

/**
 * T is the value type read from a cursor, and O is the owner object that values are written from
 * and bound into.
 */
public abstract class Column<T, O> {
    /**
     * Checked only by matchesEvent, with instance matching, so subclasses of the event also count.
     * A null value means the column reacts to no event.
     */
    protected final Class<? extends WatchEvent> watchEventType;
    /**
     * Used only by createTableSql. addColumnSql never adds a primary key clause.
     */
    protected final boolean primaryKey;
    protected final String name;

    protected Column(String name, boolean primaryKey, Class<? extends WatchEvent> watchEventType) {
        this.name = name;
        this.primaryKey = primaryKey;
        this.watchEventType = watchEventType;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getColumnName() {
        return name;
    }

    /**
     * Receives the whole owner object and extracts its own field. toContentValues calls it once
     * for each column.
     */
    public abstract void writeValue(@NonNull ContentValues cv, O value);

    /**
     * Copies this column's value from the cursor's current row into the owner object. readAll
     * calls it for each column.
     */
    public abstract void bindCursor(Cursor cursor, O value);

    public abstract T readValue(Cursor cursor, @Nullable T defValue);

    /**
     * A null default leads each typed subclass to its own fallback: null for strings, 0 for
     * numbers, false for booleans.
     */
    public T read(Cursor cursor) {
        return readValue(cursor, null);
    }

    public abstract String getSqlType();

    public static abstract class TypeString<O> extends Column<String, O> {
        public TypeString(String name, boolean primaryKey, Class<? extends WatchEvent> watchEventType) {
            super(name, primaryKey, watchEventType);
        }

        public void writeString(@NonNull ContentValues cv, String value) {
            cv.put(getName(), value);
        }

        public String readString(Cursor cursor, @Nullable String defValue) {
            String result = DbUtil.getString(cursor, getColumnName());
            // A null from DbUtil, such as an SQL NULL, is replaced by defValue.
            return (result != null) ? result : defValue;
        }

        @Override
        public String readValue(Cursor cursor, @Nullable String defValue) {
            return readString(cursor, defValue);
        }

        @Override
        public String getSqlType() {
            return "TEXT";
        }
    }

    public static abstract class TypeInteger<O> extends Column<Integer, O> {
        public TypeInteger(String name, boolean primaryKey, Class<? extends WatchEvent> watchEventType) {
            super(name, primaryKey, watchEventType);
        }

        public void writeInteger(@NonNull ContentValues cv, Integer value) {
            cv.put(getName(), value);
        }

        public Integer readInteger(Cursor cursor, @Nullable Integer defValue) {
            // With a null default, 0 is handed to DbUtil.getInt, so read(cursor) yields 0 instead
            // of null.
            Integer tmpDefRet = (defValue == null) ? 0 : defValue;
            return DbUtil.getInt(cursor, getColumnName(), tmpDefRet);
        }

        @Override
        public Integer readValue(Cursor cursor, @Nullable Integer defValue) {
            return readInteger(cursor, defValue);
        }

        @Override
        public String getSqlType() {
            return "INTEGER";
        }
    }

    public static abstract class TypeLong<O> extends Column<Long, O> {
        public TypeLong(String name, boolean primaryKey, Class<? extends WatchEvent> watchEventType) {
            super(name, primaryKey, watchEventType);
        }

        public void writeLong(@NonNull ContentValues cv, Long value) {
            cv.put(getName(), value);
        }

        public Long readLong(Cursor cursor, @Nullable Long defValue) {
            // Same fallback as readInteger, with 0L.
            Long tmpDefRet = (defValue == null) ? 0L : defValue;
            return DbUtil.getLong(cursor, getColumnName(), tmpDefRet);
        }

        @Override
        public Long readValue(Cursor cursor, @Nullable Long defValue) {
            return readLong(cursor, defValue);
        }

        @Override
        public String getSqlType() {
            // SQLite INTEGER holds up to 8 bytes, so one declared type serves both int and long
            // columns.
            return "INTEGER";
        }
    }

    public static abstract class TypeShort<O> extends Column<Short, O> {
        protected TypeShort() {
            super(null, false, null);
        }
    }

    public static abstract class TypeDouble<O> extends Column<Double, O> {
        protected TypeDouble() {
            super(null, false, null);
        }
    }

    public static abstract class TypeFloat<O> extends Column<Float, O> {
        protected TypeFloat() {
            super(null, false, null);
        }
    }

    public static abstract class TypeBoolean<O> extends Column<Boolean, O> {
        public TypeBoolean(String name, boolean primaryKey, Class<? extends WatchEvent> watchEventType) {
            super(name, primaryKey, watchEventType);
        }

        public void writeBoolean(@NonNull ContentValues cv, Boolean value) {
            cv.put(getName(), value);
        }

        public Boolean readBoolean(Cursor cursor, @Nullable Boolean defValue) {
            // With a null default, false is handed to DbUtil.getBoolean.
            Boolean tmpDefRet = (defValue == null) ? false : defValue;
            return DbUtil.getBoolean(cursor, getColumnName(), tmpDefRet);
        }

        @Override
        public Boolean readValue(Cursor cursor, @Nullable Boolean defValue) {
            return readBoolean(cursor, defValue);
        }

        @Override
        public String getSqlType() {
            return "BOOL";
        }
    }

    public static abstract class TypeBlob<O> extends Column<Blob, O> {
        public TypeBlob(String name, boolean primaryKey, Class<? extends WatchEvent> watchEventType) {
            super(name, primaryKey, watchEventType);
        }

        public void writeBytes(@NonNull ContentValues cv, byte[] bytes) {
            // A null array is stored as SQL NULL through putNull, since ContentValues is given no
            // value.
            if (bytes == null) {
                cv.putNull(getName());
            } else {
                cv.put(getName(), bytes);
            }
        }

        public Blob readBlob(Cursor cursor, @Nullable Blob defValue) {
            // A new Blob is built on every call, and its data is whatever DbUtil.getBlob returns.
            Blob blob = new Blob();
            blob.data = DbUtil.getBlob(cursor, getColumnName());
            return blob;
        }

        @Override
        public Blob readValue(Cursor cursor, @Nullable Blob defValue) {
            return readBlob(cursor, defValue);
        }

        @Override
        public String getSqlType() {
            return "BLOB";
        }
    }

    /**
     * Wraps a byte array so it can serve as the value type T.
     */
    public static class Blob {
        public byte[] data;
    }

    /**
     * Rewrites the definition text of one column during createTableSql. applyHook gets text such
     * as "id TEXT primary key" and returns the text to use instead.
     */
    public static abstract class ColumnHook {

        private final Column column;

        public ColumnHook(@NonNull Column column) {
            this.column = column;
        }

        public abstract String applyHook(String sql);
    }

    /**
     * Example: table "T" with columns id (TEXT, primary key) and n (INTEGER) gives "CREATE TABLE
     * T(id TEXT primary key, n INTEGER);".
     */
    public static <O> String createTableSql(String tableName, List<Column<?, O>> columns, ColumnHook... columnHooks) {
        if (tableName == null) {
            throw new UnsupportedOperationException("tableName == null");
        }
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(tableName).append("(");
        boolean first = true;
        for (Column<?, O> column : columns) {
            if (!first) {
                builder.append(", ");
            }
            String sql = column.getName() + " " + column.getSqlType();
            if (column.primaryKey) {
                sql += " primary key";
            }
            for (ColumnHook hook : columnHooks) {
                // Matched by reference, so a hook applies only when it was built with the same
                // Column instance that is in the list. Several hooks for one column run in
                // argument order, each getting the previous output.
                if (hook.column == column) {
                    sql = hook.applyHook(sql);
                }
            }
            builder.append(sql);
            first = false;
        }
        builder.append(");");
        String createScript = builder.toString();
        return createScript;
    }

    /**
     * Returns the column names as they were before any change, or null when the table was just
     * created, so callers can tell a new table from an upgraded one.
     */
    public static <O> List<String> createOrUpdateTable(MHPersistence persistence, String tableName,
                                                       List<Column<?, O>> columns, ColumnHook... columnHooks) {
        List<String> oldColumns = persistence.getColumnNames(tableName);
        // A null column list is taken to mean the table does not exist yet, so the full CREATE
        // TABLE runs and hooks apply.
        if (oldColumns == null) {
            persistence.execute(createTableSql(tableName, columns, columnHooks));
        } else {
            List<String> added = new LinkedList<>();
            for (Column<?, O> column : columns) {
                // Columns are matched by name only. Existing columns are never retyped or dropped,
                // and hooks are not applied to columns added here.
                if (!oldColumns.contains(column.getName())) {
                    persistence.execute(addColumnSql(tableName, column));
                    added.add(column.getName());
                }
            }

            List<String> current = persistence.getColumnNames(tableName);
            // Re-reads the schema to confirm the ALTERs took effect. If any added name is missing,
            // the db is closed, the names are read again, and the assertion throws if a column is
            // still missing.
            if (!added.isEmpty() && !current.containsAll(added)) {
                MxLog.warn("reopen DB to correct columns");
                persistence.closeDb();
                Assert.assertTrue(persistence.getColumnNames(tableName).containsAll(added));
            }
        }
        return oldColumns;
    }

    public static String addColumnSql(String tableName, Column<?, ?> column) {
        if (tableName == null) {
            throw new UnsupportedOperationException("tableName == null");
        }
        // Example: table "T" with column n (INTEGER) gives "ALTER TABLE T ADD n INTEGER;".
        String sql = "ALTER TABLE " + tableName + " ADD " + column.getName() + " " + column.getSqlType() + ";";
        return sql;
    }

    /**
     * True as soon as any column's watch event type matches the event. Columns with no type are
     * skipped, and an empty list gives false.
     */
    public static <O> boolean matchesEvent(WatchEvent event, List<Column<?, O>> columns) {
        for (Column<?, O> column : columns) {
            if (column.watchEventType == null) {
                continue;
            }
            if (column.watchEventType.isInstance(event)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static <O> ContentValues toContentValues(O object, List<Column<?, O>> columns) {
        ContentValues cv = new ContentValues();
        for (Column<?, O> column : columns) {
            column.writeValue(cv, object);
        }
        return cv;
    }

    @SuppressWarnings("unchecked")
    public static <O> void readAll(Cursor cursor, O object, List<Column<?, O>> columns) {
        for (Column<?, O> column : columns) {
            column.bindCursor(cursor, object);
        }
    }

    /**
     * When the table is given, the column name is prefixed with it. Booleans are bound as "1" or
     * "0", and other values as their String.valueOf text. A null value replaces the whole clause
     * with "is null" ("is not null" for "<>") and no arguments, because "= ?" never matches NULL
     * in SQL.
     */
    private static WhereCondition buildCondition(String table, Column column, Object value, String operator) {
        // Example: table "m", column uid, value true, operator "=" gives clause "m.uid=?" and args
        // ["1"]. There are no spaces around the operator.
        String prefix = StringUtil.isEmpty(table) ? "" : table + ".";
        WhereCondition condition = new WhereCondition();
        condition.clause = prefix + column.getName();
        condition.clause += operator;
        condition.clause += "?";
        if (value instanceof Boolean) {
            condition.args = new String[]{(Boolean) value ? "1" : "0"};
        } else {
            condition.args = new String[]{String.valueOf(value)};
        }
        if (value == null) {
            condition.clause = String.format(Locale.getDefault(),
                    "<>".equals(operator) ? "%s is not null" : "%s is null", prefix + column.getName());
            // Note that with the "<>" operator a null value gives "is not null".
            condition.args = null;
        }

        return condition;
    }

    @SuppressWarnings("unchecked")
    public static WhereCondition equalsCondition(String table, Column column, Object value) {
        return buildCondition(table, column, value, "=");
    }

    /**
     * No table prefix is used, so the bare column name appears in the clause.
     */
    public static WhereCondition equalsCondition(Column column, Object value) {
        return equalsCondition(null, column, value);
    }

    /**
     * Conditions that are null or have an empty clause are skipped. Each kept clause is wrapped in
     * parentheses so OR inside one stays grouped. Example with AND: "a=?" ["x"] and "b is null"
     * (no args) give "(a=?) AND (b is null)" with args ["x"]. With no usable conditions, the
     * clause is "" and args is empty.
     */
    public static WhereCondition joinConditions(boolean and, WhereCondition... conditions) {
        WhereCondition result = new WhereCondition();
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>(conditions.length);
        for (WhereCondition wc : conditions) {
            if (wc != null && !StringUtil.isEmpty(wc.clause)) {
                if (selection.length() > 0) {
                    selection.append(and ? " AND " : " OR ");
                }
                selection.append("(");
                selection.append(wc.clause);
                selection.append(")");
                if (wc.args != null) {
                    args.addAll(Arrays.asList(wc.args));
                }
            }
        }
        result.clause = selection.toString();
        result.args = args.toArray(new String[args.size()]);
        return result;
    }

    private static WhereCondition buildConditions(boolean and, String table, List<Column> columns, List<Object> values) {
        // The lists must have the same size, because values are paired with columns by index.
        if (columns.size() != values.size()) {
            throw new UnsupportedOperationException("columns.length != values.length");
        }
        List<WhereCondition> wcs = new ArrayList<>(columns.size());
        for (int i = 0; i < columns.size(); ++i) {
            // values.get(i) has static type Object, so each pair goes to the single-value equality
            // overload and a null value becomes "is null".
            wcs.add(equalsCondition(table, columns.get(i), values.get(i)));
        }
        return joinConditions(and, wcs.toArray(new WhereCondition[0]));
    }

    /**
     * Example: columns [a, b] and values ["x", null] give "(a=?) AND (b is null)" with args ["x"].
     */
    public static WhereCondition allOf(List<Column> columns, List<Object> values) {
        return buildConditions(true, null, columns, values);
    }

    public static WhereCondition allOf(Column[] columns, Object[] values) {
        return allOf(Arrays.asList(columns), Arrays.asList(values));
    }

    private static WhereCondition inCondition(boolean inSet, String table, Column column, Collection<?> values) {
        String prefix = StringUtil.isEmpty(table) ? "" : table + ".";
        StringBuilder builder = new StringBuilder(prefix + column.getName());
        if (inSet) {
            builder.append(" in (");
        } else {
            builder.append(" not in (");
        }
        List<String> selectionArgs = new ArrayList<>(values.size());
        String delimiter = "";
        for (Object value : values) {
            // Null entries are logged and dropped, because IN never matches NULL. Example: values
            // [1, null, 3] give "c in (?,?)" with args ["1","3"].
            if (value == null) {
                MxLog.warn("invalid option: null");
                continue;
            }
            builder.append(delimiter).append("?");
            delimiter = ",";
            selectionArgs.add(String.valueOf(value));
        }
        builder.append(")");
        WhereCondition result = new WhereCondition();
        result.clause = builder.toString();
        result.args = selectionArgs.toArray(new String[selectionArgs.size()]);
        return result;
    }

    public static WhereCondition inCondition(String table, Column column, Collection<?> values) {
        // An empty set can match no row, so the constant-false clause "0" is returned. A single
        // value becomes a plain equality, and a single null becomes "is null".
        if (values == null || values.isEmpty()) {
            return WhereCondition.ALWAYS_FALSE;
        } else if (values.size() == 1) {
            return equalsCondition(table, column, values.toArray()[0]);
        } else {
            return inCondition(true, table, column, values);
        }
    }

    public static WhereCondition inCondition(Column column, Collection<?> values) {
        return inCondition(null, column, values);
    }

    public static WhereCondition notInCondition(String table, Column column, Collection<?> values) {
        // Nothing to exclude means every row matches, so the clause is "1". A single value uses
        // "<>", and a single null becomes "is not null".
        if (values == null || values.isEmpty()) {
            return WhereCondition.ALWAYS_TRUE;
        } else if (values.size() == 1) {
            return buildCondition(table, column, values.toArray()[0], "<>");
        } else {
            return inCondition(false, table, column, values);
        }
    }

    public static WhereCondition notInCondition(Column column, Collection<?> values) {
        return notInCondition(null, column, values);
    }

    /**
     * Any number of values goes through inCondition, so calling with no values gives ALWAYS_FALSE
     * and several values give an IN clause.
     */
    public static WhereCondition equalsCondition(String table, Column column, Object... values) {
        return inCondition(table, column, Arrays.asList(values));
    }

    public static WhereCondition equalsCondition(Column column, Object... values) {
        return equalsCondition(null, column, values);
    }

    /**
     * Holds a selection string and its positional args in the same order as the "?" marks. args
     * may be null when the clause has no placeholders.
     */
    public static class WhereCondition {
        /**
         * SQLite treats a nonzero constant as true and 0 as false. These shared instances carry no
         * args, so joinConditions adds nothing for them.
         */
        public static WhereCondition ALWAYS_TRUE = new WhereCondition("1", null);
        public static WhereCondition ALWAYS_FALSE = new WhereCondition("0", null);
        @Nullable
        public String clause;
        @Nullable
        public String[] args;

        public WhereCondition() {

        }

        public WhereCondition(@Nullable String clause, @Nullable String[] args) {
            this.clause = clause;
            this.args = args;
        }
    }
}
