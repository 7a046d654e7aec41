/*
 * Describes one server endpoint set (API, file, socket and HTTPS hosts plus ports) and keeps
 * process-wide static selection state. Two fixed instances are registered under "test" and
 * "public", and getCurrentHost returns the one for currentEnv. initHosts supplies a list of
 * candidate hosts, and initHosts and advanceHostIndex copy the selected candidate's values into
 * the "public" instance. So rotating hosts changes what callers get from that instance while the
 * "test" instance stays fixed. Each host keeps raw values alongside current ones so overrides can
 * be cleared back to the raw value.
 */
package com.telvilix.mhsdk.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MHServerHosts {
    /**
     * Candidate hosts rotated through by advanceHostIndex; null until initHosts runs.
     */
    private static List<MHServerHosts> hostList;
    private static List<String> hostNames;
    /**
     * Free-form; only "test" and "public" have entries in hostsByEnv.
     */
    private static String currentEnv = "public";
    private static final MHServerHosts testHost = new MHServerHosts("203.0.113.10",
            "test.server.example", "test.server.example", "9999", "443", "9999");
    private static final MHServerHosts publicHost = new MHServerHosts("cloud.server.example",
            "cloud.server.example", "cloud.server.example", "80", "443", "80");
    private static int hostIndex = 0;
    private static int nameIndex = 0;

    private static final HashMap<String/*env*/, MHServerHosts> hostsByEnv = new HashMap<>();

    static {
        hostsByEnv.put("test", testHost);
        hostsByEnv.put("public", publicHost);
    }


    private String rawApiHost = "cloud.server.example";
    private String rawFileHost = "cloud.server.example";
    private String rawSocketHost = "cloud.server.example";
    private String rawHttpsHost = rawApiHost;
    private String socketAddress = "203.0.113.20:19140";

    /**
     * Current values start equal to the raw ones; the setters below override them and empty input
     * restores the raw value.
     */
    private String apiHost = rawApiHost;
    private String fileHost = rawFileHost;
    private String socketHost = rawSocketHost;
    private String httpsHost = rawHttpsHost;

    private String httpPort = "";
    private String httpsPort = "";
    private String socketPort;


    private List<String> prefixes;

    public MHServerHosts(String ahost, String fhost, String shost, String httpPort, String httpsPort, String socketPort) {
        this.apiHost = this.rawApiHost = trimOrNull(ahost);
        this.fileHost = this.rawFileHost = trimOrNull(fhost);
        this.socketHost = this.rawSocketHost = trimOrNull(shost);
        // The HTTPS host is derived from the API host argument, not from a separate parameter.
        this.httpsHost = this.rawHttpsHost = trimOrNull(ahost);
        this.httpPort = trimOrNull(httpPort);
        this.httpsPort = trimOrNull(httpsPort);
        this.socketPort = trimOrNull(socketPort);
        this.prefixes = new ArrayList<>();
        this.prefixes.add("41.");
    }

    private String trimOrNull(String s) {
        return s == null ? null : s.trim();
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getFileHost() {
        return fileHost;
    }

    @SuppressWarnings("WeakerAccess")
    public String getSocketHost() {
        return socketHost;
    }

    public void setSocketHost(String v) {
        // A null or empty value resets to the raw socket host.
        socketHost = v == null || v.length() == 0 ? rawSocketHost : v;
    }

    public String getHttpsHost() {
        return httpsHost;
    }

    public void setHttpsHost(String v) {
        httpsHost = v == null || v.length() == 0 ? rawHttpsHost : v;
    }


    /**
     * Replaces the candidate list and both indexes, then copies the selected candidate into the
     * public instance. It must run before getCurrentHostName or any rotation has an effect.
     */
    public static void initHosts(List<MHServerHosts> keys, List<String> names, int hostIndex, int nameIndex) {
        MHServerHosts.hostList = keys;
        MHServerHosts.hostNames = names;
        MHServerHosts.hostIndex = hostIndex;
        MHServerHosts.nameIndex = nameIndex;
        applyCurrentHost();
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static String getCurrentHostName() {
        // Throws if initHosts has not run or nameIndex is outside names; nameIndex is not changed
        // by rotation.
        return hostNames.get(nameIndex);
    }

    @SuppressWarnings("unused")
    public String getHttpPort() {
        return this.httpPort;
    }

    @SuppressWarnings("unused")
    public String getHttpsPort() {
        return this.httpsPort;
    }

    public String getSocketPort() {
        return this.socketPort;
    }


    /**
     * Wraps around, e.g. with three hosts the index goes 0, 1, 2, 0. With no list or an empty list
     * it returns 0 without changing any state.
     */
    public static int advanceHostIndex() {
        if (hostList == null || hostList.size() == 0) {
            return 0;
        }
        if (hostIndex == hostList.size() - 1) {
            hostIndex = 0;
        } else {
            hostIndex++;
        }
        applyCurrentHost();
        return hostIndex;
    }

    private static void applyCurrentHost() {
        // An out-of-range index, as initHosts can pass, is reset to 0 before use.
        if (hostIndex < 0 || hostIndex >= hostList.size()) {
            hostIndex = 0;
        }
        MHServerHosts hosts = hostList.get(hostIndex);
        // Raw and current values are both overwritten, so any earlier setSocketHost or
        // setHttpsHost override on the public instance is discarded.
        publicHost.apiHost = publicHost.rawApiHost = hosts.getApiHost();
        publicHost.fileHost = publicHost.rawFileHost = hosts.getFileHost();
        publicHost.socketHost = publicHost.rawSocketHost = hosts.getSocketHost();
        publicHost.httpsHost = publicHost.rawHttpsHost = hosts.getHttpsHost();
        publicHost.httpPort = hosts.getHttpPort();
        publicHost.httpsPort = hosts.getHttpsPort();
        publicHost.socketPort = hosts.getSocketPort();
    }

    public static MHServerHosts getCurrentHost() {
        // For any env other than the two registered keys, the map lookup returns null.
        return hostsByEnv.get(getCurrentEnv());
    }

    public static String getCurrentEnv() {
        return currentEnv;
    }

    @SuppressWarnings("unused")
    public static boolean isPublicEnv() {
        // Compares identity, so it is true only when currentEnv is "public".
        return getCurrentHost() == publicHost;
    }

    public static void setCurrentEnv(String env) {
        currentEnv = env;
    }

    public static String getOtherEnv() {
        return otherEnvOf(getCurrentEnv());
    }

    public static String otherEnvOf(String env) {
        // Any env other than "test", including unknown names, maps to "test"; a null env throws,
        // as with any switch on a String.
        switch (env) {
            case "test":
                return "public";
            case "public":
            default:
                return "test";
        }
    }

    public static String displayNameOf(String env) {
        // Returns a Chinese display label; any env other than "test" gets the label used for the
        // public environment.
        switch (env) {
            case "test":
                return "测试";
            case "public":
            default:
                return "正式";
        }
    }
}
