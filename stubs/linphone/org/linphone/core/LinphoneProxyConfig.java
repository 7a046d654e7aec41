// Stand-in for the SIP SDK (liblinphone Java API, no media): LinphoneProxyConfig.
package org.linphone.core;

/**
 * A SIP account at a proxy. Changes between edit() and done() take effect at done(): the config
 * registers again (RegistrationProgress, then RegistrationOk), or unregisters (RegistrationNone)
 * when registering is off or expires is 0.
 */
public class LinphoneProxyConfig {

    private final String identity;
    private final String proxy;
    volatile boolean registerEnabled;
    volatile int expires = 3600;
    volatile LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
    /** The core it was added to, null before. */
    volatile LinphoneCoreImpl core;

    LinphoneProxyConfig(String identity, String proxy, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.registerEnabled = registerEnabled;
    }

    public String getIdentity() {
        return identity;
    }

    public String getProxy() {
        return proxy;
    }

    public void edit() {
    }

    public void done() {
        LinphoneCoreImpl lc = core;
        if (lc != null) {
            // Registers at once, before done() returns; in liblinphone done() only commits the
            // change, and the REGISTER goes out from a later iterate().
            lc.register(this);
        }
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    /** Seconds a registration lasts; 0 unregisters at done(). */
    public void setExpires(int seconds) {
        expires = seconds;
    }

    public LinphoneCore.RegistrationState getState() {
        return state;
    }

    public boolean isRegistered() {
        return state == LinphoneCore.RegistrationState.RegistrationOk;
    }

    @Override
    public String toString() {
        return "LinphoneProxyConfig[" + identity + " at " + proxy + ", " + state + "]";
    }
}
