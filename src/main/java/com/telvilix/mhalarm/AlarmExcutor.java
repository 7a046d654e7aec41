/*
 * Runs one background thread, started when the singleton is created, that uploads cached alarms
 * and events. addAlarm and addAlarms pass each item through a Filter and store only non-duplicates
 * in AlarmCacheHelper. The thread waits for network and ResourceHelper's enabled flag, applies any
 * back-off set by increaseWaitTime, polls one event and sends it as a ReportApi request when the
 * alarmUpload preference is true.
 */
package com.telvilix.mhalarm;

import cn.com.dormetra.util.MHAppPreference;

import com.telvilix.mhalarm.alarm.BaseAlarmOrEvent;
import com.telvilix.mhalarm.alarm.Filter;
import com.telvilix.mhalarm.alarm.ReportApi;
import com.telvilix.mhalarm.utils.AlarmCacheHelper;
import com.telvilix.mhalarm.utils.ResourceHelper;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.MxLog;

import java.util.List;

public class AlarmExcutor {

    private static AlarmExcutor instance = new AlarmExcutor();

    private Filter filter = new Filter();

    /**
     * Back-off in ms before the next poll, between 0 and 60000; the loop consumes it once and
     * resets it to 0.
     */
    private long retryWaitMillis = 0;

    private AlarmExcutor() {
        Thread thread = new Thread(new Taker(), "AlarmExcutor");
        thread.start();
    }

    private class Taker implements Runnable {

        @Override
        public void run() {

            while (true) {
                try {
                    // Rechecks every 3 seconds until both network and enabled are true.
                    while (!ResourceHelper.getInstance().isNetworkConnected() || !ResourceHelper.getInstance().isEnabled()) {
                        Thread.sleep(3000);
                    }
                    if (retryWaitMillis > 0) {
                        Thread.sleep(retryWaitMillis);
                        retryWaitMillis = 0;
                    }

                    BaseAlarmOrEvent event = AlarmCacheHelper
                            .getInstance().pollEvent();
                    // With no event, or with uploading switched off, the thread sleeps 3 seconds
                    // before trying again.
                    if (event != null && (Boolean) MHAppPreference.getInstance().alarmUpload.getValueOr(false)) {
                        ReportApi request = new ReportApi(event);
                        MHRequestExecutor.execute(request);
                    } else {
                        Thread.sleep(3000L);
                    }
                } catch (Throwable e) {
                    MxLog.info2(null, e);
                }
            }
        }
    }

    public static AlarmExcutor getInstance() {
        return instance;
    }

    /**
     * 添加alarm或event 并不是所有的alarm或者event都缓存。需要进行检测
     */
    public void addAlarms(List<BaseAlarmOrEvent> alarms) {
        if (alarms != null) {
            for (BaseAlarmOrEvent event : alarms) {
                if (!this.filter.isDuplicate(event)) {
                    MxLog.info2(new Object[]{"add alarm/event info,", event});
                    AlarmCacheHelper.getInstance().addEvent(event);
                }
            }
        }

    }

    /**
     * 添加alarm或event 并不是所有的alarm或者event都缓存。需要进行检测
     */
    public void addAlarm(BaseAlarmOrEvent alarm) {
        if (!this.filter.isDuplicate(alarm)) {
            MxLog.info2(new Object[]{"add alarm/event info,", alarm});
            AlarmCacheHelper.getInstance().addEvent(alarm);
        }
    }

    public void resetWaitTime() {
        this.retryWaitMillis = 0;
    }


    public void increaseWaitTime() {
        // Adds 5 seconds per call, capped at 60000 ms: after 12 calls further calls leave it at
        // 60000.
        this.retryWaitMillis +=5000;
        if (this.retryWaitMillis > 60000) {
            this.retryWaitMillis = 60000;
        }
        MxLog.debug(new Object[]{"waitMillisecondForRetry:", this.retryWaitMillis});
    }
}
