/*
 * Lazily created singleton that holds the database and the global setting store for the logged-in
 * user. Both open on first access through getDb or getSetting while logged in, and each opening
 * re-runs checkVersion on every registered module so their tables exist in that user's database. A
 * logout event flushes and closes the database and drops both references, so the next access opens
 * them again. Module versions and other key-value settings go through the setting store; without a
 * login, reads return null or -1 and writes are dropped.
 */
package com.telvilix.mhsdk.persistence;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 统一维护 SDK 本地 db 的入口类
 */
public class MHPersistenceManager {

    /**
     * Set only by getInstance; the static getDb and getSetting read it directly, so getInstance
     * must have run first.
     */
    private static MHPersistenceManager instance;

    @Nullable
    private DB db;
    @Nullable
    private GlobalSetting globalSetting;
    /**
     * The modules built so far. When a database opens (a login, possibly of another user) each of
     * them checks its version again, so it creates or upgrades its tables in that database.
     */
    private final Set<MHPersistence> modules = Collections.newSetFromMap(new WeakHashMap<MHPersistence, Boolean>());


    /**
     * The constructor subscribes to the event bus, so the first call also starts listening for
     * login status.
     */
    public static MHPersistenceManager getInstance() {
        if (instance == null) {
            instance = new MHPersistenceManager();
        }
        return instance;
    }

    private MHPersistenceManager() {
        MHCore.getInstance().getEventBus().register(this);
    }

    /**
     * Opens the database on first use after login; returns null if nobody is logged in.
     */
    static DB getDb() {
        instance.ensureOpen();
        return instance.db;
    }

    @Nullable
    private static GlobalSetting getSetting() {
        instance.ensureOpen();
        return instance.globalSetting;
    }


    /**
     * Does nothing when a database is already open or nobody is logged in.
     */
    private void ensureOpen() {
        if (db == null) {
            MHILoginService loginService = MHCore.getInstance().getLoginService();
            if (loginService.isLoggedIn()) {
                MxLog.info2();
                // The setting store is created before the database, so the onDb callbacks, which
                // skip a null store, can forward to it.
                globalSetting = GlobalSetting.create();
                db = DB.getInstance(this);
                List<MHPersistence> opened;
                synchronized (modules) {
                    // Iterating over a copy lets checkVersion run outside the lock and lets
                    // modules register meanwhile; db is already set, so nested ensureOpen calls
                    // return at once.
                    opened = new ArrayList<>(modules);
                }
                for (MHPersistence module : opened) {
                    module.checkVersion();
                }
            }
        }
    }

    /**
     * Called by a module once its constructor has checked its version.
     */
    void addModule(MHPersistence module) {
        synchronized (modules) {
            modules.add(module);
        }
    }

    /**
     * Clears the setting store first and then the database, so a later ensureOpen rebuilds both
     * together.
     */
    private void release() {
        if (db != null) {
            MxLog.info2();
            globalSetting = null;
            db.releaseInstance();
            db = null;
        }
    }

    void onDbOpened(DB databaseWrapper) {
        MxLog.info2();
        if (globalSetting != null) {
            globalSetting.onCreate(databaseWrapper);
        }
    }

    void onDbUpgrade(DB databaseWrapper, int oldVersion, int newVersion) {
        MxLog.info2("%d -> %d", oldVersion, newVersion);
        if (globalSetting != null) {
            globalSetting.onUpgrade(databaseWrapper, oldVersion, newVersion);
        }
    }

    void onDbCreated(DB databaseWrapper) {
        MxLog.info2();
        if (globalSetting != null) {
            globalSetting.onOpen(databaseWrapper);
        }
    }

    /**
     * POSTING runs the handler on the thread that posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus event) {
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            onLoggedIn();
        }
        if (MHCore.getInstance().getLoginService().isLoggedOut()) {
            onLoggedOut();
        }
    }

    private void onLoggedIn() {
    }

    /**
     * Pending writes are flushed before close, so they are kept.
     */
    private void onLoggedOut() {
        if (db != null) {
            db.flush();
            db.close();
        }

        release();
    }


    public void putSetting(String key, String value) {

        GlobalSetting setting = getSetting();
        if (setting != null) {
            setting.putSetting(key, value);
        }
    }

    public String getString(String key) {
        GlobalSetting setting = getSetting();
        return setting == null ? null : setting.getSetting(key);
    }

    void putInt(String tableStr, int version) {
        GlobalSetting setting = getSetting();

        if (setting != null) {
            setting.putModuleVersion(tableStr, version);
        }
    }

    /**
     * Gives -1 without a setting store, which checkVersion treats as no saved version.
     */
    int getInt(String tableStr) {
        GlobalSetting setting = getSetting();
        return setting == null ? -1 : setting.getModuleVersion(tableStr);
    }
}
