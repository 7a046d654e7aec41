/*
 * Defines the callback interfaces a LinphoneManager listener may implement. Which events reach a
 * listener depends on which nested interfaces it implements.
 */
package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * Marker for the listeners kept by {@link LinphoneManager#addListener}. A listener gets the events
 * of each nested interface it implements.
 */
public interface LinphoneSimpleListener {

    /**
     * Told of every state a call goes through, on the thread of the core method that caused the
     * change.
     */
    interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
        void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
    }

    /**
     * Told of every registration state of a proxy config, on the thread of the core method that
     * caused the change.
     */
    interface LinphoneOnRegistrationStateChangedListener extends LinphoneSimpleListener {
        /**
         * Receives only the new state; neither the proxy config that changed nor a message is
         * passed.
         */
        void onRegistrationStateChanged(LinphoneCore.RegistrationState state);
    }
}
