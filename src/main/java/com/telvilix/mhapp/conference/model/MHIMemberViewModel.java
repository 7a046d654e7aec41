package com.telvilix.mhapp.conference.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.IMHQosStatusVideo;
import com.telvilix.mhsdk.conf.IMHVideoStream;
import com.telvilix.mhsdk.conf.MHStreamDescription;

/**
 * A view model for one participant tile. It must be bound with bindParticipant() before
 * getParticipant() is used.
 */
public interface MHIMemberViewModel extends MHWatch4MemberView.MHIMemberViewModelWatchable {
    @NonNull
    IMHParticipant getParticipant();

    /**
     *
     * @param participant 务必非空
     * @param conference 可以空
     * @param streamLevel 可以空
     */
    void bindParticipant(IMHParticipant participant, IMHConference conference, MHStreamDescription.LevelEnum streamLevel);

    String getName();

    IMHParticipant.CallStatus getCallStatus();

    TalkingStatus getTalkingStatus();

    ConventioneerType getConventioneerType();


    boolean isVideoEnabled();
    boolean isMuted();
    boolean isTalking();

    boolean isChairman();

    boolean isAssistant();

    boolean isMyself();

    boolean isInConf();

    boolean isPinned();

    boolean isApplyFloored();

    boolean hasCamera();

    /**
     * True when the video status is normal and the participant is neither an observed terminal
     * nor hiding the controller.
     */
    boolean isVideoOk();

    /**
     * The local user's audio loss rate is above 40, whichever participant is bound.
     */
    boolean isLocalNetBad();

    /**
     * The loss rate of the bound participant's video at this level is above 40.
     */
    boolean isRemoteVideoLoseRateHigh();

    @Nullable
    IMHQosStatusVideo.SizeEnum getVideoSize();

    IMHVideoStream.Status getVideoStatus();

    MHStreamDescription.LevelEnum getStreamLevel();

    enum TalkingStatus {IS_MUTED, IS_TALKING, IS_SILENT, NONE_STATUS}
    enum ConventioneerType {ChairMan,Assistant,OrdinaryMan}
}
