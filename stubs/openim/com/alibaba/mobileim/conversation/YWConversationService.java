// Stand-in for the IM SDK (Alibaba OpenIM): the conversation service of a YWIMCore. It holds the
// account's conversations and push listeners; YWAccountRegistry hands it the messages that other
// accounts send to its account.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class YWConversationService {

    /** The account: the core's user id, then the one it logged in as. */
    volatile String userId;

    private final Map<String, YWConversation> conversations = new HashMap<>();

    private final List<IYWP2PPushListener> p2pPushListeners = new CopyOnWriteArrayList<>();
    private final List<IYWTribePushListener> tribePushListeners = new CopyOnWriteArrayList<>();

    private final YWConversationCreater conversationCreater = new YWConversationCreater(this);

    /** Made by YWIMCore for its account userId. */
    public YWConversationService(String userId) {
        this.userId = userId;
    }

    public void addP2PPushListener(IYWP2PPushListener listener) {
        p2pPushListeners.add(listener);
    }

    public void addTribePushListener(IYWTribePushListener listener) {
        tribePushListeners.add(listener);
    }

    public YWConversationCreater getConversationCreater() {
        return conversationCreater;
    }

    /** The conversation of that id (YWMessage.getConversationId), or null. */
    public synchronized YWConversation getConversationByConversationId(String conversationId) {
        return conversations.get(conversationId);
    }

    /** The P2P conversation with account userId, or null when there is none yet. */
    public synchronized YWConversation getConversationByUserId(String userId) {
        return conversations.get(p2pId(userId));
    }

    /** The conversation of tribe tribeId, or null when there is none yet. */
    public synchronized YWConversation getTribeConversation(long tribeId) {
        return conversations.get(tribeId(tribeId));
    }

    private static String p2pId(String userId) {
        return "p2p:" + userId;
    }

    private static String tribeId(long tribeId) {
        return "tribe:" + tribeId;
    }

    synchronized YWConversation p2pConversation(String peerUserId) {
        String id = p2pId(peerUserId);
        YWConversation conversation = conversations.get(id);
        if (conversation == null) {
            IYWContact contact = YWContactFactory.createAPPContactImpl(peerUserId, null);
            conversation = new YWConversation(this, id, YWConversationType.P2P, new YWP2PConversationBody(contact));
            conversations.put(id, conversation);
        }
        return conversation;
    }

    synchronized YWConversation tribeConversation(long tribeId) {
        YWAccountRegistry.joinTribe(tribeId, userId);
        String id = tribeId(tribeId);
        YWConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new YWConversation(this, id, YWConversationType.Tribe, new YWTribeConversationBody(new YWTribe(tribeId)));
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** A message from account authorUserId to this account: kept, then pushed. */
    void receiveP2P(String authorUserId, YWMessage message) {
        YWConversation conversation = p2pConversation(authorUserId);
        YWMessage copy = message.copyFor(conversation.conversationId);
        conversation.add(copy);

        final IYWContact author = YWContactFactory.createAPPContactImpl(authorUserId, null);
        final List<YWMessage> list = new ArrayList<>();
        list.add(copy);
        YWAccountRegistry.post(new Runnable() {
            @Override
            public void run() {
                for (IYWP2PPushListener listener : p2pPushListeners) {
                    listener.onPushMessage(author, list);
                }
            }
        });
    }

    /** A message to tribe tribeId from another member: kept, then pushed. */
    void receiveTribe(long tribeId, YWMessage message) {
        YWConversation conversation = tribeConversation(tribeId);
        YWMessage copy = message.copyFor(conversation.conversationId);
        conversation.add(copy);

        final YWTribe tribe = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe();
        final List<YWMessage> list = new ArrayList<>();
        list.add(copy);
        YWAccountRegistry.post(new Runnable() {
            @Override
            public void run() {
                for (IYWTribePushListener listener : tribePushListeners) {
                    listener.onPushMessage(tribe, list);
                }
            }
        });
    }
}
