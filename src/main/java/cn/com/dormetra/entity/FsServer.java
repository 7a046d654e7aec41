/*
 * The static fields hold the server lists, the current choice and the SIP account shared by the
 * whole app. The instance fields describe one server and are plain public values that callers read
 * and change directly.
 */
package cn.com.dormetra.entity;

import java.util.List;

/**
 * A SIP media (FS) server the phone can register with, and the shared selection state.
 * SelectFsUtil.pickServer drops inactive servers, returns the one in use (isFs) if any, and
 * otherwise draws one at random weighted by score, each server owning the range
 * [minScoreRange, minScoreRange + score); applyFsServer registers the SIP account (mFsUser,
 * mFsPassword) on host with sipPort or sipTlsPort and records runtimeServer. MxService marks the
 * current server unavailable after repeated registration failures and picks again from
 * candidateAddresses, rebuilt from backupServers when no candidate is left.
 */
public class FsServer {
    public static FsServer current;
    public static List<FsServer> candidateAddresses;
    public static List<FsServer> backupServers;
    public static FsServer runtimeServer;
    public static String mFsUser;
    public static String mFsPassword;

    /**
     * A new server starts both available and active until some caller clears these flags.
     */
    public boolean available = true;
    public boolean isActive = true;
    public boolean isFs;
    public int score;
    public int minScoreRange;
    public int sipPort;
    public int sipTlsPort;
    public String host;

    /**
     * The host, with the SIP port when one is set, e.g. "10.0.0.5:6650".
     */
    public String getAddress() {
        return sipPort > 0 ? host + ":" + sipPort : host;
    }
}
