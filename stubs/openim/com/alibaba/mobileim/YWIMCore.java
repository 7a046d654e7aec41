// Stand-in for the IM SDK (Alibaba OpenIM): YWIMCore, one IM account's client. A logged-in core
// is entered in the process-wide YWAccountRegistry, so cores of different accounts in the same
// process send each other messages.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWAccountRegistry;
import com.alibaba.mobileim.conversation.YWConversationService;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YWIMCore {

    private final YWConversationService conversationService;

    private final List<IYWConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    private final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(YWLoginParam param, final IWxCallback callback) {
            if (param == null || isEmpty(param.userId) || isEmpty(param.password)) {
                YWAccountRegistry.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onError(2, "invalid user id or password");
                    }
                });
                return;
            }

            YWAccountRegistry.login(param.userId, conversationService);
            YWAccountRegistry.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onSuccess();
                }
            });
        }

        @Override
        public void logout(final IWxCallback callback) {
            YWAccountRegistry.logout(conversationService);
            YWAccountRegistry.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onSuccess();
                }
            });
        }
    };

    YWIMCore(String userId) {
        conversationService = new YWConversationService(userId);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Kept only: the stand-in has no connection that could drop. */
    public void addConnectionListener(IYWConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public YWConversationService getConversationService() {
        return conversationService;
    }

    /** success while this core is the one logged in for its account. */
    public YWLoginState getLoginState() {
        return YWAccountRegistry.isLoggedIn(conversationService) ? YWLoginState.success : YWLoginState.idle;
    }
}
