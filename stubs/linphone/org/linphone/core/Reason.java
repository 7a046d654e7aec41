// Stand-in for the SIP SDK (liblinphone Java API, no media): Reason.
package org.linphone.core;

/** Why an incoming call is declined, with the SIP answer it gives. */
public enum Reason {
    /**
     * liblinphone's Reason defines many more values.
     */
    Busy(486, "Busy Here"),
    Declined(603, "Decline");

    final int protocolCode;
    final String phrase;

    Reason(int protocolCode, String phrase) {
        this.protocolCode = protocolCode;
        this.phrase = phrase;
    }
}
