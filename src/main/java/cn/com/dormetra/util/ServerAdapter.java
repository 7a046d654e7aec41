/*
 * Performs a blocking HTTP GET with a new OkHttpClient on each call and returns the response body
 * as text.
 */
package cn.com.dormetra.util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ServerAdapter {

    public static String httpGet(String url){
        String resString = "";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
            .url(url)
            .get()
            .build();
        Call call = client.newCall(request);
        try {
            // Runs on the calling thread, which on Android must not be the main thread; the body
            // is read whatever the HTTP status, and an IOException yields an empty string.
            resString = call.execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resString;
    }
}
