/*
 * Uploads a single location record whose fields sit directly on the request body rather than
 * inside a list. It sends to /cooper/ccperson/loc/update under the name pgm.group.location and is
 * built with a null callback. It takes no constructor arguments and has no setters for its private
 * fields.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 上传自己的位置
public class RequestReportMyLocationNew extends RequestContact
{
    public static class LocationData{
        @SerializedName("type")
        private String type;

        @SerializedName("coordinates")
        private List<Double> coordinates;
    }

    public static class CodeAndName{
        @SerializedName("code")
        private String code;

        @SerializedName("name")
        private String name;
    }

    @SerializedName("loc")
    private LocationData locationData;

    @SerializedName("locdesc")
    private String desc;

    @SerializedName("country")
    private String country;

    @SerializedName("province")
    private CodeAndName province;

    @SerializedName("city")
    private CodeAndName city;

    @SerializedName("area")
    private CodeAndName area;

    @SerializedName("street")
    private String street;

    @SerializedName("dn")
    private String dn;

    @SerializedName("uuid")
    private String uuid;

    protected RequestReportMyLocationNew()
    {
        super(null); // 暂不用Callback
    }


    @Override
    public String getName()
    {
        return "pgm.group.location";
    }

    @Override
    public String getUrlPath()
    {
        return "/cooper/ccperson/loc/update";
    }

    @Override
    protected boolean validate()
    {
        // Passes only when the point has exactly two coordinates. It reads locationData and its
        // coordinates list without a null check, so both must be set before validate is called.
        return locationData.coordinates.size()==2;
    }
}
