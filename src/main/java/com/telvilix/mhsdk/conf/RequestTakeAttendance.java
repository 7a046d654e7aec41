/*
 * Asks for attendance to be taken for a set of member ids in one conference, sending them as mids
 * to a rollcall path built from the transient conference id.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.Types;

import java.util.Set;

class RequestTakeAttendance extends RequestConf {

    private final transient String conferenceId;

    @SerializedName("mids")
    private final Set<Integer> members;

    /**
     * Both type arguments of the callback are Types.Ignored; validation and the HTTP method come
     * from RequestConf because this class overrides neither.
     */
    RequestTakeAttendance(String conferenceId, Set<Integer> members,
                          CallbackX<Types.Ignored, Types.Ignored> callback) {
        super(callback);
        this.conferenceId = conferenceId;
        this.members = members;
    }

    @Override
    public String getName() {
        return "pgm.conf.take_attendance";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + conferenceId + "/rollcall";
    }

}
