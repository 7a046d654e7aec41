// Stand-in for the IM SDK (Alibaba OpenIM): IYWConnectionListener. The stand-in has no connection
// to lose (no network), so it keeps these listeners but never calls them.
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {

    void onDisconnect(int code, String info);

    void onReConnecting();

    void onReConnected();
}
