/*
 * Gson model for a failed create or join reply, holding only the server's message.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

public class CreateOrJoinConfFailureRsp {
    @SerializedName("msg")      public String msg;
}
