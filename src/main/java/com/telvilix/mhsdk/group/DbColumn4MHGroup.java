/*
 * Maps the persisted fields of an MHGroup to database columns and collects those mappings for
 * table setup, writing, reading and change detection. Each nested column class pairs a column name
 * with a watch event class looked up in MHWatch4Group.fieldEventClasses. It writes one getter's
 * value into ContentValues under that name and reads the value back through the matching setter.
 * One shared static instance of each column is kept, and getColumns puts them, plus any
 * extraColumns, into a fresh list on every call. The four table-level methods each pass that list
 * to a static helper on Column, so all of them see the same columns in the same order.
 */
package com.telvilix.mhsdk.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.LinkedList;
import java.util.List;

public class DbColumn4MHGroup {
    /**
     * This is the only column in the file that passes true as the second constructor argument. Its
     * bindCursor does nothing, so a record filled from a row keeps whatever id it already had.
     */
    static class DbColumn_id extends Column.TypeString<MHGroup> {
        DbColumn_id() {
            // The lookup key is the watched field's name. Here it matches the column name, but for
            // several later columns the two differ, so each key must stay in step with the entry
            // in MHWatch4Group, not with the column name.
            super("id", true, MHWatch4Group.fieldEventClasses.get("id"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.getId());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            /* the id is not read back from the cursor */
        }
    }
    static class DbColumn_name extends Column.TypeString<MHGroup> {
        DbColumn_name() {
            super("name", false, MHWatch4Group.fieldEventClasses.get("name"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            // A missing name is stored as SQL NULL.
            map.put(getName(), record.getName());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            // Every bindCursor in this file passes null as the second argument to its read helper;
            // Column decides what that argument does.
            record.setName(readString(cursor, null));
        }
    }

    /**
     * Holds the owner as a long id rather than as an object: reading goes through setOwnerById
     * with the long from the row.
     */
    static class DbColumn_owner extends Column.TypeLong<MHGroup> {
        DbColumn_owner() {
            super("owner", false, MHWatch4Group.fieldEventClasses.get("owner"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            // Unlike the other columns, writing is handed to MHGroupPersistence.putOwner, which
            // receives this column, the target map and the record.
            MHGroupPersistence.putOwner(this, map, record);
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setOwnerById(readLong(cursor, null));
        }
    }

    static class DbColumn_flags extends Column.TypeInteger<MHGroup> {
        DbColumn_flags() {
            super("flags", false, MHWatch4Group.fieldEventClasses.get("flags"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            // Stores the whole getFlagBits value as one integer. The boolean columns below are
            // separate columns with their own getters and setters, written and read independently
            // of this value.
            map.put(getName(), record.getFlagBits());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setFlagBits(readInteger(cursor, null));
        }
    }

    static class DbColumn_realname extends Column.TypeBoolean<MHGroup> {
        DbColumn_realname() {
            // The event key here is flagRealname, not the column name realname. The dnd, saved,
            // dismissed and system_group columns follow the same flag-prefixed pattern, with
            // system_group using flagSysGroup.
            super("realname", false, MHWatch4Group.fieldEventClasses.get("flagRealname"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.isRealnameGroup());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setRealnameGroup(readBoolean(cursor, null));
        }
    }

    static class DbColumn_dnd extends Column.TypeBoolean<MHGroup> {
        DbColumn_dnd() {
            super("dnd", false, MHWatch4Group.fieldEventClasses.get("flagDnd"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.isDnd());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setDnd(readBoolean(cursor, null));
        }
    }


    static class DbColumn_saved extends Column.TypeBoolean<MHGroup> {
        DbColumn_saved() {
            super("saved", false, MHWatch4Group.fieldEventClasses.get("flagSaved"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.isSaved());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setSaved(readBoolean(cursor, null));
        }
    }


    static class DbColumn_dismissed extends Column.TypeBoolean<MHGroup> {
        DbColumn_dismissed() {
            super("dismissed", false, MHWatch4Group.fieldEventClasses.get("flagDismissed"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.isDismissed());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setDismissed(readBoolean(cursor, null));
        }
    }

    static class DbColumn_system_group extends Column.TypeBoolean<MHGroup> {
        DbColumn_system_group() {
            super("system_group", false, MHWatch4Group.fieldEventClasses.get("flagSysGroup"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.isSysGroup());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setSysGroup(readBoolean(cursor, null));
        }
    }

    static class DbColumn_favourite extends Column.TypeBoolean<MHGroup> {
        DbColumn_favourite() {
            // Unlike the other boolean columns, this one uses an event key with no flag prefix.
            super("favourite", false, MHWatch4Group.fieldEventClasses.get("favourite"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.isFavourite());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setFavourite(readBoolean(cursor, null));
        }
    }

    static class DbColumn_chatid extends Column.TypeString<MHGroup> {
        DbColumn_chatid() {
            super("chatid", false, MHWatch4Group.fieldEventClasses.get("chatid"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.getChatid());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setChatid(readString(cursor, null));
        }
    }

    static class DbColumn_openid extends Column.TypeString<MHGroup> {
        DbColumn_openid() {
            super("openid", false, MHWatch4Group.fieldEventClasses.get("openid"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.getOpenid());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setOpenid(readString(cursor, null));
        }
    }

    static class DbColumn_shareid extends Column.TypeString<MHGroup> {
        DbColumn_shareid() {
            // The column name is shareid, but the event key is shareId; the two must not be
            // unified by renaming one of them alone.
            super("shareid", false, MHWatch4Group.fieldEventClasses.get("shareId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.getShareId());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setShareId(readString(cursor, null));
        }
    }

    static class DbColumn_membersCount extends Column.TypeInteger<MHGroup> {
        DbColumn_membersCount() {
            // The getter is getMemberCount and the setter is setMembersCount, so renaming one does
            // not rename the other.
            super("membersCount", false, MHWatch4Group.fieldEventClasses.get("membersCount"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.getMemberCount());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setMembersCount(readInteger(cursor, null));
        }
    }
    static class DbColumn_inviteesCount extends Column.TypeInteger<MHGroup> {
        DbColumn_inviteesCount() {
            super("inviteesCount", false, MHWatch4Group.fieldEventClasses.get("inviteesCount"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.getInviteesCount());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setInviteesCount(readInteger(cursor, null));
        }
    }

    static class DbColumn_membersServerVerFlag extends Column.TypeString<MHGroup> {
        DbColumn_membersServerVerFlag() {
            // The column is named membersServerVerFlag, while its event key is
            // membersFlagInServer; it is written and read as a string.
            super("membersServerVerFlag", false, MHWatch4Group.fieldEventClasses.get("membersFlagInServer"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.getMembersFlagInServer());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setMembersFlagInServer(readString(cursor, null));
        }
    }

    static class DbColumn_mainclassid extends Column.TypeLong<MHGroup> {
        DbColumn_mainclassid() {
            // The column name is mainclassid, while the event key is mainClassId.
            super("mainclassid", false, MHWatch4Group.fieldEventClasses.get("mainClassId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.getMainClassId());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setMainClassId(readLong(cursor, null));
        }
    }

    static class DbColumn_mainlecturid extends Column.TypeLong<MHGroup> {
        DbColumn_mainlecturid() {
            // The column name is mainlecturid, while the event key is mainLecturerId.
            super("mainlecturid", false, MHWatch4Group.fieldEventClasses.get("mainLecturerId"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.getMainLecturerId());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setMainLecturerId(readLong(cursor, null));
        }
    }

    static class DbColumn_grouptype extends Column.TypeString<MHGroup> {
        DbColumn_grouptype() {
            super("grouptype", false, MHWatch4Group.fieldEventClasses.get("groupType"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.getGroupType());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setGroupType(readString(cursor, null));
        }
    }

    static class DbColumn_scheduleTag extends Column.TypeLong<MHGroup> {
        DbColumn_scheduleTag() {
            super("scheduleTag", false, MHWatch4Group.fieldEventClasses.get("scheduleTag"));
        }

        @Override
        public void writeValue(@NonNull ContentValues map, MHGroup record) {
            map.put(getName(), record.getScheduleTag());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHGroup record) {
            record.setScheduleTag(readLong(cursor, null));
        }
    }


    /**
     * There is one shared instance per column, and every DbColumn4MHGroup object reuses it. These
     * static fields are not final, so reassigning one changes what every instance uses from its
     * next getColumns call onward.
     */
    static DbColumn_id idColumn = new DbColumn_id();
    static DbColumn_name nameColumn = new DbColumn_name();
    static DbColumn_owner ownerColumn = new DbColumn_owner();
    static DbColumn_flags flagsColumn = new DbColumn_flags();
    static DbColumn_realname realnameColumn = new DbColumn_realname();
    static DbColumn_dnd dndColumn = new DbColumn_dnd();
    static DbColumn_saved savedColumn = new DbColumn_saved();
    static DbColumn_dismissed dismissedColumn = new DbColumn_dismissed();
    static DbColumn_system_group systemGroupColumn = new DbColumn_system_group();
    static DbColumn_favourite favouriteColumn = new DbColumn_favourite();
    static DbColumn_chatid chatidColumn = new DbColumn_chatid();
    static DbColumn_openid openidColumn = new DbColumn_openid();
    static DbColumn_shareid shareidColumn = new DbColumn_shareid();
    static DbColumn_membersCount membersCountColumn = new DbColumn_membersCount();
    static DbColumn_inviteesCount inviteesCountColumn = new DbColumn_inviteesCount();
    static DbColumn_membersServerVerFlag membersServerVerFlagColumn = new DbColumn_membersServerVerFlag();
    static DbColumn_mainclassid mainclassidColumn = new DbColumn_mainclassid();
    static DbColumn_mainlecturid mainlecturidColumn = new DbColumn_mainlecturid();
    static DbColumn_grouptype grouptypeColumn = new DbColumn_grouptype();
    static DbColumn_scheduleTag scheduleTagColumn = new DbColumn_scheduleTag();

    /**
     * This is the table name handed to Column.createOrUpdateTable in queryKeys. Besides
     * extraColumns, it is the only per-instance state.
     */
    private final String groupKey;

    public DbColumn4MHGroup(String groupKey) {
        this.groupKey = groupKey;
    }

    /**
     * Per-instance columns appended after the twenty built-in ones. getColumns copies this list on
     * each call, so a column added here is seen by every later call to queryKeys, isAffectedBy,
     * toContentValues and readCursor, but not by lists that were already returned.
     */
    final List<Column<?,MHGroup>> extraColumns = new LinkedList<>();

    /**
     * Builds a new list on every call: the twenty fixed columns in declaration order, then
     * extraColumns in insertion order. A caller may change the returned list without affecting the
     * shared columns or extraColumns.
     */
    List<Column<?, MHGroup>> getColumns() {
        List<Column<?, MHGroup>> columns = new LinkedList<>();
        columns.add(idColumn);
        columns.add(nameColumn);
        columns.add(ownerColumn);
        columns.add(flagsColumn);
        columns.add(realnameColumn);
        columns.add(dndColumn);
        columns.add(savedColumn);
        columns.add(dismissedColumn);
        columns.add(systemGroupColumn);
        columns.add(favouriteColumn);
        columns.add(chatidColumn);
        columns.add(openidColumn);
        columns.add(shareidColumn);
        columns.add(membersCountColumn);
        columns.add(inviteesCountColumn);
        columns.add(membersServerVerFlagColumn);
        columns.add(mainclassidColumn);
        columns.add(mainlecturidColumn);
        columns.add(grouptypeColumn);
        columns.add(scheduleTagColumn);
        columns.addAll(extraColumns);

        return columns;
    }


    /**
     * Creates or updates the table named by groupKey from the full column list, passes any extra
     * hooks through, and returns whatever list Column.createOrUpdateTable gives back.
     */
    List<String> queryKeys(MHPersistence persistence, Column.ColumnHook... extraColumnHooks) {
        return Column.createOrUpdateTable(persistence, groupKey, getColumns(), extraColumnHooks);
    }

    /**
     * Checks the event against the full column list, extra columns included, using the event class
     * each column was built with.
     */
    boolean isAffectedBy(WatchEvent event) {
        return Column.matchesEvent(event, getColumns());
    }

    /**
     * Builds the row values for the group with Column.toContentValues over every column. The id
     * column is included, so the id goes into every written row.
     */
    ContentValues toContentValues(MHGroup group) {
        return Column.toContentValues(group, getColumns());
    }

    /**
     * Reads one row into the group through every column's binding. Because the id column binds
     * nothing, the group's id is left as it was.
     */
    void readCursor(Cursor cursor, MHGroup group) {
        Column.readAll(cursor, group, getColumns());
    }
}
