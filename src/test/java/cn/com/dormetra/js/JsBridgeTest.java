package cn.com.dormetra.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.stub.server.StubServer;
import cn.com.dormetra.ui.fragment.JusticeWebFragment;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvilix.mhsdk.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's bridge between its web pages and the native side, set up as the app sets it up:
 * JusticeWebFragment shown in an activity makes its BridgeWebView and a JsBridge on it. The page is
 * played by calling the bridge's page-side object (window.BridgeNative) the way the bridge's page
 * script calls it; the answer is the script the view then runs in the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsBridgeTest {

    @Test
    public void getAppDataAnswersThePageWithTheLoggedInUser() throws Exception {
        StubServer server = TestBackend.start();
        String phone = TestBackend.newPhoneNumber();
        assertEquals(0, TestBackend.login(phone));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JusticeWebFragment fragment = new JusticeWebFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        BridgeWebView view = (BridgeWebView) fragment.getView().findViewById(R.id.webView_first);
        WebView page = (WebView) view.getView();

        // The page: WebViewJavascriptBridge.callHandler("getAppData", null, cb) as callback "p1".
        Object bridgeNative = shadowOf(page).getJavascriptInterface("BridgeNative");
        assertNotNull("the bridge's page side is in the page", bridgeNative);
        Method call = bridgeNative.getClass().getMethod("call", String.class, String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridgeNative, "getAppData", null, "p1");

        Pattern reply = Pattern.compile("WebViewJavascriptBridge\\._reply\\(\"p1\",\"(.*)\"\\);");
        Matcher[] answer = new Matcher[1];
        assertTrue("the handler answers the page", TestBackend.waitFor(() -> {
            String script = shadowOf(page).getLastEvaluatedJavascript();
            answer[0] = script == null ? null : reply.matcher(script);
            return answer[0] != null && answer[0].matches();
        }));
        JsonObject data = JsonParser.parseString(answer[0].group(1).replace("\\\"", "\"")).getAsJsonObject();
        assertEquals(String.valueOf(server.userId(phone)), data.get("uid").getAsString());
        assertTrue(data.get("token").getAsString().startsWith("Basic "));
        assertEquals(JsBridge.webViewUrl, data.get("webViewUrl").getAsString());
    }
}
