/*
 * Uploads a list of location records under "locinfos" to /cooper/ccperson/loc/update. Callers
 * build each LocationBeanCorrect from a LocationDataCorrect point plus flat strings. The bean
 * constructor groups the province, city and area code and name pairs into CodeAndName objects, and
 * the finished list goes to the request constructor. The fields of all three nested types are
 * final, and none of them has a setter.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.LinkedList;
import java.util.List;

public class RequestReportLocationCorrect extends RequestContact
{
    @Override
    public String getName()
    {
        return "cooper.ccperson.loc.update";
    }

    @Override
    public String getUrlPath()
    {
        return "/cooper/ccperson/loc/update";
    }

    @Override
    protected boolean validate()
    {
        // The list must be non-null and hold at least one bean, and the beans themselves are not
        // inspected.
        return locationBeanSet!=null && locationBeanSet.size() > 0;
    }


    // 请求体的JavaBean
    public static class LocationBeanCorrect
    {

        @SerializedName("loc")
        private final LocationDataCorrect locationData;

        /**
         * The time goes out as a string under "ct", in whatever form the caller supplies.
         */
        @SerializedName("ct")
        private final String time;

        @SerializedName("loctype")
        private final String loctype;

        @SerializedName("locdesc")
        private final String desc;

        @SerializedName("country")
        private final String country;

        @SerializedName("province")
        private final CodeAndName province;

        @SerializedName("city")
        private final CodeAndName city;

        @SerializedName("area")
        private final CodeAndName area;

        @SerializedName("street")
        private final String street;


        @SerializedName("dn")
        private final String dn;

        @SerializedName("uuid")
        private final String uuid;

        public LocationBeanCorrect(LocationDataCorrect locationData, String time,
                                   String loctype, String desc, String country, String provinceCode,
                                   String provinceName, String cityCode, String cityName,
                                   String areaCode, String areaName, String street, String dn,
                                   String uuid)
        {
            this.locationData = locationData;

            this.time = time;
            this.loctype = loctype;
            this.desc = desc;
            this.country = country;
            // Each division always gets its own CodeAndName object, even when its code and name
            // are both null, so province, city and area are never null here.
            this.province = new CodeAndName(provinceCode, provinceName);
            this.city = new CodeAndName(cityCode, cityName);
            this.area = new CodeAndName(areaCode, areaName);
            this.street = street;
            this.dn = dn;
            this.uuid = uuid;
        }
    }

    public static class LocationDataCorrect
    {
        @SerializedName("type")
        private final String type;

        @SerializedName("coordinates")
        private final List<Double> coordinates;

        /**
         * Stores the point as a two-entry list in longitude, latitude order. For example,
         * longitude 116.4 and latitude 39.9 give coordinates [116.4, 39.9]. Both values are plain
         * doubles, so swapped arguments still compile, and callers must keep the order.
         */
        public LocationDataCorrect(String type, double longitude, double latitude)
        {
            this.type = type;
            coordinates = new LinkedList<>();
            coordinates.add(longitude);
            coordinates.add(latitude);
        }
    }

    public static class CodeAndName
    {
        @SerializedName("code")
        private final String code;

        @SerializedName("name")
        private final String name;


        public CodeAndName(String code, String name)
        {
            this.code = code;
            this.name = name;
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it are seen by this
     * request.
     */
    RequestReportLocationCorrect(List<LocationBeanCorrect> locationBeanSet, ICallback callback)
    {
        super(callback);
        this.locationBeanSet = locationBeanSet;
    }

    @SerializedName("locinfos")
    List<LocationBeanCorrect> locationBeanSet;
}
