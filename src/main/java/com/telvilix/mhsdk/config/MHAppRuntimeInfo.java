/*
 * Keeps process-wide runtime facts in static fields: the Application and variant given to init,
 * plus model, type code, feature, category, server settings, screen size and a few size and bitmap
 * slots. Most predicates compare one stored string with a fixed token. Some match a substring and
 * some need exact equality. getResources, getScreenRect and the preferences built on
 * getApplication need init to have run first.
 */
package com.telvilix.mhsdk.config;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.telvilix.mhsdk.util.EnumMapUtil;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

@SuppressWarnings("WeakerAccess")
public class MHAppRuntimeInfo {

    @SuppressLint("StaticFieldLeak")
    private static Application application;
    @Nullable private static String variant;
    @Nullable private static String category;

    public static Application getApplication() {
        return application;
    }

    /**
     * Call this before anything reads the Application, including the first use of MHDmPreference,
     * whose singleton reads it while it is being built.
     */
    public static void init(Application app, @Nullable String variant) {
        application = app;
        MHAppRuntimeInfo.variant = variant;
    }

    public static Resources getResources() {
        return application.getResources();
    }



    /**
     * Each constant registers its label with EnumMapUtil from its constructor, so registration
     * happens when this enum is first initialized.
     */
    public enum BusinessType {
        /**
         * 标识为会议
         */
        BusinessType_ZH("会议"),

        /**
         * 标识为课堂
         */
        BusinessType_EDU("课堂");


        BusinessType(String value) {
            EnumMapUtil.register(this, value);
        }
    }

    private static int mode = 0;
    /**
     * An empty model makes every isModel check false and getModelCode return 0.
     */
    private static String model = "";
    private static String hardwareName = "";
    private static IMHDevice device;
    private static boolean enhanced;

    /**
     * A null value means no type code is known, and then isTypeZero, isTypeOne, isTypeTwo and
     * isModelM3SWithType are all false.
     */
    @Nullable
    private static Integer typeCode = null;

    @Nullable private static String feature;

    /**
     * Cached screen size, filled on the first getScreenRect call.
     */
    private static final Rect screenRect = new Rect();

    static private String tvName = null;

    static private boolean sharedFlag;
    static private String serverAddress = null;
    static private String serverPath = null;
    static private boolean deputy = false;

    static private boolean ready = false;
    static private boolean offline;

    private static int defaultSize;
    private static int currentSize;
    private static int altFirst;
    private static int altSecond;
    private static Bitmap defaultBitmap;
    private static Bitmap currentBitmap;
    private static Bitmap bitmapA;
    private static Bitmap bitmapB;
    private static boolean enabled;
    private static String extraTag;

    private static final LongSparseArray<String> stringCache = new LongSparseArray<>();
    private static final Set<Long> idSet = new HashSet<>();


    public static int getMode() { return mode; }
    public static IMHDevice getDevice() {
        return device;
    }
    public static String getHardwareName() { return hardwareName; }

    /**
     * The comparison ignores case, so a model stored as "m2" also matches.
     */
    public static boolean isModelM2() { return model.equalsIgnoreCase("M2");  }
    public static boolean isModelM1S() { return model.equalsIgnoreCase("M1S"); }
    public static boolean isModelM1() { return model.equalsIgnoreCase("M1");  }
    public static boolean isModelM4() { return model.equalsIgnoreCase("M4");  }
    public static boolean isModelM4S() { return model.equalsIgnoreCase("M4S"); }
    public static boolean isModelM3S() { return model.equalsIgnoreCase("M3S");  }
    public static boolean isModelM3() { return model.equalsIgnoreCase("M3");  }
    public static boolean isModelM3SWithType() { return typeCode != null && isModelM3S(); }
    public static boolean isTypeZero() { return typeCode != null && typeCode == 0; }
    public static boolean isTypeOne() { return typeCode != null && typeCode == 1; }
    public static boolean isTypeTwo() { return typeCode != null && typeCode == 2; }

    /**
     * Reads the platform's Build.MODEL directly, not the stored model.
     */
    public static boolean isDsj() { return android.os.Build.MODEL.contains("DSJ"); }
    /**
     * Maps the stored model to a numeric code: "M4S" gives 51, and an empty or unrecognized model
     * gives 0. The equality checks exclude one another, so the order of the branches does not
     * change the result.
     */
    public static int getModelCode() {
        int code = 0;
        if(isModelM1()) {
            code = 1;
        } else if(isModelM2()) {
            code = 2;
        } else if(isModelM1S()) {
            code = 3;
        } else if(isModelM3S()) {
            code = 4;
        } else if(isModelM3()) {
            code = 5;
        } else if (isModelM4()) {
            code = 50;
        } else if (isModelM4S()) {
            code = 51;
        }
        return code;
    }

    public static boolean isEnhanced() {
        return enhanced;
    }

    public static boolean isExamTouchScreen() {
        return ObjectUtil.objectsEqual("EXAMTOUCHSCREEN", feature);
    }

    public static boolean isMsRecorder() {
        return ObjectUtil.objectsEqual("MSRECORDER", feature);
    }

    /**
     * 获取屏幕宽高, 非 TV 设备按竖屏返回
     */
    public static Rect getScreenRect() {
        Rect screenRect = MHAppRuntimeInfo.screenRect;
        // Computed only while the cached rectangle has zero width or height. A TV keeps the
        // display size as reported. Other devices are stored in portrait, so 1920x1080 becomes
        // Rect(0,0,1080,1920).
        if (screenRect.width() == 0 || screenRect.height() == 0) {
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            if (MHConstants.isTv()) {
                screenRect.set(0, 0, width, height);
            } else {
                screenRect.set(0, 0, Math.min(width, height), Math.max(width, height));
            }
        }
        // Returns a copy, so callers cannot change the cached rectangle.
        return new Rect(screenRect);
    }

    public static String getTvName() {
        // Fails with a JUnit assertion error on non-TV devices, and isTv itself throws if the
        // device type was never set.
        Assert.assertTrue(MHConstants.isTv());
        return tvName;
    }

    public static boolean isSharedFlag() {
        return sharedFlag;
    }

    public static String getServerAddress() { return serverAddress; }
    public static String getServerPath() { return serverPath; }
    public static boolean isDeputy() { return deputy; }
    public static boolean isReady() { return ready; }
    public static boolean isOffline() { return offline; }

    public static @Nullable String getVariant() {
        return variant;
    }

    public static boolean isSifa() {
        // These checks match a substring, so a variant containing the token anywhere counts; null
        // or empty variants give false.
        return (!TextUtils.isEmpty(variant)) ? variant.contains("sifa") : false;
    }
    public static boolean isCommonEducation() { return (!TextUtils.isEmpty(variant)) ? variant.contains("common_education") : false; }
    public static boolean isCommonDangjian(){return (!TextUtils.isEmpty(variant)) ? variant.contains("common_dangjian") : false;}
    public static boolean isJiulian(){return (!TextUtils.isEmpty(variant)) ? variant.contains("jiulian") : false;}

    /**测试版*/
    public static boolean isDebug() {
        // Only null is guarded; an empty variant contains no "debug" and gives false anyway.
        return  (variant != null) ? variant.contains("debug"):false;
    }
    public static boolean isYnSifa() {
        // Calling equalsIgnoreCase on the literal makes a null variant give false.
        return "yn-sifa".equalsIgnoreCase(variant);
    }

    /**
     * 新疆特制版本
     */
    public static boolean isXinjiang() {
        return (!TextUtils.isEmpty(variant)) ? variant.contains("xinjiang") : false;
    }

    public static boolean isEducation() {
        // Any variant containing "education" matches, so "gansu_education" makes both isGansu and
        // isEducation true.
        return (!TextUtils.isEmpty(variant)) ? variant.contains("education"):false;
    }

   public static boolean isAkesuCloud() {
       // Exact, case-sensitive match, unlike the substring checks above.
       return (!TextUtils.isEmpty(variant)) ? variant.equals("akesu_education_for_cloudserver") : false;
   }
    public static boolean isAkesuLocal() {
        return (!TextUtils.isEmpty(variant)) ? variant.equals("akesu_education_for_localserver") : false;
    }

    public static  boolean isAkesu() {
        // True for either of the two exact variants.
        return isAkesuCloud()||isAkesuLocal();
    }

    public static boolean isGansu() {
      return (!TextUtils.isEmpty(variant)) ? variant.equals("gansu_education") : false;
    }

    public static boolean isChengdu() { return (!TextUtils.isEmpty(variant)) ? variant.equals("chengdu_education") : false; }

    public static boolean isZigong() { return (!TextUtils.isEmpty(variant)) ? variant.equals("zigong_education") : false; }
    public static boolean isJiangxi() { return (!TextUtils.isEmpty(variant)) ? variant.equals("jiangxi_education") : false; }

    /**
     * Build flags that no variant of this tree sets, so they are false.
     */
    public static boolean isLocationUnsupported() { return false; }
    public static boolean isPartnerBuild() { return false; }
    public static boolean isRegionalEdition() { return false; }

    public static boolean isJy() {
        // The literal is the receiver, so a null category gives false.
        return "jy".equalsIgnoreCase(category);
    }

    public static boolean isDj() {
        return "dj".equalsIgnoreCase(category);
    }

    /**
     * Builds with a high or a low default video level (MHLinphonePreference.VIDEO_LEVEL); no build
     * of this tree is either, so both are false and the default level is 1.
     */
    public static boolean isHighVideoLevelBuild() {
        return false;
    }

    public static boolean isLowVideoLevelBuild() {
        return false;
    }

    public static void setDefaultSize(int size) {
        // Both slots take the same value, so getSize(true) and getSize(false) agree until
        // currentSize is set on its own.
        defaultSize = size;
        currentSize = size;
    }

    public static int getSize(boolean useDefault) {
        return useDefault ? defaultSize : currentSize;
    }

    public static void setAltSizes(int first, int second) {
        altFirst = first;
        altSecond = second;
    }

    public static int getAltSize(boolean useAlt) {
        // true selects the second size and false the first.
        return useAlt ? altSecond : altFirst;
    }

    public static void setBitmap(Bitmap bitmap) {
        // Both slots take the same bitmap, as in setDefaultSize.
        currentBitmap = bitmap;
        defaultBitmap = bitmap;
    }

    public static Bitmap getBitmap(boolean useDefault) {
        return useDefault ? defaultBitmap : currentBitmap;
    }

    public static void setBitmapVariants(Bitmap bitmapA, Bitmap bitmapB) {
        MHAppRuntimeInfo.bitmapA = bitmapA;
        MHAppRuntimeInfo.bitmapB = bitmapB;
    }

    public static Bitmap getBitmapVariant(boolean useB) {
        return useB ? bitmapB : bitmapA;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        MHAppRuntimeInfo.enabled = enabled;
    }

    public static boolean hasStringCache(long id) {
        String cache = stringCache.get(id);
        // True only when a non-null string is stored for the id.
        return cache != null;
    }

    public static boolean containsId(long id) {
        return idSet.contains(id);
    }

    public static String getExtraTag() {
        return extraTag;
    }

}
