/*
 * An eagerly built singleton preference set, whose fields are typed items attached to the
 * MHPreference base under the name linphone_pref. Because ourInstance is created during class
 * initialization, each item default is fixed the first time this class is touched. That includes
 * the defaults computed from MHAppRuntimeInfo, so runtime info set later does not change them. The
 * int constants supply values for AEC_TYPE and for video or camera modes.
 */
package org.linphone;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHPreference;

public class MHLinphonePreference extends MHPreference {
    /**
     * Values for AEC_TYPE, whose default is MX_AEC (0).
     */
    public static final int MX_AEC = 0;
    public static final int MR_AEC = 1;

    public static final int MODE_HDMI = 0x00;
    public static final int MODE_CAMERA = 0x01;

    public static final int MODE_CAMERA_CHANGED = 2;
    public static final int MODE_CAMERA_CHANGED_SAVE = 3;
    public static final int MODE_CAMERA_CHANGED_RET = 4;
    public static final int MODE_CAMERA_CHANGED_TEMP = 5;

    public static final int MODE_CAMERA_31 = 31;
    public static final int MODE_CAMERA_32 = 32;
    public static final int MODE_CAMERA_33 = 33;
    public static final int MODE_CAMERA_34 = 34;
    public static final int MODE_CAMERA_35 = 35;
    public static final int MODE_CAMERA_36 = 36;

    public final MHIntItem NRR = new MHIntItem("NRR", "nnr", 0);
    public final MHStringItem TLS = new MHStringItem("tls_on");
    public final MHBooleanItem FULL_HD = new MHBooleanItem("FULL_HD");
    /**
     * Auto-answer defaults on, while AUTO_MUTE and AUTO_SILENCE below default off.
     */
    public final MHBooleanItem AUTO_ANSWER = new MHBooleanItem("autoAnswer", "auto_answer", true);
    public final MHBooleanItem AUTO_MUTE = new MHBooleanItem("autoMute", "auto_mute", false);
    public final MHBooleanItem AUTO_SILENCE = new MHBooleanItem("autoSilence", "auto_silence", false);
    public final MHIntItem CONF_VOLUME = new MHIntItem("CONF_VOLUME");
    // SHOW_FULL 已经不使用了,用MHLinphonePreference.PAD_MODE_NEW取而代之.这里保留这个option*仅*是为了向后兼容旧版本的数据存储.
    public final MHBooleanItem deprecated_SHOW_FULL = new MHBooleanItem("SHOW_FULL");
    /**
     * -1为默认值，即根据MHAppRuntimeInfo.getDevice()来决定。
     */
    public final MHIntItem VIDEO_TYPE = new MHIntItem("VIDEO_TYPE",
            "video_type",
            (MHAppRuntimeInfo.getDevice() == null
                    ? -1 : MHAppRuntimeInfo.getDevice().getVideoType()));

    /**
     * Unlike VIDEO_TYPE, whose default calls getDevice() twice and falls back to -1 when it
     * returns null, this default is always -1.
     */
    public final MHIntItem ASSISTANT_VIDEO_TYPE_FOR_M8 = new MHIntItem("ASSISTANT_VIDEO_TYPE_FOR_M8", "assistant_video_type_for_m8",
            -1);
    public final MHBooleanItem AEC_MODE = new MHBooleanItem("AEC_MODE", "aec_mode", true);
    public final MHIntItem AEC_TYPE = new MHIntItem("AEC_TYPE", "aec_type", MX_AEC);
    public final MHBooleanItem ENABLE_HDMI_IN_AUDIO = new MHBooleanItem("ENABLE_HDMI_IN_AUDIO", "enable_hdmi_in_audio", true);
    /**
     * CANNON 成员变量定义
     */
    public final MHBooleanItem CANNON_48V_MODE = new MHBooleanItem("CANNON_48V_MODE", "cannon_48v_mode", true);
    /**
     * Defaults to 8, and is paired with CANNON_48V_MODE, which defaults to true.
     */
    public final MHIntItem CANNON_48V_VALUE = new MHIntItem("CANNON_48V_VALUE", "cannon_48v_value", 8);
    public final MHBooleanItem PAD_MODE = new MHBooleanItem("PAD_MODE");
    public final MHIntItem PAD_MODE_NEW = new MHIntItem("PAD_MODE_NEW", "pad_mode_new", 30);
    public final MHBooleanItem PGA_VALUE_UPDATED = new MHBooleanItem("PGA_VALUE_UPDATED", "pga_value_updated", false);
    public final MHBooleanItem SPEAKER_MODE = new MHBooleanItem("SPEAKER_MODE", "speak_mode", false);
    public final MHIntItem RING_LEVEL = new MHIntItem("RINGLEVEL", "ringlevel", 0);
    /**
     * High-level builds default to 2, low-level builds to 0 and all others to 1. The high check
     * runs first, so a build that reports both gets 2.
     */
    public final MHIntItem VIDEO_LEVEL = new MHIntItem("VIDEOLEVEL", "videolevel",
            (MHAppRuntimeInfo.isHighVideoLevelBuild() ? 2 : (MHAppRuntimeInfo.isLowVideoLevelBuild() ? 0 : 1)));
    /**
     * When true, LinphoneLogHandler sends every log message through MxLog regardless of level or
     * prefix.
     */
    public final MHBooleanItem SDK_LOG = new MHBooleanItem("sdk_log", "sdk_log", false);
    public final MHIntItem SELECTED_MIC = new MHIntItem("SELECTED_MIC", 0);
    public final MHIntItem EC_DELAY = new MHIntItem("EC_DELAY", "ec_delay", 0);
    public final MHIntItem LOCAL_SPEAKER_VALUE = new MHIntItem("LOCAL_SPEAKER_VALUE", "local_speaker_value", 0);
    public final MHBooleanItem IS_UPLOAD_QOS = new MHBooleanItem("IS_UPLOAD_QOS", "is_upload_qos", true);
    /**
     * This is the only instance: the private constructor below blocks any others, and getInstance
     * never returns null.
     */
    private static MHLinphonePreference ourInstance = new MHLinphonePreference();

    public static MHLinphonePreference getInstance() {
        return ourInstance;
    }

    private MHLinphonePreference() {
        super("linphone_pref");
    }
}
