/*
 * Records delay reports and sends them out through the MHWatch4QosAudio helper. The
 * addQosAudioWatcher overloads only forward to that helper, either with a thread mode and interval
 * or without them.
 */
package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.watch.MHThreadModeEnum;

/**
 * Package private. QoS status of an audio stream: loss rate plus the audio processing delay.
 */
class MHQosAudio extends MHQosStatus implements IMHQosStatusAudio {

    /**
     * Both start at 0, so the first report of any positive delay also becomes the maximum.
     */
    private int latestProcessDelay;
    private int maxProcessDelay;

    /**
     * The stream's watch info depends on this one, so the stream's (and its member's) watchers
     * see the QoS events.
     */
    MHQosAudio(AudioStream stream) {
        getWatchInfo().addDependent(stream.getWatchInfo());
    }

    @Override
    public int getLatestProcessDelay() {
        return latestProcessDelay;
    }

    @Override
    public int getMaxProcessDelay() {
        return maxProcessDelay;
    }

    /**
     * Records one delay report (ms) and tells the QoS audio watchers.
     */
    void setDelay(int delay) {
        latestProcessDelay = delay;
        // Strictly greater, so the maximum only rises: reports of 40, 90 and 60 leave latest at 60
        // and max at 90.
        if (delay > maxProcessDelay) {
            maxProcessDelay = delay;
        }
        // Notifies the watchers on every report, even when the delay has not changed.
        MHWatch4QosAudio.Helper.notifyEvent(this, new MHWatch4QosAudio.AUDIO_PROCESS_DELAY());
    }

    @Override
    public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher, MHThreadModeEnum threadMode, long intervalMS) {
        MHWatch4QosAudio.Helper.addWatcher(this, watcher, threadMode, intervalMS);
    }

    @Override
    public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcher watcher) {
        MHWatch4QosAudio.Helper.addWatcher(this, watcher);
    }

    @Override
    public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined watcher, MHThreadModeEnum threadMode, long intervalMS) {
        MHWatch4QosAudio.Helper.addCombinedWatcher(this, watcher, threadMode, intervalMS);
    }

    @Override
    public void addQosAudioWatcher(MHWatch4QosAudio.QosAudioWatcherCombined watcher) {
        MHWatch4QosAudio.Helper.addCombinedWatcher(this, watcher);
    }
}
