/*
 * Routes server push messages about conferences to the conference objects they concern. Each
 * nested handler's onMessage reads a conference id from the JSON payload and looks the conference
 * up through ConfManager or ConfService. It then passes the parsed payload to a method on MHConf
 * or ConfService, and most handlers drop the message when no conference is found.
 * ConfInviteHandler keeps one pending invite across the push callback, the conference-creation
 * callback and Linphone call-state callbacks, and uses it to send a call-me request once the line
 * is free. For deputy accounts, waitMainInConf polls the main service to decide whether to join.
 */
package com.telvilix.mhsdk.conf;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.lab.LabDeviceStatus;
import com.telvilix.mhsdk.lab.LabExamExtend;
import com.telvilix.mhsdk.lab.LabExamStartingBean;
import com.telvilix.mhsdk.lab.IMHLabInfoModel;
import com.telvilix.mhsdk.lab.MHLabInfoService;
import com.telvilix.mhsdk.mainservice.MainServiceFactory;
import com.telvilix.mhsdk.mainservice.MainServiceInterface;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * Container for the push handlers; the static confService below is shared by several of them,
 * while others call ConfService.getInstance() directly.
 */
class PushHandler {

    /**
     * Captured once when PushHandler is initialized and read by the invite, status and
     * member-reenter handlers.
     */
    private static final ConfService confService = ConfService.getInstance();

    /** 收到呼叫通知后的呼叫 */
    static class ConfInviteHandler implements MHIPushMessageHandler, LinphoneSimpleListener.LinphoneOnCallStateChangedListener {
        /**
         * Set from the return value of createConfFromPush; read later as handler.conf by
         * handleInvite and by the deputy rejoin path.
         */
        private MHConf conf = null;
        private String confId; //会议Id
        /**
         * Copied from the push's "required" field in handleInvite. While it stays true, a
         * CallReleased within the time window triggers a delayed call-me request. It is cleared
         * after that request, or right away when the invite could be joined directly.
         */
        private boolean required;
        /**
         * SystemClock.elapsedRealtime() at the moment a required invite was handled. Elapsed time
         * since boot keeps the 60 s window unaffected by wall-clock changes.
         */
        private long startTime;
        /**
         * Result reported by waitMainInConf for deputy accounts. When true, the next CallReleased
         * makes this account join the invited conference's group.
         */
        private boolean mainInConf;

        public ConfInviteHandler() {
            // From here on, every call-state change of the Linphone core reaches this instance.
            LinphoneManager.addListener(this);
        }

        @Override
        public void onMessage(final String message, final JsonObject json, String from) {
            //inviter 自己，则直接拦截，不接通
            if (ObjectUtil.objectsEqual(GsonUtil.getString(json,"inviter"),String.valueOf(MHCore.getInstance().getContactService().getMyId()))){
                // My contact id is turned into text with String.valueOf before the comparison, so
                // the match is made on the string form of the inviter field.
                MxLog.debug("inviter is myself");
                return;
            }
            //请勿打扰时忽略呼叫
            if (ConfService.getInstance().isDoNotDisturb()){
                MxLog.info2("dnd is set, ignore incoming call.");
                return;
            }

            //gid 字段可能不存在，补为空串
            if (!json.has("gid")) {
                // The field is added to the same JsonObject that createConfFromPush and later
                // handleInvite read.
                json.addProperty("gid", "");
            }
            // Stored before the asynchronous creation finishes; handleInvite compares the current
            // conference's id with this value.
            confId = GsonUtil.getString(json, "id");
            conf = ConfManager.getInstance().createConfFromPush(json, new MHOperationCallback.SimpleCallback() {
                @Override
                public void onDone() {
                    // handleInvite is static, so this handler is passed in explicitly for it to
                    // read and update the invite state.
                    handleInvite(ConfInviteHandler.this, json);
                }

                @Override
                protected void onError(int code) {
                    // Only logged; the invite fields keep whatever values they had.
                    super.onError(code);
                    MxLog.error("push connect failure");
                }
            });
        }

        @Override
        public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
            MxLog.info2("StateChanged : " + (SystemClock.elapsedRealtime() - this.startTime));
            //Tips: 在这里，无法确保回调的状态为请求结束是当前这次请求。所以在这里的判断为：1.必须在呼叫我成功后的 60s 内回调,
            // 2.必须 linphone 的状态为CallReleased
            if (this.required && (SystemClock.elapsedRealtime() - this.startTime <= 60 * 1000) && !TextUtils.isEmpty(this.confId) && state == LinphoneCall.State.CallReleased) {
                // Registrations are refreshed at once, and the call-me request follows 2 s later
                // on the service thread.
                LinphoneCore from = LinphoneManager.getLc();
                if (null != from) {
                    from.refreshRegisters();
                }
                ThreadUtil.runOnServiceThreadDelayed(2 * 1000, new Runnable() {
                    @Override
                    public void run() {
                        // The fields are reset only inside the delayed task. Another CallReleased
                        // inside those 2 s still sees required as true and schedules one more
                        // request.
                        ConfRequestUtil.callMe(confId, null);
                        required = false;
                        startTime = 0L;
                    }
                });
            }
            // This branch does not depend on required, so both branches can fire on the same
            // release.
            if (MHAppRuntimeInfo.isDeputy() && state == LinphoneCall.State.CallReleased) {
                if (this.mainInConf && !TextUtils.isEmpty(this.confId)) {
                    MxLog.info2("deputy :副号成功挂断当前会议并加入主号的会议，会议ID:" + this.confId);
                    ThreadUtil.runOnServiceThreadDelayed(2 * 1000, new Runnable() {
                        @Override
                        public void run() {
                            // If creation returned no conference, only the state is cleared.
                            if (conf != null) {
                                // Joins through the conference's group rather than its id.
                                confService.joinConference(conf.getGroup(), false, null);
                            }
                            confId = null;
                            mainInConf = false;
                        }
                    });
                } else {
                    MxLog.info2("deputy :副号正常离开会议");
                }
            }
        }

        /**
         * There are three paths. For a required invite, a busy line, or no Linphone core, only
         * leaves a different current conference and keeps required set, so onCallStateChanged
         * retries after the release; a free line joins at once. For a deputy, a free line joins,
         * and a busy line in a different conference waits for the main account first. Any other
         * account joins directly.
         */
        private static void handleInvite(ConfInviteHandler handler,final JsonObject json) {

            final IMHConference conference = ConfService.getInstance().getCurrentConf();

            handler.required = GsonUtil.optBoolean(json, "required", false);
            if (handler.required) {
                handler.startTime = SystemClock.elapsedRealtime();
                LinphoneCore lc = LinphoneManager.getLc();
                // A missing core is treated the same as an active call.
                if (lc==null || lc.getCallsNb()>0){
                    if (conference!=null && !conference.getId().equals(handler.confId)){
                        ThreadUtil.runOnServiceThread(new Runnable() {
                            @Override
                            public void run() {
                                ConfService.getInstance().exitConf(conference);
                            }
                        });
                    }
                }
                else{
                    // This join runs on the calling thread, while the other paths post joinConf to
                    // the main thread.
                    joinConf(conference,handler.conf);
                    handler.required =false;
                    handler.startTime =0;

                }
                // Keeps required invites out of the deputy logic below.
                return;
            }
            // 主副号逻辑
            if (MHAppRuntimeInfo.isDeputy()){
                LinphoneCore lc = LinphoneManager.getLc();
                //电话没接通进入该逻辑
                if (null == lc || lc.getCallsNb() <= 0) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            joinConf(conference,handler.conf);
                        }
                    });
                }
                else{
                    // When the current conference is the invited one, or there is none, a busy
                    // deputy does nothing further here.
                    if (conference != null && !conference.getId().equals(handler.confId)) {
                        // The callback can run on the Timer thread, which is why the join is
                        // posted to the main thread. A true result leaves the join to
                        // onCallStateChanged once the current call is released.
                        waitMainInConf(handler.confId, new ICheckMainInConf() {
                            @Override
                            public void onCheckResult(boolean inMainConf) {
                                handler.mainInConf = inMainConf;
                                if (!handler.mainInConf){
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            joinConf(conference,handler.conf);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
            else{
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        joinConf(conference,handler.conf);
                    }
                });
            }
        }

        /**
         * Does nothing when conf is null. Example: current conference A and an invite for B first
         * passes B to handleCalleeBusy, then refreshes registrations and sends callMe("B"). An
         * invite for A itself skips the busy step.
         */
        private static void joinConf(IMHConference conference,@Nullable MHConf conf){
            if (conf != null) {
                if (conference!=null && !conference.getId().equals(conf.getId())){
                    ConfService.getInstance().handleCalleeBusy(conf);
                }
                LinphoneCore from = LinphoneManager.getLc();
                if (null !=from){
                    from.refreshRegisters();
                }
                ConfRequestUtil.callMe(conf.getId(), null);
            }
        }

    }

    /**
     * Receives true once the main account is seen in the conference, and false when polling times
     * out.
     */
    interface ICheckMainInConf{
        void onCheckResult(boolean inMainConf);
    }

    /**
     * Checks once on the caller's thread; if the main account is already in, it leaves any other
     * current conference and reports true at once. Otherwise a Timer polls immediately and then
     * every 10 s, and the first tick with more than 30 s elapsed and no main account reports
     * false. Without a main service the callback is never invoked.
     */
    private static void waitMainInConf(final String confId,final ICheckMainInConf checkCallback) {
        // A daemon timer thread does not keep the process alive on its own.
        final Timer timer = new Timer(true);
        final long startTime = SystemClock.elapsedRealtime();
        final MainServiceInterface mainService = MainServiceFactory.getMainService();
        if (null != mainService) {
            if (mainService.isMainInConf(confId)) {
                final IMHConference currentConf = ConfService.getInstance().getCurrentConf();
                if (currentConf != null && !currentConf.getId().equals(confId)) {
                    MHCore.getInstance().getConferenceService().exitConf(currentConf);
                }
                checkCallback.onCheckResult(true);
                if (timer != null){
                    timer.cancel();
                }
            }
            else{
                timer.schedule(new TimerTask() {
                    public void run() {
                        // The main service is asked again here; if the main account joined right
                        // at the timeout, the true branch below handles it instead.
                        if (SystemClock.elapsedRealtime() - startTime > 30 * 1000 && !mainService.isMainInConf(confId)) {
                            if (null != timer) {
                                timer.cancel();
                            }
                            checkCallback.onCheckResult(false);
                            return;
                        }
                        if (mainService.isMainInConf(confId)) {
                            // Before reporting true, a current conference other than the target is
                            // exited, mirroring the synchronous check above.
                            final IMHConference currentConf = ConfService.getInstance().getCurrentConf();
                            if (currentConf != null && !currentConf.getId().equals(confId)) {
                                MHCore.getInstance().getConferenceService().exitConf(currentConf);
                            }
                            checkCallback.onCheckResult(true);
                            if (null != timer) {
                                timer.cancel();
                            }
                        }
                    }
                }, 0L, 10 * 1000L);
            }
        }
    }

    /** 与服务器保持同步的信息 */
    static class ConfStatusHandler implements MHIPushMessageHandler {

        @Override
        public synchronized void onMessage(String message, JsonObject json, String from) {
            MxLog.info2("push,onMessageReceived:ConfStatusHandler");
            ConfManager.getInstance().updateExistingConf(json);
            ConfBean confBean = MHConstants.gson.fromJson(json,ConfBean.class);
            if (confBean.getId() != null && !StringUtil.isEmpty(confBean.getGroupId()) && confBean.getStarted()!=null){
                confService.updateGroupConfId(confBean.getGroupId(),confBean.getId(),confBean.getStarted().booleanValue());
            }
        }
    }

    /**
     * Messages without a "mid" member are ignored; otherwise the conference is looked up and the
     * member is updated from the same JSON.
     */
    static class MemberStatusHandler implements MHIPushMessageHandler {

        @Override
        public synchronized void onMessage(String message, final JsonObject json, String from) {
            if (!json.has("mid"))
                return;
            String confId = GsonUtil.getString(json, "id");
            final MHConf conf = ConfManager.getInstance().findOrCreateConf(confId, false);
            if (null != conf) {
                MHMyself mhMyself = conf.getMyselfMember();
                if ((mhMyself == null || !mhMyself.isInConf()))
                    ;
                conf.updateMemberFromJson(json, false);
            }
        }
    }

    static class SpeakingListHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String s, JsonObject jsonObject, String s2) {

        }
    }

    /** 服务器通知视频流更新 */
    static class StreamSelectedHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String s, JsonObject json, String from) {
            Notify notify = MHConstants.gson.fromJson(json, Notify.class);
            MHConf conf = ConfManager.getInstance().findOrCreateConf(notify.confid, false);
            if (null == conf)
                return;

            int mask = 0;
            for (int id : notify.mss)
                mask |= id;

            conf.onVideoSelectChanged(notify.version, mask);
        }

        /**
         * Gson maps v, id and mss onto these fields; a key missing from the payload leaves the
         * default -1 or null.
         */
        static class Notify {
            @SerializedName("v")
            private int version = -1;
            @SerializedName("id")
            private String confid = null;
            @SerializedName("mss")
            private List<Integer> mss = null;
        }
    }

    /**
     * Hands the version and selector list, inherited from RequestLanStreamSelector.SelectorInfo,
     * to the conference's local exchange update.
     */
    static class LanStreamSelectedHandle implements MHIPushMessageHandler {
        @Override
        public void onMessage(String s, JsonObject json, String from) {
            Notify notify = MHConstants.gson.fromJson(json, Notify.class);
            MHConf conf = ConfManager.getInstance().findOrCreateConf(notify.confid, false);
            if (null == conf)
                return;

            conf.updateLocalExchange(notify.version, notify.selectors);
        }

        /**
         * Adds only the conference id, read from "id", to the inherited fields.
         */
        static class Notify extends RequestLanStreamSelector.SelectorInfo {
            @SerializedName("id")
            public String confid;
        }
    }

    /** 某人从新进入时，服务器通知成员重新加载视频流 */
    static class MemberReenterHandler implements MHIPushMessageHandler{
        @Override
        public void onMessage(String message, JsonObject json, String from) {
            int mid = GsonUtil.optInt(json,"mid",-1);
            String confId = GsonUtil.getString(json,"id");
            MHConf conf  = ConfManager.getInstance().findOrCreateConf(confId,false);
            if (null != conf) {
                confService.reloadStreamsForMember(conf, mid);
            }
        }
    }

    /**
     * Parses the notice and passes its conference id to findOrCreateConf.
     */
    static class MemberListHandler implements MHIPushMessageHandler {

        @Override
        public synchronized void onMessage(String str, JsonObject json, String from) {
            Notify notify = MHConstants.gson.fromJson(json, Notify.class);
            ConfManager.getInstance().findOrCreateConf(notify.confid, false);
        }

        /**
         * Gson maps v, id and set; absent keys leave -1 and null.
         */
        static class Notify {
            @SerializedName("v")
            private int version = -1;
            @SerializedName("id")
            private String confid = null;
            @SerializedName("set")
            private List<Integer> members = null;
        }
    }

    /** 服务器更新审批列表 */
    static class AppliedFloorListHandler implements MHIPushMessageHandler {

        @Override
        public void onMessage(String str, JsonObject json, String from) {
            String confId = GsonUtil.getString(json,"id");
            MHConf conf = ConfManager.getInstance().findOrCreateConf(confId,false);
            if (null==conf)
                return;
            conf.updateAppliedFloorList(json);

        }
    }

    /**
     * Same flow as AppliedFloorListHandler, but calls the education variant of the update.
     */
    static class AppliedFloorForEduListHandler implements MHIPushMessageHandler{

        @Override
        public synchronized void onMessage(String pattern, JsonObject json, String from) {
            String confId = GsonUtil.getString(json,"id");
            MHConf conf = ConfManager.getInstance().findOrCreateConf(confId,false);
            if (null == conf)
                return;
            conf.updateAppliedFloorListForEdu(json);
        }
    }

    /**
     * "start" is read as text and passed through Boolean.valueOf. It is true only for "true" in
     * any letter case, and any other value, including null, gives false. isLocal needs record_type
     * to be exactly "local".
     */
    static class ChangeRecordVideoStateHandler implements MHIPushMessageHandler {
        @Override
        public synchronized void onMessage(String s, JsonObject jsonObject, String s2) {
            String confId = GsonUtil.getString(jsonObject, "conf_id");
            boolean start = Boolean.valueOf(GsonUtil.getString(jsonObject, "start"));
            boolean isLocal = "local".equals(GsonUtil.getString(jsonObject, "record_type"));
            MHConf conf = ConfManager.getInstance().findOrCreateConf(confId, false);
            if (conf != null) {
                conf.setVideoCallFlags(start, isLocal);
            }
        }
    }

    /**
     * Uses the same text-to-boolean rule for "start" as the record handler, here keyed by conf_id.
     */
    static class ChangeLiveStateHandle implements MHIPushMessageHandler {
        @Override
        public void onMessage(String s, JsonObject jsonObject, String s2) {
            String confId = GsonUtil.getString(jsonObject, "conf_id");
            boolean start = Boolean.valueOf(GsonUtil.getString(jsonObject, "start"));
            MHConf conf = ConfManager.getInstance().findOrCreateConf(confId, false);
            if (conf != null) {
                conf.setMultiVideoFlag(start);
            }
        }
    }

    /**
     * If the conference is found, the sender id is stored on it. Otherwise the sender gets a
     * LIVEQRINFO response with result "noconf" and empty content. from is parsed with
     * Long.parseLong, so a non-numeric sender throws NumberFormatException.
     */
    static class RequireLiveQRInfoHandle implements MHIPushMessageHandler{
        @Override
        public void onMessage(String s, JsonObject jsonObject, String from) {
            MxLog.info2(new Object[]{"messageName----" + s + "  json---" + (jsonObject != null?jsonObject.toString():"") + " from----" + from});
            if (jsonObject != null) {
                String confId = GsonUtil.getString(jsonObject, "conf_id");
                MHConf conf = ConfManager.getInstance().findOrCreateConf(confId, false);
                if (conf != null) {
                    conf.setRequireLiveQRInfoFromUid2(from);
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("content", "");
                    params.put("result", "noconf");
                    MHCore.getInstance().getPushService().sendParams(IMHPushService.P2PMessage.MX_REMOTE_LIVEQRINFO_RESPONSE, Long.parseLong(from),params);
                }
            }
        }
    }

    static class StartConfLiveHandle implements MHIPushMessageHandler {
        @Override
        public void onMessage(String s, JsonObject jsonObject, String from) {
            String confId = GsonUtil.getString(GsonUtil.getJsonObject(jsonObject,"dimension"),"conf_id");
            String uid = GsonUtil.getString(jsonObject,"user_id");
            MHConf conf = ConfManager.getInstance().findOrCreateConf(confId,false);
            if (null != conf){
                MHMyself myself = conf.getMyselfMember();
                if (null != myself && myself.isInConf() && String.valueOf(myself.getContactId()).equals(uid)){
                    conf.notifyLiveStateQrPush();
                }
                else {
                    MxLog.debug("通过直播二维码开启直播失败");
                }
            }
        }
    }

    /**
     * Keyed by "id", unlike the conf_id used by the live-QR handlers.
     */
    static class StartConfLiveByWebHandle implements MHIPushMessageHandler {
        @Override
        public void onMessage(String s, JsonObject jsonObject, String s2) {
            String confId = GsonUtil.getString(jsonObject, "id");
            MHConf conf = ConfManager.getInstance().findOrCreateConf(confId, false);
            if (conf != null) {
                conf.notifyLiveStateWeb();
            }
        }
    }

    /**
     * Reads the key "confid", with no underscore.
     */
    static class ReservationMeetingTimeOutHandle implements MHIPushMessageHandler{
        @Override
        public void onMessage(String s, JsonObject jsonObject, String s2) {
            String confId = GsonUtil.getString(jsonObject, "confid");
            MxLog.info2(new Object[]{"confid", confId});
            MHConf conf = ConfManager.getInstance().findOrCreateConf(confId, false);
            if (conf != null) {
                MxLog.info2(new Object[]{"onReservationMeetingTimeOut"});
                conf.notifyReservationTimeOut();
            }
        }
    }

    /**
     * The payload is logged and then handed whole to the conference's local-control update.
     */
    static class AllowLocalControlHandle implements MHIPushMessageHandler{

        @Override
        public void onMessage(String s, JsonObject jsonObject, String s2) {
            MxLog.info2(jsonObject);
            String confId = GsonUtil.getString(jsonObject, "conf_id");
            MHConf conf = ConfManager.getInstance().findOrCreateConf(confId, false);
            if (conf != null) {
                conf.updateLocalControlInfo(jsonObject);
            }
        }
    }

    /** 服务器下发会议布局控制 */
    static class MainScreenLayoutControl implements MHIPushMessageHandler {

        /**
         * Looks the conference up with ConfService.getConference instead of findOrCreateConf and
         * casts it to MHConf. A payload that fails to parse, or an unknown conference, drops the
         * message.
         */
        @Override
        public synchronized void onMessage(String str, JsonObject json, String from) {
            ConfLayoutControl layoutControl = GsonUtil.fromJsonElement(json, ConfLayoutControl.class);
            if (null == layoutControl)
                return;

            MHConf conf = (MHConf) ConfService.getInstance().getConference(layoutControl.confid);
            if (null == conf)
                return;
            conf.applyLayoutControl(layoutControl);
        }

    }

    /** 服务器通知主屏PPT共享 */
    static class RostrumSet implements MHIPushMessageHandler {

        /**
         * Uses the same lookup and cast as MainScreenLayoutControl.
         */
        @Override
        public synchronized void onMessage(String str, JsonObject json, String from) {
            Notify notify = GsonUtil.fromJsonElement(json, Notify.class);
            if (null == notify)
                return;

            MHConf conf = (MHConf) ConfService.getInstance().getConference(notify.confid);
            if (null == conf)
                return;

            conf.setPPTStartShareTime(notify.rostrum);
        }

        /**
         * rostrum is a primitive long, so a payload without it passes 0 to setPPTStartShareTime.
         */
        static class Notify {
            @SerializedName("id")
            String confid = null;
            @SerializedName("rostrum")
            long rostrum;
        }
    }

    /**
     * Triggers the same child-node stream reload as ConfRootOffline.
     */
    static class ConfParentOffline implements MHIPushMessageHandler{

        @Override
        public synchronized void onMessage(String s, JsonObject jsonObject, String from) {
            String confId = GsonUtil.getString(jsonObject,"id");
            MHConf conf = ConfManager.getInstance().findOrCreateConf(confId, false);
            if (null != conf)
                conf.notifyChildNodeReloadStream();
        }
    }

    /**
     * The parsed bean supplies both the conference id and the data passed to updateGlobalMss.
     */
    static class ConfGlobalMssUpdate implements MHIPushMessageHandler {
        @Override
        public synchronized void onMessage(String messageName, JsonObject jsonObject, String from) {
            ConfGlobalMssBean entity = MHConstants.gson.fromJson(jsonObject, ConfGlobalMssBean.class);
            if (entity != null) {
                MHConf conf = ConfManager.getInstance().findOrCreateConf(entity.getConfid(), false);
                if (conf != null) {
                    conf.updateGlobalMss(entity);
                }
            }
        }
    }

    /**
     * Reacts exactly like ConfParentOffline.
     */
    static class ConfRootOffline implements MHIPushMessageHandler{

        @Override
        public synchronized void onMessage(String s, JsonObject jsonObject, String from) {
            String confId = GsonUtil.getString(jsonObject,"id");
            MHConf conf = ConfManager.getInstance().findOrCreateConf(confId, false);
            if (null != conf)
                conf.notifyChildNodeReloadStream();
        }
    }

    static class BarrageNotification implements MHIPushMessageHandler{

        @Override
        public void onMessage(String s, JsonObject jsonObject, String s2) {

        }
    }

    /**
     * Replaces the conference's children list with the parsed one; a null payload, a failed parse
     * or an unknown conference drops the message.
     */
    static class ConfChildrenChange implements MHIPushMessageHandler{
        @Override
        public synchronized void onMessage(String s, JsonObject jsonObject, String s2) {
            if (jsonObject != null){
                MxLog.info2("ConfChildrenChange",jsonObject.toString());
                ConfChildrenChangeBean confChildrenChangeBean = GsonUtil.fromJsonElement(jsonObject, ConfChildrenChangeBean.class);
                if (confChildrenChangeBean != null) {
                    MHConf conf = (MHConf)ConfService.getInstance().getConference(confChildrenChangeBean.confid);
                    if (conf!=null) {
                        conf.setConfChildrenList(confChildrenChangeBean.getChildrenList());
                    }
                }
            }
        }
    }

    /**
     * The status is read from the "data" object. The lab model for the conference is updated,
     * keyed by slave id, before the conference's notify call runs.
     */
    static class ExamDeviceNotify implements MHIPushMessageHandler{
        @Override
        public void onMessage(String messageName, JsonObject jsonObject, String from) {
            if (jsonObject != null) {
                LabDeviceStatus status = GsonUtil.fromJsonElement(GsonUtil.getJsonObject(jsonObject, "data"), LabDeviceStatus.class);
                if (status != null) {
                    MHConf conf = (MHConf)ConfService.getInstance().getConference(status.getConfId());
                    if (conf!=null) {
                        IMHLabInfoModel model = MHLabInfoService.getModel(conf.getId());
                        model.updateDeviceStatus(status.getSlaveId(),status);
                        conf.updateLabExamDeviceNotify();
                    }
                }
            }
        }
    }

    /**
     * Same order as ExamDeviceNotify: the starting bean is stored in the lab model first, then the
     * conference is notified.
     */
    static class ExamMasterBroadcast implements MHIPushMessageHandler{

        @Override
        public void onMessage(String messageName, JsonObject jsonObject, String from) {
            if (jsonObject != null) {
                LabExamStartingBean status = GsonUtil.fromJsonElement(GsonUtil.getJsonObject(jsonObject, "data"), LabExamStartingBean.class);
                if (status != null) {
                    MHConf conf = (MHConf)ConfService.getInstance().getConference(status.getConfId());
                    if (conf!=null) {
                        IMHLabInfoModel model = MHLabInfoService.getModel(conf.getId());
                        model.updateExamStartingBean(status);
                        conf.updateLabMasterBroadcast();
                    }
                }
            }
        }
    }

    /**
     * Same order again: the extend data is stored in the lab model first, then the conference is
     * notified.
     */
    static class ExamMasterExtend implements MHIPushMessageHandler{

        @Override
        public void onMessage(String messageName, JsonObject jsonObject, String from) {
            if (jsonObject != null) {
                LabExamExtend status = GsonUtil.fromJsonElement(GsonUtil.getJsonObject(jsonObject, "data"), LabExamExtend.class);
                if (status != null) {
                    MHConf conf = (MHConf)ConfService.getInstance().getConference(status.getConfId());
                    if (conf!=null) {
                        IMHLabInfoModel model = MHLabInfoService.getModel(conf.getId());
                        model.updateExamExtend(status);
                        conf.updateLabMasterExtend();
                    }
                }
            }
        }
    }
}
