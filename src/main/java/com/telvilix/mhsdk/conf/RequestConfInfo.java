/*
 * Builds a GET against the PGM host for one conference's info. Four flags choose which param
 * sections are asked for in the query string.
 */
package com.telvilix.mhsdk.conf;

import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestGet;

class RequestConfInfo extends RequestGet {
    private final String confId;
    /**
     * Each true flag adds one param value, always in the fixed order GENERAL, MEMBERS, SPS, AFS.
     */
    private final boolean includeGeneral, includeMembers, includeSps, includeAfs;

    RequestConfInfo(String confId, boolean includeGeneral, boolean includeMembers, boolean includeSps, boolean includeAfs, ICallback callback) {
        super(callback);
        this.confId = confId;
        this.includeGeneral = includeGeneral;
        this.includeMembers = includeMembers;
        this.includeSps = includeSps;
        this.includeAfs = includeAfs;
    }

    @Override
    public String getName() {
        return "pgm.conf.info";
    }

    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }

    @Override
    public String getUrlPath() {
        // Example: id "c1" with members and sps set gives "/conf/c1?param=MEMBERS&param=SPS".
        String url = "/conf/" + confId;
        // Each part is added with a leading '&', and substring(1) drops the first one. For
        // example, only includeGeneral gives "/conf/c1?param=GENERAL". With all four flags false,
        // no '?' is added and the path stays /conf/{id}.
        String quy = "";
        if (includeGeneral) quy += "&param=GENERAL";
        if (includeMembers) quy += "&param=MEMBERS";
        if (includeSps) quy += "&param=SPS";
        if (includeAfs) quy += "&param=AFS";
        if (quy.length() > 0) {
            url += "?" + quy.substring(1);
        }
        return url;
    }
}
