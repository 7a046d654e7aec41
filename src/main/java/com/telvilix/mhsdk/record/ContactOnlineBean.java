/*
 * Maps the JSON reply of the online-status query through Gson into a ret code, a msg and a data
 * object that holds a list of per-user status entries. RecordRequestUtil.checkContactOnline reads
 * that list through getUserstatusList.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactOnlineBean {

    public class Data{
        public class Userstatus{
            @SerializedName("userid")
            private String uid;
            @SerializedName("status")
            String status;

            public String getUid() {
                return uid;
            }

            /**
             * True only when status equals "online" exactly, so a null or any other status counts
             * as offline.
             */
            public boolean isOnline(){
                return "online".equals(status);
            }
        }
        @SerializedName("userstatus")
        private List<Userstatus> userstatus;
    }

    @SerializedName("ret")
    private long ret;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private Data data;

    /**
     * Returns null when the reply had no data object, and also when data had no userstatus key.
     */
    public List<Data.Userstatus> getUserstatusList() {
        if (data != null) {
            return data.userstatus;
        } else {
            return null;
        }
    }
}
