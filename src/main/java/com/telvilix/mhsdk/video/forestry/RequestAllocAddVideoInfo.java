/*
 * Builds the JSON request that registers a file for upload, with its owner, group, name, capture
 * time, duration, type and position. Gson serializes the fields under their @SerializedName keys.
 * getName and getUrlPath identify the call to RequestByJson, and validate requires uid and
 * fileName. The callback is handed to the superclass, which presumably receives the answer's data
 * section.
 */
package com.telvilix.mhsdk.video.forestry;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Registers a recorded file (video, type 0, or picture) before it is uploaded, with where and
 * when it was taken. The answer's "data" gives the upload target: endPoint, stsServer, bucket,
 * dir, resCode, callbackUrl and callbackBody.
 */
public class RequestAllocAddVideoInfo extends RequestByJson {

    @SerializedName("uid")
    private final String uid;
    @SerializedName("gid")
    private final String gid;
    @SerializedName("fileName")
    private final String fileName;
    @SerializedName("fileTime")
    private final String fileTime;
    @SerializedName("duration")
    private final String duration;
    /**
     * Type, lat and lng are primitives, so Gson always writes them; there is no way to leave them
     * out.
     */
    @SerializedName("type")
    private final int type;
    @SerializedName("lat")
    private final double lat;
    @SerializedName("lng")
    private final double lng;

    /**
     * Only uid and fileName are checked; gid, fileTime and duration may be null.
     */
    public RequestAllocAddVideoInfo(String uid, String gid, String fileName, String fileTime, String duration,
                                    int type, double lat, double lng, ICallback callback) {
        super(callback);
        this.uid = uid;
        this.gid = gid;
        this.fileName = fileName;
        this.fileTime = fileTime;
        this.duration = duration;
        this.type = type;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String getName() {
        return "forestry.video.alloc";
    }

    @Override
    public String getUrlPath() {
        return "/forestry/video/alloc";
    }

    @Override
    protected boolean validate() {
        // Both uid and fileName must be non-empty.
        return !StringUtil.isEmpty(uid) && !StringUtil.isEmpty(fileName);
    }
}
