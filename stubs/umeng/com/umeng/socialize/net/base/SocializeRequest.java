// Stand-in for the umeng SDK (share): SocializeRequest, base of the share requests. It accepts the
// parameters a subclass adds; nothing is sent.
package com.umeng.socialize.net.base;

import android.content.Context;

import com.umeng.socialize.media.UMediaObject;

public abstract class SocializeRequest {

    public enum RequestMethod {
        POST
    }

    /** The context the request was made with. */
    protected Context b;

    public SocializeRequest(Context context, String path, Class<?> responseClass, int requestCode,
                            RequestMethod method) {
        this.b = context;
    }

    /** Sets the request's type. */
    protected void a(int type) {
    }

    /** The request path. */
    protected abstract String b();

    /** Fills in the parameters; subclasses add theirs after calling this. */
    public void a() {
    }

    /** Adds one parameter. */
    protected void a(String key, String value) {
    }

    /** Attaches the media to share. */
    protected void b(UMediaObject media) {
    }
}
