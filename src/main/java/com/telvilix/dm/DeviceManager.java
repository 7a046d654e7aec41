/*
 * Keeps the singleton that registers DM handlers with DmDispatcher and then fetches the DM
 * configuration through BossRequestUtil. A successful non-null payload clears MHDmPreference, is
 * dispatched to the handlers, and is announced with a UIResourcePrepared event on the core event
 * bus. Fetching requires registerHandlers to have run first, and each failure schedules another
 * fetch on the service thread with a delay that grows by 10 seconds up to 10 minutes.
 */
package com.telvilix.dm;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.boss.BossRequestUtil;
import com.telvilix.mhsdk.config.MHDmPreference;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.List;

/**
 * 设备管理
 * 注册dm处理器并获取dm
 */
public class DeviceManager {

    /**
     * Volatile because it is set by registerHandlers and read again by retries running on the
     * service thread.
     */
    private volatile boolean initialized;

    private int retryCount;

    public static class UIResourcePrepared {
    }

    private static DeviceManager instance = new DeviceManager();

    public static DeviceManager getInstance() {
        return instance;
    }

    /**
     * @param handlers dm 处理器
     */
    public void registerHandlers(List<DMHandler> handlers) {
        DmDispatcher dispatcher = DmDispatcher.getInstance();
        for (DMHandler handler : handlers) {
            if (handler != null) {
                dispatcher.register(handler);
            }
        }
        // Set even when the list is empty or every handler in it is null; a null list throws
        // before reaching here.
        this.initialized = true;
    }

    /**
     * 处理dm
     *
     * @param dm dm填充给处理器
     */
    private static void handleDmPayload(JsonObject dm) {
        MxLog.info2(new Object[]{"handle dm"});
        if (dm != null) {
            MHDmPreference.getInstance().clear();
            DmDispatcher.getInstance().dispatch(dm);
        }
    }

    /**
     * 获取dm
     */
    public void fetchDeviceManagement() throws Exception {
        if (!initialized) {
            throw new Exception(" device manage not intial yet,it will not handle the dm instructions");
        }
        BossRequestUtil.requestDmConfig(new HttpCallback1<JsonObject>() {
            // The scheduled retry calls fetchDeviceManagement again, so each failure leads to
            // another attempt; the init-check exception from a retry is only printed.
            @Override
            protected void notifyFailure(int status) {
                // 获取失败后延时重试
                ThreadUtil.runOnServiceThreadDelayed(nextRetryDelay(), new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fetchDeviceManagement();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                super.notifyFailure(status);
            }

            @Override
            protected void onSuccess(JsonObject dm) {
                // A null payload neither resets the retry delay, posts UIResourcePrepared nor
                // schedules a retry.
                if (dm != null) {
                    handleDmPayload(dm);
                    resetRetryCount();
                    MHCore.getInstance().getEventBus().post(new UIResourcePrepared());
                }
                super.onSuccess(dm);
            }
        });
    }

    private void resetRetryCount() {
        this.retryCount = 0;
    }

    /**
     * 下次尝试获取dm的间隔时间，每次加10秒，最多600秒
     *
     * @return 毫秒数
     */
    private int nextRetryDelay() {
        // retryCount holds the previous delay in ms: 0 gives 10000, then 20000, and after 60
        // failures it stays at 600000.
        int delta = retryCount + 10000;
        retryCount = delta > 10 * 60 * 1000 ? 10 * 60 * 1000 : delta;
        return retryCount;
    }
}
