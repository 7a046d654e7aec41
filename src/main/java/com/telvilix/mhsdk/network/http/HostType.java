/*
 * Four server kinds; a request picks one through IRequestAPI.getHostType to choose its host.
 */
package com.telvilix.mhsdk.network.http;

/**
 * The logical server a request goes to; MHRequestExecutor maps each one to a host of
 * MHServerHosts (SECURITY: api host, CAS: file host, PGM: socket host, SECURITY_AP: https host).
 */
public enum HostType {
    SECURITY,
    CAS,
    PGM,
    SECURITY_AP
}
