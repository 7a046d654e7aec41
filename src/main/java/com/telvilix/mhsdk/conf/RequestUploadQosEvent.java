/*
 * Uploads quality-of-service events for a conference and user to a fixed path, with confid, uid
 * and the event set as Gson fields. QosEvents defines equality on label, level and timestamp and
 * hashes on timestamp alone, and this decides which events a hash-based set treats as duplicates.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.Set;

public class RequestUploadQosEvent extends RequestConf {
    @SerializedName("confid")
    private final String confid;

    @SerializedName("uid")
    private final String uid;

    @SerializedName("events")
    private final Set<QosEvents> qosEventsList;

    RequestUploadQosEvent(String confid, String uid, Set<QosEvents> qosEventsList, ICallback callback) {
        super(callback);
        this.confid = confid;
        this.uid = uid;
        this.qosEventsList = qosEventsList;
    }

    @Override
    public String getName() {
        return "mhbasefile.upload.qos";
    }

    @Override
    public String getUrlPath() {
        return "/mhbasefile/upload/qos";
    }

    /**
     * Only the event set is checked, so a null confid or uid, or an empty set, still passes.
     */
    @Override
    protected boolean validate() {
        return qosEventsList != null;
    }

    public static class QosEvents {
        @SerializedName("sid")
        public String sid;

        @SerializedName("oid")
        public String oid;

        @SerializedName("type")
        public String type;

        @SerializedName("direct")
        public String direct;

        @SerializedName("level")
        public String level;

        @SerializedName("label")
        public String label;

        @SerializedName("value")
        public String value;

        @SerializedName("timestamp")
        public String timestamp;

        @SerializedName("memberid")
        public String memberid;

        @Override
        public String toString() {
            return "QosEvents{" +
                    "sid='" + sid + '\'' +
                    ", oid='" + oid + '\'' +
                    ", type='" + type + '\'' +
                    ", direct='" + direct + '\'' +
                    ", level='" + level + '\'' +
                    ", label='" + label + '\'' +
                    ", value='" + value + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    ", memberid='" + memberid + '\'' +
                    '}';
        }

        /**
         * Hashing on timestamp alone stays consistent with equals, since equal events share a
         * timestamp. A null timestamp throws NullPointerException, so each event needs a timestamp
         * before it enters a hash-based set.
         */
        @Override
        public int hashCode() {
            return timestamp.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // For any other type this falls back to Object.equals, which compares identity and so
            // returns false.
            if (!(obj instanceof QosEvents)) {
                return super.equals(obj);
            }
            QosEvents another = (QosEvents) obj;
            // Two events with the same label, level and timestamp count as one in a hash-based set
            // even when their values differ; a null label or level on this event throws
            // NullPointerException.
            return this.label.equals(another.label)
                    && this.level.equals(another.level)
                    && this.timestamp.equals(another.timestamp);
        }
    }
}
