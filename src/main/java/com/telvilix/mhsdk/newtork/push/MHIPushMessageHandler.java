/*
 * Callback contract for push notifications: onMessage gets the event name, its JSON body and the
 * sender, and the nested abstract class subscribes itself to the names it is given.
 */
package com.telvilix.mhsdk.newtork.push;

import com.google.gson.JsonObject;

/**
 * 接收请求
 */
public interface MHIPushMessageHandler {
    void onMessage(String name, JsonObject body, String from);

    abstract class MHPushMessageHandler implements MHIPushMessageHandler{

        /**
         *
         * @param name 通知名
         */
        public MHPushMessageHandler(String ...name)
        {
            // Registration happens in the superclass constructor, before subclass fields are set,
            // and the dispatcher then calls onMessage on the service thread.
            for (String s : name) {
                MHPushDispatcher.getInstance().addHandler(s, this);
            }
        }
    }

}
