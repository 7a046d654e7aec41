/*
 * A singleton front for the feedback, QR-code, connectivity and time requests. Each method builds
 * an HttpCallback1 or HttpCallback0 that maps the typed response onto the caller's optional
 * MHOperationCallback and then hands it to the base class. The upload methods check the local
 * file's size before any request is made. syncTime sets the system clock from a server timestamp.
 * After a failure it retries itself every five seconds while the device clock still reads a year
 * before 2017, using a static counter shared by all attempts.
 */
package com.telvilix.mhsdk.boss;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.common.CommonRequestUtil;
import com.telvilix.mhsdk.common.RequestCurrentTime;
import com.telvilix.mhsdk.common.RequestDimensionDecode;
import com.telvilix.mhsdk.common.RequestDimensionGenerate;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.io.File;
import java.util.Calendar;

public class MHBossService {

    private static final MHBossService instance = new MHBossService();

    public static MHBossService getInstance() {
        return instance;
    }

    private MHBossService() {

    }

    /**
     * On success only the feedback id is reported, which callers then pass to the upload methods;
     * on failure the code is forwarded with no payload.
     */
    public void addFeedback(String gumi, String contact, String content, String cate, String app_version, String os_version, String device, String app, final MHOperationCallback<String, Types.Ignored> feedbackCallback) {

        BossRequestUtil.addFeedback(gumi, contact, content, cate, app_version, os_version, device, app, new HttpCallback1<RequestFeedbackAdd.SuccessRsp>() {
            @Override
            protected void onSuccess(RequestFeedbackAdd.SuccessRsp rs) {
                if (feedbackCallback != null)
                    feedbackCallback.onSuccess(rs.feedbackId);
                super.onSuccess(rs);
            }

            @Override
            protected void notifyFailure(int code) {
                if (feedbackCallback != null) {
                    feedbackCallback.onFailure(code, null);
                }
                super.notifyFailure(code);
            }
        });
    }

    public void uploadFeedbackPicture(String feedbackId, String file, final MHOperationCallback.SimpleCallback callback) {

        MxLog.info2(feedbackId, file);

        File compressFile = new File(file);

        // 4194304 bytes is 4 MiB. A missing file fails the exists() check and sends -4 to the
        // callback without making any request.
        if (compressFile.exists() && compressFile.length() <= 4194304L) {

            BossRequestUtil.uploadFeedbackPicture(feedbackId, file, new HttpCallback0(callback));
        } else {
            MxLog.error("invalid file:", compressFile.length());
            if (callback != null) {
                callback.onFailure(-4, null);
            }
        }
    }

    public void uploadFeedbackLog(String feedbackId, String file_zip, final MHOperationCallback.SimpleCallback callback) {

        MxLog.info2(feedbackId, file_zip);
        File compressFile = new File(file_zip);

        // Same check as for pictures, but with a 32 MiB (33554432-byte) limit for the zipped log.
        if (compressFile.exists() && compressFile.length() <= 33554432L) {

            BossRequestUtil.uploadFeedbackLog(feedbackId, file_zip, new HttpCallback0(callback));
        } else {
            MxLog.error("invalid file:", compressFile.length());
            if (callback != null) {
                callback.onFailure(-4, null);
            }
        }
    }

    public void generateDimensionCode(final JsonObject content, @Nullable Integer expire, @Nullable String cate,
                                      final MHOperationCallback<String/*qr id*/, Types.Ignored> callback) {
        // expire and cate may be null and are passed on unchanged; success yields the new QR id.
        CommonRequestUtil.generateDimension(content, expire, cate, new HttpCallback1<RequestDimensionGenerate.SuccessRsp>() {
            @Override
            protected void onSuccess(RequestDimensionGenerate.SuccessRsp rs) {
                if (callback != null) {
                    callback.onSuccess(rs.qrId);
                }
                super.onSuccess(rs);
            }

            @Override
            protected void notifyFailure(int code) {
                if (callback != null) {
                    callback.onFailure(code, null);
                }
                super.notifyFailure(code);
            }
        });
    }

    public void decodeDimensionCode(final String qid, final MHOperationCallback.JsonCallback callback) {
        CommonRequestUtil.decodeDimension(qid, new HttpCallback1<RequestDimensionDecode.SuccessRsp>() {

            @Override
            protected void notifyFailure(int code) {
                if (callback != null) {
                    callback.onFailure(code, null);
                }
                super.notifyFailure(code);
            }

            @Override
            protected void onSuccess(RequestDimensionDecode.SuccessRsp rs) {
                if (callback != null) {
                    callback.onSuccess(rs.content);
                }
                super.onSuccess(rs);
            }
        });
    }

    public void testInternetConnection(MHOperationCallback.SimpleCallback callback){
        // A null URL is passed on, and the anonymous subclass overrides nothing, which leaves the
        // result to HttpCallback1 built from the given callback.
        CommonRequestUtil.testInternetConnection(null,new HttpCallback1<String>(callback) {

        });
    }

    /**
     * Static count of failed attempts, shared by every syncTime call and its retries.
     */
    private static int timeSyncFailCount = 0;

    public void syncTime() {

        // Snapshot of the counter: only the first failure reported for this attempt raises it and
        // may schedule a retry.
        final int beginTryTime = timeSyncFailCount;
        final long t1 = SystemClock.elapsedRealtime();

        CommonRequestUtil.requestCurrentTime(new HttpCallback1<RequestCurrentTime.SuccessRsp>() {
            @Override
            public void onSuccess(@Nullable RequestCurrentTime.SuccessRsp rs) {
                if (rs != null) {
                    final long t2 = SystemClock.elapsedRealtime();
                    String currentTimeStamp = rs.timestamp;
                    // Round-trip time in milliseconds, measured with elapsedRealtime so that a
                    // clock change in between does not distort it.
                    long diffTime = t2 - t1;
                    MxLog.debug("requestCurrentTime success:", currentTimeStamp, "diff:", diffTime);
                    Calendar instance = Calendar.getInstance();
                    // a slow round trip is not trusted once the clock already shows a plausible year
                    if (diffTime > 1000 && instance.get(Calendar.YEAR) >= 2017) {
                        // Returning here also skips super.onSuccess.
                        return;
                    }
                    // Half the round trip is subtracted from the server time, so a timestamp T
                    // with a 400 ms trip sets T - 200; a non-numeric timestamp makes Long.valueOf
                    // throw.
                    SystemClock.setCurrentTimeMillis(Long.valueOf(currentTimeStamp) - diffTime / 2);
                    MxLog.debug("set time done");
                }
                super.onSuccess(rs);
            }

            @Override
            public void notifyFailure(int code) {
                super.notifyFailure(code);
                MxLog.error("requestCurrentTime  fail:" + code);
                if (timeSyncFailCount == beginTryTime) {
                    timeSyncFailCount++;
                    Calendar instance = Calendar.getInstance();
                    // The retry runs on the main thread after 5000 ms, and only while the clock
                    // still shows a year before 2017; once the year looks right, failures end the
                    // chain.
                    if (instance.get(Calendar.YEAR) < 2017) {
                        ThreadUtil.runOnMainThreadDelayed(5 * 1000, new Runnable() {
                            @Override
                            public void run() {
                                syncTime();
                            }
                        });
                    }
                }
            }
        });
    }
}
