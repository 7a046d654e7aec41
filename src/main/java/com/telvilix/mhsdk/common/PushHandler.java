/*
 * Groups static push classes. ConfScheduleConfHandler turns a scheduled-conference push into a
 * StartScheduleConf event on MHCore's event bus, carrying the body serialized back to a JSON
 * string that subscribers parse themselves.
 */
package com.telvilix.mhsdk.common;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.newtork.push.MHIPushMessageHandler;
import com.telvilix.mhsdk.util.MxLog;

/**
 * Push handlers that belong to no single module.
 */
public class PushHandler {

    /**
     * Posted on MHCore's event bus when a scheduled conference is due; json is the push body
     * (groupid, title, schid, meetinglength, cookie{conferStyle}, ...).
     */
    public static class StartScheduleConf {
        public final String json;

        public StartScheduleConf(String json) {
            this.json = json;
        }
    }

    /**
     * mx.schedule.conf: a scheduled conference starts now.
     */
    public static class ConfScheduleConfHandler implements MHIPushMessageHandler {
        @Override
        public void onMessage(String name, JsonObject body, String from) {
            MxLog.info2(name, body);
            // A push without a body is logged and dropped, so no event ever carries a null json.
            if (body == null) {
                return;
            }
            MHCore.getInstance().getEventBus().post(new StartScheduleConf(body.toString()));
        }
    }
}
