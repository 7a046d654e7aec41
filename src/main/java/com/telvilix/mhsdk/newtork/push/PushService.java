/*
 * Singleton push service that turns a message name plus parameters into a "pub_req" JSON frame and
 * writes it to the default push connection. Every public send method wraps its single numeric id
 * in a one-element receiver set and goes through sendToReceivers, then publish. The two publish
 * overloads build the same frame: one with org.json from a String map, one with Gson from a
 * JsonObject. Availability and heartbeat state are read from the default keeper, not from the
 * connection used for sending.
 */
package com.telvilix.mhsdk.newtork.push;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.util.MxLog;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class PushService implements IMHPushService {
    private static final PushService INSTANCE = new PushService();

    static PushService getInstance() {
        return INSTANCE;
    }

    private PushService() {
    }

    @Override
    public boolean isAvailable() {
        return MHPushconnectionManager.getInstance().getDefaultKeeper().isConnected();
    }

    @Override
    public boolean isHeartbeatHealthy() {
        // Reads the keeper's alive flag directly and does not check whether it is connected.
        return MHPushconnectionManager.getInstance().getDefaultKeeper().alive;
    }

    @Override
    public boolean sendParams(P2PMessage message, long id, HashMap<String, String> params) {
        // "online" is the pub_type for send*, while postParams uses "any". An id of 42 becomes
        // receivers ["42"].
        return sendToReceivers(message, Collections.singleton(String.valueOf(id)), params, "online");
    }

    @Override
    public boolean sendJson(P2PMessage message, long id, JsonObject msg) {
        return sendToReceivers(message, Collections.singleton(String.valueOf(id)), msg, "online");
    }

    @Override
    public boolean postParams(P2PMessage message, long id, HashMap<String, String> params) {
        return sendToReceivers(message, Collections.singleton(String.valueOf(id)), params, "any");
    }

    private boolean sendToReceivers(P2PMessage message, Collection<String> ids, HashMap<String, String> params, String type) {
        boolean result = false;
        // A null message or a message without a name sends nothing and returns false.
        if (null != message && null != message.name) {
            result = publish(ids, message.name, type, params);
        }
        return result;
    }

    private boolean sendToReceivers(P2PMessage message, Collection<String> ids, JsonObject msg, String type) {
        boolean result = false;
        if (null != message && null != message.name) {
            result = publish(ids, message.name, type, msg);
        }
        return result;
    }

    private boolean publish(Collection<String> ids, String name, String pub_type, HashMap<String, String> params) {
        boolean result = false;
        // When the default connection is not connected, nothing is built and false is returned.
        if (!MHPushconnectionManager.getInstance().getDefaultConnection().isConnected()) {
            // 此时还没有建立连接
        } else {
            JSONObject root = new JSONObject();
            try {
                root.put("type", "pub_req");
                // A fresh random UUID gives each frame its own id.
                root.put("id", UUID.randomUUID().toString());
                JSONObject body = new JSONObject();
                JSONArray array = new JSONArray();
                for (String id : ids) {
                    array.put(id);
                }
                body.put("receivers", array);
                JSONObject notify = new JSONObject();
                notify.put("name", name);
                // Example frame for name "n", id 42 and params {k:v}:
                // {"type":"pub_req","id":<uuid>,"event":{"receivers":["42"],"notify":{"name":"n","pub_type":"online","nty_type":"app","k":"v"}}}.
                notify.put("pub_type", pub_type);
                notify.put("nty_type", "app");
                if (null != params) {
                    for (HashMap.Entry<String, String> entry : params.entrySet()) {
                        // Params are written after the fixed keys, so a param named "name",
                        // "pub_type" or "nty_type" replaces that value.
                        notify.put(entry.getKey(), entry.getValue());
                    }
                }
                body.put("notify", notify);
                root.put("event", body);
                MHPushconnectionManager.getInstance().getDefaultConnection().send(root.toString(), true);
            } catch (Exception e) {
                // Only the exception message is logged, and the method goes on to return true.
                MxLog.error(e.getMessage());
            }
            result = true;
        }
        return result;
    }

    private boolean publish(Collection<String> ids, String name, String pub_type, JsonObject msg) {
        boolean result = false;
        if (!MHPushconnectionManager.getInstance().getDefaultConnection().isConnected()) {
            // 此时还没有建立连接
        } else {
            JsonObject root = new JsonObject();
            try {
                root.addProperty("type", "pub_req");
                root.addProperty("id", UUID.randomUUID().toString());
                JsonObject body = new JsonObject();
                JsonArray array = new JsonArray();
                for (String id : ids) {
                    array.add(id);
                }
                body.add("receivers", array);
                JsonObject notify = new JsonObject();
                notify.addProperty("name", name);
                notify.addProperty("pub_type", pub_type);
                notify.addProperty("nty_type", "app");
                if (null != msg) {
                    // Same merge as the map overload, but values are copied as JsonElements, so
                    // nested objects and arrays stay structured instead of becoming strings.
                    for (HashMap.Entry<String, JsonElement> entry : msg.entrySet()) {
                        notify.add(entry.getKey(), entry.getValue());
                    }
                }
                body.add("notify", notify);
                root.add("event", body);
                MHPushconnectionManager.getInstance().getDefaultConnection().send(root.toString(), true);
            } catch (Exception e) {
                MxLog.error(e.getMessage());
            }
            result = true;
        }
        return result;
    }
}
