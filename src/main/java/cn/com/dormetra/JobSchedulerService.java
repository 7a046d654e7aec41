/*
 * A start command schedules one periodic job under a fixed id that points back at this class. The
 * scheduler then calls onStartJob once per period, and each call starts MxService with the
 * keep-alive action and finishes at once. Scheduling again under the same id replaces the pending
 * job instead of adding a second one.
 */
package cn.com.dormetra;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telvilix.mhsdk.util.MxLog;

/**
 * Keeps MxService alive through the JobScheduler (API 21 and later). Started by the Application,
 * it schedules a periodic job; each run of the job sends MxService the same keep-alive action as
 * its 30 minute alarm.
 * <p>
 * The manifest declares it with android:permission="android.permission.BIND_JOB_SERVICE".
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    private static final int JOB_ID = 1;
    /**
     * The period of MxService's keepAliveTimer alarm.
     */
    private static final long PERIOD_MILLIS = 30 * 60 * 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleJob();
        // The service only needs to live long enough to schedule the job, so it is not recreated
        // after being killed.
        return START_NOT_STICKY;
    }

    private void scheduleJob() {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            MxLog.warn("no JobScheduler");
            return;
        }
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(this, JobSchedulerService.class))
                .setPeriodic(PERIOD_MILLIS)
                .build();
        int result = scheduler.schedule(job);
        // Logs true for RESULT_SUCCESS and false when the scheduler refused the job.
        MxLog.info2("schedule keep-alive job", result == JobScheduler.RESULT_SUCCESS);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        MxLog.info2("keep-alive job");
        Intent serviceIntent = new Intent(this, MxService.class);
        serviceIntent.setAction("cn.com.dormetra.service.keepAliveTimer");
        // MxService receives the action in its onStartCommand, whether or not it was already
        // running.
        startService(serviceIntent);
        // Nothing keeps running after this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to retry this run; the periodic schedule itself
        // stays in place.
        return false;
    }
}
