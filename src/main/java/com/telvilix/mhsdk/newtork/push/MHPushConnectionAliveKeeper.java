/*
 * Keeps one push channel alive with a timer. On each tick, while logged in and not paused, it
 * reconnects a channel that is neither connected nor recently connecting, sends a heartbeat when
 * the interval has passed, and counts heartbeats left unanswered for over 6 s. Two missed
 * heartbeats mark it not alive, post a sticky health event and shorten the interval; three close
 * the socket so the next tick reconnects. A "heartbeat_res" dispatch clears the pending set and
 * restores health. Login events and stop change whether ticks do any work.
 */
package com.telvilix.mhsdk.newtork.push;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.login.MHILoginService;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.TimeClock;

import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 保持心跳，如果连续2次没有心跳返回就发一条事件({@link MessageEventPushHeartbeatHealth})
 * 如果连续3次没有，就关闭WebSocket重连
 *
 */

public class MHPushConnectionAliveKeeper {

    final private MHPushConnection connection;
    /**
     * Starts false, so a loss event is only posted after at least one heartbeat response has set
     * it true.
     */
    volatile boolean alive;

    private String tag;

    MHPushConnectionAliveKeeper(@NonNull MHPushConnection connection) {
        // Construction registers the event bus subscriber, the heartbeat handler and the timer;
        // stop undoes all three, so each keeper must be stopped exactly once when discarded.
        MHCore.getInstance().getEventBus().register(this);
        MHPushDispatcher.getInstance().addHandler("heartbeat_res", heartbeatHandler);
        this.connection = connection;
        tag = "alivekeeper-" + connection.getName2();
        updateLoginState();
        startTimer();
    }

    /*
        保活策略：
        1. 每隔一段时间发一个心跳包
        2. 等待一段时间后，如果没有收到心跳回应，标记推送失效，短期内密集发送心跳包
        3. 未登录状态不会发送心跳包
     */

    MHPushConnection getConnection() {
        return this.connection;
    }

    /**
     * 如果未连接则重连
     */
    private void reconnectIfStale() {
        // Acts when the channel is not connecting, or has been connecting for at least 10,000 ms.
        // For example, a handshake started 4 s ago is left alone, while one started 12 s ago is
        // torn down and restarted with the default url.
        if (connection != null && (!connection.isConnecting() || (connection.getConnectingDuration() >= 10000))) {
            if (!connection.isConnected()) {
                // Pending pings from the old socket are dropped so they don't count as misses
                // against the new one.
                pendingPings.clear();
                try {
                    disconnectConnection();
                    connection.connect(null);
                } catch (Exception e) {
                    MxLog.debug(null, e);
                }
            }
        }
    }

    private void disconnectConnection() {
        if (connection != null && !connection.isDisconnected()) {
            pendingPings.clear();
            connection.disconnect();
        }
    }

    boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    private void startTimer() {

        TimeClock.getInstance().addWorker(keepAliveTimer);
    }

    void stop() {
        // Paused is set before updateLoginState so loggedIn becomes false and any tick still
        // running stops acting.
        paused = true;
        MHCore.getInstance().getEventBus().unregister(this);
        MHPushDispatcher.getInstance().removeHandler("heartbeat_res", heartbeatHandler);
        updateLoginState();
        TimeClock.getInstance().removeWorker(keepAliveTimer);
        disconnectConnection();
    }

    private TimeClock.TimerWorker keepAliveTimer = new TimeClock.TimerWorker("PushKeeper", TimeClock.ThreadMode.TICK_THREAD, 1) {
        @Override public void onTick() {
            if (loggedIn) {
                //如果未连接尝试重连
                reconnectIfStale();
                //到时间就发个心跳包
                sendPingIfDue();
                //计算短期未回应的次数
                int now = countMissedPings();
                // With the 30 s interval, a first unanswered ping counts after 6 s, and the second
                // reaches the count of 2 about 36 s after the first. Then the interval drops to 12
                // s, so a third counts about 18 s later and triggers the disconnect.
                if (now >= 2) {
                    if (alive) {
                        //刚活蹦乱跳的
                        MxLog.warn(tag, " PUSH心跳丢失！");
                        alive = false;
                        MHCore.getInstance().getEventBus().postSticky(new MessageEventPushHeartbeatHealth(connection));
                        shortenInterval();
                    }
                    // disconnectConnection clears the pending set, so the count restarts from zero
                    // after the restart.
                    if (now == 3) {
                        //心跳连续丢失，断开连接，之后重连
                        MxLog.error(tag, " 因PUSH心跳连续丢失，重启PUSH通道");
                        disconnectConnection();
                    }
                }
            } else {
                // When logged out, the channel is closed on every tick and no heartbeats are sent.
                disconnectConnection();
            }
        }

        @Override
        public String toString() {
            return tag;
        }
    };

    private volatile Boolean paused = false;
    volatile private boolean loggedIn = false;

    private void updateLoginState() {
        // True only while not stopped and the login service reports a logged-in user; the timer
        // reads it on every tick.
        loggedIn = !paused && MHCore.getInstance().getLoginService().isLoggedIn();
        MxLog.info2(tag, loggedIn);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(MHILoginService.MessageEventLoginStatus event) {
        // Login changes are applied on the service thread rather than on the thread that posted
        // them.
        ThreadUtil.runOnServiceThread(new Runnable() {
            @Override public void run() {
                updateLoginState();
            }
        });
    }

    private long intervalMs = 30_000;
    /**
     * Elapsed-realtime of the last heartbeat sent; starting at 0 means the first connected tick
     * sends one at once.
     */
    private long lastPingTime = 0;
    /**
     * Send times of heartbeats not yet answered; any response clears the whole set, not just the
     * oldest entry.
     */
    private final HashSet<Long> pendingPings = new HashSet<>();

    private void shortenInterval() {
        intervalMs = 12_000;
    }

    private void restoreInterval() {
        intervalMs = 30_000;
    }


    private void sendPingIfDue() {
        // Heartbeats go out only on a connected channel and at least intervalMs apart.
        if (isConnected()) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastPingTime > intervalMs) {
                connection.sendHeartbeat();
                lastPingTime = now;
                synchronized (pendingPings) {
                    pendingPings.add(lastPingTime);
                }
            }
        }
    }

    private int countMissedPings() {
        synchronized (pendingPings) {
            long now = SystemClock.elapsedRealtime();
            int count = 0;
            for (Long ping : pendingPings) {
                if (now - ping > 6_000) {
                    count++;
                }
            }
            return count;
        }
    }

    private long lastResponseTime = 0;

    public long getLastResponseTime() {
        return lastResponseTime;
    }

    private MHIPushMessageHandler heartbeatHandler = new MHIPushMessageHandler() {

        @Override
        public void onMessage(String type, JsonObject payload, String from) {
            // Wall-clock time, unlike the elapsedRealtime values used for pings.
            lastResponseTime = System.currentTimeMillis();
            MHCore.getInstance().getEventBus().postSticky(new MessageEventPushHeartbeatResponsed());
            synchronized (pendingPings) {
                pendingPings.clear();
                // Only a change from lost to alive restores the 30 s interval and posts the sticky
                // health event; routine responses post only the response event.
                if (!alive) {
                    alive = true;
                    restoreInterval();
                    MxLog.info2(tag, " 心跳恢复正常");
                    MHCore.getInstance().getEventBus().postSticky(new MessageEventPushHeartbeatHealth(connection));
                }
            }
        }
    };

    public static class MessageEventPushHeartbeatResponsed {

    }
}
