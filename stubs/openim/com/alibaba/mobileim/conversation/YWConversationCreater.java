// Stand-in for the IM SDK (Alibaba OpenIM): YWConversationCreater, opens conversations of one
// account (its YWConversationService).
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

public class YWConversationCreater {

    private final YWConversationService service;

    YWConversationCreater(YWConversationService service) {
        this.service = service;
    }

    /** The P2P conversation with contact, made when there is none yet. */
    public YWConversation createConversationIfNotExist(IYWContact contact) {
        return service.p2pConversation(contact.getUserId());
    }

    /**
     * The conversation of tribe tribeId, made when there is none yet; opening it makes the
     * account a member of the tribe.
     */
    public YWConversation createTribeConversation(long tribeId) {
        return service.tribeConversation(tribeId);
    }
}
