/*
 * The common watchable stream contract. getQosStatus_2 returns the general QoS type, while
 * IMHAudioStream and IMHVideoStream declare narrower getQosStatus methods.
 */
package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.watch.IMHWatchable;

/**
 * A media stream of a conference member (video or audio), with its QoS status.
 */
public interface IMHStream extends IMHWatchable {

    /**
     * The member the stream belongs to; null when it is tied to no member.
     */
    IMHParticipant getMemberAttachTo();

    /**
     * MHQosStatus.belongsTo compares a stream's result from this method with itself by identity.
     */
    IMHQosStatus getQosStatus_2();

    /**
     * Posted on the SDK's EventBus when the SIP core reports QoS for a stream that the conference
     * does not know (no stream of that member at that level).
     */
    class InvalidStream {
        /**
         * An event value with plain public final fields: the reporting conference, the user, both
         * member ids, the label and the level.
         */
        public final String confId;
        public final String userId;
        public final int memberId;
        /**
         * The member id as the core reported it.
         */
        public final int reportedMemberId;
        public final int label;
        public final int level;

        public InvalidStream(String confId, String userId, int memberId, int reportedMemberId, int label, int level) {
            this.confId = confId;
            this.userId = userId;
            this.memberId = memberId;
            this.reportedMemberId = reportedMemberId;
            this.label = label;
            this.level = level;
        }
    }
}
