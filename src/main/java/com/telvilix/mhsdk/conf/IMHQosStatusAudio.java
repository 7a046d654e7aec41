/*
 * Adds two delay readings to the shared loss rate: the most recent one and the running maximum.
 */
package com.telvilix.mhsdk.conf;

/**
 * QoS of an audio stream: loss rate plus the audio processing delay in ms.
 */
public interface IMHQosStatusAudio extends IMHQosStatus, MHWatch4QosAudio.IMHQosStatusAudioWatchable {

    int getLatestProcessDelay();

    /**
     * The largest delay reported since the stream was created.
     */
    int getMaxProcessDelay();
}
