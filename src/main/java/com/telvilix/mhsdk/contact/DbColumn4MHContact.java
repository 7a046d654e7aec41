/*
 * Maps each stored MHContact field to a database column: every nested column class pairs a column
 * name with a watch field class, writes one contact value into ContentValues and reads it back
 * from a Cursor. getColumns builds a fresh ordered list of the fourteen shared static column
 * objects followed by this instance's extraColumns. Every other method passes that list to a
 * Column helper, for creating or updating the table, matching watch events, converting a contact
 * to ContentValues, or loading one from a cursor. The column objects are static and shared by all
 * instances, while tableName and extraColumns belong to each instance.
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

public class DbColumn4MHContact {
    /**
     * Appended after the built-in columns on every getColumns call, so anything added here also
     * changes the table SQL, event matching and row conversion that follow.
     */
    final List<com.telvilix.mhsdk.persistence.Column<?, MHContact>> extraColumns = new LinkedList<>();

    /**
     * Shared by every instance; the ones below follow the same pattern, one static object per
     * stored field.
     */
    static DbColumn_id idColumn = new DbColumn_id();

    static DbColumn_realname realnameColumn = new DbColumn_realname();

    static DbColumn_nickname nicknameColumn = new DbColumn_nickname();

    static DbColumn_remark remarkColumn = new DbColumn_remark();

    static DbColumn_type typeColumn = new DbColumn_type();

    static DbColumn_tp_userid tpUseridColumn = new DbColumn_tp_userid();

    static DbColumn_serverVerFlag serverVerFlagColumn = new DbColumn_serverVerFlag();

    static DbColumn_gender genderColumn = new DbColumn_gender();

    static DbColumn_tel telColumn = new DbColumn_tel();

    static DbColumn_sign signColumn = new DbColumn_sign();

    static DbColumn_favourite favouriteColumn = new DbColumn_favourite();

    static DbColumn_friendshipStatus friendshipStatusColumn = new DbColumn_friendshipStatus();

    static DbColumn_profession professionColumn = new DbColumn_profession();

    static DbColumn_organization organizationColumn = new DbColumn_organization();

    private final String tableName;

    public DbColumn4MHContact(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Builds a new list on each call, so a caller can change the returned list without affecting
     * later calls. The order here, not the declaration order of the nested classes, sets column
     * order: organization is declared before favourite but comes last.
     */
    List<Column<?, MHContact>> getColumns() {
        List<Column<?, MHContact>> columns = new LinkedList<>();

        columns.add(idColumn);
        columns.add(realnameColumn);
        columns.add(nicknameColumn);
        columns.add(remarkColumn);
        columns.add(typeColumn);
        columns.add(tpUseridColumn);
        columns.add(serverVerFlagColumn);
        columns.add(genderColumn);
        columns.add(telColumn);
        columns.add(signColumn);
        columns.add(favouriteColumn);
        columns.add(friendshipStatusColumn);
        columns.add(professionColumn);
        columns.add(organizationColumn);
        columns.addAll(extraColumns);
        return columns;
    }

    /**
     * tableName is fixed at construction, and the hooks pass through unchanged to
     * Column.createOrUpdateTable, which decides the statements returned.
     */
    List<String> buildSqlStatements(MHPersistence persistence, Column.ColumnHook... extraColumnHooks) {
        List<String> sqlStatements = Column.createOrUpdateTable(persistence, tableName, getColumns(),
                extraColumnHooks);
        return sqlStatements;
    }

    boolean matchesEvent(WatchEvent event) {
        return Column.matchesEvent(event, getColumns());
    }

    ContentValues toContentValues(MHContact contact) {
        return Column.toContentValues(contact, getColumns());
    }

    void loadFromCursor(Cursor cursor, MHContact contact) {
        Column.readAll(cursor, contact, getColumns());
    }

    /**
     * Only this column passes true as the second constructor argument. bindCursor is empty, so
     * loading a row never changes a contact's id, which stays final and is set only through the
     * MHContact constructor.
     */
    static class DbColumn_id extends Column.TypeLong<MHContact> {

        DbColumn_id() {
            super("id", true, MHWatch4Contact.fieldClassByName.get("id"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            entries.put(this.getName(), value.getId());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
        }
    }

    static class DbColumn_realname extends Column.TypeString<MHContact> {

        DbColumn_realname() {
            // The column is named "realname" but is bound to the watch field "name", and it stores
            // getRealName, which returns the name text.
            super("realname", false, MHWatch4Contact.fieldClassByName.get("name"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            entries.put(this.getName(), String.valueOf(value.getRealName()));
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            contact.setName(readString(cursor, null));
        }
    }

    static class DbColumn_nickname extends Column.TypeString<MHContact> {

        DbColumn_nickname() {
            super("nickname", false, MHWatch4Contact.fieldClassByName.get("nickname"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            entries.put(this.getName(), String.valueOf(value.getNickname()));
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            contact.setNickname(readString(cursor, null));
        }
    }

    static class DbColumn_remark extends Column.TypeString<MHContact> {

        DbColumn_remark() {
            super("remark", false, MHWatch4Contact.fieldClassByName.get("remark"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            entries.put(this.getName(), String.valueOf(value.getRemarkName()));
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            contact.setRemark(readString(cursor, null));
        }
    }

    /**
     * Both directions go through MHContactPersistence, so the integer form that the type takes in
     * the table is defined there, not here.
     */
    static class DbColumn_type extends Column.TypeInteger<MHContact> {

        DbColumn_type() {
            super("type", false, MHWatch4Contact.fieldClassByName.get("type"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            MHContactPersistence.writeContactType(this, entries, value);
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            MHContactPersistence.readContactType(this, cursor, contact);
        }
    }

    static class DbColumn_tp_userid extends Column.TypeString<MHContact> {
        DbColumn_tp_userid() {
            // The column name "tp_userid" differs from its watch field key "tpUserid"; both
            // strings must stay as they are to keep existing tables and event matching aligned.
            super("tp_userid", false, MHWatch4Contact.fieldClassByName.get("tpUserid"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            entries.put(this.getName(), value.getTpUserid());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            contact.setTpUserid(readString(cursor, null));
        }
    }

    static class DbColumn_serverVerFlag extends Column.TypeString<MHContact> {
        DbColumn_serverVerFlag() {
            // As with tp_userid, the column "serverVerFlag" is bound to the watch field
            // "serverVersionFlag".
            super("serverVerFlag", false, MHWatch4Contact.fieldClassByName.get("serverVersionFlag"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            entries.put(this.getName(), value.getServerVersionFlag());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            contact.setServerVersionFlag(readString(cursor, null));
        }
    }

    static class DbColumn_gender extends Column.TypeInteger<MHContact> {
        DbColumn_gender() {
            super("gender", false, MHWatch4Contact.fieldClassByName.get("gender"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            // This column stores getGender, and bindCursor restores the value into gender.
            entries.put(this.getName(), value.getGender());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            // A missing value falls back to -1, the same value MHContact starts with and that
            // setGenderFromServer uses for anything other than male (1) or female (0).
            contact.setGender(readInteger(cursor, -1));
        }
    }

    static class DbColumn_tel extends Column.TypeString<MHContact> {
        DbColumn_tel() {
            super("tel", false, MHWatch4Contact.fieldClassByName.get("tel"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            entries.put(this.getName(), value.getTel());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            contact.setTel(readString(cursor, null));
        }
    }

    static class DbColumn_sign extends Column.TypeString<MHContact> {
        DbColumn_sign() {
            super("sign", false, MHWatch4Contact.fieldClassByName.get("sign"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            entries.put(this.getName(), value.getSign());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            contact.setSign(readString(cursor, null));
        }
    }

    static class DbColumn_organization extends Column.TypeString<MHContact> {
        DbColumn_organization() {
            super("organization", false, MHWatch4Contact.fieldClassByName.get("organization"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            entries.put(this.getName(), value.getOrganization());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            contact.setOrganization(readString(cursor, null));
        }
    }

    static class DbColumn_favourite extends Column.TypeBoolean<MHContact> {

        DbColumn_favourite() {
            // The column is spelled "favourite" while the watch field key and the MHContact
            // accessors use "favorite".
            super("favourite", false, MHWatch4Contact.fieldClassByName.get("favorite"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            entries.put(this.getName(), value.isFavorite());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            contact.setFavorite(this.readBoolean(cursor, null));
        }
    }

    static class DbColumn_friendshipStatus extends Column.TypeInteger<MHContact> {

        DbColumn_friendshipStatus() {
            super("friendshipStatus", false, MHWatch4Contact.fieldClassByName.get("friendship"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            // Writing is delegated to MHContactPersistence, while reading goes through
            // MHContact.setFriendshipStatus, which converts the code with MHFriendship.fromCode
            // and passes STRANGER as the fallback.
            MHContactPersistence.writeFriendshipStatus(this, entries, value);
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            // The integer read here is turned back into an MHFriendship by setFriendshipStatus, so
            // the codes written by writeFriendshipStatus must match the codes that fromCode
            // accepts.
            contact.setFriendshipStatus(readInteger(cursor, null));
        }
    }

    static class DbColumn_profession extends Column.TypeString<MHContact> {
        DbColumn_profession() {
            super("profession", false, MHWatch4Contact.fieldClassByName.get("profession"));
        }

        @Override
        public void writeValue(@NonNull ContentValues entries, MHContact value) {
            entries.put(this.getName(), value.getProfession());
        }

        @Override
        public void bindCursor(@NonNull Cursor cursor, MHContact contact) {
            contact.setProfession(readString(cursor, null));
        }
    }
}
