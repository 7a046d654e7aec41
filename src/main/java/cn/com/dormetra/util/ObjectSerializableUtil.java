/*
 * Maps a key name to the preference item that stores its JSON, then parses that item's value into
 * the requested class.
 */
package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MxLog;

/**
 * Reads back objects that the app keeps as Gson JSON in its preferences.
 * <p>
 * Key "app_info" (PhoneCallApplication.APP_INFO) holds the AppInfo of the chosen region, which
 * SelectAreaFragment and SelectProvinceFragment save with MHAppPreference.appInfo.
 */
public class ObjectSerializableUtil {
    private static final String APP_INFO = "app_info";

    /**
     * @return the object stored under key, or null when nothing is stored, the JSON does not
     * parse, or the key is unknown
     */
    public static <T> T loadObject(String key, Class<T> clazz) {
        MHPreference.MHStringItem item = itemOf(key);
        if (item == null) {
            MxLog.warn("no stored object for key", key);
            return null;
        }
        return GsonUtil.fromJson2(item.getValue(), clazz);
    }

    private static MHPreference.MHStringItem itemOf(String key) {
        // Only the "app_info" key is known. Any other key, null included, leads to a warning and a
        // null result from loadObject.
        if (APP_INFO.equals(key)) {
            return MHAppPreference.getInstance().appInfo;
        }
        return null;
    }
}
