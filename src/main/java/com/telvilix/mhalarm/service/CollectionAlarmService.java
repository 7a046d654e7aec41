/*
 * Samples device health in the background and passes the readings to AlarmExcutor as alarms. From
 * onCreate, two self-reposting handler tasks run: CPU usage every 20 seconds and memory usage
 * every 4 minutes. Each start command schedules a one-off check 15 seconds later of camera state,
 * SD card usage and data partition usage, unless the clock reads a year of 1970 or 2014. It then
 * arms an AlarmManager broadcast one hour ahead. Login events from the event bus switch
 * ResourceHelper on or off, send a stored crash record while it is marked unreported, and may
 * upload device info once per service instance.
 */
package com.telvilix.mhalarm.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.device.RequestUploadDevicesInfo;
import com.telvilix.mhalarm.AlarmExcutor;
import com.telvilix.mhalarm.alarm.alarms.CameraAlarmGenerator;
import com.telvilix.mhalarm.alarm.alarms.CpuAlarmGenerator;
import com.telvilix.mhalarm.alarm.alarms.MemoryAlarmGenerator;
import com.telvilix.mhalarm.alarm.alarms.RomAlarmGenerator;
import com.telvilix.mhalarm.alarm.alarms.SDCardAlarmGenerator;
import com.telvilix.mhalarm.alarm.events.CrashEventGenerator;
import com.telvilix.mhalarm.utils.AlarmOrEventPreference;
import com.telvilix.mhalarm.utils.ResourceHelper;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionAlarmService extends Service {

    /**
     * Created on first use by whichever runs first, the memory task or the delayed storage check.
     * Both run on the handler's thread, so they never use it at the same time.
     */
    private DecimalFormat decimalFormat;
    /**
     * Bound to the looper of the thread that creates it, which is the one running onCreate. Every
     * task in this class is posted here, and onDestroy clears them all.
     */
    private Handler handler;

    /**
     * Reposts itself every 20 seconds without waiting for the measurement, because the CPU reading
     * runs on its own thread and reports back later through the callback.
     */
    private Runnable cpuUsageTask = new Runnable() {
        @Override
        public void run() {
            ResourceHelper.getInstance().requestCpuUsage(new ResourceHelper.RequireCpuInfo() {
                @Override
                public void onCpuUsage(int cpuUsedRate) {
                    MxLog.debug(getClass().getSimpleName(),"cpuUsedRate=json---"+cpuUsedRate);

                    // This callback runs on ResourceHelper's worker thread about 10 seconds after
                    // the request, so the CPU alarm is queued from that thread rather than the
                    // handler's.
                    AlarmExcutor.getInstance().addAlarms(new CpuAlarmGenerator().generateAlarms(cpuUsedRate));
                }
            });

            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(this, 1000 * 20);
        }
    };

    /**
     * First runs 10 seconds after onCreate, then every 4 minutes.
     */
    private Runnable memoryUsageTask = new Runnable() {
        @Override
        public void run() {

            double totalMemoryMb = ResourceHelper.getInstance().getTotalMemoryMb();
            double availableMemoryMb = ResourceHelper.getInstance().getAvailableMemoryMb();
            // With 2000 MB total and 500 MB available, the rate is (1500 / 2000) * 100 = 75.0.
            double usedRate = ((totalMemoryMb - availableMemoryMb) / totalMemoryMb) * 100.0;

            if (decimalFormat == null) {
                decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            }
            // Rounds to two decimals by formatting and parsing back. The format uses US symbols,
            // so the decimal separator is the point that parseDouble reads in any locale.
            usedRate = Double.parseDouble(decimalFormat.format(usedRate));

            MxLog.debug(getClass().getSimpleName(), "memoryUsedRate=json---" + usedRate);

            // Passes the total, the used amount (total minus available) and the rounded rate.
            AlarmExcutor.getInstance().addAlarms(new MemoryAlarmGenerator().generateAlarms(totalMemoryMb, totalMemoryMb - availableMemoryMb, usedRate));

            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(this, 1000 * 60 * 4);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Without this registration onMessageEvent receives no login status. onDestroy undoes it.
        MHCore.getInstance().getEventBus().register(this);

        if (handler == null) {
            handler = new Handler();
        }
        // The CPU task first runs at 20 seconds and the memory task at 10 seconds; after that each
        // one keeps itself scheduled.
        handler.postDelayed(cpuUsageTask, 1000 * 20);
        handler.postDelayed(memoryUsageTask, 1000 * 10);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Formats today's date as yyyyMMdd so the year can be checked as a prefix. A date
        // beginning with 1970 or 2014 marks the clock as wrong.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String date = sdf.format(new Date());

        boolean timeError = false;
        MxLog.debug("CollectionAlarmService", "onStartCommand-----entry---date=" + date);

        if (date.startsWith("1970") || date.startsWith("2014")) {
            timeError = true;
        }

        if (!timeError) {
            if (handler == null) {
                handler = new Handler();
            }
            // A one-off run 15 seconds after this start command; every start command that passes
            // the clock check posts another one.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runs on a worker thread, and its callback fires only for the product
                    // types ResourceHelper recognises, so with any other type no camera alarm is
                    // added.
                    ResourceHelper.getInstance().checkCameraState(new ResourceHelper.RequireCameraState() {
                        @Override
                        public void onCameraState(String productType, boolean isCameraNormal, boolean isDisplayNormal) {
                            if ("M4".equals(productType)) {
                            }
                            MxLog.debug(getClass().getSimpleName(), "isCameraNormal=json---" + isCameraNormal + " productType=" + productType);

                            // Only isCameraNormal reaches the generator; the third callback
                            // argument is logged nowhere and otherwise ignored.
                            AlarmExcutor.getInstance().addAlarms(new CameraAlarmGenerator().generateAlarms(isCameraNormal));
                        }
                    });

                    double[] sdCardSizes = ResourceHelper.getInstance().getSdCardSizes();
                    // Index 0 is the total and index 1 is the free size in MB, so the value named
                    // availableSize is really the used space, and usedRate is used/total. For
                    // example 32000 total and 8000 free gives 24000 and 75.0. With no mounted card
                    // both values are 0 and the rate is NaN, which formats and parses back as NaN.
                    double totalSize = sdCardSizes[0];
                    double availableSize = sdCardSizes[0] - sdCardSizes[1];
                    double usedRate = (availableSize / totalSize) * 100.0;

                    if (decimalFormat == null) {
                        decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    }
                    usedRate = Double.parseDouble(decimalFormat.format(usedRate));

                    MxLog.debug(getClass().getSimpleName(), "SDCardUsedRate=json---" + usedRate);

                    AlarmExcutor.getInstance().addAlarms(new SDCardAlarmGenerator().generate(totalSize, availableSize, usedRate));


                    // The data partition uses the same arithmetic as the card, so the name again
                    // holds used space: 16000 total and 4000 free give 12000 and 75.0.
                    double[] dataPartitionSizes = ResourceHelper.getInstance().getDataPartitionSizes();
                    double totalRomSpaceMb = dataPartitionSizes[0];
                    double availableRomSpaceMb = dataPartitionSizes[0] - dataPartitionSizes[1];
                    double romUsedRate = (availableRomSpaceMb / totalRomSpaceMb) * 100.0;

                    if (decimalFormat == null) {
                        decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    }
                    romUsedRate = Double.parseDouble(decimalFormat.format(romUsedRate));

                    MxLog.debug(getClass().getSimpleName(), "romUsedRate=json---" + romUsedRate);

                    AlarmExcutor.getInstance().addAlarms(new RomAlarmGenerator().generate(totalRomSpaceMb, availableRomSpaceMb, romUsedRate));

                }
            }, 1000 * 15);
        }

        // Runs whether or not the clock check passed, so the hourly cycle continues even when the
        // checks were skipped.
        scheduleNextAlarm();
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("NewApi")
    private void scheduleNextAlarm() {
        Intent intent = new Intent("com.dormetra.mingxin.COLLECTION_ALARM_PARAM");
        Context context = this;
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // 1000 * 60 * 1 * 60 = 3,600,000 ms, one hour.
        long oneHour = 1000 * 60 * 1 * 60;
        long triggerAtTime = System.currentTimeMillis() + oneHour;

        if (Build.VERSION.SDK_INT >= 19) {
            am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
        }
    }

    /**
     * POSTING mode runs this on whichever thread posted the login event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus loginStatus) {
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            // Defaults to true, so when nothing is stored no crash event is sent.
            boolean isReported = AlarmOrEventPreference.getInstance().isReported.getValueOr(true);
            ResourceHelper.getInstance().setEnabled(true);
            MxLog.debug("CollectionAlarmService", "isReported----" + isReported);

            if (!isReported) {
                // Stored crash details; each falls back to false or an empty string when absent.
                boolean uiExceptionType = AlarmOrEventPreference.getInstance().uiExceptionType.getValueOr(false);
                String exceptionType = AlarmOrEventPreference.getInstance().exceptionType.getValueOr("");
                String stacktrace = AlarmOrEventPreference.getInstance().exceptionStacktrace.getValueOr("");

                AlarmExcutor.getInstance().addAlarms(new CrashEventGenerator().generate(uiExceptionType, exceptionType, stacktrace));
            }

            // The upload happens at most once per service instance. The flag is cleared before the
            // call, so a missing contact or a failed request is not retried on later logins.
            if(MHAppRuntimeInfo.isXinjiang()) {
                if(contactInfoPending) {
                    contactInfoPending = false;
                    uploadDevicesInfo();
                }
            }
        } else if (MHCore.getInstance().getLoginService().isLoggedOut()) {
            ResourceHelper.getInstance().setEnabled(false);
        }
    }
    /**
     * Starts true and is cleared by the first logged-in event for which
     * MHAppRuntimeInfo.isXinjiang() holds.
     */
    private boolean contactInfoPending = true;

    @Override
    public IBinder onBind(Intent intent) {
        // A bind gets no interface; the service is driven by start commands.
        return null;
    }

    /**
     * Reads the TV name, contact id, sort key and server settings on the calling thread, then
     * builds the request on a new thread. The callback only logs the result. With no current
     * contact nothing is sent.
     */
    private void uploadDevicesInfo() {
        MHIContact mhInsted = MHCore.getInstance().getContactService().getCurrentContact();
        if(mhInsted!=null) {
            final String tvName = MHAppRuntimeInfo.getTvName();
            final String userId = ""+mhInsted.getId();
            final String phone = mhInsted.getSortKey();
            final String url = MHAppRuntimeInfo.getServerAddress();
            final String path = MHAppRuntimeInfo.getServerPath();
            ThreadUtil.runOnNewThread(new Runnable() {
                @Override
                public void run() {
                    RequestUploadDevicesInfo apiReq = new RequestUploadDevicesInfo(tvName, userId, phone, url, path, new HttpJsonObjectCallback(false) {
                        @Override
                        public void onSuccess(JsonObject json) {
                            MxLog.debug("CollectionAlarmService", "succ-----: " + json);
                        }

                        @Override
                        protected void onFailure(int code, @Nullable JsonObject json) {
                            MxLog.debug("CollectionAlarmService", "  code-----" + code + " json=" + json);
                        }
                    });

                    if (StringUtil.isEmpty(path)) {
                        MHRequestExecutor.execute(apiReq);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending task, which stops both repeating checks and any
        // storage check still waiting.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        MHCore.getInstance().getEventBus().unregister(CollectionAlarmService.this);

    }
}
