package cn.com.dormetra.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.stub.server.StubServer;
import cn.com.dormetra.ui.activity.SplashActivity;

import com.telvilix.mhsdk.TestBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The program run the way the start command runs it: its own Application with the host settings
 * pointed at a fresh backend stand-in, SplashActivity built in Robolectric, and every activity and
 * service it starts followed in turn. Used by StartLauncher and the start tests.
 */
public class Program {

    /**
     * Set each time LauncherApplication.onCreate runs; a Program made later in the same test still
     * uses the same server, since the Application is not created again.
     */
    static StubServer server;

    /** The program's own Application, started after its host settings point at the stand-in. */
    public static class LauncherApplication extends PhoneCallApplication {
        @Override
        public void onCreate() {
            // The server is started before the settings are written, because its host and port are
            // only known once it is listening.
            try {
                server = new StubServer();
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The settings file and keys of MHAppPreference's host items, written before the program
            // reads them.
            getSharedPreferences("mhapp", MODE_PRIVATE).edit()
                    .putString("SECURITY_HOST", server.host())
                    .putString("CAS_HOST", server.host())
                    .putString("PGM_HOST", server.host())
                    .putInt("HTTP_PORT", server.port())
                    .putInt("WEBSOCKET_PORT", server.port())
                    .putBoolean("HTTPS", false)
                    .putString("UPGRADE_HOST", server.upgradeHost())
                    .putString("WEB_URL", "http://" + server.host() + ":" + server.port() + "/h5/")
                    .commit();
            super.onCreate();
            try {
                // The SDK's loopers and singletons outlive a test; see TestBackend.
                TestBackend.repostTimerChains();
                // A phone's status bar, which Robolectric leaves out unless asked (its SystemUi is not
                // public): the screens' translucent status bar and its tint lie over it.
                Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
                Field bar = ui.getField("STANDARD_STATUS_BAR");
                Method display = ui.getMethod("systemUiForDefaultDisplay");
                Method set = ui.getMethod("setStatusBarBehavior", bar.getType());
                bar.setAccessible(true);
                display.setAccessible(true);
                set.setAccessible(true);
                // The status bar value is read from a static field and passed to the static
                // systemUiForDefaultDisplay() result; any reflective failure stops the Application
                // with IllegalStateException.
                set.invoke(display.invoke(null), bar.get(null));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Simple class names of the screens in the order they were shown; duplicates stay, so a screen
     * shown twice appears twice.
     */
    final List<String> reached = new ArrayList<>();
    /**
     * The screen that was shown last; follow() also takes launches from it, and tapSessionRow()
     * searches it.
     */
    Activity current;
    /**
     * When true, show() writes a PNG of every screen under target/start/.
     */
    private final boolean pictures;

    Program(boolean pictures) {
        this.pictures = pictures;
    }

    /** Starts the program from SplashActivity and follows it until it comes to rest. */
    Program start() throws Exception {
        show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        follow();
        return this;
    }

    /** Runs the main looper and starts what the current screen asks for, until nothing new comes. */
    void follow() throws Exception {
        // Stops only after 40 rounds in a row that start nothing. At 250 ms of looper time per
        // round, the program must stay quiet for 10 s of looper time, plus at least 2 s of real
        // sleep.
        for (int quiet = 0; quiet < 40; ) {
            // The real sleep on the next line lets work on background threads post its results
            // before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            // Taking the intent removes it from the shadow's queue, so each start is handled once.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                // The service is created and sent one start command with flags 0 and startId 1.
                // The loop then continues, so services are handled before any pending activity and
                // the count of quiet rounds starts again.
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
                quiet = 0;
                continue;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Launches made from the activity itself are recorded on that activity's shadow, not
            // on the Application's, so both queues are checked.
            if (next == null && current != null) {
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next != null && next.getComponent() == null) {
                // An implicit intent goes to the activity whose filter takes it, as on a phone.
                android.content.pm.ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
                // An implicit intent that no filter resolves keeps a null component; it is dropped
                // below and counts as a quiet round.
                if (to != null) {
                    next.setClassName(to.activityInfo.packageName, to.activityInfo.name);
                }
            }
            // The activity is built with its own intent and taken through setup(), which creates,
            // starts and resumes it, before becoming current. Activity results are never
            // delivered, so tests hand them back themselves.
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                show(Robolectric.buildActivity(cls, next).setup().get());
                quiet = 0;
            } else {
                quiet++;
            }
        }
    }

    /** Taps the row of the main screen's session list that holds the first session of its kind. */
    void tapSessionRow(java.util.function.Predicate<Object> which) throws Exception {
        android.widget.ListView sessions = (android.widget.ListView) current.findViewById(cn.com.dormetra.phonecall.R.id.lv_list);
        // A single-element array, so that the lambda can write the row it finds.
        int[] row = new int[1];
        org.junit.Assert.assertTrue(TestBackend.waitFor(() -> {
            // The search starts at position 1; position 0 is never tested. Each try runs the main
            // looper through waitFor until some row matches or 30 s pass.
            for (row[0] = 1; row[0] < sessions.getCount(); row[0]++) {
                if (which.test(sessions.getItemAtPosition(row[0]))) {
                    return true;
                }
            }
            return false;
        }));
        // The click uses the found position as both position and id, with no view.
        sessions.performItemClick(null, row[0], row[0]);
    }

    /**
     * Runs the looper for 100 ms first, so the new screen can settle before it is recorded and
     * drawn.
     */
    void show(Activity activity) throws Exception {
        current = activity;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String name = activity.getClass().getSimpleName();
        reached.add(name);
        if (pictures) {
            Bitmap b = draw(activity);
            File dir = new File("target/start");
            dir.mkdirs();
            // The number comes from reached after the add, so the first screen is saved as
            // "1-SplashActivity.png".
            try (FileOutputStream o = new FileOutputStream(new File(dir, reached.size() + "-" + name + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        }
        System.out.println("Screen " + reached.size() + ": " + name);
    }

    /** The screen laid out and drawn as a phone of 480 x 800 shows it. */
    static Bitmap draw(Activity activity) {
        View v = activity.getWindow().getDecorView();
        // Both sizes are EXACTLY, so the window's decor view is laid out at a fixed 480 by 800
        // whatever the content asks for; the bitmap uses ARGB_8888.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
