/*
 * Routes push notifications by event name to registered handlers. Handlers are kept in two maps of
 * copy-on-write lists, one keyed by exact name and one by prefix. Each dispatch notifies the
 * exact-name handlers and then every handler whose prefix starts the event name. Every handler
 * call is queued separately on the service thread, and its exceptions are logged. Connections call
 * dispatch and dispatchInternal, and handlers register through addHandler, often from
 * MHPushMessageHandler constructors.
 */
package com.telvilix.mhsdk.newtork.push;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息处理
 * 分发网络请求
 */
public class MHPushDispatcher implements MHIPushDispatcher {

    private static MHPushDispatcher instance = null;

    /**
     * Lazily creates one shared instance; the synchronized method keeps concurrent first calls
     * from creating two.
     */
    public static synchronized MHPushDispatcher getInstance() {
        if (instance == null) {
            instance = new MHPushDispatcher();
        }
        return instance;
    }

    private ConcurrentHashMap<String, CopyOnWriteArrayList<MHIPushMessageHandler>> handlers = new ConcurrentHashMap<>();
    /**
     * Keyed by prefix. For example, a handler under "mx.box." receives mx.box.addComment and every
     * other event starting with that string.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<MHIPushMessageHandler>> prefixHandlers = new ConcurrentHashMap<>();

    @Override public void addHandler(String event, MHIPushMessageHandler handler) {
        addToMap(handlers, event, handler);
    }

    @Override public void addHandler(IMHPushService.P2PMessage event, MHIPushMessageHandler handler) {
        addHandler(event.name, handler);
    }

    @Override public void removeHandler(String event, MHIPushMessageHandler handler) {
        removeFromMap(handlers, event, handler);
    }

    @Override public void addPrefixHandler(String eventPrefix, MHIPushMessageHandler handler) {
        addToMap(prefixHandlers, eventPrefix, handler);
    }

    private void addToMap(ConcurrentHashMap<String, CopyOnWriteArrayList<MHIPushMessageHandler>> map, String key, MHIPushMessageHandler handler) {
        // A null handler is ignored, and a handler already in the list (by equals) is not added
        // twice, so it is notified once per map.
        if (handler != null) {
            CopyOnWriteArrayList<MHIPushMessageHandler> list = map.get(key);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                map.put(key, list);
            }
            if (!list.contains(handler)) {
                list.add(handler);
            }
        }
    }

    private void removeFromMap(ConcurrentHashMap<String, CopyOnWriteArrayList<MHIPushMessageHandler>> map, String key, MHIPushMessageHandler handler) {
        CopyOnWriteArrayList<MHIPushMessageHandler> list = map.get(key);
        if (list != null) {
            if (list.contains(handler)) {
                list.remove(handler);
            }
            // An empty list is removed so dispatch finds no entry for that name.
            if (list.isEmpty()) {
                map.remove(key);
            }
        }
    }

    /**
     * A handler registered both by exact name and by a matching prefix is notified twice for one
     * event.
     */
    void dispatch(final String type, final JsonObject payload, final String from) {

        dispatchExact(type, payload, from);

        // 根据prefix进行分发
        dispatchPrefix(type, payload, from);
    }

    /**
     * Same two-step routing as dispatch; connections use it for events that carry a body.
     */
    void dispatchInternal(final String type, final JsonObject payload, final String from) {

        dispatchExact(type, payload, from);

        // 根据prefix进行分发
        dispatchPrefix(type, payload, from);
    }

    private void dispatchExact(final String type, final JsonObject payload, final String from) {
        notifyHandlers(handlers.get(type), type, payload, from);
    }

    private void dispatchPrefix(final String type, final JsonObject payload, final String from) {
        Set<String> prefixes = prefixHandlers.keySet();
        // 根据prefix进行分发
        for (String prefix : prefixes) {
            // Every registered prefix is tested, so an event matching several prefixes reaches
            // each of their handler lists.
            if (type.startsWith(prefix)) {
                notifyHandlers(prefixHandlers.get(prefix), type, payload, from);
            }
        }
    }

    private void notifyHandlers(List<MHIPushMessageHandler> hs, final String type, final JsonObject payload, final String from) {
        if (hs != null) {
            for (final MHIPushMessageHandler handler : hs) {
                // Handlers run asynchronously, so dispatch returns before any of them run; each
                // handler gets its own task.
                ThreadUtil.runOnServiceThread(new Runnable() {@Override
                public void run() {
                    try {
                        handler.onMessage(type, payload, from);
                    } catch (Exception e) {
                        MxLog.info2(null, e);
                    }
                }});
            }
        }
    }
}
