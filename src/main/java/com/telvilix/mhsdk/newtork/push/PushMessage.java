/*
 * Gson-mapped message shapes exchanged over the push connection: an identify request and its
 * response, a heartbeat, a notify acknowledgement, and two notify event layouts. Each outgoing
 * class fixes its "type" value in a field initializer, so callers only fill in the other fields
 * before serializing.
 */
package com.telvilix.mhsdk.newtork.push;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

class PushMessage {
    static class MsgIdentifyRequest {
        /**
         * A compile-time constant, so every serialized request carries type "identify_req".
         */
        @SerializedName("type") private final String type = "identify_req";
        @SerializedName("token") String token;
        @SerializedName("platform") String platform;
        @SerializedName("confid") String confid;

        MsgIdentifyRequest() {
        }

        void setConfid(String confid) {
            this.confid = confid;
        }
    }

    static class MsgIdentifyResponse {
        @SerializedName("response") Response response;
        @SerializedName("type") private String type;

        static class Response {
            @SerializedName("code") int code;
            @SerializedName("result") private String result;
        }

    }

    static class MsgHeartbeatRequest {
        @SerializedName("type") private String type = "heartbeat";
        /**
         * Starts as "" rather than null, so "inconf" is still written when no conference id is
         * set, because Gson leaves out null fields by default.
         */
        @SerializedName("inconf") private String confId = "";

        public void setConfId(String confId) {
            this.confId = confId;
        }
    }

    static class MsgNotifyResponse{
        @SerializedName("type") private String type = "notify_res";
        @SerializedName("id") String id;
    }

    static class NotifyEvent{
        static class Headers{
            @SerializedName("from") String from;
        }
        @SerializedName("msg_type") private String msg_type;
        @SerializedName("id") String id;
        @SerializedName("nty_type") private String nty_type;
        @SerializedName("headers") Headers headers;
        @SerializedName("name") String name;
    }

    static class NotifyEventV2{
        @SerializedName("id") public String id;
        @SerializedName("from") String from;
        @SerializedName("name") String name;
        /**
         * Kept as a raw JsonElement, so the body keeps whatever JSON shape arrives and is parsed
         * later.
         */
        @SerializedName("body") JsonElement body;
    }
}
