package com.telvilix.mhsdk.persistence;

import android.content.ContentValues;

class GlobalSetting {
    static GlobalSetting create() {
        return new GlobalSetting();
    }

    private GlobalSetting() {
    }

    /**
     * Both tables are created with IF NOT EXISTS, so repeating the calls in onOpen is harmless and
     * also covers databases that lack them.
     */
    void onCreate(DB db) {
        createSettingsTable(db);
        createModuleInfoTable(db);
    }

    /**
     * Nothing to migrate, because onOpen makes sure both tables exist.
     */
    void onUpgrade(DB db, int oldVersion, int newVersion) {

    }

    void onOpen(DB db) {
        createSettingsTable(db);
        createModuleInfoTable(db);
    }

    private void createSettingsTable(DB db) {
        db.execSql("CREATE TABLE IF NOT EXISTS " +
                "TABLE_SETTINGS(setting TEXT primary key, value TEXT);");
    }

    private void createModuleInfoTable(DB db) {
        db.execSql("CREATE TABLE IF NOT EXISTS " +
                "TABLE_MODULE_INFO(module TEXT primary key, version INTEGER);");
    }

    void putSetting(String setting, String value) {
        ContentValues cv = new ContentValues();
        cv.put("setting", setting);
        cv.put("value", value);
        String selection = "setting = ?";
        String[] selectionArgs = {setting};
        // Upsert keyed on the setting name, which is the table's primary key, so each setting has
        // at most one row.
        MHPersistenceManager.getDb().insertOrUpdate("TABLE_SETTINGS", cv, selection, selectionArgs);
    }

    String getSetting(String setting) {
        String selection = "setting = ?";
        String[] selectionArgs = {setting};
        // The query gets no persistence object to flush what is queued, so the queue is flushed
        // here: a read sees the last putSetting.
        DB db = MHPersistenceManager.getDb();
        db.flush();
        return db.queryString(null, "TABLE_SETTINGS", "value", selection, selectionArgs);
    }

    void putModuleVersion(String module, int version) {
        ContentValues cv = new ContentValues();
        cv.put("module", module);
        cv.put("version", version);
        String selection = "module = ?";
        String[] selectionArgs = {module};
        MHPersistenceManager.getDb().insertOrUpdate("TABLE_MODULE_INFO", cv, selection, selectionArgs);
    }

    int getModuleVersion(String module) {
        String selection = "module = ?";
        String[] selectionArgs = {module};
        // Returns -1 when the module has no stored version. As in getSetting, the queue is flushed
        // first, so a module built again before the next flush sees the version just stored.
        DB db = MHPersistenceManager.getDb();
        db.flush();
        return db.queryInt(null, "TABLE_MODULE_INFO", "version", selection, selectionArgs, -1);
    }
}
