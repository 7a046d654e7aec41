/*
 * Click handler for a verification-code button. It validates the phone number and shows a progress
 * dialog, then sends the region-prefixed number to the login service. On success it records the
 * request time, which starts a 60 second cooldown, and a background thread then redraws the button
 * countdown every 100 ms until the cooldown ends. Failure re-enables the button without starting a
 * cooldown. All UI input and output goes through ListenerCallback.
 */
package cn.com.dormetra.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import cn.com.dormetra.phonecall.R;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class CaptchaClickListener implements View.OnClickListener {
    public interface ListenerCallback {
        boolean isSignUp();
        Activity getActivity();
        Button getCaptchaButton();
        String getPhoneNumber();
        String getRegionCode();
        void onRequestStart();
        void onCaptchaSuccess(JSONObject session);
        void onCaptchaError(int errorCode, JSONObject session);
    }

    /**
     * Set only after a successful request, so failed requests never start a cooldown.
     */
    private Calendar lastRequestTime = null;
    ListenerCallback callback;

    public CaptchaClickListener(ListenerCallback callback) {
        this.callback = callback;
    }

    // 返回剩余的秒数
    private int getRemainingSeconds() {
        // Returns -1 before any successful request. Otherwise it returns 60 minus the whole
        // elapsed seconds: 12500 ms gives 60 - 12 = 48, and 75000 ms gives -15, so callers test
        // for > 0.
        if (lastRequestTime == null) {
            return -1;
        } else {
            Calendar now = GregorianCalendar.getInstance();
            long dt = now.getTimeInMillis() - lastRequestTime.getTimeInMillis(); // 单位：ms
            return (int)(60 - dt / 1000 );
        }
    }

    private void updateCaptchaButton() {
        int count = getRemainingSeconds();
        if (count > 0) {
            callback.getCaptchaButton().setText(String.valueOf(count) + "s");
            callback.getCaptchaButton().setEnabled(false);
        } else {
            callback.getCaptchaButton().setText(R.string.get_captcha);
            callback.getCaptchaButton().setEnabled(true);
        }
    }

    /**
     * Returns false when the activity is gone, which ends the polling loop in onClick.
     */
    private boolean refreshButtonOnUi() {
        Activity activity = callback.getActivity();
        if (activity == null) {
            return false;
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCaptchaButton();
                }
            });
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (getRemainingSeconds() > 0) {   //  60s 内只允许申请一次
            return;
        }
        callback.onRequestStart();

        final String phone = callback.getPhoneNumber();
        // For an invalid number the button stays enabled and no dialog appears, but onRequestStart
        // has already been called.
        if (!SundryUtil.isAccountId(phone)) {
            WidgetUtil.showToastById(R.string.error_invalid_mobile);
            return;
        }
        // The region code is prefixed directly, with no separator.
        final String mobile = callback.getRegionCode() + phone;
        // Disabling the button now stops repeat taps while the request is pending, because the
        // cooldown only begins on success.
        callback.getCaptchaButton().setEnabled(false);

        Activity activity = callback.getActivity();
        CharSequence message = activity.getText(R.string.requesting_captcha_message);
        final ProgressDialog progressDialog = ProgressDialog.show(callback.getActivity(), "", message);

        MHILoginService.VerificationCodeType type = callback.isSignUp() ? MHILoginService.VerificationCodeType.SIGN_UP :
                MHILoginService.VerificationCodeType.SIGN_IN;
        MHCore.getInstance().getLoginService().loginForJson(mobile, "phone", new MHOperationCallback.JsonCallback(){

            @Override
            public void onSuccess(JsonObject jsonResponse) {
                super.onSuccess(jsonResponse);
                callback.onCaptchaSuccess(null);
                // The cooldown clock starts here, after onCaptchaSuccess has been called.
                lastRequestTime = GregorianCalendar.getInstance();

                callback.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        WidgetUtil.showToast(callback.getActivity().getString(R.string.request_captcha_ok_format, phone));
                    }
                });

                // 在后台线程定时自动改变按钮状态
                ThreadUtil.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws the countdown every 100 ms while seconds remain, stopping early
                        // if the activity disappears. The final refresh restores the normal label
                        // and enables the button once the count reaches zero.
                        while (getRemainingSeconds() > 0) {
                            if (!refreshButtonOnUi()) {
                                break;
                            }
                            ThreadUtil.sleep(100);
                        }
                        refreshButtonOnUi();
                    }
                });
            }

            @Override
            public void onFailure(final int httpStatusCode, JsonObject jsonResponse) {
                super.onFailure(httpStatusCode, jsonResponse);
                // Re-enables the button and closes the dialog on the UI thread; lastRequestTime is
                // untouched, so the user can retry at once.
                callback.onCaptchaError(httpStatusCode, null);
                callback.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.getCaptchaButton().setEnabled(true);
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }
}
