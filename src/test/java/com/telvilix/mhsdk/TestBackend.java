/*
 * One StubServer for the whole test process, with the SDK pointed at it the first time start() is
 * called. The same steps run on every call after that: start() posts the SDK's self-repeating
 * tasks again and restarts the EventBus main posters, which Robolectric's cleanup between tests
 * would otherwise leave stopped. The class also offers helpers that tests share: tapping a view,
 * making new phone numbers, logging in through the SDK, and waiting on conditions while the main
 * looper runs. Result turns SDK callbacks into a code that a test can wait for.
 */
package com.telvilix.mhsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.stub.server.StubServer;
import cn.com.dormetra.util.MHAppPreference;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.TimeClock;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One stand-in backend (stubs/server) for the test process, and the SDK set up against it the way
 * PhoneCallApplication.onCreate and loadHostsConfig set it up: device type, runtime info, the
 * host settings in MHAppPreference (https off), MHServerHosts from them, MHSDKManager.init. The
 * process-wide parts (MHConstants.setDeviceType may run once) run on the first call only.
 */
public final class TestBackend {
    /**
     * Set once by setUp and kept for the rest of the process; start() hands out this same
     * instance.
     */
    private static StubServer server;
    /**
     * Counter behind newPhoneNumber.
     */
    private static final AtomicInteger numbers = new AtomicInteger();

    private TestBackend() {
    }

    /** Taps a view as a person can: only one that is shown and enabled. */
    public static void tap(android.view.View view) {
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("not enabled: " + view, view.isEnabled());
        // The click happens only after both assertions pass, so a hidden or disabled view fails
        // the test instead of being clicked.
        view.performClick();
    }

    /**
     * Synchronized, so two callers cannot both see a null server and run setUp twice.
     */
    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            setUp();
        }
        repostTimerChains();
        return server;
    }

    private static void setUp() throws Exception {
        server = new StubServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Version, device type and runtime info are set before the settings and hosts, and
        // MHSDKManager.init comes last, after all of them.
        MHConstants.setVersion(app.getString(R.string.appkey));
        MHConstants.setDeviceType(MHConstants.DeviceType.APP);
        MHAppRuntimeInfo.init(app, app.getString(R.string.product_channel));

        MHAppPreference pref = MHAppPreference.getInstance();
        pref.securityHost.setValue(server.host());
        pref.casHost.setValue(server.host());
        pref.pgmHost.setValue(server.host());
        pref.httpPort.setValue(server.port());
        pref.websocketPort.setValue(server.port());
        pref.https.setValue(false);
        pref.upgradeHost.setValue(server.upgradeHost());
        // The https flag in MHConstants is taken from the settings just written, so the SDK uses
        // plain HTTP and WebSocket.
        MHConstants.setHttps(pref.https.getValue());
        // The https port is read from the settings without being set here; the host index comes
        // from the settings, and the last argument is 0.
        MHServerHosts.initHosts(Collections.singletonList(new MHServerHosts(pref.securityHost.getValue(),
                        pref.casHost.getValue(), pref.pgmHost.getValue(), String.valueOf(pref.httpPort.getValue()),
                        String.valueOf(pref.httpsPort.getValue()), String.valueOf(pref.websocketPort.getValue()))),
                Collections.singletonList(pref.upgradeHost.getValue()), pref.serverHostIndex.getValue(), 0);

        MHSDKManager.init();
    }

    /**
     * After each test Robolectric empties the queue of every looper, the SDK's background ones
     * included, while their threads and the SDK's singletons live on in the next test. What posts
     * itself for the life of the process (MHWatcherManager's poll, TimeClock's tick) is posted
     * again here, at the start of each test, and an EventBus main-thread poster whose message was
     * dropped (it then waits for it forever) is started again.
     */
    public static void repostTimerChains() throws Exception {
        Class<?> watcherManager = Class.forName("com.telvilix.mhsdk.watch.MHWatcherManager");
        // The watcher poll is posted again after 50 ms, and the TimeClock tick below after 1000
        // ms.
        repost((Handler) field(watcherManager, "notifyHandler").get(null),
                (Runnable) field(watcherManager, "POLL_TASK").get(null), 50);
        repost((Handler) field(TimeClock.class, "tickHandler").get(TimeClock.getInstance()),
                (Runnable) field(TimeClock.class, "tickTask").get(TimeClock.getInstance()), 1000);
        restartMainPoster(MHCore.getInstance().getEventBus());
        restartMainPoster(EventBus.getDefault());
    }

    private static void repost(Handler handler, Runnable task, long delayMs) {
        if (handler != null) {
            // Removing the task first means a chain that is still alive is not doubled.
            handler.removeCallbacks(task);
            handler.postDelayed(task, delayMs);
        }
    }

    private static void restartMainPoster(EventBus bus) throws Exception {
        // Only a poster that is a Handler is restarted; any other kind is left as it is.
        Object poster = field(EventBus.class, "mainThreadPoster").get(bus);
        if (poster instanceof Handler) {
            synchronized (poster) {
                // Sets handlerActive and sends one message while holding the poster's monitor, so
                // its handling loop runs again and drains the events queued behind the message
                // that was dropped.
                field(poster.getClass(), "handlerActive").setBoolean(poster, true);
                ((Handler) poster).sendMessage(((Handler) poster).obtainMessage());
            }
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        // A private field is looked up on the given class only, not on its superclasses, and made
        // accessible.
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A phone number ("0086" + mobile) not used before in this process (the fixed ones are 138..., 139...). */
    public static String newPhoneNumber() {
        // The counter is padded to four digits: the first call gives "008613700000001". From 10000
        // on, the number gets one digit longer.
        return String.format("00861370000%04d", numbers.incrementAndGet());
    }

    /**
     * Logs in as the app does: the code request (loginForJson, as CaptchaClickListener) and then
     * login with the code the server issued (as LoginStep1Fragment). Returns the result code (0 ok).
     */
    public static int login(String phone) throws Exception {
        Result codeRequest = new Result();
        MHCore.getInstance().getLoginService().loginForJson(phone, "phone", codeRequest.json());
        assertTrue("code request answered", codeRequest.await());
        Result login = new Result();
        MHCore.getInstance().getLoginService().login(phone, server.lastVerificationCode(phone), "phone", login.simple());
        assertTrue("login answered", login.await());
        return login.code;
    }

    /** Moves the looper clock (and runs the main looper) until the condition holds or 30 s pass. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // A 30 s real-time deadline. The condition is checked first, so a condition that already
        // holds returns at once without running the looper.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            // Each try moves 100 ms of looper time and sleeps 20 ms, so a 30 s wait moves far more
            // than 30 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    /** Runs the main looper for a while, long enough for pending deliveries to arrive. */
    public static void settle() throws Exception {
        // 20 rounds of 100 ms: 2 s of looper time and at least 400 ms of real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The outcome of one SDK operation: code 0 on success, the error code otherwise. */
    public static final class Result {
        /**
         * Counted down once by set(); later calls only overwrite the code.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Integer.MIN_VALUE until a callback arrives. The field is volatile because it is written
         * from a callback and read on the test thread.
         */
        public volatile int code = Integer.MIN_VALUE;

        void set(int c) {
            code = c;
            done.countDown();
        }

        public boolean await() throws Exception {
            // The latch is polled for 10 ms at a time inside waitFor, so the main looper keeps
            // running and callbacks posted to it can arrive. Returns false after 30 s.
            return waitFor(() -> done.await(10, TimeUnit.MILLISECONDS));
        }

        public MHOperationCallback.SimpleCallback simple() {
            // onDone reports 0; onError reports the SDK's error code.
            return new MHOperationCallback.SimpleCallback() {
                @Override
                protected void onDone() {
                    set(0);
                }

                @Override
                protected void onError(int errorCode) {
                    set(errorCode);
                }
            };
        }

        public MHOperationCallback.JsonCallback json() {
            // Only the code is kept; the JsonObject of either callback is ignored.
            return new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(JsonObject value) {
                    set(0);
                }

                @Override
                public void onFailure(int errorCode, JsonObject value) {
                    set(errorCode);
                }
            };
        }
    }
}
