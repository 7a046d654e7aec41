/*
 * Sets the runtime variant to common_dangjian before the program starts, logs in, opens the
 * justice tab and checks that its BridgeWebView loaded the server's /h5/ page. The test then
 * fetches that page's HTML, takes the handler name from its first callHandler call, and calls the
 * BridgeNative interface the view registered, as the page would. It reads back the _reply script
 * the view evaluated and checks the user id and token in it. A final closeWebView call must leave
 * the activity running.
 */
package cn.com.dormetra.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.js.JsBridge;
import cn.com.dormetra.phonecall.R;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvilix.mhsdk.TestBackend;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * J11: in a variant with a web portal (here common_dangjian) the main screen's justice tab holds
 * JusticeWebFragment, which loads the portal at the webUrl setting (the stand-in's page) with a
 * JsBridge on its BridgeWebView. Robolectric's WebView runs no script, so the page's bridge call is
 * played the way the bridge's page script makes it (window.BridgeNative.call); the answer is the
 * script the view then runs in the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Program.LauncherApplication.class)
public class JsBridgeTest {

    @Test
    public void thePortalPagesCallIsAnsweredWithTheLoggedInUser() throws Exception {
        // init runs before Program starts, so the variant is already set when the main screen and
        // its tabs are built.
        MHAppRuntimeInfo.init(PhoneCallApplication.getInstance(), "common_dangjian");
        Program program = new Program(false).start();
        StartLogin.logIn(program.current, Program.server, "13800000031");
        program.follow();
        TestBackend.tap(program.current.findViewById(R.id.main_tab_justice));
        // getView returns the WebView inside the BridgeWebView, and that WebView is the one
        // Robolectric's shadow records loads and scripts for.
        WebView page = (WebView) ((BridgeWebView) program.current.findViewById(R.id.webView_first)).getView();

        String url = shadowOf(page).getLastLoadedUrl();
        // The portal URL is built from the server's host and port plus /h5/.
        assertEquals("http://" + Program.server.host() + ":" + Program.server.port() + "/h5/", url);
        // The WebView shadow only records the URL it was given, so the page body is fetched
        // separately over HTTP.
        String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        // The pattern captures the word-character handler name in callHandler('name'. find fails
        // the test if the page makes no such call.
        Matcher call = Pattern.compile("callHandler\\('(\\w+)'").matcher(html);
        assertTrue("the page calls the app", call.find());

        Object bridgeNative = shadowOf(page).getJavascriptInterface("BridgeNative");
        // call(String, String, String) is looked up on whatever class the view registered, and
        // setAccessible allows the call even if that class is not public.
        Method pageCall = bridgeNative.getClass().getMethod("call", String.class, String.class, String.class);
        pageCall.setAccessible(true);
        // The arguments are the handler name, null data and the callback id p1, which the reply
        // must echo back.
        pageCall.invoke(bridgeNative, call.group(1), null, "p1");

        // The reply is expected as a quoted JSON string with escaped quotes. Group 1 holds that
        // JSON still escaped.
        Pattern reply = Pattern.compile("WebViewJavascriptBridge\\._reply\\(\"p1\",\"(.*)\"\\);");
        Matcher[] answer = new Matcher[1];
        // The handler may answer later, so the view's last evaluated script is polled until it
        // matches a p1 reply.
        assertTrue("the handler answers the page", TestBackend.waitFor(() -> {
            String script = shadowOf(page).getLastEvaluatedJavascript();
            answer[0] = script == null ? null : reply.matcher(script);
            return answer[0] != null && answer[0].matches();
        }));
        // Replacing each escaped quote with a plain quote turns the captured text back into the
        // JSON object the handler sent.
        JsonObject data = JsonParser.parseString(answer[0].group(1).replace("\\\"", "\"")).getAsJsonObject();
        assertEquals(String.valueOf(Program.server.userId("008613800000031")), data.get("uid").getAsString());
        // Only the Basic prefix of the token is checked, not what follows it.
        assertTrue(data.get("token").getAsString().startsWith("Basic "));
        // JsBridge keeps the loaded URL in a static field, which must equal the URL the view
        // loaded.
        assertEquals(url, JsBridge.webViewUrl);

        // closeWebView is sent with empty callback id, and settle lets it run before the activity
        // is checked.
        pageCall.invoke(bridgeNative, "closeWebView", null, "");
        TestBackend.settle();
        assertFalse("the portal stays open", program.current.isFinishing());
    }
}
