/*
 * Static entry point that builds voice AI requests and hands them to MHRequestExecutor.
 */
package com.telvilix.mhsdk.voiceai;

import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;

import java.util.List;

/**
 * Builds the voice AI requests and queues them on MHRequestExecutor.
 */
public class VoiceAiRequestUtil {

    private VoiceAiRequestUtil() {
    }

    public static void sendReportText(String confId, List<List<String>> texts, HttpCallback1<RequestVoiceAiReportText.SuccessRsp> callback) {
        // Returns as soon as the request is queued; the callback receives the outcome.
        MHRequestExecutor.execute(new RequestVoiceAiReportText(confId, texts, callback));
    }
}
