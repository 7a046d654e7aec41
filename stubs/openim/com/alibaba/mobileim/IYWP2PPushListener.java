// Stand-in for the IM SDK (Alibaba OpenIM): IYWP2PPushListener, told of messages that another
// account sends to the logged-in account.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

public interface IYWP2PPushListener {

    /** @param contact the author of the messages */
    void onPushMessage(IYWContact contact, List<YWMessage> messages);
}
