/*
 * Routes each top-level entry of a DM JsonObject to the handlers registered under that entry's
 * key. Array values go whole to DMJsonHandler instances only; object values are reduced to a
 * trimmed "value" string and an "override" flag, stored in MHDmPreference and passed to every
 * handler for the key; any other value is logged as invalid json. The preference is committed
 * once, after all entries.
 */
package com.telvilix.dm;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHDmPreference;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

class DmDispatcher {

    /**
     * Maps a key to its handlers; CopyOnWriteArraySet keeps one copy of an equal handler
     * registered twice and lets dispatch iterate while registration adds.
     */
    private final ConcurrentHashMap<String, Set<DMHandler>> handlersByKey = new ConcurrentHashMap<>();
    private static final DmDispatcher instance;

    static {
        instance = new DmDispatcher();
    }

    void register(@NonNull DMHandler handler) {
        String key = handler.getKey();
        // A handler whose getKey returns null is ignored and never receives anything.
        if (key != null) {
            Set<DMHandler> set = this.handlersByKey.get(key);
            if (set == null) {
                set = new CopyOnWriteArraySet<>();
                this.handlersByKey.put(key, set);
            }
            set.add(handler);
        }
    }

    /**
     * 处理dm  填充给处理器
     *
     * @param dm 远程获取到的dm
     */
    void dispatch(JsonObject dm) {
        // A null dm is only logged, and nothing is committed.
        if (dm == null) {
            MxLog.warn(new Object[]{"dm param is null.return"});
        } else {
            for (Map.Entry<String, JsonElement> entry : dm.entrySet()) {
                String key = entry.getKey();
                Set<DMHandler> handlers;
                // Array entries are not written to MHDmPreference, and handlers for the key that
                // are not DMJsonHandler skip them.
                if (entry.getValue() != null && entry.getValue().isJsonArray()) {
                    // For array values each DMJsonHandler registered under this key is given
                    // the whole array.
                    handlers = handlersByKey.get(key);
                    if (handlers != null) {
                        for (DMHandler handler : handlers) {
                            if (handler instanceof DMJsonHandler) {
                                ((DMJsonHandler) handler).handle(key, entry.getValue().getAsJsonArray());
                            }
                        }
                    }
                } else {
                    boolean isOverride;
                    JsonObject dmItem = null;

                    try {
                        // Primitive and JSON-null values throw IllegalStateException here, leaving
                        // dmItem null so the entry is only logged.
                        dmItem = entry.getValue().getAsJsonObject();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    if (dmItem != null) {

                        // region 通过 json获取到dm 的具体参数
                        JsonElement rawValue = dmItem.get("value");
                        // For example {"value":" 30 ","override":true} is stored and dispatched as
                        // "30" with isOverride true; without an "override" member the flag is
                        // false.
                        String value = (rawValue != null && !rawValue.isJsonNull()) ? rawValue.getAsString() : null;
                        // A value that is present is trimmed; the empty-string fallback applies
                        // when the value is missing or null.
                        if (value != null) {
                            value = value.trim();
                        } else {
                            value = "";
                        }

                        if (dmItem.has("override") && dmItem.get("override").getAsBoolean()) {
                            isOverride = true;
                        } else {
                            isOverride = false;
                        }
                        //  region 把参数保存在  MHDmPreference 中
                        MHDmPreference.getInstance().putOverridableString(key, value, isOverride);
                        // endregion

                        // region 填充给处理器 DmHandler
                        handlers = handlersByKey.get(key);
                        if (handlers != null) {
                            for (DMHandler handler : handlers) {
                                handler.handle(value, isOverride);
                            }
                        }
                        // endregion
                    } else {
                        MxLog.error(new Object[]{"invaild json"});
                    }

                }
            }

            // region 写到本地
            MHDmPreference.getInstance().commit();
            // endregion
        }

    }

    static DmDispatcher getInstance() {
        return instance;
    }
}
