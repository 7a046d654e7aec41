/*
 * Gson matches the seven private fields by their own names, since no SerializedName is given, so
 * renaming a field breaks the mapping. There are only getters, and an absent key leaves its field
 * null.
 */
package cn.com.dormetra.entity;

/**
 * Upload target of a recorded file, read with Gson from the "data" of RequestAllocAddVideoInfo's
 * answer: the OSS end point and STS server, bucket and directory, the resource code that prefixes
 * the object name, and the callback the OSS calls once the upload is complete.
 */
public class VideoUploadInfo {

    private String endPoint;
    private String stsServer;
    private String bucket;
    private String dir;
    private String resCode;
    private String callbackUrl;
    private String callbackBody;

    public String getEndPoint() {
        return endPoint;
    }

    public String getStsServer() {
        return stsServer;
    }

    public String getBucket() {
        return bucket;
    }

    public String getDir() {
        return dir;
    }

    public String getResCode() {
        return resCode;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getCallbackBody() {
        return callbackBody;
    }
}
