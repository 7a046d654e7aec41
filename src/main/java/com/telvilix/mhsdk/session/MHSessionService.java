package com.telvilix.mhsdk.session;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHGroup;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;
import com.telvilix.mhsdk.watch.NotifiableField;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The session service: finds or makes the session of a contact or group, deletes sessions and
 * keeps the total unread count. Its watch info is a dependent of the factory's, so watchers on
 * the service also get the factory's and the sessions' events.
 */
public class MHSessionService extends MHWatch4SessionService.WatchableSessionService implements MHISessionService {

    private static final MHSessionService instance = new MHSessionService();

    static MHSessionService getInstance() {
        return instance;
    }

    // Read and written by WatchableSessionService through reflection under this name.
    @NotifiableField
    private int totalUnread = 0;

    private final MHSessionFactory factory = new MHSessionFactory();

    private MHSessionService() {
        factory.getWatchInfo().addDependent(getWatchInfo());
        factory.addSessionWatcherOnThread(sessionWatcher, MHThreadModeEnum.POSTING, 0L);
        MHCore.getInstance().getEventBus().register(this);
    }

    private final MHWatch4Session.SessionWatcher sessionWatcher = new MHWatch4Session.SimpleSessionWatcher() {
        @Override
        public void onRecentLogIdChanged(@NonNull MHISession parent, @NonNull MHWatch4Session.RECENT_LOG_ID watchEvent) {
            factory.touch((MHSession) parent);
        }

        @Override
        public void onUnreadChanged(@NonNull MHISession parent, @NonNull MHWatch4Session.UNREAD watchEvent) {
            updateTotalUnread();
        }
    };

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus event) {
        if (MHCore.getInstance().getLoginService().isLoggedOut()) {
            factory.close();
            updateTotalUnread();
        }
    }

    private void updateTotalUnread() {
        int total = 0;
        for (MHSession session : factory.getSessions()) {
            total += session.getUnreadCount();
        }
        setTotalUnread(total);
    }

    MHISession findSessionById(int id) {
        return factory.findSessionById(id);
    }

    @Override
    public MHISession getSession(MHIContact contact) {
        return factory.obtainSession(contact, null);
    }

    @Override
    public MHISession getSession(MHIGroup group) {
        return factory.obtainSession(null, group);
    }

    @Override
    public MHISession getSession(int sessionId) {
        return factory.findSessionById(sessionId);
    }

    @Nullable
    @Override
    public MHISession findSessionByGroup(MHIGroup group) {
        return factory.findSession(group);
    }

    @Override
    public List<MHISession> getSessions() {
        List<MHSession> sessions = factory.getSortedSessions();
        return new ArrayList<>(CollectionUtil.castList(sessions));
    }

    @Override
    public void deleteSession(MHISession session) {
        MxLog.info2(session);
        if (!(session instanceof MHSession))
            return;
        MHChatLogService.getInstance().clearSessionLogs(session);
        factory.removeSession((MHSession) session);
        updateTotalUnread();
    }

    @Override
    public void openGroupSession(MHGroup group, @Nullable MHOperationCallback.SimpleCallback callback) {
        MHISession session = getSession(group);
        if (callback == null)
            return;
        if (session != null)
            callback.onSuccess(session);
        else
            callback.onFailure(-1, null);
    }

    @Override
    public void updateGroupSession(MHGroup group, boolean create, @Nullable MHOperationCallback.SimpleCallback callback) {
        MHSession session = create ? factory.obtainSession(null, group) : factory.findSession(group);
        if (session != null)
            factory.touch(session);
        if (callback == null)
            return;
        if (session != null)
            callback.onSuccess(session);
        else
            callback.onFailure(-1, null);
    }
}
