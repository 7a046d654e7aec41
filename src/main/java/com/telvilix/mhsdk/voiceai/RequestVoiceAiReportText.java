/*
 * Builds the JSON request that reports transcribed sentences for one conference. Gson writes
 * confId under the key "confid" and texts as an array of string arrays. validate allows the
 * request only when confId is non-empty and at least one entry exists. The answer is parsed into
 * SuccessRsp.
 */
package com.telvilix.mhsdk.voiceai;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Reports transcribed sentences (subtitles) of a conference. Each entry of texts is
 * [confId, uid, name, timestamp ms, text].
 */
public class RequestVoiceAiReportText extends RequestByJson {

    @SerializedName("confid")
    private final String confId;
    /**
     * Serialized as nested JSON arrays, for example
     * [["confId","uid","name","1546668207000","text"]].
     */
    @SerializedName("texts")
    private final List<List<String>> texts;

    /**
     * Package-private, so code outside this package builds it through VoiceAiRequestUtil.
     */
    RequestVoiceAiReportText(String confId, List<List<String>> texts, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.texts = texts;
    }

    @Override
    public String getName() {
        return "voiceai.report.text";
    }

    @Override
    public String getUrlPath() {
        return "/voiceai/report/text";
    }

    @Override
    protected boolean validate() {
        // An empty or null list is rejected along with an empty confId.
        return !StringUtil.isEmpty(confId) && texts != null && !texts.isEmpty();
    }

    /**
     * Gson fills ret and msg from the JSON keys of the same names.
     */
    public static class SuccessRsp {
        @SerializedName("ret")
        public int ret;
        @SerializedName("msg")
        public String msg;
    }
}
