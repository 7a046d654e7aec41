/*
 * Singleton persistence unit named "im" at version 1. Its create and upgrade hooks do nothing, and
 * credentials go to global settings in MHPersistenceManager.
 */
package com.telvilix.mhsdk.im;

class ImPersistence extends com.telvilix.mhsdk.persistence.MHPersistence {

    /**
     * checkVersion only returns this eagerly built instance.
     */
    private static ImPersistence instance = new ImPersistence();

    static ImPersistence checkVersion() {
        return instance;
    }

    private ImPersistence() {
        super("im", 1);
    }

    /**
     * Each call overwrites both stored settings.
     */
    void saveCredentials(String username, String password) {
        com.telvilix.mhsdk.persistence.MHPersistenceManager.getInstance().putSetting("openimu", username);
        com.telvilix.mhsdk.persistence.MHPersistenceManager.getInstance().putSetting("openimp", password);
    }

    /**
     * Index 0 holds the username and index 1 the password.
     */
    String[] loadCredentials() {
        return new String[]{
                com.telvilix.mhsdk.persistence.MHPersistenceManager.getInstance().getString("openimu"),
                com.telvilix.mhsdk.persistence.MHPersistenceManager.getInstance().getString("openimp")
        };
    }

    @Override
    protected void onCreate() {
    }

    @Override
    protected void onUpgrade(int oldVersion, int newVersion) {
    }
}
