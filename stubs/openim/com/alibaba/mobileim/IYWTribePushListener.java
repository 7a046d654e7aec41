// Stand-in for the IM SDK (Alibaba OpenIM): IYWTribePushListener, told of messages that another
// member sends to a tribe the logged-in account belongs to.
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.List;

public interface IYWTribePushListener {

    void onPushMessage(YWTribe tribe, List<YWMessage> messages);
}
