/*
 * Uploads a set of location records under "locinfos" to /cooper/update/track. Each LocationBean
 * holds a point, a description, and province, city and area as code and name pairs, plus a street,
 * dn, a time and a uuid. The request is built with a null callback and its constructor leaves the
 * set unassigned, so code in this package must fill it before validate can pass.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Set;

// 上传自己的位置
public class RequestReportLocation extends RequestContact
{
    @Override
    public String getName()
    {
        return "cooper.update.track";
    }

    @Override
    public String getUrlPath()
    {
        return "/cooper/update/track";
    }

    @Override
    protected boolean validate()
    {
        return locationBeanSet!=null && locationBeanSet.size() > 0;
    }


    // 请求体的JavaBean
    public static class LocationBean {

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

        /**
         * Primitive long, so a time that is never set is sent as 0.
         */
        @SerializedName("time")
        private long time;

        @SerializedName("uuid")
        private String uuid;
    }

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

    protected RequestReportLocation()
    {
        super( null ); // 暂不用Callback
    }

    /**
     * LocationBean does not override equals or hashCode, so this set treats two beans as
     * duplicates only when they are the same object.
     */
    @SerializedName("locinfos")
    Set<LocationBean> locationBeanSet;
}
