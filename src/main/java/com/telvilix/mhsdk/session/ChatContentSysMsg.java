/*
 * Holds a system message chat content: text plus a format flag that is either plain or HTML. The
 * static factory and the SYSTEM_MESSAGE registration under id 1 connect it to ChatContentType, so
 * fromBytes can rebuild it. The serialized form starts with a version byte. Version 2 stores the
 * format char, and older data has its format inferred from the text.
 */
package com.telvilix.mhsdk.session;

import android.text.Html;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ChatContentSysMsg extends ChatContent {
    // textFormat 0: plain text, 1: HTML
    private String text;
    private char textFormat;


    /**
     * Builds an empty message only for SYSTEM_MESSAGE; any other type yields null.
     */
    private static ChatContentType.ChatContentHandler factory = new ChatContentType.ChatContentHandler() {
        @Override
        public ChatContent create(ChatContentType type) {
            return (type == SYSTEM_MESSAGE) ? new ChatContentSysMsg("") : null;
        }
    };

    /**
     * Registered with id 1 during class initialization; a second registration of id 1 or the name
     * would fail ChatContentType's assertions.
     */
    public static final ChatContentType SYSTEM_MESSAGE =
            new ChatContentType(1, "SYSTEM_MESSAGE", factory);
    /**
     * Empty on purpose: calling any static method forces class initialization, which runs the
     * SYSTEM_MESSAGE registration above.
     */
    static void initClass() {
    }


    ChatContentSysMsg(String text) {
        this(text, (char)0);
    }

    ChatContentSysMsg(String text, char textFormat) {
        // Null text is stored as an empty string.
        this.text = (text == null) ? "" : text;
        this.textFormat = textFormat;
    }

    @Override
    public String getDisplayText(MHIChatLog log) {
        switch (textFormat) {
            // Matches the char value 1, not the digit '1'.
            case 1:
                return Html.fromHtml(text).toString();
            default:
                return text;
        }
    }

    /** The text for a chat row: HTML (format 1) keeps its links, such as addcontact://ID. */
    public CharSequence getDisplaySpanned() {
        return textFormat == 1 ? Html.fromHtml(text) : text;
    }

    @Override
    protected void serialize(ObjectOutputStream output) throws IOException {
        // Version byte 2 tells deserialize that a format char follows the text.
        output.writeByte(2);
        output.writeObject(text);
        output.writeChar(textFormat);
    }

    @Override
    protected void deserialize(ObjectInputStream input) throws IOException, ClassNotFoundException {
        byte version = input.readByte();
        text = (String) input.readObject();
        // The text is read before the version check, so a version above 2 fails only after
        // consuming it.
        if (version > 2) throw new IOException();
        else if (version < 2) {
            // Pre-version-2 data has no format char, so HTML is assumed only when the text holds
            // an addcontact link.
            if (text.contains("<a href=\"addcontact://"))
                textFormat = 1;
        } else { // version == 2
            textFormat = input.readChar();
        }
    }
}
