/*
 * Turns conference operations into request objects and hands each one to
 * MHRequestExecutor.execute, adapting SDK model objects (sessions, conferences, participants,
 * contacts) into request parameters. Most methods read the conference id from the object passed in
 * and forward the caller's listener unchanged. A few first look up the current contact or the
 * local member; when it is missing they either report onError(null) through the listener or send
 * nothing at all. The only shared state is a static counter that numbers subscribe, range and poll
 * requests. Three stream-loading paths build per-participant stream descriptions; they differ in
 * whether LAN RTP details or a layout of present members are attached.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.newtork.http.HttpCallback0;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.HttpCallbackX;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.linphone.core.LinphoneCall;

/**
 * Package-private helper that builds and executes conference requests.
 */
class ConfRequestUtil {
    /**
     * Static sequence counter starting at 1, shared by every conference. Subscribe,
     * members-in-range and poll requests each take one number from it, so they are all numbered in
     * a single series.
     */
    private static int requestSeq = 1;

    /**
     * Post-increment returns the current value before raising it, so the first call yields 1 and
     * the second yields 2.
     */
    private static int nextRequestSeq() {
        return requestSeq++;
    }

    /**
     * Dispatches on the session type. Group sessions build a group conference from all the
     * options. One-to-one sessions ignore every option except the listener and create a two-member
     * conference with the session's contact.
     */
    static void createConfForSession(@NonNull MHISession session,
                                     String mbrmode,
                                     String mode,
                                     Set<RequestCreateGroupConf.CallMember> calls,
                                     boolean hireseat,
                                     boolean setController,
                                     String cpack,
                                     String lockmode,
                                     String arole,
                                     String prole,
                                     HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> listener) {
        if (session.isGroup()) {
            ConfRequestUtil.createGroupConf(session.getGroup(), mbrmode, mode, calls, hireseat, setController, cpack, lockmode, arole, prole, listener);
        } else {
            ConfRequestUtil.createNonGroupConf(session.getContact(), listener);
        }

    }

    /**
     * Packs the group's id, open-group flag and main class id (sent as text) together with the
     * caller's options into one create request. setController only decides whether the controller
     * field is the text control or null.
     */
    private static void createGroupConf(@NonNull MHIGroup group,
                                       String mbrmode,
                                       String mode,
                                       Set<RequestCreateGroupConf.CallMember> calls,
                                       boolean hireseat,
                                       boolean setController,
                                       String cpack,
                                       String lockmode,
                                       String arole,
                                       String prole,
                                       HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> listener) {
        RequestCreateGroupConf request = new RequestCreateGroupConf(
                group.getId(), mbrmode, mode, calls,
                group.isSysOpenGroup(),
                hireseat,
                setController ? "control" : null,
                cpack,
                lockmode,
                arole,
                prole,
                group.getMainClassId() + "",
                listener);
        MHRequestExecutor.execute(request);
    }

    /**
     * Builds a two-member conference holding the other contact and the local user, with their
     * aliases used as display names.
     */
    private static void createNonGroupConf(@NonNull MHIContact otherContact,
                                           HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> listener) {
        // The local contact is needed as the second member. Without it the listener, if any, gets
        // onError(null) and no request is sent.
        MHIContact myself = MHCore.getInstance().getContactService().getCurrentContact();
        if (myself == null) {
            if (listener != null) {
                listener.onError(null);
            }
            return;
        }

        Set<RequestCreateNonGroupConf.MemberInfo> memberInfos = new HashSet<>();

        RequestCreateNonGroupConf.MemberInfo memberInfoOther = new RequestCreateNonGroupConf.MemberInfo();
        memberInfoOther.userId = String.valueOf(otherContact.getId());
        memberInfoOther.name = otherContact.getAliasOrEmpty();
        memberInfos.add(memberInfoOther);

        RequestCreateNonGroupConf.MemberInfo memberInfoMyself = new RequestCreateNonGroupConf.MemberInfo();
        memberInfoMyself.userId = String.valueOf(myself.getId());
        memberInfoMyself.name = myself.getAliasOrEmpty();
        memberInfos.add(memberInfoMyself);


        RequestCreateNonGroupConf request = new RequestCreateNonGroupConf(memberInfos, false, listener);
        MHRequestExecutor.execute(request);
    }

    /**
     * Reschedules by the conference's schedule id rather than its conference id; startTime is
     * forwarded as given.
     */
    static void modifyMeetingTime(@NonNull MHConf meeting, long startTime, ICallback listener) {
        MHRequestExecutor.execute(new RequestModMeetingTime(
                meeting.getConferenceSchid(),
                startTime,
                listener));
    }

    /**
     * Ends the conference identified by conf.getId(); the outcome arrives only through the
     * listener.
     */
    static void endConf(@NonNull MHConf conf, ICallback listener) {
        MHRequestExecutor.execute(new RequestEndConf(
                conf.getId(),
                listener));
    }

    /**
     * Each boolean chooses whether that section (attrbt, members, sps, afs) is asked for; all four
     * flags are forwarded unchanged.
     */
    static void getConfInfo(@NonNull String confId,
                            boolean getAttrbt,
                            boolean getMembers,
                            boolean getSps,
                            boolean getAfs,
                            ICallback listener) {
        MHRequestExecutor.execute(new RequestConfInfo(
                confId,
                getAttrbt,
                getMembers,
                getSps,
                getAfs,
                listener));
    }

    /**
     * Resolves the conference ids for several groups in a single request.
     */
    static void queryConfIdByGroup(@NonNull Set<String> groupIds,
                                   ICallback listener) {
        MHRequestExecutor.execute(new RequestQueryConfIdByGroup(
                groupIds,
                listener));
    }

    /**
     * Looks members up by member id and leaves the user-id slot null. getMembersByContacts fills
     * the other slot instead, so the same request class serves both kinds of lookup.
     */
    static void getMembersById(@NonNull IMHConference conference,
                               @NonNull Collection<Integer> mids,
                               ICallback listener) {
        MHRequestExecutor.execute(new RequestMembersById(
                conference.getId(),
                mids,
                null,
                listener));
    }

    static void getMembersByContacts(@NonNull IMHConference conference,
                                     @NonNull List<MHIContact> contacts,
                                     ICallback listener) {
        // Contact ids are sent as decimal strings, in the order of the contacts list.
        List<String> uids = new LinkedList<>();
        for (MHIContact c : contacts) {
            uids.add(String.valueOf(c.getId()));
        }
        MHRequestExecutor.execute(new RequestMembersById(
                conference.getId(),
                null,
                uids,
                listener));
    }

    static void countInConf(@NonNull IMHConference conference,
                            @NonNull long[] uids,
                            CallbackX<RequestCountOfInConf.SuccessRsp, Types.Ignored> listener) {
        // Each long is boxed and turned into text. The HashSet drops repeats, so uids [5, 5, 7] go
        // out as the two ids "5" and "7".
        Collection<String> uuids = new HashSet<>();
        for (long u : uids) {
            uuids.add(String.valueOf((Long) u));
        }
        MHRequestExecutor.execute(new RequestCountOfInConf(
                conference.getId(),
                null,
                uuids,
                listener));
    }

    /**
     * start and end are passed through as given, unlike getMembersInRange, which turns its bounds
     * into a count. The uid and mid arrays are converted to string lists.
     */
    static void getPatrolInfos(@NonNull IMHConference meeting,
                               String pollUrl,
                               int start,
                               int end,
                               long[] uids,
                               long[] mids,
                               HttpCallback1<RequestPatrolInfos.SuccessRsp> listener) {
        String confId = meeting.getId();
        MHRequestExecutor.execute(new RequestPatrolInfos(
                confId,
                pollUrl,
                start,
                end,
                SundryUtil.toStringList(uids),
                SundryUtil.toStringList(mids),
                listener));
    }

    /**
     * The request carries only the conference id and the on/off flag for the PPT state.
     */
    static void setPptState(@NonNull IMHConference meeting,
                            boolean onFlag,
                            HttpCallback1<RequestSetToPPTState.SuccessRsp> listener) {

        if (meeting == null) {
            return;
        }

        String confId = meeting.getId();
        MHRequestExecutor.execute(new RequestSetToPPTState(
                confId,
                onFlag,
                listener));
    }

    static void getMyInfo(MHConf conf,
                          HttpCallback1<RequestGetMyInfo.SuccessRsp> listener) {
        MHRequestExecutor.execute(new RequestGetMyInfo(
                conf.getId(),
                listener));
    }

    /**
     * Joins as the current contact under its nickname, and asRegistrar picks the role text CONTROL
     * or NORMAL. With no current contact nothing is sent and the listener is never called, unlike
     * createNonGroupConf, which reports onError.
     */
    static void joinConf(@NonNull String confId, boolean asRegistrar, HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> listener) {
        MHIContact myself = MHCore.getInstance().getContactService().getCurrentContact();
        if (myself != null) {
            MHRequestExecutor.execute(new RequestJoinConf(
                    confId,
                    myself.getId(),
                    myself.getNickname(),
                    asRegistrar ? "CONTROL" : "NORMAL",
                    2,
                    listener));
        }
    }

    /**
     * Builds the same join request as joinConf, but the role is the mode's value, falling back to
     * NORMAL's value when mode is null. The chosen value is logged before sending, and a missing
     * current contact again means no request and no callback.
     */
    static void joinConfWithMode(@NonNull String confId, IMHConference.ConfMode mode, HttpCallbackX<CreateOrJoinConfSuccessRsp, CreateOrJoinConfFailureRsp> listener) {
        MHIContact myself = MHCore.getInstance().getContactService().getCurrentContact();
        if (myself != null) {
            MxLog.info2("join conf:" + (mode == null ? IMHConference.ConfMode.NORMAL.getValue() : mode.getValue()));
            MHRequestExecutor.execute(new RequestJoinConf(
                    confId,
                    myself.getId(),
                    myself.getNickname(),
                    mode == null ? IMHConference.ConfMode.NORMAL.getValue(): mode.getValue(),
                    2,
                    listener));
        }
    }

    /**
     * Only the local participant can report video status. It is cast to MHMyself to read its
     * member id and status; any other participant raises UnsupportedOperationException.
     */
    static void updateVideoStatus(@NonNull MHConf conf, @NonNull IMHParticipant participant, ICallback listener) {
        if (participant.isMyself()) {
            MHMyself myself = (MHMyself) participant;
            MHRequestExecutor.execute(new RequestUpdateVideoStatus(
                    conf.getId(),
                    myself.getMemberId(),
                    myself.getVideoStatus(),
                    listener));
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Sends the local member's current role. When the conference has no local member, the listener
     * gets onError(null) and nothing is sent.
     */
    static void updateRole(@NonNull MHConf conf, ICallback listener) {
        MHMyself myself = conf.getMyselfMember();
        if (myself == null) {
            if (listener != null) {
                listener.onError(null);
            }
            return;
        }
        MHRequestExecutor.execute(new RequestUpdateRole(
                conf.getId(),
                myself.getMemberId(),
                myself.getRole(),
                listener));
    }

    /**
     * Builds one entry per user id, named with the contact's alias, or with empty text when
     * findContact returns null. asCall is copied into required on every entry.
     */
    static void addMembers(boolean asCall, @NonNull MHConf conf, @NonNull Set<Long> ids, ICallback listener) {
        Set<RequestAddMembers.MemberInfo> members = new HashSet<>();
        for (long id : ids) {
            RequestAddMembers.MemberInfo mi = new RequestAddMembers.MemberInfo();
            mi.userId = String.valueOf(id);
            MHIContact contact = MHCore.getInstance().getContactService().findContact(id);
            mi.name = contact == null ? "" : contact.getAliasOrEmpty();
            mi.required = asCall;
            members.add(mi);
        }
        MHRequestExecutor.execute(new RequestAddMembers(
                conf.getId(),
                members,
                listener));
    }

    /**
     * The apply flag is forwarded as given alongside the conference id.
     */
    static void applyFloor(@NonNull MHConf meeting, boolean apply, ICallback listener) {
        MHRequestExecutor.execute(new RequestApplyFloor(
                meeting.getId(),
                apply,
                listener));
    }

    /**
     * Same shape as applyFloor, but it sends the education floor request.
     */
    static void applyEduFloor(@NonNull MHConf meeting, boolean apply, ICallback listener) {
        MHRequestExecutor.execute(new RequestEduApplyFloor(
                meeting.getId(),
                apply,
                listener));
    }

    /**
     * Sends a one-entry set, so the request names only this participant's member id and mute
     * state.
     */
    static void muteMember(@NonNull MHConf meeting, @NonNull IMHParticipant participant, boolean mute, ICallback listener) {
        Set<RequestMuteMember.MemberInfo> infos = new HashSet<>();
        RequestMuteMember.MemberInfo info = new RequestMuteMember.MemberInfo();
        info.mid = participant.getMemberId();
        info.mute = mute;
        infos.add(info);
        MHRequestExecutor.execute(new RequestMuteMember(
                meeting.getId(),
                infos,
                listener));
    }

    /**
     * Starts from the conference's member collection, adds the given participant and then removes
     * the local member. Every remaining member is sent muted except the given participant, which
     * is sent with mute false. For members A, B and C with local member A and participant B, the
     * request holds B unmuted and C muted.
     */
    static void muteOthers(@NonNull MHConf meeting, @NonNull IMHParticipant participant, ICallback listener) {
        Set<RequestMuteMember.MemberInfo> infos = new HashSet<>();
        Collection<MHConfMember> members = meeting.getMemberCollection();
        members.add((MHConfMember) participant);
        members.remove(meeting.getMyselfMember());

        for (MHConfMember m : members) {
            RequestMuteMember.MemberInfo info = new RequestMuteMember.MemberInfo();
            info.mid = m.getMemberId();
            info.mute = m != participant;
            infos.add(info);
        }
        MHRequestExecutor.execute(new RequestMuteMember(
                meeting.getId(),
                infos,
                listener));
    }

    /**
     * The second parameter is a participant, not a callback. Its member id is the only entry in
     * the set, an empty set is sent when it is null, and listener1 receives the result.
     */
    static void takeAttendance(@NonNull MHConf meeting, @Nullable IMHParticipant listener,
                               CallbackX<Types.Ignored, Types.Ignored> listener1) {
        Set<Integer> infos = new HashSet<>();
        if (listener != null) {
            infos.add(listener.getMemberId());
        }
        MHRequestExecutor.execute(new RequestTakeAttendance(
                meeting.getId(),
                infos,
                listener1));
    }

    /**
     * Each participant becomes one entry carrying only its member id.
     */
    static void callMembers(@NonNull MHConf meeting, @NonNull Collection<IMHParticipant> members, ICallback listener) {
        HashSet<RequestCallConfMembers.MemberInfo> infos = new HashSet<>();
        for (IMHParticipant p : members) {
            RequestCallConfMembers.MemberInfo info = new RequestCallConfMembers.MemberInfo();
            info.mid = p.getMemberId();
            infos.add(info);
        }
        MHRequestExecutor.execute(new RequestCallConfMembers(
                meeting.getId(),
                infos,
                listener));
    }

    /**
     * The boolean is sent as the text true or false.
     */
    static void callAll(@NonNull MHConf meeting, boolean call, HttpCallback0 listener) {
        MHRequestExecutor.execute(new RequestCallAll(
                meeting.getId(),
                String.valueOf(call),
                listener));
    }

    /**
     * Member ids are widened to long and deduplicated by the HashSet before sending.
     */
    static void hangupMembers(@NonNull MHConf meeting, @NonNull Collection<IMHParticipant> members, ICallback listener) {
        Set<Long> mids = new HashSet<>();
        for (IMHParticipant p : members) {
            mids.add((long) p.getMemberId());
        }
        MHRequestExecutor.execute(new RequestHangupMembers(
                meeting.getId(),
                mids,
                listener));
    }

    /**
     * chairControl selects the mode text CHAIRCONTROL; otherwise FREE is sent.
     */
    static void setControlMode(@NonNull MHConf meeting, boolean chairControl, HttpJsonObjectCallback listener) {
        String cm = chairControl ? "CHAIRCONTROL" : "FREE";
        MHRequestExecutor.execute(new RequestSetControlMode(
                meeting.getId(),
                cm,
                listener));
    }

    /**
     * Passing a null rtpInfo selects the plain RequestLoadStreams path in loadStreamsWithRtp.
     */
    static void loadStreams(@NonNull MHConf meeting, @NonNull Set<MHStreamDescription> streams, int lowFps, HttpJsonObjectCallback listener) {
        loadStreamsWithRtp(meeting, streams, lowFps, null, listener);
    }

    /**
     * Turns each remote participant's requested stream into a description with label, level and
     * the participant's member id. Streams with no participant and the local participant's own
     * streams are skipped. Levels for which the participant has no video stream are also skipped,
     * with an error log. A non-null rtpInfo switches both the description type, which then also
     * carries the user id, and the request class to the LAN variant.
     */
    private static void loadStreamsWithRtp(@NonNull MHConf meeting,
                                           @NonNull Set<MHStreamDescription> allStreams,
                                           int lowFps,
                                           RequestLoadStreams.RtpInfo rtpInfo,
                                           HttpJsonObjectCallback listener) {
        Set<RequestLoadStreams.Description> streamDescriptions = new HashSet<>();

        for (MHStreamDescription stream : allStreams) {
            if (stream.participant != null && !stream.participant.isMyself()) {
                RequestLoadStreams.Description streamDescription;
                if (rtpInfo != null) {
                    // The LAN subclass is chosen here, before the stream check, so that its uid
                    // can be set after the check passes.
                    streamDescription = new RequestLoadStreams4Lan.Description();
                } else {
                    streamDescription = new RequestLoadStreams.Description();
                }

                IMHVideoStream vs = stream.participant.getVideoStream(stream.level);
                if (vs == null) {
                    MxLog.error("invalid stream status", stream);
                    continue;
                }

                if (rtpInfo != null) {
                    ((RequestLoadStreams4Lan.Description) streamDescription).uid = stream.participant.getUserId();
                }
                streamDescription.label = vs.getLabel();
                streamDescription.level = stream.level.getValue();
                streamDescription.selected = stream.participant.getMemberId();
                streamDescriptions.add(streamDescription);
            }
        }

        if (rtpInfo == null) {
            MHRequestExecutor.execute(new RequestLoadStreams(
                    meeting.getId(),
                    meeting.getMyselfMemberIdOr(-1),
                    lowFps,
                    streamDescriptions,
                    listener));
        } else {
            // castSet retypes the base-typed set for the LAN request. Every element was created as
            // the LAN subclass above, because rtpInfo is non-null on this path.
            MHRequestExecutor.execute(new RequestLoadStreams4Lan(
                    meeting.getId(),
                    meeting.getMyselfMemberIdOr(-1),
                    lowFps,
                    CollectionUtil.castSet(streamDescriptions),
                    rtpInfo,
                    listener));
        }
    }

    /**
     * The RTP address is the configured server path. The port is the current call's video port as
     * text and stays unset when the conference has no current call.
     */
    private static RequestLoadStreams.RtpInfo buildRtpInfo(@NonNull MHConf meeting) {
        RequestLoadStreams.RtpInfo rtpInfo = new RequestLoadStreams.RtpInfo();
        rtpInfo.rtpIP = MHAppRuntimeInfo.getServerPath();
        LinphoneCall call = meeting.getCurrentCall();
        if (call != null) {
            rtpInfo.rtpPort = String.valueOf(call.getVideoPort());
        }
        return rtpInfo;
    }

    /**
     * Uses the same filtering as loadStreams, adding RTP details built from the conference's
     * current call.
     */
    static void loadStreamsLan(@NonNull MHConf meeting, @NonNull Set<MHStreamDescription> streams, int lowFps, HttpJsonObjectCallback listener) {
        loadStreamsWithRtp(meeting, streams, lowFps, buildRtpInfo(meeting), listener);
    }

    /**
     * Bandwidth-saving load that collects descriptions for remote participants' streams. The local
     * participant's own stream is included only when meeting.isEGov() is true. The descriptions
     * are sent with a layout of the present members, a version from the video stream manager's
     * nextVersion(false), and RTP details that are always attached.
     */
    static void loadStreamsSavingBw(@NonNull MHConf meeting,
                                    @NonNull Set<MHStreamDescription> streams,
                                    @NonNull IMHConference.LayoutType layoutType,
                                    @Nullable List<IMHParticipant> mPresent,
                                    HttpJsonObjectCallback listener) {
        Set<RequestLoadStreams.Description> reqSreams = new HashSet<>();
        List<RequestLoadStreams4SavingBW.MssMembers> mssMembersList = new ArrayList<>();

        RequestLoadStreams4SavingBW.MssLayout mssLayout = new RequestLoadStreams4SavingBW.MssLayout();

        for (MHStreamDescription stream : streams) {
            if (stream.participant == null) {
                continue;
            }

            // For the local stream this object is replaced by a fresh one, but the same fields are
            // then set, so the outcome matches the remote path.
            RequestLoadStreams.Description streamDescription = new RequestLoadStreams.Description();
            IMHVideoStream vs = stream.participant.getVideoStream(stream.level);
            if (vs == null) {
                MxLog.error("invalid stream status", stream);
                continue;
            }

            if (stream.participant.isMyself()) {
                //monitor uses send-only stream
                if (meeting.isEGov()) {
                    streamDescription = new RequestLoadStreams.Description();
                    streamDescription.label = vs.getLabel();
                    streamDescription.level = stream.getLevel().getValue();
                    streamDescription.selected = stream.participant.getMemberId();
                    reqSreams.add(streamDescription);
                }
                // Local streams never reach the remote handling below, whether or not they were
                // added.
                continue;
            }

            if (vs.getLabel() >= 0 && vs.getLabel() != vs.getLabel()) {
                MxLog.error("invalid label: streamDesc.label=%d, stream.getLabel()=%d", vs.getLabel(), vs.getLabel());
            }

            streamDescription.label = vs.getLabel();
            streamDescription.level = stream.level.getValue();
            streamDescription.selected = stream.participant.getMemberId();

            reqSreams.add(streamDescription);
        }

        // Each present member contributes its member id and, when the user id is non-empty, that
        // id parsed as a long. A non-numeric user id makes Long.valueOf throw
        // NumberFormatException here. A null list leaves the layout with no members.
        if (mPresent != null) {
            for (IMHParticipant member : mPresent) {
                RequestLoadStreams4SavingBW.MssMembers mssMembers = new RequestLoadStreams4SavingBW.MssMembers();
                if (!StringUtil.isEmpty(member.getUserId())) {
                    mssMembers.uid = Long.valueOf(member.getUserId());
                }
                mssMembers.mid = member.getMemberId();
                mssMembersList.add(mssMembers);
            }
        }
        mssLayout.members = mssMembersList;
        // The layout type is sent as the decimal text of its value.
        mssLayout.type = String.valueOf(layoutType.getValue());


        MHRequestExecutor.execute(new RequestLoadStreams4SavingBW(
                meeting.getId(),
                meeting.getMyselfMemberIdOr(-1),
                meeting.getVideoStreamManager().nextVersion(false),
                reqSreams,
                mssLayout,
                buildRtpInfo(meeting),
                listener));
    }

    /**
     * Takes the next shared sequence number, so subscriptions from any conference are numbered in
     * one series.
     */
    static void subscribeMembers(@NonNull MHConf meeting, Set<Integer> members, ICallback listener) {
        int seqnum = nextRequestSeq();

        MHRequestExecutor.execute(new RequestSubscribeMembers(
                meeting.getId(),
                members,
                seqnum,
                listener));
    }

    /**
     * Sends the device kind (box on TV builds, android otherwise) and an rpmt support flag. On M3S
     * models with a type, type one or type two forces the flag on; otherwise the general rule
     * stands.
     */
    static void callMe(@NonNull String id, HttpJsonObjectCallback listener) {
        String dev = MHConstants.isTv() ? "box" : "android";
        // rpmt is supported when enhanced and neither exam touch screen nor recorder
        boolean rpmtSupported = MHAppRuntimeInfo.isEnhanced() && !MHAppRuntimeInfo.isExamTouchScreen() && !MHAppRuntimeInfo.isMsRecorder();
        if (MHAppRuntimeInfo.isModelM3SWithType()) {
            rpmtSupported = MHAppRuntimeInfo.isTypeOne() || MHAppRuntimeInfo.isTypeTwo() ? true : rpmtSupported;
        }
        MHRequestExecutor.execute(new RequestCallMe(
                id,
                dev,
                rpmtSupported,
                listener));
    }

    /**
     * lastTime is forwarded unchanged with the conference id.
     */
    static void timeoutContinue(@NonNull MHConf meeting, int lastTime, HttpJsonObjectCallback listener) {
        MHRequestExecutor.execute(new RequestTimeoutContinue(
                meeting.getId(),
                lastTime,
                listener));
    }

    /**
     * Turns the inclusive range into a start and a count, so begin 10 and end 19 give start 10 and
     * count 10. The local member id is sent as text, with -1 as the fallback, together with a
     * fresh shared sequence number.
     */
    static void getMembersInRange(@NonNull MHConf meeting, int begin, int end, long[] uids, long[] mids, HttpCallback1<RequestMembersInRange.SuccessRsp> listener) {
        int seq = nextRequestSeq();
        String myselfId = Integer.toString(meeting.getMyselfMemberIdOr(-1));
        MHRequestExecutor.execute(new RequestMembersInRange(
                meeting.getId(),
                seq,
                myselfId,
                begin,
                1,
                end - begin + 1,
                SundryUtil.toStringList(uids),
                SundryUtil.toStringList(mids),
                listener));
    }

    /**
     * Sends a fresh shared sequence number, the conference's local flag and the caller's mode,
     * plus the uid and mid arrays as string lists.
     */
    static void getMembersForPoll(@NonNull MHConf meeting, int mode, long[] uids, long[] mids, HttpCallback1<RequestMembersForPoll.SuccessRsp> listener) {
        int seq = nextRequestSeq();
        MHRequestExecutor.execute(new RequestMembersForPoll(
                meeting.getId(),
                seq,
                meeting.getLocalFlag(),
                mode,
                SundryUtil.toStringList(uids),
                SundryUtil.toStringList(mids),
                listener));
    }

    /**
     * The request carries only the conference id.
     */
    static void selectLanStream(MHConf meeting, HttpCallback1<RequestLanStreamSelector.SuccessRsp> listener) {
        MHRequestExecutor.execute(new RequestLanStreamSelector(
                meeting.getId(),
                listener));
    }

    /**
     * vsource is forwarded unchanged with the conference id.
     */
    static void setVideoSource(@NonNull MHConf meeting, String vsource, HttpCallback0 listener) {
        MHRequestExecutor.execute(new RequestSetVideoSource(
                meeting.getId(),
                vsource,
                listener));
    }
}
