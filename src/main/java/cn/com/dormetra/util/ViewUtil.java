/*
 * Sets a view to GONE or VISIBLE and does nothing for null, so callers need not check the views
 * they look up.
 */
package cn.com.dormetra.util;

import android.view.View;

/**
 * Shows or hides a view; a null view is ignored.
 */
public class ViewUtil {

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
