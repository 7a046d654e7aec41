/*
 * Requests patrol data for one conference and describes the reply that Gson decodes. The transient
 * conference id goes only into the URL path. Model, seq, cnt, filters and excludes are the named
 * request fields, and excludes is written under the key exclude. SuccessRsp carries member records
 * along with ranking, version, length and progress values.
 */
package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.Collection;
import java.util.List;
import java.util.Map;

class RequestPatrolInfos extends RequestConf {

    private final transient String conferenceId;

    @SerializedName("model")
    private final String model;

    @SerializedName("seq")
    private final int seq;

    @SerializedName("cnt")
    private final int cnt;

    @SerializedName("exclude")
    private final Collection<String> excludes;

    @SerializedName("filters")
    private final Collection<String> filters;

    RequestPatrolInfos(String conferenceId, String model, int seq, int cnt,
                       Collection<String> filters, Collection<String> excludes,
                       CallbackX<SuccessRsp, Types.Ignored> callback) {
        super(callback);
        this.conferenceId = conferenceId;
        this.model = model;
        this.seq = seq;
        this.cnt = cnt;
        this.excludes = excludes;
        this.filters = filters;
    }

    @Override
    public String getName() {
        return "conf.patrol_infos";
    }

    @Override
    public String getUrlPath() {
        return "/conf/" + conferenceId + "/patrol";
    }

    /**
     * Only the conference id is checked, so seq, cnt, model and both collections pass whatever
     * they hold, including null.
     */
    @Override
    protected boolean validate() {
        if (StringUtil.isEmpty(conferenceId)) return false;
        return true;
    }


    static class SuccessRsp {
        @SerializedName("name_rank")
        Map<String, Double> nameRanks;
        @SerializedName("v")
        int v;
        /**
         * Gson runs these initializers through the default constructor, so a reply without length
         * leaves -1 here and a reply without progress leaves 0.
         */
        @SerializedName("length")
        int length = -1;
        @SerializedName("members")
        List<MembersBean> members;

        @SerializedName("progress")
        int progress = 0;


        /**
         * Boxed fields stay null when the reply omits their key, which tells absence apart from 0
         * or false; role is a primitive and reads 0 when absent.
         */
        static class MembersBean {

            @SerializedName("mid") Integer memberId;
            @SerializedName("v") Integer version;
            @SerializedName("role") int role;
            @SerializedName("uid") String userId;
            @SerializedName("name") String name;
            @SerializedName("mbrType") String mbrType;
            @SerializedName("mute") Boolean mute;
            @SerializedName("vs") Integer videoStatus;
            @SerializedName("tft") Long unmuteTime;
            @SerializedName("ol") Boolean online;
            @SerializedName("cause") String cause;
        }
    }
}
