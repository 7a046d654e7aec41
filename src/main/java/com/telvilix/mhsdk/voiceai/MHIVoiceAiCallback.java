/*
 * Listener for the transcription of the local user's voice; VoiceAi keeps one such listener
 * through setCallback.
 */
package com.telvilix.mhsdk.voiceai;

/**
 * Events of the speech transcription of the local user's voice during a conference.
 */
public interface MHIVoiceAiCallback {

    /**
     * Start, stop, sentence begin and channel close each carry the task id and a status code.
     */
    void onTranscriptionStarted(String taskId, int statusCode);

    void onTranscriptionStopped(String taskId, int statusCode);

    /**
     * The text of the sentence being spoken changed.
     */
    void onResultChanged(String results, int totalTime);

    void onSentenceBegin(String taskId, int statusCode);

    /**
     * A sentence is complete; time is its end in ms from the start of the transcription.
     */
    void onSentenceEnd(String text, int time);

    /**
     * Carries a reason text and a numeric code instead of a task id.
     */
    void onTaskFailed(String reason, int code);

    void onChannelClosed(String taskId, int statusCode);
}
