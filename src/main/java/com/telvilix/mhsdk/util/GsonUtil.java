/*
 * Reads typed values from Gson trees through one private lookup, get, which folds a null object, a
 * null key, a missing key and a JSON null into null. The typed getters then check the element's
 * kind and turn a mismatch or a failed conversion into null or def. Conversion between text and
 * objects uses the Gson from getGson, and plain parsing uses JsonParser; both catch parse errors
 * and log them as warnings.
 */
package com.telvilix.mhsdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.telvilix.mhsdk.config.MHConstants;

import java.util.Map;

/**
 * Null-tolerant Gson helpers: a null object, a missing key, a JSON null, a value of another type
 * or text that does not parse gives null (or the default passed in) instead of an exception.
 * They all use the SDK's shared Gson, MHConstants.gson.
 */
public final class GsonUtil {
    private GsonUtil() {
    }

    public static Gson getGson() {
        return MHConstants.gson;
    }

    private static JsonElement get(JsonObject o, String key) {
        if (o == null || key == null) {
            return null;
        }
        JsonElement e = o.get(key);
        // A key present with the value null is treated like a missing key, so optString gives def
        // for {"a":null}.
        return e == null || e.isJsonNull() ? null : e;
    }

    private static JsonPrimitive getPrimitive(JsonObject o, String key) {
        JsonElement e = get(o, key);
        // Objects and arrays are not primitives, so the numeric and boolean getters give def for
        // them.
        return e != null && e.isJsonPrimitive() ? e.getAsJsonPrimitive() : null;
    }

    /**
     * @return the value as text (an object or array as its JSON), or null
     */
    public static String getString(JsonObject o, String key) {
        return optString(o, key, null);
    }

    public static String optString(JsonObject o, String key, String def) {
        JsonElement e = get(o, key);
        if (e == null) {
            return def;
        }
        // A primitive gives its text, so the number 12 gives "12"; an object or array gives its
        // JSON, e.g. "{\"b\":1}".
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static JsonObject getJsonObject(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray getJsonArray(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /**
     * @return the element at index as text, or null (also for an index out of range)
     */
    public static String getStringAt(JsonArray array, int index) {
        // Bounds are checked here because JsonArray.get throws for an index out of range.
        if (array == null || index < 0 || index >= array.size()) {
            return null;
        }
        JsonElement e = array.get(index);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int optInt(JsonObject o, String key, int def) {
        JsonPrimitive p = getPrimitive(o, key);
        try {
            // A JSON number converts directly; a string such as "12" is parsed as text, while
            // "abc" or a boolean throws NumberFormatException and gives def.
            return p == null ? def : p.getAsInt();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long optLong(JsonObject o, String key, long def) {
        JsonPrimitive p = getPrimitive(o, key);
        try {
            return p == null ? def : p.getAsLong();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double optDouble(JsonObject o, String key, double def) {
        JsonPrimitive p = getPrimitive(o, key);
        try {
            return p == null ? def : p.getAsDouble();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A JSON boolean, or the text "true" / "false" (any case); anything else gives def.
     */
    public static boolean optBoolean(JsonObject o, String key, boolean def) {
        JsonPrimitive p = getPrimitive(o, key);
        if (p == null) {
            return def;
        }
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        // A JSON number is compared as text too, so 1 gives def, not true.
        String s = p.getAsString();
        if ("true".equalsIgnoreCase(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s)) {
            return false;
        }
        return def;
    }

    public static <T> T fromJsonElement(JsonElement element, Class<T> cls) {
        // Checked before Gson, so a missing or JSON null element gives null without a conversion.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            return getGson().fromJson(element, cls);
        } catch (JsonParseException e) {
            // Gson's syntax errors are subclasses of JsonParseException, so they also end here as
            // null.
            MxLog.warn(null, e, cls);
            return null;
        }
    }

    public static <T> T fromJson2(String json, Class<T> cls) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            return getGson().fromJson(json, cls);
        } catch (JsonParseException e) {
            MxLog.warn(null, e, cls);
            return null;
        }
    }

    /**
     * @return the JSON of obj, or null for null
     */
    public static String toJson2(Object obj) {
        // Null is returned instead of the text "null" that Gson would write.
        return obj == null ? null : getGson().toJson(obj);
    }

    /**
     * @return the JSON object in text, or null when text is empty, does not parse or is not an
     * object
     */
    public static JsonObject parseObject(String text) {
        JsonElement e = parse(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray parseJsonArray(String text) {
        JsonElement e = parse(text);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    private static JsonElement parse(String text) {
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        try {
            // Malformed text throws JsonSyntaxException, a JsonParseException, which is caught
            // below.
            return JsonParser.parseString(text);
        } catch (JsonParseException e) {
            MxLog.warn(null, e);
            return null;
        }
    }

    /**
     * Copies every entry of src into dst, replacing entries of the same name.
     */
    public static void replaceAll(JsonObject dst, JsonObject src) {
        if (dst == null || src == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : src.entrySet()) {
            // dst.add replaces a same-named entry and leaves dst's other entries in place.
            dst.add(entry.getKey(), entry.getValue());
        }
    }
}
