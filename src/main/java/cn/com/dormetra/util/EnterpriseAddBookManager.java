/*
 * Forwards enterprise address-book queries (organisation tree, department members, contact list,
 * keyed and filtered searches) to EnterpriseAddBookRequestUtil, whose replies arrive through the
 * given JsonCallback. It also converts Gson trees into the response beans with the shared
 * MHConstants.gson instance. Two methods also record member ids in the static
 * ContactWrapper.enterpriseContactIds collection, so their effects outlive the call. Every parser
 * except parseEnterprise calls isJsonNull on its argument without a null check, so a null argument
 * throws NullPointerException there.
 */
package cn.com.dormetra.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.dormetra.phonecall.ContactWrapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.enterprise.AdvisoryLayerListResp;
import com.telvilix.mhsdk.enterprise.DepartmentDetailResp;
import com.telvilix.mhsdk.enterprise.DepartmentMemberResp;
import com.telvilix.mhsdk.enterprise.DepartmentOrgResp;
import com.telvilix.mhsdk.enterprise.EnterpriseAddBookRequestUtil;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;
import com.telvilix.mhsdk.enterprise.EnterpriseResp;
import com.telvilix.mhsdk.util.MHOperationCallback.JsonCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class EnterpriseAddBookManager {
    private static int modeA = 1;
    private static int modeB = 2;

    public static void sendRequest(String id, JsonCallback callback) {
        EnterpriseAddBookRequestUtil.queryOrg(id, callback);
    }

    /**
     * Returns null for a JSON null; otherwise Gson maps the element onto DepartmentOrgResp.
     */
    public static DepartmentOrgResp parseDepartmentOrg(JsonElement jsonElement){
        DepartmentOrgResp orgBean = null;
        if (!jsonElement.isJsonNull()){
            orgBean = MHConstants.gson.fromJson(jsonElement, DepartmentOrgResp.class);
        }
        return orgBean;
    }

    public static void sendBatchRequest(Set<String> departmentNodes, JsonCallback callback) {
        EnterpriseAddBookRequestUtil.addMembersFromDepartment(departmentNodes, callback);
    }

    /**
     * Turns a member reply into local contacts: gathers each member uid that parses to a positive
     * long, asks the contact service for those ids, and adds every returned contact id to
     * ContactWrapper.enterpriseContactIds. Returns null when the element is JSON null or the reply
     * has no data.
     */
    public static List<MHIContact> parseDepartmentMembers(JsonElement jsonElement){
        List<MHIContact> contactList = null;
        if (!jsonElement.isJsonNull()){
            DepartmentMemberResp memberListResp = MHConstants.gson.fromJson(jsonElement,
                    DepartmentMemberResp.class);
            if (memberListResp != null && memberListResp.getData() != null){
                List<EnterpriseMemberBean> mList = memberListResp.getData().getAllMembers();
                List<Long> ids = new LinkedList<>();
                for (EnterpriseMemberBean m : mList){
                    long id = SundryUtil.parseLong(m.getUid(), -1);
                    // Only ids above zero go on, which excludes the -1 passed as fallback and a
                    // parsed zero; uids "42" and "0" yield just [42].
                    if (id > 0) {
                        ids.add(id);
                    }
                }
                contactList = MHCore.getInstance().getContactService()
                        .getContacts(ids, 0);
                for (MHIContact contact : contactList) {
                    // An id is added only when absent, so repeated replies for the same members
                    // don't duplicate entries.
                    if (!ContactWrapper.enterpriseContactIds.contains(contact.getId())) {
                        ContactWrapper.enterpriseContactIds.add(contact.getId());
                    }
                }
            }
        }
        return contactList;
    }

    public static void fetchAddressBook(JsonCallback callback) {
        EnterpriseAddBookRequestUtil.queryContacts(callback);
    }

    public static void fetchByKeys(String lawfirm,String roles,String region,JsonCallback callback) {
        EnterpriseAddBookRequestUtil.queryOu(lawfirm,roles,region,"",callback);
    }

    public static void submitRequest(String lawFirm, String layer, String policy, String phone, JsonCallback callback) {
        EnterpriseAddBookRequestUtil.search(lawFirm, layer, policy, phone, callback);
    }


    public static EnterpriseResp parseEnterprise(JsonObject jsonObject) {
        EnterpriseResp res = null;
        if (jsonObject != null && !jsonObject.isJsonNull()) {
            res = MHConstants.gson.fromJson(jsonObject, EnterpriseResp.class);
        }
        return res;
    }

    public static DepartmentDetailResp parseDepartmentDetail(JsonElement jsonElement){
        // Starting from an empty bean makes a JSON null yield a blank DepartmentDetailResp rather
        // than null.
        DepartmentDetailResp detailResp = new DepartmentDetailResp();
        if (!jsonElement.isJsonNull()){
            detailResp = MHConstants.gson.fromJson(jsonElement, DepartmentDetailResp.class);
        }
        return detailResp;
    }

    public static List<EnterpriseMemberBean> parseMemberList(JsonArray jsonArray){
        MxLog.info2("getEnterpriseMemberList");
        // An empty list is the JSON-null result; otherwise the TypeToken gives Gson the generic
        // element type so each array entry becomes an EnterpriseMemberBean.
        List<EnterpriseMemberBean> beanList = new ArrayList<>();
        if (!jsonArray.isJsonNull()){
            beanList = MHConstants.gson.fromJson(jsonArray, new TypeToken<List<EnterpriseMemberBean>>(){}.getType());;
        }
        return beanList;
    }

    /**
     * Adds each member uid to ContactWrapper.enterpriseContactIds, skipping null or empty uids and
     * ids already present. Unlike parseDepartmentMembers there is no positive check, and a
     * non-numeric uid makes Long.valueOf throw NumberFormatException, leaving earlier ids added;
     * uids "7", "" and "x" add 7, skip the empty one, then throw.
     */
    public static void cacheMemberContacts(@NonNull List<EnterpriseMemberBean> beanList){
        for (EnterpriseMemberBean bean : beanList) {
            if (TextUtils.isEmpty(bean.getUid()))
                continue;
            long id = Long.valueOf(bean.getUid());
            if (!ContactWrapper.enterpriseContactIds.contains(id)) {
                ContactWrapper.enterpriseContactIds.add(id);
            }
        }
    }

    public static AdvisoryLayerListResp parseAdvisoryLayerList(JsonObject jsonObject){
        MxLog.info2("getAdvisoryLayerList");
        AdvisoryLayerListResp listResp = null;
        // Returns null for a JSON null; otherwise Gson fills an AdvisoryLayerListResp.
        if (!jsonObject.isJsonNull()){
            listResp = MHConstants.gson.fromJson(jsonObject, AdvisoryLayerListResp.class);
        }
        return listResp;
    }
}
