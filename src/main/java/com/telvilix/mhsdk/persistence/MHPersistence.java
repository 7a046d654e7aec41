/*
 * Base class for a module that owns database tables and works through the shared per-login
 * database. The constructor runs onInit, then checkVersion, and only then registers with
 * MHPersistenceManager, so each later database open runs the version check again. checkVersion
 * compares this module's version with the one saved under its table name and calls onCreate,
 * onUpgrade or onDowngrade before saving the new number. The query, update, delete and index
 * helpers each fetch the database from the manager, which opens it on demand. shouldFlush and
 * matchesPending decide whether pending writes must be flushed before a read so that the read sees
 * them.
 */
package com.telvilix.mhsdk.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.telvilix.mhsdk.util.LoaderUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must supply onCreate and onUpgrade; onInit, onDowngrade and onReady are optional
 * hooks.
 */
public abstract class MHPersistence implements LoaderUtil.IProgressive {
    private final String tableName;
    private final int version;

    /**
     * tableName is also the key under which the module's version is saved, so two modules sharing
     * a name share one version record.
     */
    protected MHPersistence(String tableName, int version) {
        MxLog.info2(tableName, this.getClass().getSimpleName());
        this.tableName = tableName;
        this.version = version;
        // onInit runs before the version check, so fields it sets are ready when onCreate or
        // onUpgrade runs.
        onInit();

        // The module registers after this check, so if the check itself opens the database, the
        // manager's re-check loop does not include this module and it is not checked twice.
        checkVersion();
        MHPersistenceManager.getInstance().addModule(this);
    }

    protected void onInit() {
    }

    void checkVersion() {
        // Returns -1 when no setting store is available, for example when nobody is logged in.
        int versionSaved = MHPersistenceManager.getInstance().getInt(tableName);
        if (version != versionSaved) {
            MxLog.info2("version:", versionSaved, "->", version);
            // A negative saved version means no record, so the tables are created rather than
            // upgraded; for example, saved -1 and version 3 calls onCreate, while saved 2 and
            // version 3 calls onUpgrade(2, 3).
            if (versionSaved < 0) {
                onCreate();
            } else if (version > versionSaved) {
                onUpgrade(versionSaved, version);
            } else if (version < versionSaved) {
                onDowngrade(versionSaved, version);
            }
            // Saving only after the hook means an exception in onCreate or onUpgrade leaves the
            // old number, so the step is tried again.
            MHPersistenceManager.getInstance().putInt(tableName, version);
        }

        // onReady runs on every check, including when the versions already match.
        onReady();
    }

    protected void onDowngrade(int versionSaved, int version) {
    }

    protected void onReady() {
    }

    protected Cursor query(String queryingTable,
                           String[] projection,
                           String whereClause, String[] whereArgs,
                           String groupBy,
                           String having, String orderBy,
                           Integer limit) {
        return MHPersistenceManager.getDb().queryCursor(this, queryingTable, projection, whereClause, whereArgs, groupBy,
                having, orderBy, limit);
    }

    protected Cursor query(String queryingTable,
                           String[] projection,
                           Column.WhereCondition whereCondition,
                           String groupBy,
                           String having, String orderBy,
                           Integer limit) {
        // A null condition becomes a null clause and null args.
        return query(queryingTable, projection, whereCondition == null ? null : whereCondition.clause, whereCondition == null ? null : whereCondition.args, groupBy, having, orderBy, limit);
    }

    /**
     * insert row if no row satisfy whereClause, or update existing row
     */
    protected void insertOrUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
        MHPersistenceManager.getDb().insertOrUpdate(table, values, whereClause, whereArgs);
    }

    protected void insertOrUpdate(String table, ContentValues values, Column.WhereCondition whereCondition) {
        insertOrUpdate(table, values, whereCondition == null ? null : whereCondition.clause, whereCondition == null ? null : whereCondition.args);
    }

    protected void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        MHPersistenceManager.getDb().updateRows(table, values, whereClause, whereArgs);
    }

    protected void update(String table, ContentValues values, Column.WhereCondition whereCondition) {
        update(table, values, whereCondition == null ? null : whereCondition.clause, whereCondition == null ? null : whereCondition.args);
    }

    protected void delete(String table, String whereClause, String[] whereArgs) {
        MHPersistenceManager.getDb().deleteRows(table, whereClause, whereArgs);
    }

    protected void delete(String table, Column.WhereCondition whereCondition) {
        delete(table, whereCondition == null ? null : whereCondition.clause, whereCondition == null ? null : whereCondition.args);
    }

    protected void flush() {
        MxLog.debug();
        MHPersistenceManager.getDb().flush();
    }

    protected int queryInt(String table, String projectionInt, Column.WhereCondition whereCondition, int defaultIfResultSetEmpty) {
        return MHPersistenceManager.getDb().queryInt(this, table, projectionInt, whereCondition == null ? null :
                whereCondition.clause, whereCondition == null ? null : whereCondition.args, defaultIfResultSetEmpty);
    }

    protected int queryInt(String table, String projectionInt, int defaultIfResultSetEmpty) {
        return queryInt(table, projectionInt, null, defaultIfResultSetEmpty);
    }

    protected void setIndexed(String tableName, String columnName, boolean unique) {
        // The empty first argument is passed as the index name; naming is left to DB.createIndex.
        MHPersistenceManager.getDb().createIndex("", tableName, new String[]{columnName}, unique);
    }

    protected void setIndexed(String tableName, Column column, boolean unique) {
        setIndexed(tableName, column.getName(), unique);
    }

    protected void setIndexed(String tableName, String[] columnNames, boolean unique) {
        MHPersistenceManager.getDb().createIndex("", tableName, columnNames, unique);
    }

    /**
     * Copies each column's name in order, so the index column order matches the array.
     */
    protected void setIndexed(String tableName, Column[] columns, boolean unique) {
        String[] columnNames = new String[columns.length];
        for (int i = 0; i < columns.length; ++i) {
            columnNames[i] = columns[i].getName();
        }
        setIndexed(tableName, columnNames, unique);
    }

    public void execute(String sql) {
        MHPersistenceManager.getDb().execSql(sql);
    }

    public static String getDatabaseName() {
        return DB.buildDbName();
    }

    public List<String> getColumnNames(String tableName) {
        return MHPersistenceManager.getDb().getColumnNames(tableName);
    }

    public boolean hasColumn(String tableName, String columnName) {
        return MHPersistenceManager.getDb().columnExists(tableName, columnName);
    }


    protected abstract void onUpgrade(int versionSaved, int version);

    protected abstract void onCreate();

    public void closeDb() {
        MHPersistenceManager.getDb().close();
    }

    /**
     * Called before a read with the writes not yet flushed; it flushes when they could change the
     * read's result.
     */
    void flushIfPending(OperationParas.OperationSet pendingOperations, String queryingTable, String[] projection, String whereColumn, String[] selectionArgs) {
        if (shouldFlush(pendingOperations, queryingTable, projection, whereColumn, selectionArgs)) {
            flush();
        }
    }

    protected boolean shouldFlush(OperationParas.OperationSet pendingOperations, String queryingTable, String[] projection, String whereColumn, String[] selectionArgs) { //todo 此处可再优化
        // A name with a space, such as a join or subquery, can't be looked up in the pending
        // index, so it always flushes.
        if (queryingTable.contains(" ")) {
            MxLog.debug("flush now due to queryingTable is not a pure table name:", queryingTable);
            return true;
        }

        OperationParas.OperationSet.WhereGroup whereGroup = pendingOperations.groupsByTable.get(queryingTable);
        if (whereGroup == null) { //no pending operations
            return false;
        }

        // With no where column, the query can read any row the pending writes touched.
        if (StringUtil.isEmpty(whereColumn)) { //the table to query is affected by pending operations for sure
            return true;
        }

        // Pending writes with no where column are stored under the empty key and can touch any
        // row.
        List<OperationParas> operations = whereGroup.listsByColumn.get("");

        if (operations != null && !operations.isEmpty()) {  //this table is affected with whereColumn==null/"" pending operations for sure
            return true;
        }

        // Lists can be empty because pop leaves empty lists in the map, so only non-empty lists
        // for other columns force a flush.
        for (Map.Entry<String, List<OperationParas>> entry : whereGroup.listsByColumn.entrySet()) { //if there is pending operation for a column other than whereColumn, we flush
            if (entry.getKey().equals(whereColumn)) {
                continue;
            }
            if (!entry.getValue().isEmpty()) {
                return true;
            }
        }

        List<OperationParas> pendingOperationsForWhereColumn = whereGroup.listsByColumn.get(whereColumn);
        if (pendingOperationsForWhereColumn == null) {
            return false;
        }

        // a long pending list is always flushed
        if (pendingOperationsForWhereColumn.size() >= 128) {
            return true;
        }

        // Example: a pending update on table t with where column id and args ["5"]; a read of t by
        // id with ["5"] flushes, while ["6"] does not.
        for (OperationParas operationParas : pendingOperationsForWhereColumn) {
            if (matchesPending(operationParas, queryingTable, projection, whereColumn, selectionArgs)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when a pending write may change rows the read would return; it errs toward true
     * when it can't tell.
     */
    protected boolean matchesPending(OperationParas operationParas, String queryingTable, String[] projection, String queryWhereColumn, String[] selectionArgs) {
        boolean match = false;

        // A table mismatch logs and returns false.
        if (!ObjectUtil.objectsEqual(operationParas.table, queryingTable)) {
            MxLog.error("internal error");
        } else if (operationParas.operation == OperationParas.Operation.DELETE) {
            // Any pending delete counts as a match whatever its args.
            match = true;
        } else {
            if (StringUtil.isEmpty(operationParas.whereColumn) || StringUtil.isEmpty(queryWhereColumn)) {
                //OK, we don't know
                MxLog.error("internal error");
                match = true;
            } else {
                if (!ObjectUtil.objectsEqual(operationParas.whereColumn, queryWhereColumn)) {
                    //just flush
                    MxLog.error("internal error");
                    match = true;
                } else {
                    // Same column: the write matches only when its where args equal the read's
                    // selection args element by element, including nested arrays.
                    match = Arrays.deepEquals(operationParas.whereArgs, selectionArgs);
                }
            }
        }

        return match;
    }
}
