/*
 * Helpers that start the SIP service and install the SIP account. updateSipAccount does nothing
 * until the service has built the core, so the service must be started first, through
 * startServiceAndWaitUntilReady.
 */
package org.linphone;

import android.content.Context;
import android.content.Intent;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

public class LinphoneUtils {

    /**
     * Pause between readiness checks on the worker thread, so the callback runs at most about 30
     * ms after onCreate sets the instance.
     */
    private static final long SERVICE_POLL_MS = 30;

    /** Called once {@link LinphoneService} is ready. */
    public interface ServiceReadyCallback {
        void call();
    }

    private LinphoneUtils() {
    }

    /**
     * Starts {@link LinphoneService} unless it is ready. When the service is ready already the
     * callback is called at once on this thread; otherwise a worker thread waits for the service
     * and calls it there. A null callback only starts the service.
     */
    public static void startServiceAndWaitUntilReady(final ServiceReadyCallback callback) {
        if (!LinphoneService.isReady()) {
            Context context = MHAppRuntimeInfo.getApplication();
            context.startService(new Intent(Intent.ACTION_MAIN).setClass(context, LinphoneService.class));
        }
        if (callback == null) {
            return;
        }
        // startService only queues the start, and onCreate runs later on the main thread. Waiting
        // here on that thread would keep onCreate from ever running, hence the worker thread
        // below.
        if (LinphoneService.isReady()) {
            callback.call();
            return;
        }
        ThreadUtil.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                while (!LinphoneService.isReady()) {
                    ThreadUtil.sleep(SERVICE_POLL_MS);
                }
                callback.call();
            }
        });
    }

    /**
     * Replaces the SIP account of the core with user at host ("host:port") and registers it; with
     * encrypted SIP (Config.isEncrytSip()) the proxy is reached over TLS. The core takes no
     * credentials, so password is not used. Nothing happens when the core is not created.
     */
    public static void updateSipAccount(String user, String host, String password) {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            MxLog.error("no linphone core, sip account not set", user, host);
            return;
        }
        if (user == null || host == null) {
            MxLog.error("invalid sip account", user, host);
            return;
        }
        // The port is cut off for the domain. For user u and host "h:5061" the identity is
        // "sip:u@h" and the proxy is "sip:h:5061". A host with no colon, or whose only colon is at
        // index 0, is used whole.
        String domain = host;
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            domain = host.substring(0, colon);
        }
        String identity = "sip:" + user + "@" + domain;
        String proxy = "sip:" + host + (Config.isEncrytSip() ? ";transport=tls" : "");
        MxLog.info2("sip account", identity, proxy);

        // Removing the current default first makes the new account replace it rather than sit
        // beside it.
        LinphoneProxyConfig old = lc.getDefaultProxyConfig();
        if (old != null) {
            lc.removeProxyConfig(old);
        }
        LinphoneProxyConfig proxyConfig = lc.createProxyConfig(identity, proxy, true);
        lc.addProxyConfig(proxyConfig);
        // Made the default so the core uses this account for its calls.
        lc.setDefaultProxyConfig(proxyConfig);
    }
}
