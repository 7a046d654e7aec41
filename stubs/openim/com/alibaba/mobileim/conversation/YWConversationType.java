// Stand-in for the IM SDK (Alibaba OpenIM): YWConversationType.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    /** with one other account */
    P2P,
    /** with the members of a tribe (group) */
    Tribe
}
