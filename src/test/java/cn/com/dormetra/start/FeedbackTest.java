/*
 * Launches the app, logs an account in and walks the feedback screen twice against the test
 * server, which records each feedback as JSON. The first submission is made to fail by expiring
 * the session token. It is retried once the app again holds the server's current token. A feed
 * push over Wi-Fi then makes the app upload a zip of logs, which is opened to find the launch
 * logcat entry. A second push checks that the upload queue drains.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.UpLoadLogUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.preference.MHSDKPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okio.Okio;

/**
 * A feedback sent from Me > feedback reaches the backend; a later feed push (mx.feed.finish_problem)
 * on Wi-Fi has the app zip its logs, with the logcat captured at launch, and upload the zip
 * (UpLoadLogUtil, MHBossService.uploadFeedbackLog). A submission the server refuses ends with a
 * message on the open screen; the logs of a later feedback go up too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class FeedbackTest {

    @Test
    public void feedbackIsSentAndItsLogUploaded() throws Exception {
        // Program(false).start launches from the splash screen, and follow moves program.current
        // to whatever activity the last step started.
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000009");
        program.follow();
        Activity main = program.current;
        TestBackend.tap(main.findViewById(R.id.layout_feedback));
        program.follow();
        ((EditText) program.current.findViewById(R.id.et_feedback_content)).setText("No sound");
        // A refused submission ends the progress with a message and leaves the screen open.
        String user = "008613800000009";
        // expireToken must succeed, so the next submit meets a refusal from the server.
        assertTrue(Program.server.expireToken(Program.server.tokenOf(user)));
        TestBackend.tap(program.current.findViewById(R.id.btn_feedback_submit));
        program.follow();
        // After the refusal the progress dialog is closed, the toast reads the failure message and
        // the feedback screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("提交失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(program.current.isFinishing());
        // The retry waits until the app's stored loginToken equals the server's current token for
        // the user. Only then is the second submit accepted, and the screen finishes.
        assertTrue(TestBackend.waitFor(() -> Program.server.tokenOf(user).equals(MHSDKPreference.getInstance().loginToken.getValue())));
        TestBackend.tap(program.current.findViewById(R.id.btn_feedback_submit));
        program.follow();
        assertTrue(program.current.isFinishing());
        // The first recorded feedback must carry exactly the content typed into the form.
        JsonObject sent = Program.server.feedbacks().get(0);
        assertEquals("No sound", sent.get("content").getAsString());

        // Logs go up on Wi-Fi only.
        ConnectivityManager cm = (ConnectivityManager) program.current.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to a connected Wi-Fi, so the app takes the upload path when
        // the push comes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String id = sent.get("feedbackId").getAsString();
        JsonObject ask = new JsonObject();
        ask.addProperty("feedid", id);
        // The push carries the feedback id under feedid and is sent to the account's server user
        // id.
        Program.server.sendNotify(Program.server.userId(user), "mx.feed.finish_problem", ask);
        assertTrue(TestBackend.waitFor(() -> Program.server.feedbackLog(id) != null));
        String logcat = null;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Program.server.feedbackLog(id)))) {
            // After getNextEntry, reading the zip stream yields only that entry's bytes. So logcat
            // holds the launch log alone, and every other entry is skipped.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("logcat_on_launch.log")) {
                    logcat = Okio.buffer(Okio.source(zip)).readUtf8();
                }
            }
        }
        // The lines the app logged before the capture at launch, as logcat (stubs/logcat) printed them.
        assertTrue(logcat, logcat.contains("--------- beginning of main") && logcat.contains("I/"));

        // The log of a second feedback asked for goes up after the first, and none is left waiting.
        TestBackend.tap(main.findViewById(R.id.layout_feedback));
        program.follow();
        ((EditText) program.current.findViewById(R.id.et_feedback_content)).setText("No video");
        TestBackend.tap(program.current.findViewById(R.id.btn_feedback_submit));
        program.follow();
        // The second feedback is index 1 in the server's list. The same ask object is reused, with
        // its feedid overwritten.
        String second = Program.server.feedbacks().get(1).get("feedbackId").getAsString();
        ask.addProperty("feedid", second);
        Program.server.sendNotify(Program.server.userId(user), "mx.feed.finish_problem", ask);
        // Passes only when the second log is on the server and the pending queue is empty, so no
        // earlier request is left behind.
        assertTrue(TestBackend.waitFor(() -> Program.server.feedbackLog(second) != null && UpLoadLogUtil.pendingFeedBacks.isEmpty()));
    }
}
