/*
 * Wraps one private SharedPreferences file as an eagerly built singleton. The file is "dmSP", or
 * "dmSP##deputy" on a deputy device. Each overridable string is stored next to a boolean key that
 * records whether the DM may override it.
 */
package com.telvilix.mhsdk.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

public class MHDmPreference {

    /**
     * Built when the class is initialized, so MHAppRuntimeInfo.init and the deputy flag must be
     * set before this class is first used.
     */
    private static MHDmPreference instance = new MHDmPreference();
    public static MHDmPreference getInstance() {
        return instance;
    }

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private MHDmPreference() {
        this(MHAppRuntimeInfo.getApplication(), "dmSP");
    }

    @SuppressLint("CommitPrefEdits")
    private MHDmPreference(Context context, String name) {
        if (MHAppRuntimeInfo.isDeputy())
            name += "##deputy";
        prefs = context.getSharedPreferences(name, context.MODE_PRIVATE);
        // One editor is kept and reused for every write.
        editor = prefs.edit();
    }

    // a companion boolean key records whether the DM may override the value
    public void putOverridableString(String key, String value, boolean overridableByDm) {
        editor.putString(key, value);
        editor.putBoolean(key + "overrideByDM", overridableByDm);
        editor.apply();
    }

    public void commit() {
        editor.commit();
    }

    boolean contains(String key) {
        return prefs.contains(key);
    }

    @Nullable
    String getValue(@Nullable String key) {
        return key != null ? this.prefs.getString(key, null) : null;
    }

    boolean isOverriddenByDm(String overridableKey) {
        // False when the key is null or the companion flag was never written.
        return overridableKey != null && prefs.getBoolean(overridableKey + "overrideByDM", false);
    }

    /**
     * Removes every key in this file and commits synchronously.
     */
    public void clear() {
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }
}
