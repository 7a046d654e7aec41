// Stand-in for the SIP SDK (liblinphone Java API, no media): LinphoneCore.
package org.linphone.core;

import android.graphics.Rect;

/**
 * The SIP core: proxy configs and their registration, and the calls it keeps. State changes are
 * reported to the {@link LinphoneCoreListener} given to
 * {@link LinphoneCoreFactory#createLinphoneCore}, synchronously, on the thread that caused them.
 * No media is sent or received: the audio and video members only keep their values.
 */
public interface LinphoneCore {

    /** Registration state of a proxy config. */
    enum RegistrationState {
        RegistrationNone,
        RegistrationProgress,
        RegistrationOk,
        RegistrationFailed
    }

    // ---- proxy configs and registration

    /** A new proxy config for the account identity ("sip:user@host"), registering at proxy ("sip:host:port"). */
    LinphoneProxyConfig createProxyConfig(String identity, String proxy, boolean enableRegister);

    /** Adds the config (it becomes the default when there is none) and registers it if registering is enabled. */
    void addProxyConfig(LinphoneProxyConfig proxyConfig);

    void removeProxyConfig(LinphoneProxyConfig proxyConfig);

    LinphoneProxyConfig getDefaultProxyConfig();

    void setDefaultProxyConfig(LinphoneProxyConfig proxyConfig);

    /** Registers again every config that has registering enabled and expires above 0. */
    void refreshRegisters();

    /** While unreachable, calls cannot be placed and registrations fail; becoming reachable refreshes the registrations. */
    void setNetworkReachable(boolean reachable);

    boolean isNetworkReachable();

    // ---- calls

    LinphoneCallParams createDefaultCallParameters();

    /** Places a call to destination ("sip:user@host" or "\"Name\" <sip:user@host>"); null when the network is unreachable. */
    LinphoneCall invite(String destination, LinphoneCallParams params);

    /** Answers a call in IncomingReceived; false for any other call. */
    boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params);

    void declineCall(LinphoneCall call, Reason reason);

    void terminateCall(LinphoneCall call);

    void terminateAllCalls();

    /** True when the call was running and is now paused. */
    boolean pauseCall(LinphoneCall call);

    /** True when the call was paused and is now running again. */
    boolean resumeCall(LinphoneCall call);

    /** The call that is not paused, or null. */
    LinphoneCall getCurrentCall();

    LinphoneCall[] getCalls();

    int getCallsNb();

    /** One log per call, ended or not, oldest first. */
    LinphoneCallLog[] getCallLogs();

    /** Applies the decoder windows scheduled since the last iteration to the current call. */
    void iterate();

    /** Ends every call and drops the proxy configs. */
    void destroy();

    String getVersion();

    // ---- audio

    void muteMic(boolean muted);

    boolean isMicMuted();

    void enableSpeaker(boolean enable);

    void muteHdmiAudio(boolean muted);

    void muteHdmiAudioLocal(boolean muted);

    void setRing(String path);

    void setPlayLevel(int level);

    void setPlaybackGain(float gain);

    // ---- video

    void muteVideo(boolean muted);

    void enableNack(boolean enable);

    int getVideoDevice();

    void setVideoDevice(int id);

    void setPreviewWindow(Object window);

    Object getPreviewWindow();

    /** Binds a remote stream to a window (an AndroidVideoWindowImpl), or unbinds it with null. */
    void setRemoteWindowId(int label, Object window, long streamId);

    void setPreferredVideoSizeByName(String name);

    void setStreamVideoSize(int stream, String name);

    /** Sets the local video window; all zero clears it. */
    void setLocalWinArea(int x, int y, int width, int height);

    /** Queues the local video window for the next {@link #iterate()}; null clears it. */
    void scheduleSetLocalWinArea(Rect rect);

    void setWinZorder(int label, int zorder);
}
