// Stand-in for the umeng SDK (share): SocializeRequest, base of the share requests. It keeps the
// parameters a subclass adds; nothing is sent.
package com.umeng.socialize.net.base;

import android.content.Context;

import com.umeng.socialize.media.UMediaObject;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SocializeRequest {

    public enum RequestMethod {
        POST
    }

    /** The context the request was made with. */
    protected Context b;

    private final String path;
    private final Class<?> responseClass;
    private final int requestCode;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private UMediaObject media;
    private int type;

    public SocializeRequest(Context context, String path, Class<?> responseClass, int requestCode,
                            RequestMethod method) {
        this.b = context;
        this.path = path;
        this.responseClass = responseClass;
        this.requestCode = requestCode;
        this.method = method;
    }

    /** Sets the request's type. */
    protected void a(int type) {
        this.type = type;
    }

    /** The request path. */
    protected abstract String b();

    /** Fills in the parameters; subclasses add theirs after calling this. */
    public void a() {
        params.clear();
    }

    /** Adds one parameter; a null value is left out. */
    protected void a(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /** Attaches the media to share. */
    protected void b(UMediaObject media) {
        this.media = media;
    }
}
