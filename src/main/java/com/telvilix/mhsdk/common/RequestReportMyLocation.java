/*
 * Describes a JSON request that reports a location to the PGM host at /cooper/loc/update. The loc
 * object carries a type string and a list of coordinates, and locdesc holds a free-text
 * description. validate() accepts the request only when exactly two coordinates are present. The
 * protected constructor passes a null callback to the JSON request base.
 */
package com.telvilix.mhsdk.common;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.RequestByJson;

import java.util.List;

public class RequestReportMyLocation extends RequestByJson {

    public static class LocationData {
        @SerializedName("type")
        private String type;

        @SerializedName("coordinates")
        private List<Double> coordinates;
    }

    @SerializedName("loc")
    private LocationData locationData;

    @SerializedName("locdesc")
    private String desc;

    @Override
    public String getName() {
        return "pgm.group.location";
    }

    @Override
    public String getUrlPath() {
        return "/cooper/loc/update";
    }

    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }

    @Override
    protected boolean validate() {
        // locationData and its coordinates list must be non-null by this point. A list of two
        // values such as [x, y] passes, while one or three values fail.
        return locationData.coordinates.size() == 2;
    }

    // ======================== internal ========================

    protected RequestReportMyLocation() {
        super(null);
    }
}
