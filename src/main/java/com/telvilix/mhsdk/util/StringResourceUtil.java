/*
 * Holds one application Context in a singleton so that code without a Context can look up resource
 * strings. Lookups made before setContext return "" and log a warning.
 */
package com.telvilix.mhsdk.util;

import android.content.Context;

/**
 * Reads string resources through the application context, for code that has no Activity. The
 * application sets the context at start-up.
 */
public class StringResourceUtil {
    private static final StringResourceUtil instance = new StringResourceUtil();

    private Context context;

    public static StringResourceUtil getInstance() {
        return instance;
    }

    private StringResourceUtil() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @return the string, or "" before setContext has been called
     */
    public String getResourceString(int resId) {
        if (context == null) {
            MxLog.warn("no context for string resource", resId);
            return "";
        }
        // Context.getString throws Resources.NotFoundException for an unknown id.
        return context.getString(resId);
    }
}
