/*
 * Couples the screen for a PC client's login with static push handlers. initListener registers two
 * handlers once per process: on a login request, the first stores the path and login key from the
 * push, closes any waiting progress and opens this screen in a new task; on a logout push, the
 * second clears the PC-logged-in flag. waitPCLoginReq and waitTimeout share the static
 * waitingProgress, which is dismissed and cleared by whichever comes first, the timeout or the
 * login request. On screen, the kick extra decides whether OK logs the PC client out or accepts
 * the stored key, and cancel rejects the key only in the non-kick mode.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.util.SharePreferenceUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.newtork.push.MHPushDispatcher;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * 电脑端登录。
 * Without the "kick" extra the screen is opened by the PC client's login request (push
 * mx.login.login_req) after the user scanned the PC's QR code: "登录" accepts it, "取消" rejects it.
 * With kick=true (the "PC logged in" bar of the session list) it offers to log the PC client out.
 */
public class PCLoginActivity extends BaseActivity {

    /** How long waitPCLoginReq waits for the PC client's login request. */
    static final long WAIT_PC_LOGIN_REQ_MS = 15 * 1000;

    /** The progress shown by waitPCLoginReq while the PC client has not asked to log in yet. */
    private static ProgressHandler waitingProgress = null;

    /**
     * Guards initListener so that each handler is added at most once.
     */
    private static boolean listening = false;

    boolean kick;
    TextView statusText;
    Button okButton;
    Button cancelButton;

    /**
     * Called once by the Application: watches the PC client's login requests (which open this
     * screen) and its logouts (which clear the PC-logged-in flag).
     */
    public static void initListener() {
        if (listening) {
            return;
        }
        listening = true;
        MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_LOGIN_LOGIN_REQ, loginReqHandler);
        MHPushDispatcher.getInstance().addHandler(IMHPushService.P2PMessage.MX_USERDEFINED_PCLOGOUT_STATUS_REQ, logoutHandler);
    }

    /**
     * After the scanned QR code was accepted (DiscoverFragment), shows a progress until the PC
     * client sends its login request; without one within 15 s the progress closes with a hint.
     */
    public static void waitPCLoginReq(ProgressHandler progressHandler) {
        // Cancels a timeout left over from an earlier wait, so a new scan gets the full 15 s
        // instead of being cut short by the old timer.
        ThreadUtil.removeMainThreadCallbacks(waitTimeout);
        waitingProgress = progressHandler;
        progressHandler.showProgress("正在等待电脑端登录请求…");
        ThreadUtil.runOnMainThreadDelayed(WAIT_PC_LOGIN_REQ_MS, waitTimeout);
    }

    /**
     * Runs after the wait; if the login request has already arrived, waitingProgress is null and
     * nothing happens.
     */
    private static final Runnable waitTimeout = new Runnable() {
        @Override
        public void run() {
            if (waitingProgress != null) {
                waitingProgress.dismissProgress("电脑端无响应，请重新扫码");
                waitingProgress = null;
            }
        }
    };

    private static final MHIPushMessageHandler loginReqHandler = new MHIPushMessageHandler() {
        @Override
        public void onMessage(String event, final JsonObject data, String dateline) {
            MxLog.info2(event, data);
            // The work is posted to the main thread, so the handler's reads and writes of
            // waitingProgress, and the start of the activity, all happen on that thread.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Removing the timeout first keeps it from later showing the no-response hint
                    // for a request that did arrive.
                    ThreadUtil.removeMainThreadCallbacks(waitTimeout);
                    if (waitingProgress != null) {
                        waitingProgress.dismissProgress();
                        waitingProgress = null;
                    }
                    // Fields that are missing leave the previously stored path and key in place,
                    // so a payload without loginkey makes acceptLogin use the key stored before.
                    if (data != null) {
                        String path = GsonUtil.optString(data, "path", null);
                        if (path != null) {
                            SharePreferenceUtil.setPcLoginPath(path);
                        }
                        String key = GsonUtil.optString(data, "loginkey", null);
                        if (key != null) {
                            SharePreferenceUtil.setPcLoginKey(key);
                        }
                    }
                    Intent intent = new Intent(PhoneCallApplication.getInstance(), PCLoginActivity.class);
                    // The Application context has no task of its own, so starting an activity from
                    // it needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PhoneCallApplication.getInstance().startActivity(intent);
                }
            });
        }
    };

    private static final MHIPushMessageHandler logoutHandler = new MHIPushMessageHandler() {
        @Override
        public void onMessage(String event, JsonObject data, String dateline) {
            MxLog.info2(event, data);
            // Only the flag is cleared; no screen is opened or closed.
            SharePreferenceUtil.setPcLoggedIn(false);
        }
    };

    @Override
    public int getResID() {
        return R.layout.activity_pc_login;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // kick defaults to false, so an intent without the extra shows the accept-or-reject mode.
        kick = getIntent().getBooleanExtra("kick", false);
        statusText = (TextView) findViewById(R.id.tv_pc_login_status);
        okButton = (Button) findViewById(R.id.btn_pc_login_ok);
        cancelButton = (Button) findViewById(R.id.btn_pc_login_cancel);
        if (kick) {
            statusText.setText("电脑端已登录");
            okButton.setText("退出电脑端登录");
        } else {
            statusText.setText("电脑端请求登录");
            okButton.setText("登录");
        }
        cancelButton.setText("取消");
    }

    @Override
    public void setListener(Activity activity) {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kick) {
                    kickPc();
                } else {
                    acceptLogin();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In kick mode cancel only closes the screen; otherwise the key is rejected first,
                // and the close does not wait for that request.
                if (!kick) {
                    rejectLogin();
                }
                finish();
            }
        });
    }

    /**
     * Falls back to an empty string when nothing is stored, which acceptLogin and rejectLogin both
     * treat as having no key.
     */
    private String loginKey() {
        return SharePreferenceUtil.getPcLoginKey("");
    }

    /**
     * Shows a progress and calls requestCode on the login service; on success it clears the
     * PC-logged-in flag and closes, while on error the screen stays open with a retry hint.
     */
    private void kickPc() {
        getProgressHandler().showProgress("正在退出电脑端…");
        MHCore.getInstance().getLoginService().requestCode(new MHOperationCallback.SimpleCallback() {
            @Override
            public void onDone() {
                SharePreferenceUtil.setPcLoggedIn(false);
                getProgressHandler().dismissProgress();
                finish();
            }

            @Override
            public void onError(int errorCode) {
                getProgressHandler().dismissProgress("退出电脑端失败，请重试");
            }
        });
    }

    /**
     * Without a stored key the screen closes silently; otherwise requestSignInCode is sent with
     * the key, and only its success sets the PC-logged-in flag and closes the screen.
     */
    private void acceptLogin() {
        String key = loginKey();
        if (TextUtils.isEmpty(key)) {
            finish();
            return;
        }
        getProgressHandler().showProgress("正在登录电脑端…");
        MHCore.getInstance().getLoginService().requestSignInCode(key, new MHOperationCallback.SimpleCallback() {
            @Override
            public void onDone() {
                SharePreferenceUtil.setPcLoggedIn(true);
                getProgressHandler().dismissProgress();
                finish();
            }

            @Override
            public void onError(int errorCode) {
                getProgressHandler().dismissProgress("电脑端登录失败，请重试");
            }
        });
    }

    /**
     * Sends requestUseCode with the key and no callback, so its outcome is not reported; nothing
     * is sent when there is no key.
     */
    private void rejectLogin() {
        String key = loginKey();
        if (!TextUtils.isEmpty(key)) {
            MHCore.getInstance().getLoginService().requestUseCode(key, null);
        }
    }
}
