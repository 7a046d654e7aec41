/*
 * Runs periodic location reports as self-rescheduling Runnables on the service thread. startTrace
 * and stopTrace only post work to that thread, so the traces map is read and changed on one
 * thread. On every run a Trace checks that it is still the map's entry for its tag, so a replaced
 * or stopped trace whose callback fires anyway ends without reporting. A trace removes itself once
 * its next run would fall at or after its end time.
 */
package com.telvilix.mhsdk.common;

import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactRequestUtil;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.HashMap;

/**
 * Reports the device's location to the server while a trace runs. Each trace has a tag: the
 * "correction" trace reports the location to be corrected (ContactRequestUtil.reportLocationCorrect),
 * any other tag reports a track point (reportLocationTrack). Reports are only sent while logged in.
 */
public class MHLocationService {

    /**
     * Compared against the tag in report to choose the correction endpoint.
     */
    private static final String TAG_CORRECTION = "correction";

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static final MHLocationService instance = new MHLocationService();

    public static MHLocationService getInstance() {
        return instance;
    }

    private MHLocationService() {
    }

    /**
     * The running traces by tag; read and changed on the service thread.
     */
    private final HashMap<String, Trace> traces = new HashMap<>();

    /**
     * Starts (or restarts) the trace with this tag: the location is reported at once, then every
     * intervalMs, until durationMs has passed or stopTrace is called.
     */
    public void startTrace(final String tag, final int intervalMs, final long durationMs) {
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                MxLog.info2("startTrace", tag, intervalMs, durationMs);
                // Removing the old trace and its pending callback first means a restart never
                // leaves two loops reporting for the same tag.
                Trace old = traces.remove(tag);
                if (old != null) {
                    ThreadUtil.removeServiceThreadCallbacks(old);
                }
                Trace trace = new Trace(tag, intervalMs, durationMs);
                traces.put(tag, trace);
                // The trace is posted rather than run inline, so the first report comes after this
                // runnable returns; after that it reschedules itself.
                ThreadUtil.runOnServiceThread(trace);
            }
        });
    }

    /**
     * Ends the trace with this tag, and does nothing if no trace with that tag is running.
     */
    public void stopTrace(final String tag) {
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                Trace trace = traces.remove(tag);
                if (trace != null) {
                    MxLog.info2("stopTrace", tag);
                    // Drops its pending delayed run; removing it from the map alone would also
                    // stop it at its next run, through the identity check in Trace.run.
                    ThreadUtil.removeServiceThreadCallbacks(trace);
                }
            }
        });
    }

    /**
     * One tag's report loop; intervalMs is widened to long for the time arithmetic.
     */
    private class Trace implements Runnable {
        private final String tag;
        private final long intervalMs;
        private final long endTime;

        Trace(String tag, long intervalMs, long durationMs) {
            this.tag = tag;
            this.intervalMs = intervalMs;
            long now = SystemClock.elapsedRealtime();
            // Clamps to Long.MAX_VALUE when now + durationMs would overflow, e.g. durationMs =
            // Long.MAX_VALUE gives endTime = Long.MAX_VALUE instead of a negative sum that would
            // end the trace at once.
            this.endTime = (durationMs > Long.MAX_VALUE - now) ? Long.MAX_VALUE : now + durationMs;
        }

        @Override
        public void run() {
            // Reference comparison: a restarted or stopped trace is no longer the map's value for
            // its tag and quits here.
            if (traces.get(tag) != this) {
                return;
            }
            report(tag);
            // Reschedules only if the next run would start before endTime, e.g. with endTime
            // 10000, now 7500 and intervalMs 3000, 10500 is not below 10000, so the trace ends
            // after this report.
            if (SystemClock.elapsedRealtime() + intervalMs < endTime) {
                ThreadUtil.runOnServiceThreadDelayed(intervalMs, this);
            } else {
                // Removed from the map here, so a later stopTrace finds nothing and a later
                // startTrace starts fresh.
                traces.remove(tag);
            }
        }
    }

    private void report(String tag) {
        // Logged-out rounds are skipped while the trace keeps rescheduling, so reports resume
        // after login if the duration has not run out.
        if (!MHCore.getInstance().getLoginService().isLoggedIn()) {
            return;
        }
        // A missing location skips only this round.
        LocationUtil.DetailLocation location = LocationUtil.getDetailLocation();
        if (location == null) {
            MxLog.debug("no location to report", tag);
            return;
        }
        JsonObject point = new JsonObject();
        point.addProperty("latitude", location.latLonPoint.latitude);
        point.addProperty("longitude", location.latLonPoint.longitude);
        JsonObject item = new JsonObject();
        item.add("latLonPoint", point);
        item.addProperty("time", location.time);
        // A single point with a fixed loctype of 0, wrapped in a JsonArray because both
        // ContactRequestUtil calls take an array.
        item.addProperty("loctype", 0);
        JsonArray locations = new JsonArray();
        locations.add(item);
        if (TAG_CORRECTION.equals(tag)) {
            ContactRequestUtil.reportLocationCorrect(locations, new HttpJsonObjectCallback(true));
        } else {
            ContactRequestUtil.reportLocationTrack(locations, new HttpJsonObjectCallback(true));
        }
    }
}
