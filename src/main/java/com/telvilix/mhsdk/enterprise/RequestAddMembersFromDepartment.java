/*
 * Builds the request that asks the server to list members under several departments. The caller
 * passes a set of DepartmentInfo, each naming a dn, a scope and the member types wanted. The whole
 * set becomes the JSON body, while the makeParams path is refused outright.
 */
package com.telvilix.mhsdk.enterprise;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;

import java.util.Set;

import okhttp3.RequestBody;

class RequestAddMembersFromDepartment extends RequestEnterprise {

    /**
     * getBody serializes this set directly. The body is therefore a JSON array of entries such as
     * {"dn":...,"scope":"SUBTREE","types":[...]}, and the "members" name never appears in it.
     */
    @SerializedName("members")
    private final Set<DepartmentInfo> departmentInfo;

    RequestAddMembersFromDepartment(Set<DepartmentInfo> departmentInfos, ICallback callback) {
        super(callback);
        this.departmentInfo = departmentInfos;
    }

    @Override
    public String getName() {
        return "address.queryList";
    }

    @Override
    public String getUrlPath() {
        return "/address2/queryList";
    }

    @Override
    public RequestBody getBody() {
        // Returns null rather than an empty array when there is nothing to query.
        return (departmentInfo!=null&& departmentInfo.size()>0) ? RequestBody.create(MEDIA_TYPE_JSON, GSON.toJson(departmentInfo)) : null;
    }

    @Override
    public boolean makeParams(JsonObject jsonObject) {
        // Throws whenever it is called, because this request supplies its payload only through
        // getBody.
        throw new UnsupportedOperationException();
    }

    /**
     * One department entry in the body. It does not override equals or hashCode, so a HashSet
     * keeps each instance separately, even when two instances have equal fields.
     */
    static
    class DepartmentInfo{
        @SerializedName("dn")
        String dn;
        @SerializedName("scope")
        String scope;

        public void setDn(String dn) {
            this.dn = dn;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public void setTypes(Set<String> types) {
            this.types = types;
        }

        @SerializedName("types")
        Set<String> types;


    }
}
