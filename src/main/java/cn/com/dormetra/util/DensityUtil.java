/*
 * Converts dp to pixels in three ways. One uses the system density with add-half rounding, one
 * uses the display's densityDpi over 160, and one uses a density cached from the first context
 * read.
 */
package cn.com.dormetra.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public class DensityUtil {

    /**
     * 使用系统当前密度计算, 不针对特殊UI进行匹配
     */
    public static int dpToPxWithSystemDensity(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
        // 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp(设计稿里面的值) 转成为 px(像素)
     */
    public static int dpToPxWithDpi(Context context, float dpValue) {

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        // 160 dpi is the scale where 1dp equals 1px, so at 480 dpi 10dp becomes 30px.
        return Math.round(densityDpi * dpValue / 160.0f);
    }

    public static int dpToPxInt(Context context, int dpValue) {
        float scale = getDensity(context);
        return Math.round(dpValue * scale);
    }

    private static float defaultDensity = 0;
    private static float cachedDensity = -1;

    public static float getDensity(Context context) {
        if (context == null) context = MHAppRuntimeInfo.getApplication();
        // -1 means not yet read. Once cached, every later call returns the first density whatever
        // context it passes. A null context falls back to MHAppRuntimeInfo's application.
        if (cachedDensity < 0) cachedDensity = context.getResources().getDisplayMetrics().density;
        return cachedDensity;
    }

}
