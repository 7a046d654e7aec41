/*
 * Keeps three independent busy flags in one process-wide instance; writers set them, and readers
 * also get them combined in isTalking and isBusy.
 */
package cn.com.dormetra.util;

/**
 * What the body-worn camera (DSJ variant) is busy with: video recording (RecordAndCaptureService),
 * push-to-talk audio recording (PttIMActivity) and voice playback (PttImQueueUtil). The flags are
 * set and read from several threads.
 */
public class DSJStatusManager {
    private static final DSJStatusManager instance = new DSJStatusManager();

    /**
     * volatile makes each flag's last write visible to other threads. There is no lock, so
     * isTalking reads its two flags separately and can see one change between the reads.
     */
    private volatile boolean recordingVideo = false;
    private volatile boolean recordingAudio = false;
    private volatile boolean playingVoice = false;

    public static DSJStatusManager getInstance() {
        return instance;
    }

    private DSJStatusManager() {
    }

    /**
     * Video recording of the overlay recorder.
     */
    public void setRecording(boolean recording) {
        // These are plain stores, not counters: two calls with true and then one with false leave
        // the flag false.
        this.recordingVideo = recording;
    }

    public boolean isRecordingVideo() {
        return recordingVideo;
    }

    /**
     * Push-to-talk recording (PttIMActivity).
     */
    public void setRecordingAudio(boolean recordingAudio) {
        this.recordingAudio = recordingAudio;
    }

    public boolean isRecordingAudio() {
        return recordingAudio;
    }

    public void setPlayingVoice(boolean playingVoice) {
        this.playingVoice = playingVoice;
    }

    public boolean isPlayingVoice() {
        return playingVoice;
    }

    /**
     * True while a push-to-talk exchange is going on: recording a voice message or playing one.
     */
    public boolean isTalking() {
        return recordingAudio || playingVoice;
    }

    /**
     * True while the push-to-talk recorder holds the microphone, so the record key is ignored.
     */
    public boolean isBusy() {
        return recordingAudio;
    }
}
