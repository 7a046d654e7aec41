/*
 * Describes one conference member: identity and role, call status, mute and video state, access to
 * video and audio streams, floor-request status and seat. Except for floor status and seat, which
 * have setters, the members are read-only.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.lab.ParticipantSeat;

public interface IMHParticipant extends MHWatch4Participant.IMHParticipantWatchable {

    long getContactId();

    @NonNull
    String getUserId();

    int getRole();

    @NonNull
    String getName();

    boolean isObservedType();

    /**
     * Eleven states: INVITING, IN_CONF and nine NOT_IN_CONF variants that record why the member is
     * out.
     */
    enum CallStatus {
        INVITING,
        IN_CONF,
        NOT_IN_CONF_NORMAL,
        NOT_IN_CONF_BUSY,
        NOT_IN_CONF_NO_ANSWER,
        NOT_IN_CONF_REJECT,
        NOT_IN_CONF_UNREACHABLE,
        NOT_IN_CONF_ABNORMAL_CLEARING,
        NOT_IN_CONF_KICK_FROM_CONFER,
        NOT_IN_CONF_KICK_FROM_GROUP,
        NOT_IN_CONF_IN_DEVICE_CONTROL
    }

    @NonNull
    CallStatus getCallStatus();

    /**
     * 不在与会者展示里面的成员, 不发流
     */
    boolean isInConf();

    int getVideoStatus();

    int getVideoStatusQosLevel();

    long getUnmuteTime();

    /**
     * 不能讲话
     */
    boolean isMute();

    /**
     * 视频状态正常
     */
    boolean isVideoStatusNormal();

    /**
     * 是否收看该成员
     */
    boolean isVideoEnabled();

    int getMemberId();

    @NonNull
    String getCause();

    /**
     * Quality may be null, and the stream returned may also be null.
     */
    @Nullable
    IMHVideoStream getVideoStream(@Nullable MHStreamDescription.LevelEnum quality);

    /**
     * 实例化
     */
    @Nullable
    IMHAudioStream getAudioStream(boolean decode);

    /**
     * 判断说话人
     */
    boolean isTalking();

    boolean isCameraExists();

    boolean isTheStreamExist(MHStreamDescription.LevelEnum currentLevel);

    boolean isMyself();

    @NonNull
    ApplyFloorStatus getApplyFloorStatus();

    /**
     * Written through setApplyFloorStatus and read by getApplyFloorStatus, which is never null.
     */
    enum ApplyFloorStatus {
        APPLY_FLOOR_ING,
        APPLY_FLOOR_HIDE,
        APPLY_FLOOR_CANCEL
    }

    void setApplyFloorStatus(ApplyFloorStatus status);

    /**
     * 是申请发言的
     */
    boolean isAppliedFloor();

    /**
     * Carries no fields, so only its type conveys the change.
     */
    class ApplyFloorStatusChange {

    }

    ParticipantSeat getParticipantSeat();

    void setParticipantSeat(ParticipantSeat participantSeat);

    boolean isHidingController();
}
