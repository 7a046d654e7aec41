/*
 * Base of the QoS classes. The loss rate field is marked @NotifiableField and is replaced only
 * through setLatestLoseRateInfo, which comes from WatchableQosStatus.
 */
package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.watch.NotifiableField;

/**
 * Package private. QoS status of one stream: keeps the latest loss rate and tells the watchers
 * (through the stream's watch info, which depends on this one) when it changes.
 */
abstract class MHQosStatus extends MHWatch4QosStatus.WatchableQosStatus implements IMHQosStatus {

    /**
     * Looked up by this exact name (see MHWatch4QosStatus). -1 until the core reports a rate.
     */
    @NotifiableField
    private LoseRateInfo LatestLoseRateInfo = new LoseRateInfo(-1);

    /**
     * Stores the loss rate in percent; -1 means no data (for example a local stream that is not
     * sent).
     */
    void setLossRate(int loseRate) {
        // Wraps the percent in a new LoseRateInfo, since that class is immutable.
        setLatestLoseRateInfo(new LoseRateInfo(loseRate));
    }

    @Override
    public boolean belongsTo(IMHVideoStream stream) {
        // Identity check against the stream's own QoS object.
        return stream != null && stream.getQosStatus_2() == this;
    }
}
