package cn.com.dormetra.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okio.Okio;

/**
 * The backend asks a logged-in phone on Wi-Fi for the logs of a feedback (mx.feed.finish_problem):
 * the app zips its logs, with the logcat captured at launch (stubs/logcat on the PATH), and uploads
 * the zip (UpLoadLogUtil, MHBossService.uploadFeedbackLog).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class FeedbackLogUploadTest {

    @Test
    public void feedbackPushUploadsTheLogZip() throws Exception {
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000005");
        program.follow();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        JsonObject fields = new JsonObject();
        fields.addProperty("feedid", "fb7");
        Program.server.sendNotify(Program.server.userId("008613800000005"), "mx.feed.finish_problem", fields);
        assertTrue(TestBackend.waitFor(() -> Program.server.feedbackLog("fb7") != null));

        String logcat = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Program.server.feedbackLog("fb7")))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("logcat_on_launch.log")) {
                    logcat = Okio.buffer(Okio.source(zip)).readUtf8();
                }
            }
        }
        // The lines the app logged before the capture at launch, as logcat printed them.
        assertTrue(logcat, logcat.contains("--------- beginning of main") && logcat.contains("I/"));
    }
}
