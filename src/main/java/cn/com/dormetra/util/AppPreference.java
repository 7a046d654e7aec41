/*
 * Holds three app-level settings as typed items of an MHPreference named "app", built lazily as
 * one shared instance. Reads and writes go through the items, whose defaults apply until a value
 * is stored.
 */
package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHPreference;

/**
 * App settings for calls and conferences, kept in their own preference file beside
 * MHAppPreference. Like it, the instance is built on first use, so MHAppRuntimeInfo must already
 * know the application.
 */
public class AppPreference extends MHPreference {
    private static AppPreference instance;

    /**
     * Synchronized, so two threads asking at the same time on first use still get one instance.
     */
    public static synchronized AppPreference getInstance() {
        if (instance == null) {
            instance = new AppPreference();
        }
        return instance;
    }

    /**
     * 通话接通时是否开启回声消除
     */
    public final MHBooleanItem enableEchoCancellation     = new MHBooleanItem("ENABLE_ECHO_CANCELLATION", true);
    /**
     * 默认对讲群的群id，未设置时为空串
     */
    public final MHStringItem defaultPptGroup             = new MHStringItem("DEFAULT_PPT_GROUP");
    /**
     * 会议界面是否按请求自动横屏全屏
     */
    public final MHBooleanItem confAutoFullscreen         = new MHBooleanItem("CONF_AUTO_FULLSCREEN", true);

    private AppPreference() {
        super("app");
    }
}
