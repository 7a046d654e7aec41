/*
 * Uploads a list of track points under "locinfos" to /mhlocation/update/track. Each LocationBean
 * pairs a LocationData point with a time string sent as "ct" and a type string sent as "loctype",
 * and it carries no address fields. All fields are final and set once through constructors.
 */
package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.LinkedList;
import java.util.List;

// 多人定位上传轨迹
public class RequestReportLocationTrack extends RequestContact
{

    public static class LocationData
    {
        @SerializedName("type")
        private final String type;

        @SerializedName("coordinates")
        private final List<Double> coordinates;

        /**
         * Longitude is added before latitude, so (116.4, 39.9) yields coordinates [116.4, 39.9],
         * and the list always holds exactly two entries after construction.
         */
        public LocationData(String type, double longitude, double latitude)
        {
            this.type = type;
            coordinates = new LinkedList<>();
            coordinates.add(longitude);
            coordinates.add(latitude);
        }
    }


    public static class LocationBean
    {

        @SerializedName("loc")
        private final LocationData locationData;

        @SerializedName("ct")
        private final String time;

        @SerializedName("loctype")
        private final String loctype;

        public LocationBean(LocationData locationData, String time, String loctype)
        {
            this.locationData = locationData;
            this.time = time;
            this.loctype = loctype;

        }
    }

    @Override
    public String getName()
    {
        return "mhlocation.update.track";
    }

    @Override
    public String getUrlPath()
    {
        return "/mhlocation/update/track";
    }

    @Override
    protected boolean validate()
    {
        // Rejects a null or empty list, but does not check individual beans or their points.
        return locationBeanSet != null && locationBeanSet.size() > 0;
    }

    /**
     * The list is stored by reference, so the caller should not change it while the request is in
     * use.
     */
    RequestReportLocationTrack(List<LocationBean> locationBeanSet, ICallback callback)
    {
        super(callback);
        this.locationBeanSet = locationBeanSet;
    }

    @SerializedName("locinfos")
    List<LocationBean> locationBeanSet;
}
