/*
 * handle writes the topic, data and signature to the log in one line and acts on none of them; it
 * declares JSONException although nothing here throws it.
 */
package cn.com.dormetra.push;

import com.telvilix.mhsdk.util.MxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the pushes under the "mx.fx." prefix, which MHPushAdapter hands on here. No screen of
 * the app acts on these topics, so they are only logged.
 */
public class EventHandlerFx {

    public static void handle(String topic, JSONObject data, String signature) throws JSONException {
        MxLog.info2(topic, data, signature);
    }
}
