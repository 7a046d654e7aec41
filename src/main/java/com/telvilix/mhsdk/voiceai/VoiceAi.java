/*
 * Tracks which call, if any, is having its voice buffered, and counts the bytes of voice data it
 * receives. All instance state is guarded by the singleton's lock.
 */
package com.telvilix.mhsdk.voiceai;

import com.telvilix.mhsdk.util.MxLog;

import org.linphone.core.LinphoneCall;

/**
 * Speech transcription of the local user's voice in a conference (subtitles). The SIP core hands
 * the voice data in (writeVoiceData) while buffering is on for the call; a transcription vendor
 * turns it into sentences told to the callback.
 * <p>
 * No vendor engine is part of this build, so the data is counted and dropped and no sentence is
 * ever told; the buffering state follows the calls as the conference service sets it.
 */
public class VoiceAi {

    /**
     * Static and shared, written by setVendor and only logged.
     */
    private static int vendor = 0;
    private static final VoiceAi impl = new VoiceAi();

    /**
     * Stored here but never invoked in this class.
     */
    private MHIVoiceAiCallback callback;
    private LinphoneCall bufferingCall;
    private long bytesReceived;

    private VoiceAi() {
    }

    public static VoiceAi getImpl() {
        return impl;
    }

    /**
     * Chooses the transcription vendor by its id.
     */
    public static void setVendor(int vendorId) {
        MxLog.info2("voiceai vendor", vendorId);
        vendor = vendorId;
    }

    public synchronized void setCallback(MHIVoiceAiCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts buffering the voice of the call (myself unmuted).
     */
    public synchronized void startBuffering(LinphoneCall call) {
        MxLog.debug("voiceai start buffering", vendor, call);
        // Replaces any call buffered before, and the byte count starts again from 0.
        bufferingCall = call;
        bytesReceived = 0;
    }

    /**
     * Stops buffering (myself muted, or the call ended).
     */
    public synchronized void stopBuffering(LinphoneCall call) {
        MxLog.debug("voiceai stop buffering", call, bytesReceived);
        // Stops only for the call being buffered, or for any call when null is passed. For
        // example, start(A) followed by stop(B) keeps A buffering.
        if (bufferingCall == call || call == null) {
            bufferingCall = null;
        }
    }

    public synchronized void writeVoiceData(byte[] data) {
        // Data arriving while nothing is buffering, or null data, is ignored and not counted.
        if (bufferingCall != null && data != null) {
            bytesReceived += data.length;
        }
    }
}
