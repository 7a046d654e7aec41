/*
 * Common base for the history-record beans that Gson fills from server JSON. Subclasses in this
 * package add their own fields and inherit the user, name, opNumber, conference type, creation
 * time and consult type values, which are read through the getters.
 */
package com.telvilix.mhsdk.record;

import com.google.gson.annotations.SerializedName;

public class HistoryRecord {
    @SerializedName("userID")
    private String userID;
    @SerializedName("name")
    private String name;
    @SerializedName("opNumber")
    private String opNumber;
    @SerializedName("confType")
    private String confType;
    @SerializedName("ctime")
    private String ctime;
    @SerializedName("consulttype")
    private String consulttype;
    @SerializedName("begintime")
    private String begintime;

    public String getConsulttype() {
        return consulttype;
    }

    int recordType;

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getUserID() {
        return userID;
    }

    public String getName() {
        return name;
    }

    public String getOpNumber() {
        return opNumber;
    }

    public String getConfType() {
        return confType;
    }

    public String getCtime() {
        return ctime;
    }
}
