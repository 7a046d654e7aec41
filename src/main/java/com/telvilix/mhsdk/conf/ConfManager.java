/*
 * Keeps the process-wide registry of conferences and sends changes to them through one path.
 * Active conferences live in confSet and are found by id, session number or call. Conferences
 * announced by a push invite wait in pendingConfSet, timestamped in connectTimes, until bindCall
 * promotes them when the matching call arrives or a later push sweeps them out after 30 seconds.
 * Each update method applies new data to the conference, re-syncs it into confSet if it is
 * registered there, then fires an anonymous watch event so observers refresh. Media-timeout events
 * from the call layer are forwarded to the current conference on the service thread.
 */
package com.telvilix.mhsdk.conf;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHIContactService;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.newtork.push.MHPushConnectionInfo;
import com.telvilix.mhsdk.newtork.push.MHPushconnectionManager;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.IMHWatchable;
import com.telvilix.mhsdk.watch.MHSimpleWatcher;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Contract;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;

public class ConfManager {
	/**
	 * Created eagerly at class load, so the event bus registration in the constructor happens
	 * once, when the class is first used.
	 */
	private static ConfManager instance = new ConfManager();
	private ConfSet confSet = new ConfSet();
	private final ConfSet pendingConfSet = new ConfSet();
	/**
	 * Weak keys let a conference that is no longer referenced drop out of this map without an
	 * explicit remove; values are elapsedRealtime milliseconds of the last push for that
	 * conference.
	 */
	private final WeakHashMap<MHConf, Long> connectTimes = new WeakHashMap<>();
	private MHIContactService contactService = MHCore.getInstance().getContactService();
	
	static ConfManager getInstance(){
		return instance;
	}

	private ConfManager(){
		LinphoneManager.getEventBus().register(this);
    };
    
	@Contract
	 MHConf findOrCreateConf(String conf_id, boolean create_if_not_exist){
		// With create_if_not_exist false this is a pure lookup and may return null; with true, a
		// new conference is built from the id and registered as active.
		MHConf conf = confSet.getConfById(conf_id);
		if (conf == null && create_if_not_exist) {
			conf = MHConf.createById(conf_id);
			confSet.add(conf);
		}
		return conf;
	}
	
	MHConf findOrCreateConfBySession(@Nullable MHISession session, boolean create_if_not_exist){
		if (session == null) {
			return null;
		}
		// The session id is matched against the conference number.
		MHConf conf = confSet.getConfByNumber(session.getId());
		if (conf == null && create_if_not_exist) {
			conf = MHConf.createBySession(session);
			confSet.add(conf);
			
			// 本地预先加入成员
			MHIContact current_user = MHCore.getInstance().getContactService().getCurrentContact();
			// Seeds the local user with member id -1; if there is no current contact, the
			// conference starts without them.
			if(current_user != null){
				conf.addMember(current_user.getId(), Integer.valueOf(-1), current_user.getNickname(), null);
			}
			
			// For a one-to-one session the peer is seeded the same way; group sessions get no
			// extra members here.
			if(session.isP2p()){
				conf.addMember(session.getContactId(), Integer.valueOf(-1), session.getContact().getNickname(), null);
			}
		}
		return conf;
	}
	
	@Nullable
	MHConf findOrCreateConfByGroupId(@Nullable String groupId, boolean create_if_not_exist){
		if (groupId == null) {
			return null;
		}
		MHIGroup group = MHCore.getInstance().getGroupService().findGroupById(groupId);
		// If the session service yields no session, the result is null even when creation is
		// requested.
		MHConf conf = findOrCreateConfBySession(MHCore.getInstance().getSessionService().getSession(group), create_if_not_exist);
		return conf;
	}
	
	@Nullable
	MHConf findOrCreateConfByContact(long contact_id, boolean create_if_not_exist){
		MHIContact contact = MHCore.getInstance().getContactService().findContact(contact_id);
		MHConf conf = findOrCreateConfBySession(MHCore.getInstance().getSessionService().getSession(contact), create_if_not_exist);
		return conf;
	}
	
	@Nullable
	MHConf findConfByCall(@Nullable LinphoneCall call){
		// A miss is only logged; the caller receives null.
		MHConf conf = confSet.getConfByCall(call);
		if (conf == null) {
			MxLog.warn("no conf for: ", call);
		}
		return conf;
	}
	
	@NonNull
	MHConf createConfFromPush(JsonObject cinfo, final MHOperationCallback.SimpleCallback callback){
		final String id = GsonUtil.getString(cinfo, "id");
		// Repeated pushes for the same id reuse the pending conference, so its info is refreshed
		// rather than duplicated.
		MHConf conf = pendingConfSet.getConfById(id);
		if(conf == null){
			conf = MHConf.createById(id);
			pendingConfSet.add(conf);
		}

		// syncConfSet only touches confSet, so a conference that is only pending gets its new info
		// and watch event but no re-sync.
		updateConf(conf, cinfo);

		MHPushConnectionInfo connectionInfo = MHPushconnectionManager.getInstance().getConfPushInfo(conf.getId());
        if(connectionInfo == null || connectionInfo.getStatus() == MHPushConnectionInfo.Status.CONNECTED){
            // No conference push (not enabled) or one already connected: nothing to wait for. The
            // callback is posted, so it runs after the caller has the returned conference.
            ThreadUtil.runOnServiceThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            });
        } else {
            // Otherwise waits on the push connection: the watcher reports success once the status
            // is CONNECTED and failure with code -1 once it is DISCONNECTED, removing itself after
            // reporting; other statuses are ignored.
            connectionInfo.getWatchInfo().watch(new MHSimpleWatcher(){
                @Override
                public void onEvent(@NonNull IMHWatchable watchable, WatchEvent event) {
                    this.onConnectionStatus((MHPushConnectionInfo)watchable, event);
                }

                public void onConnectionStatus(@NonNull MHPushConnectionInfo info, WatchEvent event) {
                    if(info.getStatus() == MHPushConnectionInfo.Status.CONNECTED){
                        callback.onSuccess(null);
                        info.removeWatcher(this);
                    } else if(info.getStatus() == MHPushConnectionInfo.Status.DISCONNECTED){
                        callback.onFailure(-1, null);
                        info.removeWatcher(this);
                    }
                }
            }, MHThreadModeEnum.POSTING, 0);
        }

		// A monotonic clock, so the 30-second window is unaffected by wall-clock changes.
		final long now = SystemClock.elapsedRealtime();
		// Stamping this conference before the sweep gives it an age of zero, so the sweep below
		// does not clear the invite just received.
		connectTimes.put(conf, now);

		for(MHConf imconf: pendingConfSet.getConfs()){
			Long lastConnectTime = connectTimes.get(imconf);
			// A pending conference with no timestamp, or one last pushed more than 30,000 ms ago,
			// is cleared; for example, one stamped at 10,000 and swept at 45,000 is 35,000 ms old,
			// which exceeds 30,000, so it is dropped.
			if(lastConnectTime == null || (now - lastConnectTime > 30*1000)){
				MxLog.debug("cleared timeout waiting invite:", imconf);
				pendingConfSet.remove(imconf);
				// The push registration is released only when the conference is not active; an
				// active conference keeps it until removeConf.
				if(!confSet.contains(imconf)){
					MHPushconnectionManager.getInstance().removeConfPush(imconf.getId());
				}
			}
		}

		return conf;
	}


	MHConf bindCall(LinphoneCall call){
		// The conference id is read from the display name of the call's remote address.
		String confId = call.getRemoteAddress().getDisplayName();
		MHConf imconf = pendingConfSet.getConfById(confId);
		if (imconf == null) {
			imconf = findOrCreateConf(confId, true);
		} else {
			// A pending invite is promoted: it moves into the active set and its timestamp is
			// dropped, so the sweep in createConfFromPush no longer sees it.
			confSet.add(imconf);
			pendingConfSet.remove(imconf);
			connectTimes.remove(imconf);
		}
		applyCall(imconf, call);
		return imconf;
	}
	
	/**
	 * Performs the same steps as updateConf but without the null check; its caller passes a
	 * non-null ginfo.
	 */
	private void refreshConf(MHConf conf, JsonObject cinfo) {
		MxLog.debug(conf);
		conf.updateConfInfo(cinfo);
		syncConfSet(conf);
		conf.onEvent(WatchEvent.ANONYMOUS);
	}

	void onGroupInfoChanged(JsonObject json) {
		MxLog.debug();
		JsonObject ginfo = GsonUtil.getJsonObject(json, "ginfo");
		// A message is applied only when it has a "ginfo" object whose id belongs to an active
		// conference; unknown ids are ignored.
		if (ginfo!=null) {
			String id = GsonUtil.getString(ginfo, "id");
			MHConf conf = confSet.getConfById(id);
			if (conf != null) {
				refreshConf(conf, ginfo);
			}
		}
	}
	
	void updateConf(MHConf conf, JsonObject info){
		MxLog.debug(conf, info);
		// Null info leaves the conference untouched and fires no event.
		if (info == null) {
			return;
		}
		conf.updateConfInfo(info);
		syncConfSet(conf);
		conf.onEvent(WatchEvent.ANONYMOUS);
	}
	
	/**
	 * Unlike findOrCreateConf this never creates a conference and returns null when the id is not
	 * active.
	 */
	MHConf updateExistingConf(JsonObject info){
		MxLog.debug(info);
		String conf_id = GsonUtil.getString(info, "id");
		MHConf conf = confSet.getConfById(conf_id);
		if (conf != null) {
			updateConf(conf, info);
		}
		return conf;
	}
	
	void applyConfBean(MHConf conf, ConfBean bean){
		MxLog.debug(conf, bean);
		// The conference decides whether the bean is newer; the re-sync and watch event happen
		// either way.
		conf.applyConfBeanIfNewer(bean, false);
		syncConfSet(conf);
		conf.onEvent(WatchEvent.ANONYMOUS);
	}
	
	void applyCall(MHConf conf, LinphoneCall call){
		MxLog.debug(conf, call);
		conf.setCurrentCall(call);
		syncConfSet(conf);
		conf.onEvent(WatchEvent.ANONYMOUS);
	}
	
	/**
	 * Only refreshes an entry that is already registered, so a conference that is only pending, or
	 * already removed, is not added back.
	 */
	private void syncConfSet(MHConf conf){
		if (confSet.contains(conf)) {
			confSet.update(conf);
		}
	}
	
	public void removeConf(MHConf conf){
		MxLog.debug(conf);
		confSet.remove(conf);
        // Also drops the conference's push registration.
        MHPushconnectionManager.getInstance().removeConfPush(conf.getId());
	}

	/// 媒体超时时，释放当前会议
	@Subscribe(threadMode = ThreadMode.POSTING)
	public void onEvent(final LinphoneService.Event_mediaTimeout event){
		// The event is delivered on the posting thread, so the lookup and update are handed to the
		// service thread.
		ThreadUtil.runOnServiceThread(new Runnable() {
            @Override
            public void run() {
                MxLog.debug("media timeout");
                MHConf imconf = ConfService.getInstance().getCurrentConf();
                // With no current conference the timeout is ignored.
                if(imconf != null){
                    imconf.setReleaseCause(IMHConference.ReleaseCause.MEDIA_TIMEOUT);
                }
            }
        });
	}

}
