// Stand-in for the IM SDK (Alibaba OpenIM): YWLoginState, the login state of a YWIMCore.
package com.alibaba.mobileim.login;

public enum YWLoginState {
    /** Not logged in (never, or logged out, or the account logged in on another core). */
    idle,
    success
}
