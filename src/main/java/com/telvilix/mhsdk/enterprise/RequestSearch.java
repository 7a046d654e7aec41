/*
 * Describes the address search. It sends a keyword, dn, scope and type as JSON, and validate
 * requires all four to be non-empty.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

class RequestSearch extends RequestEnterprise {
    @SerializedName("keyword")
    private final String keyword;
    @SerializedName("dn")
    private final String dn;
    @SerializedName("scope")
    private final String scope;
    @SerializedName("type")
    private final String type;

    /**
     * Parameters arrive in the order keyWord, dn, scope, type, and each is stored in the field of
     * the same name.
     */
    RequestSearch(String keyWord, String dn, String scope, String type, ICallback callback) {
        super(callback);
        this.keyword = keyWord;
        this.dn = dn;
        this.scope = scope;
        this.type = type;
    }

    @Override
    public String getName() {
        return "pgm.address.search";
    }

    @Override
    public String getUrlPath() {
        return "/address2/search";
    }

    @Override
    protected boolean validate() {
        // Fails if any single field is empty. For example, keyword "li", dn "x", scope "x" and an
        // empty type is rejected.
        return !StringUtil.isEmpty(keyword) && !StringUtil.isEmpty(dn) && !StringUtil.isEmpty(scope) && !StringUtil.isEmpty(type);
    }


}
