/*
 * Gson model for a successful create or join reply. Each JSON key maps to the public field of the
 * same name: the conference id, both modes, rtmpuri, uri, asstcode and the hicap flag.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

public class CreateOrJoinConfSuccessRsp {
    @SerializedName("id")       public String id;
    @SerializedName("mode")     public String mode;
    @SerializedName("mbrmode")  public String mbrmode;
    @SerializedName("rtmpuri")  public String rtmpuri;
    @SerializedName("uri")      public String uri;
    @SerializedName("asstcode") public String asstcode;
    @SerializedName("hicap")    public boolean hicap;
}
