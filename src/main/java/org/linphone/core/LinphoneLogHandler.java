/*
 * Routes each log message to MxLog or to android.util.Log at a matching severity, using the domain
 * as the tag. isMxLogEnabled makes the choice from MxLog's current level, the SDK_LOG preference
 * and the message prefix. log then switches on the exact level value. Levels are single bit flags,
 * so a combined value such as Warn|Error (12) matches no case and is dropped.
 */
package org.linphone.core;

import android.util.Log;

import com.telvilix.mhsdk.util.MxLog;

import org.linphone.MHLinphonePreference;

public class LinphoneLogHandler {

    public static LinphoneLogHandler instance;

    /**
     * Returns the assigned instance if there is one. Otherwise it returns a new handler on each
     * call, since nothing here stores it; each behaves the same because the handler holds no
     * state.
     */
    public static LinphoneLogHandler getInstance() {
        if (instance == null) {
            return new LinphoneLogHandler();
        }
        return instance;
    }

    public static final int Debug = 1;
    public static final int Info = 1 << 1;
    public static final int Warn = 1 << 2;
    public static final int Error = 1 << 3;
    public static final int Fatal = 1 << 4;
    public static final int ORTP_DATA = 1 << 6;

    public LinphoneLogHandler() {
    }

    /**
     * Android VERBOSE and any unknown level fall to the default branch and map to Debug.
     */
    private int getLevelFromAndroidLogLevel(int androidLevel) {
        switch (androidLevel) {
            case Log.DEBUG:
                return Debug;
            case Log.INFO:
                return Info;
            case Log.WARN:
                return Warn;
            case Log.ERROR:
                return Error;
            case Log.ASSERT:
                return Fatal;
            default:
                return Debug;
        }
    }

    /**
     * The flag starts true only for Error or Fatal while MxLog's level is 3 or lower. Example with
     * SDK_LOG off and MxLog's level at 3: an Error starting with ticker is switched to false and
     * goes to Log.e, while an Info starting with channel is switched to true and goes to
     * MxLog.info2.
     */
    private boolean isMxLogEnabled(int level, String message) {
        boolean enable = true;
        if (MxLog.getLevel() > 3 || (level != Error && level != Fatal)) {
            enable = false;
        }
        if (!MHLinphonePreference.getInstance().SDK_LOG.getValue()) {
            if (enable) {
                // The message must not be null here or in the channel check below, since
                // startsWith would throw a NullPointerException.
                if (message.startsWith("ticker") || message.startsWith("no such method on filter") ||
                        message.startsWith("linphone_recvqos") || message.startsWith("linphone_sendqos") ||
                        message.startsWith("MSVideo MSTicker")) {
                    enable = false;
                }
            } else {
                if (level == Info && message.startsWith("channel")) {
                    enable = true;
                }
            }
        } else {
            // SDK logging forces everything through MxLog
            enable = true;
        }
        return enable;
    }

    public void log(final String domain, final int level, String tag, final String message, final Throwable thrToLog) {
        boolean isMhSdkLogEnabled = isMxLogEnabled(level, message);

        switch (level) {
            case Debug:
                if (isMhSdkLogEnabled) {
                    MxLog.debug(domain, message);
                } else {
                    Log.d(domain, message);
                }
                break;
            case Info:
                if (isMhSdkLogEnabled) {
                    MxLog.info2(domain, message);
                } else {
                    Log.i(domain, message);
                }
                break;
            case Warn:
                if (isMhSdkLogEnabled) {
                    MxLog.warn(domain, message);
                } else {
                    Log.w(domain, message);
                }
                break;
            case Error:
            case Fatal:
                if (isMhSdkLogEnabled) {
                    MxLog.error(domain, message);
                } else {
                    Log.e(domain, message);
                }
                break;
            case ORTP_DATA:
                if (isMhSdkLogEnabled) {
                    MxLog.verbose(domain, message);
                } else {
                    Log.v(domain, message);
                }
                break;
            default:
                break;
        }
    }
}
