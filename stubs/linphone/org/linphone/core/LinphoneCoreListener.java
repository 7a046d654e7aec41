// Stand-in for the SIP SDK (liblinphone Java API, no media): LinphoneCoreListener.
package org.linphone.core;

/**
 * What the core tells the app. Called synchronously, on the thread of the core method that caused
 * the change (the app's own call, or the remote side played by a test), after the new state is set.
 */
public interface LinphoneCoreListener {

    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void registrationState(LinphoneCore lc, LinphoneProxyConfig proxyConfig, LinphoneCore.RegistrationState state, String message);
}
