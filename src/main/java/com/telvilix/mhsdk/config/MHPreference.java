/*
 * Wraps Android SharedPreferences in one object per file, with typed MHItem entries that each read
 * and write one key. In a deputy process (MHAppRuntimeInfo.isDeputy()) each instance opens two
 * files: its own file under a "##deputy"-suffixed name, and the file with the unsuffixed name.
 * Each item's policies choose which of the two it reads and writes. Reads also consult
 * MHDmPreference through the item's dmKey, which can supply or override the stored value. Static
 * state shared by all instances rejects a second instance for the same effective file and a
 * repeated item name within one file, and records every item created.
 */
package com.telvilix.mhsdk.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

/**
 * 安卓SharedPreference的简单封装<br/>
 * 使用方法:<br/>
 * 申明: MHPreference.MHBooleanItem ACCEPT_PUSH_MESSAGE = preference.new MHBooleanItem("set.push.message", false);<br/>
 * 读: ACCEPT_PUSH_MESSAGE.getValue();<br/>
 * 写: ACCEPT_PUSH_MESSAGE.setValue(true)
 */
public class MHPreference {
    /**
     * Every MHItem ever constructed, from any MHPreference instance, appended in creation order;
     * nothing shown removes entries.
     */
    public static List<MHItem> mList = new ArrayList<>();

    /**
     * Consulted only in a deputy process: DEPUTY_ONLY reads the suffixed file, MAIN_ONLY the
     * unsuffixed one, and DEPUTY_FIRST the suffixed file when it or MHDmPreference has the item,
     * otherwise the unsuffixed one.
     */
    public enum DeputyPolicyRead {
        DEPUTY_ONLY, MAIN_ONLY, DEPUTY_FIRST
    }

    /**
     * Consulted only in a deputy process: DEPUTY writes the suffixed file, MAIN the unsuffixed
     * one.
     */
    public enum DeputyPolicyWrite {
        DEPUTY, MAIN
    }

    /**
     * Keyed by the effective filename, suffix included, and static, so constructing a second
     * instance for the same file throws for the rest of the process.
     */
    private static Map<String/*filename*/, Set<String/*item key*/>> allItemNames = new HashMap<>();
    private final String filename;
    /**
     * Unsuffixed file, set only when constructed in a deputy process; null otherwise.
     */
    @Nullable
    private SharedPreferences sp_main4deputy;
    @Nullable
    private SharedPreferences.Editor editor_main4deputy;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Blocks writes and commits; reads are still allowed.
     */
    private final boolean readonly;

    @SuppressLint("CommitPrefEdits")
    protected MHPreference(
            Context context,
            String filename,
            boolean readonly) {
        // The unsuffixed file is opened before the name is changed, so for "settings" a deputy
        // uses "settings" as the main file and "settings##deputy" as its own file.
        if (MHAppRuntimeInfo.isDeputy()) {
            this.sp_main4deputy = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            this.editor_main4deputy = sp_main4deputy.edit();
            filename = filename + "##deputy";
        }
        this.filename = filename;
        // The duplicate check runs on the suffixed name, before anything is registered.
        if (allItemNames.containsKey(filename)) {
            throw new IllegalArgumentException("duplicate file " + filename);
        }
        allItemNames.put(filename, new HashSet<String>());
        this.sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // One editor is created here and reused by every write, so pending edits accumulate in it
        // until a commit or apply.
        this.editor = sp.edit();
        this.readonly = readonly;
    }

    /**
     * Uses the application context and is always writable.
     */
    public MHPreference(String filename) {
        this(MHAppRuntimeInfo.getApplication(), filename, false);
    }

    /**
     * Commits the instance's own editor first, then the main-file editor when one exists; a
     * readonly instance throws before either commit.
     */
    public void commit() {
        if (readonly) {
            throw new UnsupportedOperationException("readonly Preference");
        }
        editor.commit();
        if (editor_main4deputy != null) {
            editor_main4deputy.commit();
        }
    }

    /**
     * Dispatches on the runtime class of defValue, e.g. get("count", 5) boxes to Integer and calls
     * getInt. A null default is read as a String, and any other type, such as a Set, throws.
     */
    @SuppressWarnings("unchecked")
    private <T> T get(SharedPreferences sp, String key, T defValue) {
        Class<?> clazz = defValue == null ? null : defValue.getClass();
        Object v = null;
        if (clazz == Boolean.class || clazz == boolean.class) {
            v = sp.getBoolean(key, (Boolean) defValue);
        } else if (clazz == Integer.class || clazz == int.class) {
            v = sp.getInt(key, (Integer) defValue);
        } else if (clazz == Long.class || clazz == long.class) {
            v = sp.getLong(key, (Long) defValue);
        } else if (clazz == Float.class || clazz == float.class) {
            v = sp.getFloat(key, (Float) defValue);
        } else if (clazz == String.class || clazz == null) {
            v = sp.getString(key, (String) defValue);
        } else {
            throw new UnsupportedOperationException();
        }
        return (T) v;
    }


    /**
     * Uses the same type dispatch as the reader, with a null value going to putString. Each call
     * commits synchronously.
     */
    @SuppressWarnings("unchecked")
    private <T> void set(SharedPreferences.Editor editor, String key, T value) {
        if (readonly) {
            throw new UnsupportedOperationException("readonly Preference");
        }
        final Class<?> clazz = value == null ? null : value.getClass();
        if (clazz == Boolean.class || clazz == boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        } else if (clazz == Integer.class || clazz == int.class) {
            editor.putInt(key, (Integer) value);
        } else if (clazz == Long.class || clazz == long.class) {
            editor.putLong(key, (Long) value);
        } else if (clazz == Float.class || clazz == float.class) {
            editor.putFloat(key, (Float) value);
        } else if (clazz == String.class || clazz == null) {
            editor.putString(key, (String) value);
        } else {
            throw new UnsupportedOperationException();
        }
        editor.commit();
    }

    /**
     * Reads the instance's own file, which is the suffixed one in a deputy process.
     */
    public <T> T get(String key, T defValue) {
        return get(this.sp, key, defValue);
    }

    /**
     * The junit assertion throws unless running as deputy, which is the only case where the
     * main-file preferences exist.
     */
    public <T> T getFromMain4Deputy(String key, T defValue) {
        Assert.assertTrue(MHAppRuntimeInfo.isDeputy());
        return get(this.sp_main4deputy, key, defValue);
    }

    public <T> void set(String key, T value) {
        set(this.editor, key, value);
    }

    public <T> void setToMain4Deputy(String key, T value) {
        Assert.assertTrue(MHAppRuntimeInfo.isDeputy());
        set(this.editor_main4deputy, key, value);
    }

    /**
     * Returns null when the key is absent.
     */
    public Set<String> getStringSet(String key) {
        return this.sp.getStringSet(key, null);
    }

    /**
     * A separate overload is needed because the generic set rejects Set values; a static type of
     * Set<String> selects this more specific overload.
     */
    public void set(String key, Set<String> value) {
        if (readonly) {
            throw new UnsupportedOperationException("readonly Preference");
        }
        this.editor.putStringSet(key, value);
        this.editor.commit();
    }

    /**
     * Called synchronously from setValue after the write, on the caller's thread.
     */
    public interface ItemChangedListener {
        void onItemChanged(MHItem item);
    }

    /**
     * Inner class bound to the enclosing instance's files and editors. A subclass supplies typed
     * access under key and a parser for the string value kept in MHDmPreference under dmKey.
     */
    public abstract class MHItem<T> {
        protected final String key; // used as acutual prefernece's key
        protected final T defaultValue;
        private boolean logSets = false;
        private boolean logGets = false;
        private DeputyPolicyRead readPolicy = DeputyPolicyRead.DEPUTY_FIRST;
        private DeputyPolicyWrite writePolicy = DeputyPolicyWrite.DEPUTY;
        /**
         * Key looked up in MHDmPreference; null for items built without one.
         */
        String dmKey;
        /**
         * A single slot; setting a new listener replaces the old one.
         */
        private ItemChangedListener changeListener;

        /**
         * The name must be unique within the enclosing effective file. A duplicate throws before
         * the item is registered or added to mList.
         */
        MHItem(String name, T defaultValue, String dmKey) {
            if (allItemNames.get(filename).contains(name)) {
                throw new IllegalArgumentException("duplicate name: " + name);
            }
            allItemNames.get(filename).add(name);
            this.key = name;
            this.defaultValue = defaultValue;
            this.dmKey = dmKey;
            mList.add(this);
        }

        /**
         * Converts the MHDmPreference string into T; subclasses may throw on malformed text.
         */
        abstract T parse(String vDesponded);

        abstract T readFrom(SharedPreferences sp, T defValue);

        abstract void writeTo(SharedPreferences.Editor sp, T data);

        /**
         * Outside a deputy process this always returns the own file. Any read policy other than
         * the two explicit ones behaves as DEPUTY_FIRST.
         */
        public SharedPreferences getPreferences() {
            SharedPreferences thePref;
            if (!MHAppRuntimeInfo.isDeputy()) {
                thePref = sp;
            } else {
                switch (readPolicy) {
                    case DEPUTY_ONLY:
                        thePref = sp;
                        break;
                    case MAIN_ONLY:
                        thePref = sp_main4deputy;
                        break;
                    default:
                        thePref = sp.contains(key) || MHDmPreference.getInstance().contains(dmKey)
                                ? sp : sp_main4deputy;
                        break;
                }
            }
            return thePref;
        }

        /**
         * Outside a deputy process this always returns the own editor; in a deputy process, MAIN
         * falls to the default branch.
         */
        private SharedPreferences.Editor getEditor() {
            final SharedPreferences.Editor editorToWrite;
            if (!MHAppRuntimeInfo.isDeputy()) {
                editorToWrite = editor;
            } else {
                switch (this.writePolicy) {
                    case DEPUTY:
                        editorToWrite = editor;
                        break;
                    default:
                        editorToWrite = editor_main4deputy;
                        break;
                }
            }
            return editorToWrite;
        }

        public T getValueOr(T defValue) {
            return readValue(getPreferences(), defValue);
        }

        /**
         * Priority is an overriding MHDmPreference value, then the stored key, then a
         * non-overriding MHDmPreference value, then the default. For example, with a Boolean item
         * stored false and an MHDmPreference value of "true", the result is false unless that
         * value is marked overriding. MHDmPreference is not consulted when reading the main file
         * as deputy.
         */
        private T readValue(SharedPreferences preferences, T defValue) {
            // A null argument falls back to the item's own default.
            if (defValue == null) {
                defValue = defaultValue;
            }
            String vDesponded = preferences == sp_main4deputy ? null : MHDmPreference.getInstance().getValue(dmKey);
            T result = null;
            boolean foundInData = false;
            if (vDesponded != null && MHDmPreference.getInstance().isOverriddenByDm(dmKey)) {
                result = parse(vDesponded);
                foundInData = true;
            } else if (preferences.contains(key)) {
                result = readFrom(preferences, defValue);
                foundInData = true;
            } else if (vDesponded != null) {
                result = parse(vDesponded);
                foundInData = true;
            }
            if (!foundInData) {
                result = defValue;
            }
            if (logGets) {
                MxLog.debug(key + ".get()=" + result);
            }
            return result;
        }

        /**
         * Same as getValueOr with the declared default.
         */
        public T getValue() {
            return getValueOr(defaultValue);
        }

        /**
         * A null value removes the key and commits synchronously. Any other value is written and
         * applied, which updates memory at once and writes to disk in the background. The listener
         * fires in both cases.
         */
        public void setValue(T data) {
            if (readonly) {
                throw new UnsupportedOperationException("readonly Preference");
            }
            if (logSets) {
                MxLog.debug(key + ".set(" + data + ")");
            }
            SharedPreferences.Editor editorToWrite = getEditor();
            if (data == null) {
                editorToWrite.remove(key);
                editorToWrite.commit();
            } else {
                writeTo(editorToWrite, data);
                editorToWrite.apply();
            }
            if (changeListener != null) {
                changeListener.onItemChanged(this);
            }
        }

        /**
         * Commits whichever editor the current write policy selects. If the policy changed after
         * setValue, a different editor from the one written is committed.
         */
        public void commitEdits() {
            if (readonly) {
                throw new UnsupportedOperationException("readonly Preference");
            }
            getEditor().commit();
        }

        /**
         * Unlike setValue alone, this returns only after the editor has been committed to disk.
         */
        public void setAndCommit(T data) {
            setValue(data);
            commitEdits();
        }

        /**
         * Has no effect outside a deputy process, where reads and writes always use the own file.
         */
        public void setPolicies(DeputyPolicyRead readPolicy, DeputyPolicyWrite writePolicy) {
            this.readPolicy = readPolicy;
            this.writePolicy = writePolicy;
        }

        public void setChangedListener(ItemChangedListener listener) {
            this.changeListener = listener;
        }
    }

    /**
     * Integer.valueOf makes parse throw NumberFormatException on a non-numeric MHDmPreference
     * value.
     */
    public class MHIntItem extends MHItem<Integer> {
        public MHIntItem(String name, String dmKey, int defaultValue) {
            super(name, defaultValue, dmKey);
        }

        public MHIntItem(String name, String dmKey) {
            this(name, dmKey, 0);
        }

        /**
         * Default 0 with no dmKey, so only the stored value or 0 is returned.
         */
        public MHIntItem(String name) {
            super(name, 0, null);
        }

        public MHIntItem(String name, int defaultValue) {
            super(name, defaultValue, null);
        }

        Integer readInt(SharedPreferences sp, Integer defValue) {
            return sp.getInt(this.key, defValue);
        }

        void writeInt(SharedPreferences.Editor editor, Integer data) {
            editor.putInt(key, data);
        }

        Integer parseInt(String value) {
            return Integer.valueOf(value);
        }

        @Override
        Integer readFrom(SharedPreferences sp, Integer defValue) {
            return readInt(sp, defValue);
        }

        @Override
        void writeTo(SharedPreferences.Editor editor, Integer data) {
            writeInt(editor, data);
        }

        @Override
        Integer parse(String value) {
            return parseInt(value);
        }
    }

    public class MHStringItem extends MHItem<String> {
        public MHStringItem(String name) {
            // Empty-string default with no dmKey.
            this(name, null, "");
        }

        public MHStringItem(String name, String dmKey, String defaultValue) {
            super(name, defaultValue, dmKey);
        }

        String readString(SharedPreferences sp, String defValue) {
            return sp.getString(key, defValue);
        }

        void writeString(SharedPreferences.Editor editor, String data) {
            editor.putString(key, data);
        }

        String asString(String value) {
            return value;
        }

        @Override
        String readFrom(SharedPreferences sp, String defValue) {
            return readString(sp, defValue);
        }

        @Override
        void writeTo(SharedPreferences.Editor editor, String data) {
            writeString(editor, data);
        }

        @Override
        String parse(String value) {
            return asString(value);
        }
    }


    /**
     * Boolean.valueOf yields true only for "true" in any letter case, so any other MHDmPreference
     * text parses as false.
     */
    public class MHBooleanItem extends MHItem<Boolean> {
        public MHBooleanItem(String name) {
            this(name, false);
        }

        public MHBooleanItem(String name, boolean defaultValue) {
            this(name, null, defaultValue);
        }

        public MHBooleanItem(String name, String dmKey, boolean defaultValue) {
            super(name, defaultValue, dmKey);
        }

        Boolean readBoolean(SharedPreferences sp, Boolean defValue) {
            return sp.getBoolean(this.key, defValue);
        }

        void writeBoolean(SharedPreferences.Editor editor, Boolean data) {
            editor.putBoolean(this.key, data);
        }

        Boolean parseBoolean(String value) {
            return Boolean.valueOf(value);
        }

        @Override
        Boolean readFrom(SharedPreferences sp, Boolean defValue) {
            return readBoolean(sp, defValue);
        }

        @Override
        void writeTo(SharedPreferences.Editor editor, Boolean data) {
            writeBoolean(editor, data);
        }

        @Override
        Boolean parse(String value) {
            return parseBoolean(value);
        }

        // flips the stored value and returns the new one
        public boolean toggle() {
            // The read is unboxed; because the write goes through setValue, the change is applied
            // asynchronously and the listener fires.
            boolean old = getValue();
            setValue(!old);
            return !old;
        }
    }

    /**
     * Default 0L when built without an explicit default; Long.valueOf throws on non-numeric text.
     */
    public class MHLongItem extends MHItem<Long> {
        public MHLongItem(String name) {
            this(name, null);
        }

        public MHLongItem(String name, String dmKey) {
            this(name, dmKey, 0L);
        }

        public MHLongItem(String name, String dmKey, long defaultValue) {
            super(name, defaultValue, dmKey);
        }

        Long readLong(SharedPreferences sp, Long defValue) {
            return sp.getLong(key, defValue);
        }

        void writeLong(SharedPreferences.Editor editor, Long data) {
            editor.putLong(key, data);
        }

        Long parseLong(String value) {
            return Long.valueOf(value);
        }

        @Override
        Long readFrom(SharedPreferences sp, Long defValue) {
            return readLong(sp, defValue);
        }

        @Override
        void writeTo(SharedPreferences.Editor editor, Long data) {
            writeLong(editor, data);
        }

        @Override
        Long parse(String value) {
            return parseLong(value);
        }
    }

    /**
     * The only constructor takes a dmKey, which may be null.
     */
    public class MHFloatItem extends MHItem<Float> {
        public MHFloatItem(String name, String dmKey, float defaultValue) {
            super(name, defaultValue, dmKey);
        }

        Float readFloat(SharedPreferences sp, Float defValue) {
            return sp.getFloat(this.key, defValue);
        }

        void writeFloat(SharedPreferences.Editor editor, Float data) {
            editor.putFloat(key, data);
        }

        Float parseFloatValue(String value) {
            return Float.valueOf(value);
        }

        @Override
        Float readFrom(SharedPreferences sp, Float defValue) {
            return readFloat(sp, defValue);
        }

        @Override
        void writeTo(SharedPreferences.Editor editor, Float data) {
            writeFloat(editor, data);
        }

        @Override
        Float parse(String value) {
            return parseFloatValue(value);
        }
    }


    /**
     * The default is null, so getValue returns null when neither the file nor MHDmPreference has a
     * value.
     */
    public class MHStringSetItem extends MHItem<Set<String>> {
        public MHStringSetItem(String name, String dmKey) {
            super(name, null, dmKey);
        }

        Set<String> readSet(SharedPreferences sp, Set<String> defValue) {
            return sp.getStringSet(key, defValue);
        }

        void writeSet(SharedPreferences.Editor editor, Set<String> data) {
            editor.putStringSet(key, data);
        }

        /**
         * Expects a JSON array and keeps only primitive elements as strings, e.g. ["a",1,{"x":2}]
         * gives {"a","1"}. When parseJsonArray returns null the result is an empty set, not null.
         */
        Set<String> parseSet(String value) {
            Set<String> result = new HashSet<>();
            JsonArray array = GsonUtil.parseJsonArray(value);
            if (array != null) {
                for (JsonElement e : array) {
                    if (e.isJsonPrimitive()) {
                        result.add(e.getAsString());
                    }
                }
            }
            return result;
        }

        @Override
        Set<String> readFrom(SharedPreferences sp, Set<String> defValue) {
            return readSet(sp, defValue);
        }

        @Override
        void writeTo(SharedPreferences.Editor editor, Set<String> data) {
            writeSet(editor, data);
        }

        @Override
        Set<String> parse(String value) {
            return parseSet(value);
        }

        /**
         * A null set counts as not containing the name.
         */
        public boolean containsValue(String memName) {
            Set<String> set = this.getValue();
            return set != null && set.contains(memName);
        }
    }

}
