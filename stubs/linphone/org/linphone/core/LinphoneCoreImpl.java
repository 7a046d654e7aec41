// Stand-in for the SIP SDK (liblinphone Java API, no media): LinphoneCoreImpl.
package org.linphone.core;

import android.graphics.Rect;
import android.os.SystemClock;

import org.greenrobot.eventbus.EventBus;
import org.linphone.StatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain working core without media. Calls go OutgoingInit (placed) or IncomingReceived
 * (received) -> Connected -> StreamsRunning, Pausing -> Paused, Resuming -> StreamsRunning, and end
 * with CallEnd (hung up or declined) or Error (refused by the remote) -> CallReleased. A call leaves
 * getCalls() when it ends, before its CallEnd or Error is told. Each change is told to the listener
 * synchronously, on the calling thread, once the new state is set; no lock is held while telling.
 *
 * The far end (the SIP server and the other party) is played through the remote-side methods
 * below: {@link #receiveInvite}, {@link #remoteAnswer}, {@link #remoteHangUp}, {@link #remoteReject}.
 */
public class LinphoneCoreImpl implements LinphoneCore {

    /** Posted on the core's EventBus when the local video window is set; rect is null when it is cleared. */
    public static class MessageEventLocalWinAreaUpdated {
        public final Rect rect;

        public MessageEventLocalWinAreaUpdated(Rect rect) {
            this.rect = rect;
        }
    }

    private static final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();

    /** Told of every change of the mic mute state, by any core. */
    public static void addListener(StatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    private final LinphoneCoreListener listener;
    private final EventBus eventBus;

    private final List<LinphoneCall> calls = new ArrayList<>();
    private final List<LinphoneCallLog> callLogs = new ArrayList<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private LinphoneProxyConfig defaultProxyConfig;
    private boolean networkReachable = true;

    private boolean micMuted;
    private int videoDevice;
    private volatile Object previewWindow;

    LinphoneCoreImpl(LinphoneCoreListener listener, EventBus eventBus) {
        this.listener = listener;
        this.eventBus = eventBus;
    }

    // ---- proxy configs and registration

    @Override
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, boolean enableRegister) {
        return new LinphoneProxyConfig(identity, proxy, enableRegister);
    }

    @Override
    public void addProxyConfig(LinphoneProxyConfig proxyConfig) {
        synchronized (this) {
            if (proxyConfigs.contains(proxyConfig)) {
                return;
            }
            proxyConfigs.add(proxyConfig);
            proxyConfig.core = this;
            if (defaultProxyConfig == null) {
                defaultProxyConfig = proxyConfig;
            }
        }
        register(proxyConfig);
    }

    @Override
    public void removeProxyConfig(LinphoneProxyConfig proxyConfig) {
        synchronized (this) {
            if (!proxyConfigs.remove(proxyConfig)) {
                return;
            }
            proxyConfig.core = null;
            if (defaultProxyConfig == proxyConfig) {
                defaultProxyConfig = null;
            }
        }
        if (proxyConfig.state != RegistrationState.RegistrationNone) {
            changeRegistration(proxyConfig, RegistrationState.RegistrationNone, "Unregistered");
        }
    }

    @Override
    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    @Override
    public synchronized void setDefaultProxyConfig(LinphoneProxyConfig proxyConfig) {
        defaultProxyConfig = proxyConfig;
    }

    @Override
    public void refreshRegisters() {
        for (LinphoneProxyConfig proxyConfig : copyProxyConfigs()) {
            if (proxyConfig.registerEnabled && proxyConfig.expires > 0) {
                register(proxyConfig);
            }
        }
    }

    @Override
    public void setNetworkReachable(boolean reachable) {
        synchronized (this) {
            networkReachable = reachable;
        }
        if (reachable) {
            refreshRegisters();
        }
    }

    @Override
    public synchronized boolean isNetworkReachable() {
        return networkReachable;
    }

    /** Registers the config if it is enabled with expires above 0, or unregisters it otherwise. */
    void register(LinphoneProxyConfig proxyConfig) {
        synchronized (this) {
            if (!proxyConfigs.contains(proxyConfig)) {
                return;
            }
        }
        if (proxyConfig.registerEnabled && proxyConfig.expires > 0) {
            changeRegistration(proxyConfig, RegistrationState.RegistrationProgress, "Registration in progress");
            // Succeeds whenever the network is marked reachable, without contacting any server;
            // liblinphone sends a REGISTER and reports Ok or Failed later, from iterate(), once
            // the server answers or the attempt times out.
            if (isNetworkReachable()) {
                changeRegistration(proxyConfig, RegistrationState.RegistrationOk, "Registration successful");
            } else {
                changeRegistration(proxyConfig, RegistrationState.RegistrationFailed, "Network unreachable");
            }
        } else if (proxyConfig.state != RegistrationState.RegistrationNone) {
            changeRegistration(proxyConfig, RegistrationState.RegistrationNone, "Unregistered");
        }
    }

    private void changeRegistration(LinphoneProxyConfig proxyConfig, RegistrationState state, String message) {
        proxyConfig.state = state;
        if (listener != null) {
            listener.registrationState(this, proxyConfig, state, message);
        }
    }

    private synchronized List<LinphoneProxyConfig> copyProxyConfigs() {
        return new ArrayList<>(proxyConfigs);
    }

    // ---- calls

    @Override
    public LinphoneCallParams createDefaultCallParameters() {
        return new LinphoneCallParams(true);
    }

    @Override
    public LinphoneCall invite(String destination, LinphoneCallParams params) {
        LinphoneCall call;
        synchronized (this) {
            if (!networkReachable) {
                return null;
            }
            call = new LinphoneCall(true, LinphoneAddress.parse(destination), LinphoneCall.State.OutgoingInit,
                    SystemClock.elapsedRealtime());
            calls.add(call);
            callLogs.add(call.getCallLog());
        }
        // The params are ignored, and the call stays in OutgoingInit until remoteAnswer or
        // remoteReject; liblinphone moves a placed call on through OutgoingProgress and
        // OutgoingRinging as the far end responds.
        notifyCall(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        return call;
    }

    @Override
    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        // The params are ignored, and Connected and StreamsRunning are reported before this
        // returns; in liblinphone they come later, from iterate(), after the answer is
        // acknowledged and the media is set up.
        return connect(call, LinphoneCall.State.IncomingReceived);
    }

    @Override
    public void declineCall(LinphoneCall call, Reason reason) {
        synchronized (this) {
            if (call == null || call.state != LinphoneCall.State.IncomingReceived) {
                return;
            }
        }
        Reason why = reason == null ? Reason.Declined : reason;
        end(call, LinphoneCallLog.CallStatus.Declined, new ErrorInfo(why.protocolCode, why.phrase),
                LinphoneCall.State.CallEnd, "Call declined");
    }

    @Override
    public void terminateCall(LinphoneCall call) {
        if (call == null) {
            return;
        }
        // Hanging up a call that still rings in declines it.
        if (call.state == LinphoneCall.State.IncomingReceived) {
            declineCall(call, Reason.Declined);
        } else {
            end(call, null, null, LinphoneCall.State.CallEnd, "Call terminated");
        }
    }

    @Override
    public void terminateAllCalls() {
        for (LinphoneCall call : getCalls()) {
            terminateCall(call);
        }
    }

    @Override
    public boolean pauseCall(LinphoneCall call) {
        synchronized (this) {
            if (call == null || !calls.contains(call)
                    || (call.state != LinphoneCall.State.StreamsRunning && call.state != LinphoneCall.State.Connected)) {
                return false;
            }
            call.state = LinphoneCall.State.Pausing;
        }
        notifyCall(call, LinphoneCall.State.Pausing, "Pausing call");
        moveOn(call, LinphoneCall.State.Pausing, LinphoneCall.State.Paused, "Call paused");
        return true;
    }

    @Override
    public boolean resumeCall(LinphoneCall call) {
        synchronized (this) {
            if (call == null || !calls.contains(call) || call.state != LinphoneCall.State.Paused) {
                return false;
            }
            call.state = LinphoneCall.State.Resuming;
        }
        notifyCall(call, LinphoneCall.State.Resuming, "Resuming call");
        moveOn(call, LinphoneCall.State.Resuming, LinphoneCall.State.StreamsRunning, "Streams running");
        return true;
    }

    @Override
    public synchronized LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            if (call.state != LinphoneCall.State.Pausing && call.state != LinphoneCall.State.Paused) {
                return call;
            }
        }
        return null;
    }

    @Override
    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    @Override
    public synchronized int getCallsNb() {
        return calls.size();
    }

    @Override
    public synchronized LinphoneCallLog[] getCallLogs() {
        return callLogs.toArray(new LinphoneCallLog[0]);
    }

    @Override
    public void iterate() {
        // Only applies the queued decoder windows; liblinphone's iterate() also drives the SIP
        // stack and its timers and reports most call and registration changes.
        TvDecoderParams.execDecoder(this, getCurrentCall());
    }

    @Override
    public void destroy() {
        terminateAllCalls();
        synchronized (this) {
            for (LinphoneProxyConfig proxyConfig : proxyConfigs) {
                proxyConfig.core = null;
            }
            proxyConfigs.clear();
            defaultProxyConfig = null;
        }
    }

    @Override
    public String getVersion() {
        // A fixed text here; liblinphone returns the version of its library.
        return "stand-in";
    }

    /** Connects a call that is in the given state: Connected, then StreamsRunning. */
    private boolean connect(LinphoneCall call, LinphoneCall.State from) {
        synchronized (this) {
            if (call == null || !calls.contains(call) || call.state != from) {
                return false;
            }
            call.state = LinphoneCall.State.Connected;
            call.connectedTime = SystemClock.elapsedRealtime();
            call.getCallLog().status = LinphoneCallLog.CallStatus.Success;
        }
        notifyCall(call, LinphoneCall.State.Connected, "Connected");
        moveOn(call, LinphoneCall.State.Connected, LinphoneCall.State.StreamsRunning, "Streams running");
        return true;
    }

    /**
     * Ends a call that is still kept: it leaves the call list, gets its hangup time, and the given
     * log status and error info when not null; then endState and CallReleased are told.
     */
    private void end(LinphoneCall call, LinphoneCallLog.CallStatus status, ErrorInfo errorInfo,
                     LinphoneCall.State endState, String message) {
        synchronized (this) {
            if (!calls.remove(call)) {
                return;
            }
            if (call.getHangupTime() <= 0) {
                call.setHangupTime(SystemClock.elapsedRealtime());
            }
            if (status != null) {
                call.getCallLog().status = status;
            }
            if (errorInfo != null) {
                call.errorInfo = errorInfo;
            }
            call.state = endState;
        }
        notifyCall(call, endState, message);
        moveOn(call, endState, LinphoneCall.State.CallReleased, "Call released");
    }

    /** Moves on to the next state unless a listener has already moved the call elsewhere. */
    private void moveOn(LinphoneCall call, LinphoneCall.State from, LinphoneCall.State to, String message) {
        synchronized (this) {
            if (call.state != from) {
                return;
            }
            call.state = to;
        }
        notifyCall(call, to, message);
    }

    private void notifyCall(LinphoneCall call, LinphoneCall.State state, String message) {
        if (listener != null) {
            listener.callState(this, call, state, message);
        }
    }

    // ---- the remote side

    /** An INVITE arrives from the address ("\"Name\" <sip:user@host>"): a new call in IncomingReceived. */
    public LinphoneCall receiveInvite(String from) {
        LinphoneCall call = new LinphoneCall(false, LinphoneAddress.parse(from), LinphoneCall.State.IncomingReceived,
                SystemClock.elapsedRealtime());
        synchronized (this) {
            calls.add(call);
            callLogs.add(call.getCallLog());
        }
        notifyCall(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    /** The remote answers a placed call that is still in OutgoingInit; false for any other call. */
    public boolean remoteAnswer(LinphoneCall call) {
        return connect(call, LinphoneCall.State.OutgoingInit);
    }

    /** The remote refuses a placed call still in OutgoingInit with a SIP code (486, 603, 480, ...): Error, then CallReleased. */
    public void remoteReject(LinphoneCall call, int protocolCode, String details) {
        synchronized (this) {
            if (call == null || call.state != LinphoneCall.State.OutgoingInit) {
                return;
            }
        }
        end(call, LinphoneCallLog.CallStatus.Declined, new ErrorInfo(protocolCode, details),
                LinphoneCall.State.Error, details);
    }

    /** The remote hangs up (or cancels a call still ringing here, which is then Missed): CallEnd, then CallReleased. */
    public void remoteHangUp(LinphoneCall call) {
        if (call != null) {
            end(call, null, null, LinphoneCall.State.CallEnd, "Call terminated by remote");
        }
    }

    // ---- audio

    @Override
    public void muteMic(boolean muted) {
        synchronized (this) {
            if (micMuted == muted) {
                return;
            }
            micMuted = muted;
        }
        for (StatusListener statusListener : statusListeners) {
            statusListener.muteChange(muted);
        }
    }

    @Override
    public synchronized boolean isMicMuted() {
        return micMuted;
    }

    @Override
    public void enableSpeaker(boolean enable) {
    }

    @Override
    public void muteHdmiAudio(boolean muted) {
    }

    @Override
    public void muteHdmiAudioLocal(boolean muted) {
    }

    @Override
    public void setRing(String path) {
    }

    @Override
    public void setPlayLevel(int level) {
    }

    @Override
    public void setPlaybackGain(float gain) {
    }

    // ---- video

    @Override
    public void muteVideo(boolean muted) {
    }

    @Override
    public void enableNack(boolean enable) {
    }

    @Override
    public synchronized int getVideoDevice() {
        return videoDevice;
    }

    @Override
    public synchronized void setVideoDevice(int id) {
        videoDevice = id;
    }

    @Override
    public void setPreviewWindow(Object window) {
        previewWindow = window;
    }

    @Override
    public Object getPreviewWindow() {
        return previewWindow;
    }

    @Override
    public void setRemoteWindowId(int label, Object window, long streamId) {
    }

    @Override
    public void setPreferredVideoSizeByName(String name) {
    }

    @Override
    public void setStreamVideoSize(int stream, String name) {
    }

    @Override
    public void setLocalWinArea(int x, int y, int width, int height) {
        if (eventBus != null) {
            Rect rect = width == 0 || height == 0 ? null : new Rect(x, y, x + width, y + height);
            eventBus.post(new MessageEventLocalWinAreaUpdated(rect));
        }
    }

    @Override
    public void scheduleSetLocalWinArea(Rect rect) {
        TvDecoderParams.addLocalDecoderParams(rect);
    }

    @Override
    public void setWinZorder(int label, int zorder) {
    }
}
