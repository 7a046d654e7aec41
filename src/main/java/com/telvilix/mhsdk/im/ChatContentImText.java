/*
 * Plain text chat content that never holds null text. It serializes as version 1 and gives a
 * 31-character preview or the full text for details.
 */
package com.telvilix.mhsdk.im;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import junit.framework.Assert;

public class ChatContentImText extends com.telvilix.mhsdk.session.ChatContent {

    /**
     * The call exists only to trigger class initialization, which creates the static type.
     */
    static void init() {
    }

    private static com.telvilix.mhsdk.session.ChatContentType.ChatContentHandler handler =
            new com.telvilix.mhsdk.session.ChatContentType.ChatContentHandler() {
                @Override
                public com.telvilix.mhsdk.session.ChatContent create(com.telvilix.mhsdk.session.ChatContentType type) {
                    return new ChatContentImText("");
                }
            };

    public static final com.telvilix.mhsdk.session.ChatContentType type =
            new com.telvilix.mhsdk.session.ChatContentType(1001, "IM_TEXT", handler);

    private String text;

    /**
     * A null text is stored as an empty string, so getDisplayText can call length safely.
     */
    ChatContentImText(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public String getDisplayText(com.telvilix.mhsdk.session.MHIChatLog log) {
        Assert.assertEquals(log.getType(), type.getId());
        // For example, a 40-character text shows its first 31 characters plus "...", 34 in all; a
        // text of exactly 31 characters is shown unchanged.
        return ((text.length() > 31) ? text.substring(0, 31) + "..." : text);
    }

    @Override
    public String getDisplayDetail(com.telvilix.mhsdk.session.MHIChatLog log) {
        return text;
    }

    @Override
    protected void serialize(ObjectOutputStream stream) throws IOException {
        stream.writeByte(1);
        stream.writeObject(text);
    }

    @Override
    protected void deserialize(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        byte version = stream.readByte();
        // Only version 1 is accepted, because serialize never writes any other version.
        if (version != 1) throw new IOException();
        text = (String) stream.readObject();
        text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }
}
