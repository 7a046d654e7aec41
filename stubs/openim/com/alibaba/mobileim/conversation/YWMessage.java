// Stand-in for the IM SDK (Alibaba OpenIM): YWMessage. Made by YWMessageChannel; sending gives it
// its id, author, conversation and time. Every account that receives it gets a copy with the same
// id, in its own conversation.
package com.alibaba.mobileim.conversation;

public class YWMessage {

    /** Sub types made by YWMessageChannel. */
    static final int SUB_TYPE_TEXT = 0;
    static final int SUB_TYPE_IMAGE = 1;
    static final int SUB_TYPE_AUDIO = 2;

    private final int subType;
    private final String content;
    private final YWMessageBody body;

    private long msgId;
    private String authorUserId;
    private String conversationId;
    private long time;

    YWMessage(int subType, String content, YWMessageBody body) {
        this.subType = subType;
        this.content = content;
        this.body = body;
    }

    /** Set when the message is sent. */
    void stamp(long msgId, String authorUserId, String conversationId, long time) {
        this.msgId = msgId;
        this.authorUserId = authorUserId;
        this.conversationId = conversationId;
        this.time = time;
    }

    /** The receiving account's copy, in its conversation conversationId. */
    YWMessage copyFor(String conversationId) {
        YWMessage copy = new YWMessage(subType, content, body);
        copy.stamp(msgId, authorUserId, conversationId, time);
        return copy;
    }

    public long getMsgId() {
        return msgId;
    }

    /** 0 text, 1 image, 2 audio. */
    public int getSubType() {
        return subType;
    }

    /** The text of a text message; the URL of an image or audio file (audio: with its query). */
    public String getContent() {
        return content;
    }

    public YWMessageBody getMessageBody() {
        return body;
    }

    public String getAuthorUserId() {
        return authorUserId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getTimeInMillisecond() {
        return time;
    }
}
