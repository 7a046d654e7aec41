/*
 * Read side of a stream's QoS, shared by audio and video streams and watchable. Implementations
 * hold a single LoseRateInfo at a time, and each report replaces it.
 */
package com.telvilix.mhsdk.conf;

/**
 * QoS of one stream: the latest packet loss rate reported by the SIP core.
 */
public interface IMHQosStatus extends MHWatch4QosStatus.IMHQosStatusWatchable {

    /**
     * Never null; its loss rate is -1 while nothing was reported.
     */
    LoseRateInfo getLatestLoseRateInfo();

    /**
     * Whether this is the QoS status of the given stream (false for null).
     */
    boolean belongsTo(IMHVideoStream stream);

    /**
     * One loss rate report, in percent; -1 means no data.
     */
    class LoseRateInfo {
        private final int loseRate;

        /**
         * Immutable: a new report means a new object, which is how MHQosStatus.setLossRate records
         * one.
         */
        public LoseRateInfo(int loseRate) {
            this.loseRate = loseRate;
        }

        public int getLoseRate() {
            return loseRate;
        }

        @Override
        public boolean equals(Object o) {
            // Equality rests on the rate alone, so two reports with the same percent compare
            // equal; hashCode returns the rate to match.
            return o instanceof LoseRateInfo && ((LoseRateInfo) o).loseRate == loseRate;
        }

        @Override
        public int hashCode() {
            return loseRate;
        }

        @Override
        public String toString() {
            return "LoseRate[" + loseRate + "]";
        }
    }
}
