/*
 * Keeps the SDK's login state and runs login, logout, token refresh and profile fetches as
 * operations that exclude one another. Each locked operation goes through runLocked, which takes a
 * single-permit fair semaphore and runs the work on the service thread. The work builds a chain of
 * login handlers or sends requests, and its final callback reports to the caller and then calls
 * unlock. Account, tokens and status live in MHSDKPreference and are shared with
 * handleTokenExpired and handleLoggedOnOtherDevice, which LoginStatusMonitor calls. Status changes
 * are announced on the event bus, and a timer refreshes the token with retries.
 */
package com.telvilix.mhsdk.login;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Singleton whose only instance is sInstance, created eagerly when the class loads; the private
 * constructor keeps other code from making more.
 */
class LoginService implements MHILoginService {
    private static final LoginService sInstance = new LoginService();

    static LoginService getInstance() {
        return sInstance;
    }

    private LoginService() {
    }

    /**
     * Profile from the last successful login or fetchPersonInfo; null until one succeeds, and
     * logout does not reset it.
     */
    private MyInfo myInfo;
    /**
     * Replaced, not merged, by login, refreshToken and fetchPersonInfo on success; getFsServerList
     * hands out this list object itself.
     */
    private List<FsServerInfo> fsServerList = new ArrayList<>();
    /**
     * Serializes the locked operations; its permit is given back only by unlock.
     */
    private final RunningMutex mutex = new RunningMutex();
    /**
     * True while doRefreshToken's chain runs.
     */
    private volatile boolean refreshingToken;

    @Override
    public LoginStatus getLoginStatus() {
        // The status is stored as an integer code, e.g. a stored 502 maps to LOGGED_EXPIRED
        // through fromCode; null, as written by logout and by most failed logins, maps to
        // LOGGED_OUT.
        Integer statusCode = MHSDKPreference.getInstance().loginStatus.getValue();
        if (statusCode != null) {
            return LoginStatus.fromCode(statusCode);
        } else {
            return LoginStatus.LOGGED_OUT;
        }
    }

    @Override
    public MyInfo getMyInfo() {
        return myInfo;
    }

    @Override
    public List<FsServerInfo> getFsServerList() {
        return fsServerList;
    }

    @Override
    public boolean isLoggedIn() {
        String account = MHSDKPreference.getInstance().loginUser.getValue();
        LoginStatus loginStatus = getLoginStatus();
        // Needs both a stored account and status LOGGED_IN, so an account whose status is
        // LOGGED_EXPIRED or LOGGED_ON_OTHER_DEVICE counts as not logged in.
        return !StringUtil.isEmpty(account) && loginStatus == LoginStatus.LOGGED_IN;
    }

    @Override
    public boolean isLoggedOut() {
        // Only LOGGED_OUT counts, so an expired or displaced session is neither logged in nor
        // logged out, and the refresh timer keeps trying in those states.
        return getLoginStatus() == LoginStatus.LOGGED_OUT;
    }

    @Override
    public void login(final String account, final String password, final String loginType, final MHOperationCallback.SimpleCallback callback) {
        // The work runs on the service thread once the permit is held; doLogin's handler callbacks
        // release it.
        runLocked(new Runnable() {
            @Override
            public void run() {
                doLogin(account, password, loginType, callback);
            }
        }, callback);
    }

    /**
     * Runs while holding the lock. A different previous account is logged out first: the logout
     * runs in this lock, and when it has finished the login is queued again, so the logout cannot
     * clear the new login afterwards.
     */
    private void doLogin(final String account, final String password, final String loginType, final MHOperationCallback.SimpleCallback callback) {
        MxLog.info2();
        String oldAccount = MHSDKPreference.getInstance().loginUser.getValue();
        // An empty stored account skips the logout, so a first login runs the handler chain
        // directly.
        if (!StringUtil.isEmpty(oldAccount) && !StringUtil.isEqualWithOptions(account, oldAccount, true, false)) {
            // doLogout releases the lock after calling back, so the login queued here runs next.
            doLogout(new MHOperationCallback.SimpleCallback() {
                @Override
                protected void onDone() {
                    login(account, password, loginType, callback);
                }

                @Override
                protected void onError(int errorCode) {
                    login(account, password, loginType, callback);
                }
            });
            return;
        }
        // Stored before the chain runs; a failed login does not clear it, only logout does.
        MHSDKPreference.getInstance().loginUser.setValue(account);
        // Handlers are built back to front, each taking its successor. For loginType "box" a
        // digest step goes first, giving digest, token, account info, person info; otherwise the
        // chain starts at the token step. loginType must not be null, since equals is called on
        // it.
        final LoginHandler handler3 = new LoginGetPersonInfoHandler(null);
        final LoginHandler handler2 = new LoginGetAccountInfoHandler(handler3);
        final LoginHandler handler1 = new LoginGetTokenHandler(handler2);
        LoginHandler handler = handler1;
        if (loginType.equals("box")) {
            handler = new LoginDigestHandler(handler1);
        }
        handler.handle(new LoginContext(account, loginType, MHConstants.getVersion(), password) {
            @Override
            public void onSuccess() {
                // myInfo and serverList here are the context's fields, copied into the service.
                LoginService.this.myInfo = myInfo;
                LoginService.this.fsServerList = serverList;
                // The old status is read before writing, so MessageEventLoginStatus is posted only
                // on a change, while MessageEventLoginSucced is posted on every success.
                LoginStatus oldStatus = getLoginStatus();
                MHSDKPreference.getInstance().loginStatus.setAndCommit(LoginStatus.LOGGED_IN.getCode());
                if (oldStatus != getLoginStatus()) {
                    MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());
                }
                MHCore.getInstance().getEventBus().post(new MessageEventLoginSucced());
                if (callback != null) {
                    callback.onSuccess(null);
                }
                // unlock comes after the callback, so a locked operation started from the callback
                // queues behind this one.
                unlock();
            }

            @Override
            public void onFailure() {
                LoginStatus oldStatus = getLoginStatus();
                // Result codes -1 and -2 leave token, status and login AP untouched; any other
                // failure clears them, which drops the status to LOGGED_OUT.
                if (resultCode != -1 && resultCode != -2) {
                    MHSDKPreference.getInstance().loginToken.setValue(null);
                    MHSDKPreference.getInstance().loginStatus.setAndCommit(null);
                    LoginAPManager.getInstance().setLoginAP(null);
                }
                if (oldStatus != getLoginStatus()) {
                    MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());
                }
                if (callback != null) {
                    callback.onFailure(resultCode, null);
                }
                unlock();
            }
        });
    }

    @Override
    public void loginForJson(final String account, final String password, final MHOperationCallback.JsonCallback callback) {
        runLocked(new Runnable() {
            @Override
            public void run() {
                doLoginForJson(account, password, callback);
            }
        }, callback);
    }
    /**
     * Runs only the digest step and touches no stored state or events; both outcomes just report
     * to the callback and release the lock.
     */
    private void doLoginForJson(final String account, String password, final MHOperationCallback.JsonCallback callback) {
        final LoginHandler handler1 = new LoginDigestHandler(null);
        handler1.handle(new LoginContext(account, password, MHConstants.getVersion()) {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                unlock();
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure(resultCode, null);
                }
                unlock();
            }
        });
    }

    @Override
    public void logout(final MHOperationCallback.SimpleCallback callback) {
        runLocked(new Runnable() {
            @Override
            public void run() {
                doLogout(callback);
            }
        }, callback);
    }

    private void doLogout(final MHOperationCallback.SimpleCallback callback) {
        MxLog.info2("LoginService", "doLogout---------");
        // Sent only while still logged in and with no callback, so its result is not reported
        // anywhere.
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            requestCode(null);
        }
        // Active calls are ended before the registration is withdrawn.
        if (LinphoneManager.isInstanciated()) {
            LinphoneManager.getLc2().terminateAllCalls();
        }

        LinphoneCore lc = LinphoneManager.getLc();
        if (LinphoneManager.isInstanciated() && lc != null) {
            LinphoneProxyConfig prxCfg = lc.getDefaultProxyConfig();
            if (prxCfg != null) {
                // Registering again with expiry 0 removes the SIP registration before the proxy
                // config is deleted; without a default proxy config the registers are only
                // refreshed.
                prxCfg.edit();
                prxCfg.setExpires(0);
                lc.setDefaultProxyConfig(prxCfg);
                prxCfg.enableRegister(true);
                prxCfg.done();
                lc.refreshRegisters();
                lc.removeProxyConfig(prxCfg);
            } else {
                lc.refreshRegisters();
            }
        }

        // Read before the preferences are cleared below. It decides whether the server logout
        // request is sent and who releases the lock: that request's callbacks when the token is
        // non-empty, the block at the end when it is empty.
        final String refreshToken = MHSDKPreference.getInstance().loginRefreshToken.getValue();
        if (!StringUtil.isEmpty(refreshToken)) {
            RequestDeleteTGT executor = new RequestDeleteTGT(refreshToken,
                    new HttpJsonObjectCallback(true) {
                        // These two callbacks finish the logout when a refresh token was sent:
                        // each reports to the caller, then unlocks, and failure reports code 0
                        // rather than errCode.
                        @Override
                        protected void onSuccess(@Nullable JsonObject response) {
                            super.onSuccess(response);
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            unlock();
                        }

                        @Override
                        protected void onFailure(int errCode, @Nullable JsonObject response) {
                            super.onFailure(errCode, response);
                            if (callback != null) {
                                callback.onFailure(0, null);
                            }
                            unlock();
                        }
                    });
            // Local state is cleared below without waiting for this response.
            MHRequestExecutor.execute(executor);
        }


        final LoginStatus oldLoginStatus;
        // Takes the same monitor as handleTokenExpired and handleLoggedOnOtherDevice, so their
        // check-and-set cannot interleave with these four writes.
        synchronized (this) {
            oldLoginStatus = getLoginStatus();
            MHSDKPreference.getInstance().loginUser.setValue(null);
            MHSDKPreference.getInstance().loginToken.setValue(null);
            MHSDKPreference.getInstance().loginStatus.setAndCommit(null);
            // Its logout request is sent above: a later logout sends none.
            MHSDKPreference.getInstance().loginRefreshToken.setValue(null);
        }
        LoginAPManager.getInstance().setLoginAP(null);
        // Posted only when the status was not already LOGGED_OUT, e.g. when it goes from
        // LOGGED_EXPIRED (502) to null.
        if (oldLoginStatus != getLoginStatus()) {
            MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());
        }
        // 没有发出注销请求时，在这里结束并释放锁
        if (StringUtil.isEmpty(refreshToken)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            unlock();
        }
    }

    @Override
    public void refreshToken(final MHOperationCallback.JsonCallback callback) {
        runLocked(new Runnable() {
            @Override
            public void run() {
                doRefreshToken(callback);
            }
        }, callback);
    }

    @Override
    public boolean isRefreshingToken() {
        return refreshingToken;
    }

    private void doRefreshToken(final MHOperationCallback.JsonCallback callback) {
        MxLog.info2();
        // Cleared first in both outcomes below, before the callback runs.
        refreshingToken = true;
        final LoginHandler handler2 = new LoginGetAccountInfoHandler(null);
        // Refreshes the token, then fetches account info; person info is not fetched again, so
        // myInfo stays as it was while fsServerList is replaced.
        LoginHandler handler1 = new LoginRefreshTokenHandler(handler2);
        handler1.handle(new LoginContext(null, null) {
            @Override
            public void onSuccess() {
                refreshingToken = false;
                LoginService.this.fsServerList = serverList;
                LoginStatus oldStatus = getLoginStatus();
                // A successful refresh sets LOGGED_IN even from LOGGED_EXPIRED, and posts a status
                // event for that change.
                MHSDKPreference.getInstance().loginStatus.setAndCommit(LoginStatus.LOGGED_IN.getCode());
                if (oldStatus != getLoginStatus()) {
                    MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
                unlock();
            }

            @Override
            public void onFailure() {
                refreshingToken = false;
                LoginStatus oldStatus = getLoginStatus();
                if (resultCode != -1 && resultCode != -2) {
                    // Only 412, 498 and 525 end the session here by clearing token, status and
                    // login AP; other codes keep them, so later retries can still succeed.
                    if (resultCode == 412 || resultCode == 498 || resultCode == 525) {
                        MHSDKPreference.getInstance().loginToken.setValue(null);
                        MHSDKPreference.getInstance().loginStatus.setAndCommit(null);
                        LoginAPManager.getInstance().setLoginAP(null);
                        if (oldStatus != getLoginStatus()) {
                            MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());
                        }
                    }
                }
                if (callback != null) {
                    callback.onFailure(resultCode, null);
                }
                unlock();
            }
        });
    }

    @Override
    public void getPersonInfo(MHOperationCallback.JsonCallback callback) {
        // Not locked and changes no state: the response goes straight to the caller's callback.
        RequestGetPersonInfo executor = new RequestGetPersonInfo(new HttpJsonObjectCallback(callback, true));
        MHRequestExecutor.execute(executor);
    }

    @Override
    public void fetchPersonInfo(final MHOperationCallback.SimpleCallback callback) {
        runLocked(new Runnable() {
            @Override
            public void run() {
                doFetchPersonInfo(callback);
            }
        }, callback);


    }

    /**
     * Fetches account info, then person info; on success it updates myInfo and fsServerList but
     * never touches login status or tokens.
     */
    private void doFetchPersonInfo(final MHOperationCallback.SimpleCallback callback) {
        final LoginHandler handler2 = new LoginGetPersonInfoHandler(null);
        LoginHandler handler = new LoginGetAccountInfoHandler(handler2);
        handler.handle(new LoginContext(null, null) {
            @Override
            public void onSuccess() {
                LoginService.this.myInfo = myInfo;
                LoginService.this.fsServerList = serverList;
                if (callback != null) {
                    callback.onSuccess(null);
                }
                unlock();
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure(resultCode, null);
                }
                unlock();
            }
        });
    }

    /**
     * Only takes effect when the stored token equals the account reported in the response, so
     * results from an older session are ignored. The token is kept, so that the next request
     * answered 498/525 (e.g. after a failed refresh) reports the expiry again.
     */
    void handleTokenExpired(final AuthorizationInfo authInfo) {
        boolean matched;
        // Checked and changed in one step against doLogout's clearing, so an answer that arrives
        // while logging out cannot put the logged-out state back.
        synchronized (this) {
            final String account = MHSDKPreference.getInstance().loginToken.getValue();
            MxLog.warn("token(current/response) present: %s/%s", !StringUtil.isEmpty(account), !StringUtil.isEmpty(authInfo.getAccount()));
            matched = StringUtil.isEqualWithOptions(account, authInfo.getAccount(), true, false);
            if (matched) {
                MHSDKPreference.getInstance().loginStatus.setAndCommit(LoginStatus.LOGGED_EXPIRED.getCode());
            }
        }
        // Events are posted after the monitor is released, the status event first.
        if (matched) {
            MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());
            MHCore.getInstance().getEventBus().post(new MessageEventOnTokenExpired(authInfo));
        }
    }

    void handleLoggedOnOtherDevice(final AuthorizationInfo authInfo) {
        boolean matched;
        // Checked and changed in one step against doLogout's clearing, so an answer that arrives
        // while logging out cannot put the logged-out state back.
        synchronized (this) {
            final String account = MHSDKPreference.getInstance().loginToken.getValue();
            MxLog.warn("token(current/response) present: %s/%s", !StringUtil.isEmpty(account), !StringUtil.isEmpty(authInfo.getAccount()));
            matched = StringUtil.isEqualWithOptions(account, authInfo.getAccount(), true, false);
            if (matched) {
                // Unlike handleTokenExpired, the stored token is also cleared.
                MHSDKPreference.getInstance().loginToken.setValue(null);
                MHSDKPreference.getInstance().loginStatus.setAndCommit(LoginStatus.LOGGED_ON_OTHER_DEVICE.getCode());
            }
        }
        if (matched) {
            MHCore.getInstance().getEventBus().post(new MessageEventLoginStatus());
            MHCore.getInstance().getEventBus().post(new MessageEventLoggedOnOtherDevice(authInfo));
        }
    }

    /**
     * Logs out only when the stored token is empty while isLoggedIn still holds; the logout goes
     * through the lock with no callback.
     */
    void logoutIfTokenMissing() {
        final String account = MHSDKPreference.getInstance().loginToken.getValue();
        MxLog.warn("token empty:", StringUtil.isEmpty(account));
        if (StringUtil.isEmpty(account)) {
            if (isLoggedIn()) {
                logout(null);
            }
        }
    }

    /**
     * Lock for the login operations: a fair Semaphore with one permit. runLocked acquires it, and
     * the operation itself must call unlock exactly once on every path, or all later operations
     * wait and then fail with -9.
     */
    private static class RunningMutex {
        private final Semaphore semaphore = new Semaphore(1, true);


        private void runLocked(final Runnable r, final MHOperationCallback callback) {
            // A zero-timeout attempt on the caller's thread comes first. If the permit is taken, a
            // named thread waits up to 60000 ms for it; on timeout or interruption the callback
            // gets -9 and the work never runs.
            if (!tryAcquireAndRun(0, r)) {
                ThreadUtil.runOnNamedThread("login service lock", new Runnable() {
                    @Override
                    public void run() {
                        MxLog.info2("waiting for last operation finished");
                        if (!tryAcquireAndRun(60000, r)) {
                            MxLog.error("wait timeout");
                            if (callback != null) {
                                callback.onFailure(-9, null);
                            }
                        }
                    }
                });
            }
        }

        private boolean tryAcquireAndRun(long timeout, Runnable r) {
            boolean ret = false;
            try {
                ret = semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
                MxLog.info2("locked:", ret);
            } catch (Exception e) {
                MxLog.error(null, e);
            }

            if (ret) {
                // The operation runs on the service thread, not on the thread that acquired the
                // permit, so a waiting thread ends right after.
                ThreadUtil.runOnServiceThread(r);
            }
            return ret;
        }
    }

    private void runLocked(Runnable r, MHOperationCallback callback) {
        mutex.runLocked(r, callback);
    }

    /**
     * Semaphore.release needs no owner, so an operation's callbacks on any thread can free the
     * lock; each locked operation must reach this exactly once.
     */
    private void unlock() {
        MxLog.info2("unlocked");
        mutex.semaphore.release();
    }

    /**
     * Runs on the main thread. Each tick takes a partial wake lock and starts up to three refresh
     * attempts; with no PowerManager the refresh still runs, with a null wake lock.
     */
    TimeClock.TimerWorker refreshTokenTimer = new TimeClock.TimerWorker("refreshToken", TimeClock.ThreadMode.MAIN_THREAD, 0, 30 * 60) {
        @Override
        public void onTick() {
            MxLog.info2("LoginService", "onTime---entry----");
            Application app = MHAppRuntimeInfo.getApplication();
            if (app != null) {
                PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = null;
                if (pm != null) {
                    wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MingXin");
                    // The 90-second timeout frees the wake lock if no release comes; with
                    // reference counting off, one release is enough.
                    wl.acquire(90 * 1000);
                    wl.setReferenceCounted(false);
                }
                refreshTokenWithRetry(wl, 3);
            }
        }
    };

    private void refreshTokenWithRetry(final PowerManager.WakeLock wl, final int retries) {
        doRefreshTokenWithRetry(wl, retries);
    }

    /**
     * Tries up to retries times, 5000 ms apart. Trace with 3: fail → 2, fail → 1, fail → 0, which
     * releases the wake lock and posts MessageEventRefreshToken. Any success releases the wake
     * lock with no event. When isLoggedOut is true nothing is sent and the wake lock is left to
     * its timeout.
     */
    private void doRefreshTokenWithRetry(final PowerManager.WakeLock wl, final int retries) {
        if (retries <= 0) {
            if (wl != null) {
                wl.release();
            }
            MHCore.getInstance().getEventBus().post(new MessageEventRefreshToken());
            return;
        }
        if (!MHCore.getInstance().getLoginService().isLoggedOut()) {
            refreshToken(new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject value) {
                    super.onSuccess(value);
                    MxLog.info2("LoginService", "刷新token成功");
                    if (wl != null) {
                        wl.release();
                    }
                }

                @Override
                public void onFailure(int errorCode, @Nullable JsonObject value) {
                    super.onFailure(errorCode, value);
                    MxLog.info2("LoginService", "刷新token失败 token");
                    ThreadUtil.runOnServiceThreadDelayed(5000, new Runnable() {
                        @Override
                        public void run() {
                            doRefreshTokenWithRetry(wl, retries - 1);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void requestSignUpCode(String mobile, MHOperationCallback.SimpleCallback callback) {
        // Unless MHConstants.isApp() is true, nothing is sent and the callback is never called;
        // the same holds for the request methods below.
        if (MHConstants.isApp()) {
            MxLog.info2(mobile);
            // Each request method wraps the callback in HttpCallback0 and calls LoginRequestUtil:
            // sign-up code → bindAccept, requestCode → kickPcLogin, sign-in code → acceptLogin,
            // use code → rejectLogin, verification code → reportTerminalInfo.
            LoginRequestUtil.bindAccept(mobile, new HttpCallback0(callback));
        }
    }

    @Override
    public void requestCode(MHOperationCallback.SimpleCallback callback) {
        if (MHConstants.isApp()) {
            MxLog.info2();
            LoginRequestUtil.kickPcLogin(new HttpCallback0(callback));
        }
    }

    @Override
    public void requestSignInCode(String code, MHOperationCallback.SimpleCallback callback) {
        if (MHConstants.isApp()) {
            MxLog.info2(code);
            LoginRequestUtil.acceptLogin(code, new HttpCallback0(callback));
        }
    }

    @Override
    public void requestUseCode(String code, MHOperationCallback.SimpleCallback callback) {
        if (MHConstants.isApp()) {
            MxLog.info2(code);
            LoginRequestUtil.rejectLogin(code, new HttpCallback0(callback));
        }
    }

    @Override
    public void requestVerificationCode(String autString, MHOperationCallback.SimpleCallback callback) {
        if (MHConstants.isApp()) {
            MxLog.info2(autString);
            LoginRequestUtil.reportTerminalInfo(autString, new HttpCallback0(callback));
        }
    }

    /**
     * Typed for RequestAutoGetAccount.SuccessRsp; both overrides only pass through to
     * HttpCallback1.
     */
    static class AutoGetAccountCallback extends HttpCallback1<RequestAutoGetAccount.SuccessRsp> {
        @Override
        protected void notifyFailure(int errCode) {
            super.notifyFailure(errCode);
        }

        @Override
        protected void onSuccess(@Nullable RequestAutoGetAccount.SuccessRsp value) {
            super.onSuccess(value);
        }
    }
}
