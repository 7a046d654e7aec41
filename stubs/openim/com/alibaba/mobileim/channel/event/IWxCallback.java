// Stand-in for the IM SDK (Alibaba OpenIM): IWxCallback, the result callback of login, logout,
// sending and loading. The stand-in calls it on the main thread.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int code, String info);
}
