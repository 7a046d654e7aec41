/*
 * Carries the server endpoints and switches read from the serverInfo part of the app settings.
 * Gson maps each field from the key given in its annotation. The four login entries are string
 * arrays, the three ports are kept as strings rather than numbers, and two booleans record whether
 * TLS and HTTPS are on. Setters store the given array reference as it is, so a caller that later
 * changes that array changes this object too. The two boolean flags have setters but no getters,
 * so toString is the only place in this class that reads them.
 */
package cn.com.dormetra.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class ServerInfo implements Serializable {
    @SerializedName("login_security")
    private String[] loginSecurity;
    @SerializedName("login_cas")
    private String[] loginCas;
    /**
     * The JSON key is "login_business" even though the field and its accessors are named loginPgm.
     * Renaming the field therefore does not change the JSON format.
     */
    @SerializedName("login_business")
    private String[] loginPgm;
    @SerializedName("login_securityAP")
    private String[] loginSecurityAP;

    @SerializedName("http_port")
    private String httpPort;
    @SerializedName("https_port")
    private String httpsPort;
    @SerializedName("websocket_port")
    private String websocketPort;

    @SerializedName("webUrl")
    private String webUrl;

    /**
     * Gson sets these from the boolean keys "tls" and "https". A missing key leaves the Java
     * default of false.
     */
    @SerializedName("tls")
    private boolean isOpenSIPTLS;
    @SerializedName("https")
    private boolean isOpenHTTPS;

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String[] getLoginSecurity() {
        return loginSecurity;
    }

    public void setLoginSecurity(String[] loginSecurity) {
        this.loginSecurity = loginSecurity;
    }

    public String[] getLoginCas() {
        return loginCas;
    }

    public void setLoginCas(String[] loginCas) {
        this.loginCas = loginCas;
    }

    public String[] getLoginPgm() {
        return loginPgm;
    }

    public void setLoginPgm(String[] loginPgm) {
        this.loginPgm = loginPgm;
    }

    public String[] getLoginSecurityAP() {
        return loginSecurityAP;
    }

    public void setLoginSecurityAP(String[] loginSecurityAP) {
        this.loginSecurityAP = loginSecurityAP;
    }

    public String getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public String getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(String httpsPort) {
        this.httpsPort = httpsPort;
    }

    public String getWebsocketPort() {
        return websocketPort;
    }

    public void setWebsocketPort(String websocketPort) {
        this.websocketPort = websocketPort;
    }

    public void setOpenHTTPS(boolean openHTTPS) {
        isOpenHTTPS = openHTTPS;
    }

    public void setOpenSIPTLS(boolean openSIPTLS) {
        isOpenSIPTLS = openSIPTLS;
    }

    @Override
    public String toString() {
        return "ServerInfo{" +
                "loginSecurity=" + Arrays.toString(loginSecurity) +
                ", loginCas=" + Arrays.toString(loginCas) +
                ", loginPgm=" + Arrays.toString(loginPgm) +
                ", loginSecurityAP=" + Arrays.toString(loginSecurityAP) +
                ", httpPort='" + httpPort + '\'' +
                ", httpsPort='" + httpsPort + '\'' +
                ", websocketPort='" + websocketPort + '\'' +
                ", isOpenHTTPS=" + isOpenHTTPS +
                ", isOpenSIPTLS=" + isOpenSIPTLS +
                ", webUrl='" + webUrl + '\'' +
                '}';
    }
}
