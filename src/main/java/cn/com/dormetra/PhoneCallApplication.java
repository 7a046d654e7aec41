/*
 * Boots the app process and holds its app-wide state. onCreate exits early in the TCMS service
 * process. In the main process it sets the instance, picks the variant, loads server hosts, starts
 * the SDK, services, watchers and receivers, and registers for EventBus events. Static fields
 * shared by the static helpers track network availability, consecutive server failures, the
 * token-refresh window, the last resumed activity and whether the login dialog is up. An activity
 * lifecycle counter turns activity starts and stops into foreground and background transitions. On
 * dsj devices, hardware-key broadcasts drive PTT recording and SOS calling.
 */
package cn.com.dormetra;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.entity.ServerInfo;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.IMInterface;
import cn.com.dormetra.push.MHPushAdapter;
import cn.com.dormetra.ui.activity.CallIncommingActivity;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.PCLoginActivity;
import cn.com.dormetra.ui.activity.PttIMActivity;
import cn.com.dormetra.ui.activity.SOSActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import cn.com.dormetra.ui.activity.SoSDialogActivity;
import cn.com.dormetra.util.CameraUtil;
import cn.com.dormetra.util.CrashHandler;
import cn.com.dormetra.util.DSJStatusManager;
import cn.com.dormetra.util.DataCleanManager;
import cn.com.dormetra.util.JsonUtil;
import cn.com.dormetra.util.LogUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.MediaPlayUtils;
import cn.com.dormetra.util.ObjectSerializableUtil;
import cn.com.dormetra.util.PttImQueueUtil;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.TvAppMixUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.alibaba.wxlib.util.SysUtil;
import com.google.gson.JsonObject;
import com.telvilix.dm.DMHandler;
import com.telvilix.dm.DeviceManager;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.MHSDKManager;
import com.telvilix.mhsdk.common.MHLocationService;
import com.telvilix.mhsdk.common.PushHandler;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.im.ChatContentImAudio;
import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.newtork.http.MHIExecuteResult;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.voiceai.VoiceAi;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.Config;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

/**
 *  全局对象,提供上下文对象
 */

public class PhoneCallApplication extends Application {

    public static String newVersion=null;
    /**
     * Status codes for setNetStatus and getNetStatus. Within this class only NET_OK is ever
     * assigned, as the starting value of netStatus.
     */
    public static final int NET_OK = 0;
    public static final int LAN_ERR = 1;
    public static final int WAN_ERR = 2;
    public static final int SERVER_ERR = 3;

    /**
     * Format string with two %s slots filled in order: first the inviting party, then the
     * conference group number.
     */
    public static String wexinContent = "%s邀请您加入会议，请打开彩云通或会议终端，扫一扫图中二维码或者输入会议群号：%s";
    public static String imageurl = "http://dev.umeng.com/images/tab2_1.png";
    /**
     * Starts false. It changes only through setNetworkAvailable, so every real change produces
     * exactly one BROADCAST_NETWORK_AVAILABILITY.
     */
    private static boolean networkAvailable = false;

    /**
     * Broadcast action names. This class itself sends only BROADCAST_NETWORK_AVAILABILITY,
     * BROADCAST_SERVER_CONNECT_STATUS and BROADCAST_LOG_STATUS_CHANGED, always as bare intents
     * with no extras.
     */
    public static final String BROADCAST_BOXP2P_CALL_END="cn.com.homedoorbroadcast.p2p.endcall";
    public static final String BROADCAST_PHOTO_DELETE_ACTION = "key_photo_delete_action";
    public static final String BROADCAST_NETWORK_AVAILABILITY="cn.com.homedoorbroadcast.availability";
    public static final String BROADCAST_MATCHED_BOX="cn.com.homedoorbroadcast.matchedBox";
    public static final String BROADCAST_REFRESH_ONLINENUMER="cn.com.homedoorbroadcast.refreshonlinenumer";
    public static final String BROADCAST_P2P2Conf_SUCC="cn.com.homedoorbroadcast.p2p2ConfReceived";
    public static final String BROADCAST_LOG_STATUS_CHANGED="cn.com.homedoorbroadcast.logStatusChanged";
    public static final String BROADCAST_PC_LOGIN_STATUS="cn.com.homedoorbroadcast.pcLoginStatus";
    public static final String BROADCAST_GROUP_DISMISSED="cn.com.homedoorbroadcast.groupdismissed";
    public static final String BROADCAST_SERVER_CONNECT_STATUS="cn.com.homedoorbroadcast.serverConnectStatus";
    public static final String BROADCAST_NEW_VERSION="cn.com.homedoorbroadcast.newVersion";
    public static final String BROADCAST_END_CONF="cn.com.homedoorbroadcast.endConf";
    public static final String BROADCAST_QUIT_OPEN_GROUP = "cn.com.dormetra.quitopengroup";
    public static final String BROADCAST_NET_STATUS = "cn.com.dormetra.network.status";

    /**
     * 选择联系人的请求码
     */
    public static final int REQUEST_TO_GET_A_CONTACT = 1;
    /**
     * APP 参数
     */
    public static final String APP_INFO = "app_info";
    /**
     * onCreate calls initImageLoader only while this flag is false.
     */
    public static boolean m_bInitImageLoader = false;
    /**
     * Number of consecutive failed MHIExecuteResult events. Any successful result resets it to 0.
     * Three or more counts as disconnected from the server.
     */
    private static int serverDisconnectCount = 0;
    /**
     * Set while the reconnect monitor thread runs, so at most one such thread is started at a
     * time.
     */
    private static boolean reconnecting = false;

    /**
     * Zero means no token refresh is pending. Otherwise it holds the elapsedRealtime of the first
     * expiry that started the current refresh, and it is the reference point for the 15-second
     * escalation in handleTokenExpired.
     */
    private static long tokenExpiredTime = 0;
    /**
     * Keeps handleTokenExpired from stacking a second re-login dialog while one is on screen. It
     * is cleared only by that dialog's OK button.
     */
    private static boolean loginDialogShowing = false;

    /**
     * Assigned only after the TCMS process check in onCreate. Static helpers such as
     * setNetworkAvailable and isRunInBackground dereference it, so they must run only in the main
     * process after onCreate.
     */
    static PhoneCallApplication instance = null;

    /**
     * Most recently resumed activity, or null once that activity is destroyed. It is used as the
     * window for the re-login dialog and to check which SOS screen is in front.
     */
    private static Activity topActivity;

    /**
     * One shared generator is passed both as the disk-cache file name generator and to
     * UnlimitedDiscCache, so both compute the same cache file names.
     */
    public static Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();

    public static PhoneCallApplication getInstance() {
        return instance;
    }

    /**
     * MultiDex.install must run here, before onCreate, so that classes from the secondary dex
     * files can be loaded once onCreate starts.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.d("","attachBaseContext");

        MultiDex.install(this);
        Log.d("","attachBaseContext");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the process check, so the library receives the application in every process,
        // including the one that returns early.
        SysUtil.setApplication(this);

        //如果发现当前进程和TCMS服务进程相同，就不再初始化APP
        if (SysUtil.isTCMSServiceProcess(this)) {
            // In the TCMS service process nothing below runs. instance stays null, and no
            // receivers, watchers or EventBus subscriptions exist there.
            return;
        }


        // Set first, because StringResourceUtil and the static helpers reached by later steps rely
        // on it.
        instance = this;
        StringResourceUtil.getInstance().setContext(instance);

        // Subscribes this object's @Subscribe methods. All of them are declared with
        // ThreadMode.MAIN, so they run on the main thread.
        MHCore.getInstance().getEventBus().register(this);

        // The app_type resource selects the SDK variant. Any value other than the two handled
        // leaves the variant at its default.
        String appType = getResources().getString(R.string.app_type);
        if ("mingxin".equals(appType)) {
            MHConstants.setVariantType(MHConstants.VariantType.mingxin);
        } else if ("donghu".equals(appType)) {
            MHConstants.setVariantType(MHConstants.VariantType.donghu);
        }

        // A null result means camera availability has not been determined yet, so the check runs
        // only in that case.
        if (CameraUtil.getCameraAvailable() == null) {
            CameraUtil.checkCameraAvailable();
        }
        // Sets the version from the appkey resource. loadHostsConfig, called later, replaces it
        // with a stored appKey when a custom CAS host is configured.
        MHConstants.setVersion(getResources().getString(R.string.appkey));
        PlatformConfig.setWeixin(getResources().getString(R.string.wx_id),getResources().getString(R.string.wx_value));

        // Tells the linphone layer which activities to open for the default screen, sessions and
        // incoming calls.
        Config.defaultActivityClass = MainActivity.class;
        Config.sessionActivityClass = SessionActivity.class;
        Config.callIncomingActivityClass = CallIncommingActivity.class;

        LinphoneEventHandler.getInstance();

        MHConstants.setDeviceType(MHConstants.DeviceType.APP);
        MHAppRuntimeInfo.init(this, getResources().getString(R.string.product_channel));
        MHAppRuntimeInfo.setEnabled(Boolean.valueOf(getResources().getString(R.string.unique_push_for_conf)));
        // The server environment is restored from preferences before loadHostsConfig and
        // MHSDKManager.init read the host setup.
        MHServerHosts.setCurrentEnv(SharePreferenceUtil.getServerHostType());

        // 本地化服务器时，清空原环境下的登录缓存
        if (MHAppRuntimeInfo.isSifa() && TextUtils.isEmpty(MHAppPreference.getInstance().sifaForLocale.getValue())) {
            MHSDKPreference.getInstance().loginStatus.setAndCommit(null);
            MHSDKPreference.getInstance().loginToken.setValue(null);
        }

        // Hosts are loaded before MHSDKManager.init, so the SDK is initialised with the host list
        // already installed.
        loadHostsConfig();

        MHSDKManager.init();


        TvAppMixUtil.initDialogAndRuntime();

        MxLog.info2();

        // Logcat capture runs on its own thread so it never holds up startup on the main thread.
        ThreadUtil.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.captureLogcat();
            }
        });

        CrashHandler.getInstance().init(); // 初始化异常捕获

        // Copies legacy login data into the SDK preferences on every launch. Each legacy value is
        // cleared or consumed once copied, so repeated launches do not copy it again.
        migratePreferences();

        MHPushAdapter.registerTopics();

        // Push messages of type "mx.schedule.conf" are routed to ConfScheduleConfHandler.
        MHPushDispatcher.getInstance().addHandler("mx.schedule.conf", new PushHandler.ConfScheduleConfHandler());

        // Both watchers are fields of this object and stay registered for the life of the process.
        // They drive the incoming-conference screen and the group toasts.
        MHCore.getInstance().getConferenceService().registerWatcher(conferenceWatcher);
        MHCore.getInstance().getGroupService().watch(groupWatcher);

        ChatContentImImage.initResources(R.drawable.session_im_image_download_fail);
        ChatContentImAudio.ensureDirectory();

        // Waits three seconds on a named background thread, then starts MxService with the
        // keep-alive action, which keeps that start out of the startup path.
        ThreadUtil.runOnNamedThread("init after splashed", new Runnable() {
            @Override
            public void run() {
                ThreadUtil.sleep(3000);

                Intent serviceIntent = new Intent(PhoneCallApplication.this, MxService.class);
                serviceIntent.setAction("cn.com.dormetra.service.keepAliveTimer");
                startService(serviceIntent);
            }
        });

        // 监听PC端登录成功状态
        PCLoginActivity.initListener();

        // 监听网络状态
        IntentFilter filter = new IntentFilter();
        // Every connectivity change reaches networkReceiver, which recomputes networkAvailable
        // from the mobile and Wi-Fi state.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

        // Registered in onCreate before any activity starts, so the callbacks' started-activity
        // counter begins at zero and matches reality.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        if (!m_bInitImageLoader) {
            initImageLoader();
        }

        //im初始化
        IMInterface.prepare();

        //使用JobScheduler开启的服务平台版本大于21(5.0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // JobSchedulerService is started only on API 21 and above.
            Intent intent = new Intent(this,JobSchedulerService.class);
            startService(intent);
        }
        initDeviceManager();
        startService(new Intent(this, ForegroundLocationService.class));

        if(!MHAppRuntimeInfo.isDebug()){
            // Umeng analytics is initialised only in non-debug builds.
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        } else {
            MxLog.error("debug version, do not init umeng");
        }
        // X5 web core setup can take time, so it runs on a new background thread.
        ThreadUtil.runOnNewThread(new Thread(new Runnable() {
            @Override
            public void run() {
                initX5();
            }
        }));
        // dsj devices only: the volume-up key broadcast feeds the PTT receiver, the mic broadcast
        // feeds the SOS receiver, location tracing runs every 60 seconds, and recorded files are
        // uploaded by RecordFileUploadService.
        if (MHAppRuntimeInfo.isDsj()) {
            IntentFilter pttReceiverfilter = new IntentFilter();
            pttReceiverfilter.addAction("zzx_action_down_keycode_volume_up");
            registerReceiver(pttReceiver, pttReceiverfilter);
            IntentFilter micReceiverfilter = new IntentFilter();
            micReceiverfilter.addAction("zzx_action_mic");
            registerReceiver(sosReceiver, micReceiverfilter);

            // 定位服务
            MHLocationService.getInstance().startTrace("dsj", 60*1000, Math.round(Double.POSITIVE_INFINITY));
            startService(new Intent(PhoneCallApplication.this, RecordFileUploadService.class));
        }

        VoiceAi.setVendor(10);
    }

    /**
     * The X5 callback only logs the result of view initialisation. Completion of core
     * initialisation is ignored.
     */
    private  void initX5() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean arg0) {
                // 内核初始化完成
                MxLog.error("app", " onViewInitFinished is " + arg0);
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * Any exception from fetchDeviceManagement is printed and swallowed, so a device-management
     * failure never stops onCreate.
     */
    private void initDeviceManager() {
        List<DMHandler> handlers = new ArrayList<>();
        handlers.add(null);
        DeviceManager.getInstance().registerHandlers(handlers);
        try {
            DeviceManager.getInstance().fetchDeviceManagement();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback host list built from string resources: six fixed entries in order, each with
     * security, CAS and PGM hosts plus HTTP, HTTPS and websocket ports. The stored serverHostIndex
     * picks the active entry.
     */
    private void initDefaultHosts() {
        List<MHServerHosts> serverHostsList = new ArrayList<>();
        int hostIndex = MHAppPreference.getInstance().serverHostIndex.getValue();
        serverHostsList.add(new MHServerHosts(getString(R.string.login_host1_security),
                getString(R.string.login_host1_cas),
                getString(R.string.login_host1_pgm),
                getString(R.string.login_host1_http_port),
                getString(R.string.login_host1_https_port),
                getString(R.string.login_host1_websocket_port)));
        serverHostsList.add(new MHServerHosts(getString(R.string.login_host2_security),
                getString(R.string.login_host2_cas),
                getString(R.string.login_host2_pgm),
                getString(R.string.login_host2_http_port),
                getString(R.string.login_host2_https_port),
                getString(R.string.login_host2_websocket_port)));
        serverHostsList.add(new MHServerHosts(getString(R.string.login_host3_security),
                getString(R.string.login_host3_cas),
                getString(R.string.login_host3_pgm),
                getString(R.string.login_host3_http_port),
                getString(R.string.login_host3_https_port),
                getString(R.string.login_host3_websocket_port)));
        serverHostsList.add(new MHServerHosts(getString(R.string.login_host4_security),
                getString(R.string.login_host4_cas),
                getString(R.string.login_host4_pgm),
                getString(R.string.login_host4_http_port),
                getString(R.string.login_host4_https_port),
                getString(R.string.login_host4_websocket_port)));
        serverHostsList.add(new MHServerHosts(getString(R.string.login_host5_security),
                getString(R.string.login_host5_cas),
                getString(R.string.login_host5_pgm),
                getString(R.string.login_host5_http_port),
                getString(R.string.login_host5_https_port),
                getString(R.string.login_host5_websocket_port)));
        serverHostsList.add(new MHServerHosts(getString(R.string.login_host6_security),
                getString(R.string.login_host6_cas),
                getString(R.string.login_host6_pgm),
                getString(R.string.login_host6_http_port),
                getString(R.string.login_host6_https_port),
                getString(R.string.login_host6_websocket_port)));

        // A stored upgrade host replaces both built-in upgrade URLs. With none stored, both
        // resource URLs are used in order.
        List<String> upgradeHostName = new ArrayList<>();
        String upgradeHost = MHAppPreference.getInstance().upgradeHost.getValue();
        if (!StringUtil.isEmpty(upgradeHost)) {
            upgradeHostName.add(upgradeHost);
        } else {
            upgradeHostName.add(getString(R.string.upgrade_url1));
            upgradeHostName.add(getString(R.string.upgrade_url2));
        }

        MxLog.info2("PhoneCallApplication", "loadHostsConfigByVariant-----initHostIp-----");
        int voiceSipVendor = 0;
        MHServerHosts.initHosts(serverHostsList, upgradeHostName, hostIndex, voiceSipVendor);
    }

    /**
     * Picks the host source in priority order. First, a stored custom CAS host gives a single
     * entry built from preferences. Second, sifa or common-education builds read hosts from the
     * serialized AppInfo. Otherwise the resource defaults in initDefaultHosts are used.
     */
    public void loadHostsConfig() {
        List<MHServerHosts> serverHostsList = new ArrayList<>();
        int hostIndex = MHAppPreference.getInstance().serverHostIndex.getValue();
        // The HTTPS and SIP TLS flags are applied on every path, including the ones that return
        // early.
        MHConstants.setHttps(MHAppPreference.getInstance().https.getValue());
        Config.setEncrytSip(MHAppPreference.getInstance().sipTls.getValue());
        if (!StringUtil.isEmpty(MHAppPreference.getInstance().casHost.getValue())) {
            MxLog.info2("PhoneCallApplication", "MHAppPreference.getInstance().CAS_HOST.getValue()="+MHAppPreference.getInstance().casHost.getValue());
            serverHostsList.add(new MHServerHosts(
                    MHAppPreference.getInstance().securityHost.getValue(),
                    MHAppPreference.getInstance().casHost.getValue(),
                    MHAppPreference.getInstance().pgmHost.getValue(),
                    String.valueOf(MHAppPreference.getInstance().httpPort.getValue()),
                    String.valueOf(MHAppPreference.getInstance().httpsPort.getValue()),
                    String.valueOf(MHAppPreference.getInstance().websocketPort.getValue())));
            // A stored appKey overrides the version set from resources in onCreate. An empty
            // stored key keeps the resource value.
            String key = MHAppPreference.getInstance().appKey.getValue();
            if (!StringUtil.isEmpty(key)) {
                MHConstants.setVersion(key);
            }
        } else if (MHAppRuntimeInfo.isSifa() || MHAppRuntimeInfo.isCommonEducation()) {
            AppInfo app = ObjectSerializableUtil.loadObject(APP_INFO, AppInfo.class);
            if (app == null) {
                // With no saved AppInfo the method returns before initHosts, so no host list from
                // this call is installed.
                return;
            }
            ServerInfo serverInfo = app.getServerInfo();
            if (serverInfo != null) {
                if (serverInfo.getLoginSecurity() != null && serverInfo.getLoginSecurity().length > 0) {
                    String httpPort = serverInfo.getHttpPort();
                    String httpsPort = serverInfo.getHttpsPort();
                    String websocketPort = serverInfo.getWebsocketPort();
                    MxLog.info2("httpPort---------" + httpPort + "  httpsPort---" + httpsPort + "  websocketPort---" + websocketPort);
                    // Entry i pairs loginSecurity[i], loginCas[i] and loginPgm[i] with the shared
                    // ports. Example: two security hosts give two entries, each with the same
                    // three ports. The CAS and PGM arrays must be at least as long as the security
                    // array.
                    for (int i = 0; i < serverInfo.getLoginSecurity().length; i++) {
                        serverHostsList.add(new MHServerHosts(serverInfo.getLoginSecurity()[i],
                                serverInfo.getLoginCas()[i],
                                serverInfo.getLoginPgm()[i],
                                httpPort,
                                httpsPort,
                                websocketPort));
                    }
                }
            }
        } else {
            initDefaultHosts();
            return;
        }

        List<String> upgradeHostName = new ArrayList<>();
        String upgradeHost = MHAppPreference.getInstance().upgradeHost.getValue();
        if (!StringUtil.isEmpty(upgradeHost)) {
            upgradeHostName.add(upgradeHost);
        } else {
            upgradeHostName.add(getString(R.string.upgrade_url1));
            upgradeHostName.add(getString(R.string.upgrade_url2));
        }

        MxLog.info2("PhoneCallApplication", "loadHostsConfig-----initHostIp-----");

       // When AppInfo exists but has no server info or an empty security array, the list passed
       // here is empty.
       MHServerHosts.initHosts(serverHostsList, upgradeHostName, hostIndex, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * May return null, for example before any activity resumes or after the last resumed one is
     * destroyed.
     */
    public static Activity getTopActivity() {
        return topActivity;
    }

    /**
     * Called when the started-activity count rises from 0 to 1.
     */
    protected void onEnterForeground() {
        MxLog.warn("onEnterForeground");

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network2G = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo networkWifi = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only ever raises availability to true when mobile or Wi-Fi is connected. A lost
        // connection is left for networkReceiver to report.
        if (((network2G != null) && (network2G.isConnected()))
                || ((networkWifi != null) && (networkWifi.isConnected()))) {
            if (!networkAvailable) {
                MxLog.warn("reconnect");
                setNetworkAvailable(true);
            }
        }

        // 如果正在开会中是不允许修改的
        if (MHCore.getInstance().getConferenceService().getCurrentConference() != null) {
            // 正在开会是不需要进行这种修改
            MxLog.info2("正在会中不允许修改");
        } else {

            // 登录地址对应的AP
            String host = MHServerHosts.getCurrentHost().getSocketHost();
            // 判断是否修改了host
            String lastAp = MHSDKPreference.getInstance().loginAp.getValueOr(host);
            // Restores the socket host last used for login if the current host differs. This is
            // skipped during a conference so an active call is not moved.
            if (!TextUtils.isEmpty(lastAp) && !host.equals(lastAp)) {
                MHServerHosts.getCurrentHost().setSocketHost(lastAp);
            }

            // 判断摄像头是否可用
            if (CameraUtil.getCameraAvailable() == null
                    || !CameraUtil.getCameraAvailable()) {
                CameraUtil.checkCameraAvailable();
            }
        }
    }

    protected void onEnterBackground() {
        MxLog.warn("onEnterBackground");
    }

    /**
     * Finds this package's process in the running list and reports background when its importance
     * is anything other than foreground. An empty or null list, or a list without this process,
     * yields false, which callers treat as being in the foreground.
     */
    public static boolean isRunInBackground() {
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        if (appList == null || appList.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appInfo : appList) {
            if (appInfo.processName.equals(instance.getPackageName())) {
                return appInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static void logout() {
        MxLog.info2();
        // Resetting the token window means the next expiry starts a fresh refresh instead of
        // escalating to the dialog.
        tokenExpiredTime = 0;

        // IM logs out first, then the SDK login service, with no completion callback.
        IMInterface.logout();
        MHCore.getInstance().getLoginService().logout((MHOperationCallback.SimpleCallback) null);
    }

    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }
    /**
     * Does nothing when the value is unchanged. On a change it broadcasts, and when the network
     * comes back while the server is still counted as disconnected, it starts the reconnect
     * monitor.
     */
    public static void setNetworkAvailable(boolean availability) {
        if (PhoneCallApplication.networkAvailable != availability) {
            PhoneCallApplication.networkAvailable = availability;
            instance.sendBroadcast(new Intent(BROADCAST_NETWORK_AVAILABILITY));
            if (PhoneCallApplication.networkAvailable && isServerDisconnect()) {
                startReconnectMonitor();
            }
        }
    }

    public static boolean isServerDisconnect() {
        // Example: the first and second failures only increment the count. The third reaches 3, so
        // countServerDisconnect broadcasts and starts the monitor. Each further failure broadcasts
        // again, since the count stays at 3 or more.
        return serverDisconnectCount >= 3;
    }

    public static void countServerDisconnect() {
        ++serverDisconnectCount;
        MxLog.warn("m_networkFailedCount=" + serverDisconnectCount);
        if (isServerDisconnect()) {
            instance.sendBroadcast(new Intent(PhoneCallApplication.BROADCAST_SERVER_CONNECT_STATUS));
            startReconnectMonitor();
        }
    }

    public static void clearServerDisconnect() {
        // Broadcasts only when the count was non-zero, so a stream of successful results sends
        // just one status broadcast.
        if (0 != serverDisconnectCount) {
            serverDisconnectCount = 0;
            instance.sendBroadcast(new Intent(PhoneCallApplication.BROADCAST_SERVER_CONNECT_STATUS));
        }
    }

    /**
     * Counts started activities to detect app-level foreground and background. Example: A starts
     * (1, foreground), A opens B and B starts (2), A stops (1), B stops (0, background). A new
     * activity starts before the old one stops, so switching screens never reaches zero.
     */
    ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        private int startedActivityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            MxLog.info2(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            MxLog.info2(activity.getClass().getSimpleName());
            ++startedActivityCount;
            if (1 == startedActivityCount) {
                onEnterForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MxLog.info2(activity.getClass().getSimpleName());
            // The last resumed activity becomes the top activity, which the dialog and SOS checks
            // use.
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MxLog.info2(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MxLog.info2(activity.getClass().getSimpleName());
            --startedActivityCount;
            if (0 == startedActivityCount) {
                onEnterBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            MxLog.info2(activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            MxLog.info2(activity.getClass().getSimpleName());
            // Cleared only when the destroyed activity is still the recorded one, so a newer
            // resumed activity is not lost.
            if (topActivity == activity) {
                topActivity = null;
            }
        }
    };

    BroadcastReceiver networkReceiver =new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager service =(ConnectivityManager)(getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo net2g=service.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo netWifi=service.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Only mobile and Wi-Fi are checked. With neither connected, availability is set to
            // false.
            if (net2g!=null && net2g.isConnected() || netWifi!=null && netWifi.isConnected()){

                MxLog.warn("connect");
                setNetworkAvailable(true);
            }
            else {
                MxLog.warn("unconnect");
                setNetworkAvailable(false);
            }
        }
    };

    /**
     * Opens CallIncommingActivity for each new incoming conference. FLAG_ACTIVITY_NEW_TASK is
     * required because the start comes from the application context. A conference with an empty id
     * opens nothing.
     */
    IMHConferenceService.Watcher conferenceWatcher = new IMHConferenceService.SimpleWatcher() {
        @Override
        public void onNewIncomingConference(IMHConference conference) {

            MxLog.info2("LSD", "onNewIncomingConference.......");
            Intent intent = new Intent(PhoneCallApplication.getInstance(), CallIncommingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String confid = conference.getId();
            MxLog.info2("confId", confid);
            if (!TextUtils.isEmpty(confid)) {
                intent.putExtra("confId", confid);
                startActivity(intent);
            }
        }
    };

    MHWatch4Group.GroupWatcher groupWatcher = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public void onDismissedChanged(MHIGroup group, MHWatch4Group.FLAG_DISMISSED flag_dismissed) {
            // The dismissal toast is shown only when the group is now dismissed, not when the flag
            // is cleared.
            if (group.isDismissed()) {
                showDismissNotification(group);
            }
        }

        @Override
        public void onMembersRemoved(MHIGroup group, MHWatch4Group.CachedMembers.Removed removed) {
            // A kick toast is shown only when the removed member is the mobile user and the group
            // is not an open group.
            if (removed.item.isMobile() && !group.isOpenGroup()) {
                showKickNotification(group);
            }
        }

        private void showKickNotification(MHIGroup groupInfo) {
            // The kick message is formatted with the group's display name, while the dismiss
            // message below uses getName.
            WidgetUtil.showToast(MHAppRuntimeInfo.getResources().getString(R.string.group_push_kick_format, groupInfo.getDisplayName()));
        }

        private void showDismissNotification(MHIGroup groupInfo) {
            WidgetUtil.showToast(PhoneCallApplication.getInstance().getString(R.string.group_push_dismiss_format, groupInfo.getName()));
        }
    };

    private void initImageLoader() {
        // Images are cached on disk under the app's own cache directory, in the "ECSDK_Demo/image"
        // subfolder.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "ECSDK_Demo/image");
        // One loader thread at priority 3 with LIFO order serves the most recently requested image
        // first. Memory entries are held weakly, and the disk cache has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(1)
                .threadPriority(3)
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(md5FileNameGenerator)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiscCache(cacheDir, null, md5FileNameGenerator))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        ImageLoader.getInstance().init(config);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus messageEvent) {
        MHILoginService.LoginStatus status = MHCore.getInstance().getLoginService().getLoginStatus();
        MxLog.info2(getClass().getSimpleName(), "status===" + status);

        if(status != MHILoginService.LoginStatus.LOGGED_IN) { // 登录，无需检测
            if((status == MHILoginService.LoginStatus.LOGGED_OUT) || status == MHILoginService.LoginStatus.LOGGED_ON_OTHER_DEVICE) {// 注销或在其他设备登录

                boolean dbIsHasCleared = DataCleanManager.getInstance(this).isDatabaseDirEmpty(); // DB是否被清除
                MxLog.info2("PhoneCallApplication", "dbIsHasCleared===" + dbIsHasCleared);

                if(dbIsHasCleared){ // DB已被清除则不再处理
                    // This early return also skips the login screen and the status broadcast.
                    return ;
                }
                logout();
            }
        }

        boolean runInForeground = !isRunInBackground();
        MxLog.info2(status, runInForeground);

        if(status == MHILoginService.LoginStatus.LOGGED_OUT
                || status == MHILoginService.LoginStatus.LOGGED_ON_OTHER_DEVICE) {
            MxLog.info2("PhoneCallApplication", "start---to LoginActivity---runInForeground=" + runInForeground);
            if(runInForeground) { // 后台不跳转Login
                Intent to_main_it = new Intent(PhoneCallApplication.getInstance(), LoginActivity.class);
                // SINGLE_TOP avoids stacking a second LoginActivity when one is already on top.
                // The status code goes along as the "reason" extra.
                to_main_it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                to_main_it.putExtra("reason",status.getCode());
                PhoneCallApplication.getInstance().startActivity(to_main_it);
            }
        }

        instance.sendBroadcast(new Intent(BROADCAST_LOG_STATUS_CHANGED));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHILoginService.MessageEventLoggedOnOtherDevice messageEvent) {
        handleLoggedOnOtherDevice();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHILoginService.MessageEventOnTokenExpired messageEvent) {
        handleTokenExpired();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PushHandler.StartScheduleConf conf) {
        try {
            JSONObject json = new JSONObject(conf.json);
            String groupid = JsonUtil.optString(json, "groupid");
            JsonUtil.optString(json, "title");
            String opNumber = JsonUtil.optString(json, "schid");
            // meetinglength defaults to -1 when the field is absent.
            long meetinglength = JsonUtil.optLong(json, "meetinglength", -1);

            JSONObject jCookie = JsonUtil.optJSONObject(json,"cookie");
            String conferStyle = JsonUtil.optString(jCookie, "conferStyle");

            if (MHCore.getInstance().getConferenceService().isInConf()) {
                // 正在会中的群和即将要开会的群相同就不做处理
                IMHConference conference = MHCore.getInstance().getConferenceService().getCurrentConference();
                if (conference != null && groupid.equals(conference.getGroupId())) {
                    MxLog.info2("通知的开会的群和正在开会时同一个群");
                }
            } else {
                Intent intent = new Intent(PhoneCallApplication.getInstance(), SessionActivity.class);
                if (!TextUtils.isEmpty(groupid)) {
                    // The session id comes from the group looked up by groupid, so the group must
                    // already be known locally.
                    intent.putExtra("id", SessionUtil.getSessionByGroup(GroupUtil.getGroupById(groupid)).getId());
                    intent.putExtra("opNumber", opNumber);
                    intent.putExtra("meetinglength", meetinglength);
                    intent.putExtra("isSchedule", true); // 标记此为预定会议的通知
                    intent.putExtra("conferStyle", conferStyle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves legacy login data into the SDK preferences. Example: old token "abc" and an empty SDK
     * token leave the SDK token "abc" and the old token null. When the SDK value is already set,
     * the old one is left untouched.
     */
    private void migratePreferences() {
        // 检查token
        String lastToken = SharePreferenceUtil.getLoginToken();
        String token = MHSDKPreference.getInstance().loginToken.getValueOr("");
        // Relies on SharePreferenceUtil returning a non-null token here and a non-null TGT below.
        if (token.equals("") && !lastToken.equals("")) {
            SharePreferenceUtil.setLoginToken(null);
            MHSDKPreference.getInstance().loginToken.setValue(lastToken);
        }
        // 检查TGT
        String lastTgt = SharePreferenceUtil.getLoginTgt();
        String tgt = MHSDKPreference.getInstance().loginTgt.getValueOr("");
        if (tgt.equals("") && !lastTgt.equals("")) {
            SharePreferenceUtil.setLoginTgt(null);
            MHSDKPreference.getInstance().loginTgt.setValue(lastTgt);
        }
        // had login
        if (SharePreferenceUtil.hasLogin()) {
            // The legacy logged-in flag is cleared and turned into the LOGGED_IN status code in
            // the SDK preferences.
            SharePreferenceUtil.clearLogin();
            MHSDKPreference.getInstance().loginStatus.setValue(MHILoginService.LoginStatus.LOGGED_IN.getCode());
        }
        // last login
        String lastMobile = SharePreferenceUtil.consumeMobile();
        if (lastMobile != null) {
            SharePreferenceUtil.setLastLoginUser(lastMobile);
            String mobile = MHSDKPreference.getInstance().loginUser.getValue();
            // The migrated mobile number fills loginUser only when no user is stored, but it is
            // always recorded as the last login user.
            if (mobile == null) {
                MHSDKPreference.getInstance().loginUser.setValue(lastMobile);
            }
        }
        String c = SharePreferenceUtil.consumeCountryCode();
        if (c != null) {
            MHSDKPreference.getInstance().countryCode.setValue(c);
        }
        // boxHasUser
        Boolean boxHasUser = SharePreferenceUtil.consumeBoxAsUserFlag();
        if (boxHasUser != null) {
            MHAppPreference.getInstance().boxHasUser.setValue(boxHasUser);
        }
        // internalUpgrade
        Boolean internalUpgrade = SharePreferenceUtil.consumeInternalUpgrade();
        if(internalUpgrade != null){
            MHAppPreference.getInstance().internalUpgrade.setValue(internalUpgrade);
        }
    }

    /**
     * result[0] must hold the token the failing request was made with. A mismatch with the current
     * token means the error belongs to an older session, so it is ignored.
     */
    public static void handleErrorCode(int code, String[] result) {
        MxLog.info2("PhoneCallApplication", "handleErrorCode-----errCode=" + code + " authInfos=" + result);
        String lastToken = MHSDKPreference.getInstance().loginToken.getValue();
        String thisToken = result[0];
        if (!StringUtil.isEqualWithOptions(lastToken, thisToken, true, false)) {
            MxLog.warn("token(current/response) mismatch");
            return;
        }

        // 498 and 525 are handled as token expiry and 412 as login on another device. Any other
        // code resets the token window to 0, so the next expiry starts a new refresh.
        switch (code) {
            case 498:
            case 525:
                handleTokenExpired();
                break;
            case 412:
                handleLoggedOnOtherDevice();
                break;
            default:
                tokenExpiredTime = 0;
                break;
        }
    }

    /**
     * Only cancels notifications.
     */
    public static void handleLoggedOnOtherDevice() {
        MxNotification.cancelAll2();
    }

    /**
     * The first expiry records the time and requests a token refresh, and success resets the
     * window to 0. A failure leaves it set. Example: first expiry at 100000 ms, then another at
     * 110000 ms does nothing (10000 ≤ 15000), and one at 116000 ms escalates (16000 > 15000).
     */
    public static void handleTokenExpired() {
        long handlebegin = SystemClock.elapsedRealtime();
        if (tokenExpiredTime == 0) {
            tokenExpiredTime = handlebegin;
            MHCore.getInstance().getLoginService().refreshToken(new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject data) {
                    super.onSuccess(data);
                    tokenExpiredTime = 0;
                }

                @Override
                public void onFailure(int errorCode, @Nullable JsonObject data) {
                    super.onFailure(errorCode, data);
                }
            });
        } else if (handlebegin - tokenExpiredTime > 15 * 1000) {
            // 判断是否已经登出，如果已经登出则不做处理
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the main thread just before showing: if already logged out or a
                    // dialog is up, nothing happens.
                    if (!loginDialogShowing && !MHCore.getInstance().getLoginService().isLoggedOut()) {
                        // With no top activity, or when running in the background, there is no
                        // window for a dialog, so the session is logged out directly.
                        if (getTopActivity() != null && !isRunInBackground()) {
                            new AlertDialog.Builder(getTopActivity())
                                    .setTitle("登录")
                                    .setMessage("您的登录已失效，请您重新登录")
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            logout();
                                            loginDialogShowing = false;
                                        }
                                    })
                                    .show();
                            // Set after show() so later expiries skip the dialog. The OK button,
                            // the only way to close it since it is not cancelable, logs out and
                            // clears the flag.
                            loginDialogShowing = true;
                        } else {
                            logout();
                        }
                    }
                }
            });
        }
    }

    public static boolean isBusy() {
        // Busy means at least one linphone call exists on the core returned by getLc2.
        return LinphoneManager.getLc2().getCallsNb() > 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHIExecuteResult result) {
        if (result.getResponse() != null) { //成功
            clearServerDisconnect();
        } else if ((result.getError() != null)) {//失败
            countServerDisconnect();
        }
    }

    private static void startReconnectMonitor() {
        // The check-and-set on reconnecting allows a single monitor thread.
        if (!reconnecting) {
            reconnecting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop only waits: every 5 seconds it rechecks, and it ends as soon as
                        // the network drops or a success clears the failure count.
                        while (isNetworkAvailable() && isServerDisconnect()) {
                            ThreadUtil.sleep(5*1000);
                        }
                    } finally {
                        // Cleared in finally, so a later call can start a new monitor however the
                        // loop ends.
                        reconnecting = false;
                    }
                }
            }).start();
        }
    }

    final void showSosDialog() {
        // Requests within 1 second of lastSosDialogTime are dropped.
        if (SystemClock.elapsedRealtime() - lastSosDialogTime < 1*1000) {
            MxLog.debug("1s之内不处理SOS按键");
            return;
        }

        // When the SOS dialog activity is already on top, no second one is started.
        if (this.getTopActivity() instanceof SoSDialogActivity) {
            MxLog.debug("当前处于SOSActivity界面， 忽略该次事件");
        } else {
            lastSosDialogTime = SystemClock.elapsedRealtime();
            Intent intent = new Intent(PhoneCallApplication.getInstance(), SoSDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PhoneCallApplication.getInstance().startActivity(intent);

            lastSosDialogTime = 0;
        }
    }

    /**
     * elapsedRealtime of the last accepted PTT press, used for the 1-second debounce.
     */
    private long lastPttTime = 0;
    /**
     * Handles the dsj volume-up key as push-to-talk. Presses are ignored while audio or video is
     * recording or a linphone call is active, and presses within 1 second of the last accepted one
     * are dropped.
     */
    private BroadcastReceiver pttReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MxLog.info2("PTT:" + action, intent.toString());
            switch (action) {
                case "zzx_action_down_keycode_volume_up": {
                    if (DSJStatusManager.getInstance().isRecordingAudio()) {
                        MxLog.info2("正在录音，忽略本次PTT");
                    } else if (DSJStatusManager.getInstance().isRecordingVideo()) {
                        MxLog.info2("正在录像，忽略本次PTT");
                    } else {
                        LinphoneCore linphone = LinphoneManager.getLc();
                        if (linphone != null && linphone.getCallsNb() > 0) {
                            WidgetUtil.showToast("正在会议中，无法录音");
                            break;
                        }

                        // 防止手机重复收到down事件，发出多次录制指令，添加间隔时间为1s
                        if (SystemClock.elapsedRealtime() - lastPttTime > 1*1000) {
                            // Playback of queued PTT messages is stopped before recording begins.
                            PttImQueueUtil.stopPlayback();

                            lastPttTime = SystemClock.elapsedRealtime();

                            // Recording status is checked again after the debounce stamp, so a
                            // recording that started meanwhile is not interrupted.
                            if (DSJStatusManager.getInstance().isRecordingAudio()) {
                                MxLog.info2("正在录音，忽略本次PTT");
                            } else {
                                Intent startIntent = new Intent(instance, PttIMActivity.class);
                                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(startIntent);
                            }
                        }
                    }
                } break;

                default:{

                }
            }
        }
    };

    private long lastSosTime = 0;
    /**
     * Runs on the service thread one second after an SOS key press. With no SOS number it shows
     * the dialog; otherwise it plays the SOS prompt and dials the number when the prompt ends.
     * Without a player it dials at once, and on any exception it dials and shows a toast.
     */
    private Runnable sosRunnable = new Runnable() {
        // Shared across runs because the same Runnable instance is always scheduled. It blocks a
        // second call while the prompt is playing.
        boolean running = false;

        @Override
        public void run() {
            // 没有设置号码，弹框
            if (TextUtils.isEmpty(MHAppPreference.getInstance().sosPhone.getValue())) {
                showSosDialog();

            } else {
                // 防重，防止多次响应
                if (running) {
                    MxLog.debug("SOS 正在呼叫");
                } else {
                    try {
                        // 播放SOS拨号时的语音音频
                        final MediaPlayer player = MediaPlayUtils.createSosPlayer();
                        if (player != null) {
                            running = true;
                            player.start();

                            WidgetUtil.showToast("正在为您呼叫紧急联系人");
                            // 播放完成后拨打电话
                            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // Cleared and the player released before dialing, so the next
                                    // SOS press can start a new prompt.
                                    running = false;
                                    player.release();

                                    // 根据拨号号码进行呼叫
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + MHAppPreference.getInstance().sosPhone.getValue()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    instance.startActivity(intent);
                                }
                            });
                        } else {
                            // 根据拨号号码进行呼叫
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + MHAppPreference.getInstance().sosPhone.getValue()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            instance.startActivity(intent);
                        }
                    } catch (Exception e) {
                        running = false;
                        // 根据拨号号码进行呼叫
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + MHAppPreference.getInstance().sosPhone.getValue()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        instance.startActivity(intent);
                        WidgetUtil.showToast("语音提示失败");
                        MxLog.debug("提示失败");
                    }
                }
            }
        }
    };
    /**
     * Reads zzx_state from the mic broadcast: true is press, false is release. A press, outside
     * the 1-second debounce, schedules sosRunnable after 1000 ms. A release opens the SOS dialog
     * when no number is set, or SOSActivity unless it is already on top.
     */
    private BroadcastReceiver sosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();   //判断收到的是按下还是松开，zzx_state:true(按下),false(松开)
            if (null != bundle){
                boolean zzx_state = (boolean) bundle.get("zzx_state");
                if (zzx_state) {
                    if (SystemClock.elapsedRealtime() - lastSosTime < 1*1000) {
                        MxLog.debug("1秒之内，不重复处理SOS事件");
                    } else {
                        lastSosTime = SystemClock.elapsedRealtime();
                        ThreadUtil.runOnServiceThreadDelayed(1000, sosRunnable);
                    }

                } else {
                    // 没有设置号码，弹框
                    if (TextUtils.isEmpty(MHAppPreference.getInstance().sosPhone.getValue())) {
                        showSosDialog();
                    } else {
                        if (!(getTopActivity() instanceof SOSActivity)) {
                            Intent startIntent = new Intent(PhoneCallApplication.getInstance(), SOSActivity.class);
                            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PhoneCallApplication.getInstance().startActivity(startIntent);
                        }
                    }
                }
            }
        }
    };

    /**
     * elapsedRealtime of the last SOS dialog launch, read by showSosDialog's 1-second guard.
     */
    private long lastSosDialogTime;

    /**
     * Per-instance status holding one of the NET_* codes. The setter stores any int without
     * checking its range.
     */
    private int netStatus = NET_OK;

    public void setNetStatus(int istatus){
        this.netStatus = istatus;
    }

    public int getNetStatus(){
        return this.netStatus;
    }
}
