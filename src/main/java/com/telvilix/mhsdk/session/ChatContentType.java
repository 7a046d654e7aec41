/*
 * Keeps a registry of chat content types. Each type carries an int id, a unique name and a handler
 * that creates matching content. The constructor registers the new instance in two static maps, id
 * to type and name to id, so creating a type object is itself the registration. createContent
 * looks the id up and delegates to that type's handler.
 */
package com.telvilix.mhsdk.session;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import java.util.HashMap;

import junit.framework.Assert;

public class ChatContentType {
    private static final SparseArray<ChatContentType> typesById = new SparseArray<>();
    private static final HashMap<String, Integer> idsByName = new HashMap<>();

    public interface ChatContentHandler {
        ChatContent create(ChatContentType type);
    }


    private final int id;
    @NonNull
    private final String name;
    @NonNull
    private final ChatContentHandler handler;

    /**
     * A duplicate id or name fails a JUnit assertion before anything is stored.
     */
    public ChatContentType(int id, @NonNull String name, @NonNull ChatContentHandler handler) {
        Assert.assertNull(typesById.get(id));
        Assert.assertNull(idsByName.get(name));

        this.id = id;
        this.name = name;
        this.handler = handler;

        typesById.put(id, this);
        idsByName.put(name, id);
    }

    private static int typeCount;

    public int getId() {
        return id;
    }

    static ChatContentType findById(int id) {
        return typesById.get(id);
    }

    /**
     * Unknown ids yield null; otherwise the handler decides, and may itself return null.
     */
    static ChatContent createContent(int id) {
        ChatContentType type = ChatContentType.findById(id);
        return (type == null) ? null : type.handler.create(type);
    }

}
