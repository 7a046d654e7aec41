/*
 * Holds plain public fields that Gson writes under the short keys in the annotations. The two enum
 * fields are written by their constant names, unless the enum types declare names of their own.
 */
package cn.com.dormetra.phonecall;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.conf.IMHConference;

import java.util.List;

/**
 * The poll list a chairman sends to a conference box (P2P message mx.p2p.conf.control.poll_list):
 * the members to show in turn, in which layout and at which interval. Mapped to JSON through Gson
 * field names, like ConfControlLocal.ControlNotify.
 */
public class ConfControlPollList {
    /**
     * Same key as ConfControlLocal.ControlNotify, so the box reads the conference id of both
     * control messages alike.
     */
    @SerializedName("cid")
    public String confid = null;

    @SerializedName("layout")
    public IMHConference.LayoutType layout;

    /**
     * Holds a PollType constant, not a number.
     */
    @SerializedName("interval")
    public IMHConference.PollType interval;

    /**
     * Ids of the participants to poll.
     */
    @SerializedName("candidates")
    public List<Long> candidates;
}
