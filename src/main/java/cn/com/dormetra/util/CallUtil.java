/*
 * Gates and launches calls through the SDK's conference service. Public entry points first check
 * that the contact is contactable or the group callable, and that no call is in progress; if a
 * check fails they show a dialog instead of a conference. Each create or join request carries a
 * callback that reports its outcome to the caller's ProgressHandler as messages with fixed what
 * codes. Any non-null conference returned straight away is announced on the default EventBus.
 * Group calls first ask the service whether the group already has a conference, then let the user
 * join it or start one. Internal builds switch the SDK log preference on for thirty seconds around
 * the non-admin create and join requests.
 */
package cn.com.dormetra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.activity.UrlHandlerActivity;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.linphone.MHLinphonePreference;

public class CallUtil {

    /**
     * Relays the result of a join request to the ProgressHandler: done sends an empty message with
     * one code, and failure sends another code with the SDK's error text in obj. These codes
     * differ from those of CreateConfCallback, so one handler can tell join results from create
     * results.
     */
    private static class JoinConfCallback extends MHOperationCallback.ErrorMessageCallback {
        ProgressHandler progressHandler;

        JoinConfCallback(ProgressHandler progressHandler) {
            this.progressHandler = progressHandler;
        }

        @Override
        public void onFailure(int status, String errorMessage) {
            Message msg = new Message();
            msg.what = 20190105;
            msg.obj = errorMessage;
            progressHandler.sendMessage(msg);
        }

        @Override
        public void onDone() {
            progressHandler.sendEmptyMessage(20190104);
        }
    }

    /**
     * Same relay as JoinConfCallback but for create requests, with its own pair of what codes;
     * failure again puts the error text in obj.
     */
    private static class CreateConfCallback extends MHOperationCallback.ErrorMessageCallback {
        ProgressHandler progressHandler;

        CreateConfCallback(ProgressHandler progressHandler) {
            this.progressHandler = progressHandler;
        }

        @Override
        public void onFailure(int status, String errorMessage) {
            Message msg = new Message();
            msg.what = 20190101;
            msg.obj = errorMessage;
            progressHandler.sendMessage(msg);
        }

        @Override
        public void onDone() {
            progressHandler.sendEmptyMessage(20190102);
        }
    }

    /**
     * Posted on the default EventBus as soon as a create or join call returns a conference,
     * carrying that conference object to subscribers.
     */
    public static class MessageEventConfCreated {
        public final IMHConference conference;

        MessageEventConfCreated(IMHConference conference) {
            this.conference = conference;
        }
    }

    /**
     * Returns true only for a contactable contact. Otherwise it shows a blocking dialog offering a
     * friend request and returns false at once, without waiting for the user's answer. A null
     * summary falls back to the default prompt.
     */
    public static boolean checkFriendship(final Activity activity, final MHIContact contact, String summary) {
        if (!contact.isContactable()) {
            if (summary == null) {
                summary = "您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。是否现在发送验证？";
            }
            new AlertDialog.Builder(activity)
                .setTitle("注意")
                .setMessage(summary)
                .setCancelable(false)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(activity, UrlHandlerActivity.class);
                        i.putExtra("addcontact", contact.getId());
                        activity.startActivity(i);
                    }
                })
                .show();
            return false;
        }
        return true;
    }

    /**
     * The activity argument is not used. A group is callable only when it is non-null, not
     * dismissed and the current user is a member of it.
     */
    public static boolean canCallGroup(Activity activity, MHIGroup group) {
        return group != null && !group.isDismissed() && group.isSelfMember();
    }

    /**
     * Returns true when the application is not busy. When it is busy it returns false at once and
     * shows a dialog unless the activity is finishing. With showHangupOp the negative button exits
     * the current conference; otherwise the dialog has only a dismiss button. The user's answer
     * never changes the return value.
     */
    public static boolean checkNotInCall(Activity activity, boolean showHangupOp) {
        if (PhoneCallApplication.isBusy()) {
            // Skipping the dialog for a finishing activity avoids attaching a window to an
            // activity being torn down; the result is still false.
            if (!activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("您已经在会议或呼叫中").setMessage("请结束当前呼叫或会议，再发起新呼叫");
                if (showHangupOp) {
                    builder.setPositiveButton("取消", null);
                    builder.setNegativeButton("挂断该呼叫", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The current conference is looked up when the button is pressed, not
                            // when the dialog is built, so the button exits whatever conference is
                            // active at that moment.
                            final IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
                            final IMHConference conference = conferenceService.getCurrentConference();
                            conferenceService.exitConf(conference);
                        }
                    });
                } else {
                    builder.setPositiveButton("确定", null);
                }
                builder.create().show();
            }
            return false;
        }
        return true;
    }


    /**
     * A null contact gives null. The friendship check runs before the busy check, and &&
     * short-circuits, so a non-contactable contact gets only the friend-request dialog, never a
     * second busy dialog. Null is also returned when either check fails, so callers must treat
     * null as not started.
     */
    public static IMHConference startContactCall(Activity activity, MHIContact contact, boolean isVideoCall, ProgressHandler progressHandler) {
        if (contact == null) {
            return null;
        }
        if (checkFriendship(activity, contact, null) && checkNotInCall(activity, true)) {
            return startContactConference(contact, isVideoCall, progressHandler);
        }
        return null;
    }

    /**
     * Same null and check rules as startContactCall, but the progress text is shown before the
     * request, and the conference is created through the admin API with the given sponsor and call
     * options.
     */
    public static IMHConference startAdminContactCall(Activity activity, MHIContact contact, boolean isVideoCall, String sponsor, String callOptions, ProgressHandler progressHandler) {
        if (contact == null) {
            return null;
        }
        if (checkFriendship(activity, contact, null) && checkNotInCall(activity, true)) {
            progressHandler.showProgress("正在为您呼叫");
            return createContactCall(contact, isVideoCall, sponsor, callOptions, progressHandler);
        }
        return null;
    }

    /**
     * Only the busy check runs here. broadcastMode is passed through to the admin group request.
     */
    public static IMHConference startAdminGroupCall(Activity activity, MHIGroup group, boolean isVideoCall, String sponsor, String callOptions, boolean broadcastMode, ProgressHandler progressHandler) {
        if (checkNotInCall(activity, true)) {
            progressHandler.showProgress("正在为您呼叫");
            return createGroupCall(group, isVideoCall, sponsor, callOptions, broadcastMode, progressHandler);
        }
        return null;
    }


    /**
     * Shows a failure toast when the admin request returns null, and returns the conference either
     * way; createGroupCall below does the same for groups.
     */
    private static IMHConference createContactCall(MHIContact contact, boolean isVideoCall, String sponsor, String callOptions, ProgressHandler progressHandler) {
        IMHConference conference = createAdminContactConference(contact, sponsor, callOptions, progressHandler);
        MxLog.info2(conference);
        if (conference == null) {
            WidgetUtil.showToast("发起呼叫失败");
        }
        return conference;
    }

    private static IMHConference createGroupCall(MHIGroup group, boolean isVideoCall, String sponsor, String callOptions, boolean broadcastMode, ProgressHandler progressHandler) {
        IMHConference conference = createAdminGroupConference(group, sponsor, callOptions, broadcastMode, progressHandler);
        MxLog.info2(conference);
        if (conference == null) {
            WidgetUtil.showToast("发起呼叫失败");
        }
        return conference;
    }


    /**
     * The video flag is applied to the returned conference after creation, because
     * createContactConference takes no such flag. A toast reports either outcome.
     */
    private static IMHConference startContactConference(MHIContact contact, boolean isVideoCall, ProgressHandler progressHandler) {
        IMHConference conference = createContactConference(contact, progressHandler);
        MxLog.info2(conference);
        if (conference == null) {
            WidgetUtil.showToast("发起呼叫失败");
        } else {
            WidgetUtil.showToast("正在发起呼叫...");
            conference.setVideoCall(isVideoCall);
        }
        return conference;
    }

    /**
     * In internal builds this first turns the SDK log preference on and schedules a Timer task 30
     * * 1000 = 30000 ms later to turn it off. Each call starts its own Timer.
     */
    private static IMHConference createContactConference(MHIContact contact, ProgressHandler progressHandler) {
        /* Preference: sdk_log*/
        if (SharePreferenceUtil.isInternalVersion()) {
            MxLog.info2("createConference contact open sdk_log");
            MHLinphonePreference.getInstance().SDK_LOG.setValue(true);
            long delay = 30 * 1000;

            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    MHLinphonePreference.getInstance().SDK_LOG.setValue(false);
                    MxLog.info2("createConference contact close sdk_log");
                }
            }, delay);
        }
        // The session comes from SessionUtil here, while the admin paths ask the session service
        // directly.
        MHISession params = SessionUtil.getSessionByContact(contact);
        IMHConference conference = MHCore.getInstance().getConferenceService().createConference(params, true, false, new CreateConfCallback(progressHandler));
        if (conference != null) {
            EventBus.getDefault().post(new MessageEventConfCreated(conference));
        }
        return conference;
    }

    /**
     * Admin one-to-one create. sponsor and callOptions are forwarded to createAdminConference,
     * with fixed empty strings and nulls in the other slots. This path does not toggle the SDK
     * log.
     */
    private static IMHConference createAdminContactConference(MHIContact contact, String sponsor, String callOptions, ProgressHandler progressHandler) {
        MHISession session = MHCore.getInstance().getSessionService().getSession(contact);
        IMHConference conference = MHCore.getInstance().getConferenceService().createAdminConference(session, "", "", true, false, null, sponsor, callOptions, null, null, new CreateConfCallback(progressHandler));
        if (conference != null) {
            EventBus.getDefault().post(new MessageEventConfCreated(conference));
        }
        return conference;
    }

    private static IMHConference createAdminGroupConference(MHIGroup group, String sponsor, String callOptions, boolean broadcastMode, ProgressHandler progressHandler) {
        MHISession session = MHCore.getInstance().getSessionService().getSession(group);
        // Differs from the contact version only in using the group's session and in passing
        // broadcastMode where the contact version passes true.
        IMHConference conference = MHCore.getInstance().getConferenceService().createAdminConference(session, "", "", broadcastMode, false, null, sponsor, callOptions, null, null, new CreateConfCallback(progressHandler));
        if (conference != null) {
            EventBus.getDefault().post(new MessageEventConfCreated(conference));
        }
        return conference;
    }


    /**
     * Joins the group's conference and hands the microphone mute flag to the service. The video
     * flag is set only once the service returns a conference, and results arrive through
     * JoinConfCallback.
     */
    public static void joinGroupConference(MHIGroup group, ProgressHandler progressHandler, boolean isVideoCall, boolean muteMicrophone) {
        /* Preference: sdk_log*/
        if (SharePreferenceUtil.isInternalVersion()) {
            MxLog.info2("joinConf open sdk_log");
            MHLinphonePreference.getInstance().SDK_LOG.setValue(true);
            long delay = 30 * 1000;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    MHLinphonePreference.getInstance().SDK_LOG.setValue(false);
                    MxLog.info2("joinConf group close sdk_log");
                }
            }, delay);
        }
        MHIGroup params = group;
        IMHConferenceService iConfService = MHCore.getInstance().getConferenceService();
        IMHConference conference = iConfService.joinConference(
                params,
                muteMicrophone,
                new JoinConfCallback(progressHandler));
        if (conference != null) {
            conference.setVideoCall(isVideoCall);
            EventBus.getDefault().post(new MessageEventConfCreated(conference));
        }
    }

    /**
     * Same as joinGroupConference, except that the service receives a ConfMode instead of a mute
     * flag.
     */
    public static void joinGroupConferenceWithMode(MHIGroup group, ProgressHandler progressHandler, boolean isVideoCall, IMHConference.ConfMode mode) {
        /* Preference: sdk_log*/
        if (SharePreferenceUtil.isInternalVersion()) {
            MxLog.info2("joinConf open sdk_log");
            MHLinphonePreference.getInstance().SDK_LOG.setValue(true);
            long delay = 30 * 1000;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    MHLinphonePreference.getInstance().SDK_LOG.setValue(false);
                    MxLog.info2("joinConf group close sdk_log");
                }
            }, delay);
        }
        MHIGroup params = group;
        IMHConferenceService iConfService = MHCore.getInstance().getConferenceService();
        IMHConference conference = iConfService.joinConference(
                params,
                mode,
                new JoinConfCallback(progressHandler));
        if (conference != null) {
            conference.setVideoCall(isVideoCall);
            EventBus.getDefault().post(new MessageEventConfCreated(conference));
        }
    }

    /**
     * Creates a new conference from SessionUtil's group session, with the same logging window as
     * the other non-admin paths.
     */
    private static void createGroupConference(MHIGroup group, ProgressHandler progressHandler, boolean isVideoCall, boolean broadcastMode, boolean muteMicrophone) {
        /* Preference: sdk_log*/
        if (SharePreferenceUtil.isInternalVersion()) {
            MxLog.info2("createConference group open sdk_log");
            MHLinphonePreference.getInstance().SDK_LOG.setValue(true);
            long delay = 30 * 1000;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    MHLinphonePreference.getInstance().SDK_LOG.setValue(false);
                    MxLog.info2("createConference group close sdk_log");
                }
            }, delay);
        }
        MHISession params = SessionUtil.getSessionByGroup(group);
        boolean videoConf = true;
        // Because videoConf is always true, the second argument is the negation of isVideoCall:
        // true gives false, and false gives true.
        IMHConference conference = MHCore.getInstance().getConferenceService().createConference(params, isVideoCall ? false : videoConf, broadcastMode, new CreateConfCallback(progressHandler));
        if (conference != null) {
            conference.setVideoCall(muteMicrophone);
            EventBus.getDefault().post(new MessageEventConfCreated(conference));
        }
    }

    /**
     * Passes its arguments unchanged to dispatchGroupCall and performs no membership or busy
     * checks.
     */
    public static void startGroupCall(MHIGroup group, boolean isVideoCall, final ProgressHandler progressHandler, boolean isChooseCreateConf, boolean broadcastMode, boolean muteMicrophone) {
        dispatchGroupCall(group, isVideoCall, progressHandler, isChooseCreateConf, broadcastMode, muteMicrophone);
    }

    /**
     * Posts the join to the main thread and returns at once. On that thread the progress text is
     * shown right after the join request is issued.
     */
    public static void joinGroupAsync(MHIGroup group, boolean isVideoCall, final ProgressHandler progressHandler, boolean muteMic, IMHConference.ConfMode mode, boolean needHoldKeeper) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CallUtil.joinGroupConferenceWithMode(group, progressHandler, isVideoCall, mode);
                progressHandler.showProgress("正在加入会议...");
            }
        });
    }

    /**
     * A null group returns quietly; otherwise the membership and busy checks must both pass. The
     * service is then asked for a conference id for the group. Success means a conference is
     * running, and the user is offered the chance to join it. Failure leads to an offer to start a
     * new conference.
     */
    public static void callGroup(final Activity activity, MHIGroup group, final boolean isVideoCall, final ProgressHandler progressHandler) {
        if (group == null) {
            return;
        }
        if (canCallGroup(activity, group) && checkNotInCall(activity, true)) {
            MHCore.getInstance().getConferenceService().queryConfIdByGroup(String.valueOf(group.getId()), new MHOperationCallback.StringCallback() {
                @Override
                public void onSuccess(String confId) {
                    super.onSuccess(confId);
                    String videoMsg = "会议进行中，是否视频方式加入会议？";
                    String audioMsg = "会议进行中，是否音频方式加入会议？";
                    Runnable callback = new Runnable() {
                        @Override
                        public void run() {
                            // A last flag of true selects the join path in dispatchGroupCall.
                            dispatchGroupCall(group, isVideoCall, progressHandler, true, false, true);
                        }
                    };
                    DialogUtil.showMxSingleButtonDialog(activity, "群会议", isVideoCall ? videoMsg : audioMsg, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.run();
                        }
                    });
                }

                @Override
                public void onFailure(int status, @Nullable String errorMessage) {
                    super.onFailure(status, errorMessage);
                    String msg;
                    if (isVideoCall) {
                        msg = "向所有群成员发起视频会议吗？";
                    } else {
                        msg = "向所有群成员发起音频会议吗";
                    }
                    // Groups with more than 6 members get a two-button choice. For example, 7
                    // members shows both buttons, while 6 or fewer shows a single confirm. Every
                    // button goes to the create path; they differ only in isChooseCreateConf,
                    // which is true for the first button and false otherwise.
                    if (group.getMemberCount() > 6) {
                        DialogUtil.showDialogAsync(activity, "群会议", msg, "自己入会",
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dispatchGroupCall(group, isVideoCall, progressHandler, true, false, false);
                                }
                            }, "呼叫全员", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dispatchGroupCall(group, isVideoCall, progressHandler, false, false, false);
                                }
                            });
                    } else {
                        DialogUtil.showMxSingleButtonDialog(activity, "群会议", msg,
                            null, new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dispatchGroupCall(group, isVideoCall, progressHandler, false, false, false);
                                }
                            });
                    }

                }
            });
        }
    }

    /**
     * Logs the arguments, then returns if the group is null. Otherwise it picks create or join
     * from the last flag and runs that request on the main thread, showing the matching progress
     * text right after the request is issued.
     */
    private static void dispatchGroupCall(final MHIGroup group, final boolean isVideoCall, final ProgressHandler progressHandler, final boolean isChooseCreateConf, final boolean broadcastMode, final boolean muteMicrophone) {
        MxLog.debug(group, isVideoCall, isChooseCreateConf);
        if (group == null){
            return;
        }
        // the last flag selects joining a running conference instead of creating one
        final boolean isCreateMeeting = !muteMicrophone;
        if (isCreateMeeting) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    createGroupConference(group, progressHandler, isChooseCreateConf, broadcastMode, isVideoCall);
                    progressHandler.showProgress("正在创建会议...");
            }
            });
        } else {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CallUtil.joinGroupConference(group, progressHandler, isVideoCall, broadcastMode);
                    progressHandler.showProgress("正在加入会议...");
                }
            });
        }
    }
}
