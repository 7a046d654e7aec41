/*
 * Keeps one SQLite database per signed-in user and server environment, and carries the database
 * files over from two older naming schemes before it opens. Writes from the persistence layer go
 * into an in-memory queue. A delayed background task or an explicit flush applies the queue in a
 * single transaction, and queries can ask the caller's persistence object to flush first. The
 * open-helper callbacks keep the one live handle in a field and pass lifecycle events to the
 * manager. When the files were renamed from the older scheme, a fall-through switch applies every
 * schema step from the stored version onward.
 */
package com.telvilix.mhsdk.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.LoaderUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

import static com.telvilix.mhsdk.util.StringUtil.isEmpty;
import static com.telvilix.mhsdk.util.ObjectUtil.objectsEqual;
import static com.telvilix.mhsdk.util.SundryUtil.checkCondition;
import static com.telvilix.mhsdk.util.ThreadUtil.isMainThread;
import static com.telvilix.mhsdk.util.ThreadUtil.runOnThreadDelayed;
import static com.telvilix.mhsdk.util.Types.ThreadMode.BACKGROUND_THREAD;
import static java.util.Arrays.deepEquals;
import static java.util.Arrays.deepToString;

/**
 * Singleton open helper that also owns the pending-write queue. Most methods that touch the handle
 * or the queue are synchronized on this instance, so queued writes, flushes and queries do not
 * interleave.
 */
class DB extends SQLiteOpenHelper implements LoaderUtil.IProgressive {
    /**
     * Passed to SQLiteOpenHelper; when the stored user_version is lower, onUpgrade runs with the
     * stored value as oldVersion.
     */
    private final static int DB_VERSION = 26;
    /**
     * Created on the first getInstance call and dropped by releaseInstance.
     */
    private static DB instance;
    /**
     * The one handle in use; setDatabase closes the previous handle whenever this changes.
     */
    private SQLiteDatabase database = null;

    private static boolean renamed = false; // true when DB is renamed, for data upgrade

    private final MHPersistenceManager manager;
    /**
     * Deferred writes, shared by enqueueOperation, mergeOperation, flushPending and the pre-query
     * flush in queryCursor.
     */
    private final OperationParas.OperationSet pendingOperations = new OperationParas.OperationSet();
    /**
     * lastFlushTime and lastPendingSize feed the skip rule in flushPending that holds back
     * timer-driven flushes while the queue is still growing fast.
     */
    private long lastFlushTime = 0;
    private int lastPendingSize = 0;

    /**
     * Timer path: passes showUI=false, so this flush may defer itself under the skip rule.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushPending(false);
        }
    };

    /**
     * Turned off during large flushes to mute per-row logging, then restored.
     */
    private boolean logEnabled = true;

    /**
     * The file name is worked out, and files may be renamed, inside the super call, before
     * anything is opened.
     */
    private DB(MHPersistenceManager manager) {
        super(MHAppRuntimeInfo.getApplication(), buildDbName(), null, DB_VERSION);
        // The manager must be assigned before getDatabase, because opening the database fires
        // onCreate/onUpgrade/onOpen, which call the manager.
        this.manager = manager;
        // Foreign-key enforcement is a per-connection setting in SQLite, so it is switched on
        // right after the handle is opened.
        getDatabase().execSQL("PRAGMA foreign_keys=ON");
    }

    /**
     * Not synchronized, and the manager argument is used only when the instance is first created;
     * later calls return the existing instance.
     */
    static DB getInstance(MHPersistenceManager manager) {
        if (instance == null) instance = new DB(manager);
        return instance;
    }

    /**
     * Only clears the static reference; the handle stays open until close is called.
     */
    public void releaseInstance(){
        instance = null;
    }

    /**
     * Builds the name from the login user, an 8-hex-digit hash of the API host and the host's last
     * four characters (the whole host if it is shorter). If the older chooseDbName file exists
     * under a different name, it renames that file and every sibling whose name starts with the
     * old name, keeping the suffix. The static renamed flag records whether the main file's rename
     * worked.
     */
    private static String resolveDbName() {
        String loginUser = (String) MHSDKPreference.getInstance().loginUser.getValue();
        final String apiBase = MHServerHosts.getCurrentHost().getApiHost();
        // Math.max guards hosts shorter than four characters, so substring never gets a negative
        // start.
        String tail = apiBase.substring(Math.max(0, apiBase.length() - 4));
        // %08x zero-pads the hash; for example a hash of 3105 gives "00000c21", and a negative
        // hash prints as its 32-bit two's-complement hex.
        String newDbFileName = formatDbFileName(String.format("%s_%08x_%s", loginUser, hashString(apiBase), tail));
        // Reset on every call, so the flag reflects only this resolution; buildDbName's later
        // rename does not touch it.
        renamed = false;

        final String originDbName = chooseDbName();

        if (!originDbName.equals(newDbFileName)) {
            File originFile = MHAppRuntimeInfo.getApplication().getDatabasePath(originDbName);
            if (originFile.exists()) {
                // The new file sits in the same directory as the old one.
                final File newFile = new File(originFile.getParent() + "/" + newDbFileName);
                renamed = originFile.renameTo(newFile);
                MxLog.info2("rename", renamed);
                try {
                    // Picks up files whose names start with the old name, such as journal or WAL
                    // companions. The main file is already renamed at this point, so it normally
                    // no longer matches.
                    File[] dbFiles = originFile.getParentFile().listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.startsWith(originDbName);
                        }
                    });
                    if (dbFiles != null) {
                        for (File file : dbFiles) {
                            // The suffix is whatever follows the old name, and it is appended to
                            // the new path unchanged.
                            String suffix = file.getName().substring(originDbName.length());
                            boolean ok = file.renameTo(new File(newFile.getCanonicalPath() + suffix));
                            MxLog.info2(file.getName(), ok);
                        }
                    }
                }
                catch (Exception e) {
                    // A rename failure is logged and does not stop the open; the new name is
                    // returned regardless.
                    MxLog.error(null, e);
                }
            }
        }
        MxLog.info2(newDbFileName);
        return newDbFileName;
    }

    /**
     * Current naming rule: login user, app variant and SDK version. It first calls resolveDbName,
     * which may carry files from chooseDbName's naming to the hashed-host naming. If that
     * resulting file exists under a different name, it is renamed to this one, with its companion
     * files moved the same way. A database can therefore pass through both renames in a single
     * call.
     */
    static String buildDbName() {
        String loginUser = (String) MHSDKPreference.getInstance().loginUser.getValue();
        String verString = String.format("%s_%s_%s", loginUser, MHAppRuntimeInfo.getVariant(),
            MHConstants.getVersion());
        // formatDbFileName adds the environment-specific prefix and extension.
        String dbName = formatDbFileName(verString);

        // rename the db files from the previous naming rule to the current one
        String originDbName = resolveDbName();
        // Nothing moves when the resolved name already matches the current rule or no such file
        // exists.
        if (!originDbName.equals(dbName)) {
            File originFile = MHAppRuntimeInfo.getApplication().getDatabasePath(originDbName);

            if (originFile.exists()) {
                final File newFile = new File(originFile.getParent() + "/" + dbName);
                boolean ok = originFile.renameTo(newFile);
                MxLog.info2("rename", ok);

                try {
                    File[] dbFiles = originFile.getParentFile().listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.startsWith(originDbName);
                        }
                    });
                    if (dbFiles != null) {
                        for (File file : dbFiles) {
                            String suffix = file.getName().substring(originDbName.length());
                            // Same suffix-preserving rename as in resolveDbName, targeting the
                            // version-based name.
                            boolean result = file.renameTo(new File(newFile.getCanonicalPath() + suffix));
                            MxLog.info2(file.getName(), result);
                        }
                    }
                }
                catch (Exception e) {
                    MxLog.error(null, e);
                }
            }
        }
        MxLog.info2(dbName);
        return dbName;
    }

    /**
     * Polynomial base-31 hash with int overflow wrapping. For "ab": 0*31+97=97, then
     * 97*31+98=3105.
     */
    private static int hashString(String s) {
        int result = 0;
        for (int i = 0; i < s.length(); i++) {
            result = result * 31 + s.charAt(i);
        }
        return result;
    }

    /**
     * Oldest naming rule. On TV builds with no login user, the TV name is used instead, and an
     * empty result fails the assertion.
     */
    private static String chooseDbName() {
        String loginUser = (String) MHSDKPreference.getInstance().loginUser.getValue();
        if (MHConstants.isTv() && isEmpty(loginUser)) {
            loginUser = MHAppRuntimeInfo.getTvName();
        }
        Assert.assertTrue(loginUser.length() > 0);
        // The string literal is the default passed to getCountryCode; the returned code is what
        // the prefix check below uses.
        String cc = MHSDKPreference.getInstance().getCountryCode("86", true);
        String dbName;

        // prefer an existing db named without the country code prefix
        if (loginUser.startsWith(cc)) {
            // Example: with code "44" and user "44123" in the public environment, this tries
            // "mingxin_123.db". It is returned only if that file already exists; otherwise the
            // full user name is used.
            dbName = formatDbFileName(loginUser.substring(cc.length()));
            if (MHAppRuntimeInfo.getApplication().getDatabasePath(dbName).exists()) {
                MxLog.debug(dbName);
                return dbName;
            }
        }

        dbName = formatDbFileName(loginUser);

        MxLog.debug(dbName);
        return dbName;
    }

    /**
     * Maps the current server environment to a file name. With user "u1": "public" gives
     * mingxin_u1.db, "dev" gives mingxin_u1.dev.db, "test" gives mingxin_u1.test.db, and any other
     * environment matches public.
     */
    private static String formatDbFileName(String loginUser) {
    	 String dbName;
        switch (MHServerHosts.getCurrentEnv()) {
        case "public":
            dbName = String.format("mingxin_%s.db", loginUser);
            break;
        case "dev":
            dbName = String.format("mingxin_%s.dev.db", loginUser);
            break;
        case "test":
            dbName = String.format("mingxin_%s.test.db", loginUser);
            break;
        default:
            dbName = String.format("mingxin_%s.db", loginUser);
            break;

        }
        return dbName;
	}

    /**
     * Swapping handles closes the old one first; setting the same handle again does nothing, and
     * passing null only closes.
     */
    private synchronized void setDatabase(SQLiteDatabase db) {
        if (database != db) {
            MxLog.info2(database, "->", db);
            if (database != null) {
                database.close();
            }
            database = db;
        }
    }

    /**
     * getWritableDatabase may run the open callbacks, which already call setDatabase with the same
     * handle, so the outer call is then a no-op.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            setDatabase(getWritableDatabase());
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        setDatabase(db);

        manager.onDbOpened(this);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Schema steps run only when resolveDbName renamed files from the older naming; the
        // manager is told about the upgrade in every case.
        setDatabase(db);
        if (renamed) upgradeSchema(oldVersion, newVersion);

        manager.onDbUpgrade(this, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Write-ahead logging lets readers proceed while a write transaction is open.
        super.onOpen(db);

        db.enableWriteAheadLogging();

        // The handle may already be set by onCreate or onUpgrade; the assertion checks that it is
        // the one being opened.
        if (database == null) {
            setDatabase(db);
        }
        Assert.assertEquals(database, db);

        manager.onDbCreated(this);
    }

    @Override
    public synchronized void close() {
        MxLog.debug();
        setDatabase(null);
        super.close();
    }

    /**
     * The rename, optional callback, copy and drop run in that order. The callback must recreate
     * tableName with columns that line up with the old table, because "INSERT ... SELECT *" copies
     * by position, not by name. Without a callback the table is made again from its own stored
     * definition.
     */
    private synchronized void recreateTable(String tableName, Runnable r) {
        // Pending writes are applied first, so queued changes reach the old table before it is
        // renamed.
        flush();
        // The stored CREATE statement is read before the rename, while it still names tableName. A
        // null persistence argument skips the pre-query flush.
        final String createSql = r != null ? null
            : queryString(null, "sqlite_master", "sql", "type=? and name=?", new String[] {"table", tableName});
        // Example: TBL_SESSION is renamed to TBL_SESSION__temp, recreated, filled from the temp
        // table, and the temp table is dropped.
        final String tempTableName = tableName + "__temp";
        String renameSql = "ALTER TABLE " + tableName + " RENAME TO " + tempTableName;
        String copySql = "INSERT INTO " + tableName + " SELECT * FROM " + tempTableName;
        String dropSql = "DROP TABLE " + tempTableName;

        MxLog.info2(renameSql);
        getDatabase().execSQL(renameSql);

        if (r != null) {
            r.run();
        } else {
            getDatabase().execSQL(createSql);
        }

        MxLog.info2(copySql);
        getDatabase().execSQL(copySql);

        MxLog.info2(dropSql);
        getDatabase().execSQL(dropSql);
    }

    @SuppressWarnings("unchecked")
    private <T> T queryValue(MHPersistence p, String table, String column, String selection, String[] selectionArgs,
        @NonNull T defValue) {
        Cursor c = null;
        try {
            c = queryCursor(p, table, new String[] {column}, selection, selectionArgs, null, null, null, 1);
            if (c.moveToNext()) {
                if (defValue instanceof String) {
                    return (T) c.getString(0);
                }
                else if (defValue.getClass() == int.class || defValue instanceof Integer) {
                    return (T) Integer.valueOf(c.getInt(0));
                }
                else if (defValue.getClass() == long.class || defValue instanceof Long) {
                    return (T) Long.valueOf(c.getLong(0));
                }
            }
        }
        catch (Exception e) {
            MxLog.error(null, e);
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return defValue;
    }

    /**
     * The int default is boxed to Integer, which selects the getInt branch.
     */
    int queryInt(MHPersistence p, String table, String column, String selection, String[] selectionArgs, int defValue) {
        return queryValue(p, table, column, selection, selectionArgs, defValue);
    }

    String queryString(MHPersistence p, String table, String column, String selection, String[] selectionArgs) {
        // The empty default selects the getString branch and is also what a missing row returns.
        return queryValue(p, table, column, selection, selectionArgs, ""); // empty string
    }

    /**
     * Example: table T, columns {a,b}, not unique, no name gives "CREATE  INDEX IF NOT EXISTS
     * idx__T__a__b ON T(a, b); ". Does not flush pending writes.
     */
    synchronized void createIndex(String indexName, String table, String[] columns, boolean unique) {
        String defaultIndexName = "idx__" + table;
        String columnsString = "";
        for (String column : columns) {
            defaultIndexName += "__" + column;
            columnsString += (columnsString.length() == 0) ? column : ", " + column;
        }

        String sql = String.format(
            "CREATE %s INDEX IF NOT EXISTS %s ON %s(%s); ",
            unique ? "UNIQUE" : "",
            indexName == null || indexName.length() == 0 ? defaultIndexName : indexName,
            table,
            columnsString);
        MxLog.info2(sql);

        long start = SystemClock.elapsedRealtime();
        getDatabase().execSQL(sql);

        // Reports 1/1 progress only for main-thread builds that took over a second.
        if (isMainThread() && SystemClock.elapsedRealtime() - start > 1000) {
            LoaderUtil.reportProgress(this, 1, 1);
        }
    }

    /**
     * Flushes first, so raw SQL sees every queued write. Failures are logged and rethrown to the
     * caller.
     */
    synchronized void execSql(String sql) {
        flush();
        if (isLogEnabled()) MxLog.warn(sql);
        try {
            getDatabase().execSQL(sql);
        }
        catch (Exception e) {
            MxLog.error(null, e, "");
            throw e;
        }
    }

    /**
     * Given a persistence object, lets it decide from the query parameters whether to flush the
     * queue before reading; null skips that. A null limit means no LIMIT clause, and the caller
     * owns the returned cursor and must close it.
     */
    synchronized Cursor queryCursor(MHPersistence p, String table, String[] columns, String selection,
        String[] selectionArgs, String groupBy, String having, String orderBy, Integer limit) {
        if (p != null) {
            p.flushIfPending(getPendingOperations(), table, columns, selection, selectionArgs);
        }
        try {
            String limitStr = (limit == null) ? null : limit.toString();
            return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limitStr);
        }
        catch (Exception e) {
            MxLog.error(null, e);
            MxLog.error(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            throw e;
        }
    }

    /**
     * Runs only from flushPending inside its transaction. SQLiteDatabase.insert returns the new
     * row id, or -1 on error.
     */
    private synchronized long insertRow(String table, String nullColumnHack, ContentValues values) {
        if (isLogEnabled()) MxLog.debug(table, nullColumnHack, values);
        try {
            return getDatabase().insert(table, nullColumnHack, values);
        }
        catch (Exception e) {
            MxLog.error(null, e, "%s %s %s", table, nullColumnHack, values);
            throw e;
        }
    }

    /**
     * CONFLICT_FAIL turns a clash into SQLiteConstraintException, which is dropped silently. Other
     * errors are logged; both paths return -1 and do not reach flushPending's transaction.
     */
    private synchronized long insertRowIgnore(String table, String nullColumnHack, ContentValues values) {
        if (isLogEnabled()) MxLog.debug(table, nullColumnHack, values);
        try {
            return getDatabase().insertWithOnConflict(table, nullColumnHack, values, SQLiteDatabase.CONFLICT_FAIL);
        }
        catch (SQLiteConstraintException e) {
            // no log
        }
        catch (Exception e) {
            MxLog.error(null, e, "%s %s %s", table, nullColumnHack, values);
        }
        return -1;
    }

    /**
     * Goes through mergeOperation, so repeated upserts of the same row key in a row collapse into
     * one. whereColumn is carried as the SQL where clause used at flush.
     */
    void insertOrUpdate(String table, ContentValues values, String whereColumn, String[] values2Check) {
        mergeOperation(
            OperationParas.Operation.INSERT_OR_UPDATE,
            table,
            null,
            values,
            whereColumn,
            values2Check);
    }

    /**
     * Updates first when a non-blank where clause is given; if that changes 0 rows, inserts with
     * CONFLICT_IGNORE. Example: update hits 0 rows and the insert returns id 42, giving 1; an
     * ignored insert returns -1, which is logged and leaves 0.
     */
    private synchronized long insertOrUpdateRow(String table, ContentValues values, String whereClause,
        String[] whereArgs) {
        long result = 0;
        try {
            if (whereClause != null && whereClause.trim().length() != 0) {
                result = updateRowsInternal(table, values, whereClause, whereArgs);
            }

            if (result == 0) {
                long id = getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (id <= 0) MxLog.warn("row id:", id);
                else result = 1;
                if (isLogEnabled()) MxLog.debug(result + " rows inserted: ", table, values, whereClause,
                    deepToString(whereArgs));
            }
            return result;
        }
        catch (Exception e) {
            MxLog.error(table, values, whereClause, deepToString(whereArgs));
            MxLog.error(null, e);
            throw e;
        }
    }

    /**
     * Queued without merging; whereColumn becomes the where clause at flush.
     */
    void deleteRows(String table, String whereColumn, String[] values2Check) {
        enqueueOperation(OperationParas.Operation.DELETE, table, null, null, whereColumn, values2Check);
    }

    private synchronized void deleteRowsInternal(String table, String whereClause, String[] whereArgs) {
        try {
            int result = getDatabase().delete(table, whereClause, whereArgs);
            if (isLogEnabled()) MxLog.debug(result + " rows deleted: ", table, whereClause, deepToString(whereArgs));
        }
        catch (Exception e) {
            MxLog.error(table, whereClause, deepToString(whereArgs));
            MxLog.error(null, e);
            throw e;
        }
    }

    /**
     * Queued without merging, like deleteRows.
     */
    void updateRows(String table, ContentValues values, String whereColumn, String[] values2Check) {
        enqueueOperation(OperationParas.Operation.UPDATE, table, null, values, whereColumn, values2Check);
    }

    /**
     * Returns the number of rows changed; it is logged only when positive.
     */
    private synchronized int updateRowsInternal(String table, ContentValues values, String whereClause,
        String[] whereArgs) {
        try {
            int result = getDatabase().update(table, values, whereClause, whereArgs);
            if (result > 0 && isLogEnabled()) {
                MxLog.debug(result + " rows updated: ", table, values, whereClause, deepToString(whereArgs));
            }
            return result;
        }
        catch (Exception e) {
            MxLog.error(null, e);
            MxLog.error(table, values, whereClause, deepToString(whereArgs));
            throw e;
        }
    }

    private synchronized void enqueueOperation(OperationParas.Operation operation, String table, String whereClause,
        ContentValues values, String whereColumn, String[] values2Check) {

        // whereColumn and values2Check are stored as the operation's where clause and arguments.
        OperationParas x = new OperationParas();
        x.operation = operation;
        x.table = table;
        x.whereClause = whereClause;
        x.values = values;
        x.whereColumn = whereColumn;
        x.whereArgs = values2Check;
        try {
            pendingOperations.add(x);
            // At 2048 queued entries the queue is applied at once on the calling thread; below
            // that a flush is scheduled one second later on a background thread.
            if (pendingOperations.size() >= 2048) {
                flush();
            }
            else {
                runOnThreadDelayed(1000, BACKGROUND_THREAD, flushTask);
            }
        }
        catch (Exception e) {
            MxLog.error(null, e);
            MxLog.error(table, whereColumn, values2Check);
            throw e;
        }
    }

    /**
     * Explicit flushes pass showUI=true, which bypasses the skip rule.
     */
    synchronized void flush() {
        flushPending(true);
    }

    private synchronized void flushPending(boolean showUI) {
        MxLog.debug(showUI, pendingOperations.size(), lastPendingSize);
        if (pendingOperations.isEmpty()) {
            MxLog.debug("empty");
            return;
        }

        final SQLiteDatabase db = getDatabase();
        if (db == null) {
            MxLog.error("db == null");
            return;
        }

        // Skip rule: a timer flush is postponed when the last flush was under 5000 ms ago and the
        // queue grew by more than 20 since the recorded size. Example: last flush at 10,000 ms,
        // now 12,000, recorded 30, current 60; 60 > 50, so it defers and records 60. One second
        // later with 70, 70 > 80 fails and it flushes.
        final long currentTime = SystemClock.elapsedRealtime();
        final int currentPendingSize = pendingOperations.size();
        final long skipInterval = 5000;
        final int skipSizeDiff = 20;
        if (!showUI
            && currentTime - lastFlushTime < skipInterval
            && currentPendingSize > lastPendingSize + skipSizeDiff) {
            MxLog.debug("skip: time=%d, pendingSize=%d, last size=%d",
                currentTime - lastFlushTime,
                currentPendingSize,
                lastPendingSize);
            lastPendingSize = currentPendingSize;
            runOnThreadDelayed(1000, BACKGROUND_THREAD, flushTask);
        }
        else {
            lastFlushTime = currentTime;
            // Resetting to 0 means that, within 5 s of a flush, more than 20 new entries are
            // enough to defer the timer.
            lastPendingSize = 0;

            final List<OperationParas> popped = new ArrayList<>();
            try {
                // All pending operations run in one transaction, so an exception rolls back the
                // whole batch. The queue is cleared only after a commit; when the batch fails,
                // the popped entries are put back in their original order.
                db.beginTransaction();
                // After ten operations per-row logging is muted for the rest of the batch and
                // restored once the loop ends.
                final int LOG_COUNT_TO_MUTE = 10;
                long lastUiUpdateTime = 0;
                boolean previousLogEnabled = isLogEnabled();
                boolean currentLogEnabled = isLogEnabled();

                lastUiUpdateTime = SystemClock.elapsedRealtime();
                int nIndex = 0;
                while (!pendingOperations.isEmpty()) {
                    // Every pop is also recorded so a failed batch can be put back.
                    OperationParas x = pendingOperations.pop();
                    popped.add(x);
                    switch (x.operation) {
                    // For INSERT, the whereClause field carries the nullColumnHack argument.
                    case INSERT:
                        insertRow(x.table, x.whereClause, x.values);
                        break;

                    case INSERT_OR_UPDATE:
                        insertOrUpdateRow(x.table, x.values, x.whereColumn, x.whereArgs);
                        break;

                    case INSERT_IF_NOT_EXISTS:
                        insertRowIgnore(x.table, x.whereClause, x.values);
                        break;

                    case DELETE:
                        deleteRowsInternal(x.table, x.whereColumn, x.whereArgs);
                        break;

                    case UPDATE:
                        updateRowsInternal(x.table, x.values, x.whereColumn, x.whereArgs);
                        break;
                    }
                    nIndex++;
                    if (currentLogEnabled && nIndex >= LOG_COUNT_TO_MUTE) {
                        MxLog.info2("too many operations, disable log", pendingOperations.size());
                        setLogEnabled(false);
                        currentLogEnabled = false;
                    }

                    long now;
                    // On the main thread, progress is reported at most about once a second, as
                    // done out of the batch size captured before the loop.
                    if (isMainThread() && (now = SystemClock.elapsedRealtime()) - lastUiUpdateTime > 1000) {
                        LoaderUtil.reportProgress(this, nIndex, currentPendingSize); // progressive UI
                        lastUiUpdateTime = now;
                    }
                } // while

                if (previousLogEnabled != currentLogEnabled) {
                    MxLog.info2("restore log enabled");
                    setLogEnabled(previousLogEnabled);
                }

                db.setTransactionSuccessful();
            }
            catch (Exception e) {
                MxLog.debug(null, e);
                // The popped entries come first, then the untouched remainder, so re-adding them
                // in this order restores the queue.
                while (!pendingOperations.isEmpty()) {
                    popped.add(pendingOperations.pop());
                }
                for (OperationParas op : popped) {
                    pendingOperations.add(op);
                }
                throw e;
            }
            finally {
                db.endTransaction();
            }
            // Reached only after the commit; a failure rethrows before this line, so the restored
            // queue is kept.
            pendingOperations.clear();
            MxLog.debug("done");
        }
    }

    /**
     * Returns the live queue, not a snapshot.
     */
    private synchronized OperationParas.OperationSet getPendingOperations() {
        return pendingOperations;
    }

    /**
     * Merges only with the last queued entry, and only when the operation, table, where text and
     * arguments all match (arguments compared deeply). New values are then added with putAll, so
     * later keys override earlier ones. Example: a queued upsert on T "id=?" ["7"] with {name}
     * plus a new one with {age} leaves one entry {name, age}; any other entry in between prevents
     * the merge.
     */
    private synchronized void mergeOperation(OperationParas.Operation operation, String table, String whereClause,
        ContentValues values, String whereColumn, String[] values2Check) {

        OperationParas last = pendingOperations.isEmpty() ? null : pendingOperations.last();
        if (last != null
            && last.operation == operation
            && objectsEqual(last.table, table)
            && objectsEqual(last.whereColumn, whereColumn)
            && deepEquals(last.whereArgs, values2Check)) {
            last.whereClause = whereClause;
            last.values.putAll(values);
        }
        else {
            enqueueOperation(operation, table, whereClause, values, whereColumn, values2Check);
        }
    }

    /**
     * Finds the databases directory through the parent of a database path and deletes every file
     * in it, not only this database's files.
     */
    private void deleteDatabaseFiles() {
        File file;
        file = MHAppRuntimeInfo.getApplication().getDatabasePath("1").getParentFile();
        if (file != null && file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (File file2 : files) {
                boolean deleted = file2.delete();
                if (!deleted) MxLog.warn("deleted failed:", file2);
            }
        }
    }

    private boolean isLogEnabled() {
        return logEnabled;
    }

    private void setLogEnabled(boolean enable) {
        this.logEnabled = enable;
    }

    /**
     * Counts sqlite_master entries of type table with this name; a blank name returns false
     * without querying.
     */
    boolean tableExists(String tableName) {
        tableName = tableName.trim();
        if (isEmpty(tableName)) return false;

        return queryValue(null,
            "sqlite_master",
            "count(*)",
            "type=? and name=? ",
            new String[] {
            "table",tableName
        }, 0) > 0;
    }

    /**
     * LIMIT 0 returns no rows but the cursor still carries the column names. A failing query, such
     * as one on a missing table, is logged and gives false.
     */
    boolean columnExists(String tableName, String columnName) {
        Cursor c = null;
        boolean exists = false;
        try {
            c = getDatabase().rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            exists = c != null && c.getColumnIndex(columnName) != -1;
        }
        catch (Exception e) {
            MxLog.error(null, e);
        }
        finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return exists;
    }

    /**
     * Returns null when the table is missing or the query fails; otherwise the names in table
     * order.
     */
    List<String> getColumnNames(String tableName) {
        List<String> result = null;
        if (tableExists(tableName)) {
            Cursor c = null;
            try {
                c = getDatabase().rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
                if (c == null) return result;
                result = Arrays.asList(c.getColumnNames());
            }
            catch (Exception e) {
                MxLog.error(null, e);
            }
            finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Cases fall through deliberately: entry at oldVersion runs that step and every later one. For
     * example, 12 runs steps 12 through 20 and stops at the 21 break. Versions 21 to 23 and 999
     * need nothing; any other oldVersion reaches the default branch.
     */
    private synchronized void upgradeSchema(int oldVersion, int newVersion) {
        MxLog.error("%d -> %d", oldVersion, newVersion);

        // For TV Sifa builds older than 20, the database files are deleted instead of migrated.
        if (oldVersion < 20 && MHConstants.isTv() && MHAppRuntimeInfo.isSifa()) {
            deleteDatabaseFiles();
            return;
        }
        SQLiteDatabase db = getDatabase();

        switch (oldVersion) {
        case 1: {
            String sql = "ALTER TABLE TBL_GROUP ADD chatid TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);
        }
        case 2:
        case 3: {
            // 新增列chatlog_id， references 到 TBL_CHAT_LOG主键
            String sql = "ALTER TABLE TBL_GROUP_INVITE_APPLICATION ADD chatlog_id INTEGER REFERENCES "
                + "TBL_CHAT_LOG(id) ON DELETE CASCADE ON UPDATE CASCADE;";
            MxLog.info2(sql);
            db.execSQL(sql);
        }
        case 4: { // 新增 box admin, box user
            String sql = "ALTER TABLE TBL_CONTACT ADD boxAdmin INTEGER;";
            MxLog.info2(sql);
            db.execSQL(sql);
            sql = "ALTER TABLE TBL_CONTACT ADD boxUsers TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);
        }
        case 5: { // 配置表
            String sql = "CREATE TABLE TABLE_SETTINGS(setting TEXT primary key, value TEXT);";
            MxLog.info2(sql);
            db.execSQL(sql);
        }
        case 6: { // 增加草稿 TBL_SESSION.draft（TEXT）
            String sql = "ALTER TABLE TBL_SESSION ADD draft TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);
        }
        case 7: { // 增加 群成员备注 TBL_GROUP_MEMBER.remark（TEXT）
            String sql = "ALTER TABLE TBL_GROUP_MEMBER ADD remark TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);
        }
        case 8:
        case 9: { // 增加聊天记录扩展字段(INTEGER类型） TBL_CHAT_LOG.ex0, ..., ex3
            String sql;
            sql = "ALTER TABLE TBL_CHAT_LOG ADD ex0 INTEGER;";
            MxLog.info2(sql);
            db.execSQL(sql);
            sql = "ALTER TABLE TBL_CHAT_LOG ADD ex1 INTEGER;";
            MxLog.info2(sql);
            db.execSQL(sql);
            sql = "ALTER TABLE TBL_CHAT_LOG ADD ex2 INTEGER;";
            MxLog.info2(sql);
            db.execSQL(sql);
            sql = "ALTER TABLE TBL_CHAT_LOG ADD ex3 INTEGER;";
            MxLog.info2(sql);
            db.execSQL(sql);
        }
        case 10: {
            String sql;
            sql = "ALTER TABLE TBL_CONTACT ADD boxSN TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);
        }
        case 11: {
            String sql;
            sql = "ALTER TABLE TBL_CONTACT ADD boxModel TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);
        }
        case 12: {
            String sql;
            sql = "ALTER TABLE TBL_GROUP ADD openid TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);

            sql = "ALTER TABLE TBL_GROUP_MEMBER ADD attacher INTEGER;";
            MxLog.info2(sql);
            db.execSQL(sql);
        }
        case 13:
            // Declared at switch scope without braces, so the later cases reuse it; each assigns
            // it before use.
            String sql;
            // 添加organization的信息
            sql = "ALTER TABLE TBL_CONTACT ADD organization TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);
        case 14: {
            // 重建表时关闭外键约束
            db.execSQL("PRAGMA foreign_keys=OFF");
            // A null callback rebuilds each table from its own stored CREATE statement.
            recreateTable("TBL_CHAT_LOG", null);
            recreateTable("TBL_SESSION", null);
            recreateTable("TBL_GROUP_INVITE_APPLICATION", null);
            db.execSQL("PRAGMA foreign_keys=ON");
        }
        case 15: {
            // 给联系人添加serverVerFlag字段
            sql = "ALTER TABLE TBL_CONTACT ADD serverVerFlag TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);

            sql = "ALTER TABLE TBL_GROUP ADD shareid TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);

            sql = "ALTER TABLE TBL_GROUP ADD membersCount INTEGER;";
            MxLog.info2(sql);
            db.execSQL(sql);

            sql = "ALTER TABLE TBL_GROUP ADD inviteesCount INTEGER;";
            MxLog.info2(sql);
            db.execSQL(sql);

            sql = "ALTER TABLE TBL_GROUP ADD membersServerVerFlag TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);
        }
        case 16: {
            sql = "ALTER TABLE TBL_GROUP ADD mainclassid TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);

            sql = "ALTER TABLE TBL_GROUP ADD mainlecturid TEXT;";
            MxLog.info2(sql);
            db.execSQL(sql);
        }
        case 17:
        case 18:
        case 19: {
            // A failing ALTER, such as one on a column that already exists, is logged and the
            // chain continues.
            try {
                sql = "ALTER TABLE TBL_CONTACT ADD profession TEXT;";
                MxLog.info2(sql);
                db.execSQL(sql);
            }
            catch (SQLiteException e) {
                MxLog.error(new Object[] {null, e});
            }
        }
        case 20: {
            // Both columns share one try, so if the first ALTER fails, the second is skipped.
            try {
                sql = "ALTER TABLE TBL_GROUP ADD grouptype TEXT;";
                MxLog.info2(sql);
                db.execSQL(sql);
                
                sql = "ALTER TABLE TBL_GROUP ADD isPttGroup INTEGER;";
                MxLog.info2(sql);
                db.execSQL(sql);
            }
            catch (SQLiteException e) {
                MxLog.error(new Object[] {null, e});
            }
        }
        case 21:
        case 22:
        case 23:
        case 999:
            break;

        default:
            // Returns before the closing log, so an unlisted version never logs completion.
            checkCondition(false, "upgrade path missed!");
            return;
        }

        MxLog.error("Upgrade done.");
    }

}
