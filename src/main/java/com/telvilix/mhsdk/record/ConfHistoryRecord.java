/*
 * Gson model of the conference-history reply. ConfInfo's fields are package-private strings with
 * no getters, so only this package reads confID, begintime and duration.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The conferences held under one record (opNumber): the reply of
 * /mhistoryconf/query/confhistories.
 */
public class ConfHistoryRecord {

    public static class ConfInfo {
        @SerializedName("confID")
        String confID;
        @SerializedName("begintime")
        String begintime;
        /**
         * The duration is kept as unparsed text.
         */
        @SerializedName("duration")
        String duration;
    }

    /**
     * Null when the reply has no "confs" key.
     */
    @SerializedName("confs")
    List<ConfInfo> confList;

    public List<ConfInfo> getConfList() {
        return confList;
    }
}
