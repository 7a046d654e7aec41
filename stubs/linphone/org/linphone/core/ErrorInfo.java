// Stand-in for the SIP SDK (liblinphone Java API, no media): ErrorInfo.
package org.linphone.core;

/** SIP code and reason text that ended a call. */
public class ErrorInfo {

    private final int protocolCode;
    private final String details;

    ErrorInfo(int protocolCode, String details) {
        this.protocolCode = protocolCode;
        this.details = details;
    }

    public int getProtocolCode() {
        return protocolCode;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return protocolCode + " " + details;
    }
}
