/*
 * Builds a POST request that sends one key/value pair, wrapped in a one-entry JSON object, to a
 * path under /share/multi_add/, along with a share type, a content type and an optional media
 * object. The constructor only stores the inputs. The overridden a() adds them as parameters after
 * the superclass call, and b() builds the path from SocializeUtils.a(b) and Config.EntityKey.
 */
package com.umeng.socialize.multishare;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.Config;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.net.base.SocializeRequest;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.SocializeUtils;

public class MultiAddRequest extends SocializeRequest {

    private String jsonKey;
    private String jsonValue;
    private String shareType;
    private String contentType;
    private UMediaObject mediaObject;

    /**
     *
     * @param context 上下文
     * @param key Json数据的key
     * @param value Json数据的value
     * @param shareType 作为 type 参数提交
     * @param contentType 作为 ct 参数提交
     */
    public MultiAddRequest(Context context, String key, String value, String shareType, String contentType) {
        super(context, "", MultiAddResponse.class, 9,
                RequestMethod.POST);
        this.b = context;
        this.jsonKey = key;
        this.jsonValue = value;
        this.shareType = shareType;
        this.contentType = contentType;
        a(1);
    }

    @Override
    protected String b() {
        final StringBuilder builder = new StringBuilder();
        // The path ends in a slash, for example "/share/multi_add/<SocializeUtils.a
        // value>/<EntityKey>/".
        builder.append("/share/multi_add/").append(SocializeUtils.a(b)).append("/")
                .append(Config.EntityKey).append("/");
        return builder.toString();
    }

    /**
     * Optional; it has to be set before a() runs, because a() reads mediaObject when it calls
     * b(mediaObject).
     */
    public void setMediaObject(UMediaObject mMedia) {
        this.mediaObject = mMedia;
    }

    @Override
    public void a() {
        super.a();

        // For example, key "sina" and value "u1" give {"sina":"u1"}; a null or empty value gives
        // {"sina":""} rather than the text null.
        final String jsonString = "{\"" + jsonKey + "\":\"" + (TextUtils.isEmpty(jsonValue) ? "" : jsonValue) + "\"}";
        final String appkey = SocializeUtils.a(b);
        // The same JSON string is sent under both "to" and "sns".
        a("to", jsonString);
        a("sns", jsonString);
        a("ak", appkey);
        a("type", shareType);
        a("ct", contentType);
        Log.c("para", "parameter" + jsonString + " " + SocializeUtils.a(b) + " " + shareType + " " + contentType);

        b(mediaObject);

        // The adapter parameter is added only when an adapter name is set; the name is the
        // parameter key and the version is its value.
        if (!TextUtils.isEmpty(Config.getAdapterSDK())) {
            a(Config.getAdapterSDK(), Config.getAdapterSDKVersion());
        }
    }

}
