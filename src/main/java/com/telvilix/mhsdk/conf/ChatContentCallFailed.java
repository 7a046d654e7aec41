/*
 * Holds the content of a chat log entry for an audio or video call that did not connect: a release
 * cause and the seconds the call rang. Both message types share one handler that creates an empty
 * instance, which deserialize or the setters then fill. getDisplayText and getDisplayDetail turn
 * the stored cause into Chinese text whose wording depends on whether the log was sent by the
 * local user. The static helpers map a finished call's SIP error code, then its call log status,
 * to a ReleaseCause, with null meaning the call succeeded.
 */
package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.session.ChatContent;
import com.telvilix.mhsdk.session.ChatContentType;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import junit.framework.Assert;

import org.linphone.core.ErrorInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;

public class ChatContentCallFailed extends ChatContent implements MHWatch4ChatContentCallFailed.ChatContentCallFailedWatchable {

    private static final byte serialVersionUID = 1;

    /**
     * Shared by TYPE_AUDIO and TYPE_VIDEO and ignores its argument, so audio versus video is known
     * only from the log's type id, not from the content object.
     */
    private static ChatContentType.ChatContentHandler chatContentHandler = new ChatContentType.ChatContentHandler() {
        @Override
        public ChatContent create(ChatContentType chatContentType) {
            return new ChatContentCallFailed();
        }
    };

    /**
     * 音频呼叫失败
     */
    public static final ChatContentType TYPE_AUDIO = new ChatContentType(2006, "CALL_AUDIO_FAILED", chatContentHandler);
    /**
     * 视频呼叫失败
     */
    public static final ChatContentType TYPE_VIDEO = new ChatContentType(2008, "CALL_VIDEO_FAILED", chatContentHandler);

    /**
     * The setters pass writes to the watch helper instead of assigning these fields; within this
     * class only deserialize assigns them directly.
     */
    @NotifiableField
    private IMHConference.ReleaseCause cause;
    @NotifiableField
    private int alertingDuration;

    // 空方法，调用时会加载本类及其消息类型
    static void ensureLoaded() {
    }

    /**
     * Picks the voice or video tag from the log's type id, then appends the detail text; a type id
     * that is neither failed-call type fails the assertion.
     */
    @Override
    public String getDisplayText(MHIChatLog chatLog) {
        StringBuilder sb = new StringBuilder();
        if (chatLog.getType() == TYPE_AUDIO.getId()) {
            sb.append("[语音呼叫]");
        } else {
            Assert.assertTrue(chatLog.getType() == TYPE_VIDEO.getId());
            sb.append("[视频呼叫]");
        }
        sb.append(getDisplayDetail(chatLog));
        return sb.toString();
    }

    /**
     * cause must be set, since a switch on a null enum throws NullPointerException; NETWORK, OTHER
     * and any other unlisted cause fall through to the generic call-failed text.
     */
    @Override
    public String getDisplayDetail(MHIChatLog log) {
        String display;
        String ringWarning = "";
        // The ring suffix is added only for 1 to 998 seconds, so 0 or larger values show nothing;
        // for example, 12 gives "，响铃12秒".
        if (alertingDuration > 0 && alertingDuration < 999) {
            ringWarning = "，响铃" + alertingDuration + "秒";
        }
        switch (cause) {
            case CALLER_CANCEL: {
                // Because + binds tighter than ?:, the suffix joins only the text for calls not
                // sent by me, so a caller who cancelled sees just "已取消".
                display = log.isSentByMe() ? "已取消" : "对方已取消" + ringWarning;
                return display;
            }
            case CALLEE_NO_ANSWER: {
                display = log.isSentByMe() ? "对方无应答" : "未接听" + ringWarning;
                return display;
            }
            case CALLEE_REJECT: {
                display = log.isSentByMe() ? "对方已拒接" : "已拒接" + ringWarning;
                return display;
            }
            case CALLEE_BUSY: {
                display = log.isSentByMe() ? "对方正忙" : "未接听";
                return display;
            }
            case CALLEE_NOT_REACHABLE: {
                display = log.isSentByMe() ? "对方关机或网络不通" : "未接听";
                return display;
            }
        }
        return "呼叫失败";
    }

    /**
     * The layout is a version byte 1, the cause's int value, then the ring seconds, and
     * deserialize reads them in that order, so both must change together; cause must be non-null
     * here.
     */
    @Override
    protected void serialize(ObjectOutputStream os) throws IOException {
        os.writeByte(1);
        os.writeInt(cause.getValue());
        os.writeInt(alertingDuration);
    }

    @Override
    protected void deserialize(ObjectInputStream is) throws IOException {
        byte version = is.readByte();
        if (version != 1) {
            throw new IOException();
        }
        cause = IMHConference.ReleaseCause.valueOf(is.readInt());
        alertingDuration = is.readInt();
    }

    // 根据SIP错误码得到呼叫取消的原因
    private static IMHConference.ReleaseCause getCauseFromSipCode(ErrorInfo errorInfo) {
        // Null details become empty, so the contains checks below simply miss instead of throwing.
        String errorDetail = errorInfo.getDetails();
        if(errorDetail == null) {
            errorDetail = "";
        }
        IMHConference.ReleaseCause cause = null;
        int sipCode = errorInfo.getProtocolCode();
        // 480 is split by the details text: NORMAL_CLEARING or NO_ANSWER give no answer,
        // NO_USER_RESPONSE gives unreachable, anything else gives OTHER.
        switch (sipCode) {
            case 480:
                if (errorDetail.contains("NORMAL_CLEARING")) {
                    cause = IMHConference.ReleaseCause.CALLEE_NO_ANSWER;
                } else if (errorDetail.contains("NO_ANSWER")) {
                    cause = IMHConference.ReleaseCause.CALLEE_NO_ANSWER;
                } else if (errorDetail.contains("NO_USER_RESPONSE")) {
                    cause = IMHConference.ReleaseCause.CALLEE_NOT_REACHABLE;
                } else {
                    cause = IMHConference.ReleaseCause.OTHER;
                }
                break;
            case 486:
                cause = IMHConference.ReleaseCause.CALLEE_BUSY;
                break;
            case 487:
                cause = IMHConference.ReleaseCause.CALLER_CANCEL;
                break;
            case 503:
                cause = IMHConference.ReleaseCause.NETWORK;
                break;
            case 603:
                cause = IMHConference.ReleaseCause.CALLEE_REJECT;
                break;
            // Codes 200–299 leave cause null, meaning success; any other unlisted code, for
            // example 404, becomes OTHER.
            default:
                if(200 > sipCode || sipCode > 299)
                    cause = IMHConference.ReleaseCause.OTHER;
        }
        return cause;
    }

    // 根据SDK层结束原因及SIP错误码得到呼叫取消的原因
    static IMHConference.ReleaseCause getCauseFromCall(LinphoneCall call) {
        // Only an OTHER result is refined from the call log status: Aborted and Declined both
        // become caller cancel, Missed becomes no answer, and Success becomes null. Other statuses
        // keep OTHER, and a null from a 2xx code passes through unchanged.
        IMHConference.ReleaseCause cause = getCauseFromSipCode(call.getErrorInfo());
        if (cause == IMHConference.ReleaseCause.OTHER) {
            LinphoneCallLog.CallStatus state = call.getCallLog().getStatus();
            if (state == LinphoneCallLog.CallStatus.Aborted) {
                cause = IMHConference.ReleaseCause.CALLER_CANCEL;
            } else if (state == LinphoneCallLog.CallStatus.Declined) {
                cause = IMHConference.ReleaseCause.CALLER_CANCEL;
            } else if (state == LinphoneCallLog.CallStatus.Missed) {
                cause = IMHConference.ReleaseCause.CALLEE_NO_ANSWER;
            } else if (state == LinphoneCallLog.CallStatus.Success) {
                cause = null;
            }
        }
        return cause;
    }

    public IMHConference.ReleaseCause getCause() {
        return cause;
    }

    public void setCause(IMHConference.ReleaseCause cause) {
        MHWatch4ChatContentCallFailed.Helper.setCause(this, cause);
    }

    public int getAlertingDuration() {
        return alertingDuration;
    }

    public void setAlertingDuration(int alertingDuration) {
        MHWatch4ChatContentCallFailed.Helper.setAlertingDuration(this, alertingDuration);
    }

    @Override
    public void addChatContentCallFailedWatcher(MHWatch4ChatContentCallFailed.ChatContentCallFailedWatcher watcher, MHThreadModeEnum threadMode, long lifeTime) {
        MHWatch4ChatContentCallFailed.Helper.addWatcher(this, watcher, threadMode, lifeTime);
    }

    @Override
    public void addChatContentCallFailedWatcher(MHWatch4ChatContentCallFailed.ChatContentCallFailedWatcher watcher) {
        MHWatch4ChatContentCallFailed.Helper.addWatcher(this, watcher);
    }

    @Override
    public void addChatContentCallFailedWatcher(MHWatch4ChatContentCallFailed.ChatContentCallFailedWatcherCombined watcher, MHThreadModeEnum threadMode, long lifeTime) {
        MHWatch4ChatContentCallFailed.Helper.addWatcher(this, watcher, threadMode, lifeTime);
    }

    @Override
    public void addChatContentCallFailedWatcher(MHWatch4ChatContentCallFailed.ChatContentCallFailedWatcherCombined watcher) {
        MHWatch4ChatContentCallFailed.Helper.addWatcher(this, watcher);
    }
}
