/*
 * Gson fills the serialized fields, and setDownloadResult records the download result afterwards.
 * downloadResult is transient, so both Gson and Java serialization skip it. It stays null until
 * setDownloadResult is called, which lets callers tell "not downloaded yet" apart from a result.
 */
package cn.com.dormetra.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of the upgrade server (/upgrade/cu/update), read with Gson: result "success" when an
 * answer was found, the offered version, forceUpdate 1 (must update) or 0 (may update), the tips
 * shown in the dialog and the package to download (url, fileName, totalSize in bytes). The
 * download result is kept here by DownloadAsyncTask: 0 failed, 1 done, 2 cancelled.
 */
public class UpdateInfoFromServer implements Serializable {
    @SerializedName("result")
    private String result;
    @SerializedName("version")
    private String version;
    @SerializedName("forceUpdate")
    private int forceUpdate;
    @SerializedName("tips")
    private String tips;
    @SerializedName("url")
    private String url;
    @SerializedName("fileName")
    private String fileName;
    /**
     * Left at 0 when the key is absent.
     */
    @SerializedName("totalSize")
    private long totalSize;

    private transient Integer downloadResult;

    public String getResult() {
        return result;
    }

    public String getVersion() {
        return version;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getTips() {
        return tips;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public Integer getDownloadResult() {
        return downloadResult;
    }

    /**
     * The int is boxed into the Integer field, so after the first call getDownloadResult never
     * returns null again.
     */
    public void setDownloadResult(int downloadResult) {
        this.downloadResult = downloadResult;
    }
}
