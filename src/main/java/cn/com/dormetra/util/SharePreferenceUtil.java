/*
 * Stores app settings in the private "mx_private_data" preferences file through one static
 * instance and its single shared editor. Most setters write at once with commit; markSipAlive uses
 * apply. The consume methods read a key and queue its removal on the shared editor without writing
 * it, so the removal reaches storage with the next commit or apply from any setter.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.dormetra.PhoneCallApplication;

import com.telvilix.mhsdk.preference.MHSDKPreference;

/**
 * 通过SharedPreferences存储一些比较重要且需要长期保存的应用信息
 */
public class SharePreferenceUtil {

    /**
     * Created when the class loads, through PhoneCallApplication, so the application instance must
     * exist before any static method here is first used.
     */
    static SharePreferenceUtil instance = new SharePreferenceUtil();
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * An instance made with this constructor has its own editor on the same file; the static
     * methods never use it.
     */
    public SharePreferenceUtil(Context context) {
        prefs = context.getSharedPreferences("mx_private_data", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public SharePreferenceUtil() {
        this(PhoneCallApplication.getInstance().getApplicationContext());
    }

    public static void putRawString(String key, String value) {
        instance.editor.putString(key, value);
        instance.editor.commit();
    }

    /**
     * Returns null when no mobile is stored; the removal is only queued and is written by a later
     * commit or apply.
     */
    public static String consumeMobile() {
        String mobile = instance.prefs.getString("mobile", null);
        instance.editor.remove("mobile");
        return mobile;
    }

    public static String consumeCountryCode() {
        String code = instance.prefs.getString("country_code", null);
        instance.editor.remove("country_code");
        return code;
    }

    public static void setLastLoginUser(String value) {
        instance.editor.putString("LAST_LOGIN_USER", value);
        instance.editor.commit();
    }

    /**
     * A null withCountryCode returns the stored value unchanged; otherwise the country code prefix
     * is taken from MHSDKPreference, with "86" as its default.
     */
    public static String getLastLoginUser(String defValue, Boolean withCountryCode) {
        String loginUser = instance.prefs.getString("LAST_LOGIN_USER", defValue);
        if (withCountryCode != null)
            loginUser = MHSDKPreference.getInstance().getCountryCode("86", withCountryCode)
                    + loginUser;
        return loginUser;
    }

    public static void clearLogin() {
        instance.editor.remove("hasLogin");
        instance.editor.commit();
    }

    public static boolean hasLogin() {
        return instance.prefs.getBoolean("hasLogin", false);
    }

    public static void setPgmHost(String value) {
        instance.editor.putString("pgm_host", value);
        instance.editor.commit();
    }

    public static void setEnableVideoCall(boolean enable) {
        instance.editor.putBoolean("enableVideoCall", enable);
        instance.editor.commit();
    }

    /**
     * Three results: null when the key is absent, otherwise the stored flag, with the key's
     * removal queued and not committed.
     */
    public static Boolean consumeBoxAsUserFlag() {
        Boolean ret = null;
        if (instance.prefs.contains("box_sASUSER")) {
            boolean flag = instance.prefs.getBoolean("box_sASUSER", false);
            instance.editor.remove("box_sASUSER");
            ret = flag;
        }
        return ret;
    }

    public static void setPcLoginKey(String value) {
        instance.editor.putString("PCLoginKey", value);
        instance.editor.commit();
    }

    public static String getPcLoginKey(String defValue) {
        return instance.prefs.getString("PCLoginKey", defValue);
    }

    public static void setPcLoginPath(String value) {
        instance.editor.putString("PCLoginPath", value);
        instance.editor.commit();
    }

    public static String getPcLoginPath(String defValue) {
        return instance.prefs.getString("PCLoginPath", defValue);
    }

    /**
     * Writes and broadcasts only when the value changes. For example, with false stored, setting
     * true commits and broadcasts, and setting true again does nothing.
     */
    public static void setPcLoggedIn(boolean pcLoggedIn) {
        if (pcLoggedIn != isPcLoggedIn()) {
            instance.editor.putBoolean("PCLogin_hasLoggedIn", pcLoggedIn);
            instance.editor.commit();
            // 广播到其他组件
            Intent intent = new Intent();
            intent.setAction("cn.com.homedoorbroadcast.pcLoginStatus");
            PhoneCallApplication.getInstance().sendBroadcast(intent);
        }
    }

    public static boolean isPcLoggedIn() {
        return instance.prefs.getBoolean("PCLogin_hasLoggedIn", false);
    }

    public static void markSipAlive() {
        // apply writes in the background, unlike the commit calls elsewhere; the value is a time
        // in milliseconds, and getSipAliveTime returns 0 until it is first set.
        instance.editor.putLong("LAST_SIP_ALIVE_TIME", System.currentTimeMillis());
        instance.editor.apply();
    }

    public static long getSipAliveTime() {
        return instance.prefs.getLong("LAST_SIP_ALIVE_TIME", 0);
    }

    public static void setIgnoreSipAliveAlert(boolean value) {
        instance.editor.putBoolean("IGNORED_ALERT_SIP_ALIVE", value);
        instance.editor.commit();
    }

    public static boolean isIgnoreSipAliveAlert() {
        return instance.prefs.getBoolean("IGNORED_ALERT_SIP_ALIVE", false);
    }

    public static void setInternalVersion(boolean isInternal) {
        instance.editor.putBoolean("INTERNAL_VERSION", isInternal);
        instance.editor.commit();
        // Called after the commit, so the log level is applied once the new flag is already
        // stored.
        LogUtil.applyLogLevel();
    }

    public static boolean isInternalVersion() {
        return instance.prefs.getBoolean("INTERNAL_VERSION", false);
    }

    /**
     * Same three-way result as consumeBoxAsUserFlag: null when absent, otherwise the flag, with
     * its removal queued and not committed.
     */
    public static Boolean consumeInternalUpgrade() {
        Boolean ret = null;
        if (instance.prefs.contains("INTERNAL_UPGRADE")) {
            boolean flag = instance.prefs.getBoolean("INTERNAL_UPGRADE", false);
            instance.editor.remove("INTERNAL_UPGRADE");
            ret = flag;
        }
        return ret;
    }

    public static void setServerHostType(String serverType) {
        instance.editor.putString("SERVER_HOST_TYPE", serverType);
        instance.editor.commit();
    }

    public static String getServerHostType() {
        // Falls back to "public" when no host type was ever stored.
        return instance.prefs.getString("SERVER_HOST_TYPE", "public");
    }

    public static void setTlsOn(String isOn) {
        instance.editor.putString("tls_on", isOn);
        instance.editor.commit();
    }

    public static String getDefaultConAndNum(String defValue) {
        return instance.prefs.getString("DEFAULT_CON_AND_NUM", defValue);
    }

    /**
     * Always returns null; the result carries no information.
     */
    public static String setDefaultConAndNum(String value) {
        instance.editor.putString("DEFAULT_CON_AND_NUM", value);
        instance.editor.commit();
        return null;
    }

    /**
     * 开启长留(远端)语音
     */
    public static void setRemoteVoiceOn(boolean isOpen) {
        instance.editor.putBoolean("REMOTE_VOICE_ON", isOpen);
        instance.editor.commit();
    }

    public static boolean isRemoteVoiceOn() {
        return instance.prefs.getBoolean("REMOTE_VOICE_ON", false);
    }

    /**
     * 开启长留(远端)震动
     */
    public static void setRemoteVibrateOn(boolean isOpen) {
        instance.editor.putBoolean("REMOTE_VIBRATE_ON", isOpen);
        instance.editor.commit();
    }

    public static boolean isRemoteVibrateOn() {
        return instance.prefs.getBoolean("REMOTE_VIBRATE_ON", false);
    }


    public static void setLoginTgt(String tgt) {
        instance.editor.putString("login_tgt", tgt);
        instance.editor.commit();
    }

    public static String getLoginTgt() {
        return instance.prefs.getString("login_tgt", "");
    }


    public static Boolean hasKey(String key) {
        return instance.prefs.contains(key);
    }

    public static String getString(String key) {
        // Returns an empty string both for a missing key and for a stored empty value; use hasKey
        // to tell them apart.
        return instance.prefs.getString(key, "");
    }

    public static void setLoginToken(String token) {
        instance.editor.putString("login_token", token);
        instance.editor.commit();
    }

    public static String getLoginToken() {
        return instance.prefs.getString("login_token", "");
    }


    public static void setBarragesRecord(String record) {
        instance.editor.putString("BARRAGES_RECORD", record);
        instance.editor.commit();
    }

    public static String getBarragesRecord() {
        return instance.prefs.getString("BARRAGES_RECORD", "");
    }

}
