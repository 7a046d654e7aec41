/*
 * Persists chat groups and their members in three tables (groups, members, pending members) and
 * keeps those tables in step with the factory's in-memory group cache. The constructor registers
 * three watchers on the factory, so new cached groups, changed group fields and member additions,
 * removals and updates are written through to the database as they happen. Reads go the other way:
 * group queries join the member table to get a per-group count, and cursor rows become cached
 * MHGroup objects through the factory or are applied to groups as members. The sets addingGroups
 * and processingContacts mark objects being filled from the database, so the watcher callbacks
 * that this filling triggers do not write the same data back. Table creation, indexing and a move
 * of detail-less member rows into the pending table run from onCreate and onUpgrade.
 */
package com.telvilix.mhsdk.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.persistence.Column;
import com.telvilix.mhsdk.persistence.MHPersistence;
import com.telvilix.mhsdk.util.DbUtil;
import com.telvilix.mhsdk.util.LoaderUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import junit.framework.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Instances come only from create. Every write happens on the watcher callbacks or in the schema
 * methods, and every read is a package-level query method.
 */
class MHGroupPersistence extends MHPersistence {

    private static final DbColumn4MHGroup groupTable = new DbColumn4MHGroup("TBL_GROUP");
    private static final DbColumn4MemberInfo memberTable = new DbColumn4MemberInfo("TBL_GROUP_MEMBER");
    /**
     * The pending table has no display name, alias or attacher columns, which matches
     * buildMemberValues writing those three values only for non-pending members.
     */
    private static final DbColumn4MemberInfo pendingMemberTable = new DbColumn4MemberInfo("TBL_GROUP_MEMBER_PENDING") {
        @Override
        List<Column<?, MemberInfo>> getColumns() {
            List<Column<?, MemberInfo>> cols = new LinkedList<>();
            cols.add(groupIdColumn);
            cols.add(contactIdColumn);
            cols.addAll(extraColumns);
            return cols;
        }
    };

    /**
     * The member and pending tables both use this hook, so both get the clause built by
     * DbUtil.cascadeReferenceClause, which references the group table's id column from their group
     * id column.
     */
    private static final Column.ColumnHook memberGroupIdHook = new Column.ColumnHook(DbColumn4MemberInfo.groupIdColumn) {
        @Override
        public String applyHook(String original) {
            return original + DbUtil.cascadeReferenceClause("TBL_GROUP",
                    DbColumn4MHGroup.idColumn.getName());
        }
    };

    /**
     * This works like memberGroupIdHook, but the clause points the contact id column at the
     * contact service's table and id column.
     */
    private static final Column.ColumnHook memberContactIdHook = new Column.ColumnHook(DbColumn4MemberInfo.contactIdColumn) {
        @Override
        public String applyHook(String original) {
            return original + DbUtil.cascadeReferenceClause(ContactUtil.contactTableName(),
                    ContactUtil.contactIdColumn());
        }
    };

    private final MHGroupFactory factory;
    /**
     * Only additions are persisted. A group removed from the cache keeps its database row and
     * member rows.
     */
    private final MHWatch4GroupFactory.GroupFactoryWatcher factoryWatcher = new MHWatch4GroupFactory.SimpleGroupFactoryWatcher() {
        @Override
        public void onGroupAdded(@NotNull MHIGroupFactory sender, MHWatch4GroupFactory.CachedGroups.Added event) {
            saveGroup((MHGroup) event.item);
        }

        @Override
        public void onGroupRemoved(@NotNull MHIGroupFactory sender, @NotNull MHWatch4GroupFactory.CachedGroups.Removed event) {
        }

    };

    private final MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public boolean accept(@NotNull MHIGroup group, @NotNull WatchEvent event) {
            // The group is saved only when the event touches a column of the group table. Events
            // that change nothing stored are ignored.
            if (groupTable.isAffectedBy(event)) {
                saveGroup((MHGroup) group);
            }
            return true;
        }
    };
    private final MHWatch4Group.GroupWatcher memberWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public void onMembersAdded(@NotNull MHIGroup group, MHWatch4Group.CachedMembers.Added event) {
            // The contact is in processingContacts while memberFromCursor is loading it from the
            // database. Saving it would rewrite the row it came from, and it would also raise the
            // server member count a second time.
            if (processingContacts.contains(event.item)) {
                return;
            }
            MemberInfo info = event.mapValue;
            saveMember((MHGroup) group, info);
            // The server member count tracks normal members only, so pending members never change
            // it.
            if (info.isNormalMember()) {
                ((MHGroup) group).increaseServerMembersCount(1);
            }
        }

        @Override
        public void onMembersRemoved(@NotNull MHIGroup group, MHWatch4Group.CachedMembers.Removed event) {
            MHIContact contact = event.item;
            MemberInfo info = event.mapValue;
            // The table is chosen from the removed member's own pending flag, so a pending member
            // is deleted from the pending table.
            removeMember((MHGroup) group, info.isPending(), contact);
            if (info.isNormalMember()) {
                ((MHGroup) group).increaseServerMembersCount(-1);
            }
        }

        @Override
        public void onMembersUpdated(@NotNull MHIGroup group, MHWatch4Group.CachedMembers.Updated event) {
            MemberInfo oldInfo = event.oldValue;
            MemberInfo newInfo = event.newValue;
            // A member whose new info is neither normal nor pending is not written, but the count
            // changes below still apply.
            if (newInfo.isNormalMember() || newInfo.isPending()) {
                saveMember((MHGroup) group, newInfo);
            }
            // For example, a normal member becoming non-normal lowers the count by 1, a pending
            // member becoming normal raises it by 1, and a normal-to-normal update leaves it
            // unchanged.
            if (oldInfo.isNormalMember() && !newInfo.isNormalMember()) {
                ((MHGroup) group).increaseServerMembersCount(-1);
            }
            if (!oldInfo.isNormalMember() && newInfo.isNormalMember()) {
                ((MHGroup) group).increaseServerMembersCount(1);
            }
        }
    };

    /**
     * This holds a group only while the createGroup callback in groupFromCursor fills it.
     * saveGroup skips such groups so that setting fields read from a row does not write that same
     * row back.
     */
    private final HashSet<MHGroup> addingGroups = new HashSet<>();
    /**
     * This holds a contact only while memberFromCursor applies its row to a group. onMembersAdded
     * skips such contacts.
     */
    private final HashSet<MHIContact> processingContacts = new HashSet<>();
    /**
     * Set by createMemberTable or onUpgrade, and read by migratePendingMembers, which
     * createPendingTable calls. It must therefore be set before the pending table is created.
     */
    private boolean needsMigration = false;

    static MHGroupPersistence create(MHGroupFactory factory) {
        return new MHGroupPersistence(factory);
    }

    private MHGroupPersistence(MHGroupFactory factory) {
        super("group", 2);
        this.factory = factory;
        this.factory.addWatcher(factoryWatcher, MHThreadModeEnum.POSTING, 0);
        this.factory.watch(groupWatcher, MHThreadModeEnum.POSTING, 0);
        this.factory.watch(memberWatcher, MHThreadModeEnum.POSTING, 0);
    }

    /**
     * An empty id is logged and yields null. Otherwise the result is the group whose id column
     * matches, or null when there is no such row.
     */
    MHGroup getGroup(String groupId) {
        MHGroup result = null;
        if (StringUtil.isEmpty(groupId)) {
            MxLog.warn("invalid id, return null", groupId);
        } else {
            result = findGroup(groupId, null);
        }
        return result;
    }

    /**
     * Despite the method name, the value is matched against the chatid column, not a name column.
     */
    MHGroup getGroupByName(String chatId) {
        MHGroup result = null;
        if (StringUtil.isEmpty(chatId)) {
            MxLog.warn("invalid id, return null", chatId);
        } else {
            result = findGroup(null, chatId);
        }
        return result;
    }

    /**
     * A group already in the factory cache is returned as it is, so its in-memory state wins over
     * the row. Only an uncached id creates a new group, whose fields and database member count (-1
     * when COUNT_DB_MEMBERS is absent) are filled inside the callback.
     */
    private MHGroup groupFromCursor(Cursor cursor) {
        MHGroup result;
        if (cursor == null) {
            MxLog.warn("invalid cursor, return null");
            result = null;
        } else {
            final String groupId = groupTable.idColumn.read(cursor);
            result = factory.getCachedGroup(groupId);
            if (result == null) {
                result = factory.createGroup(groupId, new SundryUtil.IGenericCallback1<MHGroup>() {
                    @Override
                    public void onResult(MHGroup group) {
                        addingGroups.add(group);
                        groupTable.readCursor(cursor, group);
                        group.setServerMembersCount(DbUtil.getInt(cursor, "COUNT_DB_MEMBERS", -1));
                    }
                });
                // The remove runs after createGroup returns, so later changes to this group reach
                // saveGroup again.
                addingGroups.remove(result);
            }
        }
        return result;
    }

    /**
     * This returns null for a null cursor, a row of another group, an unknown contact, or, when
     * skipSameInDb is set, a contact that is already a member. A contact that is already known is
     * returned without touching the group when skipSameInDb is false. Otherwise the row is
     * applied: pending rows through addOrUpdateMember, and normal rows through updateMember with
     * the stored display name, alias and attacher flag.
     */
    private MHIContact memberFromCursor(@NonNull MHGroup group, boolean pending, Cursor cursor, boolean skipSameInDb) {
        final MHIContact result;
        if (cursor == null) {
            MxLog.warn("invalid cursor, return null");
            result = null;
        } else {
            String groupId = DbColumn4MemberInfo.groupIdColumn.read(cursor);
            // The cursor is expected to be filtered to this group, so a mismatch is logged and the
            // row is dropped.
            if (!ObjectUtil.objectsEqual(group.getId(), groupId)) {
                MxLog.error("internal error");
                result = null;
            } else {
                final long contactId = DbColumn4MemberInfo.contactIdColumn.read(cursor);
                result = ContactUtil.contactByIdPair(contactId, 0);
                if (result != null) {
                    MemberInfo previous = group.findMemberInfo(result);
                    if (previous != null) {
                        if (skipSameInDb) {
                            return null;
                        }
                    } else {
                        // The contact is marked before the group is changed, so that the
                        // onMembersAdded callback triggered by the change returns early.
                        processingContacts.add(result);
                        String displayName = DbColumn4MemberInfo.displayNameColumn.read(cursor);
                        String alias = DbColumn4MemberInfo.aliasColumn.read(cursor);
                        boolean attacher = DbColumn4MemberInfo.attacherColumn.read(cursor);
                        if (pending) {
                            group.addOrUpdateMember(result);
                        } else {
                            group.updateMember(result, displayName, alias, attacher);
                        }
                        processingContacts.remove(result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * id takes precedence when both are given, and calling with both null throws AssertionError.
     * The join and the count column give one row per group, grouped by the group table's id, and
     * only the first matching row is used.
     */
    private MHGroup findGroup(String id, String chatId) {
        MHGroup result = null;
        Column.WhereCondition wc;
        if (id != null) {
            wc = Column.equalsCondition("TBL_GROUP", groupTable.idColumn, id);
        } else if (chatId != null) {
            wc = Column.equalsCondition("TBL_GROUP", groupTable.chatidColumn, chatId);
        } else {
            throw new AssertionError("internal error");
        }
        Cursor cursor = query(getJoinClause(), getCountColumns(), wc,
                "TBL_GROUP." + DbColumn4MHGroup.idColumn, null, null, null);
        try {
            if (cursor == null) {
                MxLog.warn("invalid cursor, return null", id, chatId);
            } else if (cursor.moveToNext()) {
                result = groupFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Ids are sent in batches of up to 32. For example, 70 distinct ids give three queries of 32,
     * 32 and 6. Duplicates within a batch collapse in the set, and the returned set has no order.
     */
    Set<MHGroup> getGroups(Collection<String> groupIds) {
        Set<MHGroup> allGroups = new HashSet<>();
        Set<String> ids = new HashSet<>();
        for (String id : groupIds) {
            ids.add(id);
            // Because the batch is flushed exactly at 32, queryGroups never receives more than its
            // asserted maximum.
            if (ids.size() == 32) {
                allGroups.addAll(queryGroups(ids));
                ids.clear();
            }
        }
        if (!ids.isEmpty()) {
            allGroups.addAll(queryGroups(ids));
            ids.clear();
        }
        return allGroups;
    }

    /**
     * Callers must pass at most 32 ids. A null cursor yields an empty set.
     */
    private Set<MHGroup> queryGroups(@NonNull Collection<String> ids) {
        Assert.assertTrue(ids.size() <= 32);
        Column.WhereCondition wc = Column.inCondition("TBL_GROUP", groupTable.idColumn, ids);
        Cursor cursor = query(getJoinClause(), getCountColumns(), wc,
                "TBL_GROUP." + DbColumn4MHGroup.idColumn, null, null, null);
        Set<MHGroup> result = new HashSet<>();
        if (cursor != null) {
            try {
                // With more than 9 rows, a first pass collects the owner ids and loads those
                // contacts in one call to the contact service before any group is built.
                // moveToPosition(-1) then rewinds, so the next moveToNext starts again at the
                // first row.
                if (cursor.getCount() > 9) {
                    // preload owners
                    List<Long> contacts = new LinkedList<>();
                    while (cursor.moveToNext()) {
                        contacts.add(DbColumn4MHGroup.ownerColumn.read(cursor));
                    }
                    cursor.moveToPosition(-1);
                    MHCore.getInstance().getContactService().getContacts(contacts, 0);
                }

                while (cursor.moveToNext()) {
                    MHGroup group = groupFromCursor(cursor);
                    if (group == null) {
                        MxLog.warn("invalid group");
                        continue;
                    }
                    result.add(group);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * A null value adds nothing. The AND or OR joiner is written only between clauses, and a
     * boolean is compared as 1 or 0.
     */
    private void appendCondition(boolean matchAll, StringBuilder condition, Column column, Boolean value) {
        if (value != null) {
            if (condition.length() != 0) {
                condition.append(matchAll ? " AND " : " OR ");
            }
            condition.append(column.getName());
            condition.append("=");
            condition.append(value ? 1 : 0);
        }
    }

    /**
     * Each non-null argument adds one clause. For example, matchAll true with saved true and
     * system false gives the saved column =1 AND the system column =0. The clauses have no
     * parentheses around them. The method throws when every argument is null, because the
     * condition is then empty.
     */
    Set<MHGroup> queryGroupsByFlags(boolean matchAll, @Nullable Boolean saved, @Nullable Boolean realname,
                                    @Nullable Boolean dismissed, @Nullable Boolean hasOpenid,
                                    @Nullable Boolean system, @Nullable String extraInfo) {
        StringBuilder condition = new StringBuilder();
        appendCondition(matchAll, condition, groupTable.savedColumn, saved);
        appendCondition(matchAll, condition, groupTable.realnameColumn, realname);
        appendCondition(matchAll, condition, groupTable.dismissedColumn, dismissed);
        appendCondition(matchAll, condition, groupTable.systemGroupColumn, system);
        if (hasOpenid != null) {
            if (condition.length() != 0) {
                condition.append(matchAll ? " AND " : " OR ");
            }
            // hasOpenid true wraps the test in NOT, so it matches rows whose openid column is
            // neither NULL nor the empty string. hasOpenid false matches rows where it is one of
            // those.
            if (hasOpenid) {
                condition.append(" NOT");
            }
            condition.append(" (");
            condition.append(groupTable.openidColumn.getName());
            condition.append(" IS NULL or ");
            condition.append(groupTable.openidColumn.getName());
            condition.append("=\"\")");
        }
        if (extraInfo != null) {
            if (condition.length() != 0) {
                condition.append(matchAll ? " AND " : " OR ");
            }
            // extraInfo is appended as it stands after the system group column's name, so the
            // caller supplies the rest of that expression.
            condition.append(groupTable.systemGroupColumn.getName());
            condition.append(" ");
            condition.append(extraInfo);
        }
        if (condition.length() == 0) {
            throw new UnsupportedOperationException("internal error");
        }
        Cursor cursor = query(getJoinClause(), getCountColumns(), condition.toString(), null,
                "TBL_GROUP." + DbColumn4MHGroup.idColumn, null, null, null);
        Set<MHGroup> result = new HashSet<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                MHGroup group = groupFromCursor(cursor);
                if (group == null) {
                    MxLog.warn("invalid group");
                    continue;
                }
                result.add(group);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * An empty id throws. A group that is not in the cache gives an empty list without any query.
     * The result first holds the rows whose contact ids are in exceptMembers, then up to limit
     * rows of other contacts. A limit of 0 or less returns only the listed ids. A null
     * exceptMembers is treated as empty.
     */
    @NonNull
    List<MHIContact> getMembers(String groupId, boolean pending, Collection<Long> exceptMembers, int limit) {
        Cursor cursor = null, cursor2 = null;
        if (StringUtil.isEmpty(groupId)) {
            throw new UnsupportedOperationException("empty groupid");
        }
        List<MHIContact> result = new ArrayList<>();
        MHGroup group = factory.getCachedGroup(groupId);
        if (group != null) {
            if (exceptMembers == null) {
                exceptMembers = new ArrayList<>();
            }
            if (exceptMembers.size() > 0) {
                cursor = queryMemberCursor(groupId, pending, Column.inCondition(DbColumn4MemberInfo.contactIdColumn, exceptMembers), null);
            }
            if (limit > 0) {
                if (exceptMembers.size() > 0) {
                    cursor2 = queryMemberCursor(groupId, pending, Column.notInCondition(DbColumn4MemberInfo.contactIdColumn, exceptMembers), limit);
                } else {
                    cursor2 = queryMemberCursor(groupId, pending, null, limit);
                }
            }

            int i = 0, j = 0;
            try {
                while (cursor != null && cursor.moveToNext()) {
                    MHIContact contact = memberFromCursor(group, pending, cursor, false);
                    if (contact != null) {
                        result.add(contact);
                        i++;
                        // Progress is reported every 200 contacts, against the row count of the
                        // cursor being read.
                        if (i % 200 == 0) {
                            LoaderUtil.reportProgress(this, i, cursor.getCount());
                        }
                    }
                }
                // the limit counts rows read, not contacts found
                while (limit >= 1 && cursor2 != null && cursor2.moveToNext()) {
                    MHIContact contact = memberFromCursor(group, pending, cursor2, false);
                    if (contact != null) {
                        result.add(contact);
                        j++;
                        if (j % 200 == 0) {
                            LoaderUtil.reportProgress(this, j, cursor2.getCount());
                        }
                    }
                    --limit;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (cursor2 != null) {
                    cursor2.close();
                }
            }
            // Listed ids that produced no contact, because they have no row or their row was
            // dropped, are removed from the group if the group holds no member info for them.
            List<Long> fetchedIds = SundryUtil.toLongList(ContactUtil.idsOfContacts(result));
            Collection<Long> unfetchedIds = new ArrayList<>(exceptMembers);
            unfetchedIds.removeAll(fetchedIds);
            for (long id : unfetchedIds) {
                MHIContact contact = ContactUtil.contactById(id);
                MemberInfo info = group.findMemberInfo(contact);
                if (info == null) {
                    group.removeMember(contact);
                }
            }
        }
        return result;
    }

    /**
     * This returns an open cursor over the group's rows whose contact ids are not in
     * exceptMembers. The caller must close it, and it is meant to be read with readMembers.
     */
    Cursor queryMembers(@NonNull MHGroup group, boolean pending, Collection<Long> exceptMembers, Integer limit) {
        return queryMemberCursor(group.getId(), pending, Column.notInCondition(DbColumn4MemberInfo.contactIdColumn, exceptMembers), limit);
    }

    /**
     * The count covers only the chosen table, so normal and pending members are counted
     * separately. The value -1 is passed to queryInt as the default.
     */
    int countMembers(MHGroup group, boolean pending) {
        Column.WhereCondition wc = Column.equalsCondition(DbColumn4MemberInfo.groupIdColumn, group.getId());
        return queryInt(tableName(pending), "count(*)", wc, -1);
    }

    /**
     * Reading starts after the cursor's current position, and limit counts contacts returned, not
     * rows. Rows of contacts already in the group are skipped, so repeated calls on one cursor
     * move forward through new members.
     */
    List<MHIContact> readMembers(@NonNull MHGroup group, boolean pending, Cursor cursor, int limit) {
        List<MHIContact> result = new ArrayList<>();
        if (cursor != null) {
            final int initialPos = cursor.getPosition();
            // The remaining rows are computed as the count minus the position. For example, a
            // cursor at position 4 of 10 gives 6, so up to limit contact ids are preloaded and the
            // cursor is returned to position 4.
            if (limit >= 3 && (cursor.getCount() - initialPos) >= 3) {
                // preload contact
                List<Long> contacts = new LinkedList<>();
                while (contacts.size() < limit && cursor.moveToNext()) {
                    contacts.add(DbColumn4MemberInfo.contactIdColumn.read(cursor));
                }
                cursor.moveToPosition(initialPos);
                MHCore.getInstance().getContactService().getContacts(contacts, 0);
            }

            while (limit > 0 && cursor.moveToNext()) {
                MHIContact contact = memberFromCursor(group, pending, cursor, true);
                if (contact != null) {
                    result.add(contact);
                    --limit;
                }
            }
        }
        return result;
    }

    private static String tableName(boolean pending) {
        return pending ? "TBL_GROUP_MEMBER_PENDING" : "TBL_GROUP_MEMBER";
    }

    /**
     * The group id test is always ANDed in. condWithoutGroupId may be null, as getMembers passes
     * when it has no listed ids.
     */
    private Cursor queryMemberCursor(String groupId, boolean pending, Column.WhereCondition condWithoutGroupId, Integer limit) {
        Column.WhereCondition wc = Column.joinConditions(true,
                Column.equalsCondition(DbColumn4MemberInfo.groupIdColumn, groupId), condWithoutGroupId);
        return query(tableName(pending), null, wc, null, null, null, limit);
    }

    private void saveGroup(MHGroup group) {
        // Inserts or updates the row keyed by id. Groups still being loaded from a cursor are
        // skipped.
        if (group == null || addingGroups.contains(group)) return;
        ContentValues values = groupTable.toContentValues(group);
        insertOrUpdate("TBL_GROUP", values, Column.equalsCondition(DbColumn4MHGroup.idColumn, group.getId()));
    }

    /**
     * The row is keyed by group id and contact id, in the table that the member info's pending
     * flag selects.
     */
    private void saveMember(MHGroup group, MemberInfo memberInfo) {
        if (group == null || memberInfo == null) return;
        ContentValues values = buildMemberValues(group, memberInfo);
        Column.WhereCondition primaryKeys = Column.allOf(
                new Column[]{DbColumn4MemberInfo.groupIdColumn, DbColumn4MemberInfo.contactIdColumn},
                new Object[]{group.getId(), memberInfo.contact.getId()});
        insertOrUpdate(tableName(memberInfo.isPending()), values, primaryKeys);
    }

    /**
     * Only the row for this group and contact is deleted, from the table that pending selects.
     */
    private void removeMember(MHGroup group, boolean pending, MHIContact member) {
        Column.WhereCondition primaryKeys = Column.allOf(
                new Column[]{DbColumn4MemberInfo.groupIdColumn, DbColumn4MemberInfo.contactIdColumn},
                new Object[]{group.getId(), member.getId()});
        delete(tableName(pending), primaryKeys);
    }

    /**
     * All member rows of the given groups are deleted from one table, 100 group ids per statement.
     * For example, 250 ids give statements of 100, 100 and 50.
     */
    public void removeMembers(Collection<String> groupIds, boolean pending) {
        Set<String> groups = new HashSet<>();
        for (String id : groupIds) {
            groups.add(id);
            if (groups.size() >= 100) {
                Column.WhereCondition wc = Column.inCondition(DbColumn4MemberInfo.groupIdColumn, groups);
                delete(tableName(pending), wc);
                groups.clear();
            }
        }
        if (!groups.isEmpty()) {
            Column.WhereCondition wc = Column.inCondition(DbColumn4MemberInfo.groupIdColumn, groups);
            delete(tableName(pending), wc);
        }
    }

    /**
     * A group without an owner stores null rather than an id.
     */
    public static void putOwner(DbColumn4MHGroup.DbColumn_owner ownerColumn, ContentValues changes, MHGroup group) {
        ownerColumn.writeLong(changes, group.getOwner() == null ? null : group.getOwner().getId());
    }

    /**
     * The member table is created before the pending table because createMemberTable sets
     * needsMigration, which createPendingTable reads when it migrates rows.
     */
    @Override
    protected void onCreate() {
        createGroupTable();
        createMemberTable();
        createPendingTable();
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
        // Version 1 falls through into case 999's break. It marks migration as needed and creates
        // the pending table, which moves the detail-less member rows. Any other old version
        // throws.
        switch (oldVersion) {
            case 1:
                needsMigration = true;
                createPendingTable();
            case 999:
                break;
            default:
                throw new IllegalStateException("internal error");
        }
        MxLog.info2("upgrade done");
    }

    @Override
    protected void onReady() {
        super.onReady();
        groupTable.queryKeys(this);
        memberTable.queryKeys(this);
        pendingMemberTable.queryKeys(this);
    }

    /**
     * Pending members store only the two key columns. Normal members also store their display
     * name, alias and attacher flag.
     */
    private ContentValues buildMemberValues(MHGroup group, MemberInfo memberInfo) {
        ContentValues values = new ContentValues();
        DbColumn4MemberInfo.groupIdColumn.writeValue(values, group.getId());
        DbColumn4MemberInfo.contactIdColumn.writeValue(values, memberInfo.contact.getId());
        if (!memberInfo.isPending()) {
            DbColumn4MemberInfo.displayNameColumn.writeValue(values, memberInfo.displayName);
            DbColumn4MemberInfo.aliasColumn.writeValue(values, memberInfo.alias);
            DbColumn4MemberInfo.attacherColumn.writeValue(values, memberInfo.isAttacher());
        }
        return values;
    }

    /**
     * The owner column gets the same contact cascade clause as the member contact id. The list
     * that queryKeys returns is passed to addFlagColumns as the existing column names.
     */
    private void createGroupTable() {
        List<String> keysNeedRefresh = groupTable.queryKeys(this,
                new Column.ColumnHook(DbColumn4MHGroup.ownerColumn) {
                    @Override
                    public String applyHook(String original) {
                        return original + DbUtil.cascadeReferenceClause(ContactUtil.contactTableName(),
                                ContactUtil.contactIdColumn());
                    }
                });
        if (keysNeedRefresh != null) {
            addFlagColumns(keysNeedRefresh);
        }

        setIndexed("TBL_GROUP", DbColumn4MHGroup.favouriteColumn, false);
        setIndexed("TBL_GROUP", DbColumn4MHGroup.chatidColumn, false);
        setIndexed("TBL_GROUP", DbColumn4MHGroup.openidColumn, false);
        setIndexed("TBL_GROUP", DbColumn4MHGroup.savedColumn, false);
        setIndexed("TBL_GROUP", DbColumn4MHGroup.realnameColumn, false);
        setIndexed("TBL_GROUP", DbColumn4MHGroup.systemGroupColumn, false);
    }

    private void createMemberTable() {
        List<String> keysNeedRefresh = memberTable.queryKeys(this, memberGroupIdHook, memberContactIdHook);
        // This overwrites any earlier value, so migration is needed exactly when queryKeys
        // returned a list.
        needsMigration = keysNeedRefresh != null;
        setIndexed(tableName(false), DbColumn4MemberInfo.groupIdColumn, false);
        setIndexed(tableName(false), new Column[]{DbColumn4MemberInfo.groupIdColumn, DbColumn4MemberInfo.contactIdColumn}, true);
    }

    private void createPendingTable() {
        List<String> keysNeedRefresh = pendingMemberTable.queryKeys(this, memberGroupIdHook, memberContactIdHook);
        // This Java assert is checked only when assertions are enabled. The migration and indexing
        // below run either way.
        assert keysNeedRefresh == null;
        migratePendingMembers();
        setIndexed(tableName(true), DbColumn4MemberInfo.groupIdColumn, false);
        setIndexed(tableName(true), new Column[]{DbColumn4MemberInfo.groupIdColumn, DbColumn4MemberInfo.contactIdColumn}, true);
    }

    /**
     * Under the LEFT JOIN, a group with no member rows has a NULL member group id, so COUNT gives
     * 0 for it. The count covers normal members only.
     */
    private String[] getCountColumns() {
        return new String[]{
                String.format(Locale.getDefault(), "COUNT(%s.%s) AS %s", tableName(false),
                        DbColumn4MemberInfo.groupIdColumn,
                        "COUNT_DB_MEMBERS"),
                "TBL_GROUP.*"
        };
    }

    /**
     * This produces, for example, TBL_GROUP LEFT JOIN TBL_GROUP_MEMBER ON TBL_GROUP.<id column> =
     * TBL_GROUP_MEMBER.<group id column>. The LEFT JOIN keeps groups that have no member rows.
     */
    private String getJoinClause() {
        return String.format("%s LEFT JOIN %s ON %s.%s = %s.%s",
                "TBL_GROUP", tableName(false),
                "TBL_GROUP", DbColumn4MHGroup.idColumn.getName(),
                tableName(false), DbColumn4MemberInfo.groupIdColumn.getName());
    }

    // fills the flag columns from the bits of the legacy flags column
    private void addFlagColumns(List<String> existing) {
        // This runs only when the saved column is not among the existing columns. Each flag column
        // gets one bit of flags. For example, flags = 16 sets saved to 1 (bit 4) and realname,
        // dismissed and system to 0, because in SQL the & binds tighter than the >.
        if (!existing.contains(groupTable.savedColumn.getName())) {
            String sql = String.format(
                    Locale.getDefault(),
                    "update %s set %s=(flags & (1<<%d) > 0), %s=(flags & (1<<%d) > 0), %s=(flags & (1<<%d) > 0), %s=(flags & (1<<%d) > 0)",
                    "TBL_GROUP",
                    groupTable.savedColumn.getName(), 4,
                    groupTable.realnameColumn.getName(), 1,
                    groupTable.dismissedColumn.getName(), 5,
                    groupTable.systemGroupColumn.getName(), 7
            );
            execute(sql);
        }
    }

    // moves member rows without member details into the pending table
    private void migratePendingMembers() {
        // Rows whose display name, alias and attacher are all NULL are copied into the pending
        // table and then deleted from the member table. For example, a row (g1, c5, NULL, NULL,
        // NULL) moves, while a row with only its alias set stays. The copy runs before the delete
        // so that no row is lost between the two statements.
        if (needsMigration) {
            String sql = String.format(Locale.getDefault(),
                    "INSERT INTO %s(%s, %s) SELECT %s, %s FROM %s" +
                            " WHERE %s IS NULL AND %s IS NULL AND %s IS NULL",
                    tableName(true), DbColumn4MemberInfo.groupIdColumn, DbColumn4MemberInfo.contactIdColumn,
                    DbColumn4MemberInfo.groupIdColumn, DbColumn4MemberInfo.contactIdColumn, tableName(false),
                    DbColumn4MemberInfo.displayNameColumn.getName(), DbColumn4MemberInfo.aliasColumn.getName(),
                    DbColumn4MemberInfo.attacherColumn.getName());
            execute(sql);
            sql = String.format(Locale.getDefault(),
                    "DELETE FROM %s WHERE %s IS NULL AND %s IS NULL AND %s IS NULL",
                    tableName(false), DbColumn4MemberInfo.displayNameColumn.getName(),
                    DbColumn4MemberInfo.aliasColumn.getName(), DbColumn4MemberInfo.attacherColumn.getName());
            execute(sql);
        }
    }

}
