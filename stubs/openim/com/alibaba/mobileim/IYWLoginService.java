// Stand-in for the IM SDK (Alibaba OpenIM): IYWLoginService, the login of a YWIMCore.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {

    /**
     * Logs the core in as the param's account. Success when user id and password are both
     * non-empty (the stand-in has no account store to check the password against); error 2
     * otherwise.
     */
    void login(YWLoginParam param, IWxCallback callback);

    /** Logs the core out; its account then receives no more pushes on it. */
    void logout(IWxCallback callback);
}
