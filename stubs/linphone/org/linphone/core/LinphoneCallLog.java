// Stand-in for the SIP SDK (liblinphone Java API, no media): LinphoneCallLog.
package org.linphone.core;

/**
 * The log of one call. Its status starts as Aborted (placed) or Missed (received), becomes
 * Success once the call connects, and Declined when the call is declined or refused.
 */
public class LinphoneCallLog {

    public enum CallStatus {
        Success,
        Aborted,
        Missed,
        Declined
    }

    volatile CallStatus status;

    LinphoneCallLog(CallStatus status) {
        this.status = status;
    }

    public CallStatus getStatus() {
        return status;
    }
}
