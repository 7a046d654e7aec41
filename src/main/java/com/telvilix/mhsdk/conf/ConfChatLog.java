/*
 * Creates and updates chat log entries for one-to-one calls. getOrCreateLog makes a placeholder
 * success log when a call starts and remembers it per LinphoneCall in a static map. recordLog
 * later finalises that entry, or builds a new one from the call's timestamps when none was
 * remembered, and removes the map entry. Success entries carry ChatContentCall with a duration;
 * failures carry ChatContentCallFailed with a cause and a ring time, and the log's type id
 * switches to the matching failed type.
 */
package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.MHChatLogService;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MxLog;

import java.util.HashMap;

import org.linphone.core.LinphoneCall;

class ConfChatLog {

    /**
     * An entry lives from getOrCreateLog until updateExistingLog removes it; a call that never
     * goes through recordLog stays here.
     */
    private static HashMap<LinphoneCall, CallInfo> callInfos = new HashMap<>();

    static IMHConference.ReleaseCause getReleaseCause(LinphoneCall call) {
        return ChatContentCallFailed.getCauseFromCall(call);
    }

    /**
     * 通话结束时记录消息
     */
    static void recordCallLog(MHISession session, long callerId, LinphoneCall linphoneCall, boolean bVideo) {

        // A null session records nothing. recordLog runs with a null cause, so the content is a
        // ChatContentCall and the cast holds; the content is saved back after setCause(2).
        if (session != null) {
            MHIChatLog callLog = recordLog(session, callerId, linphoneCall, bVideo, null);
            if (callLog == null)
                return;
            ChatContentCall logContent = (ChatContentCall) callLog.getContent();
            logContent.setCause(2);
            MHChatLogService.getInstance().setLogContent(callLog, logContent);
        }
    }

    private static class CallInfo {
        // 保存拨打或者接入通话对应的消息
        MHIChatLog log;
        boolean video; // 标记视频呼叫

        CallInfo(MHIChatLog chatLog, boolean videoCall) {
            this.log = chatLog;
            this.video = videoCall;
        }
    }

    private static class CallLogInfo {
        int state;
        MHIContact contact;
        ChatContent content;
        int typeId;

        private MHIChatLog toChatLog(MHISession session) {
            return MHChatLogService.getInstance().createLog(session, -1L, contact, content, typeId, state);
        }
    }

    /**
     * A null cause picks the normal call type and any cause picks the failed one; for example,
     * video with CALLEE_BUSY gives ChatContentCallFailed.TYPE_VIDEO. With no contact for the
     * caller id, no log is made. The state is 1 when the contact is the current user, else 12.
     */
    private static CallLogInfo createCallLogInfo(MHISession session, long callerId, boolean bVideo, IMHConference.ReleaseCause cause) {
        MxLog.debug(session , callerId , bVideo , cause);
        CallLogInfo info = new CallLogInfo();

        if (bVideo)
            info.typeId = cause == null ? ChatContentCall.TYPE_VIDEO.getId() : ChatContentCallFailed.TYPE_VIDEO.getId();
        else
            info.typeId = cause == null ? ChatContentCall.TYPE_AUDIO.getId() : ChatContentCallFailed.TYPE_AUDIO.getId();

        // 查找呼叫方联系人
        info.contact = MHCore.getInstance().getContactService().findContact(callerId);

        if (info.contact == null)
            return null;

        info.state = info.contact.isCurrentContact() ? 1 : 12;

        return info;
    }


    /**
     * For a failed call not placed by the current user, the state becomes 11 instead of 12, except
     * on a rejection, which keeps 12.
     */
    private static MHIChatLog createChatLog(MHISession session, long callerId, long hangupTime, long startTime, boolean bVideo, IMHConference.ReleaseCause cause) {

        CallLogInfo info = createCallLogInfo(session, callerId, bVideo, cause);

        if (info == null)
            return null;

        info.content = createChatContent(cause, hangupTime, startTime);

        // 未接是被叫才有的消息
        if (!info.contact.isCurrentContact() && cause != null && cause != IMHConference.ReleaseCause.CALLEE_REJECT)
            info.state = 11;

        return info.toChatLog(session);
    }


    /**
     * On success, the duration is the start-to-hangup time in seconds, or 0 when start is not
     * positive: 5,000 ms to 65,000 ms gives 60. On failure, the ring time uses the same
     * subtraction without the zero check.
     */
    private static ChatContent createChatContent(IMHConference.ReleaseCause cause, long hangupTime, long time) {
        ChatContent logContent;
        if (cause == null) {
            ChatContentCall logContentCall = new ChatContentCall();
            if (time <= 0) {
                logContentCall.setDuration(0);
            } else {
                logContentCall.setDuration((int) ((hangupTime - time) / 1000));
            }
            logContent = logContentCall;
        } else {
            ChatContentCallFailed logContentCall = new ChatContentCallFailed();
            logContentCall.setAlertingDuration((int) ((hangupTime - time) / 1000));
            logContentCall.setCause(cause);
            logContent = logContentCall;
        }
        return logContent;
    }

    /**
     * Repeated calls for the same LinphoneCall return the same log; the first call creates a
     * success-type entry holding the live call and registers it.
     */
    static MHIChatLog getOrCreateLog(MHISession session, long bareUserId, LinphoneCall linphoneCall, boolean bVideo) {
        MxLog.debug(linphoneCall);
        if (linphoneCall == null) {
            MxLog.warn("异常call 为空");
            return null;
        }

        CallInfo callInfo = callInfos.get(linphoneCall);
        if (callInfo != null) {
            return callInfo.log;
        }

        CallLogInfo info = createCallLogInfo(session, bareUserId, bVideo, null);
        if (info == null)
            return null;

        ChatContentCall content = new ChatContentCall();
        content.setLinphoneCall(linphoneCall);
        info.content = content;

        MHIChatLog log = info.toChatLog(session);
        callInfos.put(linphoneCall, new CallInfo(log, bVideo));
        return log;
    }


    /**
     * Returns null when the call was never registered, so recordLog builds a fresh log. On
     * success, the duration is recomputed and saved before the live call is detached; on failure,
     * the type flag and content are replaced. The entry is removed in both cases.
     */
    private static MHIChatLog updateExistingLog(LinphoneCall linphoneCall, IMHConference.ReleaseCause cause) {

        CallInfo callInfo = callInfos.get(linphoneCall);
        if (callInfo == null || callInfo.log == null)
            return null;
        MHIChatLog logResult = callInfo.log;
        MxLog.debug("update exist log");
        if(cause == null) {
            ChatContentCall logContent = (ChatContentCall) callInfo.log.getContent();
            logContent.updateDuration(callInfo.log);
            MHChatLogService.getInstance().setLogContent(callInfo.log, logContent);
            logContent.setLinphoneCall(null);
        } else{
            int typeId = callInfo.video ? ChatContentCallFailed.TYPE_VIDEO.getId() : ChatContentCallFailed.TYPE_AUDIO.getId();
            ChatContent chatContent = createChatContent(cause, linphoneCall.getHangupTime(), linphoneCall.getAlertTime());
            MHChatLogService.getInstance().setLogFlag(callInfo.log, typeId);
            MHChatLogService.getInstance().setLogContent(callInfo.log, chatContent);
        }
        callInfos.remove(linphoneCall);
        return logResult;
    }

    static MHIChatLog recordLog(MHISession session, long userId, LinphoneCall linphoneCall, boolean bVideo, IMHConference.ReleaseCause cause) {
        MHIChatLog logExists = updateExistingLog(linphoneCall, cause);
        if(logExists != null)
            return logExists;

        // A null call gives zero times, so a success log gets duration 0.
        long distTime = linphoneCall == null ? 0 : linphoneCall.getAlertTime();
        long connectTime = linphoneCall == null ? 0 : linphoneCall.getConnectedTime();
        long hangupTime = linphoneCall == null ? 0 : linphoneCall.getHangupTime();

        MxLog.debug(distTime, connectTime, hangupTime);
        // Failures measure from the alert time, successes from the connect time.
        long startTime = cause != null ? distTime : connectTime;
        return createChatLog(session, userId, hangupTime, startTime, bVideo, cause);
    }
}
