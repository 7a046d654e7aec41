/*
 * Video QoS adds the picture size and the stream the status is attached to, and the SizeEnum codes
 * map to and from the core's values.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.Nullable;

import com.telvilix.mhsdk.util.EnumMapUtil;

/**
 * QoS of a video stream: loss rate plus the received picture size.
 */
public interface IMHQosStatusVideo extends IMHQosStatus, MHWatch4QosVideo.IMHQosStatusVideoWatchable {

    SizeEnum getSize();

    IMHStream getAttachedStream();

    /**
     * Picture sizes; the wire value is the size code the SIP core reports.
     */
    enum SizeEnum {
        NONE(0),
        QCIF(1),
        CIF(2),
        VGA(3),
        _720(4),
        _1080(5);

        /**
         * Each constant registers its code with EnumMapUtil as it is constructed, which is what
         * lets fromValue map a code back, e.g. 3 gives VGA.
         */
        SizeEnum(int value) {
            EnumMapUtil.register(this, value);
        }

        /**
         * Null for an unknown value.
         */
        @Nullable
        public static SizeEnum fromValue(int value) {
            return EnumMapUtil.lookupEnum(SizeEnum.class, value);
        }
    }
}
