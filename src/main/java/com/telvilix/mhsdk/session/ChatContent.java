/*
 * Serves as the base for chat message payloads, whose subclasses write and read their own fields
 * through object streams. serializeToBytes wraps a subclass's serialize in an in-memory stream.
 * fromBytes does the reverse: the type id picks the subclass through
 * ChatContentType.createContent, and that instance's deserialize then fills it. Failures never
 * propagate from either entry point: they are logged and turned into an empty array or null.
 */
package com.telvilix.mhsdk.session;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.watch.IMHWatchable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

abstract public class ChatContent extends MHWatch4ChatContent.WatchableChatContent implements IMHWatchable {

    /**
     * Defaults to the detail text, which is empty unless a subclass overrides getDisplayDetail.
     */
    public String getDisplayText(MHIChatLog log) {
        return getDisplayDetail(log);
    }

    public String getDisplayDetail(MHIChatLog log) {
        return "";
    }

    /**
     * An id with no registered type yields null without reading the stream.
     */
    private static ChatContent deserialize(int type, ObjectInputStream input) throws IOException, ClassNotFoundException {
        ChatContent content = ChatContentType.createContent(type);
        if (content == null) {
            return null;
        }
        content.deserialize(input);
        return content;
    }

    protected abstract void serialize(ObjectOutputStream output) throws IOException;
    protected abstract void deserialize(ObjectInputStream input) throws IOException, ClassNotFoundException;

    /**
     * The stream is flushed before toByteArray so buffered object data reaches the byte array.
     */
    byte[] serializeToBytes() {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            serialize(oos);
            oos.flush();
            bytes = bos.toByteArray();
        } catch (Exception x) {
            MxLog.error(null, x);
            bytes = new byte[0];
        }
        return bytes;
    }

    /**
     * Returns null for null bytes, an unknown type id or any exception while reading.
     */
    static ChatContent fromBytes(int type, byte[] bytes) {
        ChatContent content = null;
        if (bytes != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                content = deserialize(type, ois);
            } catch (Exception x) {
                MxLog.error(null, x);
            }
        }
        return content;
    }


}
