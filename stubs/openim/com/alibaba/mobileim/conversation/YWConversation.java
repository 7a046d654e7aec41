// Stand-in for the IM SDK (Alibaba OpenIM): YWConversation, one account's conversation with
// another account (P2P) or a tribe. It keeps every message sent and received in it, oldest
// first, in memory.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.List;

public class YWConversation {

    final String conversationId;
    private final YWConversationType type;
    private final YWConversationBody body;
    private final YWConversationService service;

    private final List<YWMessage> messages = new ArrayList<>();

    private final MessageSender sender = new MessageSender();
    private final MessageLoader loader = new MessageLoader();

    YWConversation(YWConversationService service, String conversationId, YWConversationType type, YWConversationBody body) {
        this.service = service;
        this.conversationId = conversationId;
        this.type = type;
        this.body = body;
    }

    public YWConversationType getConversationType() {
        return type;
    }

    /** YWP2PConversationBody or YWTribeConversationBody, after the conversation type. */
    public YWConversationBody getConversationBody() {
        return body;
    }

    public MessageSender getMessageSender() {
        return sender;
    }

    public MessageLoader getMessageLoader() {
        return loader;
    }

    synchronized void add(YWMessage message) {
        messages.add(message);
    }

    /** Sends messages from the conversation's account. */
    public class MessageSender {

        /**
         * Keeps the message in the conversation and hands a copy to the receivers that are logged
         * in: the other account of a P2P conversation, or every other member of the tribe. The
         * callback then gets onSuccess(message), or onError(1) when the account is not logged
         * in. Delivery is immediate, so the timeout is never reached.
         */
        public void sendMessage(final YWMessage message, long timeoutSeconds, final IWxCallback callback) {
            if (!YWAccountRegistry.isLoggedIn(service)) {
                YWAccountRegistry.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onError(1, "not logged in");
                    }
                });
                return;
            }

            message.stamp(YWAccountRegistry.nextMsgId(), service.userId, conversationId, System.currentTimeMillis());
            add(message);
            YWAccountRegistry.deliver(service.userId, YWConversation.this, message);

            YWAccountRegistry.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onSuccess(message);
                }
            });
        }
    }

    /**
     * Loads the conversation's messages in pages, newest page first. The list that loadMessage
     * returns is the loader's own: loadMoreMessage puts the next older page at its front. The
     * callback comes afterwards on the main thread with onSuccess(the page's messages).
     */
    public class MessageLoader {

        private final List<YWMessage> loaded = new ArrayList<>();

        /** Index in the conversation of loaded's first message; -1 before the first load. */
        private int firstIndex = -1;

        private int pageSize = 20;

        /** Starts over with the latest count messages (count becomes the page size). */
        public List<YWMessage> loadMessage(int count, IWxCallback callback) {
            final List<YWMessage> page;
            synchronized (YWConversation.this) {
                if (count > 0) pageSize = count;
                firstIndex = Math.max(0, messages.size() - pageSize);
                page = new ArrayList<>(messages.subList(firstIndex, messages.size()));
                loaded.clear();
                loaded.addAll(page);
            }
            done(callback, page);
            return loaded;
        }

        /** Adds the page before the oldest loaded message; an empty page when there is none. */
        public void loadMoreMessage(IWxCallback callback) {
            final List<YWMessage> page;
            synchronized (YWConversation.this) {
                if (firstIndex < 0) firstIndex = messages.size();
                int from = Math.max(0, firstIndex - pageSize);
                page = new ArrayList<>(messages.subList(from, firstIndex));
                firstIndex = from;
                loaded.addAll(0, page);
            }
            done(callback, page);
        }

        private void done(final IWxCallback callback, final List<YWMessage> page) {
            if (callback == null) return;
            YWAccountRegistry.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(page);
                }
            });
        }
    }
}
