/*
 * Background service that watches connectivity and SIP registration and publishes a network
 * status. On create it arms a keep-alive alarm 30 minutes ahead and a SIP NAT alarm one minute
 * ahead; onStartCommand re-arms each one when it receives an intent carrying that alarm's action.
 * Heartbeat health, SIP registration results and server replies update a set of flags, and changes
 * to them call broadcastNetworkStatus. That method probes internet access, stores a numeric status
 * on the application and sends the status broadcast. Registration failures also schedule a delayed
 * server reselection, and a change of account id wipes the database directory and kills the
 * process.
 */
package cn.com.dormetra;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.support.annotation.Nullable;

import cn.com.dormetra.entity.FsServer;
import cn.com.dormetra.util.APKUtil;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.MHNetworkUtil;
import cn.com.dormetra.util.SelectFsUtil;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.TvAppMixUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhalarm.ConferenceAlarmService;
import com.telvilix.mhalarm.service.CollectionAlarmService;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.MHIContactService;
import com.telvilix.mhsdk.newtork.http.MHIExecuteResult;
import com.telvilix.mhsdk.newtork.push.MessageEventPushHeartbeatHealth;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCore;

public class MxService extends Service implements LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener {

    /**
     * Wall-clock time in ms of the armed keep-alive alarm; 0 means none is armed, so the first
     * scheduleKeepAlive always arms one.
     */
    long nextKeepAliveTime = 0;
    /**
     * Same as nextKeepAliveTime, for the one-minute SIP NAT alarm.
     */
    long nextSipNatKeepAliveTime = 0;

    TimeClock.TimerWorker refreshTokenWorker = new TimeClock.TimerWorker("refreshToken", TimeClock.ThreadMode.MAIN_THREAD, 0, 1800) {
        @Override
        public void onTick() {

            // Each tick takes a partial wake lock that expires after 90 seconds and hands it to
            // refreshToken, which releases it from both result callbacks.
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = null;

            if(pm != null) {
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppServiceLock");
                wl.acquire(90 * 1000);
                // Turning off reference counting makes one release() drop the lock, whatever calls
                // came before.
                wl.setReferenceCounted(false);
            }

            refreshToken(wl);
        }
    };

    /**
     * Re-publishes the status for connectivity changes and the custom netchange action without
     * touching any health flag.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcastNetworkStatus();
        }
    };

    private boolean heartbeatHealthy = true;
    /**
     * Goes false after three failed server replies counted in serverErrorCount, and true again on
     * the next successful reply.
     */
    private boolean serverHealthy = true;
    /**
     * Counts failures only while the server is healthy. Successful replies in that state do not
     * reset it, so any three failures since the last recovery mark the server down.
     */
    private int serverErrorCount = 0;
    private boolean sipConnected = true;
    /**
     * Cached value of heartbeatHealthy && sipConnected, so updateNetworkStatus broadcasts only
     * when the combination changes.
     */
    private boolean netOk = true;
    @SuppressWarnings("FieldCanBeLocal")
    private int failCount;
    /**
     * True while a 300 ms server reselection is pending, so repeated failures do not queue more
     * than one retry at a time.
     */
    private boolean registerRetryScheduled = false;
    /**
     * Created on the first retry and reused after that.
     */
    private Timer retryTimer;


    @Override
    public void onCreate() {
        MxLog.warn("onCreate");

        //启动轮循
        scheduleSipNatKeepAlive();
        scheduleKeepAlive();

        super.onCreate();

        APKUtil localApkUtil = new APKUtil(this);

        MxLog.debug(localApkUtil.getVersionName());


        LinphoneUtils.startServiceAndWaitUntilReady(null);


        // Removing first keeps a repeated onCreate from adding this listener a second time.
        LinphoneManager.removeListener(this);
        LinphoneManager.addListener(this);

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.dormetra.mingxin.netchange");
        localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Both actions in the filter end up in broadcastNetworkStatus.
        registerReceiver(networkReceiver, localIntentFilter);

        // Delivers heartbeat, HTTP result and id-change events to the onMessageEvent handlers
        // below.
        MHCore.getInstance().getEventBus().register(this);

        // Device health alarms, on a TV (box) only: every alarm is keyed by the TV name, which
        // only a TV has. The samplers run in their own service; the conference alarms watch for
        // conferences from here on.
        if (MHConstants.isTv()) {
            startService(new Intent(this, CollectionAlarmService.class));
            ConferenceAlarmService.getInstance();
        }

        TimeClock.getInstance().addWorker(refreshTokenWorker);
    }

    @Override
    public void onDestroy() {
        // Undoes each listener, receiver, worker and bus registration made in onCreate. The
        // pending alarms are left as they are.
        super.onDestroy();
        MxLog.warn();

        LinphoneManager.removeListener(this);
        unregisterReceiver(networkReceiver);
        TimeClock.getInstance().removeWorker(refreshTokenWorker);

        MHCore.getInstance().getEventBus().unregister(this);
    }

    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
    {
        MxLog.debug(paramIntent, paramInt1, paramInt2);

        // A null intent or null action becomes the empty string and so reaches the last branch.
        String action = "";
        if(paramIntent != null && paramIntent.getAction() != null)
            action = paramIntent.getAction();

        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppServiceLock");
        // Every start takes a 90-second wake lock. The first branch below never releases it, so
        // there it is held until the timeout.
        wl.acquire(90*1000);
        wl.setReferenceCounted(false);

        // A time change can move the clock past or far from the armed alarm. scheduleKeepAlive
        // re-arms only in those cases.
        if ( action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("cn.com.dormetra.service.keepAliveTimer"))
        {
            scheduleKeepAlive();
        }
        else if (action.equals( "cn.com.homedoorbroadcast.logStatusChanged"))
        {
            wl.release();
        }
        else if (action.equals("cn.com.dormetra.service.keepSipNatAliveTimer"))
        {
            SharePreferenceUtil.markSipAlive();

            if (LinphoneManager.isInstanciated())
            {
                // Iterates the core, waits 2 s, then re-arms the SIP NAT alarm, all on a new
                // thread. The finally block releases the lock in every case. If the sleep is
                // interrupted, or Linphone is not instantiated, the alarm is not re-armed.
                ThreadUtil.runOnNewThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try
                        {
                            LinphoneCore lc = LinphoneManager.getLc();
                            lc.iterate();
                            Thread.sleep(2000);
                            scheduleSipNatKeepAlive();
                        }
                        catch (InterruptedException e)
                        {
                            MxLog.info2("Cannot sleep for 2s", e);
                        }
                        finally
                        {
                            wl.release();
                        }
                    }
                });
            }
            else
                wl.release();
        }
        else
        {
            // Any other non-empty action fails this assertion, which throws before the lock is
            // released.
            Assert.assertTrue(action.length() == 0);
            wl.release();
        }

        // Tells the system not to recreate the service after it is killed unless more start
        // intents are pending.
        return START_NOT_STICKY;
    }


    public class ServiceBinder extends Binder
    {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        MxLog.warn("onBind");
        // A new binder with no methods is returned on each bind, so clients can only keep the
        // service alive, not call it.
        ServiceBinder binder = new ServiceBinder();
        return binder;
    }


    private void scheduleKeepAlive()
    {
        long currentTimeMillis = System.currentTimeMillis();
        // Re-arms when the alarm is due or 30 minutes or more away. Example: armed for 12:30 at
        // 12:00, then the clock is set back to 11:00; the gap is 90 minutes, so a new alarm is set
        // for 11:30.
        if (currentTimeMillis >= nextKeepAliveTime || (nextKeepAliveTime - currentTimeMillis) >= 30 * 60 * 1000)
        {
            Intent keepAliveIntent = new Intent("cn.com.dormetra.service.keepAliveTimer");
            // Addressed to this package, so the manifest receiver gets it on Android 8 and later.
            keepAliveIntent.setPackage(getPackageName());
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
            // action, so only one keep-alive alarm is pending. The SIP NAT intent has another
            // action, so it is a separate pending intent.
            PendingIntent pendingKeepAliveIntent = PendingIntent.getBroadcast(this, 0, keepAliveIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager keepAliveAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

            long targetTime = currentTimeMillis + 30 * 60 * 1000; // 30 mins
            nextKeepAliveTime = targetTime;
            scheduleAlarm(keepAliveAlarmManager, targetTime, pendingKeepAliveIntent);
        }
    }

    private void scheduleSipNatKeepAlive()
    {
        long currentTimeMillis = System.currentTimeMillis();
        // Same rule with a one-minute window: a call made while the alarm is 20 s away keeps that
        // alarm.
        if ((currentTimeMillis >= nextSipNatKeepAliveTime) || (nextSipNatKeepAliveTime - currentTimeMillis) >= 60 * 1000)
        {
            Intent keepAliveIntent = new Intent("cn.com.dormetra.service.keepSipNatAliveTimer");
            // Addressed to this package, so the manifest receiver gets it on Android 8 and later.
            keepAliveIntent.setPackage(getPackageName());
            PendingIntent pendingKeepAliveIntent = PendingIntent.getBroadcast(this, 0,keepAliveIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager keepAliveAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

            long targetTime = currentTimeMillis + 60 * 1000;
            nextSipNatKeepAliveTime = targetTime;

            scheduleAlarm(keepAliveAlarmManager, targetTime, pendingKeepAliveIntent);
        }
    }

    @SuppressLint("NewApi")
    private void scheduleAlarm(AlarmManager alarmManager, long timeMillis, PendingIntent pendingIntent) {
        // From API 19, set() may be deferred, so setExact is used to fire on time. RTC_WAKEUP
        // wakes the device at that wall-clock time.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
        }
    }

    private void refreshToken(@Nullable final PowerManager.WakeLock wakeLock) {
        MxLog.info2();

        // If a refresh is already running, nothing is started, and the wake lock is left to its
        // 90-second timeout.
        if (!MHCore.getInstance().getLoginService().isRefreshingToken()) {
            MHCore.getInstance().getLoginService().refreshToken(new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject extra) {
                    super.onSuccess(extra);

                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable JsonObject errorExtra) {
                    super.onFailure(errorCode, errorExtra);

                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            });
        }
    }


    public void setHeartbeatHealthy(boolean healthy)
    {
        // Equal values return early, so only a real change recomputes the combined status.
        if (heartbeatHealthy == healthy) {
            return;
        }
        heartbeatHealthy = healthy;
        MxLog.debug("心跳健康状况为", healthy);
        updateNetworkStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEventPushHeartbeatHealth event) {
        // Reads the push service's current health instead of data carried by the event.
        setHeartbeatHealthy(MHCore.getInstance().getPushService().isHeartbeatHealthy());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHIExecuteResult result) {
        // A result with neither a response nor an error changes nothing.
        if (result.getResponse() != null)
            updateServerStatus(true);
        else if (result.getError() != null)
            updateServerStatus(false);
    }


    public void updateServerStatus(boolean serverOk) {
        // Trace: while healthy, failures 1 and 2 only count up, and failure 3 marks the server
        // down and broadcasts. While down, more failures are ignored; the first success restores
        // health, zeroes the count and broadcasts.
        if (serverHealthy) {
            if (!serverOk) {
                serverErrorCount++;
                if (serverErrorCount == 3) {
                    serverHealthy = false;
                    broadcastNetworkStatus();
                }
            }
        } else {
            if (serverOk) {
                serverHealthy = true;
                serverErrorCount = 0;
                broadcastNetworkStatus();
            }
        }
    }


    private void setSipConnected(boolean connected)
    {
        if (sipConnected == connected) {
            return;
        }
        sipConnected = connected;
        MxLog.debug("SIP连接状态为", connected);
        updateNetworkStatus();
    }

    private void updateNetworkStatus()
    {
        // Server health is not part of this value; onDone below combines it with netOk.
        boolean nowStatus = heartbeatHealthy && sipConnected;
        if (nowStatus == netOk)
            return;

        netOk = nowStatus;
        broadcastNetworkStatus();
    }

    public void broadcastNetworkStatus()
    {
        final Intent statusIntent = new Intent();
        statusIntent.setAction("cn.com.dormetra.network.status");
        // Nothing is probed or broadcast in that runtime; the intent built above is dropped.
        if (MHAppRuntimeInfo.isXinjiang())
        {
            return;
        }
        else
        {

            MHBossService.getInstance().testInternetConnection(new MHOperationCallback.SimpleCallback() {
                @Override
                public void onError(int errorCode) {
                    if (MHNetworkUtil.isNetworkAvailable(PhoneCallApplication.getInstance())) {
                        MxLog.info2("now,the network status=WAN_ERR");
                        // Status codes: 0 ok, 1 no local network, 2 local network but no internet,
                        // 3 internet reachable but heartbeat, SIP or server down.
                        PhoneCallApplication.getInstance().setNetStatus(2);
                        sendBroadcast(statusIntent);
                    } else {
                        MxLog.info2("now,the network status=LAN_ERR");
                        PhoneCallApplication.getInstance().setNetStatus(1);
                        sendBroadcast(statusIntent);
                    }
                }

                @Override
                public void onDone() {
                    // Example: the probe succeeds and the heartbeat is fine, but SIP is down, so
                    // netOk is false and the status becomes 3.
                    final boolean ok = netOk && serverHealthy;
                    PhoneCallApplication.getInstance().setNetStatus(ok ? 0 : 3);
                    MxLog.info2(ok ? "now,the network status=NET_OK" : "now,the network status=SERVER_ERR");
                    sendBroadcast(statusIntent);
                }
            });
        }
    }

    private void updateRegistrationStatus(boolean newStatus)
    {
        // Success marks SIP connected and zeroes the failure count.
        if (newStatus)
        {
            if (!sipConnected)
                setSipConnected(true);
            failCount = 0;
        }
        else
        {
            // The check runs before the increment, so the fourth failure in a row is the one that
            // marks SIP down: failures 1 to 3 see counts 0, 1 and 2. Later failures see larger
            // counts and do not repeat it.
            if (failCount == 3 && sipConnected)
            {
                setSipConnected(false);
            }
            failCount++;
        }
    }

    /**
     * These static counters feed only the log lines below, and they last across service instances
     * in the process.
     */
    private static int registeredCount =0;//注册成功次数
    private static int registeringCount =0;//正在注册尝试次数
    private static int failedCount =0;//注册失败次数


    @Override
    public void onRegistrationStateChanged(LinphoneCore.RegistrationState state)
    {

        MxLog.info2("注册回调 ");

        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // Without a core or a default proxy config, the state is ignored entirely.
        if (lc == null || lc.getDefaultProxyConfig() == null)
            return;

        boolean registered = lc.getDefaultProxyConfig().isRegistered();

        // Success counts only when the default proxy also reports itself registered. It re-enables
        // the one-time failure tracking below.
        if (state == LinphoneCore.RegistrationState.RegistrationOk && registered) {
            MxLog.info2("已注册" + registeredCount);
            registeredCount++;
            updateRegistrationStatus(true);
            Constants.debugMode=true;
        }else if(state == LinphoneCore.RegistrationState.RegistrationProgress){

            MxLog.info2("正在注册"+ registeringCount);
            registeringCount++;
        }
        else if (state == LinphoneCore.RegistrationState.RegistrationFailed) {

            MxLog.info2("注册失败"+ failedCount);
            failedCount++;

            updateRegistrationStatus(false);

            // With no reachable network, no retry is scheduled and the flag is cleared.
            if (!lc.isNetworkReachable()) {
                registerRetryScheduled = false;
            } else if (!registerRetryScheduled)
            {
                // 注册失败后延迟 300ms 重新选择服务器
                registerRetryScheduled = true;

                MxLog.info2("注册isInSchedule" + registerRetryScheduled);
                if (retryTimer == null) {
                    retryTimer = new Timer();
                }

                // Runs on the timer thread after 300 ms: it marks the current server unavailable
                // and applies a pick from the candidates, falling back to the backup list when no
                // pick applies.
                retryTimer.schedule(new TimerTask() {
                    @Override
                    public void run()
                    {

                        //设置当前服务器不可用
                        if (FsServer.current != null)
                            FsServer.current.available = false;

                        // 当前列表选不出服务器时, 用备份列表重建后再选
                        if (!SelectFsUtil.applyFsServer(SelectFsUtil.pickServer(FsServer.candidateAddresses)))
                        {
                            // A new list holding the backup entries, so the candidate list is not
                            // the same list object as the backups.
                            FsServer.candidateAddresses = new ArrayList<FsServer>();

                            if (FsServer.backupServers != null && FsServer.backupServers.size()>0) {
                                for (FsServer serverItem : FsServer.backupServers) {
                                    FsServer.candidateAddresses.add(serverItem);
                                }
                                SelectFsUtil.applyFsServer(SelectFsUtil.pickServer(FsServer.candidateAddresses));

                                // Tracking is sent only once per successful registration, because
                                // it clears debugMode, which only a RegistrationOk sets again.
                                if (Constants.debugMode) {
                                    TvAppMixUtil.trackEvent("sip_register_faile_count");
                                    TvAppMixUtil.trackEventWithParam("sip_register_faile_reason","reason" ,"fs为空，启用备份list，重新开始注册");
                                    Constants.debugMode=false;
                                }

                            }
                            else {//备份服务器列表为空 统计Log

                                if (Constants.debugMode) {
                                    TvAppMixUtil.trackEvent("sip_register_faile_count");
                                    TvAppMixUtil.trackEventWithParam("sip_register_faile_reason","reason" ,"FsServer.thsFSsCopyed 列表为空");
                                    Constants.debugMode=false;
                                }

                                MxLog.warn("FsServer.thsFSsCopyed 列表为空");
                            }
                        }
                        // Cleared whether or not a server was applied, so the next failure can
                        // schedule another retry.
                        registerRetryScheduled = false;
                    }
                }, 300l);
            }
        } else if(state == LinphoneCore.RegistrationState.RegistrationNone){

            MxLog.info2("未连接");

        } else {

            MxLog.info2("获取的注册状态： "+state.toString());
        }
    }


    @Subscribe(threadMode = ThreadMode.POSTING)
    public  void onMessageEvent(MHIContactService.MessageEventMyIdChanged event)
    {
        // An id of -1 is ignored. Any other id deletes every file in the app database directory,
        // the parent of the path for database "1".
        if (event.newId != -1)
        {
            boolean deleted = false;
            MxLog.warn("my id changed, clear db and reboot...");

            File fileItem = MHAppRuntimeInfo.getApplication().getDatabasePath("1").getParentFile();
            if (null != fileItem && fileItem.exists() && fileItem.isDirectory())
            {
                File[] files = fileItem.listFiles();
                for (File file : files)
                {
                    if (file.delete())
                    {
                        deleted = true;
                        MxLog.info2(file);
                    } else
                    {
                        MxLog.warn("deleted failed:", file);
                    }
                }
            }

            // The process is killed only if at least one file was deleted, so a failed wipe leaves
            // it running.
            if (deleted)
            {
                Process.killProcess(Process.myPid());
            }
        }
    }


}
