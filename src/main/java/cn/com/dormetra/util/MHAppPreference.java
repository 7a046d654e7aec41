/*
 * Holds the app's typed settings as public final item fields on one shared object reached through
 * getInstance(), all built on the MHPreference base under the name "mhapp". Each field pairs a key
 * string with an item type (boolean, int, long, string or string set), and many also pass a second
 * name and a trailing value. Several trailing values are computed from MHAppRuntimeInfo checks
 * such as isXinjiang() or isAkesu(). Every field initializer runs while the single instance is
 * built, so those checks are evaluated once, when the class is first initialized, and later
 * changes in runtime info do not alter what was passed. The constructor then gives the app-key
 * item its own read and write policies.
 */
package cn.com.dormetra.util;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHPreference;

/**
 * The fields are public and final, so callers work through the item objects and cannot reassign
 * the fields; adding a setting means adding one field here.
 */
public class MHAppPreference extends MHPreference {
    /**
     * Created eagerly during class initialization, which the JVM performs once, so getInstance()
     * never returns null and every caller shares this object.
     */
    private static MHAppPreference instance = new MHAppPreference();
    public static MHAppPreference getInstance() {
        return instance;
    }

    /**
     * 盒子设备标记，盒子为true，否则为false
     */
    public final MHBooleanItem boxHasUser                 = new MHBooleanItem("BOX_HAS_USER");
    /**
     * Unlike boxHasUser above, this item uses the three-argument form: a key, a second name whose
     * wording differs from the key, and a trailing true.
     */
    public final MHBooleanItem boxHasUserRequired         = new MHBooleanItem("BOX_HAS_USER_REQUIRED","box_require_bind_mobile", true);
    /**
     * 是否开启内部升级
     */
    public final MHBooleanItem internalUpgrade            = new MHBooleanItem("INTERNAL_UPGRADE");
    /**
     * 是否开启代理登录
     */
    public final MHBooleanItem deputyAccountService       = new MHBooleanItem("DEPUTY_ACCOUNT_SERVICE", "deputy_account_service", false);
    /**
     * 当前的服务地址索引
     */
    public final MHIntItem serverHostIndex                = new MHIntItem("SERVER_HOST_INDEX");
    /**
     * 安全服务器地址
     */
    public final MHStringItem securityHost                = new MHStringItem("SECURITY_HOST");
    /**
     * 认证服务器地址
     */
    public final MHStringItem casHost                    = new MHStringItem("CAS_HOST");
    /**
     * 消息平台地址
     */
    public final MHStringItem pgmHost                     = new MHStringItem("PGM_HOST");
    /**
     * 升级服务地址
     */
    public final MHStringItem upgradeHost                 = new MHStringItem("UPGRADE_HOST");
    /**
     * 是否使用HTTPS
     */
    public final MHBooleanItem https                      = new MHBooleanItem("HTTPS",true);
    /**
     * 80 and 443 are the standard HTTP and HTTPS ports, kept as separate items beside the https
     * flag so a port is stored for either scheme.
     */
    public final MHIntItem httpPort                       = new MHIntItem("HTTP_PORT",80);
    public final MHIntItem httpsPort                      = new MHIntItem("HTTPS_PORT",443);
    public final MHIntItem sipPort                        = new MHIntItem("SIP_PORT",6650);
    /**
     * The SIP-over-TLS port is also passed 443, the same number as httpsPort, while plain SIP has
     * its own value on the line above.
     */
    public final MHIntItem sipTlsPort                     = new MHIntItem("SIP_TLS_PORT",443);
    public final MHIntItem websocketPort                  = new MHIntItem("WEBSOCKET_PORT",80);
    /**
     * Passed true like https, alongside sipTlsPort above.
     */
    public final MHBooleanItem sipTls                     = new MHBooleanItem("SIP_TLS",true);
    /**
     * Only a key is given here; mhAppkey further down is a separate item with its own default, and
     * it is the one item given deputy policies in the constructor.
     */
    public final MHStringItem appKey                      = new MHStringItem("APP_KEY");

    public final MHStringItem webUrl                      = new MHStringItem("WEB_URL");

    /**
     * 上次上报anr时间，防止anr上报过于频繁
     */
    public final MHLongItem lastReportAnrTime             = new MHLongItem("LAST_REPORT_ANR_TIME");
    /**
     * Stored as a string under its own key beside lastReportAnrTime; the two items are read and
     * written independently, so code that updates one must update the other itself.
     */
    public final MHStringItem lastAnrFileMd5              = new MHStringItem("LAST_ANR_FILE_MD5");


    /**
     * The SIFA and education items here are one-argument string items, so they carry no second
     * name and no explicit trailing value.
     */
    public final MHStringItem sifaForLocale               = new MHStringItem("SIFA_FOR_LOCALE");
    public final MHStringItem commonEducationForLocale    = new MHStringItem("COMMON_EDUCATION_FOR_LOCALE");
    public final MHStringItem sifaForSelectCode           = new MHStringItem("SIFA_FOR_SELECT_CODE");
    public final MHStringItem sifaForSelectDn             = new MHStringItem("SIFA_FOR_SELECT_DN");

    // 政法定制版本保存当前选中的省和市
    public final MHStringItem sifaForSelectProvinceCode=new MHStringItem("SIFA_FOR_SELECT_PROVINCE_CODE");
    public final MHStringItem sifaSelectedDistrict=new MHStringItem("SIFA_SELECTED_DISTRICT");

    /**
     *  是否显示 遥控和实名制 按钮置
      */
    public final MHBooleanItem showRealnameGroup          = new MHBooleanItem("SHOW_REALNAME_GROUP","show_realname_group", false);

    /**
     * showSpeaker and showSpeakers are separate items with different keys and different trailing
     * values (false and true); they are easy to confuse but are read independently.
     */
    public final MHBooleanItem showSpeaker                = new MHBooleanItem("SHOW_SPEAKER","show_speaker", false);
    public final MHBooleanItem showLocalMic               = new MHBooleanItem("SHOW_LOCAL_MIC","show_local_mic", false);
    public final MHBooleanItem showSpeakers               = new MHBooleanItem("SHOW_SPEAKERS","show_speakers", true);
    public final MHBooleanItem showJoininer               = new MHBooleanItem("SHOW_JOININER","show_joininer", false);
    public final MHBooleanItem showBtnMap                 = new MHBooleanItem("SHOW_BTNMAP","show_btn_map", true);
    public final MHBooleanItem showBtnNetstatus           = new MHBooleanItem("SHOW_BTN_NETSTATUS","show_btn_netstatus", true);
    public final MHBooleanItem showBtnCallSpk             = new MHBooleanItem("SHOW_BTN_CALL_SPK","show_btn_call_spk", true);
    public final MHBooleanItem showBtnInspect             = new MHBooleanItem("SHOW_BTN_INSPECT","show_btn_inspect", true);
    /**
     * The trailing value is computed: !(isJy() || isDj()) is false when either check is true, so a
     * build where isDj() returns true passes false, and a build where both are false passes true.
     */
    public final MHBooleanItem showBtnFilter              = new MHBooleanItem("SHOW_BTN_FILTER","show_btn_filter", !(MHAppRuntimeInfo.isJy() || MHAppRuntimeInfo.isDj()));
    /**
     * Passes false only when isAkesu() is true.
     */
    public final MHBooleanItem btnShowQrcode              = new MHBooleanItem("BTN_SHOW_QRCODE","btn_cc_showqrcode", !MHAppRuntimeInfo.isAkesu());
    /**
     * The key strings from here through btnLiveVideo are camelCase, unlike the upper-case keys
     * above; they are used exactly as written, so changing their case would produce different
     * strings.
     */
    public final MHBooleanItem btnCallNotInConf           = new MHBooleanItem("btnCallNotInConf","btn_call_not_inconf", true);

    public final MHBooleanItem btnRecordVideo             = new MHBooleanItem("btnRecordVideo","btn_record_video", true);
    /**
     * Passes true only when isAkesu(), isXinjiang() and isSifa() are all false; a build where
     * isSifa() is true, for example, passes false.
     */
    public final MHBooleanItem btnLiveVideo               = new MHBooleanItem("btnLiveVideo","btn_live_video", !MHAppRuntimeInfo.isAkesu() && !MHAppRuntimeInfo.isXinjiang() && !MHAppRuntimeInfo.isSifa());
    /**
     * The same upper-case string serves as both the key and the second name, and the trailing
     * value is whatever isXinjiang() returns.
     */
    public final MHBooleanItem showBtnSwitchCamera        = new MHBooleanItem("SHOW_BTN_SWITCH_CAMERA","SHOW_BTN_SWITCH_CAMERA",MHAppRuntimeInfo.isXinjiang());

    // 是否通过监控系统上传告警文件
    public final MHBooleanItem alarmUpload                = new MHBooleanItem("ALARM_UPLOAD","alarm_upload", false);

    // 是否为只读用户（只可旁听会议，不可见成员列表）
    public final MHBooleanItem mxInternalUser             = new MHBooleanItem("mx_internal_user","mxInternalUser", false);

    // 设置日志文件大小
    public final MHIntItem logSizeConfigure               = new MHIntItem("LOG_SIZE_CONFIGURE","log_size_configure", 5);

    // 屏蔽导航菜单
    public final MHBooleanItem applyIm                    = new MHBooleanItem("APPLY_IM","applyIM", true);
    /**
     * Like applyIm above, each navigation-menu item in this group is passed true.
     */
    public final MHBooleanItem scan                       = new MHBooleanItem("SCAN","scan", true);
    public final MHBooleanItem createGroup                = new MHBooleanItem("CREATE_GROUP","create_group", true);
    public final MHBooleanItem contactListTap             = new MHBooleanItem("CONTACT_LIST_TAP","contact_list_tap", true);
    public final MHBooleanItem discoverListTap            = new MHBooleanItem("DISCOVER_LIST_TAP","discover_list_tap", true);
    public final MHBooleanItem myDevicesTap               = new MHBooleanItem("MY_DEVICES_TAP","my_devices_tap", true);
    public final MHBooleanItem minxinListTap              = new MHBooleanItem("MINXIN_LIST_TAP","minxin_list_tap", true);
    public final MHBooleanItem conferenceControl          = new MHBooleanItem("CONFERENCE_CONTROL","conference_control", true);
    /**
     * 联系人组详情的编辑并查看沟通录控制
     */
    public final MHBooleanItem contactorGroupDetail       = new MHBooleanItem("ContactorGROUP_DETAIL","contactorgroup_detail", true);
    public final MHBooleanItem chatLogTap                 = new MHBooleanItem("CHAT_LOG_TAP","chat_log_tap", true);
    public final MHBooleanItem modifyAvatar               = new MHBooleanItem("MODIFY_AVATAR","modify_avatar", true);
    public final MHBooleanItem justiceTap               = new MHBooleanItem("JUSTICE_TAP","justice_tap", true);
    /**
     * Passes isXinjiang() directly, so only builds where that check is true pass true.
     */
    public final MHBooleanItem gradingAddress               = new MHBooleanItem("GRADING_ADDRESS","grading_address", MHAppRuntimeInfo.isXinjiang());
    //是否显示百度地图窗口(是否可上报地理位置)
    public final MHBooleanItem isShowMap = new MHBooleanItem("IS_SHOW_MAP","is_show_map", false);

    /**
     * 是否开启开放会议的控制权限
     */
    public final MHBooleanItem  openConfAuthority   = new MHBooleanItem("OPEN_CONF_AUTHORITY", "open_conf_authority", !MHAppRuntimeInfo.isXinjiang());
    /**
     * 创建与加入会议是否需要确认密码
     */
    public final MHBooleanItem isConfirmPassword   = new MHBooleanItem("IS_CONFIRM_PASSWORD", "is_confirm_password", MHAppRuntimeInfo.isXinjiang());
    /**
     * 教育云创建与加入会议时没有选人时需要确认密码
     */
    public final MHBooleanItem isConfirmPasswordXjEdu         = new MHBooleanItem("IS_CONFIRM_PASSWORD_XJ_EDU", "is_confirm_password_xj_edu", true);
    /**
     * 密码确认文字(默认为1379)
     */
    public final MHStringItem confirmPassword              = new MHStringItem("CONFIRM_PASSWORD","confirm_password","1379");

    /**
     *  默认产品appkey
     */
    public final MHStringItem mhAppkey              = new MHStringItem("MH_APPKEY","mh_appkey","YOUR_MH_APPKEY");

    /**
     * Like gradingAddress, this item takes isXinjiang() as its trailing value.
     */
    public final MHBooleanItem mhAllControl          = new MHBooleanItem("MH_ALL_CONTROL", "mh_all_control", MHAppRuntimeInfo.isXinjiang());

    /**
     * 隐藏的代理会议组
     */
    public final MHStringSetItem hiddenGroups        = new MHStringSetItem("HIDDEN_GROUPS","HIDDEN_GROUPS");
    /**
     * 是否显示产品名称文字
     */
    @Deprecated
    public final MHBooleanItem mhShowMingxinText          = new MHBooleanItem("MH_SHOW_MINGXIN_TEXT", "mh_show_mingxin_text", true);

    /**
     * 标准版本是否显示logo
     */
    public final MHBooleanItem brandShowLogo          = new MHBooleanItem("BRAND_SHOW_LOGO", "BRAND_SHOW_LOGO", true);

    /**
     * 标准版本产品名是否显示
     */
    public final MHBooleanItem brandShowMingxinText          = new MHBooleanItem("BRAND_SHOW_MINGXIN_TEXT", "BRAND_SHOW_MINGXIN_TEXT", true);

    /**
     * 标准版本更改客户端版本号
     */
    public final MHStringItem displayFakeVersion          = new MHStringItem("DISPLAY_FAKE_VERSION", "DISPLAY_FAKE_VERSION", null);

    /**
     * 是否自动开启高清融合播放
     */
    public final MHBooleanItem mhAutoOpenLive          = new MHBooleanItem("MH_AUTO_OPEN_LIVE", "mh_auto_open_live", true);

    /**
     * 会议布局
     */
    public final MHIntItem confLayoutType          = new MHIntItem("CONF_LAYOUT_TYPE", "conf_layout_type", MHAppRuntimeInfo.isXinjiang() ? 1 : -1);
    /**
     * The second name mixes case ("p2p_LAYOUT_TYPE") and is used as written; the trailing 0
     * differs from the 1 or -1 that confLayoutType above is given.
     */
    public final MHIntItem p2pLayoutType          = new MHIntItem("P2P_LAYOUT_TYPE", "p2p_LAYOUT_TYPE", 0);
    /**
     * Two-argument form with no second name; the -1 matches the value confLayoutType is given when
     * isXinjiang() is false.
     */
    public final MHIntItem layoutUserSet          = new MHIntItem("LAYOUT_USER_SET", -1);
    public final MHBooleanItem layoutUserSetSmallConf          = new MHBooleanItem("LAYOUT_USER_SET_SMALL_CONF", true);
    /**
     * 教育云主会场布局策略
     */
    public final MHStringItem layoutPolicyEduMainClass          = new MHStringItem("LAYOUT_POLICY_EDU_MAIN_CLASS", "LAYOUT_POLICY_EDU_MAIN_CLASS", MHAppRuntimeInfo.isAkesuCloud() || MHAppRuntimeInfo.isAkesuLocal()? "" : "PIP/SHOW");
    /**
     * 教育云分会场布局策略
     */
    public final MHStringItem layoutPolicyEduAttendeeClass          = new MHStringItem("LAYOUT_POLICY_EDU_ATTENDEE_CLASS", "LAYOUT_POLICY_EDU_ATTENDEE_CLASS", "PIP/HIDE");
    /**
     * M4电视设置黑屏时是否可控
     */
    public final MHStringItem setLcdM4          = new MHStringItem("SET_LCD_M4", "SET_LCD_M4", "true");

    /**
     * These three items pass only a key, and two of those keys are lower-case.
     */
    public final MHStringItem appInfo                     = new MHStringItem("APP_INFO");
    public final MHStringItem reportLocationList          = new MHStringItem("report_location_list");
    public final MHStringItem sosPhone                    = new MHStringItem("sos_phone");

    /**
     * 设备名称
     */
    public final MHStringItem deviceName                        =new MHStringItem("DEVICE_NAME","device_name",null);
    /**
     * 设备类型号 m4
     */
    public final MHStringItem deviceModel                        =new MHStringItem("DEVICE_MODEL","DEVICE_MODEL",null);

    public final MHStringItem lastConferenceId            = new MHStringItem("last_conference_id");
    public final MHStringItem againJoinConferenceForGroupid= new MHStringItem("again_join_conference_for_groupid");

    /**
     * 异常退出会议
     */
    public final MHBooleanItem isExceptionExitConference          = new MHBooleanItem("is_exception_exit_conference");
    /**
     * Builds where isXinjiang() is true pass 0, and all others pass 5.
     */
    public final MHIntItem exceptionExitConferenceShowDialogTime   = new MHIntItem("EXCEPTION_EXIT_CONFERENCE_SHOW_DIALOG_TIME","exception_exit_conference_show_dialog_time",MHAppRuntimeInfo.isXinjiang() ? 0 : 5);

    /**
     * 关于当前 默认pc号码
     */
    public final MHStringItem micId                       = new MHStringItem("MIC_ID","mic_id","{\"1\": \"1\",\"2\": \"2\",\"3\": \"3\",\"4\": \"4\",\"5\": \"5\"}");

    public final MHBooleanItem micIdType                  = new MHBooleanItem("MIC_ID_TYPE","mic_id_type",false);

    // 自动退出会议时，camera update 时间间隔
    public final MHIntItem cameraUpdateTime               = new MHIntItem("camera_update_time");
    public final MHBooleanItem isMaxCameraUpdateTime5     = new MHBooleanItem("IS_MAX_CAMERA_UPDATE_TIME_5","is_max_camera_update_time_5",false);

    /**
     * The interval is stored as the string "180" rather than as an int item, so readers must parse
     * it and handle non-numeric text.
     */
    public final MHStringItem autoPollIntervalTime        = new MHStringItem("AUTO_POLL_INTERVAL_TIME","auto_poll_interval_time","180");

    // 日志 zip 文件个数
    public final MHIntItem isZipLogfileNum               = new MHIntItem("IS_ZIP_LOGFILE_NUM","is_zip_logfile_num",10);

    //首页全屏、制作大班课的版本开关设置
    public final MHBooleanItem isTouchscreenVersionSetting               = new MHBooleanItem("IS_TOUCHSCREEN_VERSION_SETTING","is_touchscreen_version_setting",false);

    /**
     * Passed an empty string rather than null, unlike deviceName and deviceModel above, which pass
     * null.
     */
    public final MHStringItem labRecordInfo                = new MHStringItem("LAB_RECORD_INFO","lab_record_info", "");

    /**
     * 1024*100 is a constant expression that evaluates to 102400 at compile time.
     */
    public final MHIntItem labRecordDirSize                = new MHIntItem("LAB_RECORD_DIR_SIZE","lab_record_dir_size",1024*100);

    public final MHBooleanItem isLabType                   = new MHBooleanItem("IS_LAB_TYPE","is_lab_type",false);

    public final MHStringItem labIdentityType                   = new MHStringItem("LAB_IDENTITY_TYPE","lab_identity_type","STUDENT");

    public final MHStringItem labNfsIp                   = new MHStringItem("LAB_NFS_IP","lab_nfs_ip","192.168.5.63");

    public final MHStringItem labNfsRecordPath                   = new MHStringItem("LAB_NFS_RECORD_PATH","lab_nfs_record_path","/mnt/nfs");

    /**
     * The vendor is held as the string "10", not as an int item.
     */
    public final MHStringItem voiceAiVendor                   = new MHStringItem("VOICE_AI_VENDOR","voice_ai_vendor","10");

    /**
     * Both the key and the second name end with an underscore and are used exactly as written.
     */
    public final MHStringItem labUserIdentity = new MHStringItem("LAB_USER_IDENTITY_", "lab_user_identity_", "Teacher");

    public final MHIntItem eduMainClassAudioMode               = new MHIntItem("EDU_MAIN_CLASS_AUDIO_MODE","edu_main_class_audio_mode",1);

    /**
     * This 180 is passed as an int, whereas autoPollIntervalTime stores its 180 as a string.
     */
    public final MHIntItem newDirectorInsertPlayTimeInterval               = new MHIntItem("NEW_DIRECTOR_INSERT_PLAY_TIME_INTERVAL","new_director_insert_play_time_interval",180);

    /**
     * app闪退
     */
    public final MHLongItem lastCrashCurrentTime          = new MHLongItem("last_crash_current_time","last_crash_current_time",0L);
    /**
     * lastCrashCurrentTime and lastCrashTimes are both long items passed 0L, and isAppCrash is a
     * separate flag, so updating crash state means touching all three independently.
     */
    public final MHLongItem lastCrashTimes                = new MHLongItem("LAST_CRASH_TIMES","last_crash_times",0L);
    public final MHBooleanItem isAppCrash                 = new MHBooleanItem("IS_APP_CRASH","is_app_crash",false);

    //触屏锁屏设置
    public final MHIntItem touchLockScreenTimeout         = new MHIntItem("TOUCH_LOCK_SCREEN_TIMEOUT","touch_lock_screen_timeout",5*60);
    /**
     * touchLockScreenTimeout above evaluates 5*60 to 300; this enabling flag, passed false, is a
     * separate item.
     */
    public final MHBooleanItem isEnableLockScreen         = new MHBooleanItem("IS_ENABLE_LOCK_SCREEN","is_enable_lock_screen",false);

    public final MHStringItem mainVideoTypeForM8          = new MHStringItem("MAIN_VIDEO_TYPE_FOR_M8","main_video_type_for_m8","HDMI IN1");
    /**
     * Passed the Chinese word for "off" as text, while mainVideoTypeForM8 above is passed an input
     * name; both are plain strings, not an enum.
     */
    public final MHStringItem assistantVideoTypeForM8     = new MHStringItem("ASSISTANT_VIDEO_TYPE_FOR_M8","assistant_video_type_for_m8","关闭");

    //导播员作为接口 默认关闭 在其他地方改变值需要把这里的关闭字段也改成开启后的值 防止重复设置
    public final MHBooleanItem directorAppointToInterface        = new MHBooleanItem("DIRECTOR_APPOINT_TO_INTERFACE","director_appoint_to_interface",false);
    //是否显示直播间布局界面 默认关闭 在其他地方改变值需要把这里的关闭字段也改成开启后的值 防止重复设置
    public final MHBooleanItem directorLayoutDefaultState        = new MHBooleanItem("DIRECTOR_LAYOUT_DEFAULT_STATE","director_layout_default_state",false);


    /**
     * Private, so getInstance() is the only way to reach the settings. super("mhapp") runs first,
     * then Java runs every field initializer above before the next line, which is why mhAppkey
     * already exists when its policies are set.
     */
    private MHAppPreference() {
        super("mhapp");
        // Only mhAppkey is given explicit deputy read and write policies here; every other item
        // keeps whatever the base class gives it.
        mhAppkey.setPolicies(DeputyPolicyRead.DEPUTY_ONLY, DeputyPolicyWrite.DEPUTY);
    }
}
