// Stand-in for the SIP SDK (liblinphone Java API, no media): LinphoneCallParams.
package org.linphone.core;

/** Parameters of a call to place or accept (no media, so they are only kept). */
public class LinphoneCallParams {

    private boolean videoEnabled;

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }
}
