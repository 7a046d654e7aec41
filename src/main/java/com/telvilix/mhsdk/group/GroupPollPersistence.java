/*
 * Stores group polls in the TBL_GROUP_POLL table through the MHPersistence base, and checkVersion
 * returns the one shared instance. onReady seeds an id counter from the largest stored
 * groupPollId, and insertPoll advances that counter before each write. toContentValues and
 * readPoll mirror each other, mapping GroupPoll properties to columns, so a column added in
 * createTable must be added to both. Updates match rows on getId, while deletes match on the group
 * id and getType, as described at each method.
 */
package com.telvilix.mhsdk.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.util.DbUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.List;

class GroupPollPersistence extends MHPersistence {

    /**
     * Highest poll id handed out so far; onReady reseeds it from the table and insertPoll advances
     * it, so new ids continue after the stored ones.
     */
    private int lastPollId = 1;

    private GroupPollPersistence() {
        super("group_poll", 1);

    }

    /**
     * Eagerly built singleton; the private constructor passes the name group_poll and schema
     * version 1 to the base.
     */
    private static GroupPollPersistence instance = new GroupPollPersistence();

    static GroupPollPersistence checkVersion() {
        return instance;
    }

    @Override
    protected void onCreate() {
        createTable();
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    @Override
    protected void onReady() {
        // max(groupPollId) gives the last id used: with stored ids 3 and 7 the counter becomes 7
        // and the next insert gets 8. If queryInt falls back to 1, the first insert gets id 2.
        lastPollId = queryInt("TBL_GROUP_POLL", "max(groupPollId)", 1);
    }

    List<GroupPoll> queryPolls(@Nullable MHIGroup group, @Nullable Integer type) {
        List<GroupPoll> result = new ArrayList<>();
        // A null group yields an empty list rather than null, so callers can iterate without a
        // check.
        if (group == null) {
            MxLog.warn("invalid group, return null");
            return result;
        }
        String where = "group_id = ?";
        String args[] = new String[]{group.getId()};
        // The type filter appends a second placeholder, so args is rebuilt with both values in the
        // same order as the question marks.
        if (type != null) {
            where += " AND groupPollType = ?";
            args = new String[]{group.getId(), Integer.toString(type)};
        }
        Cursor cursor = query("TBL_GROUP_POLL", null, where, args, null, null, null, null);
        // The finally block closes the cursor on every path, including an exception thrown while
        // reading rows.
        try {
            if (cursor == null) {
                MxLog.warn("invalid cursor, return null", group, type);
                return result;
            }
            while (cursor.moveToNext()) {
                result.add(readPoll(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Reads only the current row, and numeric columns use -1 as the DbUtil fallback. Each
     * column-to-property pair here must match toContentValues exactly, or a saved poll reads back
     * with its fields swapped.
     */
    private static GroupPoll readPoll(Cursor cursor) {
        if (cursor == null) {
            MxLog.warn("invalid cursor, return null");
            return null;
        }
        GroupPoll poll = new GroupPoll();
        poll.setType(DbUtil.getInt(cursor, "groupPollType", -1));
        poll.setId(DbUtil.getLong(cursor, "groupPollId", -1));
        poll.setOptionTwo(DbUtil.getString(cursor, "group_id"));
        poll.setStatus(DbUtil.getInt(cursor, "layoutType", -1));
        poll.setCount(DbUtil.getInt(cursor, "pollType", -1));
        poll.setTimestamp(DbUtil.getLong(cursor, "pollTermial", -1));
        poll.setDescription(DbUtil.getString(cursor, "groupPollName"));
        poll.setOptionFour(DbUtil.getString(cursor, "groupMemberNum"));
        poll.setOptionOne(DbUtil.getString(cursor, "members"));
        poll.setTitle(DbUtil.getString(cursor, "pollTime"));
        poll.setOptionThree(DbUtil.getString(cursor, "pollTermialName"));
        return poll;
    }

    void updatePoll(@Nullable GroupPoll poll) {
        if (poll == null) {
            return;
        }
        // Matches the row on groupPollId taken from getId and rewrites every column, including the
        // id itself with the same value.
        update("TBL_GROUP_POLL", toContentValues(poll, true), "groupPollId = ?", new String[]{Long.toString(poll.getId())});
    }

    void insertPoll(@NonNull GroupPoll poll) {
        // Pre-increment: with lastPollId at 7 the poll gets id 8 and type 8. deletePoll later
        // matches groupPollId against getType, so it depends on this copy.
        poll.setId(++lastPollId);
        poll.setType(lastPollId);
        insertOrUpdate("TBL_GROUP_POLL", toContentValues(poll, true), null);
    }

    void deletePoll(@NonNull GroupPoll poll) {
        // Deletes by group_id from getOptionTwo and groupPollId from getType; both must still hold
        // the values written on insert for a row to match.
        delete("TBL_GROUP_POLL", "group_id = ? AND groupPollId = ?"
                , new String[]{poll.getOptionTwo(), Integer.toString(poll.getType())});
    }

    private ContentValues toContentValues(GroupPoll poll, boolean withId) {
        ContentValues values = new ContentValues();
        // When withId is false, groupPollId is left out of the values.
        if (withId) {
            values.put("groupPollId", poll.getId());
        }
        values.put("group_id", poll.getOptionTwo());
        values.put("layoutType", poll.getStatus());
        values.put("pollType", poll.getCount());
        values.put("groupPollType", poll.getType());
        values.put("members", poll.getOptionOne());
        values.put("pollTime", poll.getTitle());
        values.put("groupPollName", poll.getDescription());
        values.put("pollTermialName", poll.getOptionThree());
        values.put("pollTermial", poll.getTimestamp());
        values.put("groupMemberNum", poll.getOptionFour());
        return values;
    }

    private void alterTable(List<String> cols) {
    }

    private void createTable() {
        List<String> cols = getColumnNames("TBL_GROUP_POLL");
        // A null column list is taken to mean the table does not exist yet. The group_id reference
        // clause is built from GroupUtil's table name and key column.
        if (cols == null) {

            String createSql = "CREATE TABLE TBL_GROUP_POLL("

                    + "groupPollId INTEGER primary key "
                    + ","
                    + "group_id TEXT"
                    + DbUtil.cascadeReferenceClause(GroupUtil.getTableName(), GroupUtil.getKeyColumn())
                    + ", "
                    + "layoutType INTEGER, "
                    + "pollType INTEGER, "
                    + "members TEXT, "
                    + "pollTime TEXT, "
                    + "groupPollName TEXT,"
                    + "pollTermial INTEGER,"
                    + "pollTermialName TEXT, "
                    + "groupMemberNum TEXT, "
                    + "groupPollType INTEGER "
                    + ");";

            execute(createSql);
        } else {
            alterTable(cols);
        }
    }

}
