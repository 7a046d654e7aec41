// Stand-in for the IM SDK (Alibaba OpenIM): YWConversationBody, whom a conversation is with;
// YWP2PConversationBody or YWTribeConversationBody after its conversation type.
package com.alibaba.mobileim.conversation;

public abstract class YWConversationBody {
}
