/*
 * A thin static layer that builds feedback and device-config requests and hands each one to
 * MHRequestExecutor. MHBossService calls the feedback methods after its own file checks, while
 * requestDmConfig gathers the device facts itself before sending.
 */
package com.telvilix.mhsdk.boss;

import android.os.Build;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHRuntimeInfo;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.StringUtil;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

/**
 * Helper class of BossService
 */
public class BossRequestUtil {

    static void addFeedback(String gumi, String contact, String content, String cate, String app_version, String os_version, String device, String app, HttpCallback1<RequestFeedbackAdd.SuccessRsp> callback) {
        MHRequestExecutor.execute(new RequestFeedbackAdd(gumi, cate, contact, content, app_version, os_version, device, app, callback));
    }

    static void uploadFeedbackPicture(String feedbackId, String file, HttpCallback0 callback) {

        // Takes the text between the last "/" and the last ".jpg", so "/sdcard/fb/shot.jpg" gives
        // "shot"; a path without ".jpg" makes lastIndexOf return -1 and substring throw.
        String subfix = file.substring(file.lastIndexOf("/") + 1, file.lastIndexOf(".jpg"));
        MHRequestExecutor.execute(new RequestFeedbackUploadPicture(feedbackId, subfix, file, callback));
    }

    static void uploadFeedbackLog(String feedbackId, String file_zip, HttpCallback0 callback) {
        MHRequestExecutor.execute(new RequestFeedbackUploadLog(feedbackId, file_zip, callback));
    }

    public static void requestDmConfig(HttpCallback1<JsonObject> callback) {
        // The logged-in user becomes the sn, and RequestDmConfig.validate rejects it when empty.
        final String sn = MHSDKPreference.getInstance().loginUser.getValue();
        final String version = MHRuntimeInfo.getFullVersion();
        final String deviceType = MHConstants.isTv() ? "STB" : "ANDROID";

        final String osVersion = StringUtil.emptyIfNull(Build.DISPLAY);
        final String deviceModel = StringUtil.emptyIfNull(Build.MODEL);

        // The Linphone core may not exist yet, in which case sdkVersion is sent as an empty
        // string; the Build fields are likewise turned from null into empty strings.
        final LinphoneCore linphoneCore = LinphoneManager.getLc();
        final String sdkVersion = linphoneCore == null ? "" : StringUtil.emptyIfNull(linphoneCore.getVersion());
        final String hardwareVersion = MHAppRuntimeInfo.getHardwareName();

        MHRequestExecutor.execute(new RequestDmConfig(sn, version, deviceType,
                osVersion, deviceModel, sdkVersion, hardwareVersion, callback));
    }
}
