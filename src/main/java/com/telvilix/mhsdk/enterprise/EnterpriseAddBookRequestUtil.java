/*
 * Offers static entry points for the enterprise address-book calls. Each one builds a request
 * object from its arguments, wraps the caller's JsonCallback in an HttpJsonObjectCallback created
 * with true, and hands it to MHRequestExecutor.execute. queryContacts and queryOrg fill in the
 * current user's id from MHCore's contact service before sending. AddressLevelCallback turns a
 * subordinate-check reply into a single yes/no answer through the AddressLevel interface.
 */
package com.telvilix.mhsdk.enterprise;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EnterpriseAddBookRequestUtil {


    /**
     * types is passed on unchanged. The request's validate reads types.size() only when both scope
     * and dn are empty, and a null set at that point would throw.
     */
    public static void queryAdvisoryContacts(String dn, String scope, Set<String> types, MHOperationCallback.JsonCallback cb){
        MHRequestExecutor.execute(new RequestQueryAdvisoryConstacts(dn, scope, types, new HttpJsonObjectCallback(cb, true)));
    }
    /**
     * When there is no current contact, no request is sent and cb is never invoked.
     */
    public static void queryContacts(MHOperationCallback.JsonCallback cb) {
        MHIContact myContact = MHCore.getInstance().getContactService().getCurrentContact();
        if(myContact!=null){
            long myid = myContact.getId();
            MHRequestExecutor.execute(new RequestQueryConstacts(myid, new HttpJsonObjectCallback(cb, true)));
        }
    }

    /**
     * The id is sent as text. Because String.valueOf never yields an empty string,
     * RequestQueryOrg's non-empty uid check is met for any id, including 0.
     */
    public static void queryOrg(String dn, MHOperationCallback.JsonCallback cb) {
        long myId = MHCore.getInstance().getContactService().getMyId();
        MHRequestExecutor.execute(new RequestQueryOrg(dn, String.valueOf(myId), new HttpJsonObjectCallback(cb, true)));
    }

    /**
     * Wraps the single type in a set. A null type becomes a one-element set holding null, so the
     * set's size is still 1 for the request's check.
     */
    public static void queryOu(String scope, String dn, String type, String orgType, MHOperationCallback.JsonCallback cb) {
        HashSet<String> types = new HashSet<>();
        types.add(type);
        MHRequestExecutor.execute(new RequestQueryOu(scope, dn, types, orgType, new HttpJsonObjectCallback(cb, true)));

    }
    /**
     * Forwards the four strings in this order. RequestSearch treats the request as valid only when
     * all four are non-empty.
     */
    public static void search(String keyWord, String dn, String type, String scope, MHOperationCallback.JsonCallback cb) {
        MHRequestExecutor.execute(new RequestSearch(keyWord, dn, type, scope, new HttpJsonObjectCallback(cb, true)));
    }

    /**
     * Every dn gets scope SUBTREE and the types PERSON and TERMINAL, and all entries share one
     * types set instance. For the input {"a","b"}, two entries are sent. A null or empty input
     * yields an empty set, for which the request builds no body.
     */
    public static void addMembersFromDepartment(Set<String> deparmentDns, MHOperationCallback.JsonCallback cb){
        Set<RequestAddMembersFromDepartment.DepartmentInfo> departmentInfos = new HashSet<>();
        Set<String> types = new HashSet<>();
        types.add("PERSON");
        types.add("TERMINAL");
        if(deparmentDns!=null&&deparmentDns.size()>0){
            for (String dns : deparmentDns) {
                RequestAddMembersFromDepartment.DepartmentInfo departmentInfo = new RequestAddMembersFromDepartment.DepartmentInfo();
                departmentInfo.setDn(dns);
                departmentInfo.setScope("SUBTREE");
                departmentInfo.setTypes(types);
                departmentInfos.add(departmentInfo);
            }
        }

        MHRequestExecutor.execute(new RequestAddMembersFromDepartment(departmentInfos, new HttpJsonObjectCallback(cb, true)));
    }

    public interface AddressLevel{
        void onResult(boolean hasAuth);
    }

    /**
     * Both uid and addressLevel are read when the reply arrives, so they must be assigned before
     * the request completes. A null addressLevel would throw on either path.
     */
    static final class AddressLevelCallback extends HttpJsonObjectCallback {
        String uid;
        EnterpriseAddBookRequestUtil.AddressLevel addressLevel;


        protected AddressLevelCallback() {
            super(false);
        }
        /**
         * Reports exactly once on every path. The answer is true only when some entry's uid equals
         * this.uid and its sub flag is set, and it is false for an empty uid. For example, with
         * uid "42" and the results {uid "7", sub true} and {uid "42", sub false}, the answer is
         * false.
         */
        @Override
        protected void onSuccess(@Nullable JsonObject data) {
            super.onSuccess(data);
            if(data != null && !data.isJsonNull()){
                EnterpriseLevelResp resp = GsonUtil.getGson().fromJson(data, EnterpriseLevelResp.class);
                if(resp != null && resp.getOrderResults() != null && resp.getOrderResults().size()>0){
                    List<EnterpriseLevelResp.OrderResult> orderResults= resp.getOrderResults();
                    boolean hasAuth = false;
                    for (EnterpriseLevelResp.OrderResult orderResult : orderResults) {
                        if(!TextUtils.isEmpty(uid) && uid.equals(orderResult.getUserid()) && orderResult.isSub()){//有权限
                            hasAuth = true;
                            break;
                        }
                    }
                    addressLevel.onResult(hasAuth);
                }else{
                    addressLevel.onResult(false);
                }
            }else{
                addressLevel.onResult(false);
            }
        }

        /**
         * Any failure code is reported as no authority, after the base handling runs.
         */
        @Override
        protected void onFailure(int code, @Nullable JsonObject data) {
            super.onFailure(code, data);
            addressLevel.onResult(false);
        }
    }
}
