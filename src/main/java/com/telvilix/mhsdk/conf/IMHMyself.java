package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;

/**
 * The local user as a member of the conference.
 */
public interface IMHMyself extends IMHParticipant, MHWatch4Myself.IMHMyselfWatchable {

    /**
     * The largest picture size the local encoder sends.
     */
    @NonNull
    IMHQosStatusVideo.SizeEnum getEncoderCapability();
}
