/*
 * Null-tolerant readers for org.json objects: each returns the given default when the object is
 * null, the key is absent or mapped to JSON null, or the value can't be converted, since the
 * JSONException is swallowed.
 */
package cn.com.dormetra.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static String optString(JSONObject jo, String name, String defaultValue) {
        String value = defaultValue;

        try {
            // isNull is true for a missing key too, so an absent key and an explicit null both
            // keep the default.
            if (jo != null && !jo.isNull(name)) {
                value = jo.getString(name);
            }

        } catch (JSONException e) {
        }

        return value;
    }

    public static String optString(JSONObject jo, String name) {
        return optString(jo, name, null);
    }

    public static long optLong(JSONObject jo, String name, long defaultValue) {
        long value = defaultValue;

        try {
            // For {"n":"abc"} getLong throws and the default comes back; {"n":"12"} is coerced to
            // 12.
            if (jo != null && !jo.isNull(name)) {
                value = jo.getLong(name);
            }

        } catch (JSONException e) {
        }

        return value;
    }

    public static boolean optBoolean(JSONObject jo, String name, boolean defaultValue) {
        boolean value = defaultValue;

        try {
            if (jo != null && !jo.isNull(name)) {
                value = jo.getBoolean(name);
            }

        } catch (JSONException e) {
        }

        return value;
    }

    public static JSONObject optJSONObject(JSONObject jo, String name) {
        JSONObject value = null;

        try {
            if (jo != null && !jo.isNull(name)) {
                value = jo.getJSONObject(name);
            }

        } catch (JSONException e) {
        }

        return value;
    }

}
