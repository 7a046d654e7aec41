/*
 * Owns the push channels: one fixed default channel and keeper built when the class loads, plus
 * one keeper per conference id created on demand and stopped on removal. Both conference methods
 * do nothing unless the runtime info reports the SDK enabled. They lock the keeper map so checking
 * for a keeper and creating or removing it happen as one step.
 */
package com.telvilix.mhsdk.newtork.push;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

import java.util.concurrent.ConcurrentHashMap;

public class MHPushconnectionManager {

    private static MHPushconnectionManager instance = new MHPushconnectionManager();
    /**
     * Conference keepers by conf id; the default keeper is held separately and never enters this
     * map.
     */
    private final ConcurrentHashMap<String, MHPushConnectionAliveKeeper> keepers;
    private static MHPushConnection defaultConnection;
    private static MHPushConnectionAliveKeeper defaultKeeper;

    static {
        defaultConnection = new MHPushConnection(null);
        // The default keeper starts its timer here, so loading this class begins reconnect and
        // heartbeat work for the core channel once a user is logged in.
        defaultKeeper = new MHPushConnectionAliveKeeper(defaultConnection);
    }

    {
        keepers = new ConcurrentHashMap<>();
    }

    public static MHPushconnectionManager getInstance() {
        return instance;
    }

    private MHPushconnectionManager() {

    }

    /*
        默认通道的保活器，只有一个固定的默认通道
     */
    public MHPushConnectionAliveKeeper getDefaultKeeper() {
        return defaultKeeper;
    }

    MHPushConnection getDefaultConnection() {
        return defaultConnection;
    }

    public void removeConfPush(String confId) {
        if(!MHAppRuntimeInfo.isEnabled()){
            return;
        }
        synchronized (keepers) {
            if (confId == null || confId.length() == 0) {
                MxLog.error("invalid confid");
            } else {
                MHPushConnectionAliveKeeper keeper = keepers.get(confId);
                if (keeper != null) {
                    // Stopping before removal unregisters the keeper's handler and timer and
                    // closes its socket; an unknown id does nothing.
                    keeper.stop();
                    keepers.remove(confId);
                    MxLog.info2("remove confpush -----" + confId);
                }
            }
        }
    }

    /**
     * 返回会议Push状态信息，如果会议Push不存在，首先尝试建立
     *
     * @param confId 会议Id
     * @return null - confId无效或未启用
     */
    public MHPushConnectionInfo getConfPushInfo(String confId) {
        if(!MHAppRuntimeInfo.isEnabled()){
            return null;
        }
        synchronized (keepers) {
            MHPushConnectionInfo ret = null;
            if (confId == null || confId.length() == 0) {
                MxLog.error("invalid confid");
            } else {
                MHPushConnectionAliveKeeper keeper = keepers.get(confId);
                // A new keeper does not connect here; its timer opens the socket on a later tick
                // once the user is logged in.
                if (keeper == null) {
                    MHPushConnection pushConnection = new MHPushConnection(confId);
                    keeper = new MHPushConnectionAliveKeeper(pushConnection);
                    keepers.put(confId, keeper);
                    MxLog.info2("build a confpush -----" + confId);
                } else {
                    MxLog.info2("the confpush exists already-----" + confId);
                }
                // The returned info is the live object updated by the connection, so later reads
                // show its current status.
                ret = keeper.getConnection().getInfo();
            }
            return ret;
        }
    }
}
