package com.telvilix.mhsdk.session;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.util.CollectionUtil;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MHChatLogService {

    private static final MHChatLogService instance = new MHChatLogService();
    private static MHChatLogFactory factory = MHChatLogFactory.getInstance();

    public static MHChatLogService getInstance() {
        return instance;
    }

    private MHChatLogService() {
        MHCore.getInstance().getEventBus().register(this);

        ChatContentSysMsg.initClass();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus event) {
        if (MHCore.getInstance().getLoginService().isLoggedIn()) {
            initFactory();
        }
        if (MHCore.getInstance().getLoginService().isLoggedOut()) {
            shutdownFactory();
        }
    }

    private void initFactory() {
    }

    private void shutdownFactory() {
        factory.shutdown();
    }

    /**
     * Creates a chat log. The created instance is added to cache at creation time.
     *
     * @param timestamp if <= 0, will be set to current time.
     */
    public MHIChatLog createLog(MHISession session, long timestamp, MHIContact contact,
                                ChatContent content, int type, int status) {
        long now;
        if (timestamp <= 0) {
            now = System.currentTimeMillis();
        } else {
            now = timestamp;
        }

        ChatLog chatLog = factory.createLog(-1, session, now, contact, type, status, null);
        chatLog.setContent(content);
        return chatLog;
    }

    public MHIChatLog createSysMsgLog(MHISession session, String text) {
        return createLog(session, -1, null,
                new ChatContentSysMsg(text),
                ChatContentSysMsg.SYSTEM_MESSAGE.getId(),
                -1);
    }

    public MHIChatLog createSysMsgLogWithFlag(MHISession session, String text) {
        ChatContentSysMsg sysMsgContent = new ChatContentSysMsg(text, '\u0001');
        return createLog(session, -1, null,
                sysMsgContent, ChatContentSysMsg.SYSTEM_MESSAGE.getId(),
                -1);
    }


    public void setLogStatus(MHIChatLog chatLog, int newStatus) {
        ((ChatLog) chatLog).setStatus(newStatus);
    }

    public void flushLog(MHIChatLog chatLog) {
        ((ChatLog) chatLog).markRecallHandled();
    }

    /*! 外部对日志的修改部分 */
    public void setLogFlag(MHIChatLog ilog, int flag) {
        ChatLog log = (ChatLog) ilog;
        log.setType(flag);
    }

    public void setLogContent(MHIChatLog ilog, ChatContent content) {
        ChatLog log = (ChatLog) ilog;
        log.setContent(content);
    }

    public void setLogProperty(MHIChatLog ilog, int columnIndex, long value) {
        ChatLog log = (ChatLog) ilog;
        log.setExtra(columnIndex, value);
    }

    void resetSession(MHISession session) {
        factory.clearSessionLogs(session);
    }

    public Cursor queryLogs(int chatLimit, String query) {
        return factory.queryLogs(chatLimit, query);
    }

    @NonNull
    public List<MHIChatLog> loadLogs(MHISession session, Calendar calendar, long id, int direction) {
        List<ChatLog> logs = factory.loadLogs(session, calendar, id, direction);
        if (logs == null) return new LinkedList<>();
        return CollectionUtil.castList(logs);
    }

    /**
     * @param logId database id
     * @return a chat log or null
     */
    public MHIChatLog getLog(long logId) {
        return MHChatLogFactory.getInstance().loadLog(logId, true);
    }

    public void removeSessionLogs(MHISession session) {
        for (ChatLog chatLog : factory.getCachedLogs(session)) {
            if (chatLog == null) continue;
            if (chatLog.getSession() != session) continue;
            chatLog.markRecallHandled();
        }
    }

    public void removeLog(MHIChatLog iChatLog) {
        ChatLog log = (ChatLog) iChatLog;
        factory.removeLog(log);
    }

    public void clearSessionLogs(MHISession session) {
        factory.removeSessionLogs(session);
    }
}
