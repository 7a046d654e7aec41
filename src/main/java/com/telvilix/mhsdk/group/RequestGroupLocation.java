/*
 * Fetches location reports for a group's members; both groupid and watch must be non-empty to pass
 * validate. The reply nests per contact: an id, a cooperaction string, a location with a
 * description and typed coordinates, and the report time.
 */
package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

public class RequestGroupLocation extends RequestGroup {
    @SerializedName("groupid")
    private final String groupid;
    @SerializedName("watch")
    private final String watch;

    RequestGroupLocation(
            String groupid,
            String watch,
            CallbackX<Response, ?> callback
    ) {
        super(callback);
        this.groupid = groupid;
        this.watch = watch;
    }

    @Override
    public String getName() {
        return "pgm.group.location";
    }

    @Override
    public String getUrlPath() {
        return "/group/location/fetch";
    }

    @Override
    protected boolean validate() {
        // Fails when either value is empty; both are required.
        return !(   StringUtil.isEmpty(groupid) ||
                    StringUtil.isEmpty(watch)
        );
    }

    public static class Response {
        @SerializedName("groupid")
        public String groupid;
        @SerializedName("locations")
        public List<ContactInfo> locations;
        /**
         * One contact's report; time is kept as the raw string under lastReportedTime and is not
         * parsed here.
         */
        public static class ContactInfo {
            @SerializedName("id")
            public String id;
            @SerializedName("cooperaction")
            public String cooperaction;
            @SerializedName("location")
            public LocationInfo locationInfo;
            @SerializedName("time")
            public String lastReportedTime;
            public static class LocationInfo {
                @SerializedName("loc")
                public LocationData locationData;
                @SerializedName("desc")
                public String desc;
                /**
                 * Coordinates come as a list of doubles next to a type string; this class reads
                 * them as given and checks neither length nor order.
                 */
                public static class LocationData {
                    @SerializedName("type")
                    public String type;
                    @SerializedName("coordinates")
                    public List<Double> coordinates;
                }
            }
        }
    }
}
