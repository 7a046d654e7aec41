/*
 * Video streams add a label, a level and a display status, and getQosStatus narrows the QoS to the
 * video type.
 */
package com.telvilix.mhsdk.conf;

/**
 * A video stream of a conference member at one level, bound to a decoder view when shown.
 */
public interface IMHVideoStream extends IMHStream, MHWatch4VideoStream.IMHVideoStreamWatchable {

    /**
     * NOT_SELECTED: not shown; LOADING: shown and waiting for frames; RUNNING: frames arrive;
     * LOAD_TIMEOUT: no frames within the preference's loading time.
     */
    enum Status {
        NOT_SELECTED,
        LOADING,
        RUNNING,
        LOAD_TIMEOUT
    }

    /**
     * Used by VideoStreamManager.findByLabel to find the stream a core event refers to.
     */
    int getLabel();

    MHStreamDescription.LevelEnum getLevel();

    IMHQosStatusVideo getQosStatus();

    Status getStatus();
}
