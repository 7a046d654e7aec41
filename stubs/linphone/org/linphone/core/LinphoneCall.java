// Stand-in for the SIP SDK (liblinphone Java API, no media): LinphoneCall.
package org.linphone.core;

import android.graphics.Rect;

/**
 * One call kept by a {@link LinphoneCoreImpl}, which moves it through its states. Times are
 * SystemClock.elapsedRealtime() in ms, 0 while not reached. The media members (multistream,
 * multicast, local exchange, decoder windows, video selection) only take their values: no media.
 */
public class LinphoneCall {

    public enum State {
        IncomingReceived,
        OutgoingInit,
        Connected,
        StreamsRunning,
        Pausing,
        Paused,
        Resuming,
        Error,
        CallEnd,
        CallReleased
    }

    /** Local RTP port for video (the SDK's default; no media is sent). */
    private static final int VIDEO_PORT = 9078;

    final boolean outgoing;
    private final LinphoneAddress remoteAddress;
    private final LinphoneCallLog callLog;
    volatile State state;
    volatile ErrorInfo errorInfo = new ErrorInfo(0, null);
    private final long alertTime;
    volatile long connectedTime;
    private volatile long hangupTime;

    LinphoneCall(boolean outgoing, LinphoneAddress remoteAddress, State state, long alertTime) {
        this.outgoing = outgoing;
        this.remoteAddress = remoteAddress;
        this.state = state;
        this.alertTime = alertTime;
        this.callLog = new LinphoneCallLog(outgoing ? LinphoneCallLog.CallStatus.Aborted : LinphoneCallLog.CallStatus.Missed);
    }

    public State getState() {
        return state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public LinphoneCallLog getCallLog() {
        return callLog;
    }

    /** The SIP code and reason that ended the call; code 0 when it was not ended by an error or a refusal. */
    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /** When the call started ringing (placed or received). */
    public long getAlertTime() {
        return alertTime;
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public long getHangupTime() {
        return hangupTime;
    }

    public void setHangupTime(long hangupTime) {
        this.hangupTime = hangupTime;
    }

    public int getVideoPort() {
        return VIDEO_PORT;
    }

    /**
     * Ignored here; in liblinphone this turns echo cancellation on or off for the call.
     */
    public void enableEchoCancellation(boolean enable) {
    }

    public void enableMultistream(boolean enable) {
    }

    public void enableMulticast(boolean enable) {
    }

    public void addMulticastAddr(String ip, int port) {
    }

    public void clearMulticastAddr() {
    }

    public void setSelfMulticast(int memberId, int label, int level) {
    }

    public void enableLocalExchange(boolean enable) {
    }

    public void addLocalExchangeAddr(String ip, int port, int label, int level) {
    }

    public void clearLocalExchangeAddr() {
    }

    public void setRemoteAddr(String ip, Integer port) {
    }

    public void setVideoMediaLevel(int level, int reserved) {
    }

    public void setVideoSelectState(int level, int reserved) {
    }

    public void setDecoderWindow(boolean isP2P, int label, int wincap, int x, int y, int width, int height, int memberId) {
    }

    public void unSetDecoderWin(boolean isP2P, int label) {
    }

    /** Queues a decoder window for the core's next iterate(). */
    public void scheduleSetDecoderWindow(boolean isP2P, int label, int wincap, Rect rect, int memberId) {
        TvDecoderParams.addRemoteDecoderParams(isP2P, label, wincap, rect, memberId);
    }

    /** Queues the removal of a decoder window for the core's next iterate(). */
    public void scheduleUnsetDecoderWin(boolean isP2P, int label) {
        TvDecoderParams.addRemoteDecoderParams(isP2P, label, 0, null, 0);
    }

    @Override
    public String toString() {
        return "LinphoneCall[" + (outgoing ? "to " : "from ") + remoteAddress + ", " + state + "]";
    }
}
