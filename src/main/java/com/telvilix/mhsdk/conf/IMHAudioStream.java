/*
 * Adds an audio-typed getQosStatus to IMHStream, exposing processing-delay figures.
 */
package com.telvilix.mhsdk.conf;

/**
 * An audio stream (sent or received) of the conference.
 */
public interface IMHAudioStream extends IMHStream, MHWatch4AudioStream.IMHAudioStreamWatchable {

    IMHQosStatusAudio getQosStatus();
}
