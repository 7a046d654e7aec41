/*
 * Holds one manager per process, guarded by the class lock, around a single LinphoneCore. Creation
 * copies the ring files, creates the core with an internal listener and starts an iterate task on
 * the main thread that reschedules itself. destroy clears the instance first, then stops the task
 * and destroys the core. Core callbacks are fanned out to the static listener list by
 * sub-interface type, and the static accessors read the volatile instance without blocking.
 * Proximity listeners are kept in a map from the caller's listener to the platform listener, so
 * they can be replaced or removed later.
 */
package org.linphone;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import org.greenrobot.eventbus.EventBus;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneLogHandler;
import org.linphone.core.LinphoneProxyConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the SIP core. {@link LinphoneService} creates it in onCreate ({@link #createAndStart}) and
 * destroys it in onDestroy ({@link #destroy}). The core's call and registration states are handed
 * to the {@link LinphoneSimpleListener}s added here, and the core is iterated every 50 ms on the
 * main thread while the manager lives.
 * <p>
 * The listener list and the event bus are static, so they can be used before the manager exists.
 */
public class LinphoneManager {

    /**
     * The gap between two iterate calls; each run schedules the next one only after iterate
     * returns, so a slow iterate stretches the period instead of stacking runs.
     */
    private static final long ITERATE_INTERVAL_MS = 50;

    /** The RING_LEVEL value that means the ring is silent. */
    public static final int SOUND_SILENCE = -1;

    /** Ring played for incoming calls; set when the manager is created. */
    public static String m_sRingSoundFile;
    /**
     * Ring used when the ring level is silent. No file is written there, so the core has nothing
     * to play.
     */
    public static String m_sRingSilenceFile;
    /** Ring used when auto answer is on; written only when Config.R_raw_auto_answer_file is set. */
    public static String m_sAutoAnswerSoundFile;

    /**
     * Written only under the class lock in createAndStart and destroy; it is volatile so that the
     * getters, which take no lock, see the new value.
     */
    private static volatile LinphoneManager instance;

    /**
     * Built with EventBus.builder() rather than taken from the default bus, so subscribers must
     * register on this bus to get this layer's events.
     */
    private static final EventBus eventBus = EventBus.builder().build();

    /**
     * Copy-on-write, so the core callbacks can iterate over the list while listeners are added or
     * removed, even from inside a callback.
     */
    private static final List<LinphoneSimpleListener> simpleListeners = new CopyOnWriteArrayList<>();

    /**
     * A plain HashMap, so every access goes through synchronized (proximityListeners). It is keyed
     * by the caller's listener, so registering the same listener again replaces its platform
     * listener.
     */
    private static final Map<ProximityChangedListener, SensorEventListener> proximityListeners = new HashMap<>();

    private final Context context;
    /**
     * Null before start and after destroy; iterateTask and the instance methods read it once into
     * a local, so a concurrent destroy cannot null it between the check and the use.
     */
    private volatile LinphoneCore mLc;
    /**
     * Cleared by destroy before the core is destroyed; iterateTask checks it, so a run that is
     * already queued does nothing.
     */
    private volatile boolean iterating;

    /** Posted on {@link #getEventBus()} once the core of a new manager is created. */
    public static class Event_initLibLinphone {
    }

    public interface ProximityChangedListener {
        void onProximityChanged(boolean near);
    }

    /** Loss rate of one stream, measured on sending (issend 1) or receiving (issend 0); type 0 audio, 1 video. */
    public static class MessageEventQosNotify {
        public final LinphoneCall call;
        public final int issend;
        public final int type;
        public final int label;
        public final int level;
        public final int memberid;
        public final int loserate;

        public MessageEventQosNotify(LinphoneCall call, int issend, int type, int label, int level, int memberid, int loserate) {
            this.call = call;
            this.issend = issend;
            this.type = type;
            this.label = label;
            this.level = level;
            this.memberid = memberid;
            this.loserate = loserate;
        }
    }

    /** A QoS sample to upload, made from a {@link MessageEventQosNotify}. */
    public static class MessageEventUpdateQosNotify {
        public final LinphoneCall call;
        public final int issend;
        public final int type;
        public final int label;
        public final int level;
        public final int memberid;
        public final int loserate;

        public MessageEventUpdateQosNotify(LinphoneCall call, int issend, int type, int label, int level, int memberid, int loserate) {
            this.call = call;
            this.issend = issend;
            this.type = type;
            this.label = label;
            this.level = level;
            this.memberid = memberid;
            this.loserate = loserate;
        }
    }

    /** The local camera fails (occurs true) or recovers (occurs false). */
    public static class MessageEventVideoPlayError4Camera {
        public final LinphoneCall call;
        public final int errorCode;
        public final int level;
        public final boolean occurs;

        public MessageEventVideoPlayError4Camera(LinphoneCall call, int errorCode, int level, boolean occurs) {
            this.call = call;
            this.errorCode = errorCode;
            this.level = level;
            this.occurs = occurs;
        }
    }

    /** A video stream fails (occurs true) or recovers (occurs false); local is true for a stream sent from here. */
    public static class MessageEventVideoPlayError4Stream {
        public final LinphoneCall call;
        public final int errorCode;
        public final int memberid;
        public final boolean local;
        public final int label;
        public final boolean occurs;

        public MessageEventVideoPlayError4Stream(LinphoneCall call, int errorCode, int memberid, boolean local, int label, boolean occurs) {
            this.call = call;
            this.errorCode = errorCode;
            this.memberid = memberid;
            this.local = local;
            this.label = label;
            this.occurs = occurs;
        }
    }

    /** The video size of the stream with the label changed; newSize is a size value (IMHQosStatusVideo.SizeEnum). */
    public static class MessageEventVideoSizeChanged {
        public final int label;
        public final int newSize;

        public MessageEventVideoSizeChanged(int label, int newSize) {
            this.label = label;
            this.newSize = newSize;
        }
    }

    /** The first video of the stream with the label arrived. */
    public static class MessageEventVideoStreamReceived {
        public final int labelid;

        public MessageEventVideoStreamReceived(int labelid) {
            this.labelid = labelid;
        }
    }

    /** Recorded voice data of the call. */
    public static class MessageEventVoiceNotify {
        /**
         * The array is stored as given, not copied, so a poster that reuses its buffer changes
         * what subscribers see.
         */
        public final byte[] buf;

        public MessageEventVoiceNotify(byte[] buf) {
            this.buf = buf;
        }
    }

    /** The core asks for another level of the stream with the label; action 1 is up, others down. */
    public static class MessageEventReselectVideoStream {
        public final int label;
        public final int action;

        public MessageEventReselectVideoStream(int label, int action) {
            this.label = label;
            this.action = action;
        }
    }

    /** Audio delay of one direction (type 1 or 0, see MHMyself.getAudioStream). */
    public static class MessageEventTickerNotify {
        public final int type;
        public final int delay;

        public MessageEventTickerNotify(int type, int delay) {
            this.type = type;
            this.delay = delay;
        }
    }

    /** The encoder changed its level. */
    public static class MessageEventEncoderLevelChanged {
        public final int levelAfter;

        public MessageEventEncoderLevelChanged(int levelAfter) {
            this.levelAfter = levelAfter;
        }
    }

    /**
     * The only listener given to the core. It logs each state and forwards it to every simple
     * listener that implements the matching sub-interface, in the order the listeners were added.
     */
    private final LinphoneCoreListener coreListener = new LinphoneCoreListener() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            LinphoneLogHandler.getInstance().log("LinphoneManager", LinphoneLogHandler.Info, null,
                    "call state " + call + ": " + state + " " + message, null);
            // Each listener is called synchronously here, so a slow listener delays the ones after
            // it and the core's callback.
            for (LinphoneSimpleListener listener : simpleListeners) {
                if (listener instanceof LinphoneSimpleListener.LinphoneOnCallStateChangedListener) {
                    ((LinphoneSimpleListener.LinphoneOnCallStateChangedListener) listener)
                            .onCallStateChanged(call, state, message);
                }
            }
        }

        @Override
        public void registrationState(LinphoneCore lc, LinphoneProxyConfig proxyConfig,
                                      LinphoneCore.RegistrationState state, String message) {
            LinphoneLogHandler.getInstance().log("LinphoneManager", LinphoneLogHandler.Info, null,
                    "registration " + proxyConfig + ": " + state + " " + message, null);
            for (LinphoneSimpleListener listener : simpleListeners) {
                // Only the state reaches these listeners; the proxy config and the message are
                // only logged.
                if (listener instanceof LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener) {
                    ((LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener) listener)
                            .onRegistrationStateChanged(state);
                }
            }
        }
    };

    /**
     * Runs on the main thread and reschedules itself. The chain ends at the first run that finds
     * iterating false or no core, so clearing the flag is enough to stop it.
     */
    private final Runnable iterateTask = new Runnable() {
        @Override
        public void run() {
            // Read once, because destroy may null mLc on another thread while this run is in
            // progress.
            LinphoneCore lc = mLc;
            if (!iterating || lc == null) {
                return;
            }
            lc.iterate();
            // Rescheduled after iterate, so runs never overlap and each starts about 50 ms after
            // the previous one finished.
            ThreadUtil.runOnMainThreadDelayed(ITERATE_INTERVAL_MS, this);
        }
    };

    private LinphoneManager(Context context) {
        // The application context is kept when there is one, so the long-lived manager does not
        // hold the caller's activity; otherwise the given context is used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Creates the manager and its core, unless it exists already. The ring files are written to the
     * app's files dir, the ring is set from the auto answer preference, iterating starts and
     * {@link Event_initLibLinphone} is posted.
     */
    public static LinphoneManager createAndStart(Context context) {
        LinphoneManager manager;
        synchronized (LinphoneManager.class) {
            // A second call returns the existing manager without creating another core, posting
            // the init event or setting auto answer again.
            if (instance != null) {
                return instance;
            }
            manager = new LinphoneManager(context);
            // The core is created and iteration is started before the instance is published, so
            // getLc never finds a manager without a core. If creation throws, instance stays null.
            manager.start();
            instance = manager;
        }
        // Runs outside the lock, after instance is set, so code reached from here and from the
        // init event's subscribers can already use getInstance and getLc.
        CallUtil.setAutoAnswer(CallUtil.isAutoAnswer());
        eventBus.post(new Event_initLibLinphone());
        return manager;
    }

    /** Stops iterating, destroys the core (ending its calls) and drops the manager. */
    public static void destroy() {
        LinphoneManager manager;
        synchronized (LinphoneManager.class) {
            // The instance is cleared under the lock before teardown, so the getters return null
            // from here on and a concurrent createAndStart can build a new manager.
            manager = instance;
            instance = null;
        }
        if (manager == null) {
            return;
        }
        // Clearing the flag stops the chain even if a run is dequeued before the callbacks are
        // removed; removing the callbacks drops the pending run.
        manager.iterating = false;
        ThreadUtil.removeMainThreadCallbacks(manager.iterateTask);
        LinphoneCore lc = manager.mLc;
        // Cleared before destroy, so readers of mLc stop getting the core that is being torn down.
        manager.mLc = null;
        if (lc != null) {
            lc.destroy();
        }
        MxLog.info2("LinphoneManager destroyed");
    }

    private void start() {
        String basePath = context.getFilesDir().getAbsolutePath();
        // Fixed names in the app's files dir; the fields are static, so a later manager writes the
        // same values again.
        m_sRingSoundFile = basePath + "/oldphone_mono.wav";
        m_sRingSilenceFile = basePath + "/silence.wav";
        m_sAutoAnswerSoundFile = basePath + "/auto_answer.wav";
        // Files that already exist are kept, so a changed raw resource does not replace a ring
        // written earlier.
        copyIfNotExist(Config.R_raw_oldphone_mono, m_sRingSoundFile);
        copyIfNotExist(Config.R_raw_auto_answer_file, m_sAutoAnswerSoundFile);

        // The core gets the internal listener and this layer's bus; an exception here leaves
        // start, so createAndStart publishes no manager.
        mLc = LinphoneCoreFactory.instance().createLinphoneCore(coreListener, eventBus);
        MxLog.info2("linphone core created", mLc.getVersion());

        iterating = true;
        // The first iterate runs one interval after creation, not immediately.
        ThreadUtil.runOnMainThreadDelayed(ITERATE_INTERVAL_MS, iterateTask);
    }

    /** Writes the raw resource to the file when the file is not there; a resource id of 0 is skipped. */
    private void copyIfNotExist(int resourceId, String target) {
        // 0 means no resource is configured, for example Config.R_raw_auto_answer_file left unset,
        // so no file is written.
        if (resourceId == 0) {
            return;
        }
        File file = new File(target);
        if (file.exists()) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(resourceId);
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1 at the end of the resource.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            MxLog.error("cannot copy ring file", target, e);
        } finally {
            // Both streams are closed whether the copy succeeded or not; either may still be null
            // if opening it failed.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Close errors are dropped, because the copy has already succeeded or its failure has been
     * logged.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the volatile instance without a lock; the answer can change right after a concurrent
     * create or destroy.
     */
    public static boolean isInstanciated() {
        return instance != null;
    }

    /** The manager; it must have been created (see {@link #isInstanciated()}). */
    public static LinphoneManager getInstance() {
        // Read once, so the null check and the return see the same manager.
        LinphoneManager manager = instance;
        if (manager == null) {
            throw new IllegalStateException("LinphoneManager must be created before it is used");
        }
        return manager;
    }

    /** The core, or null when there is no manager. */
    public static synchronized LinphoneCore getLc() {
        // Holding the class lock makes this wait for a createAndStart in progress, so it returns
        // the new core instead of null.
        LinphoneManager manager = instance;
        return manager == null ? null : manager.mLc;
    }

    /** Like {@link #getLc()}, without taking the class lock. */
    public static LinphoneCore getLc2() {
        // Can return null while a createAndStart is still running in another thread.
        LinphoneManager manager = instance;
        return manager == null ? null : manager.mLc;
    }

    /** The core, or null when the manager is not created or already destroyed. */
    public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        // Same read as getLc2; after destroy both the instance and mLc are null, so either method
        // gives null.
        LinphoneManager manager = instance;
        return manager == null ? null : manager.mLc;
    }

    /** The bus of the SIP layer, next to MHCore's: the core's events and the Event_* of this layer. */
    public static EventBus getEventBus() {
        return eventBus;
    }

    /** Adds the listener once; adding it again has no effect. */
    public static void addListener(LinphoneSimpleListener listener) {
        // A null listener is ignored, and duplicates are detected with equals.
        if (listener != null && !simpleListeners.contains(listener)) {
            simpleListeners.add(listener);
        }
    }

    public static void removeListener(LinphoneSimpleListener listener) {
        // Removing a listener that was never added does nothing; a callback that is already
        // iterating over its snapshot may still reach it once.
        simpleListeners.remove(listener);
    }

    /**
     * Tells the listener whether something is near the proximity sensor, each time the sensor
     * reports. Nothing happens on a device without the sensor.
     */
    public static void registerProximityChangedListener(Activity activity, final ProximityChangedListener listener) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null || listener == null) {
            return;
        }
        // Some devices report only near and far, as 0 and the sensor's maximum range.
        final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor == null) {
            MxLog.warn("no proximity sensor");
            return;
        }
        SensorEventListener sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Guards against an event without readings before values[0] is read.
                if (event.values == null || event.values.length == 0) {
                    return;
                }
                // Near when closer than 4 cm, or than the sensor's range when that is shorter.
                float threshold = Math.min(sensor.getMaximumRange(), 4.001f);
                // Example: with a range of 5 the threshold is 4.001, so a reading of 0 is near and
                // 5 is far; with a range of 1 the threshold is 1, so 0 is near and 1 is far.
                listener.onProximityChanged(event.values[0] < threshold);
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        };
        SensorEventListener old;
        synchronized (proximityListeners) {
            // The previous platform listener for the same caller is unregistered below, so the
            // sensor does not report to it twice.
            old = proximityListeners.put(listener, sensorListener);
        }
        if (old != null) {
            sensorManager.unregisterListener(old);
        }
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public static void deregisterProximityChangedListener(Activity activity, ProximityChangedListener listener) {
        SensorEventListener sensorListener;
        synchronized (proximityListeners) {
            // The mapping is removed even when no sensor manager is found below, so a later
            // register starts fresh.
            sensorListener = proximityListeners.remove(listener);
        }
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorListener != null && sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Places a call to the address ("sip:user@host", or a user name that is completed with the
     * domain of the default proxy config). uid and groupId only go to the log: the core takes no
     * extra headers. Returns null when the call cannot be placed (no address, or the network is
     * unreachable).
     */
    public LinphoneCall newOutgoingCall(long uid, String address, String groupId, boolean video) {
        LinphoneCore lc = mLc;
        // A blank address is refused, and so is use after destroy, when mLc is null.
        if (lc == null || address == null || address.trim().isEmpty()) {
            MxLog.error("cannot call", address, lc);
            return null;
        }
        String destination = toSipAddress(lc, address.trim());
        if (!lc.isNetworkReachable()) {
            MxLog.error("network unreachable, cannot call", destination);
            return null;
        }
        // Starts from the core's default call params and changes only the video flag.
        LinphoneCallParams params = lc.createDefaultCallParameters();
        params.setVideoEnabled(video);
        LinphoneCall call = lc.invite(destination, params);
        MxLog.info2("outgoing call", uid, destination, groupId, call);
        return call;
    }

    /**
     * Examples: 'alice@host' becomes 'sip:alice@host', and 'sips:bob@host' or '"Bob"
     * <sip:bob@host>' stay as they are. 'alice' with the identity 'sip:me@pbx' becomes
     * 'sip:alice@pbx', or 'sip:alice' when there is no default proxy config or its identity has no
     * '@'.
     */
    private static String toSipAddress(LinphoneCore lc, String address) {
        if (address.contains("@") || address.contains("<")) {
            return address.startsWith("sip:") || address.startsWith("sips:") || address.contains("<")
                    ? address : "sip:" + address;
        }
        String domain = null;
        LinphoneProxyConfig proxyConfig = lc.getDefaultProxyConfig();
        if (proxyConfig != null && proxyConfig.getIdentity() != null) {
            String identity = proxyConfig.getIdentity();
            // The domain is everything after the first '@' in the identity, including any port,
            // for example 'sip:me@pbx:5060' gives 'pbx:5060'.
            int at = identity.indexOf('@');
            if (at >= 0) {
                domain = identity.substring(at + 1);
            }
        }
        // Reached only for a bare user name, so a leading 'sip:' is stripped before the domain is
        // added: 'sip:alice' gives 'sip:alice@pbx'.
        String user = address.startsWith("sip:") ? address.substring(4) : address;
        return domain == null ? "sip:" + user : "sip:" + user + "@" + domain;
    }

    /** Answers the ringing call with the params; false when it cannot be answered. */
    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        LinphoneCore lc = mLc;
        // A null call or a destroyed core gives false without asking the core; otherwise the
        // core's own result is returned.
        if (lc == null || call == null) {
            return false;
        }
        return lc.acceptCallWithParams(call, params);
    }

    /** Plays the call on the loudspeaker; a Bluetooth headset stays connected. */
    public void routeAudioToSpeakerButKeepBluetooth() {
        LinphoneCore lc = mLc;
        if (lc != null) {
            // Does nothing after destroy; only the speaker flag is changed, and no Bluetooth route
            // is touched.
            lc.enableSpeaker(true);
        }
    }
}
