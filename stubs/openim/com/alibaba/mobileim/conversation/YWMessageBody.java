// Stand-in for the IM SDK (Alibaba OpenIM): YWMessageBody. Content: the text of a text message,
// the thumbnail URL of an image message, the file URL of an audio message. Summary: a short
// form for lists. The stand-in sets no extra data.
package com.alibaba.mobileim.conversation;

public class YWMessageBody {

    private final String content;
    private final String summary;

    YWMessageBody(String content, String summary) {
        this.content = content;
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public Object getExtraData() {
        return null;
    }
}
