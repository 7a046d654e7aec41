/*
 * Holds FTP server connection settings as plain strings. No code here assigns the fields, so Gson
 * fills them reflectively from JSON keys such as ftpuser and ftppass. RequestCreateScreenShot
 * embeds an instance under ftpServer.
 */
package com.telvilix.mhsdk.screenshot;

import com.google.gson.annotations.SerializedName;

public class FtpBean {

    @SerializedName("name")
    private String name;
    /**
     * The port is a string, so any numeric conversion falls to whoever reads it.
     */
    @SerializedName("port")
    private String port;
    @SerializedName("host")
    private String host;
    @SerializedName("ftpuser")
    private String ftpuser;
    @SerializedName("rootpath")
    private String rootpath;
    @SerializedName("ftppass")
    private String ftppass;

    public String getName() {
        return name;
    }

    public String getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    public String getRootpath() {
        return rootpath;
    }

    public String getFtppass() {
        return ftppass;
    }

    public String getFtpuser() {
        return ftpuser;
    }
}
