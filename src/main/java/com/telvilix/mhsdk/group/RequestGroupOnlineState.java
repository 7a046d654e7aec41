/*
 * Fetches the online state of each member of one group; the reply lists member states by id, read
 * through the getters of SuccessRsp.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

public class RequestGroupOnlineState extends RequestGroup {
    @SerializedName("groupid") //required
    private final String groupid;

    RequestGroupOnlineState(String groupid, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.groupid = groupid;
    }

    @Override
    public String getName() {
        return "pgm.group.online_state";
    }

    @Override
    public String getUrlPath() {
        // Unlike the other group requests here, this path is under /cooper rather than /group.
        return "/cooper/online/state";
    }

    @Override
    protected boolean validate() {
        // A null or empty group id fails validation.
        return !StringUtil.isEmpty(groupid);
    }

    /**
     * Fields are private and filled by Gson; callers read them only through the getters, and
     * getMemberStates is null when the reply has no memberstates.
     */
    static class SuccessRsp {
        @SerializedName("groupid")
        private String groupid;
        @SerializedName("memberstates")
        private List<MemberState> memberStates;

        public String getGroupId() {
            return groupid;
        }

        public List<MemberState> getMemberStates() {
            return memberStates;
        }

        /**
         * Both the member id and its state stay raw strings; no set of state values is checked
         * here.
         */
        public static class MemberState {
            @SerializedName("id")
            private String id;
            @SerializedName("state")
            private String state;

            public String getId() {
                return id;
            }

            public String getState() {
                return state;
            }
        }
    }
}
